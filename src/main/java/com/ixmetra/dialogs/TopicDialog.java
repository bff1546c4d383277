/*
 * The text is held as a string resource id in the arguments bundle. newInstance creates an empty
 * bundle, setText puts the id in it, and onCreateView reads it through text() into the text_dialog
 * layout. onStart and onResume make the dialog window fill the screen with the system bars hidden.
 * The close button puts the same flags back on the activity's window before it dismisses.
 */
package com.ixmetra.dialogs;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixmetra.android.core.R;

/**
 * A full-screen text page with a close button, showing the string given to setText. The about,
 * FAQ, privacy policy and disclaimer dialogs are this page with their own text.
 */
public class TopicDialog extends DialogFragment implements View.OnClickListener {
    private static final String ARG_TEXT_ID = "text_id";

    public static TopicDialog newInstance() {
        TopicDialog topicDialog = new TopicDialog();
        topicDialog.setArguments(new Bundle());
        return topicDialog;
    }

    /**
     * Kept in the arguments, so it must be called before the dialog is shown.
     */
    public void setText(int stringRes) {
        getArguments().putInt(ARG_TEXT_ID, stringRes);
    }

    CharSequence text() {
        return getText(getArguments().getInt(ARG_TEXT_ID));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature has to be requested before content is set, and the dialog gets its
        // content from the view returned here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.text_dialog, container, false);
        ((TextView) v.findViewById(R.id.text_dialog_text)).setText(text());
        v.findViewById(R.id.btnClose).setOnClickListener(this);
        return v;
    }

    /**
     * Restores immersive full screen on the host activity before dismissing.
     */
    @Override
    public void onClick(View v) {
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // The dialog window has its own decor view, so the activity's immersive flags do not carry
        // over; without these the bars would show while the dialog is open.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        // The window is sized here, after it is shown, so that it fills the screen rather than
        // wrapping its content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
        // This colour replaces the dialog's default frame background.
        window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(),
                R.color.custom_transparent_background)));
    }
}
