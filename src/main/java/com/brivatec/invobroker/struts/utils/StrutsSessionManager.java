package com.brivatec.invobroker.struts.utils;

import java.util.Enumeration;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Helper class to manage the clearing 
 * of objects from the HttpSession. <br><br>
 */
public class StrutsSessionManager {

	/**
	 * Static method to remove known model objects from the session.<br><br>
	 * @param aRequest contains the HttpSession to be cleared. 
	 */
	public static void clearFormSessionAttributes(
			HttpServletRequest aRequest) {
		// getSession() creates a session when none exists, so this never works on null.
		HttpSession session = aRequest.getSession();
		session.removeAttribute("SolutionStatesOverviewForm");
		session.removeAttribute("ControlDisplayForm");
		session.removeAttribute("DeviceConfigForm");
		session.removeAttribute("GatewayConfigForm");
		session.removeAttribute("SolutionConfigForm");		
		session.removeAttribute("InstallGatewayForm");
		session.removeAttribute("MonitorDisplayForm");
		session.removeAttribute("UserRoleConfigForm");
		// Only prints the remaining attribute names to stdout for tracing; the session is not
		// changed.
		Enumeration attrNames = session.getAttributeNames();
		while(attrNames.hasMoreElements())
			System.out.println("Still in session:" + 
					(String)attrNames.nextElement());
		session = null;
	}
	/**
	 * Remove the named attributes from the HttpSession.<br><br>
	 * @param aRequest contains the HttpSession to be cleared. 
	 * @param aList contains names of the attributes to remove from session.
	 */
	public static void clearNamedSessionAttributes(
			HttpServletRequest aRequest, Vector aList) {
		HttpSession session = aRequest.getSession();
		// A null list removes nothing.
		if(null != aList) {
			String attrName = null;
			for(int i=0;i<aList.size();i++) {
				// Every element must be a String, or a ClassCastException is thrown.
				attrName = (String)aList.elementAt(i);
				session.removeAttribute(attrName);
			}
		}
		session = null;
	}
	/**
	 * Remove all session attributes from the HttpSession 
	 * except those objects named in the passed in list.
	 * <br><br>
	 * @param aRequest contains the HttpSession to be cleared.
	 * @param aKeepList contains a list of attribute names 
	 * that must be preserved.<br>
	 */
	public static void clearAllSessionAttributesExceptList(
			HttpServletRequest aRequest, Set aKeepList) {
		HttpSession session = aRequest.getSession();
		// Every attribute name is read from this enumeration, including names added by other code.
		Enumeration attrNames = session.getAttributeNames();
		if(null != attrNames) {
			String attrName = null;
			while(attrNames.hasMoreElements()) {
				attrName = (String)attrNames.nextElement();
				// A null keep-list removes every attribute in the session.
				if((null == aKeepList) || (!aKeepList.contains(attrName))) {
					session.removeAttribute(attrName);					
				}
			}
		}
		session = null;
		attrNames = null;
	}
}
