/*
 * Shows a full-screen dialog where the user picks one of three view modes and can turn off a
 * show-dialog flag. Picking a radio button sends 1, 2 or 3 to the host activity through
 * OnSetViewUpdateListener, which onAttach(Activity) requires the host to implement. The check box
 * writes the inverse of its state into the DataTransferObject given by setDTO. The close button
 * hides the activity's system bars again and dismisses, and fromHtml is a static helper that turns
 * an HTML string into styled text on both old and new platform versions.
 */
package com.ixmetra.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixmetra.android.core.R;
import com.ixmetra.data.DataTransferObject;

public class QuickViewSetDialog extends android.support.v4.app.DialogFragment {


	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";


	private String mParam1; //pass some info to dialog
	private String mParam2;

	RadioButton buttonFull, buttonMedium, buttonSimple;
	private RadioGroup radioGroup;
	Button btnClose;
	TextView txtMessage;
	CheckBox chkShowDialog;

	/**
	 * Default instance, used until setDTO supplies a shared one; a replacement made after the view
	 * exists still takes effect, because the handler reads this field on each click.
	 */
	DataTransferObject dto = new DataTransferObject();
	/**
	 * The host context saved in onAttach; the close button casts it to Activity.
	 */
	Context mActivity;

	/**
	 * Set from the host activity in onAttach(Activity) and null until then, which is why each call
	 * is checked first.
	 */
	OnSetViewUpdateListener mCallback;


	/**
	 * Stores both strings in the arguments bundle under param1 and param2; the framework keeps
	 * that bundle when it recreates the fragment.
	 */
	public static QuickViewSetDialog newInstance(String param1, String param2) {
		QuickViewSetDialog quickFYIViewSetDialog = new QuickViewSetDialog();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        quickFYIViewSetDialog.setArguments(args);
        return quickFYIViewSetDialog;
    }


    /**
     * Replaces the dto that the show-dialog checkbox handler writes to.
     */
    public void setDTO(DataTransferObject dto) {
    	this.dto = dto;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{

		// This has to run before the dialog's content is set, which DialogFragment does only after
		// onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View dialogView = inflater.inflate(R.layout.quickfyiviewset_dialog, container, false);

        btnClose = (Button) dialogView.findViewById(R.id.button1);
        // Close restores immersive full-screen mode on the activity window and then dismisses.
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

            	((Activity) mActivity).getWindow().getDecorView().setSystemUiVisibility(
            			View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
            			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            	((Activity) mActivity).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				dismiss();
            }
        });
        btnClose.setText(getString(R.string.quickfyiviewsetDialog_text_close));

        txtMessage = (TextView) dialogView.findViewById(R.id.message);
        txtMessage.setText(getString(R.string.quickfyiviewsetDialog_text));

        chkShowDialog = (CheckBox) dialogView.findViewById(R.id.chk_quickfyiviewsetdialog_show);
        chkShowDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	// A checked box means the dialog should not show again, so bool1 is stored as the
            	// opposite: checked gives false and unchecked gives true.
            	if (chkShowDialog.isChecked()) {
            		dto.setBool1(false);
            	}
            	else {
            		dto.setBool1(true);
            	}
            }
        });


        radioGroup = (RadioGroup) dialogView.findViewById(R.id.radiogroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Radio ids map to view modes: full gives 1, medium 2 and simple 3; any other id
				// sends nothing.
				if(checkedId==R.id.radio_full)  {
                // Full
					if (mCallback != null)
					{
						mCallback.setView(1);
					}

			   }else if(checkedId==R.id.radio_medium)  {
                // Medium
				if (mCallback != null)
				{
					mCallback.setView(2);
				}


			   }else if(checkedId==R.id.radio_simple)  {
                // Simple
	    	       if (mCallback != null)
					{
						mCallback.setView(3);
					}
	    	   }

			}
        });


        TextView titleView = (TextView) dialogView.findViewById(R.id.alertTitle);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(getString(R.string.quickfyiviewsetDialog_title));



        return dialogView;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Through super.onAttach, the support Fragment also calls onAttach(Activity) when the host
		// is an activity, and that is where mCallback gets set.
		this.mActivity = activity;
    }

	@Override
	public void onDetach() {
		super.onDetach();

	}

	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

	}

	@Override
	public void onStart() {
		super.onStart();

		// Applies the same flags to the dialog's own window, which has a decor view separate from
		// the activity's.
		Window window = getDialog().getWindow();
		 window.getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
		        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		 window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

	}

	@Override
	public void onResume() {
		super.onResume();
		Window window = getDialog().getWindow();
		// The window fills the screen with a transparent background, leaving only the inflated
		// layout visible.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setGravity(Gravity.CENTER);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

	}

	// Container Activity must implement this interface
	public interface OnSetViewUpdateListener {
		/**
		 * setType is 1 for full, 2 for medium and 3 for simple, as sent by the radio group.
		 */
		public void setView(int setType);
	}

	// Override the Fragment.onAttach() method to instantiate the OnSetViewUpdateListener
	// (parent activity).
	@Override
	public void onAttach(Activity activity) {
		// A host that does not implement the interface fails here with a ClassCastException,
		// rather than later at the first radio selection.
		super.onAttach(activity);

		// Verify that the host activity (parent) implements the callback interface
		try {
			// Instantiate the listener so we can send events to the host
			mCallback = (OnSetViewUpdateListener) activity;

		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	/**
	 * Getting Spanned by html string
	 */
	@SuppressWarnings("deprecation")
	public static Spanned fromHtml(String html) {
		Spanned result;
		// API 24 added the overload that takes flags, and 0 is the legacy mode; older versions use
		// the single-argument call, which is deprecated, hence the suppression.
		if (Build.VERSION.SDK_INT >= 24) {

			result = Html.fromHtml(html, 0);

		} else {
			// Raw newlines collapse to spaces in HTML, so they become line breaks first: "a\nb"
			// becomes "a<br />b".
			html = html.replace("\n", "<br />");
			result = Html.fromHtml(html);
			String s = result.toString();
			s = s.replace("\n\n", "<br />");
		}
		return result;
	}
}
