package quarivia;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import javax.swing.SwingUtilities;

/** Starts the phone as its main() does, in a folder of the test's, with fresh static settings. */
class TestSupport {

    /**
     * Filled once from the values the static fields hold when this class loads. Only references
     * are kept, so an object a test changes in place stays changed.
     */
    private static final Map<Field, Object> DEFAULTS = new HashMap<Field, Object>();

    static {
        try {
            for (Field f : PhoneSettings.class.getDeclaredFields()) {
                // Static finals cannot be set back through reflection, so they are left out.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    DEFAULTS.put(f, f.get(null));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts the static settings back to their defaults and makes dir the working and home folder. */
    static void reset(File dir) throws Exception {
        for (Map.Entry<Field, Object> e : DEFAULTS.entrySet()) e.getKey().set(null, e.getValue());
        System.setProperty("user.dir", dir.getPath());
        System.setProperty("user.home", dir.getPath());
    }

    static void write(File file, String content) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /** QuariVia.main's start, with the arguments as its command line. */
    static QuariVia start(String... args) throws Exception {
        final QuariVia[] phone = new QuariVia[1];
        // The phone is built and started on the Swing event thread; the array carries it out of
        // the lambda.
        SwingUtilities.invokeAndWait(() -> {
            phone[0] = new QuariVia();
            phone[0].isStandalone = true;
            phone[0].commandline = QuariVia.commandLine(args);
            phone[0].init();
        });
        // Start may begin saving stored values; waiting lets the test read what was written.
        awaitSaves();
        return phone[0];
    }

    /** What the settings wrote to their log file (canlogtofile). */
    static String logOf(PhoneSettings settings) throws Exception {
        return new String(Files.readAllBytes(new File(settings.userDirectory, "quarivia_log.txt").toPath()), StandardCharsets.UTF_8);
    }

    static void stop(QuariVia phone) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Either may be null when init did not create it.
            if (phone.maintimer != null) phone.maintimer.stop();
            if (phone.logframe != null) phone.logframe.dispose();
        });
        awaitSaves();
    }

    /** Waits for the ConfigTask threads that write the stored values. */
    static void awaitSaves() throws InterruptedException {
        // Only threads alive at this moment are waited for, each at most 5 s, so a stuck save
        // cannot hang the test.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("ConfigTask")) t.join(5000);
        }
    }
}
