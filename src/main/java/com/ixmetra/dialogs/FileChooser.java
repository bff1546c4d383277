package com.ixmetra.dialogs;

import android.widget.LinearLayout;

/**
 * What a FileChooserCore needs of its view: the layout that holds the rows, and the title.
 */
public interface FileChooser {
	LinearLayout getRootLayout();

	void setCurrentFolderName(String folderName);
}
