/*
 * Tests the G7221Codec: an encode-decode round trip must reproduce a sine wave within a tolerance,
 * nine codecs must keep encoding after a tenth is destroyed, and misuse must return 0 and write
 * specific error lines to the log. setUp resets the test environment into a temporary folder and
 * clears the static sessionInUse table, so that sessions from one test do not carry into the next.
 */
package quarivia;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class G7221CodecTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    PhoneSettings engine;
    /**
     * 640 bytes hold 320 little-endian 16-bit samples.
     */
    final byte[] pcm = new byte[640];

    @Before
    public void setUp() throws Exception {
        TestSupport.reset(tmp.getRoot());
        engine = new PhoneSettings();
        Arrays.fill(G7221Codec.sessionInUse, false);
        for (int i = 0; i < 320; i++) {
            // A sine with a period of 32 samples and a peak of 8000. Example: i = 8 gives
            // sin(π/2), so the sample is 8000.
            int s = (int) (8000 * Math.sin(i * 2 * Math.PI / 32));
            // Low byte first, then the high byte.
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
    }

    @Test
    public void encodeThenDecodeGivesTheSoundBack() {
        G7221Codec encoder = new G7221Codec(engine);
        G7221Codec decoder = new G7221Codec(engine);
        // In these tests, init(1, …) prepares an encoding codec and init(0, …) a decoding one.
        assertTrue(encoder.init(1, 24000, 16000));
        assertTrue(decoder.init(0, 24000, 16000));
        byte[] packet = new byte[9000];
        int len = encoder.encode(pcm, pcm.length, packet);
        assertTrue(len >= 32 && len <= 9000);
        byte[] out = new byte[9000];
        int outlen = decoder.decode(packet, len, out);
        assertTrue(outlen >= 320);
        for (int i = 0; i < 320; i++) {
            // The low byte is masked and the high byte keeps its sign. Example: -8000 is stored as
            // 0xC0, 0xE0. That gives 192 | (-32 << 8) = 192 | -8192 = -8000.
            int in = (pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8);
            int back = (out[2 * i] & 0xff) | (out[2 * i + 1] << 8);
            assertTrue(Math.abs(in - back) <= 300);
        }
    }

    @Test
    public void aTenthLiveCodecSharesNoSession() {
        G7221Codec[] codecs = new G7221Codec[10];
        for (int i = 0; i < codecs.length; i++) {
            codecs[i] = new G7221Codec(engine);
            codecs[i].init(1, 24000, 16000);
        }
        // Only the tenth codec is destroyed; the other nine must still produce packets of at least
        // 32 bytes.
        codecs[9].destroy();
        byte[] packet = new byte[9000];
        for (G7221Codec codec : codecs) {
            if (codec != codecs[9]) assertTrue(codec.encode(pcm, pcm.length, packet) >= 32);
        }
    }

    @Test
    public void misuseIsRefusedAndLogged() throws Exception {
        // Log level 3 and file logging are turned on so that the error lines reach the log
        // TestSupport.logOf reads.
        PhoneSettings.logLevel = 3;
        engine.canLogToFile = 1;
        G7221Codec encoder = new G7221Codec(engine);
        G7221Codec decoder = new G7221Codec(engine);
        encoder.init(1, 24000, 16000);
        decoder.init(0, 24000, 16000);
        byte[] buf = new byte[9000];
        assertEquals(0, decoder.encode(pcm, pcm.length, buf));
        assertEquals(0, encoder.decode(buf, 320, buf));
        // 318 bytes is not an accepted PCM length, so encode returns 0 and logs that length.
        assertEquals(0, encoder.encode(pcm, 318, buf));
        assertTrue(encoder.destroy());
        // A destroyed codec refuses to encode.
        assertEquals(0, encoder.encode(pcm, pcm.length, buf));
        String log = TestSupport.logOf(engine);
        assertTrue(log.contains("ERROR,G7221 using encoder on decoder codec"));
        assertTrue(log.contains("ERROR,G7221 using decoder on encoder codec"));
        assertTrue(log.contains("ERROR,invalid pcm to G7221 packet length 318"));
        assertTrue(log.contains("ERROR,G7221 using unitialized codec on encode"));
    }
}
