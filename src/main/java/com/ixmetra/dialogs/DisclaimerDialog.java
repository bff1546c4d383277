/*
 * Creates the disclaimer dialog with an empty argument bundle and the disclaimer string resource
 * set as its TopicDialog text.
 */
package com.ixmetra.dialogs;

import android.os.Bundle;

import com.ixmetra.android.core.R;

/**
 * The disclaimer: a TopicDialog with its text.
 */
public class DisclaimerDialog extends TopicDialog {

    public static DisclaimerDialog newInstance() {
        DisclaimerDialog disclaimerDialog = new DisclaimerDialog();
        disclaimerDialog.setArguments(new Bundle());
        disclaimerDialog.setText(R.string.disclaimer_dialog_text);
        return disclaimerDialog;
    }
}
