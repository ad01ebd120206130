package com.privavik.eclipse.core.ui.util;

import org.eclipse.swt.widgets.Display;

public class SWTUtil {

	/**
	 * Runs theRunnable later on the display thread.
	 */
	public static void postOnDisplayQueue(Runnable theRunnable) {
		Display.getDefault().asyncExec(theRunnable);
	}
}
