/*
 * Asks the user for a target file name and a file format for an image editor's content.
 * createDialogArea builds a three-column grid. It holds a file name field prefilled from the
 * editor input, a Browse button that opens a native file dialog, and a read-only combo listing the
 * editor's file formats with the editor's current format preselected. Callers read the choice
 * through getResult and getFileFormatIndex, which read the dialog fields built in
 * createDialogArea, so that method must have run first. The optional progress monitor is marked
 * canceled when the browse dialog is dismissed without a choice.
 */
package com.privavik.eclipse.imageeditor.editor;

import com.privavik.eclipse.core.ui.editors.TemporaryFileEditorInput;
import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.ie.FileFormat;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.internal.ide.IDEInternalWorkbenchImages;

public class ImageSaveAsDialog extends TitleAreaDialog {
  private StringDialogField fileName;

  /**
   * Combo positions match the order of imageEditor.getFileFormats(), which lets the selection
   * index identify a format.
   */
  private ComboDialogField comboDF;

  private ImageEditor imageEditor;

  /**
   * May be null; it is only touched to signal a cancelled browse.
   */
  private IProgressMonitor monitor;

  public ImageSaveAsDialog(Shell parentShell, ImageEditor imageEditor,
      IProgressMonitor theMonitor) {
    super(parentShell);
    // ORs RESIZE into the inherited style bits so the standard dialog trim is kept while the shell
    // also becomes resizable.
    setShellStyle(getShellStyle() | SWT.RESIZE);
    this.imageEditor = imageEditor;
    monitor = theMonitor;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.dialogs.TitleAreaDialog#createContents(org.eclipse.swt.widgets.Composite)
   */
  protected Control createContents(Composite parent) {
    // The title area widgets only exist after the superclass has built the contents, so the title,
    // image and message are set afterwards.
    Control contents = super.createContents(parent);
    setTitle("");
    // The Save As banner is one of the IDE's own images.
    Image dlgTitleImage = IDEInternalWorkbenchImages.getImageDescriptor(IDEInternalWorkbenchImages.IMG_DLGBAN_SAVEAS_DLG).createImage();

    setTitleImage(dlgTitleImage);
    setMessage("");
    return contents;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
   */
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText(Messages.getString("ImageSaveAsDialog_Dialog_Save_As"));
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
   */
  protected Control createDialogArea(Composite parent) {
    Composite parentComposite = (Composite) super.createDialogArea(parent);
    Composite composite = new Composite(parentComposite, SWT.NULL);
    // Computes the font metrics that the convert…DLUsToPixels calls below depend on.
    initializeDialogUnits(composite);
    GridLayout layout = new GridLayout(3, false);
    layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
    layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
    layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
    layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);

    composite.setLayout(layout);
    composite.setLayoutData(new GridData(GridData.FILL_BOTH));
    composite.setFont(parentComposite.getFont());

    fileName = new StringDialogField();
    fileName.setLabelText(Messages.getString("ImageSaveAsDialog_Dialog_File_name"));
    // Label and text take two of the three grid columns, leaving the third for the Browse button
    // on the same row.
    fileName.doFillIntoGrid(composite, 2);

    IEditorInput input = imageEditor.getEditorInput();
    // For a file-store input the field gets the full OS path without its extension, e.g.
    // /tmp/pic.png becomes /tmp/pic; a null path leaves the field empty.
    if (input instanceof FileStoreEditorInput) {
      IPath path = TemporaryFileEditorInput.getPath(input);
      if (path != null) {
        fileName.setText(path.removeFileExtension().toOSString());
      }
    }
    else if (input instanceof TempImageEditorInput) {
      // Untitled in-memory images start from the editor's tab name; any other input type leaves
      // the field empty.
      fileName.setText(imageEditor.getPartName());
    }

    Button browseButton = new Button(composite, SWT.PUSH);
    browseButton.setText(Messages.getString("ImageSaveAsDialog_Dialog_Browse"));
    browseButton.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        FileDialog dialog = new FileDialog(getShell());
        dialog.setFileName(fileName.getText());
        // open returns null when the native dialog is cancelled; the field then keeps its text and
        // only the monitor records the cancel.
        String path = dialog.open();
        if (path == null) {
          if (monitor != null) {
            monitor.setCanceled(true);
          }
        }
        else {
          fileName.setText(path);
        }
      }

      public void widgetDefaultSelected(SelectionEvent e) {
      }
    });

    comboDF = new ComboDialogField(SWT.READ_ONLY);
    comboDF.setLabelText(Messages.getString("ImageSaveAsDialog_Dialog_File_format"));
    comboDF.doFillIntoGrid(composite, 2);
    // Overrides the combo's layout so it stretches across its cell.
    Combo combo = comboDF.getComboControl(composite);
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    combo.setLayoutData(gd);

    List fileFormats = imageEditor.getFileFormats();
    Iterator iter = fileFormats.iterator();
    while (iter.hasNext()) {
      FileFormat fileFormat = (FileFormat) iter.next();
      combo.add(fileFormat.toString());
    }
    // Preselects the editor's current format; the index is valid for the combo only because the
    // combo was filled in list order just above.
    int index = imageEditor.getFileFormatIndex();
    combo.select(index);

    return parentComposite;
  }

  public String getResult() {
    return fileName.getText();
  }

  /**
   * Position within imageEditor.getFileFormats(), matching the order in which the combo was
   * filled.
   */
  public int getFileFormatIndex() {
    return comboDF.getSelectionIndex();
  }
}
