/*
 * Stand-in for FormMaster (me.riddhimanadib.formmaster, not served): a field whose value is a day
 * picked in a date dialog, formatted with the element's date format (SimpleDateFormat pattern).
 */
package me.riddhimanadib.formmaster.model;

public class FormElementPickerDate extends BaseFormElement<FormElementPickerDate> {

    private String mDateFormat = "dd/MM/yy";

    public static FormElementPickerDate createInstance() {
        return new FormElementPickerDate();
    }

    public FormElementPickerDate setDateFormat(String dateFormat) {
        mDateFormat = dateFormat;
        return this;
    }

    public String getDateFormat() {
        return mDateFormat;
    }
}
