package com.jhlabs.ie.layer;

import java.awt.image.BufferedImageOp;

/**
 * A layer that holds a filter effect.
 */
public class EffectLayer extends Layer {

    private BufferedImageOp op;

    /**
     * Every effect layer reports the same fixed name.
     */
    public String toString() {
        return "EffectLayer";
    }

}
