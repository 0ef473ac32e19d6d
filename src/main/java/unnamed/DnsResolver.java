/*
 * Sends one DNS query for the SRV record over a datagram connection, then blocks on replies until
 * one carries the query's id with the response bit set, and keeps the answer with the lowest
 * priority. A watchdog thread started after the send waits up to 3 s on this object and closes the
 * connection if done is still false; the blocked receive then throws and resolve returns "". done
 * is set and notified under the object's lock. resolve leaves transport set for the caller to
 * close.
 */
package unnamed;

import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;

/**
 * Asks the DNS server of the settings (system property jimm.dns, default 127.0.0.1:53) for the
 * SRV record _xmpp-client._tcp.<host> and gives "target:port" of the best answer, "" when none.
 */
public final class DnsResolver implements Runnable {
    /** The datagram connection of the last resolve; the caller closes it. */
    public DatagramConnection transport;

    private boolean done;

    public String resolve(String host) {
        String server = System.getProperty("jimm.dns");
        if (server == null || server.length() == 0) {
            server = "127.0.0.1:53";
        }
        String found = "";
        done = false;
        try {
            transport = (DatagramConnection) javax.microedition.io.Connector.open("datagram://"
                    + server);
            byte[] q = new byte[512];
            // The low 16 bits of the clock serve as the query id that the reply loop matches.
            int id = (int) (System.currentTimeMillis() & 0xFFFF);
            q[0] = (byte) (id >> 8);
            q[1] = (byte) id;
            q[2] = 1; // recursion desired
            q[5] = 1; // one question
            // The 12-byte header is complete; the name is written next as length-prefixed labels.
            int n = 12;
            String name = "_xmpp-client._tcp." + host;
            int start = 0;
            // Example: host a.bc gives the labels 12 "_xmpp-client", 4 "_tcp", 1 "a", 2 "bc", and
            // the zero written after the loop ends the name.
            while (start < name.length()) {
                int dot = name.indexOf('.', start);
                if (dot < 0) {
                    dot = name.length();
                }
                byte[] label = name.substring(start, dot).getBytes("UTF-8");
                q[n++] = (byte) label.length;
                System.arraycopy(label, 0, q, n, label.length);
                n += label.length;
                start = dot + 1;
            }
            q[n++] = 0;
            q[n++] = 0;
            q[n++] = 33; // SRV
            q[n++] = 0;
            q[n++] = 1; // IN
            transport.send(transport.newDatagram(q, n));
            // The watchdog starts only after the send, so an open or send failure leaves no thread
            // running.
            new Thread(this).start();
            Datagram reply = transport.newDatagram(512);
            byte[] r;
            do {
                transport.receive(reply);
                r = reply.getData();
            } while ((((r[0] & 0xFF) << 8) | (r[1] & 0xFF)) != id || (r[2] & 0x80) == 0);
            found = parse(r, reply.getLength());
        } catch (Exception e) {
            // no server, no answer in time, or a bad reply: nothing found
        }
        // Notifying under the lock wakes the watchdog early, so it does not close a connection
        // that already answered.
        synchronized (this) {
            done = true;
            notify();
        }
        if (transport == null) {
            // The caller closes transport: keep one even when the server setting is unusable.
            try {
                transport = (DatagramConnection) javax.microedition.io.Connector.open(
                        "datagram://127.0.0.1:53");
            } catch (Exception e) {
            }
        }
        return found;
    }

    /** Watchdog: closes the connection when no answer came within 3 s. */
    public void run() {
        try {
            synchronized (this) {
                if (!done) {
                    wait(3000);
                }
                if (!done) {
                    transport.close();
                }
            }
        } catch (Exception e) {
        }
    }

    private static String parse(byte[] r, int length) {
        // A nonzero response code in the low 4 bits of byte 3 means there is no usable answer.
        if ((r[3] & 0x0F) != 0) {
            return "";
        }
        int questions = ((r[4] & 0xFF) << 8) | (r[5] & 0xFF);
        int answers = ((r[6] & 0xFF) << 8) | (r[7] & 0xFF);
        int pos = 12;
        for (; questions > 0; questions--) {
            // Each question is a name followed by 4 bytes of type and class.
            pos = skipName(r, pos) + 4;
        }
        String best = "";
        // Starts above 0xFFFF, the largest 16-bit priority, so the first SRV answer with a target
        // always wins.
        int bestPriority = 0x10000;
        for (; answers > 0 && pos < length; answers--) {
            pos = skipName(r, pos);
            int type = ((r[pos] & 0xFF) << 8) | (r[pos + 1] & 0xFF);
            // After the name come type (2 bytes), class (2), TTL (4) and data length (2); that
            // length at offset 8 lets pos jump to the next record.
            int size = ((r[pos + 8] & 0xFF) << 8) | (r[pos + 9] & 0xFF);
            pos += 10;
            if (type == 33) {
                int priority = ((r[pos] & 0xFF) << 8) | (r[pos + 1] & 0xFF);
                // SRV data is priority, weight and port, two bytes each, then the target name;
                // weight is not used, and the strict comparison keeps the earlier answer on a tie.
                int port = ((r[pos + 4] & 0xFF) << 8) | (r[pos + 5] & 0xFF);
                String target = readName(r, pos + 6);
                if (priority < bestPriority && target.length() > 0) {
                    bestPriority = priority;
                    best = target + ":" + port;
                }
            }
            pos += size;
        }
        return best;
    }

    private static int skipName(byte[] r, int pos) {
        while (r[pos] != 0) {
            // A compression pointer (top two bits set) takes 2 bytes and ends the name.
            if ((r[pos] & 0xC0) == 0xC0) {
                return pos + 2;
            }
            pos += (r[pos] & 0xFF) + 1;
        }
        return pos + 1;
    }

    /** Dotted name without the final dot; follows compression pointers. */
    private static String readName(byte[] r, int pos) {
        StringBuffer sb = new StringBuffer();
        int len;
        // jumps caps pointer following at 16, so a pointer loop ends with a partial name instead
        // of running forever.
        for (int jumps = 0; (len = r[pos] & 0xFF) != 0 && jumps < 16; ) {
            if ((len & 0xC0) == 0xC0) {
                pos = ((len & 0x3F) << 8) | (r[pos + 1] & 0xFF);
                jumps++;
                continue;
            }
            if (sb.length() > 0) {
                sb.append('.');
            }
            // This String constructor decodes the label bytes with the platform's default
            // encoding.
            sb.append(new String(r, pos + 1, len));
            pos += len + 1;
        }
        return sb.toString();
    }
}
