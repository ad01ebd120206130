package com.jhlabs.app;

/**
 * Something that can show a one-line status message, such as a tool's help text.
 */
public interface StatusDisplay {

    public void showStatus( String message );

}
