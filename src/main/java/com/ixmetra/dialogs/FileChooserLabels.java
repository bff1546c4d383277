package com.ixmetra.dialogs;

/**
 * The texts of the file chooser's extra rows and confirmations. A caller may replace any of them.
 */
public class FileChooserLabels {
	public String labelSelectButton = "Select this folder";
	public String labelAddButton = "New file";
	public String messageConfirmSelection = "Open this file?";
	public String messageConfirmCreation = "Create this file?";
	public String labelConfirmYesButton = "Yes";
	public String labelConfirmNoButton = "No";
}
