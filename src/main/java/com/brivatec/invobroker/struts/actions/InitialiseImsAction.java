/*
 * Looks up the ImsManager and the user manager in the RMI registry named by the servlet context
 * parameters and stores them in the session. It also hands the ImsManager to both base action
 * classes. It then forwards to igmMainEntryPage, or to "error" if a parameter is missing or either
 * lookup fails. The two lookups run in sequence and both use CONCERT_URL as the host, and a failed
 * ImsManager lookup does not stop the user manager lookup.
 */
package com.brivatec.invobroker.struts.actions;

import com.brivatec.invobroker.dataRepository.userManagement.InvobrokerUserManagerIF;
import com.brivatec.invobroker.imsManager.ImsManagerIF;

import java.rmi.Naming;
import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Class that looks up the ImsManager and the user manager and stores them
 * for use by the other actions.
 */
public class InitialiseImsAction extends org.apache.struts.action.Action {



	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		System.out.println("InitialiseAction: perform: START");
        String aSessionId = request.getSession().getId();
        System.out.println("Session ID from HTTP Request:"+aSessionId);
        String nextPage = null;
        //Get a reference to the ImsManager from the Registry
        ServletContext scx = request.getSession().getServletContext();
        Enumeration en = scx.getInitParameterNames();

        // Prints the name of every context init parameter, which helps trace a missing CONCERT_URL
        // or CONCERT_RMINAME.
        while(en.hasMoreElements()) {System.out.println("From the INIT PARAMS the param: " + (String)en.nextElement());}
        String hostUrl = scx.getInitParameter("CONCERT_URL");
        String imsRmiName = scx.getInitParameter("CONCERT_RMINAME");
        String imsUrl = hostUrl;
        System.out.println("From the CONTEXT PARAMS the value for: CONCERT_URL is " + imsUrl +  " and :" +  "CONCERT_RMINAME" +  " is " + imsRmiName);
        // Missing or empty context parameters forward to "error" straight away, before any session
        // attribute or static reference is set.
        if ((null == imsUrl) || ("".equals(imsUrl)) || (null == imsRmiName) ||
            ("".equals(imsRmiName))) {
          nextPage = "error";
          return mapping.findForward(nextPage);
        }
        imsUrl += "/" + imsRmiName;
        System.out.println("Now the RMI name is : CONCERT_URL is " + imsUrl);
        // Gets the ImsManager
        ImsManagerIF ims = null;
        // A failed lookup leaves ims null. The catch puts the message in a request attribute for
        // the error page, and the finally block switches nextPage to error, yet execution carries
        // on.
        try
        {
        	ims = (ImsManagerIF)Naming.lookup(imsUrl);
        	nextPage = "igmMainEntryPage";
        }
        catch(Throwable e)
        {
          System.out.println("Error Looking up ImsManager, " + imsUrl + ". " + e.toString());
          request.setAttribute("ERROR_MESSAGE", "Error Looking up ImsManager, " + imsUrl + ". " + e.toString());
        } finally
        {
          if(null == ims) {
            System.out.println("Error reaching ImsManager at URL:" + imsUrl + "\n");
            System.out.println("Ensure the System Manager has been started. Exiting.");
            nextPage = "error";
          }
        }

        // This runs even when ims is null, which stores null in the session and in both static
        // references, so those base classes retry the lookup in their preExecute. Each base class
        // has its own static field, so both setters are needed.
        request.getSession().setAttribute("CONCERT_RMINAME",ims);
        //Make the ImsManager server ref available locally
        IGMBaseAction.setServerRef(ims);
        //Make the ImsManager server ref available locally
        IGMBaseDispatchAction.setServerRef(ims);

        String umRmiName = scx.getInitParameter("USER_MGMT_RMINAME");
        System.out.println("From the CONTEXT PARAMS the value for: USER_MGMT_RMINAME is " + umRmiName);
        // hostUrl was already checked through imsUrl above, so only a missing or empty
        // USER_MGMT_RMINAME returns here, after the ImsManager has been stored.
        if ((null == hostUrl) || ("".equals(hostUrl)) || (null == umRmiName) ||("".equals(umRmiName))) {
          nextPage = "error";
          return mapping.findForward(nextPage);
        }
        String umUrl = hostUrl+"/"+umRmiName;
        System.out.println("Now the UM RMI name is : " + umUrl);

        InvobrokerUserManagerIF um = null;

        try
        {
        	um = (InvobrokerUserManagerIF)Naming.lookup(umUrl);
        }

        catch(Throwable e)
        {
          System.out.println("Error Looking up InvobrokerUserManager, " + umUrl + ". " + e.toString());
          request.setAttribute("ERROR_MESSAGE", "Error Looking up InvobrokerUserManager, " + umUrl + ". " + e.toString());
        } finally
        {
          // nextPage stays igmMainEntryPage only when both lookups succeed. A null user manager
          // here turns it to error.
          if(null == um)
          {
                System.out.println("Error reaching InvobrokerUserManager at URL:" + umUrl + "\n");
                System.out.println("Ensure the User Manager has been started. Exiting.");
                nextPage = "error";
          }
        }
        // getUmRef reads this attribute first, and a stored null makes it look the user manager up
        // again.
        request.getSession().setAttribute("USER_MGMT_RMINAME",um);



		System.out.println("InitialiseAction: perform: END - "+nextPage);
		return mapping.findForward(nextPage);
	}

}
