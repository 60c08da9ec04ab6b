package quarivia;

/**
 * Stand-in for the native G.722.1 codec library, which cannot be had here. It is not G.722.1:
 * each 16-bit little-endian PCM sample is companded to one mu-law byte and back, so packets are
 * computed from their input and decode close to it.
 */
public class G7221 {

    int ginitok = 0;
    final PhoneSettings engine;
    private final int[] modes = new int[10];

    public G7221(PhoneSettings engine) {
        this.engine = engine;
    }

    public boolean init() {
        ginitok = 1;
        return true;
    }

    /** Opens handle 1..9 as encoder (1) or decoder (0); 1 on success. */
    public int G7221Init(int handle, int isencoder, int bitrate, int samplerate) {
        if (handle < 1 || handle > 9 || bitrate <= 0 || samplerate <= 0) return 0;
        modes[handle] = isencoder == 1 ? 2 : 1;
        return 1;
    }

    public int G7221Encode(int handle, byte[] pcm, int pcmlen, byte[] out) {
        if (handle < 1 || handle > 9 || modes[handle] != 2) return 0;
        int n = Math.min(pcmlen / 2, out.length);
        for (int i = 0; i < n; i++) {
            out[i] = linearToUlaw((short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8)));
        }
        return n;
    }

    public int G7221Decode(int handle, byte[] in, int inlen, byte[] pcm) {
        if (handle < 1 || handle > 9 || modes[handle] != 1) return 0;
        int n = Math.min(inlen, pcm.length / 2);
        for (int i = 0; i < n; i++) {
            int s = ulawToLinear(in[i]);
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return 2 * n;
    }

    public int G7221Destroy(int handle) {
        if (handle < 1 || handle > 9 || modes[handle] == 0) return 0;
        modes[handle] = 0;
        return 1;
    }

    static byte linearToUlaw(int sample) {
        int sign = sample < 0 ? 0x80 : 0;
        int magnitude = Math.min(Math.abs(sample), 32635) + 0x84;
        int exponent = 7;
        for (int mask = 0x4000; (magnitude & mask) == 0 && exponent > 0; mask >>= 1) exponent--;
        int mantissa = (magnitude >> (exponent + 3)) & 0x0f;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }

    static int ulawToLinear(byte b) {
        int u = ~b & 0xff;
        int magnitude = ((((u & 0x0f) << 3) + 0x84) << ((u >> 4) & 0x07)) - 0x84;
        return (u & 0x80) != 0 ? -magnitude : magnitude;
    }
}
