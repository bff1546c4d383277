/*
 * Hosts a WebView with back and forward buttons, a load progress bar and a spinner of preset
 * pages. newInstance fills the static page list and settings, and onCreateView wires the controls.
 * Picking a spinner entry loads it through updateUrl. When a page finishes, SwAWebClient shows or
 * hides the back and forward buttons from the history. If the loaded URL differs from the selected
 * entry, it calls updateSpinner, which moves the selection and uses the inhibitSpinner flag so the
 * spinner's listener does not reload. The views button notifies the host activity through
 * OnItem2Clicked.
 */
package com.ixmetra.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.ixmetra.android.core.R;
import com.ixmetra.data.Settings;
import com.ixmetra.data.WebEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WebView_Fragment extends Fragment {


    ProgressBar progressBar;
    View rootView;
    /**
     * Only null-checked in onCreateView; the first page shown comes from the spinner's initial
     * selection callback, which loads entry 0 through updateUrl.
     */
    private String currentURL = "http://www.yahoo.com";
    Spinner spinner;
    ImageView viewsButton;
    /**
     * Set by updateSpinner before a selection made in code, so the next onItemSelected skips
     * loading; that listener clears it on every call.
     */
    boolean inhibitSpinner = false;
    Button backButton;
    Button forwardButton;
    Boolean changedUrl = false;
    String currentUrl = null;

    /**
     * Static and shared by every instance; the spinner adapter and compareList both index it by
     * position, so their indices agree.
     */
    private static List<WebEntry> WEB_PAGE_LIST =
            new ArrayList<WebEntry>();
    static Settings myApplicationData;

    /*
        Creates the fragment and fills the list of pages offered in the spinner.
     */
    public static WebView_Fragment newInstance(List<WebEntry> WEB_PAGE_LIST_Local, Settings myApplicationData) {

        WEB_PAGE_LIST_Local = new ArrayList<WebEntry>();
        WEB_PAGE_LIST_Local.add(new WebEntry("Awareness - National Weather Service", "http://www.weather.gov/"));
        WEB_PAGE_LIST_Local.add(new WebEntry("Awareness - US Forest Service", "http://www.fs.fed.us/"));
        WEB_PAGE_LIST_Local.add(new WebEntry("Awareness - National Park Service", "http://www.nps.gov/index.htm"));
        WEB_PAGE_LIST_Local.add(new WebEntry("Awareness - National Parks of Canada", "http://www.pc.gc.ca/eng/progs/pn-np/index.aspx"));
        WEB_PAGE_LIST_Local.add(new WebEntry("Maya Clinic - First Aid", "http://www.mayoclinic.org/first-aid"));

        WEB_PAGE_LIST = Collections.unmodifiableList(WEB_PAGE_LIST_Local);

        WebView_Fragment webviewFragment = new WebView_Fragment();
        Bundle args = new Bundle();
        webviewFragment.setArguments(args);
        webviewFragment.setReferences(myApplicationData);
        return webviewFragment;
    }

    /**
     * Stored in a static field, so every instance sees the Settings from the latest newInstance
     * call.
     */
    void setReferences(Settings myApplicationData) {
        WebView_Fragment.myApplicationData = myApplicationData;
    }

    OnItemClicked2Listener mCallback;

    /*
        Interface used to notify the main application when one of the buttons
        on the fragment's GUI is pressed. In particular, the user wants
        to display another fragment.
     */
    public interface OnItemClicked2Listener {
        public void OnItem2Clicked();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnItemClicked2Listener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    /**
     * Only replaces the stored URL; nothing loads until the view is built or updateUrl runs.
     */
    public void init(String currentURL) {
        this.currentURL = currentURL;
    }

    public FragmentManager fm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // The window fullscreen flag works alongside the visibility flags above to keep the status
        // bar hidden.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        rootView = inflater.inflate(
                R.layout.webview_fragment, container, false);

        // With currentURL null, the layout is returned with none of the controls wired.
        if (currentURL != null) {

            WebView webPage = (WebView) rootView.findViewById(R.id.webPage);
            //This code makes the WebPage scalable...
            webPage.getSettings().setBuiltInZoomControls(true);
            webPage.getSettings().setDisplayZoomControls(false);
            //End Scalability section

            backButton = (Button) rootView.findViewById(R.id.back_url_btn);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Finds the WebView through rootView at click time rather than capturing the
                    // outer local.
                    WebView webPage =
                            (WebView) rootView.findViewById(R.id.webPage);
                    if (webPage.canGoBack()) {
                        webPage.goBack();
                    }
                }
            });
            backButton.setText("<");
            forwardButton = (Button) rootView.findViewById(R.id.forward_url_btn);
            forwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebView webPage =
                            (WebView) rootView.findViewById(R.id.webPage);
                    if (webPage.canGoForward()) {
                        webPage.goForward();
                    }
                }
            });
            // Both buttons start hidden; onPageFinished shows each one only when the history
            // allows that direction.
            backButton.setVisibility(View.GONE);
            forwardButton.setText(">");
            forwardButton.setVisibility(View.GONE);
            fm = getActivity().getSupportFragmentManager();

            // code to handle on click events for the Views Fragment
            viewsButton = (ImageView) rootView.findViewById(R.id.views_btn);
            viewsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.out.println("WebView_fragment.setOnClickListener()");
                    mCallback.OnItem2Clicked();
                }
            });


            spinner = (Spinner) rootView.findViewById(R.id.url_spinner);
            spinner.setOnItemSelectedListener(new CustomOnItemSelectedListener());
            // ArrayAdapter shows each WebEntry by its toString.
            ArrayAdapter<WebEntry> adapter = new ArrayAdapter<WebEntry>(getActivity(),
                    android.R.layout.simple_spinner_item, WEB_PAGE_LIST);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinner.setAdapter(adapter);

            // associate helper classes with Web View
            if(Build.VERSION.SDK_INT >= 19){
                // From API 19 the page draws on a hardware layer; older versions use a software
                // layer.
                webPage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }else{
                webPage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
            progressBar.setMax(100);
            webPage.getSettings().setJavaScriptEnabled(true);
            // Constructing SwAWebClient also makes the progress bar visible at once.
            webPage.setWebViewClient(new SwAWebClient(progressBar));
            webPage.setWebChromeClient(new MyWebVieChromewClient());
            webPage.getSettings().setSupportZoom(true);
        }

        return rootView;
    }

    public void updateUrl(String newUrl) {
        Log.d("SwA", "Update URL [" + newUrl + "] - View [" + getView() + "]");
        currentURL = newUrl;
        // getView() is null before onCreateView and after the view is destroyed, so this must run
        // while the view exists.
        WebView webPage = (WebView) getView().findViewById(R.id.webPage);
        webPage.loadUrl(newUrl);//used for one-shot web loads
    }

    public void updateSpinner(String newUrl) {
        int selectedVal = compareList(newUrl);
        // Moves the spinner only when the index differs; inhibitSpinner is set first so the
        // resulting onItemSelected does not reload the page already shown. The false argument
        // turns off the selection animation.
        if (selectedVal != spinner.getSelectedItemPosition()) {
            inhibitSpinner = true;
            spinner.setSelection(selectedVal, false);
        }
    }

    // called by the Spinner callback to update the fragment to reflect the new URL
    // selected by the user.
    public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            // A user selection loads the entry's url; a selection made by updateSpinner only
            // clears the flag.
            if (!inhibitSpinner) {
                WebEntry item = (WebEntry) parent.getItemAtPosition(pos);
                String newUrl = item.url;
                updateUrl(newUrl);
            }
            inhibitSpinner = false;
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }

    }

    /**
     * Takes the URL of the WebView's current history entry and returns the index of the first
     * preset whose url is exactly equal. At history index 0 the compared string stays empty, so 0
     * is returned, and no match also gives 0. Example: if preset 0 loads first and preset 2 is
     * then chosen, index 1 holds preset 2's url and 2 is returned; after following a link from
     * there, index 2 matches nothing and 0 is returned.
     */
    public int compareList(String newUrl) {
        String backString = "";
        WebView webPage = (WebView) rootView.findViewById(R.id.webPage);
        WebBackForwardList mWebBackForwardList = webPage.copyBackForwardList();
        if (mWebBackForwardList.getCurrentIndex() > 0) {
            backString = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex()).getUrl();
        }
        int selectedItem = 0;
        for (int ii = 0; ii < WEB_PAGE_LIST.size(); ii++) {
            WebEntry pageInList = WEB_PAGE_LIST.get(ii);
            if (pageInList.url.equals(backString)) {
                selectedItem = ii;
                break;
            }
        }
        return selectedItem;
    }

    /*
        Sets the progress bar to the loading progress reported by the WebView.
     */
    public void setValue(int progress) {
        // progressBar is assigned in onCreateView, so this relies on the view having been built.
        this.progressBar.setProgress(progress);
    }

    private class MyWebVieChromewClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // Progress arrives in the range 0 to 100, matching the bar's maximum set in
            // onCreateView.
            setValue(newProgress);
            super.onProgressChanged(view, newProgress);
        }

    }

    /*
        Web Client is used by the WebView fragment to assemble the page from the http request
        Detects when a web Page is done loading and disables the progress bar.
     */
    private class SwAWebClient extends WebViewClient {
        private ProgressBar progressBar;

        public SwAWebClient(ProgressBar progressBar) {
            this.progressBar = progressBar;
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every link itself rather than passing it to
            // another app.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Resets and reshows the bar for each new page; onPageFinished hides it again.
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
            if (changedUrl) {
                if (url.equals(currentUrl))
                    ;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            changedUrl = false;
            WebView webPage = (WebView) rootView.findViewById(R.id.webPage);
            // Button visibility follows the history after each load, so it stays correct after
            // back, forward and link navigation alike.
            if (webPage.canGoForward()) {
                forwardButton.setVisibility(View.VISIBLE);
            } else {
                forwardButton.setVisibility(View.GONE);
            }
            if (webPage.canGoBack()) {
                backButton.setVisibility(View.VISIBLE);
            } else {
                backButton.setVisibility(View.GONE);
            }
            progressBar.setVisibility(View.GONE);
            // Example: choosing preset 1 loads its url, and if the finished url equals item.url
            // nothing changes; after a link or redirect the url differs and updateSpinner realigns
            // the selection.
            WebEntry item = (WebEntry) spinner.getSelectedItem();
            if (!url.equals(item.url)) {
                updateSpinner(url);
            }
        }

    }
}
