package com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData;

import com.brivatec.invobroker.dataRepository.client.utils.ClientNameGenerator;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Title:				RoleParams
 * Description:		Class that parses all role related parameters of a Gateway in the LDAP Directory. The
 * 						Role is seen as a group of users that are accorded a certain level of permissions
 * 						on the system (as a group). Each role is identified by a Role id which is the user id
 * 						which will be used to identify that specific role within the directory. Each of the
 * 						class variables are held within a map structure that have the LDAPDirectory attribute
 * 						names as the keys.
 */
public class RoleParams extends Params implements Serializable
{

   /*
    * constants
    */
   public static final String ROLEID = "cn";
   public static final String DESCRIPTION = "description";
   public static final String SEEALSO = "seealso";
   public static final String BUSINESSCATEGORY = "businesscategory";
   public static final String OWNER = "owner";
   public static final String USERS = "uniquemember";
   // this is a helper attribute
   public static final String USERIDS = "userids";


   /**
    * The attribute kinds must be registered before setParams runs. uniquemember is a Vector
    * attribute because a role can list many member entries.
    */
   public RoleParams(Vector nameValues)
   {
      stringAttrs.add(ROLEID);
      stringAttrs.add(DESCRIPTION);
      stringAttrs.add(SEEALSO);
      stringAttrs.add(BUSINESSCATEGORY);
      stringAttrs.add(OWNER);
      vectAttrs.add("objectclass");
      vectAttrs.add(USERS);

      setParams(nameValues);
   }


   /**
    * isUserInRole checks to see if the user is in this role
    */
   public boolean isUserInRole(String anId)
   {

        boolean containsId = false;


        if(null!=anId)
        {
           Vector us = this.getUserIds();
           if(null!=us)
           {
              Iterator usIt = us.iterator();
              // Ids compare case-insensitively, and the scan stops at the first match. A null id,
              // or a role with no users, gives false.
              while(usIt.hasNext() && !containsId)
              {
                 if(anId.equalsIgnoreCase((String)usIt.next()))
                 {
                    containsId = true;
                 }
              }
              usIt = null;
           }
           us = null;
        }

       return containsId;
   }

   /**
    * getRoleId just retrieves the role id
    */
   public String getRoleId()
   {
        return (String)attributes.get(ROLEID);
   }

   /**
    * getDescription just retrieves the descriptin of  role
    */
   public String getDescription()
   {
        return (String)attributes.get(DESCRIPTION);
   }

   /**
    * getSeeAlso just retrieves the id of an alias of this role
    */
   public String getSeeAlso()
   {
        return (String)attributes.get(SEEALSO);
   }

   /**
    * getBusinessCategory just retrieves this roles business category
    */
   public String getBusinessCategory()
   {
        return (String)attributes.get(BUSINESSCATEGORY);
   }

   /**
    * getOwner just retrieves the person who owns this role
    */
   public String getOwner()
   {
        return (String)attributes.get(OWNER);
   }

   /**
    * getUsers just retrieves the users who belong to this role
    */
   public Vector getUsers()
   {
        return (Vector)attributes.get(USERS);
   }

   /**
    * getUserIds just retrieves the user ids that are strictly derived from the
    * user DNs
    */
   public Vector getUserIds()
   {
        // User ids are derived on first request and cached under USERIDS; setUsers clears that
        // cache so the ids are derived again. With no users nothing is cached, so the derivation runs again
        // on each call and null is returned.
        if(!attributes.containsKey(USERIDS))
        {
           this.setUserIds();
        }
        return (Vector)attributes.get(USERIDS);
   }


   /**
    * setDescription sets the description of this role
    */
   public void setDescription(String aVal)
   {
        attributes.put(DESCRIPTION,aVal);
   }

   /**
    * setSeeAlso sets the see also role with the given id
    */
   public void setSeeAlso(String aVal)
   {
        attributes.put(SEEALSO,aVal);
   }

   /**
    * setBusinessCategory sets the  business category
    */
   public void setBusinessCategory(String aVal)
   {
        attributes.put(BUSINESSCATEGORY,aVal);
   }

   /**
    * setOwner sets the owner with the given id
    */
   public void setOwner(String aVal)
   {
        attributes.put(OWNER,aVal);
   }

   /**
    * setUsers sets the users with either part of or the whole DN of each user
    */
   public void setUsers(Vector aVal)
   {
        // Null is ignored; an empty Vector is stored as given.
        if(null!=aVal)
        {
           if(aVal.size()<=0)
           {
           }
           attributes.put(USERS,aVal);
           attributes.remove(USERIDS);
        }
   }

   /**
    * setUsers sets the users with either part of or the whole DN of the user
    */
   public void setUsers(String aVal)
   {
        if(null!=aVal)
        {
           Vector users = new Vector();
           users.add(aVal);
           attributes.put(USERS,users);
           attributes.remove(USERIDS);
        }
   }

   /**
    * setUserIds sets the user ids that are derived from these user DNs
    */
   private void setUserIds()
   {
      // parameters
      Vector us = this.getUsers();

      // logic
      if(null!=us && us.size() > 0)
      {

         Vector uIds = new Vector();
         Iterator uIt = us.iterator();
         String u = null;
         String uId = null;
         while(uIt.hasNext())
         {
            u = (String)uIt.next();
            // Each member entry must be a String. extractId turns it into the id that isUserInRole
            // compares against.
            uId = ClientNameGenerator.extractId(u);
            uIds.add(uId);
            u = null;
         }
         // Derived ids keep the same order as the member entries.
         attributes.put(USERIDS,uIds);
         uIt = null;
      }
      us = null;
   }

   /**
    * setRoleId sets the role id to a new value
    */
   private void setRoleId(String aVal)
   {
        attributes.put(ROLEID,aVal);
   }

}
