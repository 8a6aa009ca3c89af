/*
 * Holds the counts and time from one processing run, any of which may be null, and reads them back
 * as primitives with null mapped to zero. getCSVStatValues joins five of the counts into one
 * comma-separated line.
 */
package com.brivatec.mBeans;

public class ProcessingStats {
	
	private Integer elementsProcessed = null;
	private Integer elementsMapped = null;
	private Integer entriesCreated = null;
	private Integer entriesDeleted = null;
	private Integer entriesModified = null;
	private Long processingTime = null;
	
	static public final String ELEMENTS_PROCESSED_LABEL = "ElementsProcessed";
	static public final String ELEMENTS_MAPPED_LABEL = "ElementsMapped";
	static public final String ENTRIES_CREATED_LABEL = "EntriesCreated";
	static public final String ENTRIES_DELETED_LABEL = "EntriesDeleted";
	static public final String ENTRIES_MODIFIED_LABEL = "EntriesModifed";
	static public final String PROCESSING_TIME_LABEL = "ProcessingTime";
	
	/**
	 * Any argument may be null; nothing is checked or converted here.
	 */
	public ProcessingStats(Integer processedElements, Integer mappedElements,
			Integer createdEntries, Integer deletedEntries,
			Integer modifiedEntries, Long timeProcessing) {
		
		elementsProcessed = processedElements;
		elementsMapped = mappedElements;
		entriesCreated = createdEntries;
		entriesDeleted = deletedEntries;
		entriesModified = modifiedEntries;
		processingTime = timeProcessing;
	}
	
	/**
	 * A null field reads as 0, so callers cannot tell a missing count from a real zero; each
	 * getter below follows the same rule.
	 */
	public int getElementsProcessed(){
		
		if(null != elementsProcessed){
			return elementsProcessed.intValue();
		} else {
			return 0;
		}
	}
	
	public int getElementsMapped(){
		
		if(null != elementsMapped){
			return elementsMapped.intValue();
		} else {
			return 0;
		}
	}
	
	public int getEntriesCreated(){
		
		if(null != entriesCreated){
			return entriesCreated.intValue();
		} else {
			return 0;
		}
	}
	
	public int getEntriesDeleted(){
		
		if(null != entriesDeleted){
			return entriesDeleted.intValue();
		} else {
			return 0;
		}
	}
	
	public int getEntriesModified(){
		
		if(null != entriesModified){
			return entriesModified.intValue();
		} else {
			return 0;
		}
	}
	
	public long getProcessingTime(){
		
		if(null != processingTime){
			return processingTime.longValue();
		} else {
			return 0;
		}
	}
	
	/**
	 * Order is processed, mapped, created, deleted, modified, with no trailing comma and no
	 * processing time; for example counts 10, 8, 3, 0 and a null modified give "10,8,3,0,0".
	 */
	public String getCSVStatValues(){
		
		String csvVals = "";
		
		csvVals += this.getElementsProcessed() + ",";
		csvVals += this.getElementsMapped() + ",";
		csvVals += this.getEntriesCreated() + ",";
		csvVals += this.getEntriesDeleted() + ",";
		csvVals += this.getEntriesModified();
		
		return csvVals;
		
	}

}
