/*
 * Runs the fmirp-agent event agent against an IRP agent started with one alarm, A1, and follows
 * pushed alarms and clearances across a restart of that IRP agent. After the initial read, a
 * raised N1 appears and the cleared A1 leaves. After the restart with a different alarm file only
 * R1 remains, and a later pushed N2 still arrives.
 */
package com.brivatec.invobroker.event;

import static com.brivatec.invobroker.testsupport.Await.holds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** An event agent with an fmirp input (etc/fmirp-agent) on the stand-in Notification and Alarm IRPs. */
public class FmIrpInputControllerTest {
    static final String AGENT = "FmIrpEventAgent";
    static IrpAgents irp;

    @BeforeClass
    public static void up() throws Exception {
        irp = new IrpAgents("fmirp-agent", AGENT, "corba_test_fmirp",
                "A1|ManagedElement|SubNetwork=1,ManagedElement=RNC1|301|2|Link down|cable cut|2026-12-17 06:00:00");
    }

    @AfterClass
    public static void down() throws Exception {
        irp.stop();
    }

    @Test
    public void pushedAlarmsAndClearancesFollowTheSubscriptionAcrossARestart() throws Exception {
        // subscribed, then the alarm list is read once
        assertTrue(holds(() -> irp.domainData(AGENT).size() == 1));
        // /raise answers "ok\n" once the line is accepted.
        assertEquals("ok\n", irp.call("/raise", "N1|NodeB|SubNetwork=1,NodeB=N3|14|3|Power|mains lost|2026-12-17 06:02:00"));
        assertTrue(holds(() -> irp.domainData(AGENT).equals(Arrays.asList(
                "A1 Critical SubNetwork=1,ManagedElement=RNC1 2026-12-17T06:00:00",
                "N1 Major SubNetwork=1,NodeB=N3 2026-12-17T06:02:00"))));
        irp.call("/clear", "A1");
        // Clearing A1 leaves only N1.
        assertTrue(holds(() -> irp.domainData(AGENT).size() == 1));

        // a restarted agent knows no subscription and holds other alarms: subscribe again, resynchronise
        irp.stopIrp();
        irp.startIrp("R1|UtranCell|SubNetwork=1,UtranCell=C7|5|4|Cell degraded||2026-12-17 06:05:00");
        // An exact one-item list is required, so N1 from before the restart must have been dropped
        // when the alarm list was read again.
        assertTrue(holds(() -> irp.domainData(AGENT).equals(Arrays.asList(
                "R1 Minor SubNetwork=1,UtranCell=C7 2026-12-17T06:05:00"))));
        irp.call("/raise", "N2|NodeB|SubNetwork=1,NodeB=N4|14|5|Fan||2026-12-17 06:06:00");
        // N2 reaches domain data only through a push, which shows the agent subscribed again after
        // the restart.
        assertTrue(holds(() -> irp.domainData(AGENT).size() == 2));
    }
}
