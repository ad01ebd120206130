/*
 * Hosts a Swing image composition inside an Eclipse editor part by embedding an AWT frame in an
 * SWT composite, next to a GEF flyout palette of drawing tools. init checks the runtime and the
 * input, loads or creates the image document, and registers part, document and workspace
 * listeners. createPartControl then builds the embedded Swing window, the global edit actions, the
 * filter menu and the palette. Saving writes the document through its file format, with a
 * quantized GIF fallback, and then rebinds the editor input to the written file. Activation hides
 * unrelated menus and runs a MarchingAntsThread, and dispose releases SWT state at once and Swing
 * state later on the AWT event thread.
 */
package com.privavik.eclipse.imageeditor.editor;

import Acme.JPM.Encoders.GifEncoder;

import com.privavik.eclipse.core.PrivavikCoreRTException;
import com.privavik.eclipse.core.ui.editors.TemporaryFileEditorInput;
import com.privavik.eclipse.core.ui.util.PartListenerAdapter;
import com.privavik.eclipse.core.ui.util.ProLicenseSafeModeComposite;
import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.util.CustomFileStoreEditorInput;
import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.imageeditor.IMEMessages;
import com.privavik.eclipse.imageeditor.ImageEditorPlugin;
import com.privavik.eclipse.imageeditor.Messages;
import com.privavik.eclipse.imageeditor.action.FilterImageAction;
import com.privavik.eclipse.imageeditor.action.ImageControllerAction;
import com.privavik.eclipse.imageeditor.action.ToolPropertiesAction;
import com.privavik.eclipse.imageeditor.integration.IMEInterface;
import com.privavik.eclipse.imageeditor.palette.FlyoutPaletteComposite;
import com.privavik.eclipse.imageeditor.palette.ImageEditorPalettePreferences;
import com.privavik.eclipse.imageeditor.palette.ImageToolPaletteEntry;
import com.privavik.eclipse.imageeditor.palette.PaletteViewerProvider;
import com.privavik.eclipse.imageeditor.quantize.NeuQuant;
import com.privavik.eclipse.imageeditor.util.ImageEditorUtil;
import com.privavik.eclipse.imageeditor.view.IMEPropertySheetPage;
import com.jhlabs.app.Document;
import com.jhlabs.app.DocumentWindow;
import com.jhlabs.ie.Composition;
import com.jhlabs.ie.CompositionApplication;
import com.jhlabs.ie.CompositionController;
import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.CompositionEvent;
import com.jhlabs.ie.CompositionListener;
import com.jhlabs.ie.FileFormat;
import com.jhlabs.ie.Tool;
import com.jhlabs.ie.io.FileFormatGIF;
import com.jhlabs.ie.io.FileFormatPNG;
import com.jhlabs.ie.tool.ArrowsTool;
import com.jhlabs.ie.tool.TextTool;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.internal.filesystem.local.LocalFile;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.palette.PaletteViewerPreferences;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.EditorActionBarContributor;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.views.properties.IPropertySheetPage;

/**
 * Acts as its own selection provider, which publishes the composite image as the selection. It is
 * also a CompositionListener, so edits to the composition reach those selection listeners.
 */
public class ImageEditor extends EditorPart implements ISelectionProvider, CompositionListener{

	public final static String ID = "com.privavik.eclipse.imageeditor.editor.ImageEditor"; //$NON-NLS-1$
	/**
	 * Message key for the perspective-switch question that shouldSwitchToImagePerspective asks.
	 */
	private static final String SWITCH_PERSPECTIVE_KEY = "imageeditor.switchperspective.question"; //$NON-NLS-1$
	
	/**
	 * AWT frame that SWT_AWT creates inside the embedded composite. It is null until
	 * createPartControl creates it and again after the Swing teardown in dispose, so focus
	 * requests check it first.
	 */
	Frame swt_awt_Frame;
	Panel swt_awt_Panel;
	private Container rootContentPane;
	/**
	 * Set only at the end of a successful createPartControl; while it is null, isInSafeMode
	 * reports true.
	 */
	private DocumentWindow imageDocumentWindow;
	private Document imageDocument;
	private IMEPropertySheetPage propertySheetPage = null;
	/**
	 * Main-menu items that this editor itself hid on activation. Deactivation makes only these
	 * visible again, so items hidden by anything else stay hidden.
	 */
	private Vector hiddenItems;
	/**
	 * Started on activation and finished on deactivation or close, so each editor runs at most
	 * one, and only while it is active.
	 */
	private CompositionApplication.MarchingAntsThread marchingAntsThread;
	private FlyoutPaletteComposite paletteComposite;
	private PaletteViewerProvider paletteViewProvider;
	private PaletteGroup toolboxPaletteGroup;
	/**
	 * Holds only formats whose canWrite is true; its indexes are the format indexes used by the
	 * save dialogs and by getFileFormatIndex.
	 */
	private ArrayList fileFormats;
	private IPartListener partListener;
	private IEResourceChangeListener resourceChangeListener;
	private ImageToolPaletteEntry arrowToolEntry;
	private Tool arrowTool;
	private ToolPropertiesAction toolProperties;
	private ImageControllerAction pasteAction;
	private ImageControllerAction revertAction;
	private ImageControllerAction printAction;
	private ImageControllerAction undoAction;

	private ImageControllerAction redoAction;

	private ImageControllerAction cutAction;

	private ImageControllerAction copyAction;

	private ImageControllerAction selectAllAction;

	private ImageControllerAction clearAction;
	
	private ImageToolPaletteEntry textToolEntry;
	private TextTool textTool;
	private ImageToolPaletteEntry toolPropertyEntry;
	private PropertyChangeListener imageDocumentListener;
	private JRootPane rootPane;
	/**
	 * Set to null in dispose; add and remove check for that before use.
	 */
	private ListenerList selectionChangedListeners = new ListenerList();
	/**
	 * True only while a selection listener runs inside fireSelectionChanged or
	 * fireCloseSelectionChanged, so imageChanged can ignore the composition events that listener
	 * causes.
	 */
	private boolean selectionStarted = false;
	/**
	 * Set when initFileInput cannot read the image file. When it is non-null, init,
	 * createPartControl and dispose all skip their normal setup or teardown.
	 */
	private IOException initException;
		
	public ImageEditor(){
		// The capacity matches the four menu ids that editorPartActivated may hide.
		hiddenItems = new Vector(4); 
	}
	/**
	 * Saves to the current input's location in the document's current format; a new image with no
	 * file yet is handed to doSaveAs instead.
	 */
	public void doSave(IProgressMonitor theMonitor) {
		try {
			// A false result ends the save without writing anything and without a message; a
			// PrivavikCoreRTException from the call is rethrown to the caller.
			if (!vU.AP__111164asdfae2342fa(true)) return;
		} catch (PrivavikCoreRTException ex) {
			ex.fillInStackTrace();
			throw ex;
		}

		if (getEditorInput() instanceof TempImageEditorInput)
		{
			// a new image has no file yet, so ask for one
			doSaveAs();
			return;
		}
		boolean success = false;
		try
		{
			CompositionDocument doc = (CompositionDocument)imageDocument;
			File inputFile = null;
			IEditorInput input = getEditorInput();
			if (input instanceof FileEditorInput)
			{
				FileEditorInput fileInput = (FileEditorInput)input;
				// The raw location is the file-system path behind the workspace file, and the
				// document writes to that path.
				inputFile = new File(fileInput.getFile().getRawLocation().toOSString());
			}
			else if (input instanceof FileStoreEditorInput)
			{
				inputFile = new File(TemporaryFileEditorInput.getPath(input).toOSString());
			}
			// The file is set before writing, so the document's own file reference matches the
			// target even when the write takes the GIF fallback path.
			doc.setFile(inputFile);
			quantizeAndSaveGIF(doc, inputFile);
			success = true;
			// The changed flag is cleared only after the write has returned, so a failed write
			// leaves the editor dirty.
			doc.setChanged(false);
		}
		catch(Throwable error)
		{
			// Any Throwable, including runtime errors from the format writers, is shown in a
			// dialog and logged instead of reaching the workbench.
			IStatus status = new Status(IStatus.ERROR, "com.privavik.eclipse.core", 0, 
				Messages.getString("ImageEditor_Error"), error); //$NON-NLS-1$
			// A cancelled save shows no error
			if (status != null && status.getSeverity() == IStatus.CANCEL)
				return;
			String title = Messages.getString("ImageEditor_Save_as"); //$NON-NLS-1$
			String msg = MessageFormat.format(Messages.getString("ImageEditor_Error_accessing_file"), //$NON-NLS-1$
				new Object[] {error.getMessage()});
			MessageDialog.openError(getSite().getShell(), title, msg);
			ImageEditorPlugin.getDefault().getLog().log(status);
		}
		finally
		{
			if (success)
			{
				// The title and tooltip are refreshed and PROP_INPUT is fired only after a
				// successful write.
				setPartName(getEditorInput().getName());
				setTitleToolTip(getEditorInput().getToolTipText());
				firePropertyChange(IEditorPart.PROP_INPUT); 
				// For a file store input the cast below throws ClassCastException, which this
				// catch absorbs, so only workspace files get refreshed.
				try
				{
					// sync the workspace with the written file
					((IFileEditorInput)getEditorInput()).getFile().refreshLocal(IResource.DEPTH_ZERO, null);
				}
				catch (Exception ex)
				{
					// ignored, the file just stays out of sync
				}
			}
		}
	}
	/**
	 * Brings the workspace in line with a save that has already happened. A workspace file is
	 * refreshed, while a new image is bound to the file it was written to, by refreshing that
	 * file's folder and resetting the input.
	 */
	protected void finishSave(IProgressMonitor theMonitor) {
		if (getEditorInput() instanceof IFileEditorInput)
		{
			FileEditorInput fileInput = (FileEditorInput)getEditorInput();
			try
			{
				fileInput.getFile().refreshLocal(IResource.DEPTH_ZERO, null);
			}
			catch (CoreException ce)
			{
				// ignored, the file just stays out of sync
			}
		}
		else if (getEditorInput() instanceof TempImageEditorInput)
		{
			// A new image gets its file only when it is written, so the document's file is the
			// only source for the new location.
			File imageFile = imageDocument.getFile();
			refreshLocalFolder(imageFile);
			resetInputForFile(imageFile);
		}
		else
		{
			// nothing to do for file store inputs
		}
	}
	/**
	 * Returns null when the contributor is not an EditorActionBarContributor or has no action
	 * bars, so callers must check the result.
	 */
	private IStatusLineManager getStatusLineManager()
	{
		IEditorActionBarContributor contributor = getEditorSite().getActionBarContributor();
		if (!(contributor instanceof EditorActionBarContributor))
			return null;
		IActionBars actionBars = ((EditorActionBarContributor)contributor).getActionBars();
		if (actionBars == null)
			return null;
		return actionBars.getStatusLineManager();
	}
	/**
	 * Never returns null: when the status line offers no monitor, a NullProgressMonitor is
	 * returned instead, so callers can call setCanceled without a check.
	 */
	private IProgressMonitor getProgressMonitor()
	{
		IProgressMonitor pm = null;
		IStatusLineManager manager = getStatusLineManager();
		if (manager != null)
			pm = manager.getProgressMonitor();
		return (pm != null? pm : new NullProgressMonitor());		
	}
	/**
	 * Maps a file-system store to a workspace file only when exactly one workspace file covers
	 * that location. Zero matches, or several (as with linked resources), give null, and the
	 * caller then uses a file store input.
	 */
	private IFile getWorkspaceFile(IFileStore fileStore) {
		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		IFile[] files = workspaceRoot.findFilesForLocation(new Path(fileStore.toURI().getPath()));
		if (files != null && files.length == 1)
			return files[0];
		return null;
	}
	/**
	 * Asks for a target, builds the new editor input, writes the document there in the chosen
	 * format, and only then switches the editor to that input. The progress monitor ends as
	 * cancelled unless the write succeeded.
	 */
	public void doSaveAs() {
		try {
			if (!vU.AP__111164asdfae2342fa(true)) return;
		} catch (PrivavikCoreRTException ex) {
			ex.fillInStackTrace();
			throw ex;
		}
		
		Shell shell = getSite().getShell();
		IProgressMonitor progressMonitor = getProgressMonitor();
		IEditorInput newInput;
		
		boolean success = false;
		FileFormat format;
		
		// Ask user for the place to save the file to.
		
	    IEditorInput input = getEditorInput();
	    boolean isRCP = ImageEditorPlugin.getDefault().isRCP();
	    
	    // The workspace dialog is used for workspace and new-image inputs in the IDE. File store
	    // inputs, and every input in RCP mode, go through the file-system dialog instead.
	    if (!(input instanceof FileStoreEditorInput) && !isRCP) 
	    {
			// The dialog preselects the format given by getFileFormatIndex, which is an index into
			// this same fileFormats list.
			WorkspaceImageDialog dialog = new WorkspaceImageDialog(shell, fileFormats, getFileFormatIndex());
			
			IFile original = (input instanceof IFileEditorInput) ? ((IFileEditorInput) input).getFile() : null;
			if (original != null) {
				dialog.setOriginalFile(original);
			} else {
				dialog.setOriginalName(getPartName());
			}

			dialog.create();
			if (dialog.open() == Window.CANCEL) {
				// End progress monitor in cancel state
				if (progressMonitor != null)
					progressMonitor.setCanceled(true);
				return;
			}

			IPath filePath = dialog.getResult();
			// A null result from a dialog closed with OK is treated like a cancel.
			if (filePath == null) {
				// End progress monitor in cancel state
				if (progressMonitor != null)
					progressMonitor.setCanceled(true);
				return;
			}
			
	        format = dialog.getFormat();
		    IWorkspace workspace= ResourcesPlugin.getWorkspace();
			IFile file = workspace.getRoot().getFile(filePath);
		    newInput = new FileEditorInput(file);
	    }
	    else
	    {
	    	ImageSaveAsDialog dialog = new ImageSaveAsDialog(shell, this, getProgressMonitor());
	    	if (dialog.open() != Window.OK)
	    		return;
	    	String path = dialog.getResult();
	    	int formatIndex = dialog.getFileFormatIndex();
	    	if (path == null || path.length() <= 0)
	    		return;
	    	// When the typed extension matches a writable format, that format wins over the one
	    	// chosen in the dialog.
	    	format = getFileFormatFromFileName(path, fileFormats);
	    	if (format == null)
	    	{
	    		// no extension, or one that maps to no format: use the
	    		// selected format and append its extension
	    		format = (FileFormat)fileFormats.get(formatIndex);
            	String[] fileExtensions = format.getFileExtensions();
            	if (fileExtensions.length > 0)
            	{
            		// The extension is appended exactly as stored, so if the first extension were
            		// ".png" the path "photo" would become "photo.png". An empty extension array
            		// leaves the path, and so the file name, without an extension.
            		path += fileExtensions[0];
            	}
	    	}
			File externalFile = new File(path);
			if (externalFile.exists())
			{
				MessageDialog overwriteDialog = new MessageDialog(shell, Messages.getString("ImageEditor_Save_as"), null, //$NON-NLS-1$
					MessageFormat.format(Messages.getString("ImageEditor_File_alredy_exists"), new Object[] { path }), //$NON-NLS-1$
					MessageDialog.WARNING, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 1);
				// Button 0 is Yes and button 1, No, is the default. open returns the index of the
				// pressed button, so Yes gives 0, which equals Window.OK, and the save goes on;
				// any other result cancels it.
				if (overwriteDialog.open() != Window.OK) {
					// End progress monitor in cancel state
					if (progressMonitor != null)
						progressMonitor.setCanceled(true);
					return;
				}
			}
			
			// The local store is built from the file's URI, which works even when the file does
			// not exist yet.
			IFileStore fileStore = EFS.getLocalFileSystem().getStore(externalFile.toURI());
			
			// use a workspace file input when the location maps to exactly one
			// workspace file, otherwise a file store input
			IFile file = getWorkspaceFile(fileStore);
			if (file != null)
				newInput = new FileEditorInput(file);
			else
			    newInput = new CustomFileStoreEditorInput(fileStore);
	    }
	    
	    // we now have a file where we can write
		try
		{
			CompositionDocument doc = (CompositionDocument)imageDocument;
			File inputFile = null;
			if (newInput instanceof FileEditorInput)
			{
				FileEditorInput fileInput = (FileEditorInput)newInput;
				inputFile = new File(fileInput.getFile().getRawLocation().toOSString());
			}
			else if (newInput instanceof FileStoreEditorInput)
			{
				inputFile = new File(TemporaryFileEditorInput.getPath(newInput).toOSString());
			}
			// The format is set before the file and before the write, so the document is written
			// in the format just chosen rather than the one it was loaded with.
			doc.setFileFormat(format);
			doc.setFile(inputFile);
			quantizeAndSaveGIF(doc, inputFile);
			success = true;
			doc.setChanged(false);
		}
		catch(Throwable error)
		{
			IStatus status = new Status(IStatus.ERROR, "com.privavik.eclipse.core", 0, 
				Messages.getString("ImageEditor_Error"), error); //$NON-NLS-1$
			// A cancelled save shows no error
			if (status == null || status.getSeverity() != IStatus.CANCEL)
			{
				String title = Messages.getString("ImageEditor_Save_as"); //$NON-NLS-1$
				String msg = MessageFormat.format(Messages.getString("ImageEditor_Error_accessing_file"), //$NON-NLS-1$
					new Object[] {error.getMessage()});
				MessageDialog.openError(shell, title, msg);
				ImageEditorPlugin.getDefault().getLog().log(status);
			}
		}
		finally
		{
			if (success)
			{
				// The input is switched only on success; a failed write leaves the editor on its
				// old input and still dirty.
				setInput(newInput);
				setPartName(getEditorInput().getName());
				setTitleToolTip(getEditorInput().getToolTipText());
				firePropertyChange(IEditorPart.PROP_INPUT); 
				try
				{
					// sync the workspace with the written file
					((IFileEditorInput)getEditorInput()).getFile().refreshLocal(IResource.DEPTH_ZERO, null);
				}
				catch (Exception ex)
				{
					// ignored, the file just stays out of sync
				}
			}
		}
		// End progress monitor in success or cancel state accordingly 
		if (progressMonitor != null)
		    progressMonitor.setCanceled(!success);
	}
	/**
	 * Returns the first format, in collection order, that has an extension the path ends with, or
	 * null when none does. If two formats share an extension, the earlier one wins.
	 * String.endsWith is case-sensitive, so a path ending in an upper-case extension matches only
	 * a format that lists it that way.
	 */
	public static FileFormat getFileFormatFromFileName(String path, Collection fileFormats) {
		for (Iterator i = fileFormats.iterator(); i.hasNext(); )
		{
			FileFormat format = (FileFormat) i.next();
		    String[] extensions = format.getFileExtensions();
		    for (int j = 0; j < extensions.length; j++)
		    {
		    	if (path.endsWith(extensions[j]))
		    		return format;
		    }
		}
		return null;
	}
	/**
	 * Writes the document in its current format. If writing a GIF throws an IOException, the
	 * composite image is reduced to a palette with NeuQuant and written with GifEncoder instead.
	 * For any other format the IOException is passed on.
	 */
	private void quantizeAndSaveGIF(CompositionDocument doc, File inputFile) throws IOException, FileNotFoundException
	{
		try
		{
			doc.writeFile(inputFile);
		}
		catch (java.io.IOException ex)
		{
			// if a GIF could not be written, quantize the image
			// and write it with GifEncoder instead
			if (doc.getFileFormat() instanceof FileFormatGIF)
			{
				// The fallback encodes the composite image that the composition returns, not its
				// individual layers.
				NeuQuant nq = new NeuQuant(doc.getComposition().getCompositeImage());
				BufferedImage buf = nq.getBufferedImage();
				OutputStream out = new FileOutputStream(inputFile);
				try
				{
					GifEncoder encoder = new GifEncoder(buf.getSource(), out);
					encoder.encode();
				}
				finally
				{
					// A failure while closing is ignored, so it cannot replace an exception thrown
					// by the encoder in the try block.
					try { out.close(); } catch (java.io.IOException e) { }
				}
				
				// reload so that the composition matches the new palette
				doc.readFile(inputFile);
			}
			else
				throw ex;
		}
	}
	// Refreshes the saved file and updates the editor input to it.
	public void finishSaveAs() {
		// File.equals compares the document's file with the input's raw location. If they match,
		// the document was written where the input already points and only a refresh is needed.
		// Otherwise the folder is refreshed first, so the workspace knows the new file before the
		// input is rebound to it.
		File imageFile = imageDocument.getFile();
		if (getEditorInput() instanceof FileEditorInput)
		{
			FileEditorInput fileInput = (FileEditorInput)getEditorInput();
			File inputFile = new File(fileInput.getFile().getRawLocation().toOSString());
			if (imageFile.equals(inputFile))
			{
				try
				{
					// sync the workspace with the written file
					((IFileEditorInput)getEditorInput()).getFile().refreshLocal(IResource.DEPTH_ZERO, null);
				}
				catch (CoreException ce)
				{
					//nothing doing, just not sync'ed
				}
				return;
			}
		}
		refreshLocalFolder(imageFile);
		resetInputForFile(imageFile);
	}
	protected void refreshLocalFolder(File theImageFile) {
		IWorkspaceRoot root = Util.getWorkspace().getRoot();
		// The folder path is absolute; a location outside every workspace resource leads to the
		// early returns below, and nothing is refreshed.
		IPath folderPath = new Path(theImageFile.getParentFile().getAbsolutePath());
		// If the file was created in an existing folder, refresh that folder.
		IResource folderResource = root.getFileForLocation(folderPath);
		// If nothing maps to the path as a file, it is looked up as a container, which finds an
		// existing workspace folder or project.
		if (folderResource == null)
			folderResource = root.getContainerForLocation(folderPath);
		if (folderResource == null)
			return;
		// findMember returns a resource only if it exists in the workspace tree, so a handle for a
		// folder the workspace does not know is skipped.
		IResource parent = root.findMember(folderResource.getFullPath());
		if (parent == null)
			return;
		try
		{
			// DEPTH_ONE refreshes the folder and its direct children, which is enough to make the
			// newly written file appear.
			parent.refreshLocal(IResource.DEPTH_ONE, null);
		}
		catch (CoreException e)
		{
			// ignored, the folder just stays out of sync
		}
	}
	/**
	 * <p>
	 * Keeps the image document input in sync with the new file (when saving a new file or performing a Save As
	 * operation).
	 * </p>
	 * 
	 * @param theImageFile the file
	 */
	protected void resetInputForFile(File theImageFile) {
		// A null file leaves the current input untouched.
		if (theImageFile == null)
			return;
		IWorkspaceRoot root = Util.getWorkspace().getRoot();
		// A location inside the workspace gives a workspace file input; any other location gives a
		// file store input on the local file system.
		IFile image = root.getFileForLocation(new Path(theImageFile.getAbsolutePath()));
		if (image != null) {
			setInput(new FileEditorInput(image));
		} else {
			setInput(new FileStoreEditorInput(new LocalFile(theImageFile)));
		}
		setPartName(getEditorInput().getName());
		setTitleToolTip(getEditorInput().getToolTipText());
		firePropertyChange(IEditorPart.PROP_INPUT); 
	}
	/**
	 * Returns null when the platform and JRE are accepted, and a localized message otherwise.
	 * Linux is checked with testJreVersion(1, 5, 0), Windows with testJreVersion(1, 4, 2), and Mac
	 * only by whether the experimental flag is defined. Any other platform returns null.
	 */
	public static String isCompatibleJava() {
		if (Util.isLinuxPlatform())
		{
			if (!Util.testJreVersion(1, 5, 0))
				return Messages.getString("ImageEditor_Image_Editor_requires_JRE_for_Linux_version");
			else
				return null;
		}
		else if (Util.isWindowsPlatform())
		{
			if (!Util.testJreVersion(1, 4, 2))
				return Messages.getString("ImageEditor_Image_Editor_requires_JRE_for_Windows_version");
			else
				return null;
		}
		else if (Util.isMacPlatform())
		{
			if (!Util.isMacExperimentalDefined())
				return Messages.getString("ImageEditor_Image_Editor_is_unsupported_on_the_MAC");
			else
				return null;
		}
		else
		{
			return null;
		}
	}
	/**
	 * Warns for Eclipse platform 3.0.x, 3.1.0 and 3.1.1. Take 3.1.1: the major is 3, the minor is
	 * 1 and the service is 1, which is below 2, so the warning opens. Versions 3.1.2 and 3.2, and
	 * any major other than 3, pass silently.
	 */
	private void testEclipseBase() {
		PluginVersionIdentifier version = new PluginVersionIdentifier(Platform.getBundle("org.eclipse.platform").getVersion().toString());
		if (  (version.getMajorComponent() == 3) &&
			  ((version.getMinorComponent() == 1) && (version.getServiceComponent() < 2) ||
			  (version.getMinorComponent() < 1))
			) {
			MessageDialog.openWarning(null, Messages.getString("ImageEditor_Invalid_Eclipse_Platform_Warning"), Messages.getString("ImageEditor_Warning_Requested_Eclipse_Version") );
		}
	}
	/**
	 * The runtime, the input type and plugin compatibility are all checked before setSite and
	 * setInput, so a rejected input leaves the part uninitialised and raises a PartInitException.
	 */
	public void init(IEditorSite theSite, IEditorInput theInput) throws PartInitException {
		String jreMessage = isCompatibleJava();
		if (jreMessage != null)
			throw new PartInitException(jreMessage);
		if(!isInputAcceptable(theInput))
			throw new PartInitException(Messages.getString("ImageEditor_Unsupported_file_input_type")); //$NON-NLS-1$
		String message = ImageEditorPlugin.testCompatibility();
		if (message != null)
			throw new PartInitException(message);
		
		setSite(theSite);
		setInput(theInput);
		setPartName(theInput.getName());
		// Only writable formats are kept, because the list feeds the save dialogs.
		fileFormats = new ArrayList();
		CompositionApplication application = IMEInterface.getDefault().getApplication();
		for (Enumeration e = application.fileFormats.elements(); e.hasMoreElements();)
		{
			FileFormat f = (FileFormat)e.nextElement();
			if (f.canWrite())
				fileFormats.add(f);
		}
		
		// The listener is registered on the whole page, so each callback first drops events that
		// belong to other parts.
		partListener = new PartListenerAdapter(){
			public void partClosed(IWorkbenchPart part){
				if(part!=ImageEditor.this) return;
				editorPartClosed();
			}
			public void partActivated(IWorkbenchPart part){
				if(part!=ImageEditor.this) return;
				editorPartActivated();
			}
			public void partDeactivated(IWorkbenchPart part){
				if(part!=ImageEditor.this) return;
				editorPartDeactivated();
			}
		};
		theSite.getPage().addPartListener(partListener);
		// A new-image input becomes a fresh document, while a file input is loaded. A read failure
		// is stored in initException rather than thrown, so the editor still opens and reports it
		// from createPartControl.
		if (theInput instanceof TempImageEditorInput)
			initTempImageInput((TempImageEditorInput)theInput);
		else
			initFileInput(theInput);

		// The document listener, the perspective switch and the workspace listener are set up only
		// when the image loaded. dispose uses the same test to skip removing them.
		if(initException==null){
			imageDocumentListener = new PropertyChangeListener(){
				public void propertyChange(final PropertyChangeEvent theEvt){
					// Document property events may arrive from the Swing side, so the dirty notice
					// is posted to the SWT display queue instead of being fired here.
					if(theEvt.getPropertyName().equals("changed")){ //$NON-NLS-1$
						SWTUtil.postOnDisplayQueue(new Runnable(){
							public void run(){
								firePropertyChange(IEditorPart.PROP_DIRTY); 
							}});
					}
				}
			};
			
			imageDocument.addPropertyChangeListener(imageDocumentListener);
			
			switchToImagePerspective();
			
			resourceChangeListener = new IEResourceChangeListener();
			ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceChangeListener);
		}
	}
	
	/**
	 * Accepts workspace files, file-system stores and new-image inputs, which are the input kinds
	 * that getImageFile and initTempImageInput can handle.
	 */
	protected boolean isInputAcceptable(IEditorInput theInput){
		if(!(theInput instanceof IFileEditorInput) 
				&&!(theInput instanceof FileStoreEditorInput)
				&&!(theInput instanceof TempImageEditorInput)){
			return false;
		}
		return true;
	}
	
	protected IAction getGlobalEditorAction(String theId){
		return getEditorSite().getActionBars().getGlobalActionHandler(theId);
	}
	
	protected void initFileInput(IEditorInput theInput) throws PartInitException{
	
		// getImageFile returns null only for other input types, and isInputAcceptable has already
		// rejected those.
		File imageFile = getImageFile(theInput);
		if (imageFile != null)
		{
			try
			{
				// Clearing the changed flag keeps a freshly opened image from showing as dirty. An
				// IOException is kept in initException instead of aborting init.
				imageDocument = IMEInterface.getDefault().createImageDocument(imageFile);
				if (imageDocument != null)
					imageDocument.setChanged(false);
				addCompositionListener();
			}
			catch(IOException ex)
			{
				initException = ex;
			}
		}
	}
	protected File getImageFile(IEditorInput theInput) {
		File imageFile = null;
		if (theInput instanceof IFileEditorInput) {
			IFileEditorInput theFileInput = (IFileEditorInput) theInput;
			imageFile = new File(theFileInput.getFile().getRawLocation().toOSString());
		} else if (theInput instanceof FileStoreEditorInput) {
			FileStoreEditorInput fileStoreInput = (FileStoreEditorInput) theInput;
			IPath filePath = TemporaryFileEditorInput.getPath(fileStoreInput);
			imageFile = new File(filePath.toOSString());
		}
		return imageFile;
	}
	/**
	 * When the input carries an image, the document wraps it and is marked changed. Otherwise the
	 * document is a blank image of the input's initial width and height, filled with a color
	 * chosen from the fill type.
	 */
	protected void initTempImageInput(TempImageEditorInput theTempInput) throws PartInitException{
		if (theTempInput.getImage() != null)
		{
			imageDocument = new CompositionDocument(IMEInterface.getDefault().getApplication(), theTempInput.getImage());
			// mark the new image as unsaved
			imageDocument.setChanged(true);
		}
		else
		{
			// we need to interpret the fill type now, use the
			// currently set background color instead where
			// required
			String fillType = theTempInput.getFillType();
			// -1 (opaque white) stays when the fill type is neither transparent nor background.
			int color = -1;
			
			// The fill type is compared against the localized wizard strings, so the input must
			// carry exactly the text from IMEMessages. A transparent fill gives color 0, a
			// background fill gives the application's current background color, and any other text
			// keeps -1.
			if (fillType.equals(IMEMessages.getString("imageeditor.wizard.new.filltype.transparent"))) //$NON-NLS-1$
				color = 0;
			else if (fillType.equals(IMEMessages.getString("imageeditor.wizard.new.filltype.background"))) //$NON-NLS-1$
				color = IMEInterface.getDefault().getApplication().getBgColor();

			imageDocument = new CompositionDocument(IMEInterface.getDefault().getApplication(), theTempInput.getInitialWidth(), theTempInput.getInitialHeight(), color);
		}
		addCompositionListener();
	}
	/**
	 * Only a CompositionDocument exposes a composition, so other document types send no
	 * composition events and imageChanged never runs for them.
	 */
	private void addCompositionListener() {
		if (imageDocument instanceof CompositionDocument)
		{
			CompositionDocument doc = (CompositionDocument)imageDocument;
			doc.getComposition().addCompositionListener(this);
		}
	}
	
	/**
	 * Runs each time this part becomes active. It does nothing in safe mode, when the Swing
	 * document window was never created.
	 */
	protected void editorPartActivated(){
		if(isInSafeMode()) return;
		
		//hide irrelevant items in main menu
		IContributionItem[] items = getEditorSite().getActionBars().getMenuManager().getItems();
		 if (items == null) return;
		
		 String ids[] = {
				 "navigate", //$NON-NLS-1$
				 "project", //$NON-NLS-1$
				 "org.eclipse.search.menu", //$NON-NLS-1$
				 "org.eclipse.ui.run", //$NON-NLS-1$
		 };
		
		// Only items that are visible at this moment are hidden and recorded, so repeated
		// activations do not record the same item twice.
		for(int i = 0; i < items.length; i++ ){
			IContributionItem item = items[i];
			if(item==null) continue;
			String id = item.getId();
			for(int j = 0; j < ids.length; j++){
				if(ids[j].equals(id)){
					if(item.isVisible()){
						item.setVisible(false);
						hiddenItems.add(item);
					}
				}
			}
		}
		// Invoking the activateWindow method below clears the dirty 
		// status of the image document so we need to remember it
		// and set it again to make sure the editor keeps an accurate
		// indication of whether there are unsaved changes to it.
		boolean changed = false;
		if (imageDocument != null)
			changed = imageDocument.isChanged();
		IMEInterface.getDefault().getApplication().activateWindow(imageDocumentWindow);
		if (imageDocument != null)
			imageDocument.setChanged(changed);
		// The thread is created at most once per activation. Deactivation finishes it and clears
		// the field, so the next activation starts a new one.
		if(marchingAntsThread==null){
			marchingAntsThread = IMEInterface.getDefault().getApplication().new MarchingAntsThread();
			marchingAntsThread.start();
		}
		ImageEditorUtil.refreshPartChildren(paletteViewProvider.getPaletteViewer().getRootEditPart());
		if (toolProperties != null)
			toolProperties.setActiveEditor(toolProperties, this);
		// pasteAction is non-null once createEditorActions has run. The handlers are registered
		// again because the editor site's action bars are shared and may hold another editor's
		// handlers.
		if (pasteAction != null)
			createGlobalHandlers();
		// The text tool comes from the application-wide tool list, so each activation points it
		// back at this editor.
		if (textTool != null)
			textTool.setActiveEditor(this);
	}
	
	/**
	 * Restores exactly the menu items hidden by the last activation, then stops the
	 * MarchingAntsThread.
	 */
	protected void editorPartDeactivated(){
		for(Iterator i = hiddenItems.iterator();i.hasNext();){
			IContributionItem item = (IContributionItem)i.next();
			item.setVisible(true);
		}
		hiddenItems.clear();
		if(marchingAntsThread!=null) marchingAntsThread.finish();
		marchingAntsThread = null;
	}
	
	/**
	 * Runs when the workbench reports this part closed. It detaches the dirty listener and closes
	 * the Swing window on the AWT event thread, then sends selection listeners a final selection.
	 */
	protected void editorPartClosed(){
		if(!isInSafeMode()){
			if(imageDocument!=null)
				imageDocument.removePropertyChangeListener(imageDocumentListener);
			imageDocumentListener = null;
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					if(imageDocumentWindow!=null)
						imageDocumentWindow.closeWindow(false);
				}
			});
		}
		hiddenItems.clear();
		hiddenItems = null;
		if(marchingAntsThread!=null){
			marchingAntsThread.finish();
			marchingAntsThread = null;
		}

		// Listeners receive a selection that no longer holds this editor's composite image.
		fireCloseSelectionChanged();
	}
	
	/**
	 * An editor whose image failed to load has no document and is never dirty, so closing it asks
	 * no save question.
	 */
	public boolean isDirty(){
		if (imageDocument == null) return false;
		return imageDocument.isChanged();
	}
	public boolean isSaveAsAllowed(){
		return true;
	}
	
	/**
	 * Safe mode means createPartControl returned before building the Swing window, either after a
	 * load error or after a Throwable from vU.AP__111164asdfae2342fa. In that mode getAdapter and
	 * editorPartActivated do nothing.
	 */
	private boolean isInSafeMode(){
		if(imageDocumentWindow==null) return true;
		return false;
	}
	
	public void createPartControl(Composite theParent) {
		// A load failure shows an error and arranges for this editor to close; no controls are
		// built.
		if(initException!=null){
			displayInitProblem(theParent.getShell());
			return;
		}
		// Any Throwable here puts a ProLicenseSafeModeComposite in place of the editor area and
		// leaves imageDocumentWindow null, which puts the part in safe mode.
		try {
		    vU.AP__111164asdfae2342fa(true);
		} catch (Throwable e) {
		    new ProLicenseSafeModeComposite(theParent, SWT.NONE);
		    return;
		}
		
		Composite root = createRoot(theParent);

		// The palette provider is created inline and kept in paletteViewProvider, which
		// createPaletteActions and editorPartActivated read later.
		paletteComposite = new FlyoutPaletteComposite(
				root, 
				SWT.BORDER, 
				getSite().getPage(), 
				paletteViewProvider = createPaletteViewProvider(), 
				getFlyoutPreferences());
		
		paletteComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// SWT.EMBEDDED lets this composite host the AWT frame, and NO_BACKGROUND keeps SWT from
		// painting over it.
		final Composite embedded = new Composite(paletteComposite, SWT.EMBEDDED | SWT.NO_BACKGROUND);
		embedded.setLayout(new GridLayout());
		embedded.setLayoutData(new GridData(GridData.FILL_BOTH));
		paletteComposite.setGraphicalControl(embedded);
		// Avoid flickering.
		try
	    {
			// The property is set for the whole JVM, so it affects every AWT component in the
			// process, not only this editor.
			System.setProperty("sun.awt.noerasebackground", "true");  //$NON-NLS-1$//$NON-NLS-2$
	    }
	    catch(NoSuchMethodError ex) { }
	    catch(Exception ex) { }
		
		swt_awt_Frame = SWT_AWT.new_Frame(embedded);
		// On SWT activation, focus is requested for the AWT frame on the AWT event thread, so
		// keyboard input reaches the Swing image window.
		embedded.addListener(SWT.Activate, new Listener(){
			public void handleEvent(Event event){
				if(event.type == SWT.Activate && swt_awt_Frame!=null)
					SwingUtilities.invokeLater(new Runnable(){
						public void run(){
							swt_awt_Frame.requestFocus();
						}
					});
			}
		});
			
		// Avoid flickering.
		swt_awt_Panel = new Panel(new BorderLayout()){
			public void update(Graphics g){
				super.update(g);
				paintAll(g);
			}
		};
		
		swt_awt_Frame.add(swt_awt_Panel);
		// The JRootPane gives the Swing document window a content pane inside the plain AWT panel.
		rootPane = new JRootPane();
		swt_awt_Panel.add(rootPane);
		rootContentPane = rootPane.getContentPane();
		// Setting this field ends safe mode; the actions and the palette are built only after it
		// exists.
		imageDocumentWindow = IMEInterface.getDefault().createDocumentWindow(this.imageDocument, rootContentPane);
		swt_awt_Frame.validate();
		createEditorActions();
		createPaletteActions();
		// Registers this editor as the site's selection provider, so the composite image returned
		// by getSelection reaches workbench selection listeners.
		getSite().setSelectionProvider(this);
	}
	
	/**
	 * The editor is closed from the partOpened callback, after creation has finished. The listener
	 * removes itself first, so it acts only once.
	 */
	private void displayInitProblem(Shell shell) {
		final IPartService partService = getEditorSite().getWorkbenchWindow().getPartService();
		partService.addPartListener(new IPartListener(){
			public void partOpened(IWorkbenchPart part) {
				if(part==ImageEditor.this){
					partService.removePartListener(this);
					EditorUtil.closeEditorForInput(getEditorInput(), false);
				}
			}
			public void partActivated(IWorkbenchPart part) {}
			public void partBroughtToTop(IWorkbenchPart part) {}
			public void partClosed(IWorkbenchPart part) {}
			public void partDeactivated(IWorkbenchPart part) {}
			
		});
		// The error is logged before the modal dialog opens; the dialog then blocks until the user
		// presses OK.
		ImageEditorPlugin.getDefault().log("Image Loading Error", initException, IStatus.ERROR); //$NON-NLS-1$
		new MessageDialog(shell, 
			Messages.getString("ImageEditor_loading_error_title"),//$NON-NLS-1$
			null, 
			Messages.getString("ImageEditor_loading_error_dialog"),//$NON-NLS-1$
			MessageDialog.ERROR, 
			new String[]{"OK"},  //$NON-NLS-1$
			0).open();
		
	}
	/**
	 * Zero margins and spacing let the palette composite fill the editor area edge to edge.
	 */
	private static Composite createRoot(Composite parent){
		Composite root = new Composite(parent, SWT.NONE);
		GridLayout grid = new GridLayout();
		
		grid.marginWidth = 0;
		grid.marginHeight = 0;
		grid.verticalSpacing = 0;
		grid.horizontalSpacing = 0;
		root.setLayout(grid);
		return root;
	}
	private PaletteViewerProvider createPaletteViewProvider(){
		return new PaletteViewerProvider(new PaletteRoot());
	}
	private FlyoutPaletteComposite.FlyoutPreferences getFlyoutPreferences(){
		return new ImageEditorPalettePreferences();
	}
	/**
	 * Maps nine workbench actions onto this editor's actions, including Delete onto the clear
	 * action, then updates the action bars so menus and toolbars pick up the new handlers.
	 */
	private void createGlobalHandlers(){
		IActionBars actionBars = getEditorSite().getActionBars();
		actionBars.setGlobalActionHandler(ActionFactory.REVERT.getId(), revertAction);
		actionBars.setGlobalActionHandler(ActionFactory.PRINT.getId(), printAction);
		actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), undoAction);
		actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), redoAction);
		actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), cutAction);
		actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), copyAction);
		actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), pasteAction);
		actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), selectAllAction);
		actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), clearAction);
		actionBars.updateActionBars();
	}
	/**
	 * Only print and selectAll are enabled here. The filter menu is filled before the global
	 * handlers are registered.
	 */
	protected void createEditorActions(){
		revertAction = new ImageControllerAction(this, "revert", Messages.getString("ImageEditor_Revert")); //$NON-NLS-1$ //$NON-NLS-2$
		printAction = new ImageControllerAction(this, "print", Messages.getString("ImageEditor_Print")); //$NON-NLS-1$ //$NON-NLS-2$
		printAction.setEnabled(true);
		undoAction = new ImageControllerAction(this, "undo", Messages.getString("ImageEditor_Undo")); //$NON-NLS-1$ //$NON-NLS-2$
		redoAction = new ImageControllerAction(this, "redo", Messages.getString("ImageEditor_Redo")); //$NON-NLS-1$ //$NON-NLS-2$
		cutAction = new ImageControllerAction(this, "cut", Messages.getString("ImageEditor_Cut")); //$NON-NLS-1$ //$NON-NLS-2$
		copyAction = new ImageControllerAction(this, "copy", Messages.getString("ImageEditor_Copy")); //$NON-NLS-1$ //$NON-NLS-2$
		pasteAction = new ImageControllerAction(this, "paste", Messages.getString("ImageEditor_Paste")); //$NON-NLS-1$ //$NON-NLS-2$
		selectAllAction = new ImageControllerAction(this, "selectAll", Messages.getString("ImageEditor_Select_All")); //$NON-NLS-1$ //$NON-NLS-2$
		selectAllAction.setEnabled(true);

		IMenuManager menu = getEditorSite().getActionBars().getMenuManager();
		
		clearAction = new ImageControllerAction(this, "clear", Messages.getString("ImageEditor_Clear")); //$NON-NLS-1$ //$NON-NLS-2$
		
		addFiltersToMenu(menu);
		
		createGlobalHandlers();
	}
	protected void addFiltersToMenu(IMenuManager theMenu) {
		// A filter menu with this id must already be contributed, because the result is used
		// without a null check.
		IMenuManager filterMenu = (IMenuManager) theMenu.find("com.privavik.eclipse.imageeditor.menu.filter");
		filterMenu.add(new Separator());
		CompositionController.FilterAction[] filters = ((CompositionController)getImageDocument().getController()).getFilters();
		for (int i = 0; i < filters.length; i++) {
			CompositionController.FilterAction filter = filters[i];
			String name = (String)filter.getValue("Name"); //$NON-NLS-1$
			
			// Split the name into group and filter name
			String parts[] = name.split("/");
			String group = parts[0];
			String filterName = parts[1];
			
			// Try to find the grouping
			IContributionItem item = null;
			IMenuManager groupMenu = null;
			item = filterMenu.find(group);
			// A group submenu is created only once, in the "filters" group of the filter menu,
			// with its name as both label and id. Later filters of the same group reuse it.
			if (item == null) {
				filterMenu.appendToGroup("filters", new MenuManager(group, group)); //$NON-NLS-1$
				groupMenu = ((IMenuManager)filterMenu.find(group));
			} else {
				groupMenu = (IMenuManager)item;
			}
			// The lookup uses the full name, so a filter already present under that id is not
			// added again when this method runs once more.
			item = groupMenu.find(name);
			if (item == null) {
				// New Filter for this group, add it
				groupMenu.add(new FilterImageAction(this, filter, name, filterName));
			}
		}
	}
	/**
	 * Builds two groups in the palette root: one entry for each application tool, and a separate
	 * group that holds the tool-properties entry.
	 */
	protected void createPaletteActions(){
		paletteViewProvider.getPaletteViewer().getPaletteViewerPreferences().setLayoutSetting(PaletteViewerPreferences.LAYOUT_ICONS);
		
		PaletteRoot paletteRoot = paletteViewProvider.getPaletteViewer().getPaletteRoot();
		toolboxPaletteGroup = new PaletteGroup(Messages.getString("ImageEditor_Toolbox")); //$NON-NLS-1$
		paletteRoot.add(toolboxPaletteGroup);
		for (Iterator iter = IMEInterface.getDefault().getApplication().getPluginTools().iterator(); iter.hasNext();)
		{
			Tool tool = (Tool)iter.next();
			ImageToolPaletteEntry entry = new ImageToolPaletteEntry(tool);
			toolboxPaletteGroup.add(entry);
			// The arrow and text tool entries are kept so that setArrowTool can select the arrow
			// tool and activation can rebind the text tool. If no such tool exists, these fields
			// stay null.
			if (tool instanceof ArrowsTool)
			{
				arrowToolEntry = entry;
				arrowTool = tool;
			}
			if (tool instanceof TextTool)
			{
				textToolEntry = entry;
				textTool = (TextTool)tool;
				textTool.setActiveEditor(this);
			}
		}
		
		PaletteGroup toolPropertiesGroup = new PaletteGroup(""); //$NON-NLS-1$
		paletteRoot.add(toolPropertiesGroup);
		
		toolProperties = new ToolPropertiesAction();
		String label = IMEMessages.getString("imageeditor.palette.toolproperties.label"); //$NON-NLS-1$
	    toolProperties.setText(label);
	    toolProperties.setToolTipText(label);
	    toolProperties.setDescription(label);
	    
	    toolProperties.setActiveEditor(toolProperties, this);
	    // The entry listens to the action's property changes so that it follows the action's
	    // state; dispose removes this listener.
	    toolPropertyEntry = new ImageToolPaletteEntry(toolProperties, true);
	    toolProperties.addPropertyChangeListener(toolPropertyEntry);
	    toolPropertiesGroup.add(toolPropertyEntry);
	}
	/**
	 * Focus is requested on the AWT event thread because the frame is an AWT component. Before
	 * createPartControl, or in safe mode, the frame is null and nothing happens.
	 */
	public void setFocus(){
		if(swt_awt_Frame!=null) {
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					swt_awt_Frame.requestFocus();
				}
			});
		}
	}
	public CompositionApplication getImageApplication(){
		return IMEInterface.getDefault().getApplication();
	}
	/**
	 * In safe mode every adapter is null, including those the superclass would return. The
	 * property sheet page is created on the first request and the same instance is returned
	 * afterwards.
	 */
	@Override
	public Object getAdapter(Class theClass){
		if(isInSafeMode())
			return null;
		
		Object adapter = null;
		if(IPropertySheetPage.class.equals(theClass)){
			if(propertySheetPage==null)
				propertySheetPage = new IMEPropertySheetPage();
			adapter = propertySheetPage;
		}else if(DocumentWindow.class.equals(theClass)){
			return imageDocumentWindow;
		}
		if(adapter!=null) return adapter;
		return super.getAdapter(theClass);
	}
	
	public Document getImageDocument() {
		return imageDocument;
	}
	
	public DocumentWindow getImageDocumentWindow(){
		return imageDocumentWindow;
	}
	
	/**
	 * The switch runs in a Job that at once posts its work back to the display queue, so the
	 * question dialog appears after init has returned rather than during editor creation.
	 */
	private void switchToImagePerspective() {
		Job job = new Job(""){ //$NON-NLS-1$
			protected IStatus run(IProgressMonitor theMonitor) {
				SWTUtil.postOnDisplayQueue(new Runnable(){
					public void run(){
						try{
							if(!shouldSwitchToImagePerspective())
								return;
							
							IWorkbenchWindow window = Util.getWorkbench().getActiveWorkbenchWindow();
							Util.getWorkbench().showPerspective(
									"com.privavik.eclipse.imageeditor.perspective",  //$NON-NLS-1$
									window);
						}catch (WorkbenchException ex){
							ImageEditorPlugin.getDefault().log(ex.getMessage(), ex, IStatus.ERROR);
						}
					}
				});
				theMonitor.done();
				return Util.getOKStatus();
			}
		};
		// With no scheduling rule the job never waits on workspace locks, and INTERACTIVE priority
		// runs it ahead of background jobs.
		job.setRule(null);
		job.setPriority(Job.INTERACTIVE);
		job.schedule();
	}
		
	/**
	 * Returns false when the image perspective is already active. Without prompting, only a stored
	 * "always" switches, while "never" or any other stored value does not; with prompting, the
	 * user's answer decides.
	 */
	private boolean shouldSwitchToImagePerspective() {
		boolean shouldSwitch = false;
		IPerspectiveDescriptor  currentPerspective = null;
		try {
			currentPerspective = Util.getActivePage().getPerspective();
			if (currentPerspective != null && "com.privavik.eclipse.imageeditor.perspective".equals(currentPerspective.getId())) //$NON-NLS-1$
				return false;
		} catch (Exception ex) {
			// ignore possible exceptions
		}
		
		IPreferenceStore store = ImageEditorPlugin.getDefault().getPreferenceStore();
		String pref = store.getString(ImageEditorPlugin.SWITCH_PERSPECTIVE_PREF);
		boolean shouldPrompt = store.getBoolean(ImageEditorPlugin.PROMPT_SWITCH_PERSPECTIVE_PREF);
		
		if (!shouldPrompt) {
			if ("never".equals(pref)) //$NON-NLS-1$
				shouldSwitch = false;
			else if ("always".equals(pref)) //$NON-NLS-1$
				shouldSwitch = true;
		} else {
			// With the store and key passed in, MessageDialogWithToggle writes "always" or "never"
			// to SWITCH_PERSPECTIVE_PREF when the toggle is checked and Yes or No is pressed. That
			// is the value the non-prompt branch reads on later calls.
			MessageDialogWithToggle dialog = MessageDialogWithToggle.openYesNoQuestion(
					Util.getActiveShell(), 
					Messages.getString("ImageEditor_MyEclipse"),  //$NON-NLS-1$
					IMEMessages.getString(SWITCH_PERSPECTIVE_KEY),
					Messages.getString("ImageEditor_Remember_this_decision"), //$NON-NLS-1$ 
					false,
					store, 
					ImageEditorPlugin.SWITCH_PERSPECTIVE_PREF);
			switch (dialog.getReturnCode())
			{
			case IDialogConstants.YES_ID:
				shouldSwitch = true;
				break;
				
			case IDialogConstants.NO_ID:
				shouldSwitch = false;
				break;
				
			case IDialogConstants.CANCEL_ID:
			default:
				// Closed dialog
				shouldSwitch = false;
				break;
			}
			// Turning prompting off makes later calls use the stored decision without asking.
			if (dialog.getToggleState()) {
				store.setValue(ImageEditorPlugin.PROMPT_SWITCH_PERSPECTIVE_PREF, false);
			}
		}
		return shouldSwitch;
	}
	public ArrayList getFileFormats() {
		return fileFormats;
	}
	
	/**
	 * Releases listeners and SWT-side objects at once, then defers the Swing teardown to the AWT
	 * event thread, where the document window lives. After a load failure only the part listener
	 * is removed, because nothing else was set up.
	 */
	public void dispose(){
		super.dispose();
		
		if(partListener != null) {
			getSite().getPage().removePartListener(partListener);
		}
		partListener = null;
		
		// nothing else was set up if initialization failed
		if(initException!=null) 
			return;
			
		if(selectionChangedListeners!=null){
			selectionChangedListeners.clear();
			selectionChangedListeners = null;
		}
		
		if (resourceChangeListener != null)
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceChangeListener);
		resourceChangeListener = null;

		if(toolProperties!=null){
			toolProperties.removePropertyChangeListener(toolPropertyEntry);
			toolProperties.dispose();
			toolProperties = null;
			toolPropertyEntry = null;
		}
		
		disposeImageControllerAction(clearAction);
		disposeImageControllerAction(copyAction);
		disposeImageControllerAction(cutAction);
		disposeImageControllerAction(pasteAction);
		disposeImageControllerAction(printAction);
		disposeImageControllerAction(redoAction);
		disposeImageControllerAction(revertAction);
		disposeImageControllerAction(selectAllAction);
		disposeImageControllerAction(undoAction);
		
		clearAction = null;
		copyAction = null;
		cutAction = null;
		pasteAction = null;
		printAction = null;
		redoAction = null;
		revertAction = null;
		selectAllAction = null;
		undoAction = null;
		
		if (paletteComposite != null) {
			paletteComposite.dispose();
			paletteComposite = null;
		}		
		toolboxPaletteGroup = null;
		
		// Runs later on the AWT event thread, so SWT code may still read these fields until then.
		// It clears every composition listener, this editor included, before dropping the
		// composition.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				IMEInterface.getDefault().disposeDocument(imageDocumentWindow, rootContentPane);
				if (imageDocument instanceof CompositionDocument)
				{
					CompositionDocument doc = (CompositionDocument)imageDocument;
					Composition composition = doc.getComposition();
					if (composition != null)
					{
						composition.getCompositionListeners().clear();
						doc.setComposition(null);
					}
				}
				imageDocument = null;
				imageDocumentWindow = null;
				
				if (paletteViewProvider != null) {
					paletteViewProvider.dispose();
					paletteViewProvider = null;
				}
				
				propertySheetPage = null;
				
				if (textTool != null)
				{
					textTool.setActiveEditor(null);
					textTool = null;
				}
				textToolEntry = null;
				arrowToolEntry = null;
				arrowTool = null;
				
				if (swt_awt_Frame != null) {
					swt_awt_Frame.removeAll();
					swt_awt_Frame.dispose();
					swt_awt_Frame = null;
				}
				if ( swt_awt_Panel != null ){
					swt_awt_Panel.removeAll();
					swt_awt_Panel = null;
				}
				
				if (rootContentPane != null) {
					rootContentPane.removeAll();
					rootContentPane = null;
				}
				
				if (rootPane != null) {
					rootPane.removeAll();
					rootPane = null;
				}
				
			}
		});
	}
	
	private void disposeImageControllerAction(ImageControllerAction action){
		if(action!=null) action.dispose();
	}
	
	/**
	 * Returns the index in fileFormats of the document's format, compared by identity, and
	 * otherwise falls back to PNG's index or 0. With writable formats [JPEG, PNG, GIF], a GIF
	 * document gives 2, a document with no format gives 1, and a format not in the list also gives
	 * 1. Without PNG in the list, the fallback is 0.
	 */
	public int getFileFormatIndex()
	{
		CompositionDocument doc = (CompositionDocument)getImageDocument();
	    if (doc == null)
	    	return 0;

	    FileFormat format = doc.getFileFormat();
    	int indexDefault = 0;
    	for (Iterator iter = fileFormats.iterator(); iter.hasNext();)
    	{
    		FileFormat fileFormat = (FileFormat) iter.next();
    		if (fileFormat instanceof FileFormatPNG)
    		{
    			indexDefault = fileFormats.indexOf(fileFormat);
    			break;
    		}
    	}
	    if (format == null)
	    	return indexDefault;

	    for (Iterator iter = fileFormats.iterator(); iter.hasNext();)
	    {
	    	FileFormat fileFormat = (FileFormat) iter.next();
	    	if (fileFormat == format)
	    	{
	    		return fileFormats.indexOf(fileFormat);
	    	}
	    }
	    return indexDefault;
	}

	/**
	 * Follows workspace changes to this editor's own file. Deleting the file closes the editor
	 * without saving, and moving it rebinds the document and the input to the new path; other
	 * inputs and other kinds of change are ignored.
	 */
	private class IEResourceChangeListener implements IResourceChangeListener{
		public IEResourceChangeListener(){
		}
		/**
		 * Returns null for inputs that are not workspace files, which makes isEditorFile return
		 * false.
		 */
		private IPath getFilePath(){
			if (!(getEditorInput() instanceof IFileEditorInput)) 
				return null;
			IFileEditorInput input = (IFileEditorInput) getEditorInput();
			IFile file = input.getFile();
			return file.getFullPath();
		}
		public boolean isEditorFile(IResource resource){
			if(resource == null) return false;
	
			IPath resourcePath = resource.getFullPath();
			IPath filePath = getFilePath();
			if(filePath == null) return false;
	
			return filePath.equals(resourcePath);
		}
		public void resourceChanged(IResourceChangeEvent event){
			if(!(getEditorInput() instanceof IFileEditorInput)) return;
	
			IResourceDeltaVisitor visitor = new IResourceDeltaVisitor(){
				public boolean visit(IResourceDelta delta) throws CoreException {
					IResource resource = delta.getResource();
					
					// Folders and projects return true so the visitor goes down to their files;
					// each file stops the descent.
					if(resource.getType()!=IResource.FILE)
						return true;
					
					if(!isEditorFile(resource))
						return false;
					
					// Only removals are handled; changes to the file's content are ignored, and
					// the editor keeps its in-memory image.
					if(delta.getKind() == IResourceDelta.REMOVED){
						if((delta.getFlags() & IResourceDelta.MOVED_TO) == 0){
							//the resource has been deleted
							Display.getDefault().asyncExec(new Runnable(){public void run(){
								getSite().getPage().closeEditor(ImageEditor.this, false);
							}});
						}else if((delta.getFlags() & IResourceDelta.MOVED_TO) != 0){
							//the resource has been moved
							IPath filePath = delta.getMovedToPath();
						    IWorkspace workspace= ResourcesPlugin.getWorkspace();
							IFile file = workspace.getRoot().getFile(filePath);
							FileEditorInput newInput = new FileEditorInput(file);
							
							// file name field is cached on ImageDocument
							// need to update it

							CompositionDocument doc = (CompositionDocument)imageDocument;
							File inputFile = null;
							{
								FileEditorInput fileInput = newInput;
								inputFile = new File(fileInput.getFile().getRawLocation().toOSString());
							}
							doc.setFile(inputFile);
							// A move does not change the pixels, so the document keeps its changed flag.
							doc.setChanged(doc.isChanged());
							
							// the change may arrive off the UI thread, so the part is updated on it
							Display.getDefault().asyncExec(new Runnable(){public void run(){
								setInput(newInput);
								setPartName(getEditorInput().getName());
								setTitleToolTip(getEditorInput().getToolTipText());
								firePropertyChange(IEditorPart.PROP_INPUT); 
							}});
							
						}
						return false;
					}
					return false;
				}
			};
			try{
				// A null delta leaves nothing to visit, and a CoreException from the visit is
				// dropped.
				if(event.getDelta()!=null)
					event.getDelta().accept(visitor);
			}catch(CoreException ex){
			}
		}
	}
	/**
	 * Runs later on the UI thread and needs arrowToolEntry from createPaletteActions. After the
	 * entry's action runs, applying the viewer's current selection again makes the viewer notify
	 * its listeners once more.
	 */
	public void setArrowTool() {
	    Runnable runnable = new Runnable() {
	        public void run() {
	            arrowToolEntry.executeAction();
	            PaletteViewer viewer = paletteViewProvider.getPaletteViewer();
	            viewer.setSelection(viewer.getSelection());
	        }
	    };
	    Display.getDefault().asyncExec(runnable);
	}
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		if (selectionChangedListeners != null)
			selectionChangedListeners.add(listener);
	}
	/**
	 * Wraps the composite image in a StructuredSelection. Returns null when there is no document
	 * or it is not a CompositionDocument, as after the Swing teardown in dispose.
	 */
	public ISelection getSelection() {
		if (imageDocument instanceof CompositionDocument)
		{
			CompositionDocument doc = (CompositionDocument)imageDocument;
			return new StructuredSelection(doc.getComposition().getCompositeImage());
		}
		return null;
	}
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		if (selectionChangedListeners != null)
			selectionChangedListeners.remove(listener);
	}
	public void setSelection(ISelection selection) {
		// do nothing, we can't set the selection
		return;
	}
	/**
	 * The event and its selection are built once, at call time. Each listener is called in its own
	 * asyncExec, so the calls run later on the UI thread in listener order, and selectionStarted
	 * is true around only one listener call at a time.
	 */
	public void fireSelectionChanged() {
		final SelectionChangedEvent event = new SelectionChangedEvent(this, getSelection());
		Object [] listeners = selectionChangedListeners.getListeners();
		for (int i = 0; i < listeners.length; ++i) {
			final ISelectionChangedListener l = (ISelectionChangedListener) listeners[i];
			Display display = Display.getDefault();
			display.asyncExec(new Runnable() {
				public void run()
				{
					selectionStarted = true;
					l.selectionChanged(event);
					selectionStarted = false;
				}
			});
		}
	}
	public void fireCloseSelectionChanged() {
		// Listeners receive a selection that holds a new plain Object instead of the composite
		// image.
		final SelectionChangedEvent event = new SelectionChangedEvent(this, new StructuredSelection(new Object()));
		Object [] listeners = selectionChangedListeners.getListeners();
		for (int i = 0; i < listeners.length; ++i) {
			final ISelectionChangedListener l = (ISelectionChangedListener) listeners[i];
			Display display = Display.getDefault();
			display.asyncExec(new Runnable() {
				public void run()
				{
					selectionStarted = true;
					l.selectionChanged(event);
					selectionStarted = false;
				}
			});
		}
	}
	/**
	 * Fires selection changes only when this is the active editor, so edits in a background editor
	 * do not update selection listeners. selectionStarted blocks only composition events raised
	 * synchronously by a listener that is being notified.
	 */
	public void imageChanged(CompositionEvent e) {
		// ignore changes caused while notifying selection listeners
		if (selectionStarted)
			return;

		IEditorPart activeEditor = getEditorSite().getPage().getActiveEditor();
		if (activeEditor != null && activeEditor == this)
			fireSelectionChanged();
	}
}
