package com.brivatec.invobroker.struts.actions;

import com.brivatec.log.InvobrokerLogger;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.servlet.GenericServlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * <p>Description: A class used to mark a particular string as either an http redirect or an http forward.</p>
 */

public class ActionRouter
{
	private Logger logger = null;

	// Key of the url in the action-mappings bundle
	private final String key;

	// Should I forward or redirect to the given key?
	private final boolean isForward;

	public ActionRouter(String aKey)
	{
		this(aKey, true);
	}//ActionRouter

	public ActionRouter(String aKey,
						boolean isForward)
	{
		this.key = aKey;
		this.isForward = isForward;
		this.logger = InvobrokerLogger.getDefaultLogger();
	}//ActionRouter

	public void route(GenericServlet aServlet,
					  HttpServletRequest aReq,
					  HttpServletResponse aRes)
	throws ServletException, IOException
	{
		// Retrieve the real url from the resource bundle attached to our servlet context
		ResourceBundle bundle = (ResourceBundle) aServlet.getServletContext().getAttribute("action-mappings");
		String url = (String) bundle.getObject(this.key);
		String sId = aReq.getSession().getId();
		logger.info("["+sId+"] Routing to:"+url+" forward:"+isForward);

		// Send off the data accordingly
		if( this.isForward )
		{
			aServlet.getServletContext().getRequestDispatcher(aRes.encodeURL(url)).forward(aReq, aRes);
		}
		else
		{
			aRes.sendRedirect(aRes.encodeRedirectURL(url));
		}
	}
}//ActionRouter
