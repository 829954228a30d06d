/*
 * Holds the settings shared by the exercise entities: question count, choice layout, letter case,
 * fonts, colors, mode bits and a mode-area unit list. The settings move along three paths.
 * writeFields puts them into a string map after the parent's fields and compares several of them
 * against the subclass template. readFields fills them back at level 1 and uses the template's
 * value for each missing key. copyFrom rebuilds them from another exercise of the same type. Both
 * map paths call getDefaults, so each subclass template must be fully configured before any
 * instance reads or writes.
 */
package com.zenvitor.android.entities.exercise.base;

import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.settings.FontSettings;
import com.zenvitor.android.entities.settings.ParameterColor;
import com.zenvitor.android.entities.settings.TypedSettings;
import com.zenvitor.android.entities.settings.UnitList;
import com.zenvitor.android.entities.interfaces.ExerciseSettings;
import com.zenvitor.android.entities.interfaces.PlayModeSettings;

import java.util.Map;

/**
 * T names the concrete subclass, so getDefaults can return a template whose getters this class
 * calls directly; the subclasses here extend the raw ModeBaseExercise and return BaseExercise
 * instead.
 */
public abstract class BaseExercise<T extends BaseExercise> extends QuizElement implements Exercise {
    private EntityTypes.RepeatCount step;
    private EntityTypes.Orientation choiceDirection;// Choice Direction
    private EntityTypes.Columns choiceCount;// Choice Count
    private int questionCount;
    private EntityTypes.CaseMode letterCase;// Letter Case
    private TypedSettings<FontSettings> font;// Font
    private int fontGroup;
    /**
     * Starts at -1 instead of 0, the same value the subclass templates set, so a new instance
     * already matches the template on this field.
     */
    private int fontSize = -1;
    private ParameterColor backColor;// Back Color
    private ParameterColor foreColor;// Fore Color
    private ParameterColor split1;
    private ParameterColor split2;
    /**
     * modes and dispMode are int flag values; the templates fill them from AnswerFilter.ALL.flag
     * and VoiceSplitMode.NORMAL.flag.
     */
    private int modes;
    private int dispMode;
    private EntityTypes.SortOrder randomMode;
    private String text;
    private EntityTypes.CaseMode pinyinCase;
    private ParameterColor hintColor;
    private ParameterColor ruleColor;
    private ParameterColor textColor;
    private int scrollPosition;
    private TypedSettings<FontSettings> fontSecondary;
    /**
     * Only a setter is shown; the templates set it from VoiceSplitMode.NORMAL.flag.
     */
    private int tempIndex;
    private int spacing;
    private UnitList modeArea;
    private boolean hideTitleSlide;

    public EntityTypes.RepeatCount getStep() {
        return step;
    }

    /**
     * Writes the same field as setStep, so the two setters can be used interchangeably.
     */
    public void setRepeatCount(EntityTypes.RepeatCount value) {
        step = value;
    }

    public void setStep(EntityTypes.RepeatCount value) {
        step = value;
    }

    public EntityTypes.Orientation getChoiceDirection() {
        return choiceDirection;
    }

    public void setChoiceDirection(EntityTypes.Orientation value) {
        choiceDirection = value;
    }

    public EntityTypes.Columns getChoiceCount() {
        return choiceCount;
    }

    public void setChoiceCount(EntityTypes.Columns value) {
        choiceCount = value;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int value) {
        questionCount = value;
    }

    public EntityTypes.CaseMode getLetterCase() {
        return letterCase;
    }

    public void setLetterCase(EntityTypes.CaseMode value) {
        letterCase = value;
    }

    public TypedSettings<FontSettings> getFont() {
        return font;
    }

    protected void setFont(TypedSettings<FontSettings> value) {
        font = value;
    }

    public int getFontGroup() {
        return fontGroup;
    }

    public void setFontGroup(int value) {
        fontGroup = value;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int value) {
        fontSize = value;
    }

    public ParameterColor getBackColor() {
        return backColor;
    }

    protected void setBackColor(ParameterColor value) {
        backColor = value;
    }

    public ParameterColor getForeColor() {
        return foreColor;
    }

    protected void setForeColor(ParameterColor value) {
        foreColor = value;
    }

    public void setSpacing(int value) {
        spacing = value;
    }

    public String getText() {
        return text;
    }

    protected void setText(String value) {
        text = value;
    }

    public EntityTypes.CaseMode getPinyinCase() {
        return pinyinCase;
    }

    public void setPinyinCase(EntityTypes.CaseMode value) {
        pinyinCase = value;
    }

    public ParameterColor getHintColor() {
        return hintColor;
    }

    protected void setHintColor(ParameterColor value) {
        hintColor = value;
    }

    public ParameterColor getRuleColor() {
        return ruleColor;
    }

    protected void setRuleColor(ParameterColor value) {
        ruleColor = value;
    }

    public ParameterColor getTextColor() {
        return textColor;
    }

    protected void setTextColor(ParameterColor value) {
        textColor = value;
    }

    public ParameterColor getSplit1() {
        return split1;
    }

    protected void setSplit1(ParameterColor split1) {
        this.split1 = split1;
    }

    public ParameterColor getSplit2() {
        return split2;
    }

    protected void setSplit2(ParameterColor split2) {
        this.split2 = split2;
    }

    protected int getDispMode() {
        return dispMode;
    }

    protected void setDispMode(int value) {
        dispMode = value;
    }

    protected void setModes(int value) {
        modes = value;
    }

    protected int getModes() {
        return modes;
    }

    public void setRandomMode(EntityTypes.SortOrder value) {
        randomMode = value;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    protected void setScrollPosition(int value) {
        scrollPosition = value;
    }

    public TypedSettings<FontSettings> getFontSecondary() {
        return fontSecondary;
    }

    protected void setFontSecondary(TypedSettings<FontSettings> fontSecondary) {
        this.fontSecondary = fontSecondary;
    }

    protected void setTempIndex(int value) {
        tempIndex = value;
    }

    /**
     * Font, backColor, foreColor, split1, split2 and modeArea are serialized without a null check,
     * so all six must be set first; readFields at level 1 and copyFrom both assign them.
     */
    @Override
    protected void writeFields(Map<String, String> fields, int level, EntityTypes.DetailLevel detailLevel) {
        super.writeFields(fields, level, detailLevel);
        // The template supplies the comparison value for the five scalar keys below; for
        // ChoiceExercise, QstCnt is compared with -1 and ChcCnt with TWO.
        T defaults = getDefaults();
        writeValueIfChanged(fields, "QstCnt", questionCount, defaults.getQuestionCount());
        writeValueIfChanged(fields, "ChcCnt", choiceCount, defaults.getChoiceCount());
        writeValueIfChanged(fields, "LCase", letterCase, defaults.getLetterCase());
        writeValueIfChanged(fields, "FontGroup", fontGroup, defaults.getFontGroup());
        writeValueIfChanged(fields, "FontSize", fontSize, defaults.getFontSize());
        // Nested settings are serialized one level deeper (level + 1) and stored as one string
        // value each; these keys are put every time, not compared with the template.
        fields.put("Font", font.serialize(level + 1, detailLevel));
        writeValue(fields, "BackClr", backColor.serialize(level + 1, detailLevel));
        writeValue(fields, "ForeClr", foreColor.serialize(level + 1, detailLevel));
        // These scalars go through writeValue and are not compared with the template.
        writeValue(fields, "ChoiceDirection", choiceDirection);
        writeValue(fields, "Modes", modes);
        fields.put("Split1", split1.serialize(level + 1, detailLevel));
        fields.put("Split2", split2.serialize(level + 1, detailLevel));
        writeValue(fields, "DispMode", dispMode);
        writeValue(fields, "DStep", step);
        writeValue(fields, "HideTitleSlide", hideTitleSlide);
        fields.put("ModeAr", modeArea.serialize(level + 1, detailLevel));
    }

    /**
     * This class reads its keys only at level 1; at any other level only the parent reads, and
     * these fields keep their current values.
     */
    @Override
    protected void readFields(Map<String, String> fields, int level) {
        super.readFields(fields, level);
        switch (level) {
            case 1:
                // Every key falls back to the template. Scalars pass the template's value to
                // readValue as the fallback. Nested objects are parsed from the map string when
                // their key exists, and otherwise come from the template through copy() or
                // duplicate() instead of being assigned the template's own object.
                T defaults = getDefaults();
                questionCount = readValue(fields, "QstCnt", defaults.getQuestionCount(), Integer.class);
                choiceCount = readValue(fields, "ChcCnt", defaults.getChoiceCount(), EntityTypes.Columns.class);
                letterCase = readValue(fields, "LCase", defaults.getLetterCase(), EntityTypes.CaseMode.class);
                fontGroup = readValue(fields, "FontGroup", defaults.getFontGroup(), Integer.class);
                fontSize = readValue(fields, "FontSize", defaults.getFontSize(), Integer.class);
                font = fields.containsKey("Font") ? TypedSettings.fromString(getNotifier(), fields.get("Font"), FontSettings.class) : (TypedSettings<FontSettings>) defaults.getFont().copy();
                // Colors found in the map are built through createEmpty with this instance's
                // notifier, while copyFrom builds them through create from a color and a kind.
                backColor = fields.containsKey("BackClr") ? ParameterColor.createEmpty(getNotifier(), fields.get("BackClr")) : defaults.getBackColor().copy();
                foreColor = fields.containsKey("ForeClr") ? ParameterColor.createEmpty(getNotifier(), fields.get("ForeClr")) : defaults.getForeColor().copy();
                modes = readValue(fields, "Modes", defaults.getModes(), Integer.class);
                dispMode = readValue(fields, "DispMode", defaults.getDispMode(), Integer.class);
                choiceDirection = readValue(fields, "ChoiceDirection", defaults.getChoiceDirection(), EntityTypes.Orientation.class);
                split1 = fields.containsKey("Split1") ? ParameterColor.createEmpty(getNotifier(), fields.get("Split1")) : defaults.getSplit1().copy();
                split2 = fields.containsKey("Split2") ? ParameterColor.createEmpty(getNotifier(), fields.get("Split2")) : defaults.getSplit2().copy();
                step = readValue(fields, "DStep", defaults.getStep(), EntityTypes.RepeatCount.class);
                hideTitleSlide = readValue(fields, "HideTitleSlide", defaults.isHideTitleSlide(), Boolean.class);
                // ModeAr is checked by testing get for null rather than with containsKey; when the
                // key is missing, the field becomes a duplicate of the template's mode area.
                String strModeArea = fields.get("ModeAr");
                modeArea = (strModeArea != null) ? UnitList.create(getNotifier(), strModeArea) : (UnitList)getDefaults().getModeArea().duplicate();
                break;
        }
    }

    /**
     * Returns without changing anything when the source reports a different exercise type; each
     * override in the chain repeats this check before it casts.
     */
    @Override
    public void copyFrom(ExerciseSettings src, boolean skipParent) {
        if (getExerciseType() != src.getExerciseType())
            return;
        super.copyFrom(src, skipParent);
        // The cast relies on every settings object with the same exercise type being a
        // BaseExercise.
        BaseExercise<?> s = (BaseExercise<?>) src;
        questionCount = s.getQuestionCount();
        choiceCount = s.getChoiceCount();
        letterCase = s.getLetterCase();
        fontGroup = s.getFontGroup();
        fontSize = s.getFontSize();
        // The source font value goes through copy() and is pointed at this instance's notifier
        // before wrapping. The new TypedSettings keeps the source's value type, custom type and id
        // but reports to this object's notifier.
        FontSettings fontSrc = s.getFont().getValue().copy();
        fontSrc.setNotifier(getNotifier());
        font = TypedSettings.create(getNotifier(), s.getFont().getValueType(), s.getFont().getCustomType(), s.getFont().getId(), fontSrc);
        // Each color is built new from the source's color and color kind with this notifier,
        // instead of reusing the source's object.
        backColor = ParameterColor.create(getNotifier(), s.getBackColor().getColor(), s.getBackColor().getColorKind());
        foreColor = ParameterColor.create(getNotifier(), s.getForeColor().getColor(), s.getForeColor().getColorKind());
        split1 = ParameterColor.create(getNotifier(), s.getSplit1().getColor(), s.getSplit1().getColorKind());
        split2 = ParameterColor.create(getNotifier(), s.getSplit2().getColor(), s.getSplit2().getColorKind());
        choiceDirection = s.getChoiceDirection();
        modes = s.modes;
        dispMode = s.dispMode;
        text = s.getText();
        step = s.getStep();
        // A new list is created only when modeArea is still null; otherwise the existing list
        // keeps its identity and is filled in place through copyFrom.
        if (modeArea == null)
            modeArea = UnitList.create(getNotifier());
        modeArea.copyFrom(s.getModeArea(), false);
        hideTitleSlide = s.hideTitleSlide;
    }

    public PlayModeSettings getModeArea() {
        return modeArea;
    }

    public void setModeArea(UnitList modeArea) {
        this.modeArea = modeArea;
    }

    public boolean isHideTitleSlide() {
        return hideTitleSlide;
    }

    /**
     * Must return the subclass's fully configured template, because readFields and writeFields
     * call its getters and use the nested values without null checks.
     */
    protected abstract T getDefaults();
}
