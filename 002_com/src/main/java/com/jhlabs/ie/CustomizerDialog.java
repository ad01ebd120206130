/*
 * Wraps a customizer component in a modal dialog with OK and Cancel buttons and reports which one
 * closed it.
 */
package com.jhlabs.ie;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * A modal dialog showing a customizer with OK and Cancel.
 */
public class CustomizerDialog
        extends
            JDialog
        implements
            ActionListener {

    private JButton okButton = new JButton( "OK" );

    /**
     * Stays false unless OK was pressed, so closing the dialog from its title bar counts as
     * cancel.
     */
    private boolean ok;

    public CustomizerDialog( Frame frame, String title, Component customizer ) {
        super( frame, title, true );
        JPanel buttons = new JPanel();
        JButton cancelButton = new JButton( "Cancel" );
        buttons.add( okButton );
        buttons.add( cancelButton );
        okButton.addActionListener( this );
        cancelButton.addActionListener( this );
        getContentPane().add( customizer, BorderLayout.CENTER );
        getContentPane().add( buttons, BorderLayout.SOUTH );
        // Pressing Enter in the dialog triggers OK.
        getRootPane().setDefaultButton( okButton );
        pack();
        setLocationRelativeTo( frame );
    }

    /**
     * Returns true when the dialog was closed with OK.
     */
    public boolean showDialog() {
        // The dialog is modal, so setVisible blocks until actionPerformed disposes it or it is
        // closed some other way.
        setVisible( true );
        return ok;
    }

    public void actionPerformed( ActionEvent e ) {
        // Both buttons share this listener; only the OK button sets ok to true.
        ok = e.getSource() == okButton;
        dispose();
    }

}
