package com.privavik.eclipse.imageeditor;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Keys of the plug-in's image registry: the palette icons, taken from the workbench's shared images.
 */
public class IMEImages {

	public static final String TOOL = "tool"; //$NON-NLS-1$

	public static final String TOOL_PROPERTIES = "toolproperties"; //$NON-NLS-1$

	public static void initializeImageRegistry(ImageRegistry theRegistry) {
		ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
		theRegistry.put(TOOL, images.getImageDescriptor(ISharedImages.IMG_OBJ_ELEMENT));
		theRegistry.put(TOOL_PROPERTIES, images.getImageDescriptor(ISharedImages.IMG_DEF_VIEW));
	}
}
