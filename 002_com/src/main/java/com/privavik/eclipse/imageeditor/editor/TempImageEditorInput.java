/*
 * Editor input for an image that exists only in memory. It either describes a blank canvas by
 * width, height and fill type, or wraps an existing BufferedImage. Every instance takes its name
 * from a localized pattern and a class-wide counter, and that name serves as the tooltip and as
 * the only basis of equality. exists returns false and getPersistable returns null, so the
 * workbench neither lists nor restores these inputs.
 */
package com.privavik.eclipse.imageeditor.editor;

import com.privavik.eclipse.imageeditor.Messages;

import java.awt.image.BufferedImage;
import java.text.MessageFormat;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class TempImageEditorInput implements IEditorInput {

	private String name;

	private int initialWidth;

	private int initialHeight;

	private String fillType;

	/**
	 * Shared by all instances and bumped by both constructors, so numbering runs 1, 2, 3… across
	 * blank and wrapped images alike.
	 */
	private static int count = 1;

	private BufferedImage image;

	public TempImageEditorInput(int theInitialWidth, int theInitialHeight,
			String theFillType) {

		initialWidth = theInitialWidth;
		initialHeight = theInitialHeight;
		fillType = theFillType;
		// A null image marks the blank-canvas kind; the other constructor sets the image and
		// leaves width and height at 0 and the fill type null.
		image = null;

		// The post-increment passes the current count into the pattern and then advances it, so
		// the first input formats with 1 and the next with 2.
		name = MessageFormat.format(Messages
				.getString("TempImageEditorInput_UntitledImage"), //$NON-NLS-1$
				new Integer(count++));
	}
	
	public TempImageEditorInput(BufferedImage theImage) {
	  image = theImage;
	  name = MessageFormat.format(Messages
        .getString("TempImageEditorInput_UntitledImage"), //$NON-NLS-1$
        new Integer(count++));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IEditorInput#exists()
	 */
	public boolean exists() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
	 */
	public ImageDescriptor getImageDescriptor() {

		return ImageDescriptor.getMissingImageDescriptor();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IEditorInput#getName()
	 */
	public String getName() {

		return name;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IEditorInput#getPersistable()
	 */
	public IPersistableElement getPersistable() {

		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IEditorInput#getToolTipText()
	 */
	public String getToolTipText() {

		return getName();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class theAdapter) {

		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		} else if (!(obj instanceof TempImageEditorInput)) {
			return false;
		} else {
			TempImageEditorInput input = (TempImageEditorInput) obj;
			// Compares only names; size, fill type and image play no part, and a null name never
			// equals anything but the same instance.
			if (getName() != null && getName().equals(input.getName())) {
				return true;
			} else {
				return false;
			}
		}
	}

	public int getInitialHeight() {

		return initialHeight;
	}

	public int getInitialWidth() {

		return initialWidth;
	}

	public String getFillType() {

		return fillType;
	}
	
	public BufferedImage getImage() {
		
	  return image;
	}
}
