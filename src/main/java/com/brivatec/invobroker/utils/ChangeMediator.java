package com.brivatec.invobroker.utils;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * This class allows a listener to be registered with 
 * a subject without the listener needing to be aware of 
 * the instance of the subject.<br><br>
 */
public class ChangeMediator {

	/**
	 * A lookup of all active subjects in the system.
	 */
	private static HashMap subjects = new HashMap();

	/**
	 * Add a key value pair to allow 
	 * observers to register where state has changed.<br><br>
	 * @param anId contains the id of the subject being watched.
	 * @param anObservableSubject contains a reference to the instance.
	 */
	public static void addObservableSubjectLookup(
			String anId, Observable anObservableSubject) {
		// The map is static and shared by the whole JVM; adding an existing id replaces the
		// subject stored before.
		subjects.put(anId, anObservableSubject);
	}
	/**
	 * Remove a key value pair in response to a change of state.
	 * @param anId contains the id of the subject being watched.
	 */
	public static void deleteObservableSubjectLookup(
			String anId) {
		System.out.println("Remove observable:" + anId);
		// Removing an unknown id has no effect.
		subjects.remove(anId);
	}
	/**
	 * Register listener with subject using the subject id key.<br><br>
	 * @param aSubjectId
	 * @param anObserver
	 */
	public static void registerObserverWithSubjectId(String aSubjectId, Observer anObserver)
	throws Exception	{	
		if(!subjects.isEmpty()) {
			if(subjects.containsKey(aSubjectId)){
				Observable subject = (Observable)subjects.get(aSubjectId);
				subject.addObserver(anObserver);
			}
		}
	}
	/**
	 * Deregister listener with subject using the subject id key.<br><br>
	 * @param aSubjectId
	 * @param anObserver
	 * @throws
	 * 		Exceptions from lower levels such as 
	 * 		ClassCastExceptions 
	 */
	public static void deregisterObserverWithSubjectId(String aSubjectId, Observer anObserver) 
	throws Exception {
		// An empty lookup or an unknown id is ignored without error.
		if(!subjects.isEmpty()) {
			if(subjects.containsKey(aSubjectId)){
				// The cast always succeeds because values only enter the map as Observable.
				Observable subject = (Observable)subjects.get(aSubjectId);
				subject.deleteObserver(anObserver);
			}
		}
	}
	/**
	 * Register listener with an instance of an observable.<br><br>
	 * @param anObservable contains an Observable reference.
	 * @param anObserver contains an Observer reference implementation.
	 */
	public static void registerObserverPair(Observable anObservable,
			Observer anObserver) {		
		// Observable.addObserver throws NullPointerException for a null observer and ignores one
		// already added.
		anObservable.addObserver(anObserver);
	}
	/**
	 * Deregister listener with an instance of an observable.<br><br>
	 * @param anObservable contains an Observable reference.
	 * @param anObserver contains an Observer reference implementation.
	 */
	public static void deregisterObserverPair(Observable anObservable,
			Observer anObserver) {
		anObservable.deleteObserver(anObserver);
	}
}
