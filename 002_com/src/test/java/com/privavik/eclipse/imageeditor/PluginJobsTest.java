/*
 * Runs the image-editor plug-in's work without a workbench, on one IMECompositionApplication
 * started once for the class. Each open writes a 4x4 red PNG into the test's temporary directory
 * and builds its document window inside a Swing pane. It then puts that document into a new
 * ImageEditor through reflection. Tests drive actions, filters, exports, cursors, file formats and
 * preferences, and most read the composite pixel at (1,1) to see whether work took effect. Calls
 * that touch windows, tools or colours go through the statically imported edt helper. The
 * application's current window, tool, colours and the static clipboard are shared by all tests.
 */
package com.privavik.eclipse.imageeditor;

import static com.jhlabs.ie.Editor.*;
import static org.junit.jupiter.api.Assertions.*;

import com.jhlabs.app.DocumentWindow;
import com.jhlabs.ie.CompositionApplication;
import com.jhlabs.ie.CompositionController;
import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.FileFormat;
import com.jhlabs.ie.Tool;
import com.jhlabs.ie.Toolbox;
import com.jhlabs.ie.io.FileFormatGIF;
import com.jhlabs.ie.io.FileFormatPNG;
import com.jhlabs.ie.io.FileFormatTGA;
import com.jhlabs.ie.tool.ArrowsTool;
import com.privavik.eclipse.core.PrivavikCoreRTException;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.imageeditor.action.FilterImageAction;
import com.privavik.eclipse.imageeditor.action.ImageControllerAction;
import com.privavik.eclipse.imageeditor.action.ToolPropertiesAction;
import com.privavik.eclipse.imageeditor.editor.ImageEditor;
import com.privavik.eclipse.imageeditor.editor.TempImageEditorInput;
import com.privavik.eclipse.imageeditor.integration.IMECompositionApplication;
import com.privavik.eclipse.imageeditor.integration.IMEInterface;
import com.privavik.eclipse.imageeditor.quantize.NeuQuant;
import com.privavik.eclipse.imageeditor.view.IMEPropertySheetPage;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plug-in's jobs without the workbench: what the editor calls behind the licence check.
 */
class PluginJobsTest {

	/**
	 * Opaque red in ARGB: the colour of every image open writes, and the value pixel checks expect
	 * while nothing has changed it.
	 */
	static final int RED = 0xffff0000;

	/**
	 * Set once in plugin and used by every test, so its current window and tool carry from one
	 * test to the next.
	 */
	static IMECompositionApplication app;

	/**
	 * JUnit gives each test a fresh directory; open and the exports write their files here.
	 */
	@TempDir
	File dir;

	@BeforeAll
	static void plugin() {
		start();
		// The progress dialog is turned off before any test runs. The application fetched next is
		// the one the whole class shares.
		ImageEditorPlugin.getDefault().setShowProgressDialog(false);
		app = IMEInterface.getDefault().getApplication();
	}

	/**
	 * Looks only at fields declared in ImageEditor itself, so an inherited field or a wrong name
	 * throws NoSuchFieldException.
	 */
	static void set(ImageEditor editor, String field, Object value) throws Exception {
		Field f = ImageEditor.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(editor, value);
	}

	/**
	 * What the editor's init and createPartControl do: read the file, build the window in the
	 * editor's pane, and activate it (as editorPartActivated does).
	 */
	ImageEditor open(JPanel pane) throws Exception {
		// createTempFile gives each call its own name, so a test that opens twice gets two
		// separate files.
		File file = File.createTempFile("img", ".png", dir);
		// Checks at (1,1), (2,2) and (3,3) rely on every pixel of this image being red.
		ImageIO.write(image(4, 4, RED), "png", file);
		CompositionDocument document = (CompositionDocument) IMEInterface.getDefault().createImageDocument(file);
		// createDocumentWindow lays the window out in the given pane, and activateWindow makes it
		// the window that getCurrentDocumentWindow and getFrame report.
		edt(() -> app.activateWindow(IMEInterface.getDefault().createDocumentWindow(document, pane)));
		// The editor gets no init: only imageDocument is set. imageDocumentWindow stays unset
		// until a test sets it itself.
		ImageEditor editor = new ImageEditor();
		set(editor, "imageDocument", document);
		return editor;
	}

	ImageEditor open() throws Exception {
		return open(new JPanel(new BorderLayout()));
	}

	static CompositionDocument document(ImageEditor editor) {
		return (CompositionDocument) editor.getImageDocument();
	}

	/**
	 * Reads 0xffff0000 while untouched, and 0 once the pixel is cleared, cut or made fully
	 * transparent.
	 */
	static int pixel(ImageEditor editor) {
		return document(editor).getCompositeImage().getRGB(1, 1);
	}

	static FilterImageAction invertAlpha(ImageEditor editor) {
		// Picks the controller filter whose "Name" value is exactly "Alpha/Invert Alpha". If no
		// filter has that name, the result is null.
		for (CompositionController.FilterAction filter : ((CompositionController) app.getController()).getFilters())
			if ("Alpha/Invert Alpha".equals(filter.getValue("Name")))
				return new FilterImageAction(editor, filter, "Alpha/Invert Alpha", "Invert Alpha");
		return null;
	}

	@Test
	void windowWithToolboxIsBuiltInTheGivenPaneAndDisposedAgain() throws Exception {
		JPanel pane = new JPanel(new BorderLayout());
		ImageEditor editor = open(pane);
		assertSame(app, document(editor).getApplication());
		assertEquals(RED, document(editor).getCompositeImage().getRGB(3, 3));
		DocumentWindow window = app.getCurrentDocumentWindow();
		BorderLayout layout = (BorderLayout) pane.getLayout();
		// The pane's BorderLayout holds the window's content pane at CENTER and its toolbox at
		// WEST.
		assertSame(window.getContentPane(), layout.getLayoutComponent(BorderLayout.CENTER));
		Toolbox toolbox = (Toolbox) layout.getLayoutComponent(BorderLayout.WEST);
		// The arrows button is found by the Tool kept in its "tool" client property.
		JToggleButton arrows = (JToggleButton) find(toolbox, c -> c instanceof JToggleButton && ((JToggleButton) c).getClientProperty("tool") instanceof ArrowsTool);
		edt(() -> app.setTool((Tool) arrows.getClientProperty("tool")));
		assertTrue(arrows.isSelected(), "the toolbox follows the tool");
		// A second editor is opened so that disposing the first one can show that only the first
		// pane loses its toolbox.
		JPanel second = new JPanel(new BorderLayout());
		open(second);
		Toolbox secondToolbox = (Toolbox) ((BorderLayout) second.getLayout()).getLayoutComponent(BorderLayout.WEST);
		edt(() -> IMEInterface.getDefault().disposeDocument(window, pane));
		assertNull(layout.getLayoutComponent(BorderLayout.WEST));
		assertSame(second, secondToolbox.getParent(), "the other editor keeps its toolbox");
		edt(() -> app.setTool((Tool) app.getPluginTools().get(1)));
		// Arrows still selected after switching to another tool shows the removed toolbox stopped
		// following tool changes.
		assertTrue(arrows.isSelected(), "the disposed toolbox no longer listens");
	}

	@Test
	void controllerActionsRunTheSwingActionsAndFollowTheirEnabledState() throws Exception {
		// The clipboard is static and shared, so it is reset to a plain string first. A picture
		// left from an earlier copy would otherwise enable paste and break the first check.
		CompositionApplication.clipboard.setContents(new StringSelection(""), null);
		ImageEditor editor = open();
		Map<String, ImageControllerAction> actions = new LinkedHashMap<>();
		for (String name : new String[] { "undo", "cut", "copy", "paste", "selectAll", "clear" })
			actions.put(name, new ImageControllerAction(editor, name, name));
		// enabled keeps the LinkedHashMap's insertion order, so expected strings list names in the
		// order undo cut copy paste selectAll clear.
		assertEquals("selectAll", enabled(actions));
		run(actions, "selectAll");
		// Paste stays disabled here because the clipboard holds only a string.
		assertEquals("undo cut copy selectAll clear", enabled(actions));
		run(actions, "copy");
		assertTrue(actions.get("paste").isEnabled());
		run(actions, "cut");
		assertEquals(0, pixel(editor));
		// paste then selects the arrow tool through SWT's display, which can't start without GTK
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] failed = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> failed[0] = error);
		run(actions, "paste");
		// The old handler is restored before asserting, so a failing check does not leave the
		// recording handler in place for later tests.
		Thread.setDefaultUncaughtExceptionHandler(handler);
		assertTrue(failed[0] == null || failed[0] instanceof LinkageError, String.valueOf(failed[0]));
		assertEquals(RED, pixel(editor));
		run(actions, "clear");
		assertEquals(0, pixel(editor));
		// Undo reverses only the last step, the clear, bringing back the red that paste restored.
		run(actions, "undo");
		assertEquals(RED, pixel(editor));
	}

	/**
	 * Gives the enabled names joined by single spaces, or an empty string when none is enabled.
	 */
	static String enabled(Map<String, ImageControllerAction> actions) {
		return String.join(" ", actions.keySet().stream().filter(n -> actions.get(n).isEnabled()).toList());
	}

	static void run(Map<String, ImageControllerAction> actions, String name) {
		actions.get(name).run();
		// The empty edt task comes after the action so that Swing work the action queued has run
		// before the caller checks state.
		edt(() -> {
		});
	}

	@Test
	void filterActionRunsItsFilter() throws Exception {
		ImageEditor editor = open();
		invertAlpha(editor).basicRun();
		// The document's pending task is performed through edt before the pixel is read, so the
		// assertion sees the filter's result.
		edt(document(editor)::performPendingTask);
		// The expected value is the whole int 0, so the check needs the colour bits at zero as
		// well as the alpha.
		assertEquals(0, pixel(editor), "opaque red turned transparent");
	}

	@Test
	void toolPropertiesActionDetachesWhenNoEditorIsActive() throws Exception {
		ImageEditor editor = open();
		set(editor, "imageDocumentWindow", app.getCurrentDocumentWindow());
		ToolPropertiesAction action = new ToolPropertiesAction();
		AbstractAction swing = (AbstractAction) app.getController().getAction("toolProperties");
		action.setActiveEditor(action, editor);
		assertTrue(List.of(swing.getPropertyChangeListeners()).contains(action));
		// A null editor must remove the action from the Swing action's property-change listeners.
		action.setActiveEditor(action, null);
		assertFalse(List.of(swing.getPropertyChangeListeners()).contains(action));
	}

	@Test
	void propertySheetPageIsMadeOnceAndGivenEachTime() throws Exception {
		ImageEditor editor = open();
		assertNull(editor.getAdapter(IPropertySheetPage.class), "no window: safe mode");
		set(editor, "imageDocumentWindow", app.getCurrentDocumentWindow());
		Object page = editor.getAdapter(IPropertySheetPage.class);
		assertInstanceOf(IMEPropertySheetPage.class, page);
		// A second call returns the same instance, so the page is built once and kept.
		assertSame(page, editor.getAdapter(IPropertySheetPage.class));
	}

	@Test
	void newImageTakesItsFillTypeAndAFailedSaveIsReported() throws Exception {
		Method init = ImageEditor.class.getDeclaredMethod("initTempImageInput", TempImageEditorInput.class);
		init.setAccessible(true);
		ImageEditor editor = new ImageEditor();
		// The background is saved and set to green before init, because the fill colour is taken
		// when the image is made. It is restored right after so other tests keep the old colour.
		int background = app.getBgColor();
		edt(() -> app.setBgColor(0xff00ff00));
		// Fill-type names come from IMEMessages, so the test follows whatever text the message
		// bundle holds.
		init.invoke(editor, new TempImageEditorInput(4, 3, IMEMessages.getString("imageeditor.wizard.new.filltype.background")));
		edt(() -> app.setBgColor(background));
		assertEquals(0xff00ff00, pixel(editor));
		init.invoke(editor, new TempImageEditorInput(4, 3, IMEMessages.getString("imageeditor.wizard.new.filltype.transparent")));
		assertEquals(0, pixel(editor));
		Method save = ImageEditor.class.getDeclaredMethod("quantizeAndSaveGIF", CompositionDocument.class, File.class);
		save.setAccessible(true);
		document(editor).setFileFormat(new FileFormatPNG());
		// The target sits in a directory that does not exist. Reflection wraps the thrown
		// IOException in InvocationTargetException, so the cause is checked.
		Throwable failed = assertThrows(InvocationTargetException.class, () -> save.invoke(editor, document(editor), new File(dir, "missing/n.png")));
		assertInstanceOf(IOException.class, failed.getCause());
	}

	@Test
	void exportWritesTheFileAndReportsIt() throws Exception {
		open();
		CompositionController.ExportAction export = (CompositionController.ExportAction) app.getController().getAction("Targa");
		// written starts true so the cancelled export has to set it to false itself.
		boolean[] written = { true };
		Dialog cancelled = dialog(() -> written[0] = export.doExport());
		edt(((JFileChooser) find(cancelled, c -> c instanceof JFileChooser))::cancelSelection);
		// closed waits for the export's dialog to go before written is read.
		closed(cancelled);
		assertFalse(written[0]);
		File tga = new File(dir, "e.tga");
		Dialog d = dialog(() -> written[0] = export.doExport());
		JFileChooser chooser = (JFileChooser) find(d, c -> c instanceof JFileChooser);
		edt(() -> {
			chooser.setSelectedFile(tga);
			chooser.approveSelection();
		});
		closed(d);
		assertTrue(written[0]);
		// Reading the exported file back through the application and finding red at (2,2) shows
		// the picture was written, not just the file created.
		assertEquals(RED, ((CompositionDocument) app.readDocument(tga)).getCompositeImage().getRGB(2, 2));
	}

	@Test
	void frameIsFoundAboveTheWindowAndCursorFallsBackToCrosshair() throws Exception {
		JFrame frame = new JFrame();
		JPanel pane = new JPanel(new BorderLayout());
		frame.getContentPane().add(pane);
		open(pane);
		// getFrame finds the JFrame that holds the pane of the active window.
		assertSame(frame, app.getFrame());
		edt(() -> app.activateWindow(null));
		assertNull(app.getFrame());
		// An arrow.gif cursor that cannot be built gives a crosshair cursor.
		assertEquals(Cursor.CROSSHAIR_CURSOR, IMECompositionApplication.getCustomCursorImage("arrow.gif", new Point(1, 1)).getType());
	}

	@Test
	void tempInputsAreNamedApartAndComparedByName() {
		TempImageEditorInput blank = new TempImageEditorInput(8, 6, "Transparent");
		TempImageEditorInput wrapped = new TempImageEditorInput(image(2, 2, -1));
		// New blank inputs are named "Untitled Image" followed by a number.
		assertTrue(blank.getName().matches("Untitled Image \\d+"), blank.getName());
		assertNotEquals(blank.getName(), wrapped.getName());
		assertEquals(blank, blank);
		// Inputs compare by name, and the two names differ, so the inputs are unequal.
		assertNotEquals(blank, wrapped);
	}

	@Test
	void neuQuantKeepsAtMost256ColoursCloseToTheOriginal() {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 64; y++)
			for (int x = 0; x < 64; x++)
				image.setRGB(x, y, 0xff000000 | x * 4 << 16 | y * 4 << 8 | (x + y) * 2);
		// One fully transparent pixel checks that quantising keeps transparency.
		image.setRGB(0, 0, 0);
		BufferedImage reduced = new NeuQuant(image).getBufferedImage();
		Set<Integer> colours = new HashSet<>();
		long error = 0;
		for (int y = 0; y < 64; y++)
			for (int x = 0; x < 64; x++) {
				int a = image.getRGB(x, y), b = reduced.getRGB(x, y);
				colours.add(b);
				// Shifts 0, 8 and 16 sum the blue, green and red differences; alpha is left out.
				for (int shift = 0; shift < 24; shift += 8)
					error += Math.abs((a >> shift & 0xff) - (b >> shift & 0xff));
			}
		assertTrue(colours.size() <= 256, colours.size() + " colours");
		// The mean error per channel is error / (4096 * 3) and must stay under 8 levels.
		assertTrue(error / (64 * 64 * 3.0) < 8, "mean error " + error / (64 * 64 * 3.0));
		assertEquals(0, reduced.getRGB(0, 0) >>> 24, "transparent stays transparent");
	}

	@Test
	void licenceCheckRefusesWithAndWithoutItsFlag() throws Exception {
		assertThrows(PrivavikCoreRTException.class, () -> vU.AP__111164asdfae2342fa(true));
		// With true the check throws PrivavikCoreRTException; with false it returns false. Both
		// cases refuse.
		assertFalse(vU.AP__111164asdfae2342fa(false));
		ImageEditor editor = open();
		FilterImageAction invert = invertAlpha(editor);
		// With validation refusing, run must leave the document alone, so the pixel stays red even
		// after any pending task is performed.
		assertFalse(invert.preRunValidate());
		invert.run(invert);
		edt(document(editor)::performPendingTask);
		assertEquals(RED, pixel(editor), "the filter did not run");
		assertThrows(PrivavikCoreRTException.class, () -> editor.doSave(null));
		assertThrows(PrivavikCoreRTException.class, editor::doSaveAs);
	}

	@Test
	void fileFormatIsFoundByExtensionElsePNGIsTheFallback() throws Exception {
		FileFormat gif = new FileFormatGIF(), png = new FileFormatPNG(), tga = new FileFormatTGA();
		List<FileFormat> formats = List.of(gif, png, tga);
		// The TGA format also claims the "tpic" extension.
		assertSame(tga, ImageEditor.getFileFormatFromFileName("a.tpic", formats));
		// Only the text after the last dot counts, so the directory name "b.gif" is ignored.
		assertSame(png, ImageEditor.getFileFormatFromFileName("b.gif/a.png", formats));
		assertNull(ImageEditor.getFileFormatFromFileName("a.PNG", formats), "extensions are case-sensitive");
		assertNull(ImageEditor.getFileFormatFromFileName("a", formats));
		ImageEditor editor = new ImageEditor();
		assertEquals(0, editor.getFileFormatIndex(), "no document");
		CompositionDocument document = new CompositionDocument(app, image(2, 2, -1));
		set(editor, "imageDocument", document);
		set(editor, "fileFormats", new ArrayList<>(formats));
		// With no format set, the index is that of PNG in the list, here 1.
		assertEquals(1, editor.getFileFormatIndex(), "no format: PNG");
		document.setFileFormat(tga);
		assertEquals(2, editor.getFileFormatIndex());
		document.setFileFormat(new FileFormatTGA());
		// A different FileFormatTGA instance counts as not listed, so matching is not by class.
		assertEquals(1, editor.getFileFormatIndex(), "a format not listed: PNG");
		set(editor, "fileFormats", new ArrayList<>(List.of(gif, tga)));
		// With no PNG in the list, the index falls to 0, the first entry.
		assertEquals(0, editor.getFileFormatIndex(), "no PNG listed: the first");
	}

	@Test
	void preferencesHaveTheDeclaredDefaultsAndIntegersFallBackToTheirs() throws Exception {
		IPreferenceStore store = ImageEditorPlugin.getDefault().getPreferenceStore();
		Properties declared = new Properties();
		// Each key in the bundled /preferences.ini must be the store's default, and the
		// prompt-switch key must be among them.
		declared.load(ImageEditorPlugin.class.getResourceAsStream("/preferences.ini"));
		assertTrue(declared.containsKey(ImageEditorPlugin.PROMPT_SWITCH_PERSPECTIVE_PREF));
		for (String key : declared.stringPropertyNames())
			assertEquals(declared.getProperty(key), store.getDefaultString(key), key);
		// getUndoLimit gives its argument whenever the stored value is unset or does not parse as
		// an integer.
		assertEquals(7, IMEInterface.getDefault().getUndoLimit(7), "unset");
		store.setValue(IMEInterface.UNDO_LIMIT_PREF, "12");
		assertEquals(12, IMEInterface.getDefault().getUndoLimit(7));
		store.setValue(IMEInterface.UNDO_LIMIT_PREF, "many");
		assertEquals(7, IMEInterface.getDefault().getUndoLimit(7), "not a number");
		// The undo limit goes back to its default so later tests see it unset.
		store.setToDefault(IMEInterface.UNDO_LIMIT_PREF);
	}
}
