/*
 * Drives a pair of NumberPickers for choosing an inclusive range from minValue to maxValue. An
 * optional not set choice sits first in the from list and last in the to list. getRange translates
 * picker indices to values and setRange translates values back, while onValueChange keeps from no
 * greater than to. The view must hold pickers with the ids numFrom and numTo.
 */
package com.zenvitor.android.controllers;

import android.util.Pair;
import android.view.View;
import android.widget.NumberPicker;

import com.zenvitor.travel.android.R;

public class RangePickerController implements NumberPicker.OnValueChangeListener {

    private final View view;
    private final int minValue;
    private final int maxValue;
    private final boolean hasNotSet;

    private NumberPicker fromPicker;
    private NumberPicker toPicker;

    public RangePickerController(View view, int minValue, int maxValue, boolean hasNotSet) {
        this.view = view;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.hasNotSet = hasNotSet;
        findPickers();
        setupPickers();
    }

    public View getView(){
        return view;
    }

    private void findPickers() {
        fromPicker = (NumberPicker) view.findViewById(R.id.numFrom);
        toPicker = (NumberPicker) view.findViewById(R.id.numTo);
    }

    private void setupPickers() {
        // One slot per value plus one for not set. For min 18 and max 20 with not set, N is 4:
        // from shows not set,18,19,20 and to shows 18,19,20,not set.
        int N = maxValue + 1 - minValue + (hasNotSet ? 1 : 0);
        String[] pickerValues1 = new String[N];
        String[] pickerValues2 = new String[N];

        for(int age = minValue, i = 0; age <= maxValue; ++age, ++i){
            String numText = String.valueOf(age);
            pickerValues1[i + (hasNotSet ? 1 : 0)] = numText;
            pickerValues2[i] = numText;
        }

        if(hasNotSet) {
            pickerValues1[0] = view.getContext().getString(R.string.not_set);
            pickerValues2[pickerValues2.length - 1] = pickerValues1[0];
        }

        fromPicker.setDisplayedValues(pickerValues1);
        fromPicker.setMinValue(0);
        fromPicker.setMaxValue(pickerValues1.length - 1);
        fromPicker.setWrapSelectorWheel(false);
        fromPicker.setValue(0);
        configurePicker(fromPicker);

        toPicker.setDisplayedValues(pickerValues2);
        toPicker.setMinValue(0);
        toPicker.setMaxValue(pickerValues2.length - 1);
        toPicker.setWrapSelectorWheel(false);
        toPicker.setValue(pickerValues2.length - 1);
        configurePicker(toPicker);

        fromPicker.setOnValueChangedListener(this);
        toPicker.setOnValueChangedListener(this);
    }

    public Pair<Integer, Integer> getRange() {
        int from = fromPicker.getValue();
        int to = toPicker.getValue();
        if (hasNotSet) {
            // With not set, from index i means minValue + i - 1 and to index i means minValue + i;
            // from index 0 and the last to index give -1. For min 18, from index 2 gives 19 and to
            // index 1 gives 19.
            from = from == 0 ? -1 : from;
            to = to == maxValue - minValue + 1 ? -1 : to;
            from = from == -1 ? from : from + minValue - 1;
            to = to == -1 ? to : minValue + to;
        } else{
            from = minValue + from;
            to = minValue + to;
        }

        return new Pair<Integer, Integer>(from, to);
    }

    public void setRange(int from, int to){
        if (hasNotSet) {
            // Inverse of getRange: a negative value selects the not set slot of either picker.
            if(from < 0)
                fromPicker.setValue(0);
            else
                fromPicker.setValue(from - minValue + 1);
            if(to < 0)
                toPicker.setValue((maxValue - minValue + 1));
            else
                toPicker.setValue(to - minValue);
        }else {
            fromPicker.setValue(from - minValue);
            toPicker.setValue(to - minValue);
        }
    }

    private void configurePicker(NumberPicker picker){
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Compares values rather than indices. With not set, from index newVal stands for minValue
        // + newVal - 1, so to is pulled up to index newVal - 1 when it is lower. A to picker on
        // not set holds the top index and is never pulled.
        if (picker.getId() == fromPicker.getId()){
            int padding = hasNotSet ? 1 : 0;
            if ((newVal - padding) > toPicker.getValue())
                toPicker.setValue(newVal - padding);
        }   else{
            // Mirror rule: from is pushed down to index newVal plus the padding when it lies above
            // it.
            int padding = hasNotSet ? 1 : 0;
            if (fromPicker.getValue() > (newVal + padding))
                fromPicker.setValue((newVal + padding));
        }
    }

}
