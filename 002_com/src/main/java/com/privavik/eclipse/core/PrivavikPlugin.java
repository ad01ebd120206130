/*
 * Keeps a resource bundle that callers set and read back. Preferences and logging go to the
 * platform when a bundle exists and fall back otherwise.
 */
package com.privavik.eclipse.core;

import java.util.ResourceBundle;

import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Base of the plug-ins. Outside the platform it has no bundle: log() prints to System.err and the
 * preferences are kept in memory.
 */
public class PrivavikPlugin extends AbstractUIPlugin {

	private ResourceBundle resourceBundle;

	private IPreferenceStore preferenceStore;

	/**
	 * The descriptor is ignored, and only the no-argument superclass constructor runs.
	 */
	public PrivavikPlugin(IPluginDescriptor theDesc) {
		super();
	}

	public void setResourceBundle(ResourceBundle theBundle) {
		resourceBundle = theBundle;
	}

	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	public IPreferenceStore getPreferenceStore() {
		if (getBundle() != null)
			return super.getPreferenceStore();
		// The fallback store is created on first use, so initializeDefaultPreferences runs only
		// once for it.
		if (preferenceStore == null) {
			preferenceStore = new PreferenceStore();
			initializeDefaultPreferences(preferenceStore);
		}
		return preferenceStore;
	}

	public void log(String theMessage, Throwable theError, int theSeverity) {
		// Without a bundle there is no symbolic name for a Status, so the message goes to the
		// console instead.
		if (getBundle() == null) {
			System.err.println(theMessage);
			if (theError != null)
				theError.printStackTrace();
			return;
		}
		// The status carries the bundle's symbolic name as its plug-in id and uses code 0.
		getLog().log(new Status(theSeverity, getBundle().getSymbolicName(), 0, theMessage, theError));
	}
}
