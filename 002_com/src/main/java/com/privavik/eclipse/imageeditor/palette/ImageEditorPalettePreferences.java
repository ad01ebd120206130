/*
 * Each getter reads one int key from the plug-in's preference store, and the matching setter
 * writes that key, so the dock side, state and width the flyout saves come back on its next read.
 */
package com.privavik.eclipse.imageeditor.palette;

import com.privavik.eclipse.imageeditor.ImageEditorPlugin;

import org.eclipse.gef.ui.palette.FlyoutPaletteComposite.FlyoutPreferences;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Keeps the palette's side, state and width in the plug-in's preferences. An unset value reads 0,
 * which the flyout replaces with its own default.
 */
public class ImageEditorPalettePreferences implements FlyoutPreferences {

	/**
	 * Fetched on every call rather than kept, so each read and write reaches the plug-in's store
	 * as it is at that moment.
	 */
	private IPreferenceStore getStore() {
		return ImageEditorPlugin.getDefault().getPreferenceStore();
	}

	public int getDockLocation() {
		return getStore().getInt(ImageEditorPlugin.PROPERTY_PALETTE_POSITION);
	}

	public int getPaletteState() {
		return getStore().getInt(ImageEditorPlugin.PROPERTY_PALETTE_STATE);
	}

	public int getPaletteWidth() {
		return getStore().getInt(ImageEditorPlugin.PROPERTY_PALETTE_WIDTH);
	}

	public void setDockLocation(int theLocation) {
		getStore().setValue(ImageEditorPlugin.PROPERTY_PALETTE_POSITION, theLocation);
	}

	public void setPaletteState(int theState) {
		getStore().setValue(ImageEditorPlugin.PROPERTY_PALETTE_STATE, theState);
	}

	public void setPaletteWidth(int theWidth) {
		getStore().setValue(ImageEditorPlugin.PROPERTY_PALETTE_WIDTH, theWidth);
	}
}
