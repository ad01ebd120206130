// Stand-in for Jimi's com.sun.jimi.core.JimiException.
package com.sun.jimi.core;

public class JimiException extends Exception {
    public JimiException(String message) {
        super(message);
    }
}
