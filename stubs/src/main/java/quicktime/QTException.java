// Stand-in for QuickTime for Java's quicktime.QTException.
package quicktime;

public class QTException extends Exception {
    public QTException(String message) {
        super(message);
    }
}
