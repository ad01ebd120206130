package com.privavik.eclipse.imageeditor;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The Image perspective: the editor area with the Properties view beside it.
 */
public class ImageEditorPerspectiveFactory implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout theLayout) {
		theLayout.addView(IPageLayout.ID_PROP_SHEET, IPageLayout.RIGHT, 0.75f, theLayout.getEditorArea());
	}
}
