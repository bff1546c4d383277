/*
 * Builds the about dialog, whose newInstance stores the label and version in the fragment's
 * arguments and whose text() puts them before the about text set through TopicDialog.
 */
package com.ixmetra.dialogs;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixmetra.android.core.R;

/**
 * The about page: a TopicDialog whose text starts with the app's name and version.
 */
public class AboutDialog extends TopicDialog {
    private static final String ARG_LABEL = "label";
    private static final String ARG_VERSION = "version";

    public static AboutDialog newInstance(String label, String version) {
        AboutDialog aboutDialog = new AboutDialog();
        Bundle args = new Bundle();
        args.putString(ARG_LABEL, label);
        args.putString(ARG_VERSION, version);
        aboutDialog.setArguments(args);
        aboutDialog.setText(R.string.about_dialog_text);
        return aboutDialog;
    }

    /**
     * Reads the arguments on each call, so a null label or version shows as the word null; label
     * "App" and version "1.0" give "App 1.0", a blank line, then the about text.
     */
    @Override
    CharSequence text() {
        return TextUtils.concat(getArguments().getString(ARG_LABEL) + " " + getArguments().getString(ARG_VERSION) + "\n\n",
                super.text());
    }
}
