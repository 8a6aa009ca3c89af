package com.brivatec.invobroker.struts.actions;

import java.util.Hashtable;

/**
 * <p>Description: An Action factory, that is, something that knows how to manufacture Actions.
 *                 Maintains a cache of previously-used actions.</p>
 */

public class ActionFactory
{
	// Cache of existing actions
	private Hashtable actions = new Hashtable();

	public Action getAction(String cName,
							ClassLoader cLoader)
	throws ClassNotFoundException, IllegalAccessException, InstantiationException
	{
		// See if the action exists
		Action action = (Action) actions.get(cName);

		// If the action doesn't exist yet, then make one and cache it
		if( null == action )
		{
			Class c = cLoader.loadClass(cName);
			action = (Action) c.newInstance();

			// Cache the newly instantiated action for later use
			actions.put(cName, action);
		}

		// Return the action
		return action;
	}
}//ActionFactory
