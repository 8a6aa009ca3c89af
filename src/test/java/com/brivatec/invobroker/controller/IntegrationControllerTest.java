/*
 * Checks that each of seven IntegrationController classes, taken from several packages, is left
 * idle after its runProcess is handed a null item. The test calls runProcess by reflection and
 * asks isBusy(false) only after the call has returned.
 */
package com.brivatec.invobroker.controller;

import static org.junit.Assert.assertFalse;

import java.lang.reflect.Method;

import org.junit.Test;

/** A null item (a failed mapping, or the queue interrupted by stop) must not leave the controller busy. */
public class IntegrationControllerTest {

    @Test
    public void aNullItemLeavesNoIntegrationControllerBusy() throws Exception {
        Controller[] controllers = {new IntegrationController(), new com.brivatec.invobroker.event.IntegrationController(),
                new com.brivatec.invobroker.merger.IntegrationController(), new com.brivatec.invobroker.pm.samsung.IntegrationController(),
                new com.brivatec.invobroker.pm.TTMS.IntegrationController(), new com.brivatec.invobroker.ossCc.E2G.IntegrationController(),
                new com.brivatec.invobroker.ossCc.E3G.IntegrationController()};
        for (Controller controller : controllers) {
            // getDeclaredMethod finds only a runProcess declared on the concrete class itself,
            // with exactly one Object parameter. A method that is only inherited would throw
            // NoSuchMethodException.
            Method runProcess = controller.getClass().getDeclaredMethod("runProcess", Object.class);
            runProcess.setAccessible(true);
            runProcess.invoke(controller, (Object) null);
            // The class name is the failure message, so a failing run names the controller that
            // stayed busy.
            assertFalse(controller.getClass().getName(), controller.isBusy(false));
        }
    }
}
