/*
 * Stand-in for FormMaster (me.riddhimanadib.formmaster, not served): a field whose value is picked
 * from a list of options in a dialog titled with the picker title.
 */
package me.riddhimanadib.formmaster.model;

import java.util.ArrayList;
import java.util.List;

public class FormElementPickerSingle extends BaseFormElement<FormElementPickerSingle> {

    private String mPickerTitle;
    private List<String> mOptions = new ArrayList<>();

    public static FormElementPickerSingle createInstance() {
        return new FormElementPickerSingle();
    }

    public FormElementPickerSingle setPickerTitle(String pickerTitle) {
        mPickerTitle = pickerTitle;
        return this;
    }

    public FormElementPickerSingle setOptions(List<String> options) {
        mOptions = options;
        return this;
    }

    public String getPickerTitle() {
        return mPickerTitle;
    }

    public List<String> getOptions() {
        return mOptions;
    }
}
