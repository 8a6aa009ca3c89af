/*
 * Builds NetFlow v9 datagrams byte by byte and sends them to an agent that a system manager runs
 * in a child process, then adds up the rows of the CSV files it writes. The expected totals leave
 * out a truncated datagram, one too short to hold a header, and one from an address the agent does
 * not know. Two further tests drive V9FlowHandler directly with the same datagram builders to
 * check its counters. template, data and packet nest: the flow sets from the first two go into the
 * header that packet writes.
 */
package com.brivatec.invobroker.netFlow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

import com.brivatec.invobroker.dataSet.connectorManagement.netFlow.V9FlowHandler;
import com.brivatec.invobroker.dataSet.connectorManagement.netFlow.V9FlowHeader;
import com.brivatec.invobroker.testsupport.Repository;

/**
 * The netflow agent of agents/NetFlowAgent, run by the system manager from bin/, aggregating the
 * NetFlow v9 datagrams sent to it over UDP into the CSV files of its lftp output folder.
 */
public class NetFlowAgentTest {

    /** Template 256: src addr, dst addr, src port, dst port, protocol, packets, bytes (21 bytes). */
    static final int[][] FIELDS = {{8, 4}, {12, 4}, {7, 2}, {11, 2}, {4, 1}, {2, 4}, {1, 4}};

    /**
     * Writes a template flow set (set id 0) that defines template 256 from FIELDS, with no
     * padding.
     */
    static byte[] template() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeShort(0);
        // Set length counts the 4-byte set header, the 4-byte template id and field count, and 4
        // bytes per field: 8 + 4 * 7 = 36.
        d.writeShort(8 + 4 * FIELDS.length);
        d.writeShort(256);
        d.writeShort(FIELDS.length);
        for (int[] f : FIELDS) {
            d.writeShort(f[0]);
            d.writeShort(f[1]);
        }
        return b.toByteArray();
    }

    /** A data flow set of template 256; each record {src, dst, srcPort, dstPort, prot, pkts, bytes}. */
    static byte[] data(long[]... records) throws IOException {
        // Each record takes the 21 bytes of the template's fields, after a 4-byte set header.
        int length = 4 + 21 * records.length;
        // Pads the set to a multiple of 4 bytes: with 3 records 67 becomes 68 (padding 1), with 1
        // record 25 becomes 28 (padding 3).
        int padding = (4 - length % 4) % 4;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeShort(256);
        d.writeShort(length + padding);
        for (long[] r : records) {
            // Values go out as big-endian ints, shorts and bytes in the order and widths of
            // FIELDS.
            d.writeInt((int) r[0]);
            d.writeInt((int) r[1]);
            d.writeShort((int) r[2]);
            d.writeShort((int) r[3]);
            d.writeByte((int) r[4]);
            d.writeInt((int) r[5]);
            d.writeInt((int) r[6]);
        }
        d.write(new byte[padding]);
        return b.toByteArray();
    }

    /**
     * Prepends a 20-byte v9 header: version, a count (here the number of flow sets given), fixed
     * uptime and seconds fields, the sequence number and a source id of 0.
     */
    static byte[] packet(int sequence, byte[]... flowSets) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeShort(9);
        d.writeShort(flowSets.length);
        d.writeInt(1000);
        d.writeInt(1700000000);
        d.writeInt(sequence);
        d.writeInt(0);
        for (byte[] f : flowSets) {
            d.write(f);
        }
        return b.toByteArray();
    }

    /**
     * IPv4 addresses as 32-bit values. X only occurs in datagrams that must not be counted, so any
     * row with X fails the key assertion.
     */
    static final long A = 0x0a000001L, B = 0x0a000002L, C = 0x0a000003L, X = 0x0a090909L;

    @Test
    public void theAgentSumsPacketsAndBytesPerKeyOfItsExporterAndDeliversThemAsCsv() throws Exception {
        int port;
        // Binding port 0 and closing the socket finds a free UDP port for the agent to listen on.
        try (DatagramSocket free = new DatagramSocket(0)) {
            port = free.getLocalPort();
        }
        Repository repo = Repository.start("NETFLOW_PORT=" + port);
        File dir = new File(Repository.ROOT, "target/repository/" + repo.port);
        File out = new File(dir, "netflow-out");
        out.mkdirs();
        File agentDir = new File(dir, "NetFlowAgent");
        agentDir.mkdirs();
        List<String> lines = new ArrayList<String>();
        for (String line : Files.readAllLines(new File(Repository.ROOT, "agents/NetFlowAgent/agent.properties").toPath())) {
            // Points the agent's output at this test's folder and shortens its poll interval from
            // 30 to 2 seconds so files appear sooner.
            lines.add(line.replace("/tmp/invobroker-netflow/out", out.getPath()).replace("pollinterval;;30", "pollinterval;;2"));
        }
        Files.write(new File(agentDir, "agent.properties").toPath(), lines);
        String installed = repo.installAgent(agentDir, false);
        assertTrue(installed, installed.contains("Agent Installed is: NetFlowAgent"));

        File managerLog = new File(dir, "ImsManager.out");
        Process manager = startSystemManager(repo, port, managerLog);
        // The exporter and the stranger send from two loopback addresses, so the agent can tell
        // them apart.
        try (DatagramSocket exporter = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
             DatagramSocket stranger = new DatagramSocket(new InetSocketAddress("127.0.0.2", 0))) {
            InetSocketAddress listener = new InetSocketAddress("127.0.0.1", port);
            byte[] first = packet(1, template(), data(
                    new long[] {A, B, 1000, 80, 6, 2, 100},
                    new long[] {A, B, 1001, 80, 6, 3, 300},
                    new long[] {C, B, 1000, 53, 17, 1, 60}));
            exporter.send(new DatagramPacket(first, first.length, listener));
            // Gives the listener time to take template 256 before the data-only datagrams that
            // depend on it arrive.
            Thread.sleep(300);
            byte[] truncated = packet(2, data(new long[] {X, B, 1, 80, 6, 7, 700}));
            // Cut 6 bytes short, so the flow set's declared length runs past the end of the
            // datagram.
            exporter.send(new DatagramPacket(truncated, truncated.length - 6, listener));
            // Only 10 bytes, less than the 20-byte header.
            exporter.send(new DatagramPacket(truncated, 10, listener));
            byte[] unknown = packet(3, data(new long[] {X, A, 1, 443, 6, 9, 900}));
            // A well-formed datagram from an address that is not the configured exporter.
            stranger.send(new DatagramPacket(unknown, unknown.length, listener));
            byte[] more = packet(4, data(new long[] {A, B, 1002, 80, 6, 5, 500}));
            exporter.send(new DatagramPacket(more, more.length, listener));

            // rows: src, dst, dst port, protocol (the key; addresses as unsigned integers), packets,
            // bytes; a key may come in several files when an output run falls between the datagrams
            Map<String, long[]> sums = new TreeMap<String, long[]>();
            // Files are re-read from scratch every second until A to B port 80 has reached 10
            // packets over exactly two keys, or 60 seconds pass.
            long deadline = System.currentTimeMillis() + 60000;
            while (!(sums.size() == 2 && sums.get(A + "," + B + ",80,6")[0] == 10) && System.currentTimeMillis() < deadline) {
                Thread.sleep(1000);
                sums.clear();
                for (File f : out.listFiles()) {
                    for (String row : Files.readAllLines(f.toPath())) {
                        String[] v = row.split(",");
                        long[] sum = sums.computeIfAbsent(v[0] + "," + v[1] + "," + v[2] + "," + v[3], k -> new long[2]);
                        sum[0] += Long.parseLong(v[4]);
                        sum[1] += Long.parseLong(v[5]);
                    }
                }
            }
            assertEquals(Arrays.asList(A + "," + B + ",80,6", C + "," + B + ",53,17"), new ArrayList<String>(sums.keySet()));
            // A to B port 80 sums records from two datagrams: packets 2 + 3 + 5 = 10, bytes 100 +
            // 300 + 500 = 900.
            assertArrayEquals(new long[] {10, 900}, sums.get(A + "," + B + ",80,6"));
            assertArrayEquals(new long[] {1, 60}, sums.get(C + "," + B + ",53,17"));
            // The stranger's datagram must be logged by the system manager as coming from an
            // unknown exporter.
            assertTrue(new String(Files.readAllBytes(new File(repo.logs, "ConcertSystemManager.log").toPath()))
                    .contains("unknown exporter /127.0.0.2"));
        } finally {
            // The child process is ended and awaited before the repository stops, so it does not
            // outlive the server it uses.
            manager.destroy();
            manager.waitFor();
            repo.stop();
        }
    }

    /**
     * Starts the system manager from bin/ and waits until its NetFlow listener holds the port. The
     * RMI registry port 1099 may be held by another test for a while: then it is started again.
     */
    static Process startSystemManager(Repository repo, int port, File log) throws Exception {
        // Retries for at most five minutes in all.
        long deadline = System.currentTimeMillis() + 300000;
        while (true) {
            Process p = Repository.spawn(log, "com.brivatec.invobroker.imsManager.ImsManager", repo.settings);
            // Each attempt polls once a second, for up to 60 seconds, while the process is alive.
            for (int i = 0; i < 60 && p.isAlive(); i++) {
                Thread.sleep(1000);
                // Binding the port succeeds, and the socket closes again at once, as long as the
                // manager's listener has not taken it.
                try (DatagramSocket probe = new DatagramSocket(port)) {
                    // not bound yet
                } catch (BindException bound) {
                    return p;
                }
                // When the log reports the registry port busy, this attempt is abandoned and the
                // process is restarted after 5 seconds.
                if (new String(Files.readAllBytes(log.toPath())).contains("Port already in use: 1099")) {
                    break;
                }
            }
            p.destroy();
            p.waitFor();
            // Fails only once the deadline has passed. Otherwise the loop sleeps and spawns a new
            // process.
            assertFalse("the system manager did not start, see " + log, System.currentTimeMillis() > deadline);
            Thread.sleep(5000);
        }
    }

    @Test
    public void aTruncatedDatagramIsCountedAndDroppedAndTheNextOneIsRead() throws Exception {
        // The first row lists the same field types as the key of the CSV rows: source and
        // destination address, destination port and protocol.
        V9FlowHandler handler = new V9FlowHandler(InetAddress.getLoopbackAddress(), 1,
                new int[][] {{8, 12, 11, 4}, null});
        byte[] cut = packet(1, template(), data(new long[] {A, B, 1000, 80, 6, 2, 100}));
        // Twelve bytes, shorter than the header: rejected.
        assertFalse(handler.handle(Arrays.copyOf(cut, 12)));
        // Ends 5 bytes early, inside the single record, whose 3 padding bytes are not enough to
        // absorb the cut: rejected.
        assertFalse(handler.handle(Arrays.copyOf(cut, cut.length - 5)));
        // A data-only datagram is read because the handler still holds the template from the
        // rejected datagram's own template set, so the cut stopped only the data set.
        assertTrue(handler.handle(packet(2, data(new long[] {A, B, 1000, 80, 6, 2, 100}))));
        Map statistics = handler.getStatistics();
        // Each datagram handed in counts toward the total, but only the accepted one counts as
        // valid.
        assertEquals(3L, statistics.get("total packets"));
        assertEquals(1L, statistics.get("valid packets"));
        // each flow of a data set counts, a template set none
        assertTrue(handler.handle(packet(3, template(), data(new long[] {A, B, 1000, 80, 6, 2, 100},
                new long[] {A, B, 1001, 80, 6, 3, 300}, new long[] {C, B, 1000, 53, 17, 1, 60}))));
        // One flow from datagram 2 plus three from datagram 3 gives 4.
        assertEquals(4L, handler.getStatistics().get("total flows"));
    }

    @Test
    public void theV9HandlerChecksAV9Header() throws Exception {
        V9FlowHandler handler = new V9FlowHandler(InetAddress.getLoopbackAddress(), 1, new int[][] {{8, 12, 11, 4}, null});
        V9FlowHeader header = new V9FlowHeader();
        // Sequence numbers 1 and 2 follow each other, so the handler records no missed flows.
        for (int sequence = 1; sequence <= 2; sequence++) {
            header.setData(packet(sequence, data(new long[] {A, B, 1000, 80, 6, 2, 100})));
            assertTrue(handler.checkHeader(header));
        }
        assertEquals(0L, handler.getStatistics().get("missed flows"));
    }
}
