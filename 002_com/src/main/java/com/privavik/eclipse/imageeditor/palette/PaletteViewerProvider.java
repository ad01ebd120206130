package com.privavik.eclipse.imageeditor.palette;

import com.privavik.eclipse.imageeditor.ImageEditorPlugin;

import org.eclipse.gef.EditDomain;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * Makes the palette viewers of one editor, all over the same root, and remembers the last one.
 */
public class PaletteViewerProvider extends org.eclipse.gef.ui.palette.PaletteViewerProvider {

	private PaletteViewer paletteViewer;

	public PaletteViewerProvider(PaletteRoot theRoot) {
		super(new EditDomain());
		getEditDomain().setPaletteRoot(theRoot);
	}

	public PaletteViewer createPaletteViewer(Composite theParent) {
		paletteViewer = super.createPaletteViewer(theParent);
		return paletteViewer;
	}

	protected void configurePaletteViewer(PaletteViewer theViewer) {
		super.configurePaletteViewer(theViewer);
		theViewer.setPaletteViewerPreferences(ImageEditorPlugin.getDefault().getImageEditorPaletteViewerPreferences());
	}

	public PaletteViewer getPaletteViewer() {
		return paletteViewer;
	}

	/**
	 * Drops the viewer; its control goes with the editor's widgets. Touches no widget, so it may
	 * run off the display thread.
	 */
	public void dispose() {
		paletteViewer = null;
	}
}
