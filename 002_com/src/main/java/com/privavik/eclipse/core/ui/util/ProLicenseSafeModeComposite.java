/*
 * Fills its area with one wrapping label that explains a licence is required.
 */
package com.privavik.eclipse.core.ui.util;

import com.privavik.eclipse.imageeditor.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Shown in place of the editor when the licence check refuses it.
 */
public class ProLicenseSafeModeComposite extends Composite {

	public ProLicenseSafeModeComposite(Composite theParent, int theStyle) {
		super(theParent, theStyle);
		setLayout(new GridLayout());
		// SWT.WRAP together with the horizontal fill lets the text break to the composite's width
		// rather than running off as one line.
		Label label = new Label(this, SWT.WRAP);
		// The text comes from the image editor's Messages under this key.
		label.setText(Messages.getString("ProLicenseSafeModeComposite_License_required")); //$NON-NLS-1$
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}
}
