package com.privavik.eclipse.imageeditor;

/**
 * The editor's own keys live in the same bundle as the labels, so this reads through Messages.
 */
public class IMEMessages extends Messages {
}
