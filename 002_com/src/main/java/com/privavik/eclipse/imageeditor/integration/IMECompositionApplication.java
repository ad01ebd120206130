/*
 * Adapts the composition application to run inside the Eclipse plug-in. Classes load through the
 * plug-in's class loader and preferences live in the plug-in's folder. No splash screen is shown.
 * Status messages go to the active image editor's status line, and the AWT frame is found by
 * climbing the current document window's container hierarchy. Static helpers build tool cursors
 * from icons bundled with the plug-in, falling back to a crosshair.
 */
package com.privavik.eclipse.imageeditor.integration;

import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.imageeditor.ImageEditorPlugin;
import com.privavik.eclipse.imageeditor.editor.ImageEditor;
import com.jhlabs.ie.CompositionApplication;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.ImageFilter;
import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.ui.IEditorPart;
import org.osgi.framework.Bundle;

public class IMECompositionApplication extends CompositionApplication {

  /*
   * (non-Javadoc)
   * 
   * @see com.jhlabs.ie.CompositionApplication#getClassLoader()
   */
  public ClassLoader getClassLoader() {
    // Uses the plug-in's loader so the library resolves classes visible to this bundle rather than
    // to its own loader.
    return ImageEditorPlugin.class.getClassLoader();
  }

  public File getPreferencesFolder() {
    return new File(Util.getPluginOSPathString((ImageEditorPlugin.getDefault())));
  }

  /*
   * Intentionally shows no splash screen.
   * 
   * @see com.jhlabs.ie.CompositionApplication#showSplashScreen()
   */
  public void showSplashScreen() {
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.jhlabs.ie.CompositionApplication#showMessage(java.lang.String)
   */
  public void showMessage(String theMessage) {
    IEditorPart editor = null;
    // If the active editor cannot be reached, the message is dropped silently.
    try {
      editor = EditorUtil.getActiveEditor();
    }
    catch (Exception e) {
      return;
    }
    if (editor != null && editor instanceof ImageEditor) {
      try {

        final IStatusLineManager statusLine = editor.getEditorSite()
            .getActionBars().getStatusLineManager();
        // The status line is an SWT widget, so the update is posted to the display queue instead
        // of running on whatever thread called showMessage.
        SWTUtil.postOnDisplayQueue(new Runnable(){
          public void run() {
            statusLine.setMessage(theMessage);
          }
        });
      }
      catch (Exception e) {
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.jhlabs.ie.CompositionApplication#getFrame()
   */
  public Frame getFrame() {
    Frame frame = null;
    if (getCurrentDocumentWindow() == null) {
      return null;
    }
    Container parent = getCurrentDocumentWindow().getContentPane().getParent();
    // Walks up parents until a Frame or the top is reached; a window not hosted in any Frame
    // yields null.
    while (!(parent == null || parent instanceof Frame)) {
      parent = parent.getParent();
    }
    if (parent instanceof Frame) {
      frame = (Frame) parent;
    }
    return frame;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.jhlabs.ie.CompositionApplication#getFilter(java.lang.String)
   */
  public ImageFilter getFilter(String theFilterName) {
    // Returns null for every filter name.
    return null;
  }

  /**
   * Get a custom cursor image
   * 
   * @param theImage file name of the cursor image
   * @param theHotSpot hot spot of the cursor
   * @return the custom cursor, or a crosshair cursor if none could be created
   */
  public static java.awt.Cursor getCustomCursorImage(String theImage, Point theHotSpot) {
    java.awt.Cursor cursor = null;
    try {
      Bundle bundle = ImageEditorPlugin.getDefault().getBundle();
      Toolkit toolkit = Toolkit.getDefaultToolkit();
      URL entry = null;
      // Uses the platform icon folder only when the toolkit supports the exact size requested
      // (32x32 on Windows, 64x64 on Linux); otherwise, and on other platforms, entry stays null
      // and the crosshair is returned.
      if (isWindowsPlatform()
          && toolkit.getBestCursorSize(32, 32).equals(new Dimension(32, 32))) {
        entry = bundle.getEntry("icons/cursor/win32/" + theImage);
      }
      else if (isLinuxPlatform()
          && toolkit.getBestCursorSize(64, 64).equals(new Dimension(64, 64))) {
        entry = bundle.getEntry("icons/cursor/linux/" + theImage);
      }

      if (entry != null) {
        // Turns the bundle entry URL into a local file URL that the AWT toolkit can load.
        URL url = Platform.asLocalURL(entry);
        Image image = toolkit.getImage(url);
        cursor = toolkit.createCustomCursor(image, theHotSpot, "tool");
      }
    }
    catch (Exception e) {
      // Any failure while locating or building the cursor falls back to the crosshair below.
      cursor = null;
    }

    return (cursor != null ? cursor : new java.awt.Cursor(java.awt.Cursor.CROSSHAIR_CURSOR));
  }

  public static boolean isWindowsPlatform() {
    return Util.isWindowsPlatform();
  }

  public static boolean isLinuxPlatform() {
    return Util.isLinuxPlatform();
  }
}
