/*
 * Stand-in for FormMaster (me.riddhimanadib.formmaster, not served): the button row that submits the form.
 */
package me.riddhimanadib.formmaster.model;

public class FormElementSubmit extends BaseFormElement<FormElementSubmit> {

    public static FormElementSubmit createInstance() {
        return new FormElementSubmit();
    }
}
