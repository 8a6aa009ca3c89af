/*
 * Holds the attributes of one user entry: names, id, description, contact details and password as
 * single strings, and roles as a vector of strings. The constructor registers these attribute
 * names in the inherited string and vector lists, then hands the raw name-value data to setParams.
 * Role membership is checked and added case-insensitively, while the other setters store their
 * values as given.
 */
package com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

public class UserParams
    extends Params
    implements Serializable
{
    public final static String COMMONNAME = "cn";
    public final static String SURNAME = "sn";
    public final static String FIRSTNAME = "givenname";
    public final static String USERID = "uid";
    public final static String DESCRIPTION = "description";
    public final static String SEEALSO = "seealso";
    public final static String TELEPHONENUMBER = "telephonenumber";
    public final static String USERPASSWORD = "userpassword";
    public final static String MAIL = "mail";
    public final static String FAX = "facsimiletelephonenumber";
    public final static String ROLES = "roles";
    public UserParams(Vector nameValues)
    {
	super();
	// Names are appended to the lists held by the superclass before setParams runs; unlike
	// SolutionParams, no check is made on nameValues here.
	stringAttrs.add(COMMONNAME);
	stringAttrs.add(SURNAME);
	stringAttrs.add(FIRSTNAME);
	stringAttrs.add(USERID);
	stringAttrs.add(DESCRIPTION);
	stringAttrs.add(SEEALSO);
	stringAttrs.add(TELEPHONENUMBER);
	stringAttrs.add(USERPASSWORD);
	stringAttrs.add(MAIL);
	stringAttrs.add(FAX);
	vectAttrs.add("objectclass");
	vectAttrs.add(ROLES);
	setParams(nameValues);
    }
    /**
     * Case-insensitive scan of the roles that stops at the first match; a null role or no roles
     * gives false. For roles ["Admin"], isUserInRole("admin") is true.
     */
    public boolean isUserInRole(String anId)
    {
	boolean containsId = false;
	if (null!=anId)
	{
	    Vector rs = getRoles();
	    if (null!=rs)
	    {
		Iterator rsIt = rs.iterator();
		while((rsIt.hasNext())&&(!containsId))
		{
		    if (anId.equalsIgnoreCase((String)rsIt.next()))
		    {
			containsId = true;
		    }
		}
		rsIt = null;
	    }
	    rs = null;
	}
	return containsId;	
    }
    public String getUserId()
    {
	return (String) attributes.get(USERID);
    }
    public String getCommonName()
    {
	return (String) attributes.get(COMMONNAME);
    }
    public String getFirstName()
    {
	return (String) attributes.get(FIRSTNAME);
    }
    public String getSurname()
    {
	return (String) attributes.get(SURNAME);
    }
    public String getPassword()
    {
	return (String) attributes.get(USERPASSWORD);
    }
    public String getDescription()
    {
	return (String) attributes.get(DESCRIPTION);
    }
    public String getTelephoneNumber()
    {
	return (String) attributes.get(TELEPHONENUMBER);
    }
    public String getSeeAlso()
    {
	return (String) attributes.get(SEEALSO);
    }
    public String getMail()
    {
	return (String) attributes.get(MAIL);
    }
    public String getFax()
    {
	return (String) attributes.get(FAX);
    }
    public Vector getRoles()
    {
	return (Vector) attributes.get(ROLES);
    }
    /**
     * These single-value setters store whatever they are given, with no null check.
     */
    public void setCommonName(String aVal)
    {
	attributes.put(COMMONNAME,aVal);
    }
    public void setFirstName(String aVal)
    {
	attributes.put(FIRSTNAME,aVal);
    }
    public void setSurname(String aVal)
    {
	attributes.put(SURNAME,aVal);
    }
    public void setDescription(String aVal)
    {
	attributes.put(DESCRIPTION,aVal);
    }    
    public void setPassword(String aVal)
    {
	attributes.put(USERPASSWORD,aVal);
    }
    public void setSeeAlso(String aVal)
    {
	attributes.put(SEEALSO,aVal);
    }
    public void setTelephoneNumber(String aVal)
    {
	attributes.put(TELEPHONENUMBER,aVal);
    }
    public void setMail(String aVal)
    {
	attributes.put(MAIL,aVal);
    }
    public void setFax(String aVal)
    {
	attributes.put(FAX,aVal);
    }
    /**
     * A null vector is ignored; any other vector, even an empty one, replaces the roles.
     */
    public void setRoles(Vector aVal)
    {
	if (null!=aVal)
	{
	    if(aVal.size()<=0);
	    attributes.put(ROLES,aVal);
	}
    }
    /**
     * Adds one role unless an equal one, ignoring case, is already there. With roles ["Admin"],
     * setRoles("admin") changes nothing and setRoles("ops") gives ["Admin", "ops"].
     */
    public void setRoles(String aVal)
    {
	if ((null!=aVal))
	{
	    Vector rVect = getRoles();
	    boolean alreadyThere = false;
	    if ((null != rVect)&&(!rVect.isEmpty()))
	    {
		for(int i=0;((i<rVect.size())&&(!alreadyThere));i++)
		{
	    	    if (aVal.equalsIgnoreCase((String)rVect.get(i)))
	    	    {
			alreadyThere = true;
		    }
		}
    	    	if (!alreadyThere)
    	    	{
		    // The stored vector is changed in place, and the put stores that same vector again.
		    rVect.add(aVal);
        	    attributes.put(ROLES,rVect);
	        }
	    }
	    else
	    {
		// A missing or empty role list is replaced by a new vector that holds just this role.
		rVect = new Vector();
		rVect.add(aVal);
		attributes.put(ROLES,rVect);
	    }		
	}
    }
    /**
     * Private, so no caller outside this class can change the user id through a setter.
     */
    private void setUserId(String aVal)
    {
	attributes.put(USERID,aVal);
    }
}
