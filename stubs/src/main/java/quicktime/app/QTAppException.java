// Stand-in for QuickTime for Java's quicktime.app.QTAppException.
package quicktime.app;

import quicktime.QTException;

public class QTAppException extends QTException {
    public QTAppException(String message) {
        super(message);
    }
}
