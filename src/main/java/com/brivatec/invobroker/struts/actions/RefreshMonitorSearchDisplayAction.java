/*
 * Re-runs the log search for the monitor page: the log file list is rebuilt from disk, the chosen
 * file is searched with the form's tag and text, and showMainSolutionMonitorPage is shown.
 * Failures are stored as a global error keyed by the exception message and rethrown.
 */
package com.brivatec.invobroker.struts.actions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.validator.DynaValidatorForm;

public class RefreshMonitorSearchDisplayAction extends MonitorDisplayBaseAction
{


  public ActionForward execute(ActionMapping mapping, 
                               ActionForm form, 
                               HttpServletRequest request, 
                               HttpServletResponse response) throws Exception
  {
    String forwardPage = null;
    try
    {
      preExecute(request);
      logger.debug("[" + request.getSession().getId() + "] In the RefreshMonitorSearchDisplayAction ");
      updateSearched(form,request);
      forwardPage = "showMainSolutionMonitorPage";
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

  private void updateSearched(ActionForm form, HttpServletRequest request) throws Exception
  {
  	DynaValidatorForm monitorForm = (DynaValidatorForm)form;
    // resetCurrent is false so the file the user picked stays selected, and listing files before
    // searching keeps the choices in step with the disk.
    boolean resetCurrent = false;
  	updateLogFileNames(monitorForm, resetCurrent);
    extractSummaryData(monitorForm,request);
  }

}
