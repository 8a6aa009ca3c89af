/*
 * Fetches the current alarms from ims as JMX Notification objects, orders them newest first and
 * hands the array to the alarmListPage view in the request attribute "AlarmListForm".
 */
package com.brivatec.invobroker.struts.actions;

import com.brivatec.invobroker.struts.utils.StrutsSessionManager;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Comparator;

import javax.management.Notification;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetAlarmListAction extends IGMBaseAction {


    public ActionForward execute(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response)
        throws Exception {
            
        preExecute(request);
            
        /* Make sure no old session stuff is hanging around */       
        StrutsSessionManager.clearFormSessionAttributes(request);
        
        Notification[] alarms = null;
        
       try {
            alarms = ims.getAlarmList();
        }
        catch (RemoteException rEx)
        {
            // The exception is logged and rethrown, so no sorting or forwarding happens and no
            // error is saved on the request.
            logger.error("Error getting alarm list:" + rEx.getMessage());
            throw rEx;
        }
        
        /* Sort the alarms by date */
        sortAlarmsByDate(alarms);
        
        request.setAttribute("AlarmListForm", alarms);
       
        return mapping.findForward("alarmListPage");
    }

    
      
     private void sortAlarmsByDate (Notification[] alarms)
    { 
        Comparator comparator = new Comparator()
        {
	        // Orders by descending timestamp. With o1 at 100 and o2 at 200 it returns 1, so 200
	        // sorts first. Equal timestamps return 0 and keep their arrival order, because
	        // Arrays.sort on objects is stable.
	        public int compare (Object o1, Object o2)
	        {
	            long eventTs1 = ((Notification)o1).getTimeStamp();
	            long eventTs2 = ((Notification)o2).getTimeStamp();
	            if (eventTs2 < eventTs1) return -1;
	            else if (eventTs1 == eventTs2) return 0;
	            return 1;
	        }
        };
        Arrays.sort(alarms, comparator);
    } 

}
