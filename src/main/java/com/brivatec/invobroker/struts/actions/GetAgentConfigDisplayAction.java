/*
 * Loads one agent's configuration for display. It takes the agent ID from the request, fetches
 * AgentParams through ims and wraps them in a new AgentConfigForm stored in the session as
 * "AgentConfigForm". readWriteAccess is never set to true, so the forward is always the read-only
 * showAgentConfigROPage. Any exception is put on the request as a global error and rethrown.
 */
package com.brivatec.invobroker.struts.actions;

import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.AgentParams;
import com.brivatec.invobroker.struts.forms.AgentConfigForm;
import com.brivatec.invobroker.struts.utils.StrutsSessionManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetAgentConfigDisplayAction extends IGMBaseAction {


    public ActionForward execute(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response)
        throws Exception {
            
        String forwardPage = null;
        
        boolean readWriteAccess = false;    
        
        try {
            preExecute(request);

            /* Make sure no old session stuff is hanging around */       
            StrutsSessionManager.clearFormSessionAttributes(request);
            logger.debug ("[" + request.getSession().getId() + "] In the GetAgentConfigDisplayAction ");

            /* Get the ID for the agent config parameters being edited */
            String agentId = request.getParameter("selectedId");
            // The agentId parameter is used only when selectedId is absent. An empty selectedId is
            // kept and is not replaced.
            if (agentId == null)
            {
                agentId = request.getParameter("agentId");
            }
        
            // A null or empty ID is only logged, and it is still passed to retrieveAgentConfigData
            // below.
            if (agentId != null && ! agentId.equals(""))
            {
                logger.debug ("Selected agent id: " + agentId);                
            }
            else
            {
                logger.debug ("ERROR: bad agent Id:" + agentId);                                
            }
            
            /* Get the agent params */
            AgentParams agentParams = ims.retrieveAgentConfigData(agentId);
            logger.debug ("Integration controller: " + agentParams.getIntegrationController());
            AgentConfigForm aCfg = new AgentConfigForm ();
            aCfg.setAgent(agentParams);
            
            // The form is kept in the session, so it remains available after this request ends.
            request.getSession().setAttribute("AgentConfigForm", aCfg);
            
            if (readWriteAccess)
            {           
	            forwardPage = "showAgentConfigPage" ;
            }
            else
            {
                forwardPage = "showAgentConfigROPage" ;
            }
        } 
        catch (Exception e){
			ActionErrors errors = new ActionErrors();
		    // The exception message is used as the ActionError's message resource key, not as
		    // literal text.
		    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(e.getMessage()));
		    saveErrors(request, errors);
			throw e;
        }
        return mapping.findForward(forwardPage);
    }


}
