/*
 * Menu action that runs one Swing export and reports the outcome in SWT. The export runs on the
 * Swing event thread, and its boolean result is then posted to the SWT display queue. There,
 * success lets the editor finish its save-as, and failure shows an error dialog. A null export
 * action makes running this do nothing.
 */
package com.privavik.eclipse.imageeditor.action;

import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.imageeditor.IMEMessages;
import com.privavik.eclipse.imageeditor.Messages;
import com.privavik.eclipse.imageeditor.editor.ImageEditor;
import com.jhlabs.ie.CompositionController;

import javax.swing.SwingUtilities;

import org.eclipse.jface.dialogs.MessageDialog;

public class ExportImageAction extends ImageEditorAction
{
	private CompositionController.ExportAction exportAction;
	private ImageEditor imageEditor;
	
	public ExportImageAction(ImageEditor theEditor,CompositionController.ExportAction theAction,String theExportId,String theName)
	{
		super(theName);
		setId(theExportId);
		setText(theName);
		exportAction = theAction;
		imageEditor = theEditor;
	}
	
	public void basicRun()
	{
		if (exportAction != null)
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					// A one-element array lets the SWT runnable read the result computed here,
					// because a local captured by an inner class must be final.
					final boolean[] result = new boolean[1];
					result[0] = exportAction.doExport();
					
					// Dialogs and editor calls must run on the SWT UI thread, so the outcome is
					// handed over rather than acted on from the Swing thread.
					SWTUtil.postOnDisplayQueue( new Runnable()
					{						
						public void run()
						{							
							if (result[0])
								finishExport();
							else
							{
								MessageDialog.openError(Util.getActiveShell(), 
										Messages.getString("ExportImageAction_MyEclipse_Image_Editor"), //$NON-NLS-1$
										IMEMessages.getString("imageeditor.export.image.error")); //$NON-NLS-1$
							}
						}
					});
				}
			});
	}
	
	protected void finishExport()
	{
		imageEditor.finishSaveAs();
	}
}
