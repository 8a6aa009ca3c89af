/*
 * Removes pending value updates that the stored data already reflects, using a single MySQL
 * delete-join that each controller run triggers. init caches the data set id after the base
 * controller is set up, and shutdown logs, runs the base shutdown, then stop.
 */
package com.brivatec.invobroker.ossUpdate;

import com.brivatec.invobroker.agent.AgentIF;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.imsManager.ImsManager;

public class InputController extends Controller {
    String dataSetId;
    @Override
    public void init(AgentIF agent, String controllerId)
            throws ConfigurationException {
        super.init(agent, controllerId);
        dataSetId = getDataSetId();
    }
    @Override
    protected void runProcess() {
        deleteCommitedUpdates();
    }
    public void deleteCommitedUpdates() {
        // A ValueUpdate row is deleted only if its objectDn matches an Object's dn, that object
        // has an Attribute with the update's attributeName, and that attribute's value equals the
        // update's value; rows with no matching object or attribute are kept.
        String query = "delete VU " +
                "from ValueUpdate as VU " +
                "inner join Object as O on VU.objectDn = O.dn " +
                "inner join Attribute as A on " + 
                    "(O.id = A.objectId and VU.attributeName = A.name) " +
                "where A.value = VU.value";
        ImsManager.igm.executeMySQLQuery("E3GAgent", query, false, null, null, "ConcertCore");
    }
    @Override
    public void stop() {
        super.stop();
    }
    @Override
    public void shutdown() {
        log.info("OssUpdate.InputController.shutdown() invoked");
        super.shutdown();
        stop();
    }
}
