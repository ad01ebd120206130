package com.privavik.eclipse.core.ui.editors;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IURIEditorInput;

public class TemporaryFileEditorInput {

	/**
	 * The local path of a URI input such as a FileStoreEditorInput; null for a URI that is not a file.
	 */
	public static IPath getPath(IEditorInput theInput) {
		return URIUtil.toPath(((IURIEditorInput) theInput).getURI());
	}
}
