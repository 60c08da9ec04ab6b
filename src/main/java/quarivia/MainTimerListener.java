/*
 * Runs phone.QuariviaTick on each timer event. Any throwable is logged at level 2 through
 * phone.common, or dropped when common is null, so a failing tick is never thrown back to the
 * timer.
 */
package quarivia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The main timer's listener: runs the phone's periodic work. */
public class MainTimerListener implements ActionListener {

    final QuariVia phone;

    public MainTimerListener(QuariVia phone) {
        this.phone = phone;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            phone.QuariviaTick();
        } catch (Throwable t) {
            if (phone.common != null) phone.common.logException(2, "timer tick", t);
        }
    }
}
