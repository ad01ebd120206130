// Stand-in for QuickTime for Java's quicktime.QTRuntimeException.
package quicktime;

public class QTRuntimeException extends RuntimeException {
    public QTRuntimeException(String message) {
        super(message);
    }

    public QTRuntimeException(QTException cause) {
        super(cause);
    }

    /** No handler can be installed here, so the exception is always thrown. */
    public static void handleOrThrow(QTRuntimeException e, Object source, String method) {
        throw e;
    }
}
