import org.microemu.app.Headless;

/**
 * Starts MicroEmulator in this JVM once (headless, memory record stores, a 240x320 device), so that
 * tests can use the MIDP classes (Image, RecordStore, Display) as the game does in its host.
 */
public final class MidpHost {
    private static boolean started;

    public static synchronized void start() {
        if (!started) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--resizableDevice", "240", "320"});
            started = true;
        }
    }
}
