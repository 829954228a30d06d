/*
 * Builds a PIN entry field from a row of digit boxes plus a transparent EditText that takes the
 * actual input. The constructor reads styled attributes by index. initViews then adds one
 * DigitView per digit and the EditText last, at index digits. Each text change copies characters,
 * or the mask, into the boxes, moves the accent bar, and reports a full-length PIN to
 * OnPinEnteredListener. Touching the view focuses the EditText and opens the keyboard, and its
 * focus changes are passed on to a listener stored on this view.
 */
package com.zenvitor.android.ui.custom.pin_entry;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.design.R;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvitor.android.AppResources;
import com.zenvitor.android.help_classes.ProgramHelper;

public class PinEntryView extends ViewGroup {
    /**
     * Box count; also the input length limit and the child index of the EditText.
     */
    private int digits;
    private int inputType;
    /**
     * 1 marks every box while focused; 2 marks only the box for the next character, or the last
     * box when full; other values mark none.
     */
    private int accentType;
    private int digitWidth;
    private int digitHeight;
    private int digitSpacing;
    private int digitTextSize;
    private int accentWidth;
    /**
     * Read only on Lollipop and later, otherwise 0; measure and layout also leave room for it.
     */
    private int digitElevation;
    private int digitBackground;
    private int digitTextColor;
    private int accentColor;
    /**
     * Shown in place of each character; an empty mask shows the typed characters.
     */
    private String mask = "*";
    /**
     * When false, DigitView draws the accent on every box whatever the selection.
     */
    private boolean accentRequiresFocus;

    /**
     * Kept here because the getter and setter are overridden; the inner EditText's focus listener
     * calls it with this view as source.
     */
    private View.OnFocusChangeListener focusListener;

    private EditText editText;

    private OnPinEnteredListener pinListener;

    public PinEntryView(Context context) {
        this(context, null);
    }

    public PinEntryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by position in the styleable array, so these indices must match its
        // declared order.
        TypedArray array = getContext().obtainStyledAttributes(attrs, AppResources.Styleable.PinEntryView);
        digits = array.getInt(
                0, 4);
        inputType = array.getInt(
                12, InputType.TYPE_CLASS_NUMBER);
        accentType = array.getInt(
                11, 0);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Defaults are 50 dp boxes, 20 dp spacing, 15 sp text and a 3 dp accent, converted to
        // pixels: at density 2, 50 dp becomes 100 px.
        digitWidth = array.getDimensionPixelSize(
                1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, dm));
        digitHeight = array.getDimensionPixelSize(
                2, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, dm));
        digitSpacing = array.getDimensionPixelSize(
                3, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, dm));
        digitTextSize = array.getDimensionPixelSize(
                5, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, dm));
        accentWidth = array.getDimensionPixelSize(
                10, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            digitElevation = array.getDimensionPixelSize(
                    7, 0);

        Resources.Theme theme = getContext().getTheme();
        TypedValue tv = new TypedValue();
        theme.resolveAttribute(android.R.attr.windowBackground, tv, true);
        // Falls back to the theme's window background resource.
        digitBackground = array.getResourceId(4, tv.resourceId);

        tv = new TypedValue();
        theme.resolveAttribute(android.R.attr.textColorPrimary, tv, true);
        // A theme color that resolves to a resource is loaded by id; otherwise the raw color in
        // data is used.
        digitTextColor = array.getColor(
                6, tv.resourceId > 0 ? ProgramHelper.getColor(tv.resourceId) : tv.data);

        tv = new TypedValue();
        theme.resolveAttribute(R.attr.colorAccent, tv, true);
        accentColor = array.getColor(
                9, tv.resourceId > 0 ? ProgramHelper.getColor(tv.resourceId) : tv.data);

        String mask = array.getString(
                8);
        if (mask != null)
            this.mask = mask;
        accentRequiresFocus = array.getBoolean(
                13, true);

        array.recycle();

        // Runs last because it reads the fields set above.
        initViews();
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size ignores the parent's specs: 4 boxes of 100 px with 40 px spacing give 400 + 120
        // = 520, plus horizontal padding and twice the elevation.
        int width = digitWidth * digits + (digitSpacing * (digits - 1));

        int measuredWidth = getPaddingLeft() + width + getPaddingRight() + digitElevation * 2;
        int measuredHeight = getPaddingTop() + digitHeight + getPaddingBottom() + digitElevation * 2;

        setMeasuredDimension(measuredWidth, measuredHeight);

        // Every child, the EditText included, is measured at exactly one box size.
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(digitWidth, MeasureSpec.EXACTLY);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(digitHeight, MeasureSpec.EXACTLY);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < digits; i++) {
            View child = getChildAt(i);
            // Box i starts at i × (digitWidth + digitSpacing): with 100 and 40, box 2 starts at
            // 280, then shifts by padding and elevation.
            int left = i * digitWidth;
            if (i > 0)
                left += i * digitSpacing;

            child.layout(left + getPaddingLeft() + digitElevation,
                         getPaddingTop() + digitElevation / 2,
                         left + getPaddingLeft() + digitElevation + digitWidth,
                         getPaddingTop() + digitElevation / 2 + digitHeight);
        }

        // The EditText is squeezed into a 1-pixel column at the left edge, so it stays focusable
        // but is not seen.
        getChildAt(digits).layout(0, 0, 1, getMeasuredHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled;
        // Consuming ACTION_DOWN sends focus to the EditText with the caret at the end and opens
        // the soft keyboard; other actions get the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            editText.requestFocus();
            editText.setSelection(editText.getText().length());

            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
            handled = true;
        } else {
            handled = super.onTouchEvent(event);
        }
        return handled;
    }

    @Override
    public View.OnFocusChangeListener getOnFocusChangeListener() {
        return focusListener;
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        this.focusListener = l;
    }

    public void addTextWatcher(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void setOnEditorActionListener(
            TextView.OnEditorActionListener l) {
        editText.setOnEditorActionListener(l);
    }

    public interface OnPinEnteredListener {
        void onPinEntered(String pin);
    }

    public OnPinEnteredListener getOnPinEnteredListener() {
        return pinListener;
    }

    public void setOnPinEnteredListener(
            OnPinEnteredListener l) {
        pinListener = l;
    }

    public Editable getText() {
        return editText.getText();
    }

    /**
     * Text longer than the box count is cut: "123456" with 4 digits becomes "1234". The caret
     * moves to the end, and the watcher refreshes the boxes and may report the PIN.
     */
    public void setText(CharSequence text) {
        if (text != null && text.length() > digits) {
            text = text.subSequence(0, digits);
        }
        editText.setText(text);
        editText.setSelection(editText.getText().length());
    }

    public int getDigits() {
        return digits;
    }

    public int getInputType() {
        return inputType;
    }

    public int getAccentType() {
        return accentType;
    }

    public int getDigitWidth() {
        return digitWidth;
    }

    public int getDigitHeight() {
        return digitHeight;
    }

    public int getDigitSpacing() {
        return digitSpacing;
    }

    public int getDigitTextSize() {
        return digitTextSize;
    }

    public int getAccentWidth() {
        return accentWidth;
    }

    public int getDigitElevation() {
        return digitElevation;
    }

    public int getDigitBackground() {
        return digitBackground;
    }

    public int getDigitTextColor() {
        return digitTextColor;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public String getMask() {
        return mask;
    }

    public boolean getAccentRequiresFocus() {
        return accentRequiresFocus;
    }

    private void initViews() {
        for (int i = 0; i < digits; i++) {
            DigitView digitView = new DigitView(getContext());
            digitView.setWidth(digitWidth);
            digitView.setHeight(digitHeight);
            digitView.setBackgroundResource(digitBackground);
            digitView.setTextColor(digitTextColor);
            digitView.setTextSize(TypedValue.COMPLEX_UNIT_PX, digitTextSize);
            digitView.setGravity(Gravity.CENTER);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                digitView.setElevation(digitElevation);
            addView(digitView);
        }

        editText = new EditText(getContext());
        // Transparent background and text with no cursor hide the typed text, leaving only the
        // boxes visible.
        editText.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        editText.setTextColor(getResources().getColor(android.R.color.transparent));
        editText.setCursorVisible(false);
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(digits)});
        editText.setInputType(inputType);
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText.setImeActionLabel(ProgramHelper.getString(com.zenvitor.travel.android.R.string.next), EditorInfo.IME_ACTION_NEXT);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                int editTextLength = editText.getText().length();
                for (int i = 0; i < digits; i++) {
                    // With accentType 2 and 4 digits, length 2 selects box index 2 and length 4
                    // selects index 3; losing focus clears every box.
                    getChildAt(i).setSelected(focused && (accentType == 1 ||
                            (accentType == 2 && (i == editTextLength ||
                                    (i == digits - 1 && editTextLength == digits)))));
                }

                // Keeps the caret at the end so typing appends and deleting removes the last
                // character.
                editText.setSelection(editTextLength);

                if (focusListener != null)
                    focusListener.onFocusChange(PinEntryView.this, focused);
            }
        });
        editText.addTextChangedListener(textWatcher);
        addView(editText);
    }

    /**
     * Initialised before the constructor body runs, so it is ready when initViews registers it.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every box is rewritten from the start of the text on each change.
            int editTextLength = s.length();
            for (int i = 0; i < digits; i++) {
                if (s.length() > i) {
                    // With mask "*", typing 12 shows two asterisks.
                    String text = mask == null || mask.length() == 0 ? String.valueOf(s.charAt(i)) : mask;
                    ((TextView)getChildAt(i)).setText(text);
                } else {
                    ((TextView)getChildAt(i)).setText("");
                }

                //Accents
                if (editText.hasFocus())
                    getChildAt(i).setSelected(accentType == 1 ||
                            (accentType == 2 && (i == editTextLength ||
                                    (i == digits - 1 && editTextLength == digits))));
            }

            //Listener
            if (editTextLength == digits && pinListener != null) {
                // Fires each time the length reaches the box count, including after setText with
                // full-length text.
                pinListener.onPinEntered(s.toString());
            }
        }
    };

    /**
     * Reads accentColor, accentWidth and accentRequiresFocus from the enclosing view; the paint
     * color is fixed when the box is created.
     */
    private class DigitView extends TextView {
        private Paint paint;

        public DigitView(Context context) {
            this(context, null);
        }

        public DigitView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public DigitView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(accentColor);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (isSelected() || !accentRequiresFocus) {
                // Draws an accentWidth-tall bar along the bottom: a 100 px box with a 6 px accent
                // fills y 94 to 100.
                canvas.drawRect(0, getHeight() - accentWidth, getWidth(), getHeight(), paint);
            }
        }
    }
}
