/*
 * Keeps child layers in insertion order in a Vector: removeLayer drops only the first equal entry,
 * and getLayers iterates the live vector rather than a copy.
 */
package com.jhlabs.ie.layer;

import java.util.Iterator;
import java.util.Vector;

public class GroupLayer extends Layer {
    private Vector children = new Vector();

    public void addLayer(final Layer layer) {
        children.add(layer);
    }

    public void removeLayer(final Layer layer) {
        children.remove(layer);
    }

    public int numLayers() {
        return children.size();
    }

    public Iterator getLayers() {
        return children.iterator();
    }

    public String toString() {
        return "GroupLayer";
    }
}
