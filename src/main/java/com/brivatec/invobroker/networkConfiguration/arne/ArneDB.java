/*
 * In-memory node store keyed by managed element id, with a factory for unstored placeholder nodes
 * and a capped substring search.
 */
package com.brivatec.invobroker.networkConfiguration.arne;

import com.brivatec.invobroker.networkConfiguration.Node;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A Repository of all network nodes 
 */
public class ArneDB {
	public static final String MSC = "MSC";
	public static final String MGW = "MGW";
	public static final String RNC = "RNC";
	public static final String SGSN = "SGSN";
	public static final String RBS = "RBS";
	public static final String BSC = "BSC";
	
	
	/**
	 * Replaced whole by setNodes, so it holds whatever map the caller passed.
	 */
	HashMap<String, Node> nodes = new HashMap<>();
	
	public ArneDB() {
	}

	public void setNodes(HashMap<String, Node> nodes) {
		this.nodes = nodes;
	}
	
	public Node getNode(String managedElementId) {
		return nodes.get(managedElementId);
	}
	
	/**
	 * Tests the id for type codes in fixed order and prefixes the first match: RBSC1 contains RBS
	 * before BSC is tried, giving RBS=RBSC1 with display "RBS - RBSC1". Without a match the id is
	 * used as is. A null id throws NullPointerException.
	 */
	public Node createNodeForID(String managedElementId) {
		//Just create a Transient node

		if(managedElementId.contains(MSC)){
			Node msc = new Node(MSC+"="+managedElementId, false);
			msc.setDisplayName(MSC+" - "+managedElementId);
			return msc;
		}
		else if(managedElementId.contains(MGW)){
			Node mgw = new Node(MGW+"="+managedElementId, false);
			mgw.setDisplayName(MGW+" - "+managedElementId);
			return mgw;
		}
		else if(managedElementId.contains(RNC)){
			Node rnc = new Node(RNC+"="+managedElementId, false);
			rnc.setDisplayName(RNC+" - "+managedElementId);
			return rnc;
		}
		else if(managedElementId.contains(SGSN)){	
			Node sgsn = new Node(SGSN+"="+managedElementId, false);
			sgsn.setDisplayName(SGSN+" - "+managedElementId);
			return sgsn;
		}
		else if(managedElementId.contains(RBS)){		
			Node rbs = new Node(RBS+"="+managedElementId, false);
			rbs.setDisplayName(RBS+" - "+managedElementId);
			return rbs;
		}
		else if(managedElementId.contains(BSC)){				
			Node bsc = new Node(BSC+"="+managedElementId, false);
			bsc.setDisplayName(BSC+" - "+managedElementId);
			return bsc;
		}
		else
			return new Node(managedElementId, false);
	}

	public void deleteAll() {
		nodes.clear();
	}

	
	/**
	 * Matches on the node's toString; each hit is a clone given the original's display name,
	 * relatives and attributes. The size check after each node caps results at 50, and an empty
	 * text matches every node, so then the first 50 in hash map order come back.
	 */
	public ArrayList<Node> getARNENodeAutoSuggestResults(String text) {
		ArrayList<Node> results = new ArrayList<>();
		
		for(Node result:nodes.values()) {
			if(result.toString().contains(text))
			{
				Node clone = (Node) result.clone();
				clone.setDisplayName(result.getDisplayName());
				for(Node logicalRelative:result.getLogicalRelatives())
					clone.addLogicalRelative(logicalRelative);
				clone.setAttributes(result.getAttributes());
				results.add(clone);
			}
		
			if(results.size() >= 50)
				return results;
		}
		
		return results;
	}
}
