/*
 * Throws PrivavikCoreRTException when theCheck is true and returns false otherwise.
 */
package com.privavik.eclipse.core;

public class vU {

	public static boolean AP__111164asdfae2342fa(boolean theCheck) {
		if (theCheck)
			throw new PrivavikCoreRTException();
		return false;
	}
}
