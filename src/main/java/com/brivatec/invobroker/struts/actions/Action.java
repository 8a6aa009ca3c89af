package com.brivatec.invobroker.struts.actions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Description: An interface that all user-defined actions must
 * implement.  There is only one method you need to
 * implement: perform().  This method is given both
 * HttpServletRequest and HttpServletResponse as parameters.
 * On completion, the perform() method should return an
 * ActionRouter object.</p>
 */

public interface Action
{
	public ActionRouter perform(HttpServlet servlet,
								HttpServletRequest request,
								HttpServletResponse response)
	throws IOException, ServletException;
}
