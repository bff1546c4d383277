/*
 * Shows a menu dialog whose rows are split by section headers at positions 0 and 5. Tapping rows 1
 * to 4 marks the row and switches the host activity's static viewPager to page position-1. Rows 6
 * to 18 mark the row and call a show method on the host activity or its ft1 object. Each handled
 * tap and the close button re-hide the system bars on the activity window and dismiss the dialog,
 * except row 11 when GPS is off. The adapter is built once per fragment instance and reused by
 * later views, and its selected row also passes through the saved-state bundle.
 */
package ixmetra.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmetra.android.earth.R;
import com.ixmetra.views.SelectableListAdapter;
import com.ixmetra.views.StateListItem;

import ixmetra.MainActivityEarth;
import ixmetra.services.GpsCloudService;

public class ViewsFragment extends DialogFragment implements android.view.View.OnClickListener {

    private ListView mListView;
    /**
     * Null until the first onCreateView. After that, the same adapter, with its rows and selected
     * row, is reattached to each new ListView instead of being rebuilt.
     */
    public SelectableListAdapter mListViewAdapter = null;
    Button btnClose;
    TextView customTitleText;
    /**
     * Host context saved in onAttach. The click handlers cast it to MainActivityEarth, so
     * attaching this fragment to any other activity makes those taps throw ClassCastException.
     */
    Context mActivity;
    boolean gpsEnabled = false;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves selected row
        outState.putInt("mCurrSelected", mListViewAdapter.mCurrSelected);
    }

    /**
     * Called only at the end of onCreateView, after the adapter exists. A bundle without the key
     * yields 0, which is the first section header.
     */
    public void restoreInstanceState(Bundle savedInstanceState) {
        mListViewAdapter.mCurrSelected = savedInstanceState.getInt("mCurrSelected");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested before the dialog's content is set, so it is done
        // here rather than in onCreateView. The layout supplies its own close button in place of a
        // title bar.
        dialog. getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.views_dialog, container, false);

        // Get the Close button view from the layout file
        btnClose = view.findViewById(R.id.btnClose);
        // Set Listener to the Close button
        btnClose.setOnClickListener(this);

        // Listview plumbing code
        StateListItem stateListItem;
        // Get ListView object from xml
        mListView = view.findViewById(R.id.listview);

        // Only the first view creation builds the rows and listener. Later creations on the same
        // instance take the else branch and keep the existing rows and selection.
        if (mListViewAdapter == null)
        {
            mListViewAdapter = new SelectableListAdapter(getActivity(), R.layout.list_item_text);
            // Set our custom array adapter as the ListView's adapter.
            mListView.setAdapter(mListViewAdapter);

            // Each row's number equals its index in the adapter, and both click handlers branch on
            // list position. Rows must stay in this order, because inserting one shifts every
            // handler case after it.
            stateListItem = new StateListItem(getString(R.string.viewsFragment_section_views), 0);
            // Rows 0 and 5 are headers that the handlers never select. Tapping one matches no case
            // and just closes the dialog.
            stateListItem.isItemSection=true;
            mListViewAdapter.add(stateListItem);

            stateListItem = new StateListItem(getString(R.string.viewsFragment_map), 1);
            mListViewAdapter.add(stateListItem);

            stateListItem = new StateListItem(getString(R.string.viewsFragment_web), 2);
            mListViewAdapter.add(stateListItem);

            stateListItem = new StateListItem(getString(R.string.viewsFragment_video), 3);
            mListViewAdapter.add(stateListItem);
            stateListItem = new StateListItem(getString(R.string.viewsFragmenttraining_videos), 4);
            mListViewAdapter.add(stateListItem);

            stateListItem = new StateListItem(getString(R.string.viewsFragment_section_dialogs), 5);
            stateListItem.isItemSection=true;
            mListViewAdapter.add(stateListItem);

            stateListItem = new StateListItem(getString(R.string.viewsFragment_ai), 6);
            mListViewAdapter.add(stateListItem);
            stateListItem = new StateListItem(getString(R.string.viewsFragment_orientation), 7);
            mListViewAdapter.add(stateListItem);
            stateListItem = new StateListItem(getString(R.string.viewsFragment_filters), 8);
            mListViewAdapter.add(stateListItem);
            stateListItem = new StateListItem(getString(R.string.viewsFragment_wildfires), 9);
            mListViewAdapter.add(stateListItem);
            stateListItem = new StateListItem(getString(R.string.viewsFragment_earthquakes), 10);
            mListViewAdapter.add(stateListItem);
            stateListItem = new StateListItem(getString(R.string.viewsFragment_heevents), 11);
            mListViewAdapter.add(stateListItem);
            stateListItem = new StateListItem(getString(R.string.viewsFragment_quickviewset), 12);
            mListViewAdapter.add(stateListItem);
            stateListItem = new StateListItem(getString(R.string.options_item12), 13);
            mListViewAdapter.add(stateListItem);
            stateListItem = new StateListItem(getString(R.string.viewsFragment_about), 14);
            mListViewAdapter.add(stateListItem);
            stateListItem = new StateListItem(getString(R.string.viewsFragment_faq), 15);
            mListViewAdapter.add(stateListItem);
            stateListItem = new StateListItem(getString(R.string.viewsFragment_privacy_policy), 16);
            mListViewAdapter.add(stateListItem);
            stateListItem = new StateListItem(getString(R.string.viewsFragment_disclaimer), 17);
            mListViewAdapter.add(stateListItem);
            stateListItem = new StateListItem(getString(R.string.viewsFragment_help), 18);
            mListViewAdapter.add(stateListItem);

            // Mark the first view entry as selected
            mListViewAdapter.setSelectable(1);

            // This listener and the one in the else branch must be kept in step by hand. They
            // already differ: here only position 6 dismisses ft4.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                    // Hide the nav bar and status bar
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    );
                    // The fullscreen window flag is set on the activity window, as the decor-view
                    // flags above are. The dialog's own window is handled separately in onStart.
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);

                    // Entries 1..4 switch the pager page, the rest open dialogs
                    if (position > 0 && position < 5)
                    {
                        ViewsFragment.this.mListViewAdapter.setSelectable(position);

                        // Example: tapping row 3 selects row 3 and shows pager page 2.
                        MainActivityEarth.viewPager.setCurrentItem(position - 1);
                    } else {
                        // The guard keeps header row 5 from being selected. The header at row 0
                        // also fails this test.
                        if (position > 5)
                        ViewsFragment.this.mListViewAdapter.setSelectable(position);
                        if (position == 6) {
                            if (MainActivityEarth.ft4 != null) MainActivityEarth.ft4.dismiss();
                            // ft1 is null-checked only in this case. When it is null, the AI
                            // dialog is skipped but the menu still closes.
                            if (((MainActivityEarth) getActivity()).ft1 != null) {
                                ((MainActivityEarth) mActivity).ft1.showAIDialog();
                            }
                        }
                        if (position == 7) {
                            ((MainActivityEarth) mActivity).ft1.showOrientationLayer();
                        }
                        if (position == 8) {
                            ((MainActivityEarth) mActivity).ft1.showFilterDialog();
                        }
                        if (position == 9) {
                            // Warn when GPS is off, but still open the dialog
                            if (!GpsCloudService.isGPSEnabled) {
                                Toast.makeText(mActivity, getString(R.string.WorldWindowFragment_toast4), Toast.LENGTH_LONG).show();
                            }
                            ((MainActivityEarth) mActivity).ft1.showFiresDialog();
                        }
                        if (position == 10) {
                            // Warn when GPS is off, but still open the dialog
                            if (!GpsCloudService.isGPSEnabled) {
                                Toast.makeText(mActivity, getString(R.string.WorldWindowFragment_toast4), Toast.LENGTH_LONG).show();
                            }
                            ((MainActivityEarth) mActivity).ft1.showEarthquakesDialog();
                        }
                        if (position == 11) {
                            // Unlike rows 9 and 10, this row is blocked when the static GPS flag
                            // is false.
                            if (GpsCloudService.isGPSEnabled) {
                                ((MainActivityEarth) mActivity).ft1.showHEEventsDialog();
                            } else {
                                Toast.makeText(mActivity, getString(R.string.WorldWindowFragment_toast4), Toast.LENGTH_LONG).show();
                                // Returning here skips the dismiss below, so the menu stays open
                                // with row 11 already marked as selected.
                                return;
                            }
                        }
                        // Row 12 calls the activity itself rather than ft1, as do rows 14 to 18.
                        if (position == 12) {
                            ((MainActivityEarth) mActivity).showQuickViewSetDialog();
                        }
                        if (position == 13) {
                            ((MainActivityEarth) mActivity).ft1.showSettingsDialog();
                        }
                        if (position == 14) {
                            ((MainActivityEarth) mActivity).showAboutDialog();
                        }
                        if (position == 15) {
                            ((MainActivityEarth) mActivity).showFAQDialog();
                        }
                        if (position == 16) {
                            ((MainActivityEarth) mActivity).showPrivacyPolicyDialog();
                        }
                        if (position == 17) {
                            ((MainActivityEarth) mActivity).showDisclaimerDialog();
                        }
                        if (position == 18) {
                            ((MainActivityEarth) mActivity).showHelpDialog();
                        }
                    }

                    // Closes the menu after every handled tap except the early return for row 11.
                    dismiss();
                }

            });
        } else {
            // Set our custom array adapter as the ListView's adapter.
            mListView.setAdapter(mListViewAdapter);

            // The reused adapter keeps its rows, so only a fresh listener is attached to the new
            // ListView. In this listener, ft4 is dismissed before rows 6 to 10 and row 14, and ft1
            // is not null-checked for row 6.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                    // Hide the nav bar and status bar
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    );
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);

                    // Entries 1..4 switch the pager page, the rest open dialogs
                    if (position > 0 && position < 5 )
                    {
                        ViewsFragment.this.mListViewAdapter.setSelectable(position);

                        MainActivityEarth.viewPager.setCurrentItem(position - 1);
                    } else {
                        if (position > 5)
                        ViewsFragment.this.mListViewAdapter.setSelectable(position);
                        if (position == 6) {
                            if (MainActivityEarth.ft4 != null) MainActivityEarth.ft4.dismiss();
                            ((MainActivityEarth) mActivity).ft1.showAIDialog();
                        }
                        if (position == 7) {
                            if (MainActivityEarth.ft4 != null) MainActivityEarth.ft4.dismiss();
                            ((MainActivityEarth) mActivity).ft1.showOrientationLayer();
                        }
                        if (position == 8) {
                            if (MainActivityEarth.ft4 != null) MainActivityEarth.ft4.dismiss();
                            ((MainActivityEarth) mActivity).ft1.showFilterDialog();
                        }
                        if (position == 9) {
                            if (MainActivityEarth.ft4 != null) MainActivityEarth.ft4.dismiss();

                            // Warn when GPS is off, but still open the dialog
                            if (!GpsCloudService.isGPSEnabled){
                                Toast.makeText(mActivity, getString(R.string.WorldWindowFragment_toast4), Toast.LENGTH_LONG).show();
                            }
                            ((MainActivityEarth) mActivity).ft1.showFiresDialog();
                        }
                        if (position == 10) {
                            if (MainActivityEarth.ft4 != null) MainActivityEarth.ft4.dismiss();
                            // Warn when GPS is off, but still open the dialog
                            if (!GpsCloudService.isGPSEnabled){
                                Toast.makeText(mActivity, getString(R.string.WorldWindowFragment_toast4), Toast.LENGTH_LONG).show();
                            }
                            ((MainActivityEarth) mActivity).ft1.showEarthquakesDialog();
                        }
                        if (position == 11) {
                            // This dialog is only opened with GPS enabled
                            if (GpsCloudService.isGPSEnabled != true) {
                                Toast.makeText(mActivity, getString(R.string.WorldWindowFragment_toast4), Toast.LENGTH_LONG).show();
                                return;
                            }
                            ((MainActivityEarth) mActivity).ft1.showHEEventsDialog();
                        }
                        if (position == 12) {
                            ((MainActivityEarth) mActivity).showQuickViewSetDialog();
                        }
                        if (position == 13) {
                            ((MainActivityEarth) mActivity).ft1.showSettingsDialog();
                        }
                        if (position == 14) {
                            if (MainActivityEarth.ft4 != null) MainActivityEarth.ft4.dismiss();
                            ((MainActivityEarth) mActivity).showAboutDialog();
                        }
                        if (position == 15) {
                            ((MainActivityEarth) mActivity).showFAQDialog();
                        }
                        if (position == 16) {
                            ((MainActivityEarth) mActivity).showPrivacyPolicyDialog();
                        }
                        if (position == 17) {
                            ((MainActivityEarth) mActivity).showDisclaimerDialog();
                        }
                        if (position == 18) {
                            ((MainActivityEarth) mActivity).showHelpDialog();
                        }
                    }

                    // Reached after every tap except the GPS early return above.
                    dismiss();
                }

            });
        }

        // Runs after either branch has set the adapter, so restoreInstanceState can write the
        // saved row into it. The restored row replaces the default selection of row 1.
        if (savedInstanceState != null)
            restoreInstanceState(savedInstanceState);

        return view;
    }

    @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btnClose) {
                    // Hide the nav bar and status bar
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

                    );
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);

                    dismiss();
                }
            }

    @Override
    public void show(FragmentManager manager, String tag) {

        // The adapter is null until onCreateView has run once, so the first show skips update.
        // Later shows refresh the reused adapter.
        super.show(manager, tag);
        if (mListViewAdapter != null) mListViewAdapter.update();
    }

    /**
     * These flags apply to the dialog's own window, which carries its own system UI flags apart
     * from the activity window handled in the click paths. LAYOUT_STABLE is added only here, and
     * this runs each time the dialog starts.
     */
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        window.getDecorView().setSystemUiVisibility(
                            // Keep a stable layout and hide the nav bar and status bar
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

                );
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

}
