package com.brivatec.invobroker.struts.actions;

import com.brivatec.invobroker.dataRepository.userManagement.InvobrokerUserManagerIF;
import com.brivatec.invobroker.struts.forms.UserRoleConfigForm;
import com.brivatec.invobroker.struts.utils.StrutsSessionManager;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This action retrieves the users grouped by the solution roles so that
 * these can be displayed on the user role configuration page
 */
public class GetUserRolesAction extends IGMBaseAction {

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
        InvobrokerUserManagerIF um = preExecute(request);
        if (null == um)
            throw new Exception("Error Looking up InvobrokerUserManager for session " + request.getSession().getId());
        String forwardPage = null;

        // Remove all session data from previous commands
        StrutsSessionManager.clearFormSessionAttributes(request);

        HashMap roleUsers = null;
        try {
            roleUsers = um.getGroupedUsersForRoles(solutionRoles());
            UserRoleConfigForm urForm = new UserRoleConfigForm();
            urForm.setRoleUserMap(roleUsers);
            // The form lives in the session under "UserRoleConfigForm". clearFormSessionAttributes
            // has already removed data left by earlier commands.
            request.getSession().setAttribute("UserRoleConfigForm", urForm);
            forwardPage="userRoleConfigPage";

        } catch (RemoteException rEx) {
            logger.error("Error getting role users:" + rEx.getMessage());
            throw rEx;
        }

        // forwardPage is set only inside the try block. Any RemoteException is rethrown, so this
        // line is reached only after forwardPage has been set.
        return mapping.findForward(forwardPage);

    }

    /** The roles of the user role configuration page */
    static Vector solutionRoles() {
            // Only these four role names are queried. A role left out of this list never appears
            // on the configuration page.
            Vector solutionRoles = new Vector();
            solutionRoles.add("solutionViewer");
            solutionRoles.add("solutionAdministrator");
            solutionRoles.add("solutionManager");
            solutionRoles.add("platformManager");
            return solutionRoles;
    }

}
