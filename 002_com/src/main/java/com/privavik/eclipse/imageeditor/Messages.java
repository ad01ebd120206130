/*
 * Looks strings up in the com.privavik.eclipse.imageeditor.messages bundle, loaded once with the
 * class; a missing key comes back as "!key!" instead of throwing.
 */
package com.privavik.eclipse.imageeditor;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.privavik.eclipse.imageeditor.messages"); //$NON-NLS-1$

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
