package com.privavik.eclipse.core.ui.action;

import com.privavik.eclipse.core.PrivavikCoreRTException;
import com.privavik.eclipse.core.vU;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

public abstract class LicenseValidatingAction extends Action {

	/**
	 * Returns false when the licence check refuses the action.
	 */
	public boolean preRunValidate() {
		try {
			return vU.AP__111164asdfae2342fa(true);
		} catch (PrivavikCoreRTException ex) {
			return false;
		}
	}

	/**
	 * Delegate subclasses do not depend on the workbench selection.
	 */
	public void selectionChanged(IAction theAction, ISelection theSelection) {
	}
}
