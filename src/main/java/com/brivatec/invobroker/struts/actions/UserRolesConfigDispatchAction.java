/*
 * Saves or redisplays the roles of one user on the user role configuration page. save compares the
 * roles chosen on the form with the roles the user had before. It adds the user to each new role
 * and removes them from each dropped one through the user manager, then reloads the grouped users
 * per solution role. On failure an error is queued and the exception reaches the caller. Both
 * methods forward to userRoleConfigPage.
 */
package com.brivatec.invobroker.struts.actions;

import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.UserParams;
import com.brivatec.invobroker.dataRepository.userManagement.InvobrokerUserManagerIF;
import com.brivatec.invobroker.struts.forms.UserRoleConfigForm;

import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public final class UserRolesConfigDispatchAction extends IGMBaseDispatchAction 
{
    public UserRolesConfigDispatchAction()
    {
        super();
    }

	public ActionForward save(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)throws Exception
	{
		
		InvobrokerUserManagerIF um = preExecute(request);
		UserRoleConfigForm myform = (UserRoleConfigForm)form;
		UserParams uPs = myform.getCurrentUserParams();

		String uId = uPs.getUserId();
		Vector roles = myform.getFinalUserRolesAsVector();
		// The old roles are read before setRoles replaces them, so the comparison below is against
		// the user's previous roles. If the user had no roles, an empty Vector is used.
		Vector oldRoles = null == uPs.getRoles() ? new Vector() : uPs.getRoles();
		uPs.setRoles(roles);
		System.out.println("The user:"+uId+" will now be assocaited with the roles:"+roles);
		
		UserParams updatedPs = null;
		try
		{
			try
			{
				// the user's groups in the repository, then the page from the user manager's answers
				for (Object role : roles)
				{
					// Only the difference is applied. Example: old [viewer, admin] and new [admin,
					// manager] assign manager and remove viewer, and admin is left untouched.
					if (!oldRoles.contains(role)) um.assignUser(uId, (String) role);
				}
				for (Object role : oldRoles)
				{
					if (!roles.contains(role)) um.removeUserFromGroup(uId, (String) role);
				}
				HashMap roleUsers = um.getGroupedUsersForRoles(GetUserRolesAction.solutionRoles());
				myform.setRoleUserMap(roleUsers);
				// The role and user the page shows become the first chosen role that the user
				// manager returned as a key. If none matches, the current role and user are left
				// as they were.
				for (Object role : roles)
				{
					if (null != roleUsers && roleUsers.containsKey(role))
					{
						myform.setCurrentRole((String) role);
						myform.setCurrentUser(uId);
						break;
					}
				}
				ActionMessages messages = new ActionMessages();
				messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("messages.user.data.saved"));
				this.saveMessages(request, messages);
		
			}
			catch (Exception e)
			{
				System.out.println("ERROR!!!!!!!!!!!!!!!");
				System.out.println("ERROR="+e.getMessage());
				ActionErrors errors = new ActionErrors();
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.user.data.update"));
				this.saveErrors(request, errors);			
				throw e;
			}
			
		}
		catch (Throwable e)
		{
			throw e;
		}
		
    return mapping.findForward("userRoleConfigPage");	    
	}

	/**
	 * Does not reload any data. It only adds the redisplay message and returns to the page with
	 * the form as it is.
	 */
	public ActionForward redisplay(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)throws Exception
	{
		
		System.out.println("In redisplay now");
		preExecute(request);
		ActionMessages messages = new ActionMessages();
		messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("messages.user.data.redisplay"));
		this.saveMessages(request, messages);
		
		return mapping.findForward("userRoleConfigPage");
	}

}
