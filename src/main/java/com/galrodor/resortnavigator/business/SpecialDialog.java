package com.galrodor.resortnavigator.business;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.model.Business;

// A dialog fragment for showing the "special" details in the business detail activity
public class SpecialDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The key must match the one openSpecialAlert puts in the arguments.
        Business business = getArguments().getParcelable("com.galrodor.resortnavigator.business");

        View rootView = inflater.inflate(R.layout.dialog_special, container, false);

        WebView webView = rootView.findViewById(R.id.special_description_web_view);
        // The special description is rendered as HTML in UTF-8; with a null encoding the data is
        // read as percent-encoded text, not base64.
        webView.loadData(business.getSpecialDescription(),"text/html; charset=UTF-8",null);

        getDialog().setTitle(business.getTitle());

        return rootView;
    }
}
