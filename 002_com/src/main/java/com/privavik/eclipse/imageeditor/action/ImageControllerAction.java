/*
 * JFace action that mirrors one Swing action from the image document's controller, found by id. It
 * listens to that Swing action and copies its enabled flag, so the menu item follows the Swing
 * action's state. Running queues the Swing action on the Swing event thread and then, if given,
 * posts a follow-up runnable back to the SWT display queue. dispose removes the listener and drops
 * the editor, so the action must not run afterwards.
 */
package com.privavik.eclipse.imageeditor.action;

import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.imageeditor.editor.ImageEditor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;

public class ImageControllerAction extends Action implements PropertyChangeListener
{
    private ImageEditor imageEditor;
    private String imageEditorActionID;
    private javax.swing.Action imageAction;
    private Runnable runAfter = null;
    
    public ImageControllerAction(ImageEditor theEditor,String theImageActionId,String theText)
    {
    	super(theText);
    	setId(theImageActionId);
    	imageEditorActionID = theImageActionId;
    	imageEditor = theEditor;
    	
    	// Looked up once, only for listening and the initial enabled state. A null result leaves
    	// the action disabled for good, because there is then nothing to listen to.
    	imageAction = imageEditor.getImageDocument().getController().getAction(imageEditorActionID);
    	
    	if (imageAction != null)
    	{
    		imageAction.addPropertyChangeListener(this);
    		setEnabled(imageAction.isEnabled());
    	}
    	else
    		setEnabled(false);
    }
    
    public ImageControllerAction(ImageEditor theEditor,String theImageActionId,String theText,Runnable theRunAfter)
    {
    	this(theEditor,theImageActionId,theText);
        runAfter = theRunAfter;
    }
    
    public void run()
    {
        SwingUtilities.invokeLater(new Runnable ()
        {
            public void run()
            {        
                // Looked up again by id because setActiveEditor may have replaced the editor since
                // construction.
                javax.swing.Action action = imageEditor.getImageDocument().getController().getAction(imageEditorActionID);
                
                if (action != null)
                {
                    action.actionPerformed(null);

                    // After a paste, the editor is switched to its arrow tool before selection
                    // listeners are told.
                    if (imageEditorActionID.equals("paste")) //$NON-NLS-1$
                        imageEditor.setArrowTool();
                    
                    imageEditor.fireSelectionChanged();
                }
                // runAfter is posted even when no Swing action was found, and only after the Swing
                // action has finished.
                if(runAfter != null) {
                    SWTUtil.postOnDisplayQueue(runAfter);
                }
            }
        });
        
        // This runs before the queued Swing work, so it reflects the state from before the action
        // ran. Later changes arrive through propertyChange.
        if (imageAction != null)
        	setEnabled(imageAction.isEnabled());
    }

    /**
     *  (non-Javadoc)
     * @see org.eclipse.jface.action.IAction#runWithEvent(org.eclipse.swt.widgets.Event)
     */
    public void runWithEvent(Event theEvent)
    {
        run();
    }
    
    public void setActiveEditor(IEditorPart theEditor)
    {    	
        if (theEditor instanceof ImageEditor)
            imageEditor = (ImageEditor) theEditor;
    }
    
    public void propertyChange(PropertyChangeEvent theEvt)
    {
    	if (theEvt.getPropertyName() == "enabled") //$NON-NLS-1$
    	{
    		// Falls back to disabled when no Swing action was found at construction.
    		if (imageAction != null)
    			setEnabled(imageAction.isEnabled());
    		else
    			setEnabled(false);
    	}
    }
    
    public void dispose()
    {
    	if (imageAction != null)
    		imageAction.removePropertyChangeListener(this);
    	
    	// Clearing both references means that run or setActiveEditor on a disposed action would
    	// work on a null editor.
    	imageAction = null;
    	imageEditor = null;
    }
}
