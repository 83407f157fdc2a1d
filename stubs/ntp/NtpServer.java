// Replacement for the NTP server asia.pool.ntp.org, which can't be reached here: an SNTP server
// (RFC 4330) on UDP 127.0.0.1:123 that answers each request from this machine's clock, shifted by
// an offset given when it starts. The test JVM's hosts file points asia.pool.ntp.org at 127.0.0.1.
package ntp;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

public class NtpServer implements Closeable {
  private static final long SECONDS_1900_TO_1970 = 2208988800L;

  private final DatagramSocket socket;
  private final long offsetMillis;

  public NtpServer(long offsetMillis) throws IOException {
    this.offsetMillis = offsetMillis;
    socket = new DatagramSocket(123, InetAddress.getLoopbackAddress());
    Thread thread = new Thread(new Runnable() {
      public void run() {
        serve();
      }
    }, "ntp-server");
    thread.setDaemon(true);
    thread.start();
  }

  private void serve() {
    byte[] buffer = new byte[48];
    while (!socket.isClosed()) {
      try {
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        socket.receive(packet);
        long received = System.currentTimeMillis() + offsetMillis;
        int version = (buffer[0] >> 3) & 0x7;
        // The client's transmit time comes back as the originate time.
        System.arraycopy(buffer, 40, buffer, 24, 8);
        buffer[0] = (byte) (version << 3 | 4); // no leap warning, mode 4 (server)
        buffer[1] = 1; // stratum 1, a primary server
        buffer[2] = 4; // poll
        buffer[3] = (byte) -20; // precision, about a microsecond
        // Always zero here, unlike a pool server, whose root delay and dispersion report its path
        // to its upstream sources.
        Arrays.fill(buffer, 4, 12, (byte) 0); // root delay and dispersion
        System.arraycopy("LOCL".getBytes("US-ASCII"), 0, buffer, 12, 4);
        writeTimestamp(buffer, 16, received);
        writeTimestamp(buffer, 32, received);
        writeTimestamp(buffer, 40, System.currentTimeMillis() + offsetMillis);
        socket.send(new DatagramPacket(buffer, buffer.length, packet.getSocketAddress()));
      } catch (IOException e) {
        // closed, or a lost packet: the next request is answered anew
      }
    }
  }

  private static void writeTimestamp(byte[] buffer, int offset, long millis) {
    long seconds = millis / 1000 + SECONDS_1900_TO_1970;
    long fraction = (millis % 1000) * 0x100000000L / 1000;
    for (int i = 0; i < 4; i++) {
      buffer[offset + i] = (byte) (seconds >> (24 - 8 * i));
      buffer[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
    }
  }

  @Override
  public void close() {
    socket.close();
  }
}
