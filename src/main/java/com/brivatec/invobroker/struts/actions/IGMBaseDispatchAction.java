/*
 * Shared base for DispatchAction subclasses. preExecute gets the session's user manager through
 * IGMBaseAction.getUmRef, looks up the ImsManager over RMI when none is held yet, and sets the
 * logger. The ImsManager reference is static, so one lookup or one setServerRef call serves every
 * instance. It is a field separate from IGMBaseAction's.
 */
package com.brivatec.invobroker.struts.actions;

import com.brivatec.invobroker.dataRepository.userManagement.InvobrokerUserManagerIF;
import com.brivatec.invobroker.gatewayManager.InvobrokerGatewayManagerIF;
import com.brivatec.invobroker.imsManager.ImsManagerIF;
import com.brivatec.log.InvobrokerLogger;

import java.rmi.Naming;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts.actions.DispatchAction;

/**
 * Base class to contain methods common to all InstantGWManager DispatchAction
 */
public class IGMBaseDispatchAction extends DispatchAction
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

    protected static ImsManagerIF ims = null;

    /**
     * Returns the user manager, which is null when the session holds none and the RMI lookup in
     * getUmRef fails. Subclasses call this first so that logger and ims are ready.
     */
    protected InvobrokerUserManagerIF preExecute(HttpServletRequest request) throws Exception {

        // Get user details
        InvobrokerUserManagerIF um = IGMBaseAction.getUmRef(request);

        if(ims==null){
                   getImsRef(request);
        }

        if(null==logger)
            logger = InvobrokerLogger.getDefaultLogger();

        if(null==logger)
            logger = InvobrokerLogger.getDefaultLogger();

        return um;
    }

    /**
     * Uses logger, so it must come after preExecute. The message is stored in the session, so it
     * outlives this request.
     */
    protected void setErrorMessage(HttpServletRequest request, String errorMsg) {
        logger.warn("Setting the key:ERROR_MESSAGE with value:"+errorMsg+" into the session");
        request.getSession().setAttribute("ERROR_MESSAGE", errorMsg);
    }


    /**
     * Builds the URL as CONCERT_URL + "/" + CONCERT_RMINAME. A failure is printed and swallowed,
     * which leaves ims null so the next preExecute tries again.
     */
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


    /**
     * Replaces the shared reference for every instance. Passing null makes the next preExecute
     * repeat the lookup.
     */
    public static void setServerRef(ImsManagerIF imsRef)
    {
    ims = imsRef;
    }

}
