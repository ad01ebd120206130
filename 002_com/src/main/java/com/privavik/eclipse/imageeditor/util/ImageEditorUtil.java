package com.privavik.eclipse.imageeditor.util;

import java.util.Iterator;

import org.eclipse.gef.EditPart;

public class ImageEditorUtil {

	/**
	 * Refreshes the part and all parts below it, so that a palette shows its current entries.
	 */
	public static void refreshPartChildren(EditPart thePart) {
		thePart.refresh();
		for (Iterator iter = thePart.getChildren().iterator(); iter.hasNext();)
			refreshPartChildren((EditPart) iter.next());
	}
}
