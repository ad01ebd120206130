package com.jhlabs.ie.tool;

import com.jhlabs.ie.Composition;
import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.DrawingTask;
import com.jhlabs.ie.ImageTool;
import com.privavik.eclipse.imageeditor.editor.ImageEditor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Places text: a click sets where it starts, and the keys typed then build it, shown in the
 * foreground colour as the document's pending task. Enter, another click or anything that
 * performs the pending task draws it into the layer.
 */
public class TextTool
        extends
            ImageTool
        implements
            KeyListener {

    private ImageEditor activeEditor;

    private TextTask task;

    /**
     * In the plug-in the editor is given focus on a click, so that typed keys reach the view.
     */
    public void setActiveEditor( ImageEditor editor ) {
        activeEditor = editor;
    }

    public void doDrag( boolean erase ) {
    }

    public void doEndDrag() {
        CompositionDocument document = view.getDocument();
        task = new TextTask( view.getComposition(), view.XTox( currX ), view.YToy( currY ), view.getPaintColor( event ) );
        document.setPendingTask( task );
        if ( activeEditor != null ) {
            activeEditor.setFocus();
        }
    }

    public void keyTyped( KeyEvent e ) {
        char c = e.getKeyChar();
        CompositionDocument document = view == null ? null : view.getDocument();
        if ( document == null || document.getPendingTask() != task ) {
            return;
        }
        if ( c == '\n' ) {
            document.performPendingTask();
        } else if ( c == '\b' && task.text.length() > 0 ) {
            task.text.setLength( task.text.length() - 1 );
        } else if ( !Character.isISOControl( c ) ) {
            task.text.append( c );
        }
        view.getComposition().updateAll();
    }

    public void keyPressed( KeyEvent e ) {
    }

    public void keyReleased( KeyEvent e ) {
    }

    public String getToolTipText() {
        return "Text Tool";
    }

    public String getHelpText() {
        return "Text Tool: click, type, then press Enter";
    }

    class TextTask
            extends
                DrawingTask {

        private int x, y, color;

        private StringBuffer text = new StringBuffer();

        TextTask( Composition composition, int x, int y, int color ) {
            super( composition );
            this.x = x;
            this.y = y;
            this.color = color;
        }

        public void doDrawing( Graphics2D g ) {
            g.setColor( new Color( color, true ) );
            g.setFont( new Font( "SansSerif", Font.PLAIN, 16 ) );
            g.drawString( text.toString(), x, y );
        }

    }

}
