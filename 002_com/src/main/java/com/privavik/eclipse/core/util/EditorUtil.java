package com.privavik.eclipse.core.util;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

public class EditorUtil {

	/**
	 * Off the display thread the workbench has no active window, so the first window is asked.
	 */
	public static IEditorPart getActiveEditor() {
		IWorkbenchWindow window = Util.getWorkbench().getActiveWorkbenchWindow();
		if (window == null)
			window = Util.getWorkbench().getWorkbenchWindows()[0];
		return window.getActivePage().getActiveEditor();
	}

	public static void closeEditorForInput(IEditorInput theInput, boolean theSave) {
		IWorkbenchPage page = Util.getActivePage();
		IEditorPart editor = page.findEditor(theInput);
		if (editor != null)
			page.closeEditor(editor, theSave);
	}
}
