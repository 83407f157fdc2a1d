package com.pritara.plugin;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * One SNTP exchange (RFC 4330) with a server on UDP port 123. After a successful requestTime,
 * getNtpTime() is the server's time in ms since 1970, corrected by half the round trip, and
 * getNtpTimeReference() is the System.nanoTime() reading, in ms, when the answer arrived.
 */
public class SntpClient {

	private static final int NTP_PORT = 123;
	private static final int PACKET_SIZE = 48;
	/**
	 * Seconds from the NTP era to the Unix epoch: 70 years with 17 leap days is 25567 days × 86400
	 * = 2208988800.
	 */
	private static final long SECONDS_1900_TO_1970 = 2208988800L;

	private long ntpTime;
	private long ntpTimeReference;

	public boolean requestTime(String host, int timeout) {
		DatagramSocket socket = null;
		try {
			InetAddress address = InetAddress.getByName(host);
			socket = new DatagramSocket();
			socket.setSoTimeout(timeout);
			// Connected, so a closed port fails at once instead of after the timeout.
			socket.connect(address, NTP_PORT);
			byte[] request = new byte[PACKET_SIZE];
			request[0] = 0x1b; // no leap warning, version 3, mode 3 (client)
			long requestTime = System.currentTimeMillis();
			// The round trip is timed with nanoTime, which does not jump when the wall clock is
			// changed.
			long requestTicks = System.nanoTime() / 1000000;
			// The server echoes this as its originate timestamp. The check below compares it with
			// the value read back from the request, not requestTime, so rounding in the
			// ms-to-fraction conversion cannot cause a mismatch.
			writeTimestamp(request, 40, requestTime);
			socket.send(new DatagramPacket(request, PACKET_SIZE));

			byte[] answer = new byte[PACKET_SIZE];
			DatagramPacket response = new DatagramPacket(answer, PACKET_SIZE);
			socket.receive(response);
			long responseTicks = System.nanoTime() / 1000000;

			int leap = (answer[0] >> 6) & 0x3;
			int mode = answer[0] & 0x7;
			int stratum = answer[1] & 0xff;
			long originateTime = readTimestamp(answer, 24);
			long receiveTime = readTimestamp(answer, 32);
			long transmitTime = readTimestamp(answer, 40);
			// A reply is rejected if it is short, has leap 3 (clock unsynchronised), is not mode 4
			// (server), has a stratum outside 1..15, lacks a transmit time, or is not an answer to
			// this request.
			if (response.getLength() < PACKET_SIZE || leap == 3 || mode != 4 || stratum == 0
					|| stratum > 15 || transmitTime == 0
					|| originateTime != readTimestamp(request, 40)) {
				return false;
			}
			// Elapsed local time minus the server's hold time. For example, 120 ms elapsed with 20
			// ms held gives 100, so the time is transmit + 50.
			long roundTrip = (responseTicks - requestTicks) - (transmitTime - receiveTime);
			ntpTime = transmitTime + roundTrip / 2;
			ntpTimeReference = responseTicks;
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}

	public long getNtpTime() {
		return ntpTime;
	}

	public long getNtpTimeReference() {
		return ntpTimeReference;
	}

	private static long readTimestamp(byte[] buffer, int offset) {
		long seconds = 0;
		long fraction = 0;
		for (int i = 0; i < 4; i++) {
			// Unsigned big-endian 32-bit fields, held in a long so the top bit is not a sign.
			seconds = seconds << 8 | (buffer[offset + i] & 0xff);
			fraction = fraction << 8 | (buffer[offset + 4 + i] & 0xff);
		}
		// An all-zero timestamp means unset; returning 0 lets the transmitTime check above catch
		// it.
		if (seconds == 0 && fraction == 0) {
			return 0;
		}
		// The fraction is in units of 1/2^32 s, so 0x80000000 gives 500 ms; the result is
		// truncated.
		return (seconds - SECONDS_1900_TO_1970) * 1000 + fraction * 1000 / 0x100000000L;
	}

	private static void writeTimestamp(byte[] buffer, int offset, long millis) {
		long seconds = millis / 1000 + SECONDS_1900_TO_1970;
		// For example, 250 ms becomes 0x40000000.
		long fraction = (millis % 1000) * 0x100000000L / 1000;
		for (int i = 0; i < 4; i++) {
			buffer[offset + i] = (byte) (seconds >> (24 - 8 * i));
			buffer[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
		}
	}
}
