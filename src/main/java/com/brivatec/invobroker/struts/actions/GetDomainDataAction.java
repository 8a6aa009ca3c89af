/*
 * Shows the events of one domain. The domain list is the key set of ims.getAllAgentIds(). The
 * current domain comes from the form's curDomain or defaults to the first key, and its events from
 * ims.getDomainData are sorted by timestamp string, largest first. The domain list and chosen
 * domain are written back into the DynaValidatorForm, which is also kept in the session as
 * "DomainDataForm", while the events go on the request. Failures are saved as a global error and
 * rethrown.
 */
package com.brivatec.invobroker.struts.actions;

import com.brivatec.invobroker.event.Event;
import com.brivatec.invobroker.struts.utils.StrutsSessionManager;

import java.util.Arrays;
import java.util.Comparator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.validator.DynaValidatorForm;

public class GetDomainDataAction extends IGMBaseAction {


    public ActionForward execute(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response)
        throws Exception {
            
        String forwardPage = null;
        
        boolean readWriteAccess = false;    
        
        DynaValidatorForm domainForm = (DynaValidatorForm)form;
        
        try {
            preExecute(request);

            /* Make sure no old session stuff is hanging around */       
            StrutsSessionManager.clearFormSessionAttributes(request);
            System.out.println("curDomain is " + (String)domainForm.get("curDomain"));
            
            // The domain names are the map's keys, so their order, and with it the default domain,
            // follows that map's key iteration order.
            String domains[] = (String []) ims.getAllAgentIds().keySet().toArray(new String[0]);
            String curDomain;
            // A null or empty curDomain falls back to the first domain. With no agents at all it
            // becomes "", and no event query is sent to ims.
            if ((String)domainForm.get("curDomain") == null || ((String)domainForm.get("curDomain")).equals(""))
                curDomain = domains.length > 0 ? domains[0] : "";
            else
                curDomain = (String)domainForm.get("curDomain");
            
            /* Get the domain events */
            Event[] events = curDomain.equals("") ? new Event[0] : ims.getDomainData(curDomain);
     
            sortEventsByDate(events);
            
            domainForm.set("domains", domains);
            domainForm.set("curDomain", curDomain);
            request.setAttribute("events", events);
          
			forwardPage = "domainDataPage";
			
            request.getSession().setAttribute("DomainDataForm", domainForm);
        } 
        catch (Exception e){
			ActionErrors errors = new ActionErrors();
		    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(e.getMessage()));
		    saveErrors(request, errors);
			throw e;
        }
        return mapping.findForward(forwardPage);
    }
    
    private void sortEventsByDate (Event[] events)
    { 
        Comparator comparator = new Comparator()
        {
	        public int compare (Object o1, Object o2)
	        {
	            String eventTs1 = ((Event)o1).getTimestamp();
	            String eventTs2 = ((Event)o2).getTimestamp();
	            // Compares timestamps as text, largest first. Of "a" and "b", "b" comes first, and
	            // "9" sorts ahead of "10" because the characters are compared, not the numbers.
	            return eventTs2.compareTo(eventTs1);
	        }
        };
        Arrays.sort(events, comparator);
    } 

}
