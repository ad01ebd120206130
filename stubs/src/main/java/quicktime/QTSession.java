// Stand-in for QuickTime for Java's quicktime.QTSession.
package quicktime;

public final class QTSession {
    private QTSession() {
    }

    /** 2 is Windows, 4 is Mac OS X; other codes never match. */
    public static boolean isCurrentOS(int os) {
        String name = System.getProperty("os.name");
        return os == 2 && name.startsWith("Windows") || os == 4 && name.startsWith("Mac OS X");
    }

    /** 1 in the high 16 bits and the release in the low ones: Java 1.4 is 65540, Java 17 is 65553. */
    public static int getJavaVersion() {
        return 0x10000 | Runtime.version().feature();
    }
}
