/*
 * Opens the configuration page for one item chosen by the selectedType and selectedId request
 * parameters: a solution, agent, gateway or device. It loads that item's data from ims, builds a
 * new form of the matching type and stores it in the session under the form's class name. The page
 * chosen is the editable one for users in the solutionManager or platformManager role and the
 * read-only ("RO") one for everyone else. Any exception queues an error and is rethrown.
 */
package com.brivatec.invobroker.struts.actions;

import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.AgentParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ControllerParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.DataSetParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.SolutionParams;
import com.brivatec.invobroker.dataRepository.userManagement.InvobrokerUserManagerIF;
import com.brivatec.invobroker.struts.forms.AgentConfigForm;
import com.brivatec.invobroker.struts.forms.DeviceConfigForm;
import com.brivatec.invobroker.struts.forms.GatewayConfigForm;
import com.brivatec.invobroker.struts.forms.SolutionConfigForm;
import com.brivatec.invobroker.struts.utils.StrutsSessionManager;

import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateConfigDisplayAction extends IGMBaseAction 
{
	/**
	 * forwardPage stays null when selectedType matches none of the four types, and that null is
	 * what gets passed to findForward.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
	    String forwardPage = null;
        boolean readWriteAccess = false;
        try
        {
        	InvobrokerUserManagerIF um = preExecute(request);
            // Earlier form attributes are cleared from the session before the new form is stored,
            // so a form left from another item is not picked up.
            StrutsSessionManager.clearFormSessionAttributes(request);
	        logger.debug ("["+request.getSession().getId()+"] In the UpdateConfigDisplayAction ");
	        String controlType = request.getParameter("selectedType");
	        String controlId = request.getParameter("selectedId");
	        // This check only logs. Missing or empty parameters still go on, and with a null type
	        // none of the branches below match.
	        if ((null != controlType) && (!"".equals(controlType)) && ((null != controlId && (!"".equals(controlId)))))
	        {
	            logger.debug("Selected control type:"+controlType+" and id:"+controlId); 
	        }
	        else
	        {
	            logger.debug("ERROR: bad control type:"+controlType+" or id:"+controlId);
	        }
            //read-write access for managers
            if( request.isUserInRole("solutionManager") || request.isUserInRole("platformManager")) readWriteAccess = true;
	        
	        // Each branch below has the same shape: retrieve the item, build its form, add the id
	        // lists the page needs to choose from, put the form in the session and pick the page.
	        if ("solution".equals(controlType))
	        {
	            SolutionParams solPs = ims.retrieveSolutionConfigData( controlId );
	            SolutionConfigForm sCfg = new SolutionConfigForm();
	            HashMap igIds = ims.getAllAgentIds();
	            // The gateway id map offered for solutions is always empty.
	            HashMap egIds = new HashMap();
	            sCfg.setSolution(solPs);
	            sCfg.setAvailableIgIds(igIds);
	            sCfg.setAvailableEgIds(egIds);
	            Vector solutionRoles = new Vector();
	            solutionRoles.add("solutionViewer");
	            solutionRoles.add("solutionAdministrator");
	            solutionRoles.add("solutionManager");
	            // The user manager is checked for null only in this branch, because it is the only
	            // branch that uses it.
	            if (null == um)
	                throw new Exception("Error Looking up InvobrokerUserManager for session " + request.getSession().getId());
	            HashMap users = um.getUsersForRoles(solutionRoles);
	            sCfg.setAvailableUsers(users);
	            // The session key matches the form's class name, which the page and
	            // SolutionConfigDispatchAction use to find it.
	            request.getSession().setAttribute("SolutionConfigForm", sCfg);
                if( readWriteAccess){
                   forwardPage = "showSolutionConfigPage";
                }else{
                   forwardPage = "showSolutionConfigROPage";
                }
	        }
	        else if ("agent".equals(controlType))
	        {
	            // A gateway branch follows: the "agent" type shows the agent form with the
	            // controller ids to choose from.
	            AgentParams agPs = ims.retrieveAgentConfigData( controlId );
	            AgentConfigForm aCfg = new AgentConfigForm();
	            HashMap ctrlIds = ims.getAllControllerIds();
	            System.out.println("Set the ctrlIds into the form:"+ctrlIds);
	            if (ctrlIds != null){
	            	System.out.println("Set the ctrlIds into the form:"+ctrlIds.values());
	            }
	            aCfg.setAgent(agPs);
	            aCfg.setAvailableControllerIds(ctrlIds);
	            request.getSession().setAttribute("AgentConfigForm", aCfg);
                if( readWriteAccess){
                   forwardPage = "showAgentConfigPage";
                }else{
                   forwardPage = "showAgentConfigROPage";
                }
	            
	        }
	        else if ("gateway".equals(controlType))
	        {
	            // A "gateway" is loaded as controller data, and its form offers the data set ids
	            // as device choices.
	            ControllerParams ctPs = ims.retrieveControllerConfigData( controlId );
	            GatewayConfigForm gCfg = new GatewayConfigForm();
	            HashMap dsIds = ims.getAllDataSetIds();
	            System.out.println("Set the dsIds into the form:"+dsIds);
	            if (dsIds != null){
	            	System.out.println("Set the dsIds into the form:"+dsIds.values());
	            }
	            gCfg.setController(ctPs);
	            gCfg.setAvailableDeviceIds(dsIds);
	            request.getSession().setAttribute("GatewayConfigForm", gCfg);
                if( readWriteAccess){
		           forwardPage = "showGatewayConfigPage";
                }else{
                   forwardPage = "showGatewayConfigROPage";
                }
	        }
	        else if ("device".equals(controlType))
	        {
	            // The gatewayId parameter is not checked. It is stored on the device form as
	            // given, null included.
	            String gwId = request.getParameter("gatewayId");
	            DataSetParams ds = ims.retrieveDataSetConfigData(controlId);
	            DeviceConfigForm dCfg = new DeviceConfigForm();
	            dCfg.setDataSet(ds);
	            dCfg.setGatewayID(gwId);
	            request.getSession().setAttribute("DeviceConfigForm", dCfg);
                if( readWriteAccess){
		           forwardPage = "showDeviceConfigPage";
                }else{
                   forwardPage = "showDeviceConfigROPage";
                }
	        }
        }
        catch (Exception e)
        {
            ActionErrors errors = new ActionErrors();
            // The exception message is used as the error key, so it only shows as text if it
            // matches a key in the message resources.
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(e.getMessage()));
            saveErrors(request, errors);
            throw e;
				} 
        return mapping.findForward(forwardPage);        
		}
  }
