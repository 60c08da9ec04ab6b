/*
 * A window whose read-only text area, in a scroll pane, holds log lines. append may be called from
 * any thread, because it queues each line, with a newline added, onto the Swing event thread.
 */
package quarivia;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/** The log window: shows the log lines written while it exists. */
public class LogFrame extends JFrame {

    final PhoneSettings settings;
    final JTextArea text = new JTextArea();

    public LogFrame(PhoneSettings settings) {
        this.settings = settings;
        text.setEditable(false);
        getContentPane().add(new JScrollPane(text));
    }

    public void append(final String line) {
        SwingUtilities.invokeLater(() -> text.append(line + "\n"));
    }
}
