/*
 * Stand-in for FormMaster (me.riddhimanadib.formmaster, not served): a text field of several lines.
 */
package me.riddhimanadib.formmaster.model;

public class FormElementTextMultiLine extends BaseFormElement<FormElementTextMultiLine> {

    public static FormElementTextMultiLine createInstance() {
        return new FormElementTextMultiLine();
    }
}
