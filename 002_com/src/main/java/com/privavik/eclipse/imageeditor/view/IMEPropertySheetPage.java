/*
 * Gives the property sheet a provider that wraps each selected BufferedImage in a read-only source
 * with four properties. The KEYS strings serve both as property ids and as message keys for the
 * labels, and getPropertyValue picks the value by which id it receives. Objects that are not
 * BufferedImages get no source.
 */
package com.privavik.eclipse.imageeditor.view;

import com.privavik.eclipse.imageeditor.Messages;

import java.awt.image.BufferedImage;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.PropertySheetPage;

/**
 * Shows the size, type and alpha of the composite image that the editor's selection holds.
 */
public class IMEPropertySheetPage extends PropertySheetPage {

	/**
	 * Indexed by BufferedImage.getType(), whose constants run from TYPE_CUSTOM at 0 to
	 * TYPE_BYTE_INDEXED at 13; for example TYPE_INT_ARGB, which is 2, shows as "INT_ARGB".
	 */
	private static final String[] TYPES = { "Custom", "INT_RGB", "INT_ARGB", "INT_ARGB_PRE", "INT_BGR", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		"3BYTE_BGR", "4BYTE_ABGR", "4BYTE_ABGR_PRE", "USHORT_565_RGB", "USHORT_555_RGB", "BYTE_GRAY", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		"USHORT_GRAY", "BYTE_BINARY", "BYTE_INDEXED" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private static final String[] KEYS = { "IMEPropertySheetPage_Width", "IMEPropertySheetPage_Height", //$NON-NLS-1$ //$NON-NLS-2$
		"IMEPropertySheetPage_Type", "IMEPropertySheetPage_Alpha" }; //$NON-NLS-1$ //$NON-NLS-2$

	public IMEPropertySheetPage() {
		setPropertySourceProvider(new IPropertySourceProvider() {
			public IPropertySource getPropertySource(Object theObject) {
				if (theObject instanceof BufferedImage)
					return new ImagePropertySource((BufferedImage) theObject);
				return null;
			}
		});
	}

	private static class ImagePropertySource implements IPropertySource {

		private BufferedImage image;

		ImagePropertySource(BufferedImage theImage) {
			image = theImage;
		}

		public Object getEditableValue() {
			return null;
		}

		public IPropertyDescriptor[] getPropertyDescriptors() {
			IPropertyDescriptor[] descriptors = new IPropertyDescriptor[KEYS.length];
			for (int i = 0; i < KEYS.length; i++)
				descriptors[i] = new PropertyDescriptor(KEYS[i], Messages.getString(KEYS[i]));
			return descriptors;
		}

		public Object getPropertyValue(Object theId) {
			// Compared by identity, because the ids the descriptors hand out are these same KEYS
			// strings. Any id other than the first three, the alpha key included, reports whether
			// the colour model has alpha.
			if (theId == KEYS[0])
				return String.valueOf(image.getWidth());
			if (theId == KEYS[1])
				return String.valueOf(image.getHeight());
			if (theId == KEYS[2])
				return TYPES[image.getType()];
			return String.valueOf(image.getColorModel().hasAlpha());
		}

		/**
		 * Nothing is ever set or reset, so the sheet offers no editing or restore.
		 */
		public boolean isPropertySet(Object theId) {
			return false;
		}

		public void resetPropertyValue(Object theId) {
		}

		public void setPropertyValue(Object theId, Object theValue) {
		}
	}
}
