/*
 * Extends the workbench Save As dialog with a read-only combo of file formats below its own area.
 * The combo starts at the given index, and each selection updates formatIndex, which getFormat and
 * getResult read after the dialog closes. The list is expected to hold FileFormat objects, each
 * shown by its toString.
 */
package com.privavik.eclipse.imageeditor.editor;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.ie.FileFormat;

import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SaveAsDialog;

/**
 * Workspace Save As with a choice of file format.
 */
public class WorkspaceImageDialog extends SaveAsDialog {

	private ArrayList fileFormats;

	/**
	 * Index into fileFormats of the chosen format; the combo listener keeps it current, and
	 * getFormat needs it to stay within the list.
	 */
	private int formatIndex;

	public WorkspaceImageDialog(Shell theShell, ArrayList theFileFormats, int theFormatIndex) {
		super(theShell);
		fileFormats = theFileFormats;
		formatIndex = theFormatIndex;
	}

	protected Control createDialogArea(Composite theParent) {
		Composite composite = (Composite) super.createDialogArea(theParent);
		Composite row = new Composite(composite, SWT.NONE);
		row.setLayout(new GridLayout(2, false));
		row.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		new Label(row, SWT.NONE).setText(Messages.getString("ImageSaveAsDialog_Dialog_File_format")); //$NON-NLS-1$
		final Combo combo = new Combo(row, SWT.READ_ONLY);
		for (int i = 0; i < fileFormats.size(); i++)
			combo.add(fileFormats.get(i).toString());
		combo.select(formatIndex);
		combo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent theEvent) {
				formatIndex = combo.getSelectionIndex();
			}
		});
		return composite;
	}

	public FileFormat getFormat() {
		return (FileFormat) fileFormats.get(formatIndex);
	}

	/**
	 * The chosen workspace path; a name without extension gets the chosen format's first extension.
	 */
	public IPath getResult() {
		IPath path = super.getResult();
		// Only a name with no extension at all is changed: the format's first extension string is
		// appended to the path text exactly as given. A null result from the superclass passes
		// through unchanged.
		if (path != null && path.getFileExtension() == null)
			path = new Path(path.toString() + getFormat().getFileExtensions()[0]);
		return path;
	}
}
