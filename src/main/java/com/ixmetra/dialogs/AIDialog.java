package com.ixmetra.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmetra.android.core.R;
import com.ixmetra.maps.data.Probabilities;
import com.ixmetra.maps.data.Rectangle;
import com.ixmetra.maps.utils.ProbabilityParser;

import gov.nasa.worldwind.layers.RenderableLayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Full-screen dialog that sends a position to the host activity, polls for its response on a
 * background thread and lists the parsed rectangles for sorting, threshold colouring and
 * visibility toggles. The host activity must implement OnItemClickedListener.
 */
public class AIDialog extends DialogFragment {

	OnItemClickedListener mCallback;
	
    /**
     * The host activity's side of the exchange. The request is sent with sendAIRequest, then
     * isOutputDone and getAIResponse are polled from a worker thread, so those two are called off
     * the UI thread.
     */
    public interface OnItemClickedListener {
    	public void sendAIRequest(int shape, double latitude, double longitude, double alt, double tlt);
    	public String[] getAIResponse();
    	public boolean isOutputDone();
    	/**
    	 * Receives the shared rectangle list itself, in its current sorted order and with its
    	 * visibility flags, along with the trigger level and filter choices chosen on close.
    	 */
    	public void addAIRectangles(ArrayList<Rectangle> rectangles, double level, boolean useFilters, boolean circlefilter, boolean lineFilter, boolean rectFilter);
	}

	//Class var
	static AIDialog settingsDialog;
	//Lat, Long, Alt, Tilt
	static double lat, lng, alt, tilt;
	
	//Screen elements
	private CheckBox chkCircle, chkLine, chkRectangle, chkUseFilters, chkEnableAllRectangles, chkEnableLayer, chkUseValue;
	TextView txtLatitude, txtLongitude, txtAltitude, txtTilt;
	TextView txtRectTitle, txtLineTitle, txtArcTitle, txtRowColTitle;
	Button searchButton, closeButton, valueFilterButton;
	EditText txtValue;

	/**
	 * Guards the search button so only one request and one polling thread start per view. Only
	 * onCreateView sets it back to false.
	 */
	boolean processing = false;
	/**
	 * Default threshold in percent. It matches the "65.0" put into the value box.
	 */
	double triggerLevel = 65.0, value = 0.0;
	
	//Control boolean vars for the filter check boxes
	boolean useFilters = false, circleFilter = false, rectangleFilter = false, lineFilter = false;	
	
	//GUI List
	private RecyclerView mainListView;
	private MyAdapter listAdapter;
	
	//Holders for the rectangle data
	static ArrayList<Rectangle> rectangles = new ArrayList<Rectangle>();	
	
	//Parser for the probability strings in the response
	ProbabilityParser pparser  = new ProbabilityParser();
	
	//Posts view updates from the background thread onto the GUI thread
	Handler aiHandler = new Handler();
	
	//Variables for Sorting to manage Up Down arrows
	static int arrowDownNum = 0;
		
	//Layer to add graphics to which will get checked at render time. User can turn on/off
	static RenderableLayer AILayer;
	
	/**
	 * Passed as the shape argument of every request. This class never assigns it, so it stays at
	 * Java's default of 0 unless another class sets it.
	 */
	static int shapeType;
	

	/**
	 * Position and layer are kept in static fields rather than arguments, so a dialog recreated on
	 * rotation reads the same values.
	 */
	public static AIDialog newInstance(RenderableLayer AIRectangles, double latitude, double longitude, double altitude, double tilt) {
		AILayer=AIRectangles;
		lat = latitude;
		lng = longitude;
		alt = altitude;
		AIDialog.tilt = tilt;
        // Create a new instance
        settingsDialog = new AIDialog();

        Bundle args = new Bundle();
        return settingsDialog;
    }
	
	public AIDialog() {
		//Empty constructor allows this class to be instantiated as needed.
	}
	
	
	//Updates the position shown when the dialog view is created
	public void setPositionInfo(double latitude, double longitude, double altitude, double tilt) {
		lat = latitude;
		lng = longitude;
		alt = altitude;
		AIDialog.tilt = tilt;
	}
	
	@Override
	public void onAttach(Context context) {
	    super.onAttach(context);
	
	    // This makes sure that the container activity has implemented
	    // the callback interface. If not, it throws an exception.
	    try {
	        mCallback = (OnItemClickedListener) context;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(context.toString()
	                + " must implement OnHeadlineSelectedListener");
	    }
	}
		
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		super.onCreateDialog(savedInstanceState);
		
		// Make this a retained fragment
        setRetainInstance(true);

        // Set as fullscreen
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must be called before the dialog's content view is set, which DialogFragment does after
        // this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        
        return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
	    // Runs again whenever the view is rebuilt, such as after rotation on the retained
	    // instance. Every widget reference below then points at the new view.
	    View rootView = inflater.inflate(R.layout.fragment_ai, null);

	    // Enables the search button again for the new view, even if an earlier polling thread is
	    // still running.
	    processing = false;
	    
	    //List layout and adapters
	    mainListView = (RecyclerView)rootView.findViewById(R.id.mainListView);
	    mainListView.setLayoutManager(new LinearLayoutManager(getContext()));
		// The adapter holds the static list itself, not a copy. Sorting in the adapter therefore
		// reorders the list that is later handed to addAIRectangles.
		listAdapter = new MyAdapter(rectangles);
		mainListView.setAdapter(listAdapter);
	    
		//Input elements on form		
		txtLatitude = (TextView)rootView.findViewById(R.id.txt_ai_search_lat);
		txtLongitude = (TextView)rootView.findViewById(R.id.txt_ai_search_long);
		txtAltitude = (TextView)rootView.findViewById(R.id.txt_ai_search_alt);
		txtTilt = (TextView)rootView.findViewById(R.id.txt_ai_search_tlt);
		
		txtLatitude.setText(String.format("%4.5f°", lat));
		txtLongitude.setText(String.format("%4.5f°", lng));
		// Values above 1000 are shown in km and rounded to whole units. For example, 2500 gives "
		// 3km", while exactly 1000 stays "  1000m".
		if(alt > 1000) {
			txtAltitude.setText(String.format("%6.0f", alt/1000) + "km");			
		} else {
			txtAltitude.setText(String.format("%6.0f", alt) + "m");
		}
		txtTilt.setText(String.format("%6.1f°", tilt));		
		    
    	// Now use the Bundle to retrieve data from the savedInstanceState
    	if (savedInstanceState != null) {
    	    // Restore value of members from saved state
    	    restoreInstanceState(savedInstanceState);
    	}
		
	    // Options: Enable Layer, All Rectangles
	    chkEnableAllRectangles = (CheckBox)rootView.findViewById(R.id.ai_enable_rectangles);		
		// This box always starts checked, whatever the rectangles' current visibility. A click
		// forces every path to the box's state.
		chkEnableAllRectangles.setChecked(true);
		chkEnableAllRectangles.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(chkEnableAllRectangles.isChecked()) {
					for(int i = 0 ; i< rectangles.size(); i++) {
						rectangles.get(i).setPathVisible(true);
					}
				} else {
					for(int i = 0 ; i< rectangles.size(); i++) {
						rectangles.get(i).setPathVisible(false);
					}
				}
				listAdapter.notifyDataSetChanged();
			}
		});
		
        //Filters
        chkUseFilters = (CheckBox)rootView.findViewById(R.id.chkUseFilters);
		chkUseFilters.setChecked(useFilters);
		chkUseFilters.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Turning filters off also clears the three shape flags, so stale shape choices
				// are never passed on close.
				useFilters  = chkUseFilters.isChecked();
				if(useFilters) {
					chkCircle.setEnabled(true);
					chkLine.setEnabled(true);
					chkRectangle.setEnabled(true);
				} else {
					chkCircle.setChecked(false);
					chkCircle.setEnabled(false);
					chkLine.setChecked(false);
					chkLine.setEnabled(false);
					chkRectangle.setChecked(false);
					chkRectangle.setEnabled(false);
					circleFilter  = false;
					lineFilter  = false;
					rectangleFilter  = false;
				}
			}
		});
        
        chkCircle = (CheckBox)rootView.findViewById(R.id.chkCircleFilter);
        chkCircle.setChecked(circleFilter);
		chkCircle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				circleFilter  = chkCircle.isChecked();
			}
		});
		// Shape filters always start disabled, even if useFilters is still true. Only a click on
		// the use-filters box enables them.
		chkCircle.setEnabled(false);
        
        chkRectangle = (CheckBox)rootView.findViewById(R.id.chkRectangleFilter);
        chkRectangle.setChecked(rectangleFilter);
        chkRectangle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				rectangleFilter  = chkRectangle.isChecked();
			}
		});
		chkRectangle.setEnabled(false); 
        
        chkLine = (CheckBox)rootView.findViewById(R.id.chkLineFilter);
        chkLine.setChecked(lineFilter);
        chkLine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				lineFilter = chkLine.isChecked();
			}
		});
		chkLine.setEnabled(false);   
		
		chkEnableLayer = (CheckBox)rootView.findViewById(R.id.chkEnableAILayer);
        // Reflects and toggles the render layer directly, so the change takes effect without
        // closing the dialog.
        chkEnableLayer.setChecked(AILayer.isEnabled());
		chkEnableLayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AILayer.setEnabled(chkEnableLayer.isChecked());
			}
		});
		
		//TextBox and labels for control.
		
		//Select and Unselect the Box
		chkUseValue = (CheckBox)rootView.findViewById(R.id.chkUseValue);
		chkUseValue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(chkUseValue.isChecked()) {
					txtValue.setEnabled(true);
				} else {
					txtValue.setEnabled(false);
				}
			}
		});
		//Load initial Text value.
		txtValue = (EditText)rootView.findViewById(R.id.ai_value_edittext_value);
		// This box is not synced with triggerLevel. A new view always shows the default.
		txtValue.setText("65.0");
		
		//Text Box and Event - validate the value when focus is lost
		txtValue.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Validation runs only when focus leaves the box. An empty value or one outside 0
				// to 100 inclusive is reset to "65.0" with a toast.
				if(hasFocus == false) {
					String s = txtValue.getText().toString();
					if(!s.isEmpty() && !s.equals("")) {
						double d = parseValue(s);
						// A valid entry only updates value. The trigger used on close is read
						// again from the box.
						if( d>=0.0 && d<= 100.0) {
							//Valid so do processing
							value = d;
						} else {
							//Error
							Toast.makeText(getContext(), getString(R.string.AIDialog_toast1), Toast.LENGTH_LONG).show();
							//Set Default value
							txtValue.setText("65.0");
						}
					}  else {
						Toast.makeText(getContext(), getString(R.string.AIDialog_toast1), Toast.LENGTH_LONG).show();
						//Set Default value
						txtValue.setText("65.0");
					}
				}
			}
		});
		
        //Button to send off the request
        searchButton = (Button) rootView.findViewById(R.id.btnSendRequest);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
        		//Check is processing
        		if(!processing) {
    				//Clear the old ones
    				rectangles.clear();
    				listAdapter.notifyDataSetChanged();
    				// Button text and colour show the request state. The polling thread later
    				// changes them to complete (green) or timeout (red).
    				searchButton.setText(R.string.AIDialog_Processing_Title);
    				searchButton.setBackgroundColor(0xff323232);
    				
    				//Send the request out via the callback
    				mCallback.sendAIRequest(shapeType, lat, lng, alt, tilt);
    				//Start a thread to check if the responses is correct or not
    				new Thread(new checkResponseStatus()).start();  //Code to setText on button to loading and then update list etc
    				
    				// Set after the thread starts, but onClick runs on the UI thread, so a second
    				// click cannot get in between.
    				processing = true;
    			}
            }
        });
        
        //Apply the trigger value to the listed rectangles, or switch the triggers off.
        valueFilterButton = (Button) rootView.findViewById(R.id.btnValueFilter);
        valueFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
        		// Checked: stamps the entered threshold on every listed rectangle and turns on red
        		// highlighting. Unchecked: turns highlighting off and leaves each stored level as
        		// it is.
        		if(chkUseValue.isChecked()) {
        			String s = txtValue.getText().toString();
					if(!s.isEmpty() && !s.equals("")) {
						double d = parseValue(s);
						if( d>=0.0 && d<= 100.0) {
							//Valid so do processing
							//Loop through each of the rectangles and set the values on the probability object.
							for(int i = 0; i< rectangles.size(); ++i) {
								// Applies only to rectangles listed now. Later responses take
								// triggerLevel when they are parsed.
								rectangles.get(i).getProbabilites().setTriggerLevel(d);
								rectangles.get(i).getProbabilites().setUseTriggers(true);
							}
							listAdapter.notifyDataSetChanged();
							
						} else {
							//Error
							Toast.makeText(getContext(), getString(R.string.AIDialog_toast1), Toast.LENGTH_LONG).show();
						}
					}  else {
						Toast.makeText(getContext(), getString(R.string.AIDialog_toast1), Toast.LENGTH_LONG).show();
					}
				} else {
					//Set the values of the trigger off, loop through and udpate
					for(int i = 0; i< rectangles.size(); ++i) {
						rectangles.get(i).getProbabilites().setUseTriggers(false);
					}
					listAdapter.notifyDataSetChanged();
				}
            }
        });
        
        //Button to manually hide the Dialog Fragment
        closeButton = (Button) rootView.findViewById(R.id.btnClose);
        // An invalid value only shows a toast. The previous triggerLevel is still sent and the
        // dialog still closes.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	//Keep the activity full screen.
            	getActivity().getWindow().getDecorView().setSystemUiVisibility(
            			View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
		                | View.SYSTEM_UI_FLAG_FULLSCREEN
		                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            	
            	//Updating rectangles with some filters etc
            	if(chkUseValue.isChecked()) {
        			String s = txtValue.getText().toString();
					if(!s.isEmpty() && !s.equals("")) {
						double d = parseValue(s);
						if( d>=0.0 && d<= 100.0) {
							//Valid so do processing
							//Overall trigger
							triggerLevel = d;
							
						} else {
							//Error
							Toast.makeText(getContext(), getString(R.string.AIDialog_toast1), Toast.LENGTH_LONG).show();
						}
					}  else {
						Toast.makeText(getContext(), getString(R.string.AIDialog_toast1), Toast.LENGTH_LONG).show();
					}
				}
                
            	//Pass the rectangles and filter settings back to the activity.
            	updateRectangles(triggerLevel, useFilters, circleFilter, lineFilter, rectangleFilter);
        		
            	//Close this dialog.
                dismiss();
            }
        });
        
        //Arrows on sorting.
        txtRowColTitle = (TextView)rootView.findViewById(R.id.ai_response_title);
        txtRowColTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// arrowDownNum records which header holds the arrow: 0 row/col, 1 circle, 2 line,
				// 3 rectangle. It is static so the arrow survives a rebuilt view. The list order
				// itself lives in the shared list.
				listAdapter.sortRowColAscending();
				txtRectTitle.setText(getString(R.string.ai_textview_rect_response_title));
				txtLineTitle.setText(getString(R.string.ai_textview_line_response_title));
				txtArcTitle.setText(getString(R.string.ai_textview_circle_response_title));
				txtRowColTitle.setText(getString(R.string.ai_textview_response_rowcol_title) + "↓");
				//Set number so reloaded at creation of this view	
				arrowDownNum = 0;
			}
		});
        
        txtArcTitle = (TextView)rootView.findViewById(R.id.txt_ai_response_circle_output_title);
        txtArcTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listAdapter.sortArcDesc();
				txtRectTitle.setText(getString(R.string.ai_textview_rect_response_title));
				txtLineTitle.setText(getString(R.string.ai_textview_line_response_title));
				txtArcTitle.setText(getString(R.string.ai_textview_circle_response_title) + "↓");
				txtRowColTitle.setText(getString(R.string.ai_textview_response_rowcol_title));
				//Set number so reloaded at creation of this view	
				arrowDownNum = 1;
			}
		});
        
        txtLineTitle = (TextView)rootView.findViewById(R.id.txt_ai_response_line_output_title);
        txtLineTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listAdapter.sortLineDescending();
				txtRectTitle.setText(getString(R.string.ai_textview_rect_response_title));
				txtLineTitle.setText(getString(R.string.ai_textview_line_response_title) + "↓");
				txtArcTitle.setText(getString(R.string.ai_textview_circle_response_title));
				txtRowColTitle.setText(getString(R.string.ai_textview_response_rowcol_title));
				//Set number so reloaded at creation of this view	
				arrowDownNum = 2;
			}
		});
        
        txtRectTitle = (TextView)rootView.findViewById(R.id.txt_ai_response_rect_output_title);
        txtRectTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listAdapter.sortRectDescending();
				txtRectTitle.setText(getString(R.string.ai_textview_rect_response_title) + "↓");
				txtLineTitle.setText(getString(R.string.ai_textview_line_response_title));
				txtArcTitle.setText(getString(R.string.ai_textview_circle_response_title));
				txtRowColTitle.setText(getString(R.string.ai_textview_response_rowcol_title));	
				
				//Set number so reloaded at creation of this view	
				arrowDownNum = 3;
			}
		});
        
        // Puts the arrow back on the header matching the last sort after the view is recreated.
        if(arrowDownNum==0) {
        	txtRectTitle.setText(getString(R.string.ai_textview_rect_response_title));
			txtLineTitle.setText(getString(R.string.ai_textview_line_response_title));
			txtArcTitle.setText(getString(R.string.ai_textview_circle_response_title));
			txtRowColTitle.setText(getString(R.string.ai_textview_response_rowcol_title) + "↓");
        }
        if(arrowDownNum==1) {
        	txtRectTitle.setText(getString(R.string.ai_textview_rect_response_title));
			txtLineTitle.setText(getString(R.string.ai_textview_line_response_title));
			txtArcTitle.setText(getString(R.string.ai_textview_circle_response_title) + "↓");
			txtRowColTitle.setText(getString(R.string.ai_textview_response_rowcol_title));
        }
        if(arrowDownNum==2) {
        	txtRectTitle.setText(getString(R.string.ai_textview_rect_response_title));
			txtLineTitle.setText(getString(R.string.ai_textview_line_response_title) + "↓");
			txtArcTitle.setText(getString(R.string.ai_textview_circle_response_title));
			txtRowColTitle.setText(getString(R.string.ai_textview_response_rowcol_title));
        }
        if(arrowDownNum==3) {
        	txtRectTitle.setText(getString(R.string.ai_textview_rect_response_title) + "↓");
			txtLineTitle.setText(getString(R.string.ai_textview_line_response_title));
			txtArcTitle.setText(getString(R.string.ai_textview_circle_response_title));
			txtRowColTitle.setText(getString(R.string.ai_textview_response_rowcol_title));
        }
        
	    return rootView;
    }
	
	public void restoreInstanceState(Bundle savedInstanceState) {
	}
	
	//Dialog Fragment not cancelled on rotation if there is code here
    @Override
	public void onDestroyView() {
	    // For a retained instance, clearing the dismiss message stops the destroyed view's dialog
	    // from dismissing the fragment during rotation.
	    if (getDialog() != null && getRetainInstance())
	        getDialog().setDismissMessage(null);
	    super.onDestroyView();
	}
	
	/** The value box's text as a number; text that is no number gives -1, which is out of range. */
	private static double parseValue(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return -1.0;
		}
	}

    @Override
    public void onStart() {
        super.onStart();
            // Repeats the immersive flags on the dialog's own window, which does not inherit them
            // from the activity's window.
            Window window = getDialog().getWindow();
            
            // Set window fullscreen
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    
    @Override
	public void onResume() {
	    super.onResume();
	    // Layout is set here because it needs the dialog's window; this stretches it to the whole
	    // screen.
	    Window window = getDialog().getWindow();
	    
	    //Force the dialog to be full screen.
	    window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
	    window.setGravity(Gravity.CENTER);
	}
    
    
    //Method to update the rectangles with filters etc.. Can be call from within onClick etc
    void updateRectangles(double level, boolean useFilters, boolean circleFilter, boolean lineFilter, boolean rectFilter) {
    	//Invoke the callback method with the rectangles.
    	mCallback.addAIRectangles(rectangles, level,useFilters, circleFilter, lineFilter, rectFilter);
    }

    //Holder class for Fast UI Refresh
    public static class RectangleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{ 
    	private String TAG = this.getClass().getSimpleName();
    	
    	public CheckBox chkRowColDraw;
        public TextView textViewPixelXY, textViewCircleProb, textViewLineProb, textViewRectProb;
        
        public RectangleViewHolder(View view) {       
        	super(view);       
        	//Init view elements on this custom row.
        	chkRowColDraw = (CheckBox) view.findViewById(R.id.chkRowCol);
        	textViewPixelXY = (TextView) view.findViewById(R.id.rowTextView1);
        	textViewCircleProb = (TextView) view.findViewById(R.id.rowCircleProbText);
        	textViewLineProb = (TextView) view.findViewById(R.id.rowLineProbText);
        	textViewRectProb = (TextView) view.findViewById(R.id.rowRectProbText);
        	
        	//Set the events against this view.
        	chkRowColDraw.setOnClickListener(this);
            textViewPixelXY.setOnClickListener(this);
            textViewCircleProb.setOnClickListener(this);
            textViewLineProb.setOnClickListener(this);
            textViewRectProb.setOnClickListener(this);
            
        }

        /**
         * A null row returns early, so the holder keeps whatever it showed before. A value is
         * highlighted red when it is at or above the row's trigger. For example, with trigger 65 a
         * value of 65 is red and 64 is white.
         */
        public void bindToRectangle(Rectangle rec) {
        	//Load the values of the rectangle into this view holder.
        	if(rec==null) {
        		return;
        	}
        	
        	chkRowColDraw.setChecked(rec.getPath().isVisible());
        	textViewPixelXY.setText("" + (int)rec.getX1PixelLoc() + "," +  (int)rec.getY1PixelLoc()); 
            
        	textViewCircleProb.setText("" + rec.getProbabilites().getCircle());
	        // With triggers off all three cells are reset to white, so recycled views do not keep
	        // an old red highlight.
	        if(rec.getProbabilites().isUseTriggers()) {
	        	//Check values and set colour
	        	if(rec.getProbabilites().getCircle() >= rec.getProbabilites().getTriggerLevel()) {
	        		textViewCircleProb.setBackgroundColor(Color.RED);
	        	} else {
	        		textViewCircleProb.setBackgroundColor(Color.WHITE);
	        	}
	        } else {
	        	textViewCircleProb.setBackgroundColor(Color.WHITE);
	        }
	        
	        textViewLineProb.setText( ""+ rec.getProbabilites().getLine());
	        if(rec.getProbabilites().isUseTriggers()) {
	        	//Check values and set colour
	        	if(rec.getProbabilites().getLine() >= rec.getProbabilites().getTriggerLevel()) {
	        		textViewLineProb.setBackgroundColor(Color.RED);
	        	} else {
	        		textViewLineProb.setBackgroundColor(Color.WHITE);
	        	}
	        } else {
	        	textViewLineProb.setBackgroundColor(Color.WHITE);
	        }

	        textViewRectProb.setText( ""+ rec.getProbabilites().getRectangle());
	        if(rec.getProbabilites().isUseTriggers()) {
	        	//Check values and set colour
	        	if(rec.getProbabilites().getRectangle() >= rec.getProbabilites().getTriggerLevel()) {
	        		textViewRectProb.setBackgroundColor(Color.RED);
	        	} else {
	        		textViewRectProb.setBackgroundColor(Color.WHITE);
	        	}
	        } else {
	        	textViewRectProb.setBackgroundColor(Color.WHITE);
	        }
	        
        }
        
        @Override
		public void onClick(View v){
            if(v.getId() == R.id.chkRowCol) {
            	int pos = getAdapterPosition();
            	// Writes through the static list. The position matches only while the adapter
            	// shows that same list, which is what it is given here.
            	rectangles.get(pos).setPathVisible(chkRowColDraw.isChecked());
            }
   	     }      
    }
    
    /**
     * Every sort reorders the backing list in place and then redraws all rows.
     */
    public static class MyAdapter extends RecyclerView.Adapter<RectangleViewHolder>{
        private ArrayList<Rectangle> mDataset; 
        
        public MyAdapter(ArrayList<Rectangle> thisDS) {
            mDataset = thisDS;
        }

        @Override
        public RectangleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.simplerow2, parent, false);
            return new RectangleViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RectangleViewHolder holder, int position) {
        	//Update the view holder with info from the data row.
            holder.bindToRectangle(mDataset.get(position));            
            
        }

        @Override
        public int getItemCount() { 
            return mDataset.size();
        }
        
        //Method to get a row of data.
        public Rectangle getItem(int i) {
        	return mDataset.get(i);
        }
        
        /**
         * Replaces the backing reference. Here it is always passed the same static list, so this
         * amounts to a full redraw.
         */
        public void updateList(ArrayList<Rectangle> values) {
        	mDataset = values;
            notifyDataSetChanged();
        }
        
        public void sortArcAscending() {
        	// Descending variants just swap lhs and rhs in the comparison.
        	Collections.sort(mDataset, new Comparator<Rectangle>() {
        	    @Override
        	    public int compare(Rectangle lhs, Rectangle rhs) {
        	        return Integer.valueOf(lhs.getProbabilites().getCircle()).compareTo(Integer.valueOf(rhs.getProbabilites().getCircle()));
        	    }
        	});
        	notifyDataSetChanged();
        }
        public void sortArcDesc() {
        	Collections.sort(mDataset, new Comparator<Rectangle>() {
        	    @Override
        	    public int compare(Rectangle lhs, Rectangle rhs) {
        	        return Integer.valueOf(rhs.getProbabilites().getCircle()).compareTo(Integer.valueOf(lhs.getProbabilites().getCircle()));
        	    }
        	});
        	notifyDataSetChanged();
        }
        public void sortLineAscending() {
        	Collections.sort(mDataset, new Comparator<Rectangle>() {
        	    @Override
        	    public int compare(Rectangle lhs, Rectangle rhs) {
        	        return Integer.valueOf(lhs.getProbabilites().getLine()).compareTo(Integer.valueOf(rhs.getProbabilites().getLine()));
        	    }
        	});
        	notifyDataSetChanged();
        }
        public void sortLineDescending() {
        	Collections.sort(mDataset, new Comparator<Rectangle>() {
        	    @Override
        	    public int compare(Rectangle lhs, Rectangle rhs) {
        	        return Integer.valueOf(rhs.getProbabilites().getLine()).compareTo(Integer.valueOf(lhs.getProbabilites().getLine()));
        	    }
        	});
        	notifyDataSetChanged();
        }
        public void sortRectAscending() {
        	Collections.sort(mDataset, new Comparator<Rectangle>() {
        	    @Override
        	    public int compare(Rectangle lhs, Rectangle rhs) {
        	        return Integer.valueOf(lhs.getProbabilites().getRectangle()).compareTo(Integer.valueOf(rhs.getProbabilites().getRectangle()));
        	    }
        	});
        	notifyDataSetChanged();
        }
        public void sortRectDescending() {
        	Collections.sort(mDataset, new Comparator<Rectangle>() {
        	    @Override
        	    public int compare(Rectangle lhs, Rectangle rhs) {
        	        return Integer.valueOf(rhs.getProbabilites().getRectangle()).compareTo(Integer.valueOf(lhs.getProbabilites().getRectangle()));
        	    }
        	});
        	notifyDataSetChanged();
        }
        
        /**
         * Collections.sort is stable, so sorting by X and then by Y orders rows by Y with ties
         * broken by X. For example, (5,1),(2,1),(3,0) becomes (3,0),(2,1),(5,1).
         */
        public void sortRowColAscending() {
        	Collections.sort(mDataset, new Comparator<Rectangle>() {
        	    @Override
        	    public int compare(Rectangle lhs, Rectangle rhs) {
        	        return Integer.valueOf((int) lhs.getX1PixelLoc()).compareTo(Integer.valueOf((int) rhs.getX1PixelLoc()));
        	    }
        	});
        	Collections.sort(mDataset, new Comparator<Rectangle>() {
        	    @Override
        	    public int compare(Rectangle lhs, Rectangle rhs) {
        	        return Integer.valueOf((int) lhs.getY1PixelLoc()).compareTo(Integer.valueOf((int) rhs.getY1PixelLoc()));
        	    }
        	});
        	notifyDataSetChanged();
        }
        
    }
    
    //Background thread that polls the callback for the AI response and fills the list
    class checkResponseStatus implements Runnable {
    	String[] output;

		@Override
		public void run() {
			// Polls once per second. count limits waiting for isOutputDone: the 16th failed check,
			// about 16 s, ends with a timeout. countnull limits null responses after done: the
			// 10th ends the thread silently, with no UI update.
			int count=0, countnull=0;
			while(true) {
				//sleep for 1 second then
				SystemClock.sleep(1000);
				if(mCallback.isOutputDone()) {
					output = mCallback.getAIResponse();
					if(output != null ) {
						//Build the Rectangle list from the input.
						// 1st Item in array is time in sec; 2nd Item number in groups size; 3rd = x1pos 4th = y1pos, 5th = probability string
						final ArrayList<Rectangle> parsed = new ArrayList<Rectangle>();
						if(output.length > 1) {
							if(output[1] != null) {
								// Every entry read here must be integer text, otherwise
								// Integer.valueOf throws and ends this thread before the UI is
								// updated.
								int numRect  = Integer.valueOf(output[1]);
								// Reads triples (x, y, probability string) starting at index 2
								// while i < numRect+2. For example, output[1] = "6" reads indices
								// 2 to 7 and gives two rectangles.
								for(int i = 2; i < numRect+2; i=i+3) {
									Rectangle singleRectangle = new Rectangle();
									singleRectangle.setX1PixelLoc(Integer.valueOf(output[i]));
									singleRectangle.setY1PixelLoc(Integer.valueOf(output[i+1]));
									singleRectangle.setPositions((int)singleRectangle.getX1PixelLoc(),(int)singleRectangle.getY1PixelLoc(), 100, 100);
									
									Probabilities probs = pparser.parse(output[i+2]);
									// Each new rectangle takes the current overall triggerLevel.
									// Highlighting still stays off until the value filter button
									// turns triggers on.
									probs.setTriggerLevel(triggerLevel);
									singleRectangle.setProbabilites(probs);
									parsed.add(singleRectangle);
								}
							}
						}
						
						//Now have data added to list, finish processing, update the user
						aiHandler.post(new Runnable() {
							@Override
							public void run() {
								rectangles.addAll(parsed);
								// Check the aid still exist, because if we rotate etc the processing will continue but the dialog fragment might have died
					    		if(isAdded()) {
					    			searchButton.setText(R.string.AIDialog_ProcessingComplete_Title);
					    			searchButton.setBackgroundColor(Color.GREEN);
					    			txtRectTitle.setText(getString(R.string.ai_textview_rect_response_title));
									txtLineTitle.setText(getString(R.string.ai_textview_line_response_title));
									txtArcTitle.setText(getString(R.string.ai_textview_circle_response_title));
									txtRowColTitle.setText(getString(R.string.ai_textview_response_rowcol_title) + "↓");
					    			// Runs on the Handler's thread. isAdded is checked first
					    			// because this thread can outlive the view.
					    			listAdapter.updateList(rectangles);
					    		}
							}
			            });	
					} else {
						countnull++;
						if(countnull > 9) {
							break;
						}
						continue;
					}
					// Any non-null response, even one with no rectangles, ends polling after the
					// completion update is posted.
					break;
				} else {
					count++;
					if(count > 15 ) {
						//thrown an error for no response to user
						aiHandler.post(new Runnable() {
							@Override
							public void run() {
								// Check the aid still exist, because if we rotate etc the processing will continue but the dialog fragment might have died
					    		if(isAdded()) {
					    			searchButton.setText(R.string.ai_search_response_timeout);
					    			searchButton.setBackgroundColor(Color.RED);
					    		}
							}
			            });	
						break;
					}
				}
			}
		}	
    }
}
