/*
 * Dispatches each request to an action class chosen by its servlet path. init loads the
 * ResourceBundle named by the "action-mappings" init parameter and stores it in the servlet
 * context. service derives a key from the path, looks up the class name in that bundle, has
 * ActionFactory build the action, runs perform and then routes with the returned ActionRouter. Any
 * exception is logged at debug level and rethrown as a ServletException.
 */
package com.brivatec.invobroker.struts.servlet;

import com.brivatec.invobroker.struts.actions.Action;
import com.brivatec.invobroker.struts.actions.ActionFactory;
import com.brivatec.invobroker.struts.actions.ActionRouter;
import com.brivatec.log.InvobrokerLogger;

import java.io.IOException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ActionServlet extends HttpServlet {
	
	private ActionFactory factory = new ActionFactory();
	private Logger logger = null;
	
    public static final String QUIZ_WEB_BEAN = "QUIZ_WEB_BEAN";
    public static final String MODE_ATTR = "MODE_ATTR";
    public static final String VIEW_MODE = "VIEW_MODE";    
    public static final String ADD_MODE = "ADD_MODE";    
    public static final String FEEDBACK_MODE = "FEEDBACK_MODE";
    public static final String ERROR_MESSAGE = "ERROR_MESSAGE";
    
    public void init(ServletConfig config) 
            throws ServletException {
                
    	super.init(config);
        ResourceBundle bundle = null;
        try {
            bundle = ResourceBundle.getBundle( config.getInitParameter( "action-mappings" ));
        } catch( MissingResourceException e ) {
            throw new ServletException( e );
        }
        
        // The bundle must be in the context before any request, because getActionClass reads it
        // back from there on every call.
        getServletContext().setAttribute("action-mappings", bundle);
        logger = InvobrokerLogger.getDefaultLogger();
    }
    
    public void service(HttpServletRequest aReq, HttpServletResponse aRes)
            throws IOException, ServletException {     
        String sId = aReq.getSession().getId();
        try {
            String actionClass = getActionClass( aReq );     
            logger.debug("["+sId+"+] Action class name:" + actionClass);
            Action action = factory.getAction(actionClass, this.getClass().getClassLoader());
            ActionRouter router = action.perform( this, aReq, aRes );                  
            router.route( this, aReq, aRes );            
        } catch ( Exception e) {
            logger.debug("["+sId+"] ActionServlet.service:"+e.getMessage());
            throw new ServletException( e );                   
        }
    }
    
    private String getActionClass( HttpServletRequest aReq ) {
        ResourceBundle bundle = (ResourceBundle)
                getServletContext().getAttribute("action-mappings");
        // getObject throws MissingResourceException for an unmapped key, which service wraps in a
        // ServletException.
        return (String)bundle.getObject( getActionKey( aReq ));
    }
    
    /**
     * Derive the action mapping key from the servlet path by stripping
     * the leading path and the trailing extension.
     */
    private String getActionKey( HttpServletRequest aReq ) {
        String path = aReq.getServletPath( );
        	int slash = path.lastIndexOf( "/" );
        	int period = path.lastIndexOf( "." );
        	// For "/admin/login.do", slash is 6 and period is 12, so the key is "login".
        	if ((slash > -1)&&(period > slash)) {
		   path = path.substring(slash + 1, period);
		}
		else
		{
			// For "/login", with no extension, the key is "login".
			if ((slash > -1)&&(period == -1)) {
				 path = path.substring( slash + 1 );
			}
			else
			{
				// For "login.do" the key is "login". A leading period, as in ".do", fails the
				// test, and the path is returned whole.
				if ((slash == -1)&&(period > 0)) {
				     path = path.substring( 0, period );
				}
			}
		}
        // A path like "/a.b/c", with its last period before its last slash, matches no branch and
        // is returned unchanged.
        return path;
    }    
}
