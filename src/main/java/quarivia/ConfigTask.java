/*
 * Saves a PhoneSettings' stored values to the stored values file in its user directory, on a
 * thread of its own. The constructor starts that thread unless skipConfigTask is set. Each run
 * creates the directory, overwrites the file with storedContent as UTF-8 and logs the reason code.
 * Any failure is only logged.
 */
package quarivia;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** Writes the stored values to the user directory, in a thread of its own. */
public class ConfigTask extends Thread {

    final PhoneSettings settings;
    final int reason;

    public ConfigTask(PhoneSettings settings, int reason) {
        this.settings = settings;
        this.reason = reason;
        setName("ConfigTask");
        if (!settings.skipConfigTask) start();
    }

    public void run() {
        try {
            // Holding the settings monitor stops two tasks from writing the file at the same time.
            synchronized (settings) {
                settings.ensureDirectory(settings.userDirectory);
                File file = new File(settings.userDirectory + settings.configFileNameEx);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(settings.storedContent().getBytes(StandardCharsets.UTF_8));
                }
                settings.log(5, "EVENT,settings saved to " + file + " (" + PhoneSettings.intToStr(reason) + ")");
            }
        } catch (Throwable e) {
            settings.logException(2, "settings save", e);
        }
    }
}
