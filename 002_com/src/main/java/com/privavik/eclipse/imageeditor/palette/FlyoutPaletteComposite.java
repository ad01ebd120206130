/*
 * Builds GEF's flyout palette by handing the parent, style, workbench page, palette viewer
 * provider and stored preferences unchanged to the superclass constructor.
 */
package com.privavik.eclipse.imageeditor.palette;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;

public class FlyoutPaletteComposite extends org.eclipse.gef.ui.palette.FlyoutPaletteComposite {

	public FlyoutPaletteComposite(Composite theParent, int theStyle, IWorkbenchPage thePage,
			PaletteViewerProvider theProvider, FlyoutPreferences thePreferences) {
		super(theParent, theStyle, thePage, theProvider, thePreferences);
	}
}
