/*
 * Action bound to the Swing action named toolProperties. It answers isEnabled from that action on
 * each query and announces the new state on each property change.
 */
package com.privavik.eclipse.imageeditor.action;

import com.privavik.eclipse.imageeditor.editor.ImageEditor;

import java.beans.PropertyChangeEvent;

public class ToolPropertiesAction extends VariableImageEditorAction
{
	ImageEditor imageEditor = null;
	
	public ToolPropertiesAction()
	{
		super("toolProperties"); //$NON-NLS-1$
	}	
	
	public boolean isEnabled()
    {
        if (getImageAction() != null)
            return getImageAction().isEnabled();
        
        return false;
    }
	    
    
    public void propertyChange(PropertyChangeEvent theEvt)
    {
    	super.propertyChange(theEvt);
        setEnabled(isEnabled());
        // The old value is passed as the opposite of the new one, so listeners always see a change
        // even when the state is unchanged.
        firePropertyChange(ENABLED,new Boolean(!isEnabled()),new Boolean(isEnabled()));
    }
    	
    
	

}
