package com.brivatec.invobroker.struts.actions;

import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.AgentParams;
import com.brivatec.invobroker.struts.Constants;
import com.brivatec.invobroker.struts.forms.AgentConfigForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public final class AgentConfigDispatchAction extends IGMBaseDispatchAction {

	/*
	Saves the agent configuration unless a confirmation is required.
	*/
	public ActionForward checkAndSave(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
			throws Exception {

		System.out.println("In AgentConfigDispatchAction checkAndSave now");
		//make sure we are registered and logged in
		preExecute(request);
		AgentConfigForm myform = (AgentConfigForm) form;
		System.out.println("form:" + myform);

		String forwardPage = null;

		if (confirmationRequired(myform, request, response)) {
			forwardPage = Constants.AGENT_CONFIG_PAGE_FORWARD;
		} else if (request.isUserInRole(Constants.PLATFORM_MANAGER_ROLE)) {
			try {
				continueSave(myform, request, response);
			}
			catch (Throwable t) {
				System.out.println("ERROR!!!!!!!!!!!!!!!");
				System.out.println("Cause=" + t.getCause());
				t.printStackTrace();
			}
			forwardPage = Constants.AGENT_CONFIG_PAGE_FORWARD;
		} else {
			logger.warn("Did not update the agent configuration as user was not in platformManager role.");
			forwardPage = Constants.AGENT_CONFIG_PAGE_FORWARD;
		}
		return mapping.findForward(forwardPage);
	}

	/*
	Saves the agent configuration if the user is a platform manager.
	*/
	public ActionForward continueSave(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
			throws Exception {

		System.out.println("In AgentConfigDispatchAction continueSave now");
		//make sure we are registered and logged in
		preExecute(request);

		//check that user has rights to save the agent config data
        if(request.isUserInRole(Constants.PLATFORM_MANAGER_ROLE)){
			AgentConfigForm myform = (AgentConfigForm) form;
			System.out.println("form:" + myform);
			try {
				continueSave(myform, request, response);
			}
			catch (Throwable t) {
				System.out.println("ERROR!!!!!!!!!!!!!!!");
				System.out.println("Cause=" + t.getCause());
				t.printStackTrace();
			}
		} else{
			logger.warn("Did not update the agent configuration as user was not in platformManager role.");
		}
		return mapping.findForward(Constants.AGENT_CONFIG_PAGE_FORWARD);
	}

	/*
	Reloads the agent configuration into the form.
	*/
	public ActionForward redisplay(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
			throws Exception {

		System.out.println("In REDISPLAY now");

		//make sure we are registered and logged in
		preExecute(request);
		AgentConfigForm myform = (AgentConfigForm) form;
		//remove effected solutions (ie back to no confirm page needed)
		myform.setEffectedSolutions(null);

		//reset the data in the form
		AgentParams ag = ims.retrieveAgentConfigData(myform.getAgent().getAgentID());
		myform.setAgent(ag);

		ActionMessages messages = new ActionMessages();
		messages.add(ActionMessages.GLOBAL_MESSAGE,
				new ActionMessage("messages.agent.config.redisplay"));
		saveMessages(request, messages);

		return mapping.findForward(Constants.AGENT_CONFIG_PAGE_FORWARD);
	}

	//------------------------ Helper Methods -------------------------------------

	private void continueSave(AgentConfigForm myform, HttpServletRequest request, HttpServletResponse response) throws Exception {
		//get the agent params from the form
		AgentParams agPs = myform.getAgent();
		//keep the agent id
		String agId = agPs.getAgentID();
		//remove effected solutions (ie back to no confirm page needed)
		myform.setEffectedSolutions(null);

		//extract the selected input controllers
		agPs.setInputControllers(myform.getFinalInCtrlIdsAsVector());
		//extract the selected output controllers
		agPs.setOutputControllers(myform.getFinalOutCtrlIdsAsVector());

		try {
			agPs = ims.updateAgentConfigData(agId, agPs, "StrutsUI");
			System.out.println("The updated params:" + agPs);
			System.out.println("The updated description:" + agPs.getDescription());

			ActionMessages messages = new ActionMessages();
			messages.add(ActionMessages.GLOBAL_MESSAGE,
					new ActionMessage("messages.agent.config.saved"));
			saveMessages(request, messages);
		}
		catch (Exception e) {
			System.out.println("ERROR!!!!!!!!!!!!!!!");
			System.out.println("ERROR=" + e.getMessage());
			agPs = ims.retrieveAgentConfigData(agId);

			ActionErrors errors = new ActionErrors();
			errors.add(ActionErrors.GLOBAL_ERROR,
					new ActionError("errors.agent.config.update"));
			saveErrors(request, errors);
			throw e;
		}
		finally {
			myform.setAgent(agPs);
			myform.setAvailableControllerIds(myform.getAvailableControllerIds());
		}
	}

	/**
	 *returns true if the user needs to select the list of solutions which will be effected
	 * prior to saving.
	 */
	private boolean confirmationRequired(AgentConfigForm myform, HttpServletRequest request, HttpServletResponse response) throws Exception {
		return false; //currently none required
	}

}
