/*
 * Eclipse plug-in class that keeps itself in a static shared instance, loads its message bundle
 * when constructed and holds editor-wide settings: a progress-dialog flag, an RCP flag, palette
 * viewer preferences and preference keys. The constructor sets the shared instance and stop clears
 * it, so getDefault returns null before construction and after stop. Image registry setup is
 * handed to IMEImages. Default preferences give only the switch-perspective prompt key a value,
 * true.
 */
package com.privavik.eclipse.imageeditor;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.imageeditor.palette.ImageEditorPaletteViewerPreferences;

import java.util.ResourceBundle;

import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageRegistry;
import org.osgi.framework.BundleContext;

public class ImageEditorPlugin extends PrivavikPlugin {

	public static final String PERSPECTIVE_ID = "com.privavik.eclipse.imageeditor.perspective"; //$NON-NLS-1$

	/**
	 * Preference-store keys. Only the prompt key below gets a default here, so the others read as
	 * the store's built-in default until something sets them.
	 */
	public static String PROPERTY_PALETTE_POSITION = "com.privavik.eclipse.imageeditor.paletteposition"; //$NON-NLS-1$

	public static String PROPERTY_PALETTE_WIDTH = "com.privavik.eclipse.imageeditor.palettewidth"; //$NON-NLS-1$

	public static String PROPERTY_PALETTE_STATE = "com.privavik.eclipse.imageeditor.palettestate"; //$NON-NLS-1$
	
	public static String SWITCH_PERSPECTIVE_PREF = "com.privavik.eclipse.imageeditor.switchtoimageperspective"; //$NON-NLS-1$

	public static String PROMPT_SWITCH_PERSPECTIVE_PREF = "com.privavik.eclipse.imageeditor.switchtoimageperspective.prompt"; //$NON-NLS-1$
	
	//The shared instance.
	private static ImageEditorPlugin plugin;
	
	private ImageEditorPaletteViewerPreferences imageEditorPaletteViewerPreferences;
	
	private boolean showProgressDialog = true;

    private boolean isRCP = false;
	
	public boolean isShowProgressDialog() {
		return showProgressDialog;
	}
	public void setShowProgressDialog(boolean showProgressDialog) {
		this.showProgressDialog = showProgressDialog;
	}
	/**
	 * The constructor.
	 */
	public ImageEditorPlugin(IPluginDescriptor theDesc) {
		super(theDesc);
		// The shared instance is published before the bundle loads, so getDefault works from this
		// point on. A second construction replaces the first instance.
		plugin = this;
		// getBundle throws MissingResourceException when the messages bundle cannot be found, and
		// that aborts construction after the instance has already been published.
		setResourceBundle(ResourceBundle.getBundle("com.privavik.eclipse.imageeditor.messages")); //$NON-NLS-1$
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}
	
	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// After stop, getDefault returns null, so callers that may run later must check for it.
		plugin = null;
	}

	/**
	 * Returns the shared instance.
	 */
	public static ImageEditorPlugin getDefault() {
		return plugin;
	}
	
	protected void initializeImageRegistry(ImageRegistry reg)
	{
      IMEImages.initializeImageRegistry(reg);
    }
	
	public String getPluginPreference(String thePref)
	{
		// Reads the store of the shared instance rather than of this object, so after stop the
		// getDefault call yields null and this throws NullPointerException.
		return (getDefault().getPreferenceStore().getString(thePref));
	}
	
    public static String testCompatibility() {
        // Stays null when the platform is supported. Only a Mac without the experimental setting
        // gets a localized warning message.
        String message = null;
        
        if (Util.isMacPlatform() && !Util.isMacExperimentalDefined()) {
            message = Messages.getString("ImageEditorPlugin_MyEclipse_Image_Editor_is_unsupported_on_Mac_OSX"); //$NON-NLS-1$
        }

        return message;
    }
    
    protected void initializeDefaultPreferences(IPreferenceStore theStore)
    {
      theStore.setDefault(PROMPT_SWITCH_PERSPECTIVE_PREF,true);
    } 
    
    public ImageEditorPaletteViewerPreferences getImageEditorPaletteViewerPreferences() {
    	// Created on the first request and reused by every later call.
    	if(imageEditorPaletteViewerPreferences == null) {
    		imageEditorPaletteViewerPreferences = new ImageEditorPaletteViewerPreferences();
    	}
    	return imageEditorPaletteViewerPreferences;
    }
	public void setRCP(boolean isRCP) {
		this.isRCP = isRCP;
	}
	public boolean isRCP() {
		return isRCP;
	}

	/**
	 * Returns the same object as getDefault, typed as the base plug-in class.
	 */
	public static PrivavikPlugin getDefault_2() {
		return (getDefault());
	}

}
