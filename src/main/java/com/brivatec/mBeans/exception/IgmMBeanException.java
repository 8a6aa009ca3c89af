/*
 * Checked exception whose detail message is the backend's message text.
 */
package com.brivatec.mBeans.exception;

public class IgmMBeanException extends Exception {
		public IgmMBeanException (String backendMessage) {
			super(backendMessage);
		}
	}
