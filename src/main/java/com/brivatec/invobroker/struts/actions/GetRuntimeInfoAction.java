/*
 * Fetches the runtime information string from ims and passes it to the runtimeInfoPage view as the
 * request attribute "RuntimeInfoForm".
 */
package com.brivatec.invobroker.struts.actions;

import com.brivatec.invobroker.struts.utils.StrutsSessionManager;

import java.rmi.RemoteException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetRuntimeInfoAction extends IGMBaseAction {
    public ActionForward execute(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response)
        throws Exception {
            
        preExecute(request);
            
        /* Make sure no old session stuff is hanging around */       
        StrutsSessionManager.clearFormSessionAttributes(request);
        
        String runtimeInfo = null;
        
        try {
            runtimeInfo = ims.getRuntimeInfo();
        }
        catch (RemoteException rEx)
        {
            // The exception is logged and rethrown, so the page is never reached and no error
            // message is saved on the request.
            logger.error("Error getting runtme info:" + rEx.getMessage());
            throw rEx;
        }
        
        // Stored on the request only, so each visit fetches the information afresh.
        request.setAttribute("RuntimeInfoForm", runtimeInfo);
        
        return mapping.findForward("runtimeInfoPage");
    }
}
