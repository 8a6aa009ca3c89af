/*
 * Describes a change event on a named entity, with an entity type, an event kind and the chain of
 * ancestor events above it. Two events refer to the same entity when their names and all ancestor
 * names match, and their attributes are compared separately.
 */
package com.brivatec.model;

import java.util.Vector;

public class AdapterEvent extends GenericDBEntity {

    public static final int UNDEFINED = -1;
    
    public static final int CREATE = 0;
    public static final int MODIFY = 1;
    public static final int DELETE = 2;
	
    protected String entityType;
	/**
	 * Starts as UNDEFINED unless the four-argument constructor supplies a kind.
	 */
	protected int eventType = UNDEFINED;
	protected AdapterEvent[] parentHierarchy;
	
	public AdapterEvent() {
		super("New Node", null, null);
	}

	public AdapterEvent(String name) {
		super(name, null, null);
	}

	public AdapterEvent(String name, Vector attributes) {
		super(name, null, attributes);
	}
	
	public AdapterEvent(String name, Vector attributes, String entityType, int eventType) {
		super(name, attributes);
		this.entityType = entityType;
		this.eventType = eventType;
	}
	
	/**
	 * Overrides the base setter but writes entityType, so getType() still returns the inherited
	 * type field.
	 */
	public void setEntityType(String type) {
		entityType = type;	
	}
	
	public String getEntityType() {
		return entityType;	
	}
	
	public void setEventType(int type) {
		eventType = type;	
	}
	
	public int getEventType() {
		return eventType;	
	}
	
	public void setParentHierarchy(AdapterEvent[] parents) {
		parentHierarchy = parents;	
	}
	
	public AdapterEvent[] getParentHierarchy() {
		return parentHierarchy;	
	}

	/**
	 * The last array element is the direct parent: for [root, dept] this returns "dept". A null or
	 * empty array, or a null last entry, gives null.
	 */
	public String getParentId() {			
		String parentId = null;
		if ((parentHierarchy != null)  &&
				(parentHierarchy.length > 0)) {
			if (parentHierarchy[parentHierarchy.length-1] != null) {
				parentId = parentHierarchy[parentHierarchy.length-1].getName();
			}
		}
		return parentId;
	}



	public void setParentId(String parent) {		
	}
	
	/**
	 * Names must match, and both hierarchies must be null or of equal length with equal names at
	 * each index.
	 */
	public boolean sameEntity(AdapterEvent targetEntity) {
		
		if (!getName().equals(targetEntity.getName())) {
			return false;
		}
		AdapterEvent[] targetHierarchy = targetEntity.getParentHierarchy();
		if ((parentHierarchy == null) && (targetHierarchy == null)) {
			return true;	
		} else if ((parentHierarchy == null) || (targetHierarchy == null)) {
			return false;
		} else if (parentHierarchy.length != targetHierarchy.length) {
			return false;	
		} else {
			for (int i=parentHierarchy.length-1; i>-1; i--) {
				if (!parentHierarchy[i].getName().equals(targetHierarchy[i].getName())) {
					return false;	
				}
			}
		}
		return true;	
	}
	
	/**
	 * When either list is null the events count as matching; otherwise Vector.equals compares the
	 * elements in order.
	 */
	public boolean hasSameAttributes(AdapterEvent targetEntity) {
		if ((attributes != null) && (targetEntity.getAttributes() != null)) {
			return (attributes.equals(targetEntity.getAttributes()));
		} else {
			return true;	
		}	
	}
}
