/*
 * Stores the quiz settings of an exercise and an ordered list of QuizChoice entries. The settings
 * are the choice flags, the show delay, the repeat and attempt rules, and the question box's
 * placement, case, colours, font, display mode and play order. writeFields and readFields map
 * these to named keys, and each choice goes under an indexed QBPE key as its own serialized
 * QuizChoice string. A static DEFAULT instance gives the fallback for keys missing on read and the
 * reference value for conditional writes. copyFrom rebuilds the colours, font and choices with
 * this object's notifier, but only when the source has the same exercise type.
 */
package com.zenvitor.android.entities.exercise.base;

import com.zenvitor.android.common.entities.interfaces.INotifier;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.FlagBits;
import com.zenvitor.android.entities.settings.FontSettings;
import com.zenvitor.android.entities.settings.ParameterColor;
import com.zenvitor.android.entities.settings.TypedSettings;
import com.zenvitor.android.entities.settings.UnitList;
import com.zenvitor.android.entities.interfaces.ExerciseSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuizQuestion extends BaseExercise<QuizQuestion> implements ExerciseSpec {

	/**
	 * The ExerciseSpec getters differ in name from these fields: getPrimary, getSecondary and
	 * getTertiary return the three choice flags, getCount the show delay and getIndex the
	 * attempts. getMode returns the position, getSplitA the fore colour, getSplitB split 1,
	 * getColor split 2, getDisplay the font group and getLevel the display mode.
	 */
	private FlagBits choiceSlide;
	private FlagBits choiceSubtitle;
	private FlagBits choiceAudio;
	private int choicesShowDelay;
	private boolean questionAllowRepeat;
	private int questionAttempts;
	private EntityTypes.Placement qboxPosition;
	private EntityTypes.CaseMode qboxLCase;
	private ParameterColor qboxForeClr;
	private ParameterColor qboxSplit1;
	private ParameterColor qboxSplit2;
	private int qboxFontGroup;
	private TypedSettings<FontSettings> qboxFont;
	/**
	 * Bit mask built by setQboxDispMode; readFields and copyFrom store a plain int here instead.
	 */
	private int qboxDispMode;
	private EntityTypes.OrderMode qboxPlayEntriesOrder; 
	/**
	 * readFields and copyFrom replace this with a new list, whose order follows the keys QBPE0,
	 * QBPE1 and so on.
	 */
	private List<QuizChoice> choices;

	@Override
	protected QuizQuestion getDefaults() {
		return getDefault();
	}
	
	/**
	 * Overriding this changes only what getDefaults returns. writeFields and readFields use
	 * DEFAULT directly.
	 */
	protected QuizQuestion getDefault() {
		return DEFAULT;
	}
	
	@Override
	public EntityTypes.ExerciseType getExerciseType() {
		return EntityTypes.ExerciseType.QUIZ;
	}
	
	@Override
	public FlagBits getPrimary() {
		return choiceSlide;
	}

	public void setChoiceSlide(FlagBits value) {
		choiceSlide = value;
	}

	@Override
	public FlagBits getSecondary() {
		return choiceSubtitle;
	}

	public void setChoiceSubtitle(FlagBits value) {
		choiceSubtitle = value;
	}

	@Override
	public FlagBits getTertiary() {
		return choiceAudio;
	}

	public void setChoiceAudio(FlagBits value) {
		choiceAudio = value;
	}
	
	@Override
	public int getCount() {
		return choicesShowDelay;
	}

	public void setChoicesShowDelay(int value) {
		choicesShowDelay = value;
	}

	@Override
	public boolean isQuestionAllowRepeat() {
		return questionAllowRepeat;
	}

	public void setQuestionAllowRepeat(boolean value) {
		questionAllowRepeat = value;
	}
	
	@Override
	public int getIndex(){
		return questionAttempts;
	}
	
	public void setQuestionAttempts(int value){
		questionAttempts = value;
	}
	
	@Override
	public EntityTypes.Placement getMode() {
		return qboxPosition;
	}
	
	public void setQboxPosition(EntityTypes.Placement value) {
		qboxPosition = value;
	}

	@Override
	public EntityTypes.CaseMode getCase() {
		return qboxLCase;
	}

	public void setQboxLCase(EntityTypes.CaseMode value) {
		qboxLCase = value;
	}
	
	@Override
	public ParameterColor getColor() {
		return qboxSplit2;
	}

	public void setQboxSplit2(ParameterColor value) {
		qboxSplit2 = value;
	}
	
	@Override
	public int getLevel() {
		return qboxDispMode;
	}
	
	@Override
	public ParameterColor getSplitA() {
		return qboxForeClr;
	}

	public void setQboxForeClr(ParameterColor value) {
		qboxForeClr = value;
	}

	@Override
	public ParameterColor getSplitB() {
		return qboxSplit1;
	}

	public void setQboxSplit1(ParameterColor value) {
		qboxSplit1 = value;
	}
	
	@Override
	public int getDisplay() {
		return qboxFontGroup;
	}
	
	public void setQboxFontGroup(int value) {
		qboxFontGroup = value;
	}
	
	@Override
	public TypedSettings<FontSettings> getFontSpec() {
		return qboxFont;
	}

	protected void setQboxFont(TypedSettings<FontSettings> value) {
		qboxFont = value;
	}
	
	// Combines the flags of the given modes into one bit mask.
	public void setQboxDispMode(EntityTypes.VoiceSplitMode ...value) {
		// Reset first so that modes from an earlier call do not linger; a null array leaves the
		// mask at 0. If the given modes had flags 1 and 4, the result would be 5.
		qboxDispMode = 0;
		if (value != null) {
			for (EntityTypes.VoiceSplitMode item : value) {
				qboxDispMode = qboxDispMode | item.flag;
			}
		}
	}
	
	@Override
	public EntityTypes.OrderMode getOptions() {
		return qboxPlayEntriesOrder;
	}

	public void setQboxPlayEntriesOrder(EntityTypes.OrderMode value) {
		qboxPlayEntriesOrder = value;
	}
	
	/**
	 * Returns the field itself, so changes a caller makes to the list change this object.
	 */
	@Override
	public List<QuizChoice> getQuestions() {
		return choices;
	}
	
	public static QuizQuestion create(INotifier owner) {
		// An empty string is passed as the serialized data.
		return create(owner, "");
	}

	public static QuizQuestion create(INotifier owner, String serializedData) {
		return createForKey(new QuizQuestion(), owner, serializedData);
	}

	@Override
	protected void writeFields(final Map<String, String> parameters, int version, EntityTypes.DetailLevel legacyFormat) {
		// Base fields go into the same map first; a later put with the same key would replace the
		// earlier value.
		super.writeFields(parameters, version, legacyFormat);

		// The nested serializers for the colours, font and choices receive a version one higher
		// than the one passed in. The change stays local to this method.
		version += 1;

		writeValueIfChanged(parameters, "ChoicesShowDelay", choicesShowDelay, DEFAULT.getCount());
		
		writeValueIfChanged(parameters, "ChoiceSlide", choiceSlide, DEFAULT.getPrimary());
		writeValueIfChanged(parameters, "ChoiceSubtitle", choiceSubtitle, DEFAULT.getSecondary());
		writeValueIfChanged(parameters, "ChoiceAudio", choiceAudio, DEFAULT.getTertiary());
		
		writeValueIfChanged(parameters, "QuestionAllowRepeat", questionAllowRepeat, DEFAULT.isQuestionAllowRepeat());
		writeValueIfChanged(parameters, "QuestionAttempts", questionAttempts, DEFAULT.getIndex());
		writeValueIfChanged(parameters, "QBoxPosition", qboxPosition, DEFAULT.getMode());
		// The two splits and the font are put unconditionally, as nested serialized strings, and
		// QBoxForeClr and QBoxDispMode also always go out through writeValue.
		parameters.put("QBoxSplit1", qboxSplit1.serialize(version, legacyFormat));
		parameters.put("QBoxSplit2", qboxSplit2.serialize(version, legacyFormat));
		parameters.put("QBoxFont", qboxFont.serialize(version, legacyFormat));
		writeValue(parameters, "QBoxForeClr", qboxForeClr.serialize(version, legacyFormat));
		writeValue(parameters, "QBoxDispMode", qboxDispMode);
		writeValueIfChanged(parameters, "QBoxLCase", qboxLCase, DEFAULT.getPinyinCase());
		writeValueIfChanged(parameters, "QBoxPlayEntriesOrder", qboxPlayEntriesOrder, DEFAULT.getOptions());
		writeValueIfChanged(parameters, "QBoxFontGroup", qboxFontGroup, DEFAULT.getScrollPosition());

		List<QuizChoice> questions = getQuestions();
		// A null list writes no QBPE keys.
		if (questions != null) {
			for (int i = 0; i < questions.size(); ++i) {
				parameters.put(choiceKey(i), questions.get(i).serialize(version, legacyFormat));
			}
		}
	}
	
	private String choiceKey(int index){
		// Index 2 gives "QBPE2". readFields stops at the first missing index, so the keys must run
		// from 0 without gaps.
		return String.format("%s%d", "QBPE", index);
	}

	@Override
	protected void readFields(final Map<String, String> parameters, int version) {
		// Base fields are read first, from the same map.
		super.readFields(parameters, version);
		int dc = 0;
		// Only version 1 is handled; any other version leaves every quiz field unchanged.
		switch (version) {
		case 1:
			// Flags are stored as ints and turned back through FlagBits.fromValue, with DEFAULT's
			// value as the fallback.
			choiceSubtitle = FlagBits.fromValue(readValue(parameters, "ChoiceSubtitle", DEFAULT.choiceSubtitle.value, Integer.class));
			choiceAudio = FlagBits.fromValue(readValue(parameters, "ChoiceAudio", DEFAULT.choiceAudio.value,  Integer.class));
			choiceSlide = FlagBits.fromValue(readValue(parameters, "ChoiceSlide", DEFAULT.choiceSlide.value, Integer.class));	

			choicesShowDelay = readValue(parameters, "ChoicesShowDelay", DEFAULT.getCount(), Integer.class);
	
			questionAllowRepeat = readValue(parameters, "QuestionAllowRepeat", DEFAULT.isQuestionAllowRepeat(), Boolean.class);
			questionAttempts = readValue(parameters, "QuestionAttempts", DEFAULT.getIndex(), Integer.class);
			
			// If the key is present, the colour is parsed from the stored string with this
			// object's notifier. Otherwise DEFAULT's matching colour is taken through copy()
			// rather than shared.
			qboxForeClr = parameters.containsKey("QBoxForeClr") ? ParameterColor.createEmpty(getNotifier(), parameters.get("QBoxForeClr")) : DEFAULT.getHintColor().copy();
			qboxSplit1 = parameters.containsKey("QBoxSplit1") ? ParameterColor.createEmpty(getNotifier(), parameters.get("QBoxSplit1")) : DEFAULT.getRuleColor().copy();
			qboxSplit2 = parameters.containsKey("QBoxSplit2") ? ParameterColor.createEmpty(getNotifier(), parameters.get("QBoxSplit2")) : DEFAULT.getTextColor().copy();
			// The font follows the same rule: parse it when the key is present, otherwise copy
			// DEFAULT's.
			qboxFont = parameters.containsKey("QBoxFont") ? TypedSettings.fromString(getNotifier(), parameters.get("QBoxFont"), FontSettings.class) : DEFAULT.getFontSecondary().copy();
			qboxDispMode = readValue(parameters, "QBoxDispMode", DEFAULT.qboxDispMode, Integer.class);
			qboxLCase = readValue(parameters, "QBoxLCase", DEFAULT.getPinyinCase(), EntityTypes.CaseMode.class);
			qboxFontGroup = readValue(parameters, "QBoxFontGroup", DEFAULT.getScrollPosition(), Integer.class);
			qboxPlayEntriesOrder = readValue(parameters, "QBoxPlayEntriesOrder", DEFAULT.getOptions(), EntityTypes.OrderMode.class);
			qboxPosition = readValue(parameters, "QBoxPosition", DEFAULT.getMode(), EntityTypes.Placement.class);
			
			choices = new ArrayList<QuizChoice>();
			// Reads QBPE0, QBPE1 and so on until the first missing key. With the keys QBPE0, QBPE1
			// and QBPE3 this yields two choices, and QBPE3 is ignored.
			for (dc = 0;; ++dc) {
				String key = choiceKey(dc);
				if (!parameters.containsKey(key))
					break;
				choices.add(QuizChoice.create(getNotifier(), parameters.get(key)));
			}
		}
	}
	
	@Override
	public void copyFrom(ExerciseSettings source, boolean notify) {
		// Continues only when both exercise types are equal; a source of another type leaves this
		// object untouched, including the base fields.
		if (!(getExerciseType() != source.getExerciseType())) {
			super.copyFrom(source, notify);
			// The cast depends on the type check above.
			ExerciseSpec quiz = (ExerciseSpec) source;
			setChoicesShowDelay(quiz.getCount());
			choiceAudio = quiz.getTertiary();
			choiceSlide = quiz.getPrimary();
			choiceSubtitle = quiz.getSecondary();
			questionAllowRepeat = quiz.isQuestionAllowRepeat();
			questionAttempts = quiz.getIndex();
			qboxPosition = quiz.getMode();
			qboxPlayEntriesOrder = quiz.getOptions();
			// Each colour is rebuilt from the source's colour and kind under this object's
			// notifier, so no ParameterColor is shared with the source.
			qboxForeClr = ParameterColor.create(getNotifier(), quiz.getSplitA().getColor(), quiz.getSplitA().getColorKind());
			qboxSplit1 = ParameterColor.create(getNotifier(), quiz.getSplitB().getColor(), quiz.getSplitB().getColorKind());
			qboxSplit2 = ParameterColor.create(getNotifier(), quiz.getColor().getColor(), quiz.getColor().getColorKind());
			// The font value is copied and moved to this notifier, then wrapped with the source's
			// value type, custom type and id.
			FontSettings fontSettings = quiz.getFontSpec().getValue().copy();
			fontSettings.setNotifier(getNotifier());
			TypedSettings<FontSettings> font = quiz.getFontSpec();
			qboxFont = TypedSettings.create(getNotifier(), font.getValueType(), font.getCustomType(), font.getId(), fontSettings);
			qboxLCase = quiz.getCase();
			qboxFontGroup = quiz.getDisplay();
			qboxDispMode = quiz.getLevel();				
			// The source's choice list must not be null. Each choice is copied with
			// QuizChoice.copy so that it belongs to this notifier.
			choices = new ArrayList<QuizChoice>();
			for (QuizChoice choice : quiz.getQuestions())
				choices.add(QuizChoice.copy(getNotifier(), choice));
		}
	}
	
	// Shared instance holding the default values.
	private static final QuizQuestion DEFAULT = QuizQuestion.create(null);
	static {
		// DEFAULT is built with a null owner. Settings inherited from BaseExercise are set first,
		// and the quiz-specific values follow.
		DEFAULT.setQuestionCount(-1);
		DEFAULT.setRandomMode(EntityTypes.SortOrder.RANDOM);
		DEFAULT.setChoiceCount(EntityTypes.Columns.FOUR);
		DEFAULT.setChoiceDirection(EntityTypes.Orientation.HPRIZONTAL);
		DEFAULT.setLetterCase(EntityTypes.CaseMode.ORIGINAL);
		// The nested font defaults are also created without a notifier.
		DEFAULT.setFont(TypedSettings.createSpecific(null, FontSettings.DEFAULT.copy()));
		DEFAULT.setFontSize(-1);
		DEFAULT.setBackColor(ParameterColor.WHITE.copy());
		DEFAULT.setForeColor(ParameterColor.RED_RANDOM_ONCE.copy());
		DEFAULT.setFontGroup(0);
		DEFAULT.setText("");
		DEFAULT.setRepeatCount(EntityTypes.RepeatCount.ONE);
		DEFAULT.setSplit1(ParameterColor.RED_RANDOM_ONCE_ALT.copy());
		DEFAULT.setSplit2(ParameterColor.BLUE_RANDOM_ONCE.copy());
		DEFAULT.setHintColor(ParameterColor.RED_RANDOM_ONCE.copy());
		DEFAULT.setPinyinCase(EntityTypes.CaseMode.ORIGINAL);
		DEFAULT.setRuleColor(ParameterColor.RED_RANDOM_ONCE_ALT.copy());
		DEFAULT.setTextColor(ParameterColor.BLUE_RANDOM_ONCE.copy());
		DEFAULT.setScrollPosition(0);
		DEFAULT.setFontSecondary(TypedSettings.createSpecific(null, FontSettings.DEFAULT.copy()));
		DEFAULT.setModes(EntityTypes.AnswerFilter.ALL.flag);
		DEFAULT.setDispMode(EntityTypes.VoiceSplitMode.NORMAL.flag);
		DEFAULT.setTempIndex(EntityTypes.VoiceSplitMode.NORMAL.flag);
		DEFAULT.setSpacing(10);
		
		// These values are the fallbacks readFields uses and the reference values writeFields
		// compares against.
		DEFAULT.setChoiceSlide(FlagBits.BIT_1);
		DEFAULT.setChoiceSubtitle(FlagBits.BIT_1);
		DEFAULT.setChoicesShowDelay(0);
		DEFAULT.setQuestionAllowRepeat(true);
		DEFAULT.setQuestionAttempts(0);
		DEFAULT.setChoiceAudio(FlagBits.BIT_1);
		DEFAULT.setQboxLCase(EntityTypes.CaseMode.ORIGINAL);
		DEFAULT.setQboxSplit1(ParameterColor.RED_RANDOM_ONCE_ALT.copy());
		DEFAULT.setQboxSplit2(ParameterColor.BLUE_RANDOM_ONCE.copy());
		DEFAULT.setQboxForeClr(ParameterColor.RED_RANDOM_ONCE.copy());
		DEFAULT.setQboxFontGroup(0);
		DEFAULT.setQboxFont(TypedSettings.createSpecific(null, FontSettings.DEFAULT.copy()));
		DEFAULT.setQboxPosition(EntityTypes.Placement.ABOVE);
		DEFAULT.setQboxPlayEntriesOrder(EntityTypes.OrderMode.RESERVE);
		DEFAULT.setQboxDispMode(EntityTypes.VoiceSplitMode.NORMAL);
		// An empty list, so getQuestions on DEFAULT does not return null.
		DEFAULT.choices = new ArrayList<QuizChoice>();
		DEFAULT.setModeArea(new UnitList(FlagBits.BIT_21));
	}
}
