/*
 * LIFO stack built on Vector: push appends and pop removes the last element, so the top is the
 * highest index.
 */
package com.brivatec.model;

import java.util.Vector;

public class Stack extends Vector {
	
	
	public Stack(int initialCapacity,
			 int capacityIncrement) {
		super(initialCapacity, capacityIncrement);
	}
	
	public void push(Object newObject) {
		add(newObject);
	}
	
	public synchronized Object pop() {
	   
		// lastElement throws NoSuchElementException when the stack is empty, before anything is
		// removed.
		Object top = lastElement();
		remove(size() - 1);
		return top;	
	}
	
	public synchronized String contents(){
		StringBuffer contents = new StringBuffer();
	    int size = size(); 
		for (int i=0; i<size; i++) {
			contents.append(elementAt(i).toString()).append(" ");	
		}
		return contents.toString();
	}
	
	public void showContents() {
		System.out.println("***STACK: "+contents());
	}
}
