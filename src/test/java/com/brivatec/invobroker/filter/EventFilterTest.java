/*
 * Drives event filters through ImsManagerIF on a system manager process that runs a file-fed event
 * agent. Setup recreates the event database and writes an agent.properties with one input, one
 * integration and one output controller. It drops four alarms, a0 to a3, into the input folder and
 * waits until they are in domain data. Tests run in name order and build on each other: filters
 * created in a_ and c_ are used later, d_ assigns NoMinor so e_ cannot delete it, and f_ restarts
 * the manager.
 */
package com.brivatec.invobroker.filter;

import static com.brivatec.invobroker.testsupport.MariaDb.sql;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.FilterParams;
import com.brivatec.invobroker.event.Event;
import com.brivatec.invobroker.imsManager.ImsManagerIF;
import com.brivatec.invobroker.testsupport.Await;
import com.brivatec.invobroker.testsupport.Repository;
import com.brivatec.invobroker.testsupport.SystemManagerProcess;
import com.brivatec.invobroker.utils.NameValuePair;

/**
 * Event filters compiled at run time, through ImsManagerIF as a client calls it, on an event agent
 * that reads four alarms (critical, two major, minor) from a file.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventFilterTest {

    static final String AGENT = "FilterEventAgent";
    static final String FILTERS = "cn=Filters,ou=Configuration,o=brivatec";
    static Repository repo;
    static SystemManagerProcess manager;
    static ImsManagerIF ims;

    @BeforeClass
    public static void up() throws Exception {
        // the event table's additionalText varchar(20000) needs a one-byte character set
        sql("", "DROP DATABASE IF EXISTS flt_test_events", "CREATE DATABASE flt_test_events CHARACTER SET latin1");
        repo = Repository.start();
        // the connectors' local copies of earlier runs (bin/../localFtpDir) would hide the input file
        SystemManagerProcess.delete(new File(Repository.ROOT, "localFtpDir/" + AGENT));
        File dir = new File(repo.logs.getParentFile(), AGENT);
        new File(dir, "in").mkdirs();
        new File(dir, "out").mkdirs();
        // Each line is "key;;value", grouped into blocks closed by endAgent, endController and
        // endDataSet. The final empty string makes the file end with a newline.
        Files.write(new File(dir, "agent.properties").toPath(), String.join("\n",
                "Agent;;" + AGENT, "agenttype;;event snapshot", "additionalinfo;;TestVendor", "domain;;TestDomain",
                "inputcontrollers;;FilterEventIn", "integrationcontroller;;FilterEventIntegration",
                "outputcontrollers;;FilterEventOut", "loglevel;;DEBUG", "logdirectory;;" + repo.logs,
                "maxlogfilesize;;10000", "maxnumberlogbackups;;2", "endAgent",
                "Controller;;FilterEventIn", "datasets;;FilterEventFiles", "pollinterval;;2", "endController",
                "Controller;;FilterEventIntegration", "datasets;;FilterEventDB", "pollinterval;;2", "endController",
                "Controller;;FilterEventOut", "datasets;;FilterEventOutFiles", "pollinterval;;2", "endController",
                "DataSet;;FilterEventFiles", "dsaid;;lftp", "datasetschemafile;;none",
                "dataseturi;;lftp://localhost" + dir + "/in/alarms_*.xml", "deleteremotefileafterdownload;;true",
                "suppressfilenotfoundalarm;;true", "endDataSet",
                "DataSet;;FilterEventDB", "dsaid;;jdbc", "datasetschemafile;;none",
                "dataseturi;;jdbc://root:@127.0.0.1:3306/flt_test_events/domainTable", "endDataSet",
                "DataSet;;FilterEventOutFiles", "dsaid;;lftp", "datasetschemafile;;none",
                "dataseturi;;lftp://localhost" + dir + "/out/alarms_*.xml", "endDataSet",
                "Solution;;FilterSolution", "users;;admin", "").getBytes("ISO-8859-1"));
        // The install result text must contain "Agent Installed is", or setup fails before the
        // manager starts.
        assertTrue(repo.installAgent(dir, false).contains("Agent Installed is"));
        StringBuilder alarms = new StringBuilder("<?xml version=\"1.0\"?>\n<events><header><vendor>TestVendor</vendor>"
                + "<domain>TestDomain</domain><fileName>alarms</fileName><seqNumber>1</seqNumber><type>alarm</type>"
                + "<method>snapshot</method><numberOfEvents>4</numberOfEvents></header>\n");
        // Event i gets notification id "a" + i, so a0 is critical, a1 and a2 are major, and a3 is
        // minor. Later assertions rely on these ids.
        String[] severities = {"critical", "major", "major", "minor"};
        for (int i = 0; i < severities.length; i++) {
            alarms.append("<event vendorReference=\"TestVendor\"><notificationID>a" + i + "</notificationID>"
                    + "<managedObjectClass>Cell</managedObjectClass><managedObjectInstance>cell" + i
                    + "</managedObjectInstance><basePerceivedSeverity>" + severities[i] + "</basePerceivedSeverity>"
                    + "<eventRaiseTime>2026-12-17T06:00:0" + i + "+00:00</eventRaiseTime>"
                    + "<specificProblem>p" + i + "</specificProblem><additionalText>t</additionalText></event>\n");
        }
        Files.write(new File(dir, "in/alarms_20261217060000.xml").toPath(),
                (alarms + "</events>\n").getBytes("ISO-8859-1"));
        manager = SystemManagerProcess.start(repo, AGENT);
        ims = manager.ims;
        // The result of holds is ignored. The next assertion fails if fewer than four events
        // arrived, and also if more did.
        Await.holds(() -> ims.getDomainData(AGENT).length >= 4);
        assertEquals(4, ims.getDomainData(AGENT).length);
    }

    @AfterClass
    public static void down() throws Exception {
        // manager is still null if setup failed before the process started.
        if (manager != null) {
            manager.stop();
        }
        repo.stop();
    }

    /**
     * Builds the directory entry for a filter: object classes top and filter, the id, and a Java
     * body. As used in these tests, the body sees a variable named event and returns a boolean.
     */
    static FilterParams filter(String id, String java) {
        Vector<NameValuePair> values = new Vector<NameValuePair>();
        values.add(new NameValuePair(FilterParams.OBJECTCLASS, "top"));
        values.add(new NameValuePair(FilterParams.OBJECTCLASS, "filter"));
        values.add(new NameValuePair(FilterParams.FILTERID, id));
        values.add(new NameValuePair(FilterParams.JAVA, java));
        return new FilterParams(values);
    }

    /**
     * Ids are sorted so comparisons do not depend on the order in which the manager returns
     * events.
     */
    static String[] ids(Event[] events) {
        String[] ids = new String[events.length];
        for (int i = 0; i < events.length; i++) {
            ids[i] = events[i].getId();
        }
        Arrays.sort(ids);
        return ids;
    }

    @Test
    public void a_createFilterCompilesAndStoresTheBytecode() throws Exception {
        assertTrue(ims.createFilter("CriticalOnly", filter("CriticalOnly",
                "return \"critical\".equals(event.getPerceivedSeverity());"), false, "admin"));
        assertTrue(ims.createFilter("NoMinor", filter("NoMinor",
                "return !\"minor\".equals(event.getPerceivedSeverity());"), false, "admin"));
        String stored = repo.server.getEntry("cn=CriticalOnly," + FILTERS).getAttributeValue("eventfilterbytecode");
        // The bytecode is stored as comma-separated numbers, and only its fixed leading prefix is
        // checked.
        assertTrue(stored.startsWith("-54,-2,-70,-66,"));
    }

    @Test
    public void b_aBodyThatDoesNotCompileIsRefusedWithTheCompilersMessage() throws Exception {
        // A body that fails to compile makes createFilter return false. Nothing is stored in the
        // directory or the id list, and the compiler's "cannot find symbol" appears in the system
        // manager log.
        assertFalse(ims.createFilter("Broken", filter("Broken", "return noSuchField;"), false, "admin"));
        assertNull(repo.server.getEntry("cn=Broken," + FILTERS));
        assertFalse(ims.getAllFilterIds().containsKey("Broken"));
        String log = new String(Files.readAllBytes(new File(repo.logs, "ConcertSystemManager.log").toPath()));
        assertTrue(log.contains("cannot find symbol"));
    }

    @Test
    public void c_getFilteredDomainDataKeepsOnlyThePassedEvents() throws Exception {
        // Only a0 is critical. Domain data still holds four events, so filtering returns a subset
        // without changing the cache.
        assertArrayEquals(new String[] {"a0"}, ids(ims.getFilteredDomainData("CriticalOnly", AGENT)));
        assertEquals(4, ims.getDomainData(AGENT).length);
    }

    @Test
    public void c_aCorrectiveFilterChangesCopiesOnly() throws Exception {
        FilterParams escalate = filter("Escalate", "event.setPerceivedSeverity(\"critical\"); return true;");
        // A corrective filter may edit events. This one sets every severity to critical and
        // returns true, so all four come back, while the cached a3 stays minor.
        escalate.setFilterType("corrective");
        assertTrue(ims.createFilter("Escalate", escalate, false, "admin"));
        Event[] corrected = ims.getFilteredDomainData("Escalate", AGENT);
        assertEquals(4, corrected.length);
        for (Event e : corrected) {
            assertEquals("critical", e.getPerceivedSeverity());
        }
        int minor = 0;
        for (Event e : ims.getDomainData(AGENT)) {
            minor += "minor".equals(e.getPerceivedSeverity()) ? 1 : 0;
        }
        assertEquals(1, minor);
    }

    @Test
    public void d_assignFilterToControllerFiltersTheCachedEvents() throws Exception {
        // Assigning NoMinor to the input controller drops a3, the only minor alarm, from the
        // cached domain data.
        ims.assignFilterToController("NoMinor", "FilterEventIn", AGENT, "admin");
        assertEquals("NoMinor", ims.retrieveControllerConfigData("FilterEventIn").getFilterID());
        assertArrayEquals(new String[] {"a0", "a1", "a2"}, ids(ims.getDomainData(AGENT)));
    }

    @Test
    public void e_filterConfigurationIsReadUpdatedAndDeleted() throws Exception {
        assertTrue(ims.getAllFilterIds().keySet().containsAll(Arrays.asList("CriticalOnly", "NoMinor")));
        FilterParams params = ims.retrieveFilterConfigData("CriticalOnly");
        assertEquals("return \"critical\".equals(event.getPerceivedSeverity());", params.getJava());
        params.setConcertFormat("severity == critical");
        ims.updateFilterConfigData("CriticalOnly", params, "admin");
        assertEquals("severity == critical", ims.retrieveFilterConfigData("CriticalOnly").getConcertFormat());
        // an assigned filter stays
        assertEquals("ASSIGN", ims.deleteFilter("NoMinor", "admin").getName());
        assertTrue(ims.getAllFilterIds().containsKey("NoMinor"));
        assertTrue(ims.createFilter("Spare", filter("Spare", "return true;"), false, "admin"));
        assertEquals("", ims.deleteFilter("Spare", "admin").getName());
        assertFalse(ims.getAllFilterIds().containsKey("Spare"));
        assertNull(repo.server.getEntry("cn=Spare," + FILTERS));
    }

    @Test
    public void e_theCorrectiveConcertFormatOfAFilterIsStoredAndReadBack() throws Exception {
        // Escalate was created in c_aCorrectiveFilterChangesCopiesOnly, which runs before this
        // test in name order.
        FilterParams params = ims.retrieveFilterConfigData("Escalate");
        params.setCorrectiveConcertFormat("severity = critical");
        ims.updateFilterConfigData("Escalate", params, "admin");
        assertEquals("severity = critical", ims.retrieveFilterConfigData("Escalate").getCorrectiveConcertFormat());
    }

    @Test
    public void f_afterARestartTheStoredBytecodeIsLoadedAgain() throws Exception {
        manager.stop();
        manager = SystemManagerProcess.start(repo, AGENT);
        ims = manager.ims;
        // The wait is for three events, not four, because NoMinor is still assigned. CriticalOnly
        // passing only a0 shows that its stored bytecode was loaded again.
        Await.holds(() -> ims.getDomainData(AGENT).length >= 3);
        assertArrayEquals(new String[] {"a0"}, ids(ims.getFilteredDomainData("CriticalOnly", AGENT)));
    }
}
