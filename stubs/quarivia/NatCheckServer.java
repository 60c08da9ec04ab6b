package quarivia;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the NAT-check server, which cannot be had here. It answers each "GG2" probe with
 * "address is IP:PORT;" for the address and port it saw the probe come from; a public address
 * given at its start replaces the seen address, as a NAT would show it. Binds to loopback.
 *
 *   java -cp target/classes quarivia.NatCheckServer PORT [PUBLIC-ADDRESS]
 */
public class NatCheckServer extends Thread {

    final DatagramSocket socket;
    final String publicAddress;

    public NatCheckServer(int port, String publicAddress) throws java.io.IOException {
        this.socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        this.publicAddress = publicAddress;
        setName("NatCheckServer");
        setDaemon(true);
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void run() {
        byte[] buf = new byte[1600];
        while (!socket.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                socket.receive(in);
                if (!new String(in.getData(), 0, in.getLength(), StandardCharsets.ISO_8859_1).startsWith("GG2")) continue;
                String ip = publicAddress != null ? publicAddress : in.getAddress().getHostAddress();
                byte[] out = ("address is " + ip + ":" + in.getPort() + ";").getBytes(StandardCharsets.ISO_8859_1);
                socket.send(new DatagramPacket(out, out.length, in.getAddress(), in.getPort()));
            } catch (java.io.IOException e) {
                if (!socket.isClosed()) System.err.println("natcheck server: " + e);
            }
        }
    }

    public void close() {
        socket.close();
    }

    public static void main(String[] args) throws Exception {
        NatCheckServer server = new NatCheckServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        System.out.println("NAT-check server on 127.0.0.1:" + server.getPort());
        server.setDaemon(false);
        server.start();
    }
}
