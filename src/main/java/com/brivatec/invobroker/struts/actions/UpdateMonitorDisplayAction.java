/*
 * Changes the item shown on the main solution monitor page to the one given by the selectedType
 * and selectedId request parameters, then forwards back to that page. updateSelected resets the
 * monitor form and loads log settings for a gateway. It then passes the form through the base
 * class's log tag, log file name and summary helpers, in that order. Any exception is logged,
 * queued as an error whose key is the exception message, and rethrown.
 */
package com.brivatec.invobroker.struts.actions;

import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.AgentParams;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.validator.DynaValidatorForm;

public class UpdateMonitorDisplayAction extends MonitorDisplayBaseAction 
{
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
	    String forwardPage = null;
        try
        {
        	preExecute(request);
	        logger.debug("["+request.getSession().getId()+"] In the UpdateMonitorDisplayAction ");
	        String controlType = request.getParameter("selectedType");
	        String controlId = request.getParameter("selectedId");
	        // This check only logs. updateSelected is still called with null or empty values.
	        if ((null != controlType) && (!"".equals(controlType)) && ((null != controlId) && (!"".equals(controlId))))
	        {
	            logger.debug("Selected control type:"+controlType+" and id:"+controlId); 
	        }
	        else
	        {
	            logger.debug("ERROR: bad control type:"+controlType+" or id:"+controlId);
	        }
	        
	        updateSelected(form, controlId, controlType, request);
	        forwardPage = "showMainSolutionMonitorPage";
        }
        catch (Exception e)
        {
        	logger.error("Error updating monitor data:"+e.getMessage());
            ActionErrors errors = new ActionErrors();
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(e.getMessage()));
            saveErrors(request, errors);
            throw e;
				} 
        return mapping.findForward(forwardPage);
  }
    
	/**
	 * Only a "gateway" type loads anything: its log directory and backup count come from the agent
	 * config with the same id. For "solution" or any other type both stay null and are set on the
	 * form that way.
	 */
	private void updateSelected(ActionForm form, String anId, String aType, HttpServletRequest request) throws Exception
	{
		DynaValidatorForm monitorForm = (DynaValidatorForm)form;
                
		// The form is reset before the new id and log settings are set, so nothing from the
		// previously shown item is left.
		resetMonitorData(monitorForm);
		
		String logDir = null;
		Integer numLogBackups = null;
		if ("gateway".equals(aType))
		{		
			AgentParams agParams = ims.retrieveAgentConfigData(anId);
			logDir = agParams.getLogDirectory();
			numLogBackups = new Integer(agParams.getMaxLogBackups());
		}
		else if ("solution".equals(aType))
		{
			
		}
		// These fields are set before the helpers below run, and those helpers are given this same
		// form.
		monitorForm.set("selectedId", anId);;
		monitorForm.set("logFileDir", logDir);
		monitorForm.set("maxLogBackups", numLogBackups);
				
		boolean reset = true;
		// The reset and current flags are both true, so the tag and file name helpers run in their
		// reset mode for the new selection.
		setLogTags(monitorForm, reset);
		
		boolean resetCurrent = true;
		updateLogFileNames(monitorForm, resetCurrent);
		
		String logTag = (String)monitorForm.get("logTag");
		extractSummaryData(monitorForm, request);		
	}
}
