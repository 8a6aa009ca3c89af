/*
 * Drives the solution configuration page. save writes the edited agent ids, user ids and
 * description into the form's solution and sends it to ims. redisplay reloads the stored solution,
 * and error only returns to the page. After every save attempt the form's lists of available
 * agents and users are filled again so the page can be redrawn. All three methods forward to
 * showSolutionConfigPage.
 */
package com.brivatec.invobroker.struts.actions;

import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.SolutionParams;
import com.brivatec.invobroker.dataRepository.userManagement.InvobrokerUserManagerIF;
import com.brivatec.invobroker.struts.forms.SolutionConfigForm;

import java.util.HashMap;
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

public final class SolutionConfigDispatchAction extends IGMBaseDispatchAction 
{
 
	public SolutionConfigDispatchAction() 
	{
		super();
	}
	
	/**
	 * The solution object taken from the form is changed in place, so that same object goes to
	 * updateSolutionConfigData. If the update throws, an error is queued and the exception is
	 * rethrown, but the outer catch takes it, logs it and still forwards to the page. The
	 * exception never leaves this method.
	 */
	public ActionForward save(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)throws Exception
	{
		System.out.println("In SAVE now");
        InvobrokerUserManagerIF um = preExecute(request);
		SolutionConfigForm myform = (SolutionConfigForm)form;
        SolutionParams solPsToUpdate = myform.getSolution();
        String solId = solPsToUpdate.getID();
        Vector igids = myform.getFinalSolutionIgIdsAsVector();
        Vector userids = myform.getFinalSolutionUserIdsAsVector();
        String description = myform.getDescription();
        solPsToUpdate.setAgents(igids);
        solPsToUpdate.setUsers(userids);
        solPsToUpdate.setDescription(description);
        for (int i=0; i<igids.size(); i++)
        {
        	System.out.println(igids.get(i));
        }
        try
        {
            // Stays null when the update throws and the retrieve in the catch also throws. In that
            // case the finally block puts a null solution on the form.
            SolutionParams updatedPs = null;
            try
            {
                updatedPs = ims.updateSolutionConfigData(solId, solPsToUpdate,"StrutsUI");
                ActionMessages messages = new ActionMessages();
                messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("messages.solution.config.saved"));
                saveMessages(request, messages);
            }
            catch (Exception e)
            {
                System.out.println("ERROR!!!!!!!!!!!!!!!");
                System.out.println("ERROR="+e.getMessage());
                // Reloads the stored solution so the page shows what is actually saved rather than
                // the rejected edits.
                updatedPs = ims.retrieveSolutionConfigData(solId);
                ActionErrors errors = new ActionErrors();
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.solution.config.update"));
                saveErrors(request, errors);
                throw e;
            }
            finally
            {
                // Runs after success and after failure. The role list matches the one
                // UpdateConfigDisplayAction uses, so the same users are offered. The gateway id
                // map is always empty here.
                myform.setSolution(updatedPs);
                Vector solutionRoles = new Vector();
                solutionRoles.add("solutionViewer");
                solutionRoles.add("solutionAdministrator");
                solutionRoles.add("solutionManager");
                HashMap igIds = ims.getAllAgentIds();
                HashMap egIds = new HashMap();
                HashMap users = um.getUsersForRoles(solutionRoles);
                myform.setAvailableIgIds(igIds);
                myform.setAvailableEgIds(egIds);
                myform.setAvailableUsers(users);
            }
        }
        catch (Throwable t)
        {
            System.out.println("ERROR!!!!!!!!!!!!!!!");
            System.out.println("Cause="+t.getCause());
            t.printStackTrace();
            return mapping.findForward("showSolutionConfigPage");
        }

        // Reached only when neither the update nor the finally block threw.
        ActionMessages messages = new ActionMessages();
        messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("messages.solution.config.saved"));
        saveMessages(request, messages);
        return mapping.findForward("showSolutionConfigPage");
   
	}
	
    /**
     * Reloads the solution by the form's id, which drops any unsaved edits. It does not refill the
     * available agent and user lists, so they stay as they already are on the form.
     */
    public ActionForward redisplay(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)throws Exception
    {
        
        System.out.println("In REDISPLAY now");
        preExecute(request);
        SolutionConfigForm myform = (SolutionConfigForm)form;
        String solId = myform.getId();
        SolutionParams solPs = ims.retrieveSolutionConfigData(solId);
        myform.setSolution(solPs);

        ActionMessages messages = new ActionMessages();
        messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("messages.solution.config.redisplay"));
        saveMessages(request, messages);
        return mapping.findForward("showSolutionConfigPage");
    }
    
    /**
     * Fallback dispatch target. It does nothing but return to the page.
     */
    public ActionForward error(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)throws Exception
    {
        System.out.println("In ERROR now. Shouldn't be in here.");
        return mapping.findForward("showSolutionConfigPage");
    }
}
