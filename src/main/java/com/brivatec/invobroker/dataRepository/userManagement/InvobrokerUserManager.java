package com.brivatec.invobroker.dataRepository.userManagement;

import com.brivatec.invobroker.dataRepository.client.utils.ClientNameGenerator;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.UserParams;
import com.brivatec.invobroker.dataRepository.connectionManagement.ConnectionManager;
import com.brivatec.log.InvobrokerLogger;
import com.brivatec.log.UserActivityLog;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.activation.ActivationException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.log4j.Logger;

public class InvobrokerUserManager extends UnicastRemoteObject 
	implements InvobrokerUserManagerIF, Remote, Serializable {

  private Logger log = InvobrokerLogger.getExistingLogger("ConcertSystemManager");

  private DirContext ctx;

  private static final String LDAP_CTX_FACTORY_CLASS = "com.sun.jndi.ldap.LdapCtxFactory";

  private static final String SIMPLE_SECURITY_KEY = "simple";

  private static final String UNIQUE_MEMBER_KEY = "uniqueMember";

  private static final String CONCERT_ADMIN_KEY = "ConcertAdministrator";

  private static final String CONCERT_MANAGER_KEY = "ConcertSolutionManager";

  private static final String CONCERT_VIEWER_KEY = "ConcertSolutionViewer";

  /**
   * Creates the user manager, exported on the given RMI port, and opens
   * the connection to the repository.
   *
   * @configLocation The location of the configuration, currently unused.
   * @codeLocation The location of the the userManager,
   *               currently unused.
   * @rmiPort The port on which rmi connection is made
   */  
  public InvobrokerUserManager(String aConfigLocation, String aCodeLocation, int rmiPort)
			throws RemoteException, ActivationException, IOException {
		super(rmiPort);
		initReposConnection();
	}

  /**
   * Creates the user manager, exported on an anonymous RMI port, and opens
   * the connection to the repository.
   */
  public InvobrokerUserManager(String aConfigLocation, String aCodeLocation)
  throws RemoteException, ActivationException, IOException {
    super(0);
    initReposConnection();
  }

  public boolean createUser(String anId, UserParams aParams, boolean overwrite)
  {
    return ConfigurationManager.createUser(anId, aParams, overwrite);
  }
 
  /**
   * Determines if a username and password combination are valid for the
   * current system configuration.
   *
   * @param userName The username to be checked.
   * @param password The password to be checked.
   *
   * @return Returns true if the password is valid, false otherwise.
   */
  public boolean authenticateUser(String userName, String password)
  {
    // An empty password would result in an anonymous bind that always succeeds
    if (password == null || password.isEmpty()) {
      logActivity(userName, "Failed to authenticate");
      return false;
    }

    // Initialize the environment for context construction
    Hashtable authEnv = new Hashtable();

    String dn = ClientNameGenerator.generateUserName(userName);

    authEnv.put(Context.INITIAL_CONTEXT_FACTORY,
                LDAP_CTX_FACTORY_CLASS);
    authEnv.put(Context.PROVIDER_URL,
                ConnectionManager.getInstance().getProviderURL());
    authEnv.put(Context.SECURITY_AUTHENTICATION, SIMPLE_SECURITY_KEY);
    authEnv.put(Context.SECURITY_PRINCIPAL, dn);
    authEnv.put(Context.SECURITY_CREDENTIALS, password);

    // Try to authenticate by creating context
    try {
      new InitialDirContext(authEnv).close();

      logActivity(userName, "Authenticated");

      return true;
    } catch (AuthenticationException ae) {
      
      logActivity(userName, "Failed to authenticate");
      
      return false;
    } catch (NamingException ne) {
      
      logActivity(userName, "Failed to authenticate");
      
      log.error("InvobrokerUserManager.authenticateUser: Failed to communicate with LDAP: "+ne.getMessage());
      
      return false;
    }
  }


  /**
   * Returns the permission level of a user. Administrators are removed from
   * the manager and viewer groups; solution managers get the list of their
   * solutions appended.
   */
  public String getPermissions(String username) {
    
    if (userInGroup(username, CONCERT_ADMIN_KEY)) {
      if (userInGroup(username, CONCERT_MANAGER_KEY)) {
        removeUserFromGroup(username, CONCERT_MANAGER_KEY);
      } 
      if (userInGroup(username, CONCERT_VIEWER_KEY)) {
        removeUserFromGroup(username, CONCERT_VIEWER_KEY);
      } 
      return "ADMIN";
    } 
    else if (userInGroup(username, CONCERT_MANAGER_KEY)) {
      return "SOLUTION MANAGER:"+checkSolutionsForUsername(ctx, username);
    } 
    else if (userInGroup(username, CONCERT_VIEWER_KEY)) {
      return "VIEWER";
    } 
    else 
      return null;
    }
  

  /**
   * Removes the specified user from the specified group.
   *
   * @param username The username of the user to be removed.
   * @param groupName The name of the group the user is removed from.
   */
  public String removeUserFromGroup(String username, String groupName) {
    String message = null;

    // Delete the user from the specified role

    ModificationItem[] mods = new ModificationItem[1];

    Attribute mod =
	new BasicAttribute(UNIQUE_MEMBER_KEY,
				   ClientNameGenerator.generateUserName(username) );
    mods[0] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, mod);

    try {
      ctx.modifyAttributes(ClientNameGenerator.generateRoleName(groupName), mods);
      ConfigurationManager.retrieveUserRoleConfigData("ConcertSystemManager");
    } catch (Exception e) {
    log.error("InvobrokerUserManager.removeUser: Failed to communicate with LDAP: "+e.getMessage());
    }

    return message;
  }

  /**
   * Returns a String array containing all of the usernames for users
   * currently defined.
   *
   * @return A String array containing all of the usernames for users
   * currently defined.
   */
  public String[] getAllUserNames() {
		Vector<String> usernames = new Vector<String>();

		try {
			NamingEnumeration ne =
	  ctx.list(ClientNameGenerator.generateUserLocation());

			while(ne.hasMore()) {
				NameClassPair nc =
		(NameClassPair)ne.next();
				String name =
		nc.getName().substring(nc.getName().indexOf("=")+1);

	usernames.addElement(name);
			}
		} catch (NamingException e) {
    log.error("InvobrokerUserManager.getAllUserNames: Failed to communicate with LDAP: "+e.getMessage());
	}

		return usernames.toArray(new String[0]);
	}

  /**
   * Determines if a user is a member of a specified group.
   *
   * @param username The unique username of the user being queried.
   * @param groupName The unique name of the group being queried.
   *
   * @return Returns true if the user is member of the specified group,
   * false otherwise.
   */
  public boolean userInGroup(String username, String groupName) {

    // Search in specified group for specified user

    String[] searchAttributes = new String[1];
    searchAttributes[0] = UNIQUE_MEMBER_KEY;

    try {
      Attributes attributes =
	ctx.getAttributes(ClientNameGenerator.generateRoleName(groupName),
				  searchAttributes);

      if(attributes != null)
      {
				Attribute memberAtts =
		attributes.get(UNIQUE_MEMBER_KEY);
				if(memberAtts != null)
				{
					NamingEnumeration vals =
			memberAtts.getAll();

					while(vals.hasMoreElements()) {
						if(username.equalsIgnoreCase(getUserUID((String)vals.nextElement())))
								return true;
					}
				}
      }
    } catch (Exception e) {
    log.error("InvobrokerUserManager.userInGroup: Failed to communicate with LDAP: "+e.getMessage());
    }

    return false;
  }

  /**
   * Returns all of the attributes for a specified user.
   *
   * @param username The username of the user to be queried.
   *
   * @return A String array of the form [firstName, lastName, commonName,
   * userName, email, phone, fax].
   */
  public String[] getUserAttributes(String username) {
    String[] attributes = null;

    try {
      Attributes user_attrs = ctx.getAttributes(ClientNameGenerator.generateUserName(username));
      attributes = new String[7];

      NamingEnumeration ae = user_attrs.getAll();

      while(ae.hasMore())
      {
				Attribute user_attr =
		(Attribute)ae.next();

	String attr_id = user_attr.getID().toLowerCase();
	String attr_value = user_attr.get().toString();

				if(attr_id.equals("givenname"))
					attributes[0] = attr_value;
				else if(attr_id.equals("sn"))
					attributes[1] = attr_value;
				else if(attr_id.equals("cn"))
					attributes[2] = attr_value;
				else if(attr_id.equals("mail"))
					attributes[4] = attr_value;
				else if(attr_id.equals("telephonenumber"))
					attributes[5] = attr_value;
				else if(attr_id.equals("facsimiletelephonenumber"))
					attributes[6] = attr_value;
      }

		attributes[3] = username;

    } catch (Exception e) {
    log.error("InvobrokerUserManager.getUserAttributes: Failed to communicate with LDAP: "+e.getMessage());
    }

    return attributes;
  }

  /**
   * Returns the user ids of all members of the solution manager group.
   */
  public String[] getAllSolutionManagers() {
    Vector<String> users = new Vector<String>();

    try {
      Attributes attrs =
				ctx.getAttributes(ClientNameGenerator.generateRoleName("ConcertSolutionManager"));

      NamingEnumeration ae = attrs.getAll();
      while(ae.hasMore()) {
				Attribute attr = (Attribute)ae.next();

	for(int i=0; i<attr.size(); i++)
	{
	  String user = attr.get(i).toString();
	  if(user.startsWith("uid="))
	  {
	    users.addElement(user.substring(4, user.indexOf(",")));
	  }
	}
      }
    } catch (Exception e) {
    log.error("InvobrokerUserManager.getAllSolutionManagers: Failed to communicate with LDAP: "+e.getMessage());
      e.printStackTrace();
    }

    return users.toArray(new String[0]);
  }

  /**
   * Modifies a user's attributes.
   *
   * @param username The unique username of the user being modified.
   * @param fields A string array of the form [firstName, lastName, commonName, userName,
   * password, (unused), email, phone, fax].  If the password field is null, the
   * existing password is left alone, otherwise the password
   * is changed to a new value.
   *
   * @return null on success, otherwise an error message.
   */
  public String modifyAttributes(String username, String[] fields) {
    try {
      Vector attrs = new Vector();
      attrs.addElement(new BasicAttribute("givenname", fields[0]));
      attrs.addElement(new BasicAttribute("sn", fields[1]));
      attrs.addElement(new BasicAttribute("cn", fields[2]));
      attrs.addElement(new BasicAttribute("uid", fields[3]));

      if(fields[4] != null)
      {
				attrs.addElement(new BasicAttribute("userpassword", fields[4]));
      }

      attrs.addElement(new BasicAttribute("mail", fields[6]));
      attrs.addElement(new BasicAttribute("telephonenumber", fields[7]));
      attrs.addElement(new BasicAttribute("facsimiletelephonenumber", fields[8]));

      Attribute[] attr_array =
	(BasicAttribute[])attrs.toArray(new BasicAttribute[0]);

      ModificationItem[] mods =
	new ModificationItem[attr_array.length];

      for(int i=0; i<attr_array.length; i++)
      {
				mods[i] =
		new ModificationItem(DirContext.REPLACE_ATTRIBUTE, attr_array[i]);
      }

      ctx.modifyAttributes(ClientNameGenerator.generateUserName(username), mods);
    } catch (Exception e) {
    log.error("InvobrokerUserManager.modifyAttributes: Failed to communicate with LDAP: "+e.getMessage());
      return "Failed to modify attributes: "+e.getMessage();
    }

    return null;
  }

  /**
   * Returns the group that a specified user is a member of
   * (" - No Group - " if not applicable).
   *
   * @param username The unique username of the user being queried.
   *
   * @return A String representing the group that the specified user
   * is a member of.
   */
  public String getGroup(String username) {
    List groups = new LinkedList();
    String group_names = CONCERT_MANAGER_KEY+","+CONCERT_VIEWER_KEY;

    String userDN = ClientNameGenerator.generateUserName(username);

    // The user DN is passed as a filter argument so that it gets escaped
    String filter =
	new StringBuffer().append("(&").append("(").append(UNIQUE_MEMBER_KEY).append("={0}").append(")").append(")").toString();

    try {
      SearchControls cons = new SearchControls();
      cons.setSearchScope(SearchControls.ONELEVEL_SCOPE);

      NamingEnumeration results =
	ctx.search(ClientNameGenerator.generateRoleLocation(),
		   filter,
		   new Object[] { userDN },
		   cons);

      while(results.hasMore()) {
				SearchResult result =
		(SearchResult)results.next();

				String group_cn = this.getGroupCN(result.getName());
				if(group_cn.equals(CONCERT_ADMIN_KEY))
					return group_cn;
				else if(group_names.contains(group_cn))
					groups.add(group_cn);
      }
	
			if(groups.contains(CONCERT_MANAGER_KEY))
				return CONCERT_MANAGER_KEY;
			else
				if(groups.contains(CONCERT_VIEWER_KEY))
					return CONCERT_VIEWER_KEY;
	
    } catch (Exception e) {
    log.error("InvobrokerUserManager.assignUser: Failed to communicate with LDAP: "+e.getMessage());
    }

    return " - No Group - ";
  }

  /**
   * Assigns a user to a group.
   *
   * @param username The unique username of the user being assigned.
   * @param groupName The unique name of the group
   * that the user is being assigned to.
   *
   * @return null on success, otherwise an error message.
   */
  public String assignUser(String username, String groupName) {
    String message = null;

    // Add the user to the specified role

    try {
      ModificationItem[] mods = new ModificationItem[1];
      Attribute mod = new BasicAttribute(UNIQUE_MEMBER_KEY,
				   ClientNameGenerator.generateUserName(username));
      mods[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE, mod);

      ctx.modifyAttributes(ClientNameGenerator.generateRoleName(groupName), mods);
      ConfigurationManager.retrieveUserRoleConfigData("ConcertSystemManager");
    } catch (Exception e) {
    log.error("InvobrokerUserManager.assignUser: Failed to communicate with LDAP: "+e.getMessage());
      message = "Failed to assign user: "+e.getMessage();
    }

    return message;
  }

  /**
   * Returns a comma-terminated list of the solutions whose "users"
   * attribute mentions the given username.
   */
  private String checkSolutionsForUsername(DirContext ctx, String username)
  {
    String sols = "";

    Vector<String> solutions = new Vector<String>();

		try {
			NamingEnumeration ne =
	ctx.list(ClientNameGenerator.generateSolutionLocation());

			while(ne.hasMore())
	{
				NameClassPair nc =
		(NameClassPair)ne.next();
				String name =
		nc.getName().substring(nc.getName().indexOf("=")+1);

	solutions.addElement(name);
			}

	for(int i=0; i<solutions.size(); i++)
	{
	  Attributes attrs =
	    ctx.getAttributes(ClientNameGenerator.generateSolutionName(solutions.elementAt(i)));
	  NamingEnumeration ae = attrs.getAll();

	  while(ae.hasMore()) {
	    Attribute attr = (Attribute)ae.next();
	    String attr_text = attr.toString();
	    if(attr_text.startsWith("users: ") && listsUser(attr_text.substring(7), username))
	    {
	      sols += solutions.elementAt(i)+",";
	    }
	  }
	}

    } catch (Exception e) {
    log.error("InvobrokerUserManager.checkSolutionsForUsername: Failed to communicate with LDAP: "+e.getMessage());
    }

    return sols;
  }

  private boolean listsUser(String aList, String username)
  {
    for (String entry : aList.split(","))
    {
      if (entry.trim().equals(username))
        return true;
    }
    return false;
  }

  private String getUserUID(String userDN)
  {
    int start = userDN.indexOf("=");
    int end = userDN.indexOf(",");

    if(end == -1)
    {
      end = userDN.length();
    }

    return userDN.substring(start+1, end);
  }

  private String getGroupCN(String groupDN)
  {
    int start = groupDN.indexOf("=");
    int end = groupDN.indexOf(",");

    if(end == -1)
    {
      end = groupDN.length();
    }

    return groupDN.substring(start+1, end);
  }

  private void initReposConnection() throws RemoteException {
    // Get the initial directory context for connecting to the repository

    String username = ConfigurationManager.getConfigFileValue("LOGINID");
    String password = ConfigurationManager.getConfigFileValue("PASSWORD");

    Hashtable env = new Hashtable();
    env.put(Context.INITIAL_CONTEXT_FACTORY, LDAP_CTX_FACTORY_CLASS);
    env.put(Context.PROVIDER_URL, ConnectionManager.getInstance().getProviderURL());

    try {
      ctx = new InitialDirContext(env);

      authenticateConnection(ctx, username, password);
    } catch (NamingException e) {
      log.error("InvobrokerUserManager.initReposConnection: Failed to create repository connection. " +
		e.getExplanation());
      throw new RemoteException("Failed to create repository connection: " + e.getExplanation(), e);
    }
  }

  private synchronized void authenticateConnection(DirContext aConnection, String username, String password)
  {
    try {
      aConnection.addToEnvironment(Context.SECURITY_AUTHENTICATION, SIMPLE_SECURITY_KEY);
      aConnection.addToEnvironment(Context.SECURITY_PRINCIPAL, username);
      aConnection.addToEnvironment(Context.SECURITY_CREDENTIALS, password);
    } catch (NamingException ne) {
      log.error("ConnectionManager.authenticateConnection: NamingException:"+ne.getMessage());

    }
  }

	/**
   * Return a HashMap of Vectors of Users.  The HashMap is indexed by attached roleId.
   * The Vector contains UserParams
   *
   * @param aRoleList - Vector - Roles to retrieve users for
   * @return HashMap - A HashMap of Vectors of users
	 * @throws RemoteException - exception
 	 */
	public HashMap getUsersForRoles(Vector aRoleList) throws RemoteException {
		return ConfigurationManager.getUsersForRoles(aRoleList);
	}//GET USERS FOR ROLES

  /**
   * Returns HashMap with roles as key and list 
   * of corresponding users as values
   */
  public HashMap getGroupedUsersForRoles(Vector aRoleList) throws RemoteException {
    HashMap groupedUsers = null;

    if ((null != aRoleList) && !aRoleList.isEmpty()) {
      String rId = null;
      HashMap roleUsers = null;
      for (int i = 0; i < aRoleList.size(); i++) {
        rId = (String) aRoleList.elementAt(i);
        roleUsers = ConfigurationManager.getUsersForRole(rId);
        if ((null != roleUsers) && !roleUsers.isEmpty()) {
          if (null == groupedUsers) {
            groupedUsers = new HashMap();
          }
          groupedUsers.put(rId, roleUsers);
        }
      }
    }

    return groupedUsers;
  }

  /**
   * Gets called when a GUI is closed down.
   * 
   * @param userName The username of the user exiting.
   */
  public void byebyeUser(String userName) {
    logActivity(userName, "Closing connection (GUI exit)");
  }

  /**
   * Returns the whole activities log.
   * 
   * @return An ArrayList of all the activities.
   */
  public ArrayList<String> getActivities() {
    return UserActivityLog.readActivities();
  }

  /**
   * Logs user activity.
   *
   * @param username       The username of the user performing the activity.
   * @param activity       The activity description.
   */
  public void logActivity(String username, String activity) {
    UserActivityLog.writeActivity(username, activity);
  }
}
