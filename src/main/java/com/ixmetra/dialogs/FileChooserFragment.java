package com.ixmetra.dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmetra.android.core.R;
import com.ixmetra.utils.BuildLines;

import gov.nasa.worldwind.WorldWindowGLSurfaceView;
import gov.nasa.worldwind.layers.RenderableLayer;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Full-screen chooser that offers GPX files and draws the one the user picks as lines on lineLayer
 * through BuildLines.
 */
public class FileChooserFragment extends Fragment implements FileChooser {

  /** Regular expression for the files offered by the chooser. */
  private String filter;

  private FileChooserCore core;
  private List<OnFileSelectedListener> listeners;
  View root;
RenderableLayer lineLayer;
WorldWindowGLSurfaceView wwd;
Vector<String> trailFiles;

  TextView txtTitle;

  /**
   * Public no-argument constructor for framework re-creation. On that path wwd, lineLayer and
   * trailFiles stay null, so the chooser closes as its view is made.
   */
  public FileChooserFragment() {}

  /**
   * Takes the map references directly, so they are lost if the framework re-creates the fragment
   * with the empty constructor.
   */
  @SuppressLint("ValidFragment")
  public FileChooserFragment(WorldWindowGLSurfaceView wwd, RenderableLayer lineLayer,
		  Vector<String> trailFiles) {
	  this.lineLayer = lineLayer;
	  this.wwd = wwd;
	  this.trailFiles = trailFiles;

	  // Pattern for names ending in lowercase "gpx" or uppercase "GPX". Mixed case such as
	  // "track.Gpx" does not match.
	  this.filter = ".*gpx|.*GPX";
	
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
           Bundle savedInstanceState) {
      // Inflate the layout for this fragment
      View root = inflater.inflate(R.layout.file_chooser, container, false);
      // Without the map references a chosen file could not be drawn; it is chosen again from the map.
      if (wwd == null) getFragmentManager().popBackStack();
      // The root field holds this inner view, not the inflated one. getRootLayout casts it, so
      // R.id.rootLayout must be a LinearLayout.
      View rootLayout = root.findViewById(R.id.rootLayout);
      this.root = rootLayout;
      txtTitle = (TextView) root.findViewById(R.id.file_chooser_title);
      
      
      
      // Copies the current window attributes first, so only the width and height change.
      WindowManager.LayoutParams params = new WindowManager.LayoutParams();
              params.copyFrom(getActivity().getWindow().getAttributes());
              params.width    = WindowManager.LayoutParams.MATCH_PARENT;
              params.height   = WindowManager.LayoutParams.MATCH_PARENT;
      //make it fullscreen
              getActivity().getWindow().setAttributes(params);
      
      
      // The core must exist before setFilter and setShowConfirmation, because both only delegate
      // to it.
      core = new FileChooserCore(this);
      core.loadFolder((String) null);
      
      setFilter(".*gpx|.*GPX");
      
      
      // Must be created before any selection reaches the core listener below, which reads this
      // list only when it fires.
      listeners = new LinkedList<FileChooserFragment.OnFileSelectedListener>();

      // Paint the root layout with the chooser background colour
	  this.root.setBackgroundColor(getActivity().getResources().getColor(R.color.daidalos_backgroud));
	  core.addListener(new FileChooserCore.OnFileSelectedListener() {
		
		@Override
		public void onFileSelected(File selectedFile, String enteredName) {
			// Re-raises the core event with this fragment as the source, for every registered
			// listener.
			for (int i = 0; i < listeners.size(); i++) listeners.get(i).onFileSelected(FileChooserFragment.this, selectedFile, enteredName);
		}
		
		@Override
		public void onFileSelected(File selectedFile) {
			for (int i = 0; i < listeners.size(); i++) listeners.get(i).onFileSelected(FileChooserFragment.this, selectedFile);
		}
	});
	  
	  // Asks for confirmation when an existing file is picked, but not when a new name is entered.
	  setShowConfirmation(true, false);
	  
	  // Register a user-defined listener that processes selected files.
	  	addListener(new OnFileSelectedListener() {
	  		@Override
	  		public void onFileSelected(Fragment source, File file) {
	  			Toast.makeText(source.getContext(), getString(R.string.WorldWindowFragment_toast2) + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
				BuildLines buildLines = new BuildLines();
				// Draws the chosen file onto lineLayer and passes trailFiles along.
				buildLines.buildlines(wwd, lineLayer, file,	trailFiles);

			}

	  		@Override
	  		public void onFileSelected(Fragment source, File folder, String name) {
	  			Toast.makeText(source.getContext(), getString(R.string.WorldWindowFragment_toast3) + folder.getName() + "/" + name, Toast.LENGTH_LONG)
	  			    .show();
	  		}
	  	});
	  
return root;
}

  @SuppressWarnings("javadoc")
  public static interface OnFileSelectedListener {
    /** Called when a file is selected. */
    void onFileSelected(Fragment source, File file);

    /**
     * Called when the "New File" option was selected and a valid "file name" has been entered by
     * the user.
     */
    void onFileSelected(Fragment source, File folder, String name);
  }

  /** Adds a listener to the files selection event. */
  public void addListener(OnFileSelectedListener listener) {
    // Duplicates are kept, so a listener added twice is called twice. Calling this before
    // onCreateView fails, because the list does not exist yet.
    listeners.add(listener);
  }

  /** Removes a specific listener from the file selection event. */
  public void removeListener(OnFileSelectedListener listener) {
    // Removes only the first matching entry.
    listeners.remove(listener);
  }

  /** Removes all listeners from the file selection event. */
  public void removeAllListeners() {
    listeners.clear();
  }

  /** Sets the file chooser filter. */
  public void setFilter(String filter) {
    core.setFilter(filter);
  }

  /**
   * Controls whether only selectable items, as specified by the {@link #filter}, should be shown.
   */
  public void setShowOnlySelectable(boolean value) {
    core.setShowOnlySelectable(value);
  }

/**
 * Loads the default folder to the chooser's view.
 */
public void loadFolder() {
	  core.loadFolder();
  }

  
  /**
   * Loads the specified folder to the chooser's view.
   */
  public void loadFolder(String path) {
    core.loadFolder(path);
  }

  /**
   * Controls whether the chooser works in folder mode.
   */
  public void setFolderMode(boolean value) {
    core.setFolderMode(value);
  }

  /**
   * Determines whether the file chooser allows entering a name for a new file in a selected folder.
   */
  public void setCanCreateFiles(boolean value) {
    core.setCanCreateFiles(value);
  }

  /** Sets the labels (titles and messages) for the file chooser. */
  public void setLabels(FileChooserLabels labels) {
    core.setLabels(labels);
  }

  /** Controls what confirmations are shown to the user. */
  public void setShowConfirmation(boolean showConfirmationOnSelect,
      boolean showConfirmationOnCreate) {
    core.setShowConfirmationOnCreate(showConfirmationOnCreate);
    core.setShowConfirmationOnSelect(showConfirmationOnSelect);
  }

  /** Controls whether to set the full or short folder path to be shown in the title. */
  public void setShowFullPath(boolean value) {
    core.setShowFullPathInTitle(value);
  }

@Override
public LinearLayout getRootLayout() {
	return (LinearLayout) root;
}
@Override
public void setCurrentFolderName(String folderName) {
	// txtTitle is set in onCreateView, so this must not run before the view exists.
	txtTitle.setText(folderName);
	
}

@Override
public void onStart() {
	super.onStart();
	Window w = getActivity().getWindow();
	// Reapplies immersive full-screen on every start, because the system can drop these flags
	// while the fragment is stopped.
	w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
	w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
}

}
