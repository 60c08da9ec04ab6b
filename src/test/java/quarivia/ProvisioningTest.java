package quarivia;

import static org.junit.Assert.*;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProvisioningTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File served;
    FtpServer ftp;
    String url;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset(tmp.getRoot());
        served = tmp.newFolder("served");
        int port;
        // The socket is opened only to find a free port, then closed so the FTP listener can bind
        // it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        // Passive data connections also stay on loopback.
        data.setPassiveAddress("127.0.0.1");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        factory.addListener("default", listener.createListener());
        BaseUser anonymous = new BaseUser();
        anonymous.setName("anonymous");
        // The anonymous user's paths resolve inside the served folder.
        anonymous.setHomeDirectory(served.getPath());
        factory.getUserManager().save(anonymous);
        ftp = factory.createServer();
        ftp.start();
        url = "ftp://127.0.0.1:" + port + "/FILENAME";
    }

    @After
    public void tearDown() {
        ftp.stop();
    }

    @Test
    public void startProvisionsTheServerAddress() throws Exception {
        TestSupport.write(new File(served, "acme"), "serveraddress=sip.provisioned.test\n");
        QuariVia phone = TestSupport.start("serveraddress=acme", "fautoprovisioning=1", "ftp_autoprovisioning=" + url);
        assertEquals("sip.provisioned.test", phone.GetFieldServer());
        // The provisioned name is also stored as the "lastopcode" setting.
        assertEquals("acme", phone.common.readSetting("lastopcode"));
        TestSupport.stop(phone);
    }

    @Test
    public void missingProvisioningFileFails() throws Exception {
        QuariVia phone = TestSupport.start("serveraddress=acme", "fautoprovisioning=1", "ftp_autoprovisioning=" + url);
        // No "acme" file is served, so the status line must show the failure text.
        assertEquals("Autoprovisioning failed", phone.jLabel1xx.getText());
        assertEquals("", phone.common.provisionedServer);
        TestSupport.stop(phone);
    }

    @Test
    public void brokenDownloadIsNoProvisioning() throws Exception {
        // A backlog of 1 on the loopback address; the peer thread accepts a single connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread peer = new Thread(() -> {
                try (Socket s = server.accept()) {
                    // The header announces 100 bytes of body, but far fewer are sent.
                    s.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 100\r\n\r\nserveraddress=sip.partial.test\n".getBytes("UTF-8"));
                    Thread.sleep(500);
                    // A linger time of 0 makes the close reset the connection, so the client sees
                    // a broken download rather than a clean end of stream.
                    s.setSoLinger(true, 0);
                } catch (Exception e) {
                }
            });
            peer.start();
            QuariVia phone = TestSupport.start("serveraddress=acme", "fautoprovisioning=1",
                    "ftp_autoprovisioning=http://127.0.0.1:" + server.getLocalPort() + "/FILENAME");
            assertEquals("Autoprovisioning failed", phone.jLabel1xx.getText());
            assertEquals("", phone.common.provisionedServer);
            TestSupport.stop(phone);
        }
    }

    @Test
    public void downloadWritesTheServedFile() throws Exception {
        TestSupport.write(new File(served, "file"), "some content\n");
        File local = new File(tmp.getRoot(), "local.txt");
        // Downloads "file" through the URL into local.txt and waits up to 20 seconds for the
        // thread.
        FtpDownloadThread t = new FtpDownloadThread(new PhoneSettings(), url, "file", local.getPath(), 0);
        t.start();
        t.join(20000);
        // The bytes are compared as UTF-8 text, including the trailing newline.
        assertEquals("some content\n", new String(Files.readAllBytes(local.toPath()), "UTF-8"));
    }
}
