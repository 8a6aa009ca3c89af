/*
 * Installs an agent through ims from the directory holding the given install file, then forwards
 * to the solution states overview with a success message. A RemoteException stores a global
 * install error on the request before it is rethrown.
 */
package com.brivatec.invobroker.struts.actions;

import java.rmi.RemoteException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class InstallGatewayAction extends IGMBaseAction
{

  public ActionForward execute(ActionMapping mapping, ActionForm form, 
                               HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    preExecute(request);
    String installFile = request.getParameter("installFile");  
    logger.info("Installing agent from file installFile:"+installFile);
    boolean installAndStart = false;
    String installAction = request.getParameter("installAction");
    // Any installAction value other than installAndStart, including none, installs without
    // starting.
    if ("installAndStart".equals(installAction)) 
    {
      installAndStart = true;
    }
    // A backslash is searched first, with a fallback to a forward slash only when there is none.
    // C:\inst\agent.zip gives C:\inst, /opt/inst/agent.zip gives /opt/inst, and a bare agent.zip
    // gives the current directory ".".
    int lastDivider = installFile.lastIndexOf("\\");
    if (-1 == lastDivider)
    {
      lastDivider = installFile.lastIndexOf("/");
    }
    String installFileDir = -1 == lastDivider ? "." : installFile.substring(0, lastDivider);
    logger.info("Installing agent from file installFileDir:"+installFileDir);
    try
    {
      // This action passes false for overwrite and always installs as Administrator.
      boolean isOverwrite = false;
      ims.installAgent(installFileDir,
                      isOverwrite,
                      installAndStart,
                      "Administrator");
    } catch (RemoteException rEx) {
      logger.error("Error installing agent from file installFile:"+installFile);
      ActionErrors errors = new ActionErrors();
      errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.gateway.install"));
      saveErrors(request,errors);
      throw rEx;
    }
    ActionMessages messages = new ActionMessages();
    messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("messages.gateway.installed"));
    saveMessages(request, messages);
    installFile = null;
    installFileDir = null;
    messages = null;
    return mapping.findForward("getSolutionStatesOverview");
  }
  
}
