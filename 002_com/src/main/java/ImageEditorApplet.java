import com.jhlabs.ie.CompositionApplication;
import com.privavik.eclipse.imageeditor.ImageEditorPlugin;

import javax.swing.JApplet;

public class ImageEditorApplet extends JApplet {
    public ImageEditorApplet() {
    }
    
    /**
     * The composition application builds its whole interface inside this applet's content pane.
     * It reads the plug-in singleton's resource bundle and log, so that is created first.
     */
    public void init() {
        new ImageEditorPlugin(null);
        new CompositionApplication(getContentPane());
    }
    
    public void start() {
    }
    
    public void stop() {
    }
}
