/*
 * Checks how HttpUploadThread sends a recorded file to an HTTP server and how it reports success,
 * failure and retry. setUp starts a JDK HttpServer on a free loopback port. Its /up/ handler
 * records the request body and headers only when answer is 200, and replies with the status held
 * in answer; when answer is 0 it closes without any status. Tests then inspect those recordings
 * and the settings' log file, which is written because loggingSettings turns on file logging at
 * level 5.
 */
package quarivia;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UploadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    HttpServer http;
    String url;
    /**
     * Read by the server's handler thread and set by the test thread, hence volatile.
     */
    volatile int answer = 200;
    final List<String> bodies = new CopyOnWriteArrayList<String>();
    /**
     * Each entry holds the X-filename header, the request path and the Transfer-Encoding header;
     * the header parts read "null" when the header is absent.
     */
    final List<String> names = new CopyOnWriteArrayList<String>();
    File rec;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset(tmp.getRoot());
        // Port 0 lets the system pick a free port, which is read back below to build url.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/up/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            if (answer == 200) {
                // ISO-8859-1 maps each byte to one char, so the binary body can be matched by
                // text.
                bodies.add(body.toString("ISO-8859-1"));
                names.add(exchange.getRequestHeaders().getFirst("X-filename") + " " + exchange.getRequestURI().getPath()
                        + " " + exchange.getRequestHeaders().getFirst("Transfer-Encoding"));
            }
            if (answer == 0) {
                // Closing the body without sendResponseHeaders ends the exchange with no status
                // line, which the test expects to be logged as response code 0.
                exchange.getResponseBody().close();
                return;
            }
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(answer, -1);
            exchange.close();
        });
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        rec = new File(tmp.getRoot(), "rec.wav");
        // The content is 19 bytes, the count the success log line must report.
        Files.write(rec.toPath(), "RIFF-recorded-sound".getBytes(StandardCharsets.ISO_8859_1));
    }

    @After
    public void tearDown() {
        http.stop(0);
    }

    private PhoneSettings loggingSettings() {
        PhoneSettings settings = new PhoneSettings();
        // logLevel is static; TestSupport.reset in the next test's setUp restores it.
        PhoneSettings.logLevel = 5;
        settings.canLogToFile = 1;
        return settings;
    }

    @Test
    public void uploadSendsTheFileAsMultipart() throws Exception {
        PhoneSettings settings = loggingSettings();
        // FILENAME in the URL is expected to be replaced by the file name, giving path
        // /up/rec.wav. A null Transfer-Encoding means the body was not chunked.
        HttpUploadThread upload = new HttpUploadThread(url + "/up/FILENAME", rec.getPath(), "rec.wav", settings);
        upload.start();
        upload.join(20000);
        assertEquals(1, bodies.size());
        assertTrue(bodies.get(0).contains("Content-Type: audio/x-wav\r\n"));
        assertTrue(bodies.get(0).contains("filename=\"rec.wav\""));
        assertTrue(bodies.get(0).contains("\r\n\r\nRIFF-recorded-sound\r\n--"));
        assertEquals("rec.wav /up/rec.wav null", names.get(0));
        assertTrue(TestSupport.logOf(settings).contains("EVENT, http upload finished successfully 19 bytes"));
        assertTrue(rec.exists());

        // With httpUploadMode 4 the body is expected to be sent chunked. THEFILE is also replaced
        // by rec.wav in the path.
        settings.httpUploadMode = 4;
        upload = new HttpUploadThread(url + "/up/THEFILE", rec.getPath(), "rec.wav", settings);
        upload.start();
        upload.join(20000);
        assertEquals("rec.wav /up/rec.wav chunked", names.get(1));
        assertTrue(bodies.get(1).contains("\r\n\r\nRIFF-recorded-sound\r\n--"));
    }

    @Test
    public void secureUploadIsNotRetriedOverPlainHttp() throws Exception {
        PhoneSettings settings = loggingSettings();
        // An https URL pointed at the plain HTTP port cannot complete TLS. No body may reach the
        // server, so the upload is not retried over plain HTTP, and a failure status must be
        // logged.
        HttpUploadThread upload = new HttpUploadThread("https" + url.substring(4) + "/up/FILENAME", rec.getPath(), "rec.wav", settings);
        upload.start();
        upload.join(20000);
        assertEquals(0, bodies.size());
        assertTrue(TestSupport.logOf(settings).contains("STATUS,VREC,-1,4,3,"));
    }

    @Test
    public void serverErrorGivesFailureEvent() throws Exception {
        answer = 404;
        PhoneSettings settings = loggingSettings();
        HttpUploadThread upload = new HttpUploadThread(url + "/up/FILENAME", rec.getPath(), "rec.wav", settings);
        upload.start();
        upload.join(20000);
        String log = TestSupport.logOf(settings);
        assertTrue(log.contains("STATUS,VREC,-1,4,3," + url + "/up/rec.wav,server response code 404,AUTO"));
        assertTrue(log.contains("WARNING, http upload server response code is 404"));
        assertTrue(rec.exists());

        // A closed connection with no status must be reported as code 0 and never as success.
        answer = 0;
        upload = new HttpUploadThread(url + "/up/FILENAME", rec.getPath(), "lost.wav", settings);
        upload.start();
        upload.join(20000);
        log = TestSupport.logOf(settings);
        assertTrue(log.contains("/up/lost.wav,server response code 0,AUTO"));
        assertFalse(log.contains("finished successfully"));
    }

    @Test
    public void failedUploadIsRetriedAtNextStart() throws Exception {
        String[] args = {"http_addr=" + url + "/up/FILENAME", "uploadretry=1", "keeprecfiles=2"};
        answer = 500;
        QuariVia phone = TestSupport.start(args);
        // Uses the phone's settings, so the http_addr and uploadretry arguments apply to this
        // upload.
        HttpUploadThread upload = new HttpUploadThread(rec.getPath(), "rec.wav", phone.common, 3, false);
        upload.start();
        upload.join(20000);
        // A failed upload is expected to be queued as "name,path," in pendingUploads.
        assertEquals("rec.wav," + rec.getPath() + ",", phone.common.pendingUploads);
        // The tick saves the pending list before the phone stops, so the next start can find it.
        phone.QuariviaTick();
        TestSupport.stop(phone);

        TestSupport.reset(tmp.getRoot());
        answer = 200;
        phone = TestSupport.start(args);
        // The retry runs in the background, so this polls for up to 100 × 100 ms = 10 s until the
        // uploaded file is deleted.
        for (int i = 0; i < 100 && rec.exists(); i++) Thread.sleep(100);
        assertEquals(1, bodies.size());
        assertFalse(rec.exists());
        assertEquals("", phone.common.pendingUploads);
        TestSupport.stop(phone);
    }
}
