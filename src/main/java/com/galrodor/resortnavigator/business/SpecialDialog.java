package com.galrodor.resortnavigator.business;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.model.Business;

import java.nio.charset.Charset;

// A dialog fragment for showing the "special" details in the business detail activity
public class SpecialDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The key must match the one openSpecialAlert puts in the arguments.
        Business business = getArguments().getParcelable("com.galrodor.resortnavigator.business");

        View rootView = inflater.inflate(R.layout.dialog_special, container, false);

        WebView webView = rootView.findViewById(R.id.special_description_web_view);
        // The special description is rendered as HTML in UTF-8. It is handed over as base64, since
        // any other encoding reads the data as percent-encoded text, where '%' and '#' break it.
        webView.loadData(Base64.encodeToString(business.getSpecialDescription().getBytes(Charset.forName("UTF-8")),
                Base64.DEFAULT),"text/html; charset=UTF-8","base64");

        getDialog().setTitle(business.getTitle());

        return rootView;
    }
}
