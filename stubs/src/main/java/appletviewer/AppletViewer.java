// Stand-in for an applet viewer: runs the applet class named by args[0] in a JFrame.
package appletviewer;

import java.applet.Applet;

import javax.swing.JFrame;

public class AppletViewer {
    public static void main(String[] args) throws Exception {
        Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        JFrame frame = new JFrame(args[0]);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(applet);
        frame.setSize(900, 700);
        applet.init();
        applet.start();
        frame.setVisible(true);
    }
}
