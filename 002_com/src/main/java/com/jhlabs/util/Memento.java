package com.jhlabs.util;

/**
 * A saved state that can be put back. Restoring a second time returns to the state the first
 * restore replaced, so one memento serves both undo and redo.
 */
public interface Memento {

    public void restore();

}
