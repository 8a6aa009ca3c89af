package com.brivatec.invobroker.struts.actions;

import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.DataSetParams;
import com.brivatec.invobroker.struts.Constants;
import com.brivatec.invobroker.struts.forms.DeviceConfigForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public final class DeviceConfigDispatchAction extends IGMBaseDispatchAction {

	/*
	Saves the device configuration if the user is a platform manager, unless a confirmation is required.
	*/
	public ActionForward checkAndSave(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
			throws Exception {

		System.out.println("In DeviceConfigDispatchAction checkAndSave now");
		//make sure we are registered and logged in
		preExecute(request);
		DeviceConfigForm myform = (DeviceConfigForm) form;
		System.out.println("form:" + myform);

		String forwardPage = null;

		if (confirmationRequired(myform, request, response)) {
			forwardPage = Constants.DEVICE_CONFIG_PAGE_FORWARD;
		} else {
			try {
				//check that user has rights to save the device config data
				if(request.isUserInRole(Constants.PLATFORM_MANAGER_ROLE)){
					continueSave(myform, request, response);
				} else{
					logger.warn("Did not update the device configuration as user was not in platformManager role.");
				}
			}
			catch (Throwable t) {
				System.out.println("ERROR!!!!!!!!!!!!!!!");
				System.out.println("Cause=" + t.getCause());
				t.printStackTrace();
			}
			forwardPage = Constants.DEVICE_CONFIG_PAGE_FORWARD;
		}
		return mapping.findForward(forwardPage);
	}

	/*
	Saves the device configuration if the user is a platform manager.
	*/
	public ActionForward continueSave(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
			throws Exception {

		System.out.println("In DeviceConfigDispatchAction continueSave now");
		//make sure we are registered and logged in
		preExecute(request);
		//check that user has rights to save the device config data
        if(request.isUserInRole(Constants.PLATFORM_MANAGER_ROLE)){
			DeviceConfigForm myform = (DeviceConfigForm) form;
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
			logger.warn("Did not update the device configuration as user was not in platformManager role.");
		}
		return mapping.findForward(Constants.DEVICE_CONFIG_PAGE_FORWARD);
	}

	/*
	Adds the new monitored location name to the form.
	*/
	public ActionForward addMonitoredLocation(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
			throws Exception {

		System.out.println("In DeviceConfigDispatchAction ADD now");

		//make sure we are registered and logged in
		preExecute(request);
		DeviceConfigForm myform = (DeviceConfigForm) form;
		System.out.println("form:" + myform);

		//add the new monitored location name if it is not empty
		String newLoc = myform.getNewMonitoredLocation();
		if(null!=newLoc){
			newLoc = newLoc.trim();
			if(!("".equals(newLoc))){
				myform.addMonitoredLocationName(newLoc);
				//remove this name from the add box
				myform.setNewMonitoredLocation(null);
			}
		}
		return mapping.findForward(Constants.DEVICE_CONFIG_PAGE_FORWARD);
	}

	/*
	Reloads the device configuration into a new form.
	*/
	public ActionForward redisplay(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
			throws Exception {

		System.out.println("In REDISPLAY now");

		//make sure we are registered and logged in
		preExecute(request);
		DeviceConfigForm myform = (DeviceConfigForm) form;
		//remove effected solutions (ie back to no confirm page needed)
		myform.setEffectedSolutions(null);

		//reset the data in the form by re-retrieving the data
		//from the config store and setting data in a new form
		DataSetParams ds = ims.retrieveDataSetConfigData(myform.getDataSetID());
		DeviceConfigForm dCfg = new DeviceConfigForm();
		dCfg.setDataSet(ds);
		dCfg.setGatewayID("");

		request.getSession().setAttribute(Constants.DEVICE_CONFIG_FORM_VAL, dCfg);

		ActionMessages messages = new ActionMessages();
		messages.add(ActionMessages.GLOBAL_MESSAGE,
				new ActionMessage("messages.device.config.redisplay"));
		saveMessages(request, messages);

		return mapping.findForward(Constants.DEVICE_CONFIG_PAGE_FORWARD);
	}

	//------------------------ Helper Methods -------------------------------------

	private void continueSave(DeviceConfigForm myform, HttpServletRequest request, HttpServletResponse response) throws Exception {
		//remove effected solutions (ie back to no confirm page needed)
		myform.setEffectedSolutions(null);

		//get the data set from the form
		DataSetParams ds = myform.getDataSet();
		try {
			ds = ims.updateDataSetConfigData(ds.getDataSetID(), ds, "", "StrutsUI");
			System.out.println("The updated params:" + ds);

			ActionMessages messages = new ActionMessages();
			messages.add(ActionMessages.GLOBAL_MESSAGE,
					new ActionMessage("messages.device.config.saved"));
			saveMessages(request, messages);
		}
		catch (Exception e) {
			System.out.println("ERROR!!!!!!!!!!!!!!!");
			System.out.println("ERROR=" + e.getMessage());
			ds = ims.retrieveDataSetConfigData(ds.getDataSetID());

			ActionErrors errors = new ActionErrors();
			errors.add(ActionErrors.GLOBAL_ERROR,
					new ActionError("errors.device.config.update"));
			saveErrors(request, errors);
			throw e;
		}
		finally {
			myform.setDataSet(ds);
		}
	}

	/**
	 *returns true if the user needs to select the list of solutions which will be effected
	 * prior to saving.
	 */
	private boolean confirmationRequired(DeviceConfigForm myform, HttpServletRequest request, HttpServletResponse response) throws Exception {
		return false; //currently none required
	}

}
