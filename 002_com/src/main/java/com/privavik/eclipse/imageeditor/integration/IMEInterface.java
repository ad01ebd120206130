/*
 * Lazily created shared entry point linking the Eclipse image editor to the composition library.
 * Construction sets the Swing look and feel and creates the composition application. It does so
 * inside a non-cancelable progress dialog when the plug-in asks for one. Editors then read image
 * files into documents, build document windows with a toolbox docked on the west of their content
 * pane, and remove that toolbox again in disposeDocument. Integer settings for the undo limit,
 * colormap rows and marching-ants interval come from plug-in preferences, with caller-supplied
 * defaults.
 */
package com.privavik.eclipse.imageeditor.integration;

import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.imageeditor.IMEMessages;
import com.privavik.eclipse.imageeditor.ImageEditorPlugin;
import com.privavik.eclipse.imageeditor.editor.ImageEditor;
import com.jhlabs.app.Document;
import com.jhlabs.app.DocumentWindow;
import com.jhlabs.ie.Toolbox;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.UIManager;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public class IMEInterface {

	private static IMEInterface singleton = null;

	private IMECompositionApplication imeApplication = null;

	/**
	 * Holds the toolbox from the latest createDocumentWindow; each call replaces it, and
	 * disposeDocument works from the window's own toolbox instead.
	 */
	private Toolbox toolbox;

	public static final String UNDO_LIMIT_PREF = "com.privavik.eclipse.imageeditor.undolimit";

	public static final String COLORMAP_ROW_COUNT = "com.privavik.eclipse.imageeditor.colormap.rowcount";

	public static final String MARCHING_ANTS_INTERVAL = "com.privavik.eclipse.imageeditor.marchingants.interval";

	private IMEInterface() {
		if (ImageEditorPlugin.getDefault().isShowProgressDialog()) {
			ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow()
							.getShell());
			try {
				// Runs on the UI thread and cannot be cancelled; exceptions from the run are
				// swallowed, leaving imeApplication null, which getApplication later fills in
				// lazily.
				progressDialog.run(false, false, new IRunnableWithProgress() {

					public void run(IProgressMonitor theMonitor)
							throws InvocationTargetException,
							InterruptedException {

						initialize(theMonitor);
					}
				});
			} catch (InvocationTargetException e) {
			} catch (InterruptedException e) {
			}
		} else {
			initializeWithoutProgress();
		}
	}

	public static IMEInterface getDefault() {

		if (singleton == null) {
			singleton = new IMEInterface();
		}
		return singleton;
	}

	protected void initialize(IProgressMonitor theMonitor) {

		// Declares 100 units but reports only 10 before done closes the task.
		theMonitor.beginTask(IMEMessages
				.getString("imageeditor.initialize.task.name"), 100);
		initializeLookAndFeel();
		theMonitor.worked(10);
		imeApplication = new IMECompositionApplication();
		theMonitor.done();
	}

	protected void initializeWithoutProgress() {

		initializeLookAndFeel();
		imeApplication = new IMECompositionApplication();
	}

	protected void initializeLookAndFeel() {

		if (Util.isWindowsPlatform()) {
			// Windows gets the native system look and feel; every other platform uses the
			// cross-platform one.
			setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} else {
			setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		}
	}

	private void setLookAndFeel(String theLookAndFeel) {
		try {
			// On failure the previously installed look and feel stays in effect.
			UIManager.setLookAndFeel(theLookAndFeel);
		} catch (Exception e) {
		}
	}

	public void createEditor(Container theRootContentPane) {

	}

	public Document createImageDocument(File theImageFile) throws IOException {
		Document imageDocument = getApplication().readDocument(theImageFile);
		// Records the source file on the document after the application has read it.
		imageDocument.setFile(theImageFile);
		return imageDocument;
	}

	public DocumentWindow createDocumentWindow(Document theImageDocument,
			Container theRootContentPane) {

		DocumentWindow documentWindow = getApplication().makeWindow(
				theImageDocument, null, false, theRootContentPane);
		toolbox = new Toolbox(getApplication());
		// Color patches receive the application's property changes; disposeDocument detaches them
		// again.
		getApplication().addPropertyChangeListener(toolbox.colorPatches);
		theRootContentPane.add(toolbox, BorderLayout.WEST);
		documentWindow.setToolbox(toolbox);
		return documentWindow;
	}

	public void disposeDocument(DocumentWindow documentWindow,
			Container theRootContentPane) {

		// Undoes createDocumentWindow for this window's own toolbox: the color patches stop
		// listening to both the application and its painting context before the toolbox is removed.
		Toolbox toolbox = (Toolbox) documentWindow.getToolbox();
		if (toolbox != null) {
			getApplication().removePropertyChangeListener(toolbox.colorPatches);
			getApplication().getPaintingContext().removePropertyChangeListener(
					toolbox.colorPatches);
			theRootContentPane.remove(toolbox);
			documentWindow.setToolbox(null);
			toolbox = null;
		}
	}

	public IMECompositionApplication getApplication() {
	  // Also covers a constructor run whose progress dialog failed before the application was
	  // created.
	  if (imeApplication == null) {
	    imeApplication = new IMECompositionApplication();  
	  }
		return imeApplication;
	}

	public int getUndoLimit(int theDefaultUndoLimit) {
		return getIntegerPreference(UNDO_LIMIT_PREF, theDefaultUndoLimit);
	}

	public DocumentWindow getCurrentEditorDocumentWindow() {
		DocumentWindow window = null;
		// Any failure, or an active editor that is not an ImageEditor, yields null.
		try {
			IEditorPart editor = EditorUtil.getActiveEditor();
			if (editor instanceof ImageEditor) {
				ImageEditor imageEditor = (ImageEditor) editor;
				window = imageEditor.getImageDocumentWindow();
			}
		} catch (Exception e) {
		}
		return window;
	}

	public int getVisibleColormapChooserRowCount(int theDefaultRowCount) {
		return getIntegerPreference(COLORMAP_ROW_COUNT, theDefaultRowCount);
	}

	public int getMarchingAntsInterval(int theDefaultInterval) {
		return getIntegerPreference(MARCHING_ANTS_INTERVAL, theDefaultInterval);
	}

	protected int getIntegerPreference(String thePref, int theDefaultInteger) {
		int integerPref = theDefaultInteger;
		try {
			String pref = ImageEditorPlugin.getDefault().getPluginPreference(
					thePref);
			// A missing or non-numeric preference falls back to the default, e.g. getUndoLimit(20)
			// returns 20 for "abc" and 50 for "50".
			integerPref = Integer.parseInt(pref);
		} catch (Exception e) {
			integerPref = theDefaultInteger;
		}
		return integerPref;
	}
}
