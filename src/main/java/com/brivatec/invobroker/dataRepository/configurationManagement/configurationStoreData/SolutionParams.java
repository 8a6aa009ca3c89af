/*
 * Holds the attributes of one solution entry: its id and description as single strings, and its
 * agents, users, import gateways and export gateways as vectors of strings. Id lists and
 * id-to-entry maps are derived from the agent and gateway vectors and kept in the same attributes
 * store under their own keys. Getters build them on first use, and the agent and gateway setters
 * rebuild them each time. Agent ids are the agent strings unchanged, while gateway ids come from
 * ClientNameGenerator.extractId. The contains methods scan these vectors case-insensitively, so
 * they see whatever the last set or lazy build left in the store.
 */
package com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData;

import com.brivatec.invobroker.dataRepository.client.utils.ClientNameGenerator;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.exception.BadParameterException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class SolutionParams
    extends Params
    implements Serializable
{
    public final static String SOLUTIONID = "cn";
    public final static String DESCRIPTION = "description";
    public final static String AGENTS = "agents";
    public final static String USERS = "users";
    /**
     * Keys for derived entries; they are not among the attribute names the constructor registers,
     * so they are filled only by the private builders below.
     */
    public final static String AGENTIDS = "agentids";
    public final static String AGENTIDMAP = "agentidmap";
    public final static String IMPORTGATEWAYS = "importgateways";
    public final static String EXPORTGATEWAYS = "exportgateways";
    public final static String IMPORTGATEWAYIDS = "importgatewayids";
    public final static String EXPORTGATEWAYIDS = "exportgatewayids";
    public final static String IMPORTGATEWAYIDMAP = "importgatewayidmap";
    public final static String EXPORTGATEWAYIDMAP = "exportgatewayidmap";
    public SolutionParams(Vector nameValues) throws BadParameterException
    {
	super();
	// Null or empty input is refused with BadParameterException before any attribute list is set
	// up.
	if ((null!=nameValues)&&(nameValues.size()>=1))
	{
	    // Fresh lists replace any set up by the superclass constructor, and they are filled before
	    // setParams runs with the given name-value data.
	    stringAttrs = new Vector();
	    stringAttrs.add(SOLUTIONID);
	    stringAttrs.add(DESCRIPTION);
	    vectAttrs = new Vector();
	    vectAttrs.add(AGENTS);
	    vectAttrs.add(USERS);
	    // The objectclass attribute is registered as a vector but has no key constant or getter in
	    // this class.
	    vectAttrs.add("objectclass");
	    vectAttrs.add(IMPORTGATEWAYS);
	    vectAttrs.add(EXPORTGATEWAYS);
	    setParams(nameValues);
	}
	else
	{
	    throw new BadParameterException("ERROR! can't set up SolutionParams with null="+
	    				    "nameValues");	    
	}
    }
    /**
     * Case-insensitive linear search over the agent ids that stops at the first match; a null id
     * or no agents gives false. Because agent ids equal the agent strings, containsAgentId("AG1")
     * is true for an agent stored as "ag1".
     */
    public boolean containsAgentId(String anId)
    {
	boolean containsId = false;
	if (null!=anId)
	{
	    Vector as = getAgentIds();
	    if (null!=as)
	    {
		Iterator asIt = as.iterator();
		while((asIt.hasNext())&&(!containsId))
		{
		    if (anId.equalsIgnoreCase((String)asIt.next()))
		    {
			containsId = true;
		    }
		}
		asIt = null;
	    }
	    as = null;
	}
	return containsId;	
    }
    /**
     * Same search over the import gateway ids, which may trigger their lazy build through
     * getImportGatewayIds.
     */
    public boolean containsImportGatewayId(String anId)
    {
	boolean containsId = false;
	if (null!=anId)
	{
	    Vector igs = getImportGatewayIds();
	    if (null!=igs)
	    {
		Iterator igsIt = igs.iterator();
		while((igsIt.hasNext())&&(!containsId))
		{
		    if (anId.equalsIgnoreCase((String)igsIt.next()))
		    {
			containsId = true;
		    }
		}
		igsIt = null;
	    }
	    igs = null;
	}
	return containsId;	
    }
    /**
     * Export counterpart of containsImportGatewayId.
     */
    public boolean containsExportGatewayId(String anId)
    {
	boolean containsId = false;
	if (null!=anId)
	{
	    Vector egs = getExportGatewayIds();
	    if (null!=egs)
	    {
		Iterator egsIt = egs.iterator();
		while((egsIt.hasNext())&&(!containsId))
		{
		    if (anId.equalsIgnoreCase((String)egsIt.next()))
		    {
			containsId = true;
		    }
		}
		egsIt = null;
	    }
	    egs = null;
	}
	return containsId;	
    }
    /**
     * Matches against the raw user strings, since no ids are derived for users.
     */
    public boolean containsUser(String aUsername)
    {
	boolean containsUser = false;
	if (null!=aUsername)
	{
	    Vector users = getUsers();
	    if (null!=users)
	    {
		Iterator usersIt = users.iterator();
		while((usersIt.hasNext())&&(!containsUser))
		{
		    if (aUsername.equalsIgnoreCase((String)
		    					usersIt.next()))
		    {
			containsUser = true;
		    }
		}
		usersIt = null;
	    }
	    users = null;
	}
	return containsUser;	
    }
    public String getID()
    {
	return (String) attributes.get(SOLUTIONID);
    }
    public Vector getAgents()
    {
	return (Vector) attributes.get(AGENTS);
    }
    public Vector getImportGateways()
    {
	return (Vector) attributes.get(IMPORTGATEWAYS);
    }
    public Vector getExportGateways()
    {
	return (Vector) attributes.get(EXPORTGATEWAYS);
    }
    public Vector getUsers()
    {
	return (Vector) attributes.get(USERS);
    }
    public String getDescription()
    {
	return (String) attributes.get(DESCRIPTION);
    }
    /**
     * Builds and caches the ids on first call. If there are no agents, setAgentIds stores nothing,
     * so this returns null and tries the build again on every later call.
     */
    public Vector getAgentIds()
    {
	if (!attributes.containsKey(AGENTIDS))
	{
	    setAgentIds();
	}
	return (Vector) attributes.get(AGENTIDS);    
    }
    /**
     * Keyed by id and valued by the full agent string; built lazily like getAgentIds and null when
     * there are no agents.
     */
    public HashMap getAgentIdMap()
    {
	if(!attributes.containsKey(AGENTIDMAP))
	{
	    setAgentIdMap();
	}
	return (HashMap) attributes.get(AGENTIDMAP);
    }
    /**
     * Gateway ids and maps follow the same lazy pattern as the agent ones, with ids taken from
     * ClientNameGenerator.extractId.
     */
    public Vector getImportGatewayIds()
    {
	if (!attributes.containsKey(IMPORTGATEWAYIDS))
	{
	    setImportGatewayIds();
	}
	return (Vector) attributes.get(IMPORTGATEWAYIDS);    
    }
    public HashMap getImportGatewayIdMap()
    {
	if(!attributes.containsKey(IMPORTGATEWAYIDMAP))
	{
	    setImportGatewayIdMap();
	}
	return (HashMap) attributes.get(IMPORTGATEWAYIDMAP);
    }
    public Vector getExportGatewayIds()
    {
	if (!attributes.containsKey(EXPORTGATEWAYIDS))
	{
	    setExportGatewayIds();
	}
	return (Vector) attributes.get(EXPORTGATEWAYIDS);    
    }
    public HashMap getExportGatewayIdMap()
    {
	if(!attributes.containsKey(EXPORTGATEWAYIDMAP))
	{
	    setExportGatewayIdMap();
	}
	return (HashMap) attributes.get(EXPORTGATEWAYIDMAP);
    }
    /**
     * Import ids come first, then export ids, and duplicates are kept: import ids [x, y] and
     * export ids [y] give [x, y, y]. Null is returned only when both lists are null; if just one
     * is null, the other is copied alone into a new vector.
     */
    public Vector getAllGatewayIds()
    	throws Exception
    {
	Vector allGatewayIds = null;
	Vector impIds = getImportGatewayIds();
	Vector exIds = getExportGatewayIds();
	if ((null!=impIds)||(null!=exIds))
	{
	    allGatewayIds = new Vector();
	    if (null!=impIds)
	    {
		allGatewayIds.addAll(impIds);
		impIds = null;
	    }
	    if (null!=exIds)
	    {
		allGatewayIds.addAll(exIds);
		exIds = null;
	    }
	}
	return allGatewayIds;
    }
    /**
     * A null vector is ignored. An empty vector is stored and clears the cached ids and id map.
     * Both the id list and the id map are rebuilt here.
     */
    public void setAgents(Vector aVal)
    {
	if (null!=aVal)
	{
	    // The removal is needed because the id builders store nothing for an empty list, so the
	    // old ids and map would otherwise survive.
	    if (aVal.isEmpty())
	    {
		attributes.remove(AGENTIDS);
		attributes.remove(AGENTIDMAP);
	    }
	    attributes.put(AGENTS,aVal);
	    // For a non-empty list, the new ids and map simply overwrite the old ones.
	    setAgentIds();
	    setAgentIdMap();
	}    
    }
    /**
     * Rebuilds both the id list and the id map. As with agents, an empty vector clears previously
     * derived entries.
     */
    public void setImportGateways(Vector aVal)
    {
	if (null!=aVal)
	{
	    if (aVal.isEmpty())
	    {
		attributes.remove(IMPORTGATEWAYIDS);
		attributes.remove(IMPORTGATEWAYIDMAP);
	    }
	    attributes.put(IMPORTGATEWAYS,aVal);
	    setImportGatewayIds();
	    setImportGatewayIdMap();
	}    
    }
    /**
     * Mirrors setImportGateways for the export list: a null vector is ignored, an empty one clears
     * the export ids and map, and the ids and map are rebuilt.
     */
    public void setExportGateways(Vector aVal)
    {
	if (null!=aVal)
	{
	    if (aVal.isEmpty())
	    {
		attributes.remove(EXPORTGATEWAYIDS);
		attributes.remove(EXPORTGATEWAYIDMAP);
	    }
	    attributes.put(EXPORTGATEWAYS,aVal);
	    setExportGatewayIds();
	    setExportGatewayIdMap();
	}    
    }
    /**
     * A null vector is ignored; unlike the agent and gateway setters, nothing derived is rebuilt.
     */
    public void setUsers(Vector aVal)
    {
	if (null!=aVal)
	{
	    if (aVal.isEmpty());
	    attributes.put(USERS,aVal);
	}    
    }
    /**
     * Stores the value without any check.
     */
    public void setDescription(String aVal)
    {
	attributes.put(DESCRIPTION,aVal);
    }
    /**
     * Copies each agent string unchanged into a new id vector, in list order. A null or empty
     * agent list leaves any stored ids untouched.
     */
    private void setAgentIds()
    {
	Vector as = getAgents();
	if ((null!=as)&&(as.size()>0))
	{
	    Vector aIds = new Vector();
	    Iterator aIt = as.iterator();
	    String agent = null;
	    String aId = null;
	    while (aIt.hasNext())
	    {
		agent = (String) aIt.next();
		aId = agent;
		aIds.add(aId);
		agent = null;
		aId = null;
	    }
	    attributes.put(AGENTIDS,aIds);
	    aIt = null;
	}
	as = null;
    }
    /**
     * Maps each agent string to itself. HashMap keys are compared with case-sensitive equals, so
     * "ag1" and "AG1" stay two keys, while exact duplicates collapse to one.
     */
    private void setAgentIdMap()
    {
	Vector as = getAgents();
	if ((null!=as)&&(as.size()>0))
	{
	    HashMap aIdMap = new HashMap();
	    Iterator aIt = as.iterator();
	    String agent = null;
	    String aId = null;
	    while (aIt.hasNext())
	    {
		agent = (String) aIt.next();
		aId = agent;
		aIdMap.put(aId, agent);
		agent = null;
		aId = null;
	    }
	    attributes.put(AGENTIDMAP,aIdMap);
	    aIt = null;
	}
	as = null;
    }
    /**
     * Same shape as setAgentIds, but each gateway string is passed through
     * ClientNameGenerator.extractId; the ids keep the order of the gateway list.
     */
    private void setImportGatewayIds()
    {
	Vector igs = getImportGateways();
	if ((null!=igs)&&(igs.size()>0))
	{
	    Vector igIds = new Vector();
	    Iterator igIt = igs.iterator();
	    String ig = null;
	    String igId = null;
	    while (igIt.hasNext())
	    {
		ig = (String) igIt.next();
		igId = ClientNameGenerator.extractId(ig);
		igIds.add(igId);
		ig = null;
		igId = null;
	    }
	    attributes.put(IMPORTGATEWAYIDS,igIds);
	    igIt = null;
	}
	igs = null;
    }
    /**
     * When two gateways give the same id, the later one in the list is the value kept in the map.
     */
    private void setImportGatewayIdMap()
    {
	Vector igs = getImportGateways();
	if ((null!=igs)&&(igs.size()>0))
	{
	    HashMap igIdMap = new HashMap();
	    Iterator igIt = igs.iterator();
	    String ig = null;
	    String igId = null;
	    while (igIt.hasNext())
	    {
		ig = (String) igIt.next();
		igId = ClientNameGenerator.extractId(ig);
		igIdMap.put(igId, ig);
		ig = null;
		igId = null;
	    }
	    attributes.put(IMPORTGATEWAYIDMAP,igIdMap);
	    igIt = null;
	}
	igs = null;
    }
    /**
     * Export counterpart of setImportGatewayIds.
     */
    private void setExportGatewayIds()
    {
	Vector egs = getExportGateways();
	if ((null!=egs)&&(egs.size()>0))
	{
	    Vector egIds = new Vector();
	    Iterator egIt = egs.iterator();
	    String eg = null;
	    String egId = null;
	    while (egIt.hasNext())
	    {
		eg = (String) egIt.next();
		egId = ClientNameGenerator.extractId(eg);
		egIds.add(egId);
		eg = null;
		egId = null;
	    }
	    attributes.put(EXPORTGATEWAYIDS,egIds);
	    egIt = null;
	}
	egs = null;
    }
    /**
     * Export counterpart of setImportGatewayIdMap; a later gateway with a repeated id replaces the
     * earlier one in the map.
     */
    private void setExportGatewayIdMap()
    {
	Vector egs = getExportGateways();
	if ((null!=egs)&&(egs.size()>0))
	{
	    HashMap egIdMap = new HashMap();
	    Iterator egIt = egs.iterator();
	    String eg = null;
	    String egId = null;
	    while (egIt.hasNext())
	    {
		eg = (String) egIt.next();
		egId = ClientNameGenerator.extractId(eg);
		egIdMap.put(egId, eg);
		eg = null;
		egId = null;
	    }
	    attributes.put(EXPORTGATEWAYIDMAP,egIdMap);
	    egIt = null;
	}
	egs = null;
    }
}
