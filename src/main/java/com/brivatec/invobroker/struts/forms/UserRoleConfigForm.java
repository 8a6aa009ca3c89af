package com.brivatec.invobroker.struts.forms;

import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.UserParams;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.struts.validator.ValidatorForm;

/**
 * UserRoleConfigForm - manipulates user role configurations allowing 
 * maintenance by admin users of user role sets.
 * <p>
 */
public class UserRoleConfigForm extends ValidatorForm{

    private String currentRole = null;

    private HashMap currentUsersMap = null;

    private String currentUser = null;
    private UserParams currentUserParams = null;
    private Set currentAvailableRoles = null;

    private  String finalUserRoles = "";

    /**
     * StringTokenizer treats this as a set of single characters, so role names must not contain
     * '|'.
     */
    private static final String ROLE_DELIMITER = "||";
   
    private HashMap roleUserMap = null;

    /** Sets the role user map */
    public void setRoleUserMap(HashMap aMap)
    {        
        // Selects the first role the key set returns, which cascades to that role's first user.
        // HashMap gives no fixed order, so the role chosen is not predictable. A null or empty map
        // selects nothing.
        roleUserMap = aMap;
        if(null != roleUserMap && !roleUserMap.isEmpty())
        {
            Set roles = roleUserMap.keySet();
            if(null != roles)
            {
                // Attempt to set the current role to be the first one
                Iterator roleIt = roles.iterator();
                if(null != roleIt && roleIt.hasNext()){
                    setCurrentRole((String)roleIt.next());
                }
                roleIt = null;
            }
            roles = null;
        }       
    }

    /** Gets the map of users arranged by role */
    public HashMap getRoleUserMap()
    {
        return roleUserMap;
    }

    /** Sets the all users map for the current role*/
    private void setCurrentUsersMap(HashMap aMap)
    {
        currentUsersMap = aMap;
    }

    /** Gets the all users map for the current role*/
    public HashMap getCurrentUsersMap()
    {
        return currentUsersMap;
    }


    /** Sets the current role id */
    public void setCurrentRole(String anId)
    {
        System.out.println("Set current role to:"+anId);
        this.currentRole = anId;
        // roleUserMap must be set and must hold this role, mapped to a HashMap of user id to
        // UserParams. A missing role fails at the key set call below.
        HashMap userM = (HashMap)roleUserMap.get(anId);
        
        System.out.println("Set current users map to:"+userM);
        setCurrentUsersMap(userM);
        
        // Selecting a user also rebuilds the final role string and the available roles for that
        // user.
        Set users = userM.keySet();
        if(null != users && !users.isEmpty())
        {
        	System.out.println("We have values in the surrent users map:"+users);
            // Attempt to set the current user to be the first one
            Iterator userIt = users.iterator();
            if(userIt.hasNext()){
                setCurrentUser((String)userIt.next());
            }else{
            	System.out.println("No user ids in:"+userIt);
            }
            userIt = null;
        }else{
        	System.out.println("NULL users");
        }
        users = null;
    }

    /** Gets the current role id */
    public String getCurrentRole()
    {
        return this.currentRole;
    }

    /** Sets the user params by user id */
    private void setCurrentUserParams(String anId)
    {
    	System.out.println("Set current user params by id:"+anId);
        // An unknown id or an empty map keeps the previous params in place, and the final roles
        // below are built from them.
        if(null != currentUsersMap && !currentUsersMap.isEmpty())
        {            
            if(currentUsersMap.containsKey(anId)){
                currentUserParams = (UserParams)currentUsersMap.get(anId);
            }else
            {
            	System.out.println("Couldn't find the user in the current map!:"+anId);
            }
        }
        setFinalUserRoles();
    }

    public Vector getCurrentUserRoles(){
    	return currentUserParams.getRoles();
    }
    /** Gets the current user params */
    public UserParams getCurrentUserParams()
    {
        return currentUserParams;
    }

    /** Sets the current user id */
    public void setCurrentUser(String anId)
    {
        currentUser = anId;
        setCurrentUserParams(anId);
        setCurrentAvailableRoles();
    }

    /** Gets the current user id */
    public String getCurrentUser()
    {
        return currentUser;
    }


    /** Sets the current available roles */
    public void setCurrentAvailableRoles()
    {
        // Copy the key set so removing roles does not alter the role user map
        Set availableRoles = new HashSet(getRoleUserMap().keySet());
        // Requires a current user with a non-null role list. For example, roles {admin, ops, view}
        // and user roles [ops] leave {admin, view}.
        Vector currentRoles = currentUserParams.getRoles();
        if(null != availableRoles && !availableRoles.isEmpty())
        {
            String uRole = null;
            for(int i=0;i<currentRoles.size();i++)
            {
                uRole = (String)currentRoles.elementAt(i);
                if(availableRoles.contains(uRole))
                {
                    availableRoles.remove(uRole);
                }
            }
        }

        currentAvailableRoles = availableRoles;
    }

    /** Gets the current available roles from the list of all system roles */
    public Set getCurrentAvailableRoles()
    {
        return currentAvailableRoles;
    }

    /** Sets the final user roles to give to the user */
    private void setFinalUserRoles()
    {

    	// User roles [admin, ops] become "admin||ops". A null role list leaves the previous string
    	// unchanged.
    	Vector userRoles = currentUserParams.getRoles();
    	if(null != userRoles)
        {
    		String []userRolesArray = new String[userRoles.size()];
    		userRoles.toArray(userRolesArray);
    		if(null != userRolesArray){
                finalUserRoles = "";
    			for(int i=0;i<userRolesArray.length;i++){
    				finalUserRoles+=userRolesArray[i];
                    if((i+1) < userRolesArray.length){
                        finalUserRoles+=ROLE_DELIMITER;
                    }
                }
            }
            userRolesArray = null;
        }
    	userRoles = null;
    }

    /** Sets the final user roles from a string */
    public void setFinalUserRoles(String aStr)
    {
        finalUserRoles = aStr;
    }

    /** Gets the final assigned user roles */
    public String getFinalUserRoles()
    {
        String realVal = null;
        // An empty string is reported as null; only a null string is rebuilt from the user's
        // roles, and the rebuilt string is returned. currentUserParams must be set before this
        // call.
        if(null != finalUserRoles && !"".equals(finalUserRoles)){
            realVal = finalUserRoles;
        }else if(null == finalUserRoles && null != currentUserParams.getRoles())
        {
            setFinalUserRoles();
            realVal = finalUserRoles;
        }

        return realVal;
    }

    /** Gets the final user roles as a Vector */
    public Vector getFinalUserRolesAsVector()
    {
        Vector userRoles = null;
        if(null != finalUserRoles)
        {
		    // Splits on each '|' and drops empty tokens, so "admin||ops" gives [admin, ops]. A
		    // null string gives null.
		    StringTokenizer tokenz = new StringTokenizer(finalUserRoles,ROLE_DELIMITER);
		    userRoles = new Vector();
            while(tokenz.hasMoreTokens()){
                userRoles.add(tokenz.nextToken());
            }
            tokenz = null;
        }
        return userRoles;
    }
 }
