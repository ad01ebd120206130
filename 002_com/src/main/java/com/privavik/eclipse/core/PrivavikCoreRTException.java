/*
 * An unchecked exception with no message. vU throws it and LicenseValidatingAction catches it.
 */
package com.privavik.eclipse.core;

public class PrivavikCoreRTException extends RuntimeException {
}
