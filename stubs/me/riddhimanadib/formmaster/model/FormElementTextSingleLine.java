/*
 * Stand-in for FormMaster (me.riddhimanadib.formmaster, not served): a one-line text field.
 */
package me.riddhimanadib.formmaster.model;

public class FormElementTextSingleLine extends BaseFormElement<FormElementTextSingleLine> {

    public static FormElementTextSingleLine createInstance() {
        return new FormElementTextSingleLine();
    }
}
