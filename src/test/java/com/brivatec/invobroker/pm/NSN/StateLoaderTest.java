package com.brivatec.invobroker.pm.NSN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brivatec.invobroker.pm.ERNI.ERNILoader;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.xml.ws.Endpoint;

import opencm.OpenCmPersistencyStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StateLoaderTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** ERNI registers two cells of SITE11 under RNC01; the stand-in knows them under RNC-701. */
    private File registerCells() throws Exception
    {
        File out = tmp.newFolder("out");
        File erni = tmp.newFile("ERNI_20261217_060000.csv");
        Files.write(erni.toPath(), Arrays.asList("\"Tech\",\"header\"",
                "\"3G\",\"SITE11\",\"CR1\",\"name\",\"MMERNC01\",\"CR1\",\"1011\",\"10713\",\"1\",\"InService\",\"0\",\"0\",\"0\",\"5\",\"x\"",
                "\"3G\",\"SITE11\",\"CR2\",\"name\",\"MMERNC01\",\"CR2\",\"1012\",\"10713\",\"2\",\"InService\",\"0\",\"0\",\"0\",\"5\",\"x\""));
        new ERNILoader(out.getPath(), "none/none", "postgresql://postgres:x@127.0.0.1:5432/nsn_test_none/").run(erni.getPath());
        System.setProperty("nsn.wsdl", new File("etc/OpenCmPersistencyService.wsdl").toURI().toString());
        return out;
    }

    private void cells(Path data, String state1, String state2) throws Exception
    {
        Files.write(data, Arrays.asList("NOKRNC:RNC PLMN-PLMN/RNC-701",
                "NOKRNC:WCEL PLMN-PLMN/RNC-701/WBTS-11/WCEL-1 CId=1011 WCelState=" + state1,
                "NOKRNC:WCEL PLMN-PLMN/RNC-701/WBTS-11/WCEL-2 CId=1012 WCelState=" + state2));
    }

    private List<String> stateFile(File out) throws Exception
    {
        File[] files = out.listFiles((dir, name) -> name.endsWith("-3-state-nsn.dat"));
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("\\d{12}-3-state-nsn.dat"));
        List<String> lines = Files.readAllLines(files[0].toPath());
        files[0].delete();
        return lines;
    }

    private int freePort() throws Exception
    {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void writesCellStatesAndTheirChanges() throws Exception
    {
        File out = registerCells();
        Path data = tmp.newFile("cells.txt").toPath();
        cells(data, "0", "1");
        int port = freePort();
        Endpoint service = OpenCmPersistencyStandIn.publish(port, data);
        try {
            StateLoader loader = new StateLoader(out.getPath());
            String uri = "http://user:password@127.0.0.1:" + port + "/OpenCmPersistency";
            loader.run(uri);
            List<String> lines = stateFile(out);
            assertEquals(1, lines.size());
            assertTrue(lines.get(0), lines.get(0).endsWith(",5,3,OSS," + lines.get(0).substring(0, 19) + ",SITE11,UP,,UP,DOWN,,,,,,,,,,,,,,"));

            cells(data, "1", "0");
            loader.run(uri);
            assertTrue(stateFile(out).get(0).endsWith(",SITE11,UP,,DOWN,UP,,,,,,,,,,,,,,"));
        } finally {
            service.stop();
        }
    }

    @Test
    public void anUnreachableServiceIsReportedAndTheNextRunTriesAgain() throws Exception
    {
        File out = registerCells();
        Path data = tmp.newFile("cells.txt").toPath();
        cells(data, "0", "0");
        int port = freePort();
        StateLoader loader = new StateLoader(out.getPath());
        String uri = "http://user:password@127.0.0.1:" + port + "/OpenCmPersistency";
        try {
            loader.run(uri);
            fail("no service, no exception");
        } catch (Exception expected) {
            assertEquals(0, out.list().length);
        }
        Endpoint service = OpenCmPersistencyStandIn.publish(port, data);
        try {
            loader.run(uri);
            assertTrue(stateFile(out).get(0).endsWith(",SITE11,UP,,UP,UP,,,,,,,,,,,,,,"));
        } finally {
            service.stop();
        }
    }
}
