/*
 * Forwards to showInstallGatewayPage after StrutsSessionManager.clearFormSessionAttributes has run
 * on the request; the form argument is not read and, unlike the install action, preExecute is not
 * called.
 */
package com.brivatec.invobroker.struts.actions;

import com.brivatec.invobroker.struts.utils.StrutsSessionManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InstallGatewayFormAction extends IGMBaseAction
{

  public ActionForward execute(ActionMapping mapping, ActionForm form, 
                               HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    StrutsSessionManager.clearFormSessionAttributes(request);
    return mapping.findForward("showInstallGatewayPage");
  }
  
}
