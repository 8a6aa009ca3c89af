/*
 * Ends the user's session and forwards to the logged-out page, or to the access denied page when
 * an ACCESS_DENIED parameter is present with any value. Any failure is saved as a global error
 * keyed by the exception message, then rethrown.
 */
package com.brivatec.invobroker.struts.actions;

import com.brivatec.invobroker.struts.utils.StrutsSessionManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ProcessLogoutAction extends IGMBaseAction
{

  public ActionForward execute(ActionMapping mapping, ActionForm form, 
                               HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    String forwardPage = null;
    try
    { 
      preExecute(request);
      // Form attributes are cleared and the session id is logged before invalidate, since the
      // session can no longer be used after that call.
      StrutsSessionManager.clearFormSessionAttributes(request);
      logger.debug("[" + request.getSession().getId() + "] In the ProcessLogoutAction ");
      request.getSession().invalidate();
      // The target page is chosen based on the presence of
      // the request parameter ACCESS_DENIED.
	  if (null == request.getParameter("ACCESS_DENIED"))
	  {
	  	forwardPage = "loggedOutPage";
	  }
	  else
	  {
	  	forwardPage = "accessDeniedPage";
	  }
    }
    catch (Exception e)
    {
      ActionErrors errors = new ActionErrors();
      errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(e.getMessage()));
      saveErrors(request, errors);
      throw e;
    }
    return mapping.findForward(forwardPage);
  }
  
}
