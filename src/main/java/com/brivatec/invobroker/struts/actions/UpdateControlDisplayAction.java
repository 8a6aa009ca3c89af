/*
 * Keeps the set of ids picked on the main solution control page in a DynaActionForm. The set is
 * stored as selectedGatewayIds, and selectedTypeForm records which kind of item they are. A
 * gateway or device click toggles that id in or out of the set. A solution click adds the id of
 * every agent. "removeAll" empties the set. Solutions count as gateways, so a selection can only
 * hold one normalized type; a click of a different type is refused with a message.
 */
package com.brivatec.invobroker.struts.actions;

import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.DynaActionForm;

public class UpdateControlDisplayAction extends IGMBaseAction
{
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        preExecute(request);
        logger.debug ("["+request.getSession().getId()+"] In the UpdateControlDisplayAction ");
        String controlType = request.getParameter("selectedType");
        String controlId = request.getParameter("selectedId");
        if ((null != controlType) && !"".equals(controlType) && ((null != controlId) && !"".equals(controlId)))
        {
            logger.debug("Selected control type:"+controlType+" and id:"+controlId); 
        }
        else
        {
            logger.debug("ERROR: bad control type:"+controlType+" or id:"+controlId);
        }
        
        // removeAll is handled before the type check, so it works whatever type the current
        // selection has.
        if("removeAll".equals(controlType))
        {
            removeAllSelected(form);                
            return mapping.findForward("showMainSolutionControlPage");
        }
                       
        // Example: with selectedTypeForm "gateway", a "solution" click passes the type check,
        // while a "device" click is refused.
        String normalizedControlType = "solution".equals(controlType) ? "gateway" : controlType;
        
        DynaActionForm controlForm = (DynaActionForm)form;
        String formControlType = (String) controlForm.get("selectedTypeForm");
        
        // An empty selectedTypeForm means nothing is selected yet, so this click sets the type. A
        // null click type is stored as "".
        if(formControlType.equals("") ){
            controlForm.set("selectedTypeForm",null == normalizedControlType ? "" : normalizedControlType);
        }else if(!formControlType.equals(normalizedControlType)){
    			ActionMessages messages = new ActionMessages();
                messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("messages.select.failure"));
                saveMessages(request, messages);
                return mapping.findForward("showMainSolutionControlPage");
        }
                 
        // Gateway and device clicks toggle the one id. The solution branch adds every agent id
        // without removing any, so already selected ids stay.
        if("gateway".equals(controlType) || "device".equals(controlType))
        {
            updateSelected(form,controlId,true);
        }
        else if("solution".equals(controlType))
        {
            HashMap agentParamsMap = ims.getAllAgentIds();
            Set<String> agentIdSet = agentParamsMap.keySet();
            for(String agentId:agentIdSet)
                updateSelected(form,agentId,false);
        }
        return mapping.findForward("showMainSolutionControlPage");
    }
        
    /**
     * Holds the selection rules. With removeExisting true a present id is removed; otherwise a
     * missing id is added, and a present id with removeExisting false is left alone. Example: with
     * {A} selected, clicking gateway A empties the set and resets selectedTypeForm to "". Clicking
     * B instead gives {A, B}.
     */
    private void updateSelected(ActionForm form,String gwId, boolean removeExisting)
    {
        logger.debug("updateSelected: " + gwId);
        DynaActionForm controlForm = (DynaActionForm)form;
        Set gwIds = null;
        if( null != controlForm )
            gwIds = (Set)controlForm.get("selectedGatewayIds");
        if(null != gwIds)
        {
            if (gwIds.contains(gwId) && removeExisting){
                gwIds.remove(gwId);
                // Once the last id is removed, the type is cleared so the next click of any type
                // is accepted. The emptied set itself stays on the form, because the null below
                // skips the set call.
                if(gwIds.isEmpty()){
                   gwIds = null;
                   controlForm.set("selectedTypeForm","");
                }
            }
            else if (!gwIds.contains(gwId)){
                gwIds.add(gwId);
            }
        }
        else
        {
            // The first selection makes a TreeSet, so the ids stay sorted.
            gwIds = new TreeSet();
            gwIds.add(gwId);
        }
        if (null != gwIds){
            logger.debug( "add to the request an attribute:selectedGatewayIds" );
            controlForm.set("selectedGatewayIds", gwIds);
        }
    }

    /**
     * Clears the set in place rather than replacing it, and resets the type so any type can be
     * picked next.
     */
    private void removeAllSelected(ActionForm form){
        DynaActionForm controlForm = (DynaActionForm)form;
        Set gwIds = (Set)controlForm.get("selectedGatewayIds");
        if (null != gwIds) gwIds.clear();
        controlForm.set("selectedTypeForm","");
    }
}
