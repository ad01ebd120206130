/*
 * Base for image editor actions that act both as editor action delegates and as plain actions. The
 * active editor is adapted to a DocumentWindow. Running looks up a Swing action by name in that
 * window's controller and performs it on the Swing event thread. run first calls preRunValidate
 * and stops when it returns false. Subclasses override basicRun for other work.
 */
package com.privavik.eclipse.imageeditor.action;

import com.privavik.eclipse.core.ui.action.LicenseValidatingAction;
import com.jhlabs.app.DocumentWindow;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public class ImageEditorAction extends LicenseValidatingAction implements IEditorActionDelegate, IActionDelegate2
{
    /**
     * Package-visible so subclasses in this package can clear it. It is null when there is no
     * editor or the editor gives no DocumentWindow adapter.
     */
    DocumentWindow documentWindow = null;

    private String imageActionName = null;

    public ImageEditorAction(String theImageActionName)
    {
        imageActionName = theImageActionName;
    }

    public void run(IAction theAction)
    {
    	if (!preRunValidate())
    		return;
    	
        basicRun();
    }

    /**
     * Run from a menu it was added to, the action is its own delegate.
     */
    public void run()
    {
        run(this);
    }

    public void init(IAction theAction)
    {

    }

    public void setActiveEditor(IAction theAction, IEditorPart theTargetEditor)
    {
        if (theTargetEditor != null)
        {
            documentWindow = theTargetEditor.getAdapter(DocumentWindow.class);
            // Enabled only when the adapter is found. For a null editor the enabled state is left
            // as it was.
            theAction.setEnabled(documentWindow != null);
        }
        else
        {
            documentWindow = null;
        }
    }

    public DocumentWindow getDocumentWindow()
    {
        return documentWindow;
    }
    
    public void basicRun()
    {
        if (getImageActionName() != null)
        {
        	// Fetched on the calling thread, so the Swing thread performs the action of the window
        	// that was current when the run was requested.
        	final Action action = getImageAction();
            
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    action.actionPerformed(null);
                }
            });
        }
    }

    /**
     *  (non-Javadoc)
     * @see org.eclipse.jface.action.IAction#runWithEvent(org.eclipse.swt.widgets.Event)
     */
    public void runWithEvent(IAction theAction, Event theEvent)
    {
        run(theAction);
    }

    protected Action getImageAction()
    {
        final DocumentWindow window = getDocumentWindow();

        // Yields null without a window; otherwise yields whatever the controller maps to the name.
        if (window != null)
            return(window.getDocumentController().getAction(getImageActionName()));

        return(null);
    }

    public String getImageActionName()
    {
        return imageActionName;
    }
    
    public void setImageActionName(String theImageActionName)
    {
        imageActionName = theImageActionName;
    }

    public void dispose()
    {
        documentWindow = null;
    }
}
