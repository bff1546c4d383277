/*
 * Creates the privacy policy dialog, a TopicDialog given an empty argument bundle and the privacy
 * string resource as the text it shows.
 */
package com.ixmetra.dialogs;

import android.os.Bundle;

import com.ixmetra.android.core.R;

/**
 * The privacy policy: a TopicDialog with its text.
 */
public class PrivacyPolicyDialog extends TopicDialog {

    public static PrivacyPolicyDialog newInstance() {
        PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog();
        privacyPolicyDialog.setArguments(new Bundle());
        privacyPolicyDialog.setText(R.string.privacy_dialog_text);
        return privacyPolicyDialog;
    }
}
