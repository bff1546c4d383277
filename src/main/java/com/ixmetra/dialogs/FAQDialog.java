package com.ixmetra.dialogs;

import android.os.Bundle;

import com.ixmetra.android.core.R;

/**
 * The frequently asked questions: a TopicDialog with the FAQ text.
 */
public class FAQDialog extends TopicDialog {

    public static FAQDialog newInstance() {
        FAQDialog faqDialog = new FAQDialog();
        faqDialog.setArguments(new Bundle());
        faqDialog.setText(R.string.faq_dialog_text);
        return faqDialog;
    }
}
