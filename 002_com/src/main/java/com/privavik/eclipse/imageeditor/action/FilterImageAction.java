/*
 * Menu action that applies one image filter by performing the given filter action on the Swing
 * event thread; when that action is null, running does nothing.
 */
package com.privavik.eclipse.imageeditor.action;

import com.privavik.eclipse.imageeditor.editor.ImageEditor;
import com.jhlabs.ie.CompositionController;

import javax.swing.SwingUtilities;

public class FilterImageAction extends ImageEditorAction
{
	private CompositionController.FilterAction filterAction;
	private ImageEditor imageEditor;
	
	public FilterImageAction(ImageEditor theEditor, CompositionController.FilterAction theAction, String theFilterId, String theName)
	{
		super(theName);
		setId(theFilterId);
		setText(theName);
		filterAction = theAction;
		imageEditor = theEditor;
	}
	
	public void basicRun()
	{
		if (filterAction != null)
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					// No event exists on this path, so the filter action receives null as its
					// ActionEvent.
					filterAction.actionPerformed(null);
				}
			});
	}
}
