import com.jhlabs.ie.CompositionApplication;

import javax.swing.JApplet;

public class ImageEditorApplet extends JApplet {
    public ImageEditorApplet() {
    }
    
    /**
     * The composition application builds its whole interface inside this applet's content pane.
     */
    public void init() {
        new CompositionApplication(getContentPane());
    }
    
    public void start() {
    }
    
    public void stop() {
    }
}
