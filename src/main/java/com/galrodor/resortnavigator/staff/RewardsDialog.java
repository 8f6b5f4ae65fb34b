package com.galrodor.resortnavigator.staff;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.utils.QRCodeScannerActivity;

/*
    The purpose of this fragment is to present the rewards submission dialog to the user
*/
public class RewardsDialog extends DialogFragment {

    private String question = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_reward_input, container, false);
        getDialog().setTitle(getString(R.string.rewards_dialog_title));

        // The dialog must be created with an arguments bundle holding "question". Its text is
        // shown in the question view.
        question = getArguments().getString("question");

        ((TextView) view.findViewById(R.id.question)).setText(question);
        final EditText numberInput = view.findViewById(R.id.number_input);
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number goes back to the scanner for the guest in "qrCodeUser".
                try {
                    float number = Float.parseFloat(numberInput.getText().toString());
                    ((QRCodeScannerActivity) getActivity()).onNumberInput(getArguments().getString("qrCodeUser"), number);
                    dismiss();
                } catch (NumberFormatException e) {
                    // No number entered yet: the dialog stays open.
                }
            }
        });
        return view;
    }

}
