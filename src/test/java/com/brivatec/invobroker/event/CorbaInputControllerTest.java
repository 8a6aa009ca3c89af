/*
 * Runs the corba-agent event agent against the IRP agent that IrpAgents starts with three alarms.
 * One test checks that active alarms reach the agent's domain data and an output file, then that a
 * clearance removes one. The other stops the IRP agent, expects exactly one communication-failure
 * alarm for CorbaAlarmList, and expects it gone once the agent is back. Both tests share one
 * setup, so the second starts from whatever alarms the first left.
 */
package com.brivatec.invobroker.event;

import static com.brivatec.invobroker.testsupport.Await.holds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.management.Notification;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brivatec.mBeans.FaultManager;

/** An event agent with a corba input (etc/corba-agent) polling the stand-in Alarm IRP. */
public class CorbaInputControllerTest {
    static final String AGENT = "CorbaEventAgent";
    /**
     * Lines are pipe-separated. The asserts show the fifth field becoming the severity: 2 as
     * Critical, 4 as Minor and 3 as Major.
     */
    static final String[] ALARMS = {
        "A1|ManagedElement|SubNetwork=1,ManagedElement=RNC1|301|2|Link down|cable cut|2026-12-17 06:00:00",
        "A2|UtranCell|SubNetwork=1,UtranCell=C7|5|4|Cell degraded||2026-12-17 06:01:00",
        "A3|NodeB|SubNetwork=1,NodeB=N3|14|3|Power|mains lost|2026-12-17 06:02:00"};
    static IrpAgents irp;

    @BeforeClass
    public static void up() throws Exception {
        irp = new IrpAgents("corba-agent", AGENT, "corba_test_events", ALARMS);
    }

    @AfterClass
    public static void down() throws Exception {
        irp.stop();
    }

    @Test
    public void activeAlarmsShowInDomainDataAndOutputFile() throws Exception {
        // three alarms: more than the stand-in answers at once, so they come through the iterator
        assertTrue(holds(() -> irp.domainData(AGENT).size() == 3));
        // domainData is sorted, so A1 is at index 0 and A2 at index 1. The time appears with a T
        // between date and time.
        assertEquals("A1 Critical SubNetwork=1,ManagedElement=RNC1 2026-12-17T06:00:00", irp.domainData(AGENT).get(0));
        assertEquals("A2 Minor SubNetwork=1,UtranCell=C7 2026-12-17T06:01:00", irp.domainData(AGENT).get(1));
        assertTrue(holds(() -> outputHolds("ManagedElement=RNC1")));

        irp.call("/clear", "A2");
        assertTrue(holds(() -> irp.domainData(AGENT).size() == 2));
        // After A2 is cleared, the sorted list is A1 then A3, so index 1 is A3.
        assertTrue(irp.domainData(AGENT).get(1).startsWith("A3 Major"));
    }

    @Test
    public void unreachableIrpRaisesCommAlarmUntilItIsBack() throws Exception {
        // Waiting for at least one alarm first ensures the agent has reached the IRP agent before
        // it is stopped.
        assertTrue(holds(() -> irp.domainData(AGENT).size() > 0));
        irp.stopIrp();
        assertTrue(holds(() -> commAlarms() == 1));
        irp.startIrp(ALARMS);
        assertTrue(holds(() -> commAlarms() == 0));
    }

    private static int commAlarms() throws Exception {
        int n = 0;
        for (Notification alarm : irp.ims.getAlarmList()) {
            // Only alarms whose message equals the CORBA communication-failure constant and whose
            // source ends with "/CorbaAlarmList" are counted.
            if (alarm.getMessage().equals(FaultManager.CORBA_COMM_FAILURE) && alarm.getSource().toString().endsWith("/CorbaAlarmList")) {
                n++;
            }
        }
        return n;
    }

    private static boolean outputHolds(String text) throws Exception {
        File[] files = irp.out.listFiles();
        // listFiles returns null when the folder is missing or unreadable; an empty array is used
        // instead.
        for (File f : files == null ? new File[0] : files) {
            // ISO-8859-1 maps every byte to a character, so any file content decodes without
            // error.
            if (new String(Files.readAllBytes(f.toPath()), "ISO-8859-1").contains(text)) {
                return true;
            }
        }
        return false;
    }
}
