/*
 * Editor action delegate that keeps a delegate IAction's enabled state in step with the Swing
 * action of the current document window. The first image editor makes it register as listener on
 * that Swing action and remember the delegate action. Later switches between editors only copy the
 * enabled state. A null editor detaches the listener from the Swing action found before the switch
 * and clears the stored references.
 */
package com.privavik.eclipse.imageeditor.action;

import com.privavik.eclipse.imageeditor.editor.ImageEditor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorPart;

public class VariableImageEditorAction extends ImageEditorAction implements PropertyChangeListener
{
	ImageEditor imageEditor = null;
	
	private IAction variableAction;
	
	public VariableImageEditorAction(String theImageActionName)
	{
		super(theImageActionName);
	}	
	
    public void setActiveEditor(IAction theAction, IEditorPart theTargetEditor)
    {    	
    	// The base class clears the window for a null editor, so the action to detach from is
    	// taken first.
    	Action previousImageAction = getImageAction();
    	super.setActiveEditor(theAction,theTargetEditor);
        
    	if (theTargetEditor instanceof ImageEditor)
        {
        	Action imageAction = getImageAction();

        	if (imageAction != null)
        	{
        		// Only the first editor registers. Switching between image editors keeps the
        		// listener on the first Swing action and keeps imageEditor on the first editor.
        		if (imageEditor == null)
        		{
        			imageEditor = (ImageEditor) theTargetEditor;        		          		        			
        			imageAction.addPropertyChangeListener(this);    
        			variableAction = theAction;
        		}

        		// Sets the delegate remembered at registration, not necessarily theAction passed
        		// to this call.
        		variableAction.setEnabled(imageAction.isEnabled());
        	}        	
        }
        else if (theTargetEditor == null)
        {
        	if (previousImageAction != null)
        	{
        		imageEditor = null;
        		previousImageAction.removePropertyChangeListener(this);
        		variableAction = null;
        		
        		documentWindow = null;
        	}
        }
    }
	
    public void propertyChange(PropertyChangeEvent theEvt)
    {
    	if (theEvt.getPropertyName() == "enabled") //$NON-NLS-1$
    	{
	    	Action imageAction = getImageAction();
	    
	    	// Enablement is read from the current window's action, which may not be the action
	    	// that fired the event.
	    	if (imageAction != null)
	    		variableAction.setEnabled(imageAction.isEnabled());
    	}
    }
    
    public void dispose()
    {
    	// Detaching happens only while a window is still set; otherwise the base class just clears
    	// the window reference.
    	Action imageAction = getImageAction();
    	
    	if (imageAction != null)
    	{
	    	imageEditor = null;
	    	imageAction.removePropertyChangeListener(this);
	    	variableAction = null;
	    	documentWindow = null;
    	}
    	
    	super.dispose();
    }
}
