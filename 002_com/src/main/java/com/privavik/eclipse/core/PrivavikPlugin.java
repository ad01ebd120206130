package com.privavik.eclipse.core;

import java.util.ResourceBundle;

import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Base of the plug-ins. Outside the platform it has no bundle, and log() prints to System.err.
 */
public class PrivavikPlugin extends AbstractUIPlugin {

	private ResourceBundle resourceBundle;

	public PrivavikPlugin(IPluginDescriptor theDesc) {
		super();
	}

	public void setResourceBundle(ResourceBundle theBundle) {
		resourceBundle = theBundle;
	}

	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	public void log(String theMessage, Throwable theError, int theSeverity) {
		if (getBundle() == null) {
			System.err.println(theMessage);
			if (theError != null)
				theError.printStackTrace();
			return;
		}
		getLog().log(new Status(theSeverity, getBundle().getSymbolicName(), 0, theMessage, theError));
	}
}
