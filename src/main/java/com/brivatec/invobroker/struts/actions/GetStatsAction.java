package com.brivatec.invobroker.struts.actions;

import com.brivatec.invobroker.struts.utils.StrutsSessionManager;

import java.rmi.RemoteException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This action retrieves the statistics so that these can be displayed on the
 * stats page
 */
public class GetStatsAction extends IGMBaseAction {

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

        // Remove all session data from previous commands
        StrutsSessionManager.clearFormSessionAttributes(request);

        // Statistics come from the shared ImsManager. A remote failure is logged and rethrown, so
        // no page is forwarded.
        List stats = null;
        try {
            stats = ims.getStats();
        } catch (RemoteException rEx) {
            logger.error("Error getting stats:" + rEx.getMessage());
            throw rEx;
        }


        // Request scope means the list is gone once the stats page has rendered. A null list
        // removes the attribute rather than storing null.
        request.setAttribute("StatsForm",stats);

        return mapping.findForward("statsPage");

    }


}
