/*
 * Builds a column of toggle buttons, one per plugin tool of the application, followed by the
 * colour patches. Pressing a button sets the application's tool. The patches listen to the
 * painting context, and on any change they reselect the button whose tool is the application's
 * current one and then repaint. The inner ColorPatches class reads the outer buttons list to do
 * that syncing.
 */
package com.jhlabs.ie;

import com.jhlabs.awt.SuperGridLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * One button per tool of the application, and the colour patches. The patches show the foreground
 * colour over the background colour and the line width below; a click on either colour changes
 * it. They follow the property changes of the application and of its painting context.
 */
public class Toolbox
        extends
            JPanel {

    /**
     * Public so other code can register it as a listener; its propertyChange ignores the event, so
     * any property change refreshes both the buttons and the patches.
     */
    public ColorPatches colorPatches = new ColorPatches();

    private CompositionApplication application;

    /**
     * The toggle buttons in tool order, kept so ColorPatches can reselect one.
     */
    private Vector buttons = new Vector();

    public Toolbox( CompositionApplication application ) {
        super( new SuperGridLayout( 0, 1 ) );
        this.application = application;
        ButtonGroup group = new ButtonGroup();
        for ( Iterator i = application.getPluginTools().iterator(); i.hasNext(); ) {
            final Tool tool = (Tool) i.next();
            JToggleButton button = new JToggleButton( tool.getToolTipText() );
            button.setToolTipText( tool.getHelpText() );
            // The client property links each button back to its tool for the selection check in
            // propertyChange.
            button.putClientProperty( "tool", tool );
            button.addActionListener( new ActionListener() {

                public void actionPerformed( ActionEvent e ) {
                    Toolbox.this.application.setTool( tool );
                }

            } );
            // The ButtonGroup keeps at most one button pressed at a time.
            group.add( button );
            buttons.addElement( button );
            add( button );
        }
        add( colorPatches );
        application.getPaintingContext().addPropertyChangeListener( colorPatches );
        // Called once with null to select the current tool's button and paint at the start; this
        // works because the event is never read.
        colorPatches.propertyChange( null );
    }

    public class ColorPatches
            extends
                JComponent
            implements
                PropertyChangeListener {

        ColorPatches() {
            setPreferredSize( new Dimension( 48, 56 ) );
            addMouseListener( new MouseAdapter() {

                public void mouseClicked( MouseEvent e ) {
                    // The foreground patch spans 2 to 30 both ways and wins where the two patches
                    // overlap, so a click at (35, 35) edits the background.
                    boolean foreground = e.getX() < 30 && e.getY() < 30;
                    // new Color(rgb, true) keeps the alpha of the stored colour. The chooser
                    // returns null on cancel, which leaves both colours unchanged.
                    Color color = JColorChooser.showDialog( ColorPatches.this, null, new Color( foreground ? application.getFgColor() : application.getBgColor(), true ) );
                    if ( color != null && foreground ) {
                        application.setFgColor( color.getRGB() );
                    } else if ( color != null ) {
                        application.setBgColor( color.getRGB() );
                    }
                }

            } );
        }

        public void propertyChange( PropertyChangeEvent e ) {
            for ( Iterator i = buttons.iterator(); i.hasNext(); ) {
                JToggleButton button = (JToggleButton) i.next();
                // A button is selected only when its tool is the same object as the application's
                // current tool.
                button.setSelected( button.getClientProperty( "tool" ) == application.getTool() );
            }
            repaint();
        }

        protected void paintComponent( Graphics g ) {
            g.setColor( new Color( application.getBgColor() ) );
            // The background patch is drawn first, so the foreground patch drawn next overlaps it.
            g.fillRect( 16, 16, 28, 28 );
            g.setColor( new Color( application.getFgColor() ) );
            g.fillRect( 2, 2, 28, 28 );
            g.setColor( Color.black );
            g.drawRect( 16, 16, 28, 28 );
            g.drawRect( 2, 2, 28, 28 );
            ( (Graphics2D) g ).setStroke( application.getPaintingContext().getStroke() );
            // A sample line drawn with the painting context's stroke shows the current line width.
            g.drawLine( 4, 51, 40, 51 );
        }

    }

}
