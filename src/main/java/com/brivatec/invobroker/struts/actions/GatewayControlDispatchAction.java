/*
 * Applies one operation to every gateway ID ticked on the solution control page. Each dispatch
 * method reads the selectedGatewayIds set from the DynaActionForm and calls the matching ims
 * method once per ID, with the "StrutsUI" tag except in sync. It then calls resetStates, saves a
 * completion message and forwards to showMainSolutionControlPage. audit, deactivate and activate
 * also read selectedTypeForm to pick the agent or the controller variant, while stop, start and
 * restart always call agent methods. None of them catches exceptions, so a failing ID ends the
 * loop and propagates before any message is saved.
 */
package com.brivatec.invobroker.struts.actions;

import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.DynaActionForm;

public final class GatewayControlDispatchAction extends IGMBaseDispatchAction {
	 
	public ActionForward audit(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {

		System.out.println("In AUDIT now");
		preExecute(request);
		    
		DynaActionForm myform = (DynaActionForm)form;
		System.out.println("form:" + myform);
		    
		Set selIds =
		    (Set)myform.get("selectedGatewayIds");
		String type =
		    (String)myform.get("selectedTypeForm");
		    
		// Only the exact string "gateway" selects the agent calls, and any other value selects the
		// controller calls. A null type throws here before any ID is handled.
		boolean isAgent = type.equals("gateway");
		   
		// A null or empty selection makes no ims calls but still reports the audit as complete.
		if (null != selIds && !selIds.isEmpty())
		{
		    Iterator selIdsIt = selIds.iterator();
		    String gwId = null;
		    // IDs are visited in the set's iteration order. With no catch, an exception on one ID
		    // leaves the remaining IDs untouched.
		    while (selIdsIt.hasNext())
		    {
		        gwId = (String)selIdsIt.next();
		        if (isAgent)
		        {
		            ims.auditAgent(gwId, "StrutsUI");
		        }
		        else
		        {
		            ims.auditController(gwId, "StrutsUI");
		        }
		    }
		}
		
		// resetStates has an empty body, so the form's selection stays as submitted.
		resetStates(myform, request);   
		    
		ActionMessages messages = new ActionMessages();
		messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("messages.audit.complete"));
		saveMessages(request, messages);

		return mapping.findForward("showMainSolutionControlPage");
	}


	public ActionForward stop(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {

		System.out.println("In STOP now");
		preExecute(request);
		    
		DynaActionForm myform = (DynaActionForm)form;
		    
		Set selIds =
		    (Set)myform.get("selectedGatewayIds");
		    
		if (null != selIds && !selIds.isEmpty())
		{
		    Iterator selIdsIt = selIds.iterator();
		    String gwId = null;
		    while (selIdsIt.hasNext())
		    {
		        gwId = (String)selIdsIt.next();
		        // Always stops the agent, because selectedTypeForm is not read in this method.
		        ims.stopAgent(gwId, "StrutsUI");
		            
		    }
		}
		    
		resetStates(myform, request);
		    
		ActionMessages messages = new ActionMessages();
		messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("messages.stop.complete"));
		saveMessages(request, messages);

		return mapping.findForward("showMainSolutionControlPage");
	}


	public ActionForward start(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {

		System.out.println("In START now");
		preExecute(request);
		    
		DynaActionForm myform = (DynaActionForm)form;
		    
		Set selIds =
		    (Set)myform.get("selectedGatewayIds");
		    
		if (null != selIds && !selIds.isEmpty())
		{
		    Iterator selIdsIt = selIds.iterator();
		    String gwId = null;
		    while (selIdsIt.hasNext())
		    {
		        gwId = (String)selIdsIt.next();
		        // Always starts the agent, whatever type is selected.
		        ims.startAgent(gwId, "StrutsUI");
		    }
		}
		
		resetStates(myform, request);
		    
		ActionMessages messages = new ActionMessages();
		messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("messages.start.complete"));
		saveMessages(request, messages);

		return mapping.findForward("showMainSolutionControlPage");
	}


	public ActionForward restart(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {

		System.out.println("In RESTART now");
		preExecute(request);
		    
		DynaActionForm myform = (DynaActionForm)form;
		    
		Set selIds =
		    (Set)myform.get("selectedGatewayIds");
		    
		if (null != selIds && !selIds.isEmpty())
		{
		    Iterator selIdsIt = selIds.iterator();
		    String gwId = null;
		    while (selIdsIt.hasNext())
		    {
		        gwId = (String)selIdsIt.next();
		        // Each ID is stopped and then started before the next ID is touched. If stopAgent
		        // throws, startAgent is never called for that ID.
		        ims.stopAgent(gwId, "StrutsUI");
		        ims.startAgent(gwId, "StrutsUI");
		            
		    }
		}
		    
		resetStates(myform, request);
		    
		ActionMessages messages = new ActionMessages();
		messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("messages.restart.complete"));
		saveMessages(request, messages);

		return mapping.findForward("showMainSolutionControlPage");
	}


	public ActionForward deactivate(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {

		System.out.println("In DEACTIVATE now");
		preExecute(request);
		    
		DynaActionForm myform = (DynaActionForm)form;
		    
		Set selIds =
		    (Set)myform.get("selectedGatewayIds");
		String type =
		    (String)myform.get("selectedTypeForm");
		    
		// Same rule as audit: "gateway" disables agents, and anything else disables controllers.
		boolean isAgent = type.equals("gateway");
		if (null != selIds && !selIds.isEmpty())
		{
		    Iterator selIdsIt = selIds.iterator();
		    String gwId = null;
		    while (selIdsIt.hasNext())
		    {
		        gwId = (String)selIdsIt.next();
		        if (isAgent)
		        {
		            ims.disableAgent(gwId, "StrutsUI");            
		        }
		        else
		        {
		            ims.disableController(gwId, "StrutsUI");
		        } 
		    }
		}
		
		resetStates(myform, request);
		    
		ActionMessages messages = new ActionMessages();
		messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("messages.deactivate.complete"));
		saveMessages(request, messages);

		return mapping.findForward("showMainSolutionControlPage");
	}


	public ActionForward activate(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {

		System.out.println("In ACTIVATE now");
		preExecute(request);
		    
		DynaActionForm myform = (DynaActionForm)form;
		    
		Set selIds =
		    (Set)myform.get("selectedGatewayIds");
		String type =
		    (String)myform.get("selectedTypeForm");
		    
		// "gateway" enables agents, and any other type enables controllers.
		boolean isAgent = type.equals("gateway");
		if (null != selIds && !selIds.isEmpty())
		{
		    Iterator selIdsIt = selIds.iterator();
		    String gwId = null;
		    while (selIdsIt.hasNext())
		    {
		        gwId = (String)selIdsIt.next();
		        if (isAgent)
		        {
		            ims.enableAgent(gwId, "StrutsUI");            
		        }
		        else
		        {
		            ims.enableController(gwId, "StrutsUI");
		        } 
		    }
		}
		
		resetStates(myform, request);
		    
		ActionMessages messages = new ActionMessages();
		messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("messages.activate.complete"));
		saveMessages(request, messages);

		return mapping.findForward("showMainSolutionControlPage");
	}


	public ActionForward sync(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {

		System.out.println("In SYNC now");
		preExecute(request);
		    
		DynaActionForm myform = (DynaActionForm)form;
		    
		Set selIds =
		    (Set)myform.get("selectedGatewayIds");
		    
		if (null != selIds && !selIds.isEmpty())
		{
		    Iterator selIdsIt = selIds.iterator();
		    String gwId = null;
		    while (selIdsIt.hasNext())
		    {
		        gwId = (String)selIdsIt.next();
		        // syncController takes only the ID, with no "StrutsUI" tag, and it is called
		        // whatever type is selected.
		        ims.syncController(gwId);
		    }
		}
		
		resetStates(myform, request);
		    
		ActionMessages messages = new ActionMessages();
		messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("messages.sync.complete"));
		saveMessages(request, messages);

		return mapping.findForward("showMainSolutionControlPage");
	}

	
	/**
	 * Empty body, so each operation's call to it changes neither the form nor the request.
	 */
	private void resetStates(DynaActionForm myform, HttpServletRequest request) {
	}
}
