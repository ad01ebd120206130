package com.privavik.eclipse.core.util;

import java.io.File;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class Util {

	/**
	 * Setting this system property to true lets the editor run on Mac OS X.
	 */
	public static final String MAC_EXPERIMENTAL_PROPERTY = "com.privavik.eclipse.imageeditor.mac.experimental"; //$NON-NLS-1$

	public static boolean isWindowsPlatform() {
		return System.getProperty("os.name").startsWith("Windows"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static boolean isLinuxPlatform() {
		return System.getProperty("os.name").startsWith("Linux"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static boolean isMacPlatform() {
		return System.getProperty("os.name").startsWith("Mac"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static boolean isMacExperimentalDefined() {
		return Boolean.getBoolean(MAC_EXPERIMENTAL_PROPERTY);
	}

	/**
	 * Whether the running Java is at least major.minor.micro. The numbers of java.version are
	 * compared in turn, so "17.0.15" and "1.8.0_292" both pass 1.5.0; missing numbers count as 0.
	 */
	public static boolean testJreVersion(int theMajor, int theMinor, int theMicro) {
		String[] parts = System.getProperty("java.version").split("\\D+"); //$NON-NLS-1$ //$NON-NLS-2$
		int[] wanted = { theMajor, theMinor, theMicro };
		for (int i = 0; i < wanted.length; i++) {
			int found = i < parts.length ? Integer.parseInt(parts[i]) : 0;
			if (found != wanted[i])
				return found > wanted[i];
		}
		return true;
	}

	/**
	 * The plug-in's state location; outside the platform a folder under user.home.
	 */
	public static String getPluginOSPathString(Plugin thePlugin) {
		if (thePlugin.getBundle() == null)
			return new File(System.getProperty("user.home"), ".imageeditor").getPath(); //$NON-NLS-1$ //$NON-NLS-2$
		return thePlugin.getStateLocation().toOSString();
	}

	public static IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	}

	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	public static IWorkbenchPage getActivePage() {
		return getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * Null when no workbench window is active, which dialogs accept as "no parent".
	 */
	public static Shell getActiveShell() {
		IWorkbenchWindow window = getWorkbench().getActiveWorkbenchWindow();
		return window != null ? window.getShell() : null;
	}

	public static IStatus getOKStatus() {
		return Status.OK_STATUS;
	}
}
