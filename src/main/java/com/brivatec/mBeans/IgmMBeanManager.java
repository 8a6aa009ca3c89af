/*
 * Static helpers that register, look up and invoke MBeans on the platform MBean server, and
 * connect listeners between them. Each method turns an InstrumentType and id into the lookup name
 * TYPE_id via getMBeanLookupName, wraps it in an ObjectName in the com.brivatec.mBeans domain, and
 * fetches the server lazily through getMBeanServer. Checked JMX exceptions are usually printed to
 * System.err and rethrown as MBeanRegistrationException for register and unregister, or as
 * MBeanException for the rest, with the original as cause. Registering, unregistering and the
 * registration check are separate calls, so a caller that replaces a bean checks isRegisteredMBean
 * and unregisters first.
 */
package com.brivatec.mBeans;

import java.lang.management.ManagementFactory;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * The IgmMBeanManager is a class used to administer the JMX agent of the IGM system.
 * 
 */
public class IgmMBeanManager {

	
	/**
	 * Every method names a bean "type=<TYPE>_<id>", e.g. "com.brivatec.mBeans:type=AGENT_FaultManager".
	 */
	public static enum InstrumentType {
		
	    /**
	     * The constant's name, as toString returns it, becomes the prefix of the lookup name, so
	     * renaming a constant renames every bean registered under it.
	     */
	    AGENT,
	    CONTROLLER,
	    SOLUTION,
	    ADAPTER,
	    REPOSITORY,
	    PROCESSING
	};
	
	
	/**
	 * 
	 * @param anMBeanIdName
	 * @param iType
	 * @param anMBeanInstance
	 */
	public static void registerMBean(String anMBeanIdName,
			                         InstrumentType iType,
			                         Object anMBeanInstance) 
		throws MBeanRegistrationException {
		
		String anMBeanLookupName = getMBeanLookupName(iType, anMBeanIdName);
		
		try {
			
			// The name has the single key type set to TYPE_id; an id containing characters not
			// allowed in an unquoted key value, such as a comma, colon or equals sign, makes this
			// constructor throw MalformedObjectNameException.
			ObjectName name = new ObjectName("com.brivatec.mBeans"+ ":type=" + anMBeanLookupName);
			MBeanServer mbs = getMBeanServer();
			
			// The server decides whether anMBeanInstance is a compliant MBean; an object without a
			// matching management interface fails with NotCompliantMBeanException.
			mbs.registerMBean(anMBeanInstance, name);
			
			name = null;
			mbs = null;
		}
		catch (MalformedObjectNameException mex) {
			System.err.println("MalformedObjectNameException: error registering MBeans for " + anMBeanLookupName + 
					": " + mex.getMessage());
			throw new MBeanRegistrationException(mex);
		}
		catch (InstanceAlreadyExistsException iex) { 
	        System.err.println("InstanceAlreadyExistsException: error registering MBeans for " + anMBeanLookupName + 
	            ": " + iex.getMessage());
	        throw new MBeanRegistrationException(iex);      
	    }
		catch (MBeanRegistrationException e) {
			throw e;
		}
	    catch (NotCompliantMBeanException nex) {
	        throw new MBeanRegistrationException(nex);
	    }
	}	
	
	
	/**
	 * @param anMBeanIdName
	 * @param iType
	 * @throws MBeanRegistrationException
	 */
	public static void unregisterMBean(String anMBeanIdName, InstrumentType iType)
		throws MBeanRegistrationException {
		
		String anMBeanLookupName = getMBeanLookupName(iType, anMBeanIdName);
		try {
			
			ObjectName name = new ObjectName("com.brivatec.mBeans" + ":type=" + anMBeanLookupName);
			MBeanServer mbs = getMBeanServer();
			mbs.unregisterMBean(name);
			
			name = null;
			mbs = null;
		}
		catch (MalformedObjectNameException mex) {
			System.err.println("MalformedObjectNameException: error unregistering MBeans for " + anMBeanLookupName + 
					": " + mex.getMessage());
			throw new MBeanRegistrationException(mex);
		}
		catch (InstanceNotFoundException iex) { 
	        System.err.println("InstanceNotFoundException: error unregistering MBean for " + anMBeanLookupName + 
	            ": " + iex.getMessage());
	        throw new MBeanRegistrationException(iex);      
	    }
		catch (MBeanRegistrationException e) {
			throw e;
		}
	}
	
	
	/**
	 * @param anMBeanIdName
	 * @param iType
	 * @return boolean, true if mbean is already registered, else false.
	 * @throws MBeanException
	 */
	public static boolean isRegisteredMBean(String anMBeanIdName, InstrumentType iType)
		throws MBeanException {
		
		String anMBeanLookupName = getMBeanLookupName(iType, anMBeanIdName);
		try {
			
			ObjectName name = new ObjectName("com.brivatec.mBeans" + ":type=" + anMBeanLookupName);
			MBeanServer mbs = getMBeanServer();
			// Only the name is tested, not the registered class, so any bean under the same
			// TYPE_id counts.
			return mbs.isRegistered(name);				
		}
		catch (MalformedObjectNameException mex) {
			System.err.println("MalformedObjectNameException: error checking reg status MBeans for " + anMBeanLookupName + 
					": " + mex.getMessage());
			throw new MBeanException(mex);
		}
	}
	
	
	/**
	 * 
	 * @param anMBeanIdName
	 * @param iType
	 * @return the object instance registered for the MBean
	 * @throws MBeanException
	 */
	public static Object getMBeanInstance(String anMBeanIdName, InstrumentType iType)
		throws MBeanException {
		
		String anMBeanLookupName = getMBeanLookupName(iType, anMBeanIdName);
		
		// Lookup and invoke print diagnostic lines to System.out on every call, even when the
		// lookup succeeds.
		System.out.println("MBean lookup name:" + anMBeanLookupName);
		try {
			
			ObjectName name = new ObjectName("com.brivatec.mBeans" + ":type=" + anMBeanLookupName);
			System.out.println("MBean object name:" + name.getCanonicalName());
			
			MBeanServer mbs = getMBeanServer();
			// getObjectInstance returns an ObjectInstance holding the object name and class name,
			// not a reference to the registered bean, so that is what callers receive.
			Object objectInstance = mbs.getObjectInstance(name);
			
			System.out.println("MBean instance:" + objectInstance);
			System.out.println("MBean instance class:" + objectInstance.getClass().getName());
			
			return objectInstance;				
		}
		catch (MalformedObjectNameException mex) {
			System.err.println("MalformedObjectNameException: error looking up MBeans for " + anMBeanLookupName + 
					": " + mex.getMessage());
			throw new MBeanException(mex);
		}
		catch (InstanceNotFoundException iex) { 
	        System.err.println("InstanceNotFoundException: error looking up MBean for " + anMBeanLookupName + 
	            ": " + iex.getMessage());
	        throw new MBeanException(iex);      
	    }
	}	
	
	
	
	
	/**
	 * params and signature go straight to MBeanServer.invoke, so signature must list the fully
	 * qualified parameter class names in the same order as params.
	 */
	public static Object invoke(String anMBeanIdName, InstrumentType iType, String operationName, Object[] params, String[] signature)
		throws MBeanException {
		
		String anMBeanLookupName = getMBeanLookupName(iType, anMBeanIdName);
		
		System.out.println("MBean lookup name:" + anMBeanLookupName);
		try {
			
			ObjectName name = new ObjectName("com.brivatec.mBeans" + ":type=" + anMBeanLookupName);
			System.out.println("MBean object name:" + name.getCanonicalName());
			
			MBeanServer mbs = getMBeanServer();
			
			// An exception thrown by the target operation arrives as MBeanException and, like a
			// ReflectionException for an unknown operation, falls into the final catch and is
			// wrapped once more, so the target's exception is then the cause of the cause.
			return mbs.invoke(name, operationName, params, signature);		
		}
		catch (MalformedObjectNameException mex) {
			System.err.println("MalformedObjectNameException: error looking up MBeans for " + anMBeanLookupName + 
					": " + mex.getMessage());
			throw new MBeanException(mex);
		}
		catch (InstanceNotFoundException iex) { 
	        System.err.println("InstanceNotFoundException: error looking up MBean for " + anMBeanLookupName + 
	            ": " + iex.getMessage());
	        throw new MBeanException(iex);      
	    }
		catch (Exception  e) { 
	        System.err.println("invoke error looking up MBean for " + anMBeanLookupName + 
	            ": " + e);
	        throw new MBeanException(e); 
		}
	}	
	
	
	public static Object invoke(String anMBeanIdName, InstrumentType iType, String operationName)
		throws MBeanException {
		
		// Empty arrays select an operation without arguments, such as resendAlarms.
		return invoke(anMBeanIdName, iType, operationName, new Object[0], new String[0]);		
	}
	
	
	/**
	 * 
	 * @param anMBeanListenerIdName
	 * @param iListenerType
	 * @param anMBeanIdName
	 * @param iType
	 * @param callback
	 * @throws MBeanException
	 */
	public static void registerListener(String anMBeanListenerIdName, InstrumentType iListenerType,
			                            String anMBeanIdName, InstrumentType iType,
			                            Object callback)
		throws MBeanException {
		
		// A null filter means every notification the source emits is delivered to the listener.
		registerListener(anMBeanListenerIdName,iListenerType, anMBeanIdName, iType, null, callback);
	}
	
	
	/**
	 * 
	 * @param anMBeanListenerIdName
	 * @param iListenerType
	 * @param anMBeanIdName
	 * @param iType
	 * @param filter
	 * @param callback
	 * @throws MBeanException
	 */
	public static void registerListener(String anMBeanListenerIdName, InstrumentType iListenerType,
			                            String anMBeanIdName, InstrumentType iType,
			                            NotificationFilter filter, Object callback)
		throws MBeanException {
		
		String anMBeanLookupName = getMBeanLookupName(iType, anMBeanIdName);
		String anMBeanListenerLookupName = getMBeanLookupName(iListenerType,anMBeanListenerIdName);
		
		try {
			
			ObjectName name = new ObjectName("com.brivatec.mBeans" + ":type=" + anMBeanLookupName);
			ObjectName listenerName = new ObjectName("com.brivatec.mBeans" + ":type=" + anMBeanListenerLookupName);
			MBeanServer mbs = getMBeanServer();
			
			// Both beans are addressed by name: the listener must itself be a registered MBean
			// implementing NotificationListener, or an unchecked RuntimeOperationsException
			// escapes. callback is the handback object the server passes back to the listener with
			// each notification, not code that runs.
			mbs.addNotificationListener(name, listenerName, filter, callback);
			
			name = null;
			listenerName = null;
			mbs = null;
		}
		catch (MalformedObjectNameException mex) {
			System.err.println("MalformedObjectNameException: error registering listener:" + anMBeanListenerLookupName + 
					" to MBeans " + anMBeanLookupName + ": " + mex.getMessage());
			throw new MBeanException(mex);
		}
		catch (InstanceNotFoundException iex) { 
	        System.err.println("InstanceNotFoundException: error registering listener:" + anMBeanListenerLookupName + 
	        		" to " + anMBeanLookupName + 
	            ": " + iex.getMessage());
	        throw new MBeanException(iex);      
	    }
	}	
	
	
	/**
	 * @param anMBeanListenerIdName
	 * @param iListenerType
	 * @param anMBeanIdName
	 * @param iType
	 * @throws MBeanException
	 */
	public static void removeListener(String anMBeanListenerIdName, InstrumentType iListenerType,
	                                  String anMBeanIdName, InstrumentType iType)
		throws MBeanException {
		
		String anMBeanLookupName = getMBeanLookupName(iType, anMBeanIdName);
		String anMBeanListenerLookupName = getMBeanLookupName(iListenerType,anMBeanListenerIdName);
		
		try {
			
			ObjectName name = new ObjectName("com.brivatec.mBeans" + ":type=" + anMBeanLookupName);
			ObjectName listenerName = new ObjectName("com.brivatec.mBeans" + ":type=" + anMBeanListenerLookupName);
			MBeanServer mbs = getMBeanServer();
			
			// This form removes every registration of the listener on the source, whatever filter
			// or callback it was added with; ListenerNotFoundException results if there is none.
			mbs.removeNotificationListener(name, listenerName);
			
			name = null;
			listenerName = null;
			mbs = null;
		}
		catch (MalformedObjectNameException mex) {
			System.err.println("MalformedObjectNameException: error removing listener:" + anMBeanListenerLookupName + 
					" from MBeans " + anMBeanLookupName + ": " + mex.getMessage());
			throw new MBeanException(mex);
		}
		catch (InstanceNotFoundException iex) { 
	        System.err.println("InstanceNotFoundException: error removing listener:" + anMBeanListenerLookupName + 
	        		" from " + anMBeanLookupName + ": " + iex.getMessage());
	        throw new MBeanException(iex);      
	    }
		catch (ListenerNotFoundException lex) { 
	        System.err.println("ListenerNotFoundException: error removing listener:" + anMBeanListenerLookupName + 
	        		" from " + anMBeanLookupName + ": " + lex.getMessage());
	        throw new MBeanException(lex);      
	    }
	}
	
	
	/**
	 * 
	 * @param anMBeanIdName
	 * @param iType
	 * @param notif
	 * @throws MBeanException
	 */
	public static void forwardNotification(String anMBeanIdName, InstrumentType iType, 
			                               Notification notif)
		throws MBeanException {
		
		try {
			
			// For example, AGENT with "FaultManager" targets
			// "com.brivatec.mBeans:type=AGENT_FaultManager".
			String anMBeanLookupName = getMBeanLookupName(iType,anMBeanIdName);
			
			ObjectName name = new ObjectName("com.brivatec.mBeans" + ":type=" + anMBeanLookupName);
			MBeanServer mbs = getMBeanServer();
			
			 Object[] params = {notif};
		     String[] sigs = {"javax.management.Notification"};
		     // The target must expose an operation named forwardNotification taking one
		     // javax.management.Notification, otherwise the server throws ReflectionException; an
		     // exception from inside that operation arrives as MBeanException and is rethrown
		     // unchanged.
		     mbs.invoke(name, "forwardNotification", params, sigs);
			
			name = null;
			mbs = null;
			params = null;
			sigs = null;
	    }
		catch (MBeanException mex) {
			System.err.println("MBeanException: error sending Notification MBean" + anMBeanIdName  + 
					": " + mex.getMessage());
			throw mex;
		}
		catch (InstanceNotFoundException inex) {
			System.err.println("MBeanException: InstanceNotFoundException error sending Notification MBean" + anMBeanIdName  + 
					": " + inex.getMessage());
			throw new MBeanException(inex);      
		}
		catch (ReflectionException rex) {
			System.err.println("MBeanException: ReflectionException error sending Notification MBean" + anMBeanIdName  + 
					": " + rex.getMessage());
			throw new MBeanException(rex); 
		}
		catch (MalformedObjectNameException mfex) {
			System.err.println("MalformedObjectNameException: error sending Notification MBean" + anMBeanIdName  + 
					":  " + mfex.getMessage());
			throw new MBeanException(mfex);      
	    }
	}	
	
	
	/////////////////////////////// Members
	
	
	
	// main mbean server
	private static MBeanServer theMBeanServer = null;
	
	
	
	/////////////////////////////// Methods
	
	
	
	/**
	 * Lazily obtain the platform MBean server.
	 * @return the MBean server
	 */
	private static MBeanServer getMBeanServer( ) {
		
		// ManagementFactory returns the same platform server on every call, so caching it only
		// saves the lookup, and two threads racing here store the same instance.
		if (null == theMBeanServer) {
		    theMBeanServer = ManagementFactory.getPlatformMBeanServer();
		}
		
		return theMBeanServer;
	}
	
	
	/**
	 * 
	 * @param iType
	 * @param anMBeanId
	 * @return lookup name of the form TYPE_id
	 */
	private static String getMBeanLookupName(InstrumentType iType,
			                                 String anMBeanId) {
		
		// A null iType throws NullPointerException, which none of the callers catch; a null id
		// yields the text null, for example AGENT_null.
		return iType.toString() + "_" + anMBeanId;
	}
}
