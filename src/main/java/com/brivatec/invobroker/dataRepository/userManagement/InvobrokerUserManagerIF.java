package com.brivatec.invobroker.dataRepository.userManagement;

import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.UserParams;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/** Provides an interface to the LDAP server which stores Invobroker user data.
**/
public interface InvobrokerUserManagerIF extends Remote {
   
   /**
    * These are interface constants, so they are implicitly public static final. Compile-time
    * constant strings are inlined into the classes that use them, so changing a value means
    * recompiling every caller.
    */
   String ADMIN_PRIVILEGE_KEY    = "ADMIN";
   /**
    * Unlike the other two keys, this one has an inner space and a trailing colon. Any comparison
    * against it must use the exact text; trimming it or splitting it on ':' gives a different key.
    */
   String MANAGER_PRIVILEGE_KEY  = "SOLUTION MANAGER:";
   String VIEWER_PRIVILEGE_KEY   = "VIEWER";
   
   /** Returns the users for the specified roles. The result is a
    * HashMap with aRole as the key and a vector of users names who share aRole as
    * the value. The aRole keys in the hash map will include the solution view/name.
    * @param aRoleVector the roles to look up.
    * @return the users keyed by role.
    * @throws RemoteException
    */
   public HashMap getUsersForRoles(Vector aRoleVector) throws RemoteException;

   /** Returns the users for the specified roles. The result is a
    * HashMap with aRole as the key and a hashmap of groups as the value. 
    * Each group contains a vector of userNames who share the aRole and group.
    * @param aRoleVector the roles to look up.
    * @return the grouped users keyed by role.
    * @throws RemoteException
    */
   public HashMap getGroupedUsersForRoles(Vector aRoleVector) throws RemoteException;

   /** Creates a newly activated Invobroker user on the LDAP server.
    * @param  aUserName 	a user name.
    * @param  aUserRequest 	the parameters of the new user.
    * @param  usernameAndEmail 	flag passed with the request.
    * @return boolean 	  result	set to true if new user created false if user exists or invalid.
    * @throws RemoteException
    */
   public boolean createUser(String aUserName, UserParams aUserRequest, boolean usernameAndEmail) throws RemoteException;

   /** Authenticates that the user with the specified
    * password exists on the LDAP server.
    * @param  aUserName 	a user name.
    * @param  aPassword 	a password.
    * @return true if the user was authenticated.
    * @throws RemoteException
    */
   public boolean authenticateUser(String aUserName, String aPassword) throws RemoteException;
   
   /** Delete a user from the Invobroker LDAP directory.
    * @param aUserName a user name.
    * @throws RemoteException the exception of type RemoteException
    */
   public void byebyeUser(String aUserName) throws RemoteException;

   /** Gets all activities from the activity key on the Invobroker LDAP server.
    * @return ArrayList  result	a list of activities.
    * @throws RemoteException
    */
   public ArrayList<String> getActivities() throws RemoteException;
   
   /** Log an activity to the Invobroker LDAP server.
    * @param aUserName 	the user who performed the event.
    * @param anActivity 	an activity.
    * @throws RemoteException
    */
   public void logActivity(String aUserName, String anActivity) throws RemoteException;
   
   /** Get the permissions for a user.
    * @param aUserName 	a user name.
    * @return String result  the permissions
    *
    * @throws RemoteException
    */
   public String getPermissions(String aUserName) throws RemoteException;
   
   /** Removes a user from a group within a users record.
    * 
    * @param aUserName - a user name.
    * @param aGroup - a group to remove
    * @return - result - the group removed
    * @throws RemoteException
    */
   public String removeUserFromGroup(String aUserName, String aGroup) throws RemoteException;
   
   /** Returns the group a user belongs to
    * @param aUserName 	a user name.
    * @return String result  the users group.
    * @throws RemoteException
    */
   public String getGroup(String aUserName) throws RemoteException;
   
   /** Returns all the users from the LDAP server.
    * @return all user names.
    * @throws RemoteException
    */
   public String[] getAllUserNames() throws RemoteException;
   
   /** Checks whether a user belongs to a group
    * @param aUserName 	a user name.
    * @param aGroup   a group.
    * @return true if the user is in the group.
    * @throws RemoteException
    */
   public boolean userInGroup(String aUserName, String aGroup)  throws RemoteException;

   /** Returns the attributes of a user
    * @param aUserName 	a user name.
    * @return	user attributes.
    * @throws RemoteException
    */
   public String[] getUserAttributes(String aUserName) throws RemoteException;
   
   /** Returns all Solution Managers from the LDAP server.
    * @return String[] result  the solution managers
    * @throws RemoteException
    */
   public String[] getAllSolutionManagers() throws RemoteException;
   
   /** updates the user attributes on the LDAP server.
    * @param aUserName a user name.
    * @param attrs the attributes to set.
    * @return String result
    * @throws RemoteException
    */
   public String modifyAttributes(String aUserName, String[] attrs)  throws RemoteException;

   /** assign a user to a role/group.
    * 
    * @param aUserName a user name.
    * @param aGroup a group.
    * @return String result
    * @throws RemoteException
    */
   public String assignUser(String aUserName, String aGroup) throws RemoteException;
   
   
}
