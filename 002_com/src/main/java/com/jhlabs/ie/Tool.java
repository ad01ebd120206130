package com.jhlabs.ie;

import java.awt.Component;

/**
 * A tool of the toolbox. The application that offers it is set when its tools are made.
 */
public abstract class Tool {

    protected CompositionApplication application;

    public void setApplication( CompositionApplication application ) {
        this.application = application;
    }

    public boolean hasCustomizer() {
        return false;
    }

    /**
     * A customizer that implements java.beans.Customizer is given the tool before it is shown.
     */
    public Component getCustomizer() {
        return null;
    }

    public abstract String getToolTipText();

    public String getHelpText() {
        return getToolTipText();
    }

}
