package com.jhlabs.ie;

import java.util.EventListener;

public interface CompositionListener
        extends
            EventListener {

    /**
     * Called after the composition's pixels, layers, size or selection have changed.
     */
    public void imageChanged( CompositionEvent e );

}
