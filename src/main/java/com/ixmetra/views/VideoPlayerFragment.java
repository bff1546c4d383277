package com.ixmetra.views;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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

/**
 * Shows a fixed list of YouTube videos with thumbnails beside an embedded PlayerYouTubeFrag, and
 * plays a video when its row is tapped. newInstance fills the static video list and key;
 * onCreateView inflates the layout, creates the player fragment and the adapter, and connects row
 * clicks to playVideo and the button to the host's callback. The player fragment is placed as a
 * child in setUserVisibleHint when the page becomes visible, and its player is released and
 * removed when it is hidden. The adapter creates one thumbnail loader per thumbnail view and
 * releases them when the view is rebuilt or the fragment is destroyed.
 */
public class VideoPlayerFragment extends Fragment {
	
	// Container Activity must implement this interface
	public interface OnItemClickedListener {
        /**
         * Called when the views button is tapped; the host decides what follows.
         */
        public void OnItemClicked();
    }
    
	/**
	 * Taken from the activity in onCreateView, so it is null before the view exists.
	 */
	public FragmentManager fm;
	static String devKey;
    /**
     * Static, so all instances share it and each newInstance replaces it; it is unmodifiable, so
     * the adapter cannot add or remove entries.
     */
    private static List<VideoEntry> VIDEO_LIST;  
    private ListView mListView;
    private VideoArrayAdapter adapter;

    OnItemClickedListener mCallback;
    
    View rootView;
    Fragment videoFragment;
    
    /**
     * Static id used both as the player's first video and as the playlist id in
     * ParseVideoDataTask.
     */
    static String videoID;
    
    ImageView viewsButton;
    
    ArrayList<String> links;
    
    /**
     * Mirrors setMenuVisibility so that onConfigurationChanged switches to fullscreen only while
     * this page is shown.
     */
    boolean fragVisible = false;
    
    /**
     * videoID is set to a fixed id here, and the videoId parameter is not read.
     */
    public static VideoPlayerFragment newInstance(List<VideoEntry> videoEntries, String devKeyD, String videoId)
	{  	
    	videoID = "Zw2fycH-Avc";
    	devKey = devKeyD;
    	
    	List<VideoEntry> temp = new ArrayList<VideoEntry>();
        
        temp.add(new VideoEntry("Preparation - Intro to Topo Maps", "zqPMYGDxCr0","15:01"));
        temp.add(new VideoEntry("Preparation - Map and Compass Navigation Part 1", "ICcnTvADEZY","15:58"));
        temp.add(new VideoEntry("Preparation - How to prepare for a hiking trip. Basic Level", "bF2mTj4vE24","2:08"));
        temp.add(new VideoEntry("Preparation - How to prepare for a hiking trip. Advanced Level", "yd1moZfslWI","2:08"));
        temp.add(new VideoEntry("Preparation - Hiking Equipment - How to choose best hiking boots", "TU5BzZiL8O0","14:06"));
        temp.add(new VideoEntry("Prevention - Prevent Blisters - Lacing Hiking Boots", "cfHvThw2oE4","1:57"));
        temp.add(new VideoEntry("First Aid - How to treat like a Pro", "H6xlECl9ZBg","1:57"));
        temp.add(new VideoEntry("First Aid - Burns", "v2mY1h0BdTw","10:45"));
        temp.add(new VideoEntry("First Aid - Eye Injury", "AP4_rmZ6tOo","2:25"));
        temp.add(new VideoEntry("First Aid - Splint Broken Arm", "Ot7c3syPtr4","3:14"));
        temp.add(new VideoEntry("First Aid - Broken Leg or Ankle", "udB00Ll6hO0","3:14"));
        temp.add(new VideoEntry("First Aid - Treat Bleeding Arm Wound", "mgzQh9uTXPU","3:00"));
        temp.add(new VideoEntry("First Aid - Treat Person in Shock", "NIroqjwzqRA","1:28"));
        temp.add(new VideoEntry("Preparation - How to Survive a Fall Through Ice", "7PA-GzpcgIA","9:29"));
        VIDEO_LIST = Collections.unmodifiableList(temp);
        
		return new VideoPlayerFragment();
	}
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // Casting the activity fails with ClassCastException when the host lacks the
            // interface, and the exception is rethrown with the context's name.
            mCallback = (OnItemClickedListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
		try
		{
			super.onCreate(savedInstanceState);
		}catch (Exception e){}			
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	
    	//toggle full screen

        View decorView = getActivity().getWindow().getDecorView();  
        // Hides the status and navigation bars each time the view is built; with the sticky flag
        // they reappear only briefly after a swipe.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN  
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY );  
                
    	
    	rootView = inflater.inflate(R.layout.videoplayer_fragment, container, false);    
    	 		 	
    	// A new player fragment is created, and its initialization started, on every view
    	// creation, but it is attached only later in setUserVisibleHint.
    	videoFragment = PlayerYouTubeFrag.newInstance(devKey,videoID);
    	
    	// Releases the loaders of the adapter being replaced, so that rebuilding the view does not
    	// leave its thumbnail loaders running.
    	if (adapter != null) {
    		adapter.releaseLoaders();
    	}
    	adapter = new VideoArrayAdapter(getActivity().getApplication(), VIDEO_LIST);  
        
        mListView = (ListView)rootView.findViewById(R.id.video_list_view);  
        
        mListView.setAdapter(adapter);  
        mListView.setOnItemClickListener(new MyOnItemClickListener());
    	 	
    	fm = getActivity().getSupportFragmentManager();
    	viewsButton = (ImageView) rootView.findViewById(R.id.views_btn);
        
    	viewsButton.setOnClickListener(new View.OnClickListener() {
    	    public void onClick(View v) {
    	    	mCallback.OnItemClicked();
    	    }
    	});
    	
        // Return the View  
        return rootView;  
    	
    }


    
  private class MyOnItemClickListener implements AdapterView.OnItemClickListener {  
        @Override  
        public void onItemClick(AdapterView<?> parent, View view, int position,  
                long id) {  
        	
        	// The row position indexes VIDEO_LIST directly, which matches because the adapter was
        	// built from the same list.
        	VideoEntry entry = VIDEO_LIST.get(position);

        	try
    		{
    			((PlayerYouTubeFrag)videoFragment).playVideo(entry.videoId);
    		}
	    	catch(Exception ex)
	    	{
	    		
	    	}
        }
    }  
    
    class VideoArrayAdapter extends ArrayAdapter<VideoEntry> {  
  	  
        private final LayoutInflater inflater;  
          
        private final ThumbnailListener thumbnailListener;  
          
        private final Map<YouTubeThumbnailView, YouTubeThumbnailLoader> thumbnailViewToLoaderMap;  

        private final List<VideoEntry> entries;  
          
        private final List<View> entryViews;  
  
        private boolean labelsVisible;  
  
        public VideoArrayAdapter(Context context, List<VideoEntry> entries) {  
            // The layout passed to the base class is not used for rows, because getView inflates
            // video_list_item itself.
            super(context, R.layout.videoplayer_fragment, entries);  
              
            this.entries = entries;  
              
            entryViews = new ArrayList<View>();  
              
            thumbnailViewToLoaderMap = new HashMap<YouTubeThumbnailView, YouTubeThumbnailLoader>();  
            
            this.inflater = LayoutInflater.from(getActivity().getApplicationContext());
            
            thumbnailListener = new ThumbnailListener();  
  
            labelsVisible = true;  
        }  
  
        //Release all the YouTubeThumbnailLoader objects from the ArrayAdapter  
        public void releaseLoaders() {  
            // Releases every loader that reached onInitializationSuccess; views still initializing
            // have no map entry yet.
            for (YouTubeThumbnailLoader loader : thumbnailViewToLoaderMap.values()) {  
                loader.release();  
            }  
        }  
  
        //Set the video text label's visibility for all the View objects as true or false  
        public void setLabelVisibility(boolean visible) {  
            labelsVisible = visible;  
            for (View view : entryViews) {  
                view.findViewById(R.id.text).setVisibility(  
                        visible ? View.VISIBLE : View.GONE);  
            }  
        }  
  
        @Override  
        public int getCount() {  
            // A null list gives an empty adapter instead of throwing.
            return entries != null ? entries.size() : 0;  
        }  
  
        @Override  
        public VideoEntry getItem(int position) {  
            return entries.get(position);  
        }  

        //Get the View object (inflate or re-use) and fill it with the entry's thumbnail, title and duration.
        @Override  
        public View getView(int position, View view, ViewGroup parent) {  
            VideoEntry entry = entries.get(position);
        
            // A new row stores its video id in the thumbnail's tag before the asynchronous
            // initialize, because onInitializationSuccess reads the id from that tag.
            if (view == null) {  
                view = inflater.inflate(R.layout.video_list_item, parent, false);  
                
                YouTubeThumbnailView thumbnail = (YouTubeThumbnailView) view.findViewById(R.id.thumbnail);  
                
                thumbnail.setTag(entry.videoId);  
                thumbnail.initialize(devKey, thumbnailListener);                
            } else {  
                YouTubeThumbnailView thumbnail = (YouTubeThumbnailView) view.findViewById(R.id.thumbnail);  
                // A recycled row is matched to its loader through the map that the listener fills
                // on successful initialization.
                YouTubeThumbnailLoader loader = thumbnailViewToLoaderMap.get(thumbnail);  
                if (loader == null) {  
                	// If loader is not initialized yet, store the Video Id in the Tag so it is loaded once the loader is ready    
                	thumbnail.setTag(entry.videoId);   
                } else {  
                	// If loader is available, then make a new video request from the thumbnail loader
                	// Show a loading thumbnail drawable until the video thumbnail has been loaded             
                	thumbnail.setImageResource(R.drawable.loading_thumbnail);  
                    try{  
                    	loader.setVideo(entry.videoId);
                    }
                    catch(Exception ex)
                    {
                    	System.out.println("VideoPlayerFragment.getView() exception while setting video:"+ex);
                    }
                    // When the thumbnail has finished loading, the loader sets the thumbnail drawable to the image received from Google   
                }  
            }  
            ((TextView) view.findViewById(R.id.text)).setText(entry.text);  
            ((TextView) view.findViewById(R.id.duration)).setText(entry.duration);
  
            return view;  
        }  
  
        @Override  
        public long getItemId(int position) {  
            // The position doubles as the id, so ids are not stable across changes to the list.
            return position;  
        }  
  
        //This will be used in "getView" function. This will be the thumb listener for all the thumbnails in our ListView         
        private final class ThumbnailListener implements  
                YouTubeThumbnailView.OnInitializedListener,  
                YouTubeThumbnailLoader.OnThumbnailLoadedListener {  
  
            @Override  
            public void onInitializationSuccess(  
                    YouTubeThumbnailView thumbnailView,  
                    YouTubeThumbnailLoader thumbnailLoader) {  
                // Registering in the map lets getView reuse this loader when the view is recycled.
                thumbnailLoader.setOnThumbnailLoadedListener(this);  
                thumbnailViewToLoaderMap.put(thumbnailView, thumbnailLoader);  

                thumbnailView.setImageResource(R.drawable.loading_thumbnail);  
                // The tag is read now rather than when initialize was called, so it holds the
                // latest id assigned by getView.
                String videoId = (String) thumbnailView.getTag();
                try{
                	thumbnailLoader.setVideo(videoId);
                }
                catch(Exception e)
                {}
            }  
  
            @Override  
            public void onInitializationFailure(  
                    YouTubeThumbnailView thumbnailView,  
                    YouTubeInitializationResult errorReason) {  
            	thumbnailView.setImageResource(R.drawable.no_thumbnail);    
            }  
  
            /**
             * Nothing to do here, because the loader itself puts the loaded image into the
             * thumbnail view.
             */
            @Override  
            public void onThumbnailLoaded(YouTubeThumbnailView thumbnail, String videoID) {  
            }  
  
            @Override  
            public void onThumbnailError(  
                    YouTubeThumbnailView thumbnailView,  
                    YouTubeThumbnailLoader.ErrorReason errorReason) {  
                // Load and initialization failures both show the no-thumbnail image instead of
                // leaving the loading image in place.
                thumbnailView.setImageResource(R.drawable.no_thumbnail);                  
            }  
        }
        
        
    }  
    
    
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
          adapter.releaseLoaders();
        }
    }
    
    @Override  
    public void setMenuVisibility(final boolean visible) {  
        super.setMenuVisibility(visible);  
        fragVisible = visible; 
    }
    
    public void onConfigurationChanged(Configuration newConfig) {

    	super.onConfigurationChanged(newConfig);
	    // Only landscape acts, and only while this page is visible; portrait and other
	    // orientations change nothing.
	    switch(newConfig.orientation){
	    case Configuration.ORIENTATION_LANDSCAPE:
	    	
	    	if (fragVisible)
	    	{
	    		((PlayerYouTubeFrag)videoFragment).setPlayerFullscreen(true);
	    	}
	    	
	    	break;
	    case Configuration.ORIENTATION_PORTRAIT:
	    	
	    	break;
	    default:
	    	
	    	break;
	    }
	}
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // The check covers calls that arrive before onCreateView has created the player fragment.
        if (videoFragment != null) {
            //if not visible or get out of focus release the YouTube resources
            if (!visible && ((PlayerYouTubeFrag)videoFragment).activePlayer!=null)
            {
            	((PlayerYouTubeFrag)videoFragment).activePlayer.release();
            	
            	// The player is released before the fragment is removed, which frees the YouTube
            	// resources while the page is hidden.
            	FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();    	
       		 		
        		fragmentTransaction.remove((PlayerYouTubeFrag)videoFragment);
        	 	fragmentTransaction.commit(); 	
            }
            	
            //if visible init the YouTube resources
            if (visible && videoFragment != null)
            {
        		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();    	
        	 		
        		// replace puts the player into the video_fragment container, and init then
        		// requests a new player, because the previous one was released when the page was
        		// hidden.
        		fragmentTransaction.replace(R.id.video_fragment, videoFragment);
        	 	fragmentTransaction.commit(); 
        	 	
        	 	((PlayerYouTubeFrag)videoFragment).init();
            }
        }
    }
    
    /**
     * Fetches the playlist items for videoID through the YouTube Data API v3 using devKey, and
     * collects each item's default thumbnail URL into links.
     */
    private class ParseVideoDataTask extends AsyncTask<String, String, String> {

	    int count = 0;
	    
	    protected String doInBackground(String... urls) {	    
	    		    
		    // links is replaced on each run, so it holds the results of the latest fetch only.
		    links = new ArrayList<String> ();
		    
	    	//uses youtube api version 3
	    	String u = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&maxResults=50&playlistId="+videoID+"&key="+ devKey;
			
			try
			{	
				URL url = new URL(u);
				URLConnection conn = url.openConnection();

				InputStream in = conn.getInputStream();
				String result;
				try {
					// Reads the whole response into one string before parsing; the stream is
					// closed even when reading fails.
					result = IOUtils.toString(in);
				} finally {
					in.close();
				}
				
				JSONObject json = new JSONObject(result);
				
				JSONArray items = json.getJSONArray("items");
				
				// maxResults in the request limits this loop to at most 50 items, and no further
				// pages are requested.
				for(int i=0; i < items.length();i++)
				{		
					JSONObject video = items.getJSONObject(i);
					
					JSONObject snippet = video.getJSONObject("snippet");
					
					String title = snippet.getString("title");			
					
					JSONObject thumbnails =  snippet.getJSONObject("thumbnails");
					
					JSONObject _default =  thumbnails.getJSONObject("default");
					
					String[] thumbnail = new String[3];
					
					// Width and height are read into a local array, but only the URL is kept in
					// links.
					thumbnail[0] = _default.getString("url");
					thumbnail[1] = _default.getString("width");
					thumbnail[2] = _default.getString("height");					
					
					links.add(_default.getString("url"));
					
				}				
				
			}
			catch(MalformedURLException e){
	            // Every failure is only printed, so links keeps whatever entries were added before
	            // the error.
	            e.printStackTrace();
	        }
	        catch(IOException e){
	            e.printStackTrace();
	        }
	        catch(JSONException e){
	            e.printStackTrace();
	        }catch(Exception e){
	            e.printStackTrace();
	        }	
			
			// The result is always null, so callers get data only through links.
			return null;
		}
	}
}
