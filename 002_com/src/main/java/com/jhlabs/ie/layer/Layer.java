package com.jhlabs.ie.layer;

import java.awt.image.BufferedImage;

/**
 * A named layer of a composition. Only layers that report isPaintable can be drawn on.
 */
public class Layer {

    protected String name;

    protected BufferedImage image;

    public Layer() {
    }

    public Layer( BufferedImage image ) {
        this.image = image;
    }

    public Layer( String name, BufferedImage image ) {
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public BufferedImage getImage() {
        return image;
    }

    public void setImage( BufferedImage image ) {
        this.image = image;
    }

    public boolean isPaintable() {
        return false;
    }

}
