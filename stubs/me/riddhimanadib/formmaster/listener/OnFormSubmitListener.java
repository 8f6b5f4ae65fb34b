/*
 * Stand-in for FormMaster (me.riddhimanadib.formmaster, not served): called by the form's submit
 * row with that row's element.
 */
package me.riddhimanadib.formmaster.listener;

import me.riddhimanadib.formmaster.model.BaseFormElement;

public interface OnFormSubmitListener {
    void onSubmit(BaseFormElement baseFormElement);
}
