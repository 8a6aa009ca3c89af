/*
 * Handles the gateway configuration page as a Struts dispatch action. checkAndSave and
 * continueSave send the edited ControllerParams held in a GatewayConfigForm through
 * ims.updateControllerConfigData. redisplay reloads the stored parameters into the form. Both save
 * entry points check the platformManager role and then share the private continueSave overload.
 * That overload saves a success message or an error on the request, and it always leaves the form
 * holding controller params and the full list of data set IDs. Every public method ends on the
 * showGatewayConfigPage forward.
 */
package com.brivatec.invobroker.struts.actions;

import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ControllerParams;
import com.brivatec.invobroker.struts.forms.GatewayConfigForm;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public final class GatewayConfigDispatchAction extends IGMBaseDispatchAction {
	
    
    public ActionForward checkAndSave(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
        throws Exception {

	    System.out.println("In GatewayConfigDispatchAction checkAndSave now");
        preExecute(request);
	     
		GatewayConfigForm myform = (GatewayConfigForm)form;

		System.out.println("form:" + myform);
		       
		String forwardPage = null;
		
		// confirmationRequired returns false, so every call takes the save branch below.
		if (confirmationRequired (myform, request, response)){
			forwardPage = "showGatewayConfigPage";
		}else{
			try {
			    // The three-argument call resolves to the private overload. A user without the
			    // platformManager role gets only a log warning: nothing is saved and no message is
			    // added, but they still land on the same page.
			    if (request.isUserInRole ("platformManager"))
			        continueSave (myform, request, response);
			    else
			        logger.warn("Did not update the gateway configuration as user was not in platformManager role.");
			}
			catch (Throwable t){
			    // A failure from the private continueSave has already saved this same error key.
			    // saveErrors replaces the errors stored on the request, so the page shows the
			    // error once.
			    System.out.println("ERROR!!!!!!!!!!!!!!!");
				System.out.println("Cause=" + t.getCause());
				t.printStackTrace();							
				ActionErrors errors = new ActionErrors();
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.gateway.config.update"));
				saveErrors(request, errors);
			}
			forwardPage = "showGatewayConfigPage";   
		}
		return mapping.findForward(forwardPage); 
     }
    
    public ActionForward continueSave(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response)
	        throws Exception {

	System.out.println("In GatewayConfigDispatchAction continueSave now");
	preExecute(request);
	
	// Same role rule as checkAndSave, but this entry point never consults confirmationRequired.
	if (request.isUserInRole ("platformManager"))
	{
		GatewayConfigForm myform = (GatewayConfigForm)form;
		System.out.println("form:" + myform);
		    
		try {
		    continueSave (myform, request, response);
		}
		catch (Throwable t){
		    // Failures are only printed here, because the private method saved the user-visible
		    // error on the request before it rethrew.
		    System.out.println("ERROR!!!!!!!!!!!!!!!");
			System.out.println("Cause=" + t.getCause());
			t.printStackTrace();							
		}		
	}
	else
	{            		
        logger.warn("Did not update the gateway configuration as user was not in platformManager role.");		
	} 
	return mapping.findForward("showGatewayConfigPage"); 
	}
	
    
    public ActionForward redisplay(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response)
	        throws Exception {

		System.out.println("In REDISPLAY now");
		preExecute(request);
		    
		GatewayConfigForm myform = (GatewayConfigForm)form;
		// The form's controller is replaced with a fresh copy from ims, so any unsaved edits in
		// the form are dropped.
		myform.setEffectedSolutions(null);
		ControllerParams ctrl =
		    ims.retrieveControllerConfigData(myform.getControllerID());
		myform.setController(ctrl);    
		
		ActionMessages messages = new ActionMessages();
		messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("messages.solution.config.redisplay"));
		saveMessages(request, messages);
		
		return mapping.findForward("showGatewayConfigPage");   
	}
	
	 // Continuation of check and save
    private void continueSave(GatewayConfigForm myform,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception  {
	
    	// The chosen device IDs become the params' data sets before the update is sent.
    	String ctrlId = myform.getControllerID();
    	ControllerParams ctrlPs = myform.getController();
    	Vector devids= myform.getFinalDeviceIdsAsVector();
    	
   		myform.setEffectedSolutions(null);
    	ctrlPs.setDataSets(devids);
    	   	
	    // Update the gateway params
	    try {
	    	// The returned params replace the local copy, so the finally block stores what ims
	    	// reports after the update rather than the edited object.
	    	ctrlPs = ims.updateControllerConfigData(ctrlId, ctrlPs, "", "StrutsUI");
	    	System.out.println ("The updated params:" + ctrlPs);
	    	System.out.println ("The updated description:" + ctrlPs.getDescription());

	    	ActionMessages messages = new ActionMessages();
			messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("messages.gateway.config.saved"));
			saveMessages(request, messages);
	    	
	    }
	    catch (Exception e)
	    {
	    	System.out.println ("ERROR!!!!!!!!!!!!!!!");
	    	System.out.println ("ERROR=" + e.getMessage()); 
	    	
	    	// The stored params are reloaded so the form shows what is actually saved. If this
	    	// reload throws, its exception propagates instead of e, and the finally block stores
	    	// the edited params.
	    	ctrlPs = ims.retrieveControllerConfigData(ctrlId);

			ActionErrors errors = new ActionErrors();
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.gateway.config.update"));
			saveErrors(request, errors);
			
			// Rethrown so the public callers skip their success path. Both of them catch it.
			throw e;
	    	
	    }
	    finally
	    {
	    	// This runs on success and on failure, so the page always re-renders with controller
	    	// params and a freshly fetched list of all data set IDs.
	    	myform.setController(ctrlPs);
	    	myform.setAvailableDeviceIds(ims.getAllDataSetIds());
	    }
		
    }
    
    
    
	/**
	 * Always returns false. The form, request and response are not read.
	 */
	private boolean confirmationRequired(GatewayConfigForm myform, HttpServletRequest request, HttpServletResponse response) throws Exception {
		return false;
	}
    
}
