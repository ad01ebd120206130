package com.privavik.eclipse.imageeditor.palette;

import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.imageeditor.IMEImages;
import com.privavik.eclipse.imageeditor.ImageEditorPlugin;
import com.privavik.eclipse.imageeditor.integration.IMEInterface;
import com.jhlabs.ie.Tool;

import javax.swing.SwingUtilities;

import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IActionDelegate;

/**
 * Palette entry for a tool of the application or for an action. The palette asks an entry for its
 * GEF tool when the entry gets selected; this entry then selects its tool or runs its action, and
 * gives the palette no GEF tool.
 */
public class ImageToolPaletteEntry extends ToolEntry implements IPropertyChangeListener {

	private Tool tool;

	private IAction action;

	public ImageToolPaletteEntry(Tool theTool) {
		super(theTool.getToolTipText(), theTool.getHelpText(), getIcon(IMEImages.TOOL), getIcon(IMEImages.TOOL));
		tool = theTool;
	}

	/**
	 * The entry shows while the action is enabled; theVisible is its first state.
	 */
	public ImageToolPaletteEntry(IAction theAction, boolean theVisible) {
		super(theAction.getText(), theAction.getDescription(), getIcon(IMEImages.TOOL_PROPERTIES), getIcon(IMEImages.TOOL_PROPERTIES));
		action = theAction;
		setVisible(theVisible);
	}

	private static ImageDescriptor getIcon(String theKey) {
		return ImageEditorPlugin.getDefault().getImageRegistry().getDescriptor(theKey);
	}

	public org.eclipse.gef.Tool createTool() {
		executeAction();
		return null;
	}

	/**
	 * A tool is set on the Swing event thread, like the Swing toolbox does. An action that is also a
	 * workbench action delegate does its work in run(IAction).
	 */
	public void executeAction() {
		if (tool != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					IMEInterface.getDefault().getApplication().setTool(tool);
				}
			});
		} else if (action instanceof IActionDelegate) {
			((IActionDelegate) action).run(action);
		} else {
			action.run();
		}
	}

	/**
	 * Follows the action's enabled state. The action may report from the Swing thread, so
	 * the palette is changed on the display thread.
	 */
	public void propertyChange(final PropertyChangeEvent theEvent) {
		SWTUtil.postOnDisplayQueue(new Runnable() {
			public void run() {
				if (IAction.ENABLED.equals(theEvent.getProperty()))
					setVisible(action.isEnabled());
			}
		});
	}
}
