/*
 * Wraps the YouTube player support fragment so that a parent fragment can embed it, switch videos
 * and keep the playback position across pause and resume. newInstance creates the fragment, starts
 * player initialization right away and stores the video id in the arguments, which onCreate reads
 * back. When initialization succeeds the player is kept in activePlayer, the id is cued, and two
 * listeners are attached that only overwrite the log string. playVideo loads another id into that
 * player, while onPause saves the position in seekTime and onResume reloads the video from it.
 */
package com.ixmetra.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayer.ErrorReason;
import com.google.android.youtube.player.YouTubePlayer.OnInitializedListener;
import com.google.android.youtube.player.YouTubePlayer.PlaybackEventListener;
import com.google.android.youtube.player.YouTubePlayer.PlayerStateChangeListener;
import com.google.android.youtube.player.YouTubePlayer.PlayerStyle;
import com.google.android.youtube.player.YouTubePlayer.Provider;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

public class PlayerYouTubeFrag extends YouTubePlayerSupportFragment {

	MyPlaybackEventListener myPlaybackEventListener;
	MyPlayerStateChangeListener myPlayerStateChangeListener;
	/**
	 * Points at the most recent instance made by newInstance; onDestroy clears it only when the
	 * destroyed fragment is that instance.
	 */
	static PlayerYouTubeFrag playerYouTubeFrag;
	/**
	 * Initialization in init uses this static key; the key passed to newInstance is only stored in
	 * the arguments and is not read back by this class.
	 */
	static String devKey="YOUR_YOUTUBE_API_KEY";   
	/**
	 * Holds only the text of the latest player event, because each listener callback replaces it
	 * rather than appending.
	 */
	String log;
	String videoID;
    View rootView;
    /**
     * Playback position in milliseconds, captured in onPause and used as the start time in
     * onResume; it stays 0 until the first pause.
     */
    private int seekTime=0;
    /**
     * Set only in the success callback, so it is null until initialization completes; public so
     * the parent can release the player.
     */
    public YouTubePlayer activePlayer;
    
    /**
     * Each call replaces the static instance, and init runs before the arguments are set because
     * initialization is asynchronous and the callback reads videoID later.
     */
    public static PlayerYouTubeFrag newInstance(String devKeyD, String videoId)
	{  	
      
        playerYouTubeFrag=new PlayerYouTubeFrag();  
        
        playerYouTubeFrag.init();
        
	    Bundle args = new Bundle();
	    args.putString("videoID",videoId);
	    args.putString("devKey",devKeyD);
	    playerYouTubeFrag.setArguments(args);
	    
	    return playerYouTubeFrag;
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);
    	
		Bundle args = getArguments();
		// Requires creation through newInstance, since getArguments would otherwise return null; a
		// missing id becomes the empty string.
		videoID = args.getString("videoID",""); 
    	
    }
    
    public void init()
    {
    	
 		initialize(devKey, new OnInitializedListener() {
  			
  			@Override  
  			public void onInitializationFailure(Provider provider,  
  					YouTubeInitializationResult error) {  
  				// Recoverable failures show the library's error dialog with request code 1; other
  				// failures only build a message string.
  				if(error.isUserRecoverableError()){
  					error.getErrorDialog(getActivity(), 1).show();
  				}else{
  					String errorMessage = "YouTube Error ("+error.toString()+")";
  				}
  			}  

  			@Override  
  			public void onInitializationSuccess(Provider provider,  
  					YouTubePlayer player, boolean wasRestored) {
  	            activePlayer = player; 
  	            
	  	        	// A restored player resumes playing as is, without cueing the video again or
	  	        	// attaching new listeners.
	  	        	if(wasRestored){  
	  					activePlayer.play();  
	  	        	}else{
	  	        		try {
	  	        		
	  	        		// cueVideo prepares the video without starting playback; it is skipped
	  	        		// when onCreate has not yet set videoID by the time the callback fires.
	  	        		activePlayer.setPlayerStyle(PlayerStyle.DEFAULT);
	  	               
		  	        	//Load the video  
		  	        	if (videoID != null)
		  	        		activePlayer.cueVideo(videoID);
		  	        	
		  	        	myPlayerStateChangeListener = new MyPlayerStateChangeListener();  
		  	            myPlaybackEventListener = new MyPlaybackEventListener();  
		  	  
		  	            activePlayer.setPlayerStateChangeListener(myPlayerStateChangeListener);  
		  	            activePlayer.setPlaybackEventListener(myPlaybackEventListener);    	            
		  	        	
	  	        		}
	  	        		catch(Exception E)
	  	        		{
	  	        			System.out.println("PlayerYouTubeFrag.init() 5:"+E);	
	  	        		}
	  	        	}
  			}  
  		});    
    }
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

    	rootView = super.onCreateView(inflater,container,savedInstanceState);
    	
        return rootView;  
    }
    
    public void setPlayerFullscreen(boolean fullscreen)
    {
    	// Only entering fullscreen is supported: passing false, or calling this before the player
    	// exists, does nothing.
    	if (fullscreen && activePlayer!=null)
    	{
    		activePlayer.setFullscreen(true);
    	}
    }
    
    public void playVideo(String videoID)
    {
		
    	// The id is stored first, so onResume reloads the new video even if loadVideo below
    	// throws, for example because activePlayer is still null.
    	this.videoID = videoID;
    	
    	try{
    		activePlayer.loadVideo(this.videoID);
    	}
    	catch(Exception e)
    	{
    		
    	}
    }
    
    @Override
    public void onDestroy() {
        // The check prevents an older instance from clearing the reference to a newer one created
        // later by newInstance.
        if (playerYouTubeFrag == this)
        {
        	playerYouTubeFrag = null;
        }
        super.onDestroy();
    }
    
    @Override  
    public void onSaveInstanceState(Bundle outState) {  
        super.onSaveInstanceState(outState);  
        
    }
   

    private final class MyPlaybackEventListener implements PlaybackEventListener {  
      
        private void updateLog(String prompt) {  
            // For example, onBuffering(true) leaves log as "MyPlaybackEventListener", a newline,
            // "-onBuffering(): true", two newlines and "=====".
            log = "MyPlaybackEventListener" + "\n" + "-" + prompt + "\n\n" + "=====";  
        }  
  
        @Override  
        public void onBuffering(boolean arg0) {  
            updateLog("onBuffering(): " + String.valueOf(arg0));  
        }  
  
        @Override  
        public void onPaused() {  
            updateLog("onPaused()");  
        }  
  
        @Override  
        public void onPlaying() {  
            updateLog("onPlaying()");  
        }  
  
        @Override  
        public void onSeekTo(int arg0) {  
            updateLog("onSeekTo(): " + String.valueOf(arg0));  
        }  
  
        @Override  
        public void onStopped() {  
            updateLog("onStopped()");  
        }  
    }  
  
    private final class MyPlayerStateChangeListener implements PlayerStateChangeListener {  
      
        private void updateLog(String prompt) {  
            // Same format as the playback listener but with no dash before the prompt.
            log = "MyPlayerStateChangeListener" + "\n"+ prompt + "\n\n" + "=====";  
        }  
  
        @Override  
        public void onAdStarted() {  
            updateLog("onAdStarted()");  
        }  
  
        @Override  
        public void onError(ErrorReason arg0) {  
            updateLog("onError(): " + arg0.toString());  
        }  
  
        @Override  
        public void onLoaded(String arg0) {  
            updateLog("onLoaded(): " + arg0);  
        }  
  
        @Override  
        public void onLoading() {  
            updateLog("onLoading()");  
        }  
  
        @Override  
        public void onVideoEnded() {  
            updateLog("onVideoEnded()");  
        }  
  
        @Override  
        public void onVideoStarted() {  
            updateLog("onVideoStarted()");  
        }  
    }
    
    @Override  
    public void onPause() {  
        if (activePlayer!=null)
        {
        	try
        	{
        		// A failing read, such as on a released player, is ignored and the previous
        		// seekTime is kept.
        		seekTime = activePlayer.getCurrentTimeMillis();
        	}
        	catch(Exception ex)
        	{}
        }
        super.onPause();  
    }

    @Override  
    public void onResume() {  
    	
    	if (activePlayer!=null)
        {	
    		try
    		{
    			// loadVideo starts playback at seekTime, so resuming restarts the current video
    			// from the saved position.
    			activePlayer.loadVideo(videoID,seekTime);
    		}
	    	catch(Exception ex)
	    	{}
        }
        super.onResume();  
    }
    
}
