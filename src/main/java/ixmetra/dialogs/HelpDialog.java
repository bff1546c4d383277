/*
 * Shows a full-screen help menu: an intro text with links plus topic buttons, each of which opens
 * a TopicDialog for that topic's string resource. onCreateView registers this fragment as the
 * click listener of every button. onClick maps the clicked id to a topic string and passes it to
 * startInfoActivity, which replaces any TopicDialog already shown under the tag "topicDialog".
 * onStart and onResume put the dialog window into immersive full-screen mode and stretch it over
 * the screen, and the close button reapplies those flags to the host activity before dismissing. A
 * static field tracks the latest instance made by newInstance.
 */
package ixmetra.dialogs;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmetra.android.earth.R;
import com.ixmetra.dialogs.TopicDialog;

public class HelpDialog extends DialogFragment implements View.OnClickListener {
    public static final String ARG_TEXT_ID = "text_id";
    /**
     * Holds the instance most recently created by newInstance, until that instance is destroyed.
     */
    static HelpDialog helpDialog;
    Button btnClose, btnHelp1, btnHelp2, btnHelp3, btnHelp4, btnHelp5, btnHelp6, btnHelp7, btnHelp8, btnHelp9, btnHelp10, btnHelp11, btnHelp12, btnHelp14, btnHelp15;

    /**
     * Stores the new instance in the static helpDialog before returning it; onDestroy clears that
     * field only if it still points to the instance being destroyed.
     */
    public static HelpDialog newInstance() {
        helpDialog = new HelpDialog();
        return helpDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature has to come before the dialog's content is set, and DialogFragment sets
        // that content after onCreateView returns, so removing the title here is still allowed.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.help, container, false);

        btnClose = (Button) v.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);

        TextView helpPageIntroTextView = (TextView) v.findViewById(R.id.help_page_intro);
        // The intro view is optional in the layout. When it is present, its HTML string is parsed
        // so the links render, and LinkMovementMethod makes those links tappable.
        if (helpPageIntroTextView != null) {
            helpPageIntroTextView.setMovementMethod(LinkMovementMethod.getInstance());
            String helpMessage = getString(R.string.help_page_intro_html);

            helpPageIntroTextView.setText(Html.fromHtml(helpMessage));
        }

        // Setup handler for on click
        btnHelp1 = (Button) v.findViewById(R.id.help_button1);
        btnHelp1.setOnClickListener(this);
        btnHelp2 = (Button) v.findViewById(R.id.help_button2);
        btnHelp2.setOnClickListener(this);
        btnHelp3 = (Button) v.findViewById(R.id.help_button3);
        btnHelp3.setOnClickListener(this);
        btnHelp4 = (Button) v.findViewById(R.id.help_button4);
        btnHelp4.setOnClickListener(this);
        btnHelp5 = (Button) v.findViewById(R.id.help_button5);
        btnHelp5.setOnClickListener(this);
        btnHelp6 = (Button) v.findViewById(R.id.help_button6);
        btnHelp6.setOnClickListener(this);
        btnHelp7 = (Button) v.findViewById(R.id.help_button7);
        btnHelp7.setOnClickListener(this);
        btnHelp8 = (Button) v.findViewById(R.id.help_button8);
        btnHelp8.setOnClickListener(this);
        btnHelp9 = (Button) v.findViewById(R.id.help_button9);
        btnHelp9.setOnClickListener(this);
        btnHelp10 = (Button) v.findViewById(R.id.help_button10);
        btnHelp10.setOnClickListener(this);
        btnHelp12 = (Button) v.findViewById(R.id.help_button12);
        btnHelp12.setOnClickListener(this);
        btnHelp11 = (Button) v.findViewById(R.id.help_button11);
        btnHelp11.setOnClickListener(this);
        btnHelp14 = (Button) v.findViewById(R.id.help_button14);
        btnHelp14.setOnClickListener(this);
        btnHelp15 = (Button) v.findViewById(R.id.help_button15);
        btnHelp15.setOnClickListener(this);

        return v;
    }

    /**
     * Looks up the topic title id for a button id, with -1 meaning no match. For example,
     * R.id.help_button5 gives R.string.topic_section5 and opens that topic, while any other id,
     * such as btnClose, keeps -1 and shows a toast instead.
     */
    public void onClickHelp(int buttonId) {
        int title_id = -1;
        if (buttonId == R.id.help_button8) {
            title_id = R.string.topic_section8;
        } else if (buttonId == R.id.help_button9) {
            title_id = R.string.topic_section9;
        } else if (buttonId == R.id.help_button10) {
            title_id = R.string.topic_section10;
        } else if (buttonId == R.id.help_button11) {
            title_id = R.string.topic_section11;
        } else if (buttonId == R.id.help_button1) {
            title_id = R.string.topic_section1;
        } else if (buttonId == R.id.help_button2) {
            title_id = R.string.topic_section2;
        } else if (buttonId == R.id.help_button3) {
            title_id = R.string.topic_section3;
        } else if (buttonId == R.id.help_button4) {
            title_id = R.string.topic_section4;
        } else if (buttonId == R.id.help_button5) {
            title_id = R.string.topic_section5;
        } else if (buttonId == R.id.help_button6) {
            title_id = R.string.topic_section6;
        } else if (buttonId == R.id.help_button7) {
            title_id = R.string.topic_section7;
        } else if (buttonId == R.id.help_button12) {
            title_id = R.string.topic_section12;
        } else if (buttonId == R.id.help_button14) {
            title_id = R.string.topic_section14;
        } else if (buttonId == R.id.help_button15) {
            title_id = R.string.topic_section15;
        }
        if (title_id >= 0) {
            this.startInfoActivity(title_id);
        } else {
            toast("Detailed Help for that topic is not available.", true);
        }
    }

    /**
     * Removing the previous topic dialog and showing the new one in the same transaction replaces
     * the existing dialog rather than stacking a second one under the tag. show(ft, tag) adds the
     * fragment and commits the transaction.
     */
    public void startInfoActivity(int text_id) {
        // Android resource ids are positive, so any real string resource passes this check;
        // negative values go to the toast.
        if (text_id >= 0) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            TopicDialog prevTopicDlg = (TopicDialog) getFragmentManager().findFragmentByTag("topicDialog");
            if (prevTopicDlg != null) {
                ft.remove(prevTopicDlg);
            }

            // Create and show the dialog.
            TopicDialog topicDialog = TopicDialog.newInstance();
            // The resource id is passed to setText, not the resolved text.
            topicDialog.setText(text_id);
            topicDialog.show(ft, "topicDialog");
        } else {
            toast("No information is available for topic: " + text_id, true);
        }
    }

    /**
     * bLong selects LENGTH_LONG instead of LENGTH_SHORT.
     */
    public void toast(String msg, boolean bLong) {
        Toast.makeText(getActivity(), msg, (bLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT)).show();
    }

    /**
     * Handles every button bound in onCreateView. Each help button id maps to the topic string
     * with the same number, so help_button14 opens topic_section14.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnClose) {
            // The host activity's window gets the hide-navigation, full-screen and
            // sticky-immersive flags before the dialog is dismissed, so the activity stays
            // immersive once this window is gone.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            dismiss();
        }
        else if (v.getId() == R.id.help_button1) {
            this.startInfoActivity(R.string.topic_section1);
        }
        else if (v.getId() == R.id.help_button2) {
            this.startInfoActivity(R.string.topic_section2);
        }
        else if (v.getId() == R.id.help_button3) {
            this.startInfoActivity(R.string.topic_section3);
        }
        else if (v.getId() == R.id.help_button4) {
            this.startInfoActivity(R.string.topic_section4);
        }
        else if (v.getId() == R.id.help_button5) {
            this.startInfoActivity(R.string.topic_section5);
        }
        else if (v.getId() == R.id.help_button6) {
            this.startInfoActivity(R.string.topic_section6);
        }
        else if (v.getId() == R.id.help_button7) {
            this.startInfoActivity(R.string.topic_section7);
        }
        else if (v.getId() == R.id.help_button8) {
            this.startInfoActivity(R.string.topic_section8);
        }
        else if (v.getId() == R.id.help_button9) {
            this.startInfoActivity(R.string.topic_section9);
        }
        else if (v.getId() == R.id.help_button10) {
            this.startInfoActivity(R.string.topic_section10);
        }
        else if (v.getId() == R.id.help_button12) {
            this.startInfoActivity(R.string.topic_section12);
        }
        else if (v.getId() == R.id.help_button11) {
            this.startInfoActivity(R.string.topic_section11);
        }
        else if (v.getId() == R.id.help_button14) {
            this.startInfoActivity(R.string.topic_section14);
        }
        else if (v.getId() == R.id.help_button15) {
            this.startInfoActivity(R.string.topic_section15);
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        // The dialog has its own window, so the activity's immersive flags do not carry over to
        // it; they are applied here each time the fragment starts.
        Window window = getDialog().getWindow();

        View decorView = window.getDecorView();

        // IMMERSIVE_STICKY lets a swipe reveal the hidden bars for a while before they hide again,
        // and LAYOUT_STABLE keeps the content from shifting while they show.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        decorView.setSystemUiVisibility(uiOptions);
        // full screen, hiding the status bar
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        // Runs on every resume so the window fills the screen in both directions instead of
        // wrapping its content. The background colour comes from the com.ixmetra.android.core R
        // class rather than this module's R.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(),
                com.ixmetra.android.core.R.color.custom_transparent_background)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check stops an older instance that is being destroyed from clearing the
        // field after newInstance has already stored a newer one.
        if (helpDialog == this) {
            helpDialog = null;
        }
    }
}
