/*
 * Opens a file store through FileStoreEditorInput and adds no behaviour of its own.
 */
package com.privavik.eclipse.core.util;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.ui.ide.FileStoreEditorInput;

public class CustomFileStoreEditorInput extends FileStoreEditorInput {

	public CustomFileStoreEditorInput(IFileStore theFileStore) {
		super(theFileStore);
	}
}
