/*
 * Remembers the image editor that the shared action bars currently serve, recording it whenever
 * the workbench activates an ImageEditor and forgetting it on dispose.
 */
package com.privavik.eclipse.imageeditor.editor;

import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.EditorActionBarContributor;

public class ImageEditorActionBarContributor extends EditorActionBarContributor {

  private ImageEditor imageEditor;
  
  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.part.EditorActionBarContributor#setActiveEditor(org.eclipse.ui.IEditorPart)
   */
  public void setActiveEditor(IEditorPart theTargetEditor) {
    super.setActiveEditor(theTargetEditor);
    // Other kinds of editor are ignored, so the field keeps the last ImageEditor rather than being
    // cleared.
    if (theTargetEditor instanceof ImageEditor) {
      imageEditor = (ImageEditor) theTargetEditor;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.part.EditorActionBarContributor#init(org.eclipse.ui.IActionBars)
   */
  public void init(IActionBars theBars) {
    super.init(theBars);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.part.EditorActionBarContributor#dispose()
   */
  public void dispose() {
    super.dispose();
    // Runs after the superclass has released the bars, so the contributor no longer refers to the
    // editor.
    imageEditor = null;
  }
}
