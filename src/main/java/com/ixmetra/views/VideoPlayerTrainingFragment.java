/*
 * Shows a list of training videos with thumbnails next to an embedded YouTube player fragment, and
 * plays whichever entry is tapped. newInstance fills static fields (developer key, starting video
 * id and entry list), which onCreateView then reads to build the PlayerYouTubeFrag child and a
 * VideoArrayAdapter over the list. The adapter initializes a YouTubeThumbnailView for each newly
 * inflated row and keeps each view's loader in a map. Rows recycled by the ListView then reuse
 * their loader, and onDestroy can release every stored loader. setUserVisibleHint adds or removes
 * the player child as the page is shown or hidden, and the views button hands control back to the
 * host activity through OnItemClickedListener.
 */
package com.ixmetra.views;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.ixmetra.android.core.R;
import com.ixmetra.data.VideoEntry;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayerTrainingFragment extends Fragment {

    static String videoID;
    ArrayList<String> links;
    private ListView mListView;
    private VideoArrayAdapter adapter;
    OnItemClickedListener mCallback;
    Fragment videoFragment;
    /**
     * Mirrors the last setMenuVisibility call and is read in onConfigurationChanged to decide
     * whether landscape forces fullscreen.
     */
    boolean fragVisible = false;
    View fragmentView;
    ImageView viewsButton;
    public  FragmentManager fm;
    static String devKey;

    private static List<VideoEntry> VIDEO_LIST;


    /**
     * All state set here is static, so each call overwrites the key, the starting video and the
     * list shared by every instance. onCreateView reads these fields, so this must run
     * before the fragment's view is created.
     */
    public static VideoPlayerTrainingFragment newInstance(List<VideoEntry> videoEntries,
                                                          String developerKey, String videoId) {
        videoID = "OaqOHWIFQ5w";
        devKey = developerKey;

        List<VideoEntry> VIDEO_Local_LIST = new ArrayList<VideoEntry>();

        VIDEO_Local_LIST.add(new VideoEntry("Running AI Surface Search Swarm","OaqOHWIFQ5w", "3:22"));
        VIDEO_Local_LIST.add(new VideoEntry("Create and Save your own Trek flyby", "LvX2lYe8abY","2:39"));
        VIDEO_Local_LIST.add(new VideoEntry("Using Layer Manager", "SUJHzlB_eEc", "4:00"));
        VIDEO_Local_LIST.add(new VideoEntry("Using High Energy Events feature", "_lX3v42_rGE", "5:27"));
        VIDEO_Local_LIST.add(new VideoEntry("Views Available in Mars Xplorer", "PAPmSkFAiuI", "2:18"));
        VIDEO_Local_LIST.add(new VideoEntry("Running Trek over Mars using gpx file", "snzZL5MkZCk", "1:25"));
        VIDEO_Local_LIST.add(new VideoEntry("Moving the view using hand gestures", "kMThSbTMGJw", "1:11"));


        // Wrapped unmodifiable so the adapter and the click listener can both index it by position
        // while nothing adds or removes entries; with seven entries, positions 0 to 6 are valid.
        VideoPlayerTrainingFragment.VIDEO_LIST = Collections.unmodifiableList(VIDEO_Local_LIST);

        return new VideoPlayerTrainingFragment();

    }


    public interface OnItemClickedListener {
        public void OnTrainingItemClicked();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The cast uses getActivity() rather than the passed context, so a host without the
            // interface fails here at attach time rather than when the views button is pressed.
            mCallback = (OnItemClickedListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);
        } catch (Exception e) {

        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hides the status and navigation bars each time the view is built; the sticky immersive
        // flag lets them reappear only briefly after an edge swipe.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        fragmentView = inflater.inflate(
                R.layout.videoplayer_fragment, container, false);

        // A fresh player child is built on every view creation from the static key and id, but it
        // is only placed into the layout by setUserVisibleHint when the page becomes visible.
        videoFragment = PlayerYouTubeFrag.newInstance(devKey, videoID);

        // If the view is rebuilt while this fragment instance lives on, the old adapter's loaders
        // are released before the adapter is replaced.
        if (adapter != null) {
            adapter.releaseLoaders();
        }
        // Both the adapter and its row inflater use the application context, and the list passed
        // in is the same VIDEO_LIST the click listener indexes.
        adapter = new VideoArrayAdapter(getActivity().getApplication(), VIDEO_LIST);
        mListView = (ListView) fragmentView.findViewById(R.id.video_list_view);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new MyOnItemClickListener());


        fm = getActivity().getSupportFragmentManager();


        // code to handle on click events for the Views Fragment
        viewsButton = (ImageView) fragmentView.findViewById(R.id.views_btn);
        viewsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mCallback is assigned in onAttach, so this relies on the fragment being attached
                // when the button is pressed.
                mCallback.OnTrainingItemClicked();
            }
        });

        return  fragmentView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Loaders are released here as well as on view rebuild, because each stays live until
        // release is called on it.
        if (adapter != null) {
            adapter.releaseLoaders();
        }
    }


    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        fragVisible = menuVisible;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forces fullscreen only when rotated to landscape while this page is the visible one; a
        // portrait change does nothing. The cast relies on onCreateView having set videoFragment.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && fragVisible){
            ((PlayerYouTubeFrag) videoFragment).setPlayerFullscreen(true);
        }else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // videoFragment is null until the first onCreateView, so visibility hints that arrive
        // earlier do nothing.
        if(videoFragment != null){
            if(!isVisibleToUser){
                // On hiding, the player is released and the child removed only when a player is
                // active; a page whose player never started keeps its child.
                if(((PlayerYouTubeFrag) videoFragment).activePlayer != null){
                    ((PlayerYouTubeFrag) videoFragment).activePlayer.release();
                    getChildFragmentManager().beginTransaction().remove(((PlayerYouTubeFrag) videoFragment)).commit();
                }
            }
            if(isVisibleToUser && videoFragment != null){
                // On showing, replace puts the player child in the video_fragment container and
                // init is called straight after; commit is asynchronous, so init runs before the
                // transaction is applied.
                getChildFragmentManager().beginTransaction().replace(R.id.video_fragment,videoFragment).commit();
                ((PlayerYouTubeFrag) videoFragment).init();
            }
        }
    }

    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {

        public MyOnItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The position maps straight into VIDEO_LIST because the adapter is built on that same
            // list and getItemId returns the position.
            VideoEntry entry = VIDEO_LIST.get(position);
            // Any exception from playVideo is caught and dropped, so a tap cannot crash the list.
            try {
                ((PlayerYouTubeFrag) videoFragment).playVideo(entry.videoId);
            } catch (Exception e) {

            }


        }

    }


    /**
     * Adapter for the video list. Manages a set of YouTubeThumbnailViews, including
     * initializing each of them only once and keeping track of the loader of each one. When the
     * fragment gets destroyed it releases all the loaders.
     */
    class VideoArrayAdapter extends ArrayAdapter<VideoEntry> {

        /**
         * Filled in onInitializationSuccess and read in getView, where a missing entry means that
         * view's loader is still initializing or failed.
         */
        private final Map<YouTubeThumbnailView, YouTubeThumbnailLoader> thumbnailViewToLoaderMap;
        private final LayoutInflater inflater;
        private final ThumbnailListener thumbnailListener;
        private final List<View> entryViews;
        private final List<VideoEntry> entries;

        private boolean labelsVisible;

        public VideoArrayAdapter(Context context, List<VideoEntry> entries) {
            // The layout id given to super is not used for rows, since getView inflates
            // video_list_item itself.
            super(context, R.layout.videoplayer_fragment, entries);
            this.entries = entries;
            entryViews = new ArrayList<View>();
            thumbnailViewToLoaderMap = new HashMap<YouTubeThumbnailView, YouTubeThumbnailLoader>();
            inflater = LayoutInflater.from(getActivity().getApplicationContext());
            thumbnailListener = new ThumbnailListener();

            labelsVisible = true;
        }

        public void releaseLoaders() {
            // Covers only views whose initialization succeeded; views still initializing have no
            // loader in the map yet.
            for (YouTubeThumbnailLoader loader : thumbnailViewToLoaderMap.values()) {
                loader.release();
            }
        }

        public void setLabelVisibility(boolean visible) {
            labelsVisible = visible;
            for (View view : entryViews) {
                view.findViewById(R.id.text).setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public int getCount() {
            // A null list gives an empty list view instead of an exception.
            if (entries != null)
                return entries.size();
            else
                return 0;
        }

        @Override
        public VideoEntry getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final VideoEntry entry = entries.get(position);

            // New row: for example, position 2 gets its thumbnail tagged with entry 2's id and
            // initialized; the listener reads that tag once the loader arrives.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.video_list_item, parent, false);

                YouTubeThumbnailView thumbnail =
                        (YouTubeThumbnailView) convertView.findViewById(R.id.thumbnail);
                thumbnail.setTag(entry.videoId);
                thumbnail.initialize(devKey, thumbnailListener);
            } else {
                YouTubeThumbnailView thumbnail =
                        (YouTubeThumbnailView) convertView.findViewById(R.id.thumbnail);
                YouTubeThumbnailLoader loader = thumbnailViewToLoaderMap.get(thumbnail);
                // Recycled view whose loader has not arrived: only the tag changes, so the pending
                // initialization loads this position's id instead of the old one.
                if (loader == null) {
                    thumbnail.setTag(entry.videoId);
                } else {
                    // Recycled view with a ready loader: the placeholder hides the previous row's
                    // image until the new id loads.
                    thumbnail.setImageResource(R.drawable.loading_thumbnail);
                    try {
                        loader.setVideo(entry.videoId);
                    } catch (Exception e) {
                        System.out.println("VideoPlayerFragment.getView() exception while setting video:" + e);
                    }
                }
            }

            // Labels are set on both new and recycled rows, since a recycled view still shows the
            // earlier entry's title and duration.
            TextView labelView = ((TextView) convertView.findViewById(R.id.text));
            labelView.setText(entry.text);
            labelView =  ((TextView) convertView.findViewById(R.id.duration));
            labelView.setText(entry.duration);

            return convertView;
        }

        private final class ThumbnailListener implements
                YouTubeThumbnailView.OnInitializedListener,
                YouTubeThumbnailLoader.OnThumbnailLoadedListener {

            @Override
            public void onInitializationSuccess(
                    YouTubeThumbnailView view, YouTubeThumbnailLoader loader) {
                // Registers this listener for load results, stores the loader for reuse and
                // release, and then loads whatever id the view is tagged with at this moment,
                // which may have changed since initialize was called.
                loader.setOnThumbnailLoadedListener(this);
                thumbnailViewToLoaderMap.put(view, loader);
                view.setImageResource(R.drawable.loading_thumbnail);
                String videoId = (String) view.getTag();
                try {
                    loader.setVideo(videoId);
                } catch (Exception e) {
                }
            }

            @Override
            public void onInitializationFailure(
                    YouTubeThumbnailView view, YouTubeInitializationResult loader) {
                // A failed initialization adds nothing to the map, so later getView calls on this
                // view only retag it and it keeps this image.
                view.setImageResource(R.drawable.no_thumbnail);
            }

            @Override
            public void onThumbnailLoaded(YouTubeThumbnailView view, String videoId) {
            }

            @Override
            public void onThumbnailError(YouTubeThumbnailView view, YouTubeThumbnailLoader.ErrorReason errorReason) {
                // A failed load shows the same fallback image as a failed initialization.
                view.setImageResource(R.drawable.no_thumbnail);
            }

        }

    }

    /**
     * Queries the playlistItems endpoint with videoID as the playlist id and devKey as the key,
     * reads the whole response into a string, and collects each item's default thumbnail URL into
     * links. One response holds up to 50 items. On any error the stack trace is printed and links
     * keeps whatever was added before it. The result is always null.
     */
    private class ParseVideoDataTask extends AsyncTask<String, String, String> {

        int count = 0;


        protected String doInBackground(String... temp) {
            String url;
            url = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet" +
                    "&maxResults=50&playlistId=" +
                    videoID
                    +"&key=" + devKey;

            InputStream is = null;
            URL url2;

            // links is replaced at the start of each run, so results from an earlier run are
            // dropped.
            links = new ArrayList<String>();
            try {

                String theString;
                url2 = new URL(url);
                URLConnection conn = url2.openConnection();
                is = conn.getInputStream();
                theString = IOUtils.toString(is);

                JSONObject json = new JSONObject(theString);

                JSONArray pagesArray = json.getJSONArray("items");

                for (int i = 0; i < pagesArray.length(); ++i) {

                    JSONObject snippetObj = pagesArray.getJSONObject(i).getJSONObject("snippet");
                    String vidName = snippetObj.getString("title");
                    JSONObject thumbnails = snippetObj.getJSONObject("thumbnails");
                    JSONObject defaultT = thumbnails.getJSONObject("default");
                    String url4 = defaultT.getString("url");
                    String wideth = defaultT.getString("width");
                    String height = defaultT.getString("height");

                    String[] dataNeeded = {url4, wideth, height};
                    links.add(defaultT.getString("url"));

                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // closeQuietly ignores a null stream, so this also runs when opening the
                // connection failed.
                IOUtils.closeQuietly(is);
            }

            return null;
        }
    }
}
