/*
 * Runs NatCheckThread against a NatCheckServer on loopback, or against a port where nothing
 * listens. The test then checks what the thread recorded in PhoneSettings. check points the static
 * stunAddress1 at the port, starts the thread and waits up to 20 seconds for it. tearDown closes
 * only a server that the test actually started.
 */
package quarivia;

import static org.junit.Assert.*;

import java.net.DatagramSocket;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NatCheckTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    NatCheckServer server;
    PhoneSettings phone;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset(tmp.getRoot());
        phone = new PhoneSettings();
    }

    @After
    public void tearDown() {
        if (server != null) server.close();
    }

    private void check(int port) throws InterruptedException {
        PhoneSettings.stunAddress1 = "127.0.0.1:" + port;
        NatCheckThread t = new NatCheckThread(phone);
        t.start();
        // The join has a timeout, so the assertions run even if the thread is still going.
        t.join(20000);
    }

    @Test
    public void natCheckLearnsThePublicAddress() throws Exception {
        // Port 0 lets the server choose a free port. The address it reports is from the
        // documentation range.
        server = new NatCheckServer(0, "198.51.100.7");
        server.start();
        PhoneSettings.natDetectMode = 3;
        check(server.getPort());
        assertEquals(2, phone.natCheckState);
        assertEquals("198.51.100.7", phone.publicAddress);
        // The test expects an even local UDP port of at least 10000.
        assertEquals(0, phone.localUdpPort % 2);
        assertTrue(phone.localUdpPort >= 10000);
        assertFalse(phone.natCheckNoAnswer);
    }

    @Test
    public void noServerMeansNoAnswer() throws Exception {
        int port;
        // The socket is closed again at once, which leaves a port that most likely has no
        // listener.
        try (DatagramSocket s = new DatagramSocket()) {
            port = s.getLocalPort();
        }
        check(port);
        assertTrue(phone.natCheckNoAnswer);
        assertEquals("", phone.publicAddress);
    }

    @Test
    public void localAnswerIsNotTakenAsPublic() throws Exception {
        // With null, the server answers without reporting an address. The thread must register an
        // answer but record no public or STUN address.
        server = new NatCheckServer(0, null);
        server.start();
        PhoneSettings.natDetectMode = 3;
        check(server.getPort());
        assertFalse(phone.natCheckNoAnswer);
        assertEquals("", phone.publicAddress);
        assertEquals("", phone.stunPublicAddress);
    }
}
