package com.brivatec.invobroker.struts.actions;

import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ExtDevParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.GWParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.SolutionParams;
import com.brivatec.invobroker.struts.forms.data.GwStateAndConnectors;
import com.brivatec.invobroker.struts.forms.data.SolutionStates;
import com.brivatec.invobroker.struts.utils.StrutsSessionManager;
import com.brivatec.invobroker.utils.Item;

import java.rmi.RemoteException;
import java.security.Principal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * This action retrieves the solutions, and gateways and device connections
 * states so that these can be displayed on the
 * 'solutionControl' page
 */
public class GetSolutionStatesAction extends IGMBaseAction {

    /**
     * Default execute method
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     */
    public ActionForward execute(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception  {

        // Initialise the logger and the server references
        preExecute(request);
        // forwardPage is always set by exactly one branch below before findForward uses it.
        String forwardPage = null;

        // Remove all session data from previous commands
        StrutsSessionManager.clearFormSessionAttributes(request);

        /* Step 1 Get a list of (solutionId=SolutionParams) pairs: all
         * solutions for a platform manager, otherwise only those relevant
         * to the logged in user */
        HashMap solutions = null;
        // A platform manager gets every solution, and any other user only those returned for their
        // principal name. A RemoteException is logged and rethrown, so the request fails instead
        // of forwarding to a partly filled page.
        try {
            if (request.isUserInRole("platformManager")) {
                solutions = ims.getSolutions();
            }
            else {
                Principal p = request.getUserPrincipal();
                logger.info("Only the solutions relevant to user:" +
                    p.getName() + " will be retrieved");
                solutions = ims.getSolutionsForUser(p.getName());
            }
        } catch (RemoteException rEx) {
            logger.error("Error getting solutions:" + rEx.getMessage());
            throw rEx;
        }


        // A null map and an empty map both lead to the no-solutions page. In that case the gateway
        // overview is never fetched.
        if (null == solutions || solutions.isEmpty()) {
            // If no solutions are available, then forward
            // to the no solutions page.
            forwardPage = "noSolutionsForUserPage";
        }
        else {

            // Step 2 : Next get the gateways and their states & devices

            List imsStates = null;
            try {
                // The overview list comes from the ImsManager as a whole. It is narrowed to the
                // solutions found above before it is passed to the page.
                imsStates = ims.getImsOverviewL();
                for (Iterator it = imsStates.iterator(); it.hasNext();)
                    if (!solutions.containsKey(((Item)it.next()).getId())) it.remove();
            } catch (RemoteException rEx) {
                logger.error("Error getting gateway states:" + rEx.getMessage());
                throw rEx;
            }

            if ((null != solutions) && (null != imsStates)) {
                logger.debug("Solutions=" + solutions.toString() +
                             " imsStates:" + imsStates.toString());
            }
            DynaActionForm solOverForm = (DynaActionForm)form;

            // This only logs. A null imsStates is still handed to the request below.
            if (null != imsStates) {
                logger.debug(
                    "add to the request an attribute:solutionGatewayStates value=" +
                    imsStates);
            }

            // The list is request-scoped, so it lives only for this forward. Under the Servlet
            // API, setting a null value removes the attribute instead of storing null.
            request.setAttribute("SolutionStatesOverviewForm1", imsStates);
            forwardPage = "solutionStatesOverviewPage";

        }

        // Nullify 'solutions'
        solutions = null;

        return mapping.findForward(forwardPage);

    }

    /**
     * This builds per-solution export and import gateway states from igm. Unlike execute, it puts
     * the result in a form kept in the session, not in a request attribute.
     */
    public ActionForward executeOld(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception  {

        // Initialise the logger and the server references
        preExecute(request);
        String forwardPage = null;

        // Remove all session data from previous commands
        StrutsSessionManager.clearFormSessionAttributes(request);

        /* Step 1 Get a list of (solutionId=SolutionParams) pairs: all
         * solutions for a platform manager, otherwise only those relevant
         * to the logged in user
         */
        HashMap solutions = null;
        try {
            if (request.isUserInRole("platformManager")) {
                solutions = igm.getSolutions();
            }
            else {
                Principal p = request.getUserPrincipal();
                logger.info("Only the solutions relevant to user:" +
                            p.getName() + " will be retrieved");
                solutions = igm.getSolutionsForUser(p.getName());
            }
        } catch (RemoteException rEx) {
            logger.error("Error getting solutions:" + rEx.getMessage());
            throw rEx;
        }


        if (null == solutions || solutions.isEmpty()) {
            // If no solutions are available, then forward
            // to the no solutions page.
            forwardPage = "noSolutionsForUserPage";
        }
        else {

            // Step 2 : Next get the gateways and their states & devices

            HashMap gatewayStates = null;
            try {
                gatewayStates = igm.getGatewayStates();
            } catch (RemoteException rEx) {
                logger.error("Error getting gateway states:" +
                             rEx.getMessage());
                throw rEx;
            }

            // Creates a vector of SolutionStates instances
            Vector solutionGwStates = null;

            // Each solution may contribute an export and an import vector of gateway states. A
            // solution with neither is skipped, and solutionGwStates stays null if no solution
            // qualifies.
            if ( (null != solutions) && (null != gatewayStates)) {
                logger.debug("Solutions=" + solutions.toString() +
                             " gatewayStates:" + gatewayStates.toString());
                // HashMap iteration order is undefined, so the SolutionStates entries follow the
                // map's order, not the solution ids.
                Iterator solIt = solutions.keySet().iterator();
                SolutionParams solParams = null;
                String solutionId = null;
                Vector gatewayIds = null;
                Vector iGatewayStates = null;
                Vector eGatewayStates = null;

                SolutionStates solStates = null;
                // Build up the gateway states by iterating through the
                // solution names
                while (solIt.hasNext()) {
                    solutionId = (String)solIt.next();
                    solParams = (SolutionParams)solutions.get(solutionId);
                    // Both vectors are reset on every pass. Otherwise a solution with no import or
                    // export ids would carry over the previous solution's vector.
                    eGatewayStates = null;
                    iGatewayStates = null;
                    // The gateway Ids required by the Solution
                    gatewayIds = solParams.getExportGatewayIds();
                    if (null != gatewayIds) {
                        eGatewayStates =
                            getSolutionGatewayStates(
                                solutionId,
                                gatewayIds,
                                gatewayStates);
                    }

                    gatewayIds = solParams.getImportGatewayIds();
                    if (null != gatewayIds) {
                        iGatewayStates =
                            getSolutionGatewayStates(solutionId,
                                                     gatewayIds,
                                                     gatewayStates);
                    }
                    logger.debug("For the solution " + solutionId +
                                 " eGatewayStates=" + eGatewayStates +
                                 " and iGatewayStates=" +
                                 iGatewayStates);
                    // getSolutionGatewayStates also returns null when none of the ids has a known
                    // state. Solutions whose gateways are all missing from gatewayStates are
                    // therefore skipped here too.
                    if ( (null == iGatewayStates) &&
                        (null == eGatewayStates)) {
                        logger.debug(
                            "Looks as if both iGatewayStates and eGatewayStates were null");
                        continue;
                    }

                    // Create a SolutionStates instance and add to the vector
                    solStates = new SolutionStates(solutionId,
                                                   eGatewayStates,
                                                   iGatewayStates);
                    if (null == solutionGwStates) {
                        solutionGwStates = new Vector();
                    }
                    solutionGwStates.add(solStates);
                    logger.debug("Added the following SolutionStates " +
                                 "instance to the vector:" + solStates);

                }

            }


            // Put the states into the form
            DynaActionForm solOverForm = (DynaActionForm)form;

            // When no solution qualified, the form property is left as it was. The form is still
            // stored in the session.
            if (null != solutionGwStates) {
                logger.debug(
                    "add to the request an attribute:solutionGatewayStates value=" +
                    solutionGwStates);
                solOverForm.set("solutionGatewayStates", solutionGwStates);
            }

            // Session scope keeps the form available beyond this request, unlike the request
            // attribute used by execute.
            request.getSession().setAttribute("SolutionStatesOverviewForm", solOverForm);
            gatewayStates = null;
            forwardPage = "solutionStatesOverviewPage";

        }

        // Nullify 'solutions'
        solutions = null;

        return mapping.findForward(forwardPage);

    }

    /**
     * Gets an instance of GwStateAndConnectors for the gateways having
     * the gateway ids passed and the states taken from the HashMap
     * @param solutionId
     * @param gatewayIds
     * @param gatewayStates
     * @throws Exception
     * @return Vector
     */
    private Vector getSolutionGatewayStates(String solutionId, Vector
                                                gatewayIds, HashMap
                                                gatewayStates) throws
        Exception {
        // This returns null, not an empty vector, when gatewayIds is null or no id is a key of
        // gatewayStates. Ids without a state are skipped silently. For example, ids [g1, g2, g3]
        // with states for g1 and g3 give two entries, in the order g1, g3.
        Iterator gwIt = null;
        String gatewayId = null;
        String state = null;
        GwStateAndConnectors gwSCs = null;
        Vector gwStatesVect = null;
        GWParams gwPs = null;
        ExtDevParams devPs = null;
        Vector devIds = null;
        String devId = null;
        Collection devPColl = null;
        String devDescription = null;
        Vector devDescs = null;

        if (null != gatewayIds) {
            gwIt = gatewayIds.iterator();

            // Iterate through all gateways for that solution
            while (gwIt.hasNext()) {
                gatewayId = (String)gwIt.next();
                // containsKey is used rather than a null check on get. A gateway mapped to a null
                // state is therefore still included, with a null state.
                if (gatewayStates.containsKey(gatewayId)) {

                    state = (String)gatewayStates.get(gatewayId);
                    // Now get the device(s) for the gateway Id & create
                    // a GwStateAndConnectors instance
                    gwPs = igm.retrieveGatewayConfigData(gatewayId);
                    // This makes one remote config lookup per gateway plus one per managed device,
                    // so the cost grows with the device count.
                    devIds = gwPs.getManagedDeviceIds();
                    // Now get the device descriptions for the
                    // device ids
                    devDescs = new Vector();
                    // devDescs is created fresh for each gateway. Each GwStateAndConnectors gets
                    // its own list, in device id order.
                    for (int i = 0; i < devIds.size(); i++) {
                        devId = (String)devIds.elementAt(i);
                        devPs = igm.retrieveExternalDeviceConfigData(devId);
                            devDescription = devPs.getDescription();
                       if (null == devDescription) {
                         // Fall back to the device ID when no description is set
                         devDescription = devPs.getExternalDeviceID();
                       }
                            devDescs.add(devDescription);
                    }

                    gwSCs = new GwStateAndConnectors(gatewayId,
                        state, devDescs);
                    if (null == gwStatesVect) {
                        gwStatesVect = new Vector();
                    }
                    logger.debug("For solutionId:" + solutionId +
                                 " add in the gw:" + gatewayId +
                                 " and state:" + state +
                                 " and the dev descs:" + devDescs +
                                 " to the overall map for display");
                    gwStatesVect.add(gwSCs);
                }
            } // end while
        }

        return gwStatesVect;
    }

}
