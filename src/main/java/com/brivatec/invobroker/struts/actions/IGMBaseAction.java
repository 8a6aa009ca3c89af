package com.brivatec.invobroker.struts.actions;

import com.brivatec.invobroker.dataRepository.userManagement.InvobrokerUserManagerIF;
import com.brivatec.invobroker.gatewayManager.InvobrokerGatewayManagerIF;
import com.brivatec.invobroker.imsManager.ImsManagerIF;
import com.brivatec.log.InvobrokerLogger;

import java.rmi.Naming;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Base class to contain methods common to all InstantGWManager actions
 */
public class IGMBaseAction extends org.apache.struts.action.Action
{

    /**
     * Logger is the local logger for this class
     * and its derivatives
     */
    protected Logger logger = null;

    /**
     * Ref to the Invobroker Gateway Manager Interface
     */
    protected InvobrokerGatewayManagerIF igm = null;

    /**
     * Static, so one ImsManager reference is shared by every action instance and every session.
     * Replacing it through setServerRef or the lazy lookup affects all of them.
     */
    protected static ImsManagerIF ims = null;

    /**
     * Call this at the start of each execute. It sets the logger and returns the session's user
     * manager for this request; an action instance serves all requests, so neither is kept in it.
     */
    protected InvobrokerUserManagerIF preExecute(HttpServletRequest request) throws Exception {

        if(null==logger)
            logger = InvobrokerLogger.getDefaultLogger();

        // The lookup is lazy. After a failed lookup ims stays null, and the next request tries
        // again.
        if(ims==null){
                   getImsRef(request);
        }

        // Get user details
        return getUmRef(request);
    }

    /**
     * The session's user manager. A session that did not start at InitialiseImsAction (a login
     * straight to another page, a new session after a logout) looks it up here the same way.
     */
    static InvobrokerUserManagerIF getUmRef(HttpServletRequest request)
    {
        Object um = request.getSession().getAttribute("USER_MGMT_RMINAME");
        if (null == um)
        {
            ServletContext scx = request.getSession().getServletContext();
            try
            {
                um = Naming.lookup(scx.getInitParameter("CONCERT_URL") + "/" + scx.getInitParameter("USER_MGMT_RMINAME"));
                request.getSession().setAttribute("USER_MGMT_RMINAME", um);
            }
            catch (Throwable e)
            {
                System.out.println("Error Looking up InvobrokerUserManager. " + e.toString());
            }
        }
        return (InvobrokerUserManagerIF)um;
    }

    private void getImsRef(HttpServletRequest request)
    {
        ServletContext scx = request.getSession().getServletContext();
        String hostUrl = scx.getInitParameter("CONCERT_URL");
        String imsRmiName = scx.getInitParameter("CONCERT_RMINAME");
        String imsUrl = hostUrl;
        System.out.println("From the CONTEXT PARAMS the value for CONCERT_URL is " + imsUrl +  " and " +  "CONCERT_RMINAME" +  " is " + imsRmiName);

        imsUrl += "/" + imsRmiName;

        // Gets the ImsManager from the RMI registry
        try
        {
            ims = (ImsManagerIF)Naming.lookup(imsUrl);
        }
        catch(Throwable e)
        {
            System.out.println("Error Looking up ImsManager, " + imsUrl + ". " + e.toString());
        }
    }

    protected void setErrorMessage(HttpServletRequest request, String errorMsg) {
        logger.warn("Setting the key:ERROR_MESSAGE with value:"+errorMsg+" into the session");
        request.getSession().setAttribute("ERROR_MESSAGE", errorMsg);
    }

    /**
     * InitialiseImsAction calls this after its own lookup. A null argument clears the shared
     * reference, so the next preExecute looks it up again.
     */
    public static void setServerRef(ImsManagerIF imsRef)
    {
    ims = imsRef;
    }

}
