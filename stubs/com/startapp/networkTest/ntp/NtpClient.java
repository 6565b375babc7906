// Stand-in for StartApp SDK's NtpClient: the SDK is not served by any registry.
// A minimal SNTP (RFC 4330) client over UDP port 123.
package com.startapp.networkTest.ntp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class NtpClient {

    private static final int NTP_PORT = 123;
    private static final int TIMEOUT_MILLIS = 5000;
    private static final int PACKET_SIZE = 48;

    // Seconds from 1900-01-01 (NTP epoch) to 1970-01-01 (Unix epoch)
    private static final long OFFSET_1900_TO_1970 = 2208988800L;

    // Server time in Unix millis, corrected for round-trip; set by a successful requestTime
    public long ntpTime;

    public boolean requestTime(String host) {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(TIMEOUT_MILLIS);
            InetAddress address = InetAddress.getByName(host);

            byte[] buffer = new byte[PACKET_SIZE];
            buffer[0] = (0 << 6) | (3 << 3) | 3; // LI 0, VN 3, mode 3 (client)

            long requestTime = System.currentTimeMillis();
            long requestTicks = System.nanoTime();
            writeTimestamp(buffer, 40, requestTime);

            socket.send(new DatagramPacket(buffer, buffer.length, address, NTP_PORT));
            DatagramPacket response = new DatagramPacket(new byte[PACKET_SIZE], PACKET_SIZE);
            socket.receive(response);

            long responseTicks = System.nanoTime();
            long responseTime = requestTime + (responseTicks - requestTicks) / 1_000_000L;

            byte[] answer = response.getData();
            if (response.getLength() < PACKET_SIZE || (answer[0] & 0x7) != 4) {
                return false; // not a server answer
            }
            if (readRaw(answer, 40) == 0) {
                return false; // no transmit timestamp
            }

            long receiveTime = readTimestamp(answer, 32);
            long transmitTime = readTimestamp(answer, 40);

            // Usual SNTP offset: ((T2 - T1) + (T3 - T4)) / 2, applied to our receive time T4
            long offset = ((receiveTime - requestTime) + (transmitTime - responseTime)) / 2;
            ntpTime = responseTime + offset;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static long readRaw(byte[] buf, int at) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | (buf[at + i] & 0xFF);
        }
        return value;
    }

    // 64-bit NTP timestamp at buf[at] as Unix millis
    private static long readTimestamp(byte[] buf, int at) {
        long raw = readRaw(buf, at);
        long seconds = raw >>> 32;
        long fraction = raw & 0xFFFFFFFFL;
        return (seconds - OFFSET_1900_TO_1970) * 1000L + (fraction * 1000L >>> 32);
    }

    // Unix millis as a 64-bit NTP timestamp at buf[at]
    private static void writeTimestamp(byte[] buf, int at, long millis) {
        long seconds = millis / 1000L + OFFSET_1900_TO_1970;
        long fraction = (millis % 1000L << 32) / 1000L;
        long raw = (seconds << 32) | fraction;
        for (int i = 7; i >= 0; i--) {
            buf[at + i] = (byte) raw;
            raw >>>= 8;
        }
    }
}
