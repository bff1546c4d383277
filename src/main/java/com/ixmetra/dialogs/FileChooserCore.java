package com.ixmetra.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * The folder browser of a FileChooser. It lists the current folder as rows of the chooser's root
 * layout: the parent entry "..", the sub-folders and the files whose names match the filter (a
 * regular expression; all files while it is null). A tap on a folder opens it; a tap on a file
 * hands it to the listeners, after a confirmation where one is set.
 */
public class FileChooserCore {

	public interface OnFileSelectedListener {
		void onFileSelected(File file);

		void onFileSelected(File folder, String name);
	}

	private FileChooser chooser;
	private List<OnFileSelectedListener> listeners = new LinkedList<OnFileSelectedListener>();
	private FileChooserLabels labels = new FileChooserLabels();
	private String filter;
	private boolean showOnlySelectable;
	private boolean folderMode;
	private boolean canCreateFiles;
	private boolean showConfirmationOnCreate;
	private boolean showConfirmationOnSelect;
	private boolean showFullPathInTitle;
	private File currentFolder;

	public FileChooserCore(FileChooser chooser) {
		this.chooser = chooser;
	}

	public void addListener(OnFileSelectedListener listener) {
		listeners.add(listener);
	}

	// The setters that change the rows list the current folder again.
	public void setFilter(String filter) {
		this.filter = filter;
		loadFolder(currentFolder);
	}

	/**
	 * In folder mode files cannot be chosen: they are shown disabled, or left out when only
	 * selectable rows are shown.
	 */
	public void setShowOnlySelectable(boolean value) {
		showOnlySelectable = value;
		loadFolder(currentFolder);
	}

	/**
	 * In folder mode a "select this folder" row hands the current folder to the listeners.
	 */
	public void setFolderMode(boolean value) {
		folderMode = value;
		loadFolder(currentFolder);
	}

	/**
	 * Adds a "new file" row that asks for a name, which is handed to the listeners with the folder.
	 */
	public void setCanCreateFiles(boolean value) {
		canCreateFiles = value;
		loadFolder(currentFolder);
	}

	public void setLabels(FileChooserLabels labels) {
		this.labels = labels;
		loadFolder(currentFolder);
	}

	public void setShowConfirmationOnCreate(boolean value) {
		showConfirmationOnCreate = value;
	}

	public void setShowConfirmationOnSelect(boolean value) {
		showConfirmationOnSelect = value;
	}

	public void setShowFullPathInTitle(boolean value) {
		showFullPathInTitle = value;
		loadFolder(currentFolder);
	}

	/** Loads the default folder, the external storage. */
	public void loadFolder() {
		loadFolder((File) null);
	}

	/** A null path loads the default folder. */
	public void loadFolder(String path) {
		loadFolder(path == null ? null : new File(path));
	}

	public void loadFolder(File folder) {
		if (folder == null) {
			folder = Environment.getExternalStorageDirectory();
		}
		currentFolder = folder;
		chooser.getRootLayout().removeAllViews();
		chooser.setCurrentFolderName(showFullPathInTitle ? folder.getAbsolutePath() : folder.getName());

		final File parent = folder.getParentFile();
		if (parent != null) {
			addRow("..", new View.OnClickListener() {
				public void onClick(View v) {
					loadFolder(parent);
				}
			});
		}
		if (folderMode) {
			addRow(labels.labelSelectButton, new View.OnClickListener() {
				public void onClick(View v) {
					select(currentFolder, null);
				}
			});
		}
		if (canCreateFiles) {
			addRow(labels.labelAddButton, new View.OnClickListener() {
				public void onClick(View v) {
					askFileName();
				}
			});
		}
		// listFiles gives null for a folder that cannot be read; it is then shown empty.
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (final File file : files) {
			if (file.isDirectory()) {
				addRow(file.getName() + "/", new View.OnClickListener() {
					public void onClick(View v) {
						loadFolder(file);
					}
				});
			} else if ((filter == null || file.getName().matches(filter)) && !(folderMode && showOnlySelectable)) {
				addRow(file.getName(), folderMode ? null : new View.OnClickListener() {
					public void onClick(View v) {
						select(file, null);
					}
				});
			}
		}
	}

	/** A row without a listener is shown disabled. */
	private void addRow(String text, View.OnClickListener listener) {
		TextView row = new TextView(chooser.getRootLayout().getContext());
		row.setText(text);
		row.setTextSize(18);
		row.setPadding(24, 20, 24, 20);
		row.setEnabled(listener != null);
		row.setOnClickListener(listener);
		chooser.getRootLayout().addView(row);
	}

	private void askFileName() {
		Context context = chooser.getRootLayout().getContext();
		final EditText input = new EditText(context);
		new AlertDialog.Builder(context)
				.setTitle(labels.labelAddButton)
				.setView(input)
				.setPositiveButton(labels.labelConfirmYesButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						select(currentFolder, input.getText().toString());
					}
				})
				.setNegativeButton(labels.labelConfirmNoButton, null)
				.show();
	}

	/**
	 * Hands a chosen file (name null) or a folder and a new file's name to the listeners, after the
	 * confirmation set for that case.
	 */
	private void select(final File file, final String name) {
		if (!(name == null ? showConfirmationOnSelect : showConfirmationOnCreate)) {
			notifyListeners(file, name);
			return;
		}
		new AlertDialog.Builder(chooser.getRootLayout().getContext())
				.setMessage((name == null ? labels.messageConfirmSelection : labels.messageConfirmCreation)
						+ "\n" + (name == null ? file.getName() : name))
				.setPositiveButton(labels.labelConfirmYesButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						notifyListeners(file, name);
					}
				})
				.setNegativeButton(labels.labelConfirmNoButton, null)
				.show();
	}

	private void notifyListeners(File file, String name) {
		for (OnFileSelectedListener listener : listeners) {
			if (name == null) {
				listener.onFileSelected(file);
			} else {
				listener.onFileSelected(file, name);
			}
		}
	}
}
