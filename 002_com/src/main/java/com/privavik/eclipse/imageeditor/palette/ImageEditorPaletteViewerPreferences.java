package com.privavik.eclipse.imageeditor.palette;

import com.privavik.eclipse.imageeditor.ImageEditorPlugin;

import org.eclipse.gef.ui.palette.DefaultPaletteViewerPreferences;

/**
 * The palette viewers' layout, icon size and font, kept in the plug-in's preference store.
 */
public class ImageEditorPaletteViewerPreferences extends DefaultPaletteViewerPreferences {

	public ImageEditorPaletteViewerPreferences() {
		super(ImageEditorPlugin.getDefault().getPreferenceStore());
	}
}
