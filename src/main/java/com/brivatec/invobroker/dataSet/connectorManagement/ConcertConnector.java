/*
 * Pulls alarm notifications over RMI from a remote ImsManagerIF found with Naming.lookup on the
 * connector URI. openResourceConnection reuses the held connection when a getAlarmList probe
 * succeeds and otherwise looks it up again; getData fetches through getConnection and, on any
 * failure, drops the connection and returns an empty array. RMI_FAILURE faults are raised on
 * failed lookups, probes and fetches and cleared on success; the write operations do nothing.
 */
package com.brivatec.invobroker.dataSet.connectorManagement;

import com.brivatec.invobroker.dataSet.imsUri.interpreter.ImsUriInterpreter;
import com.brivatec.invobroker.imsManager.ImsManagerIF;
import com.brivatec.mBeans.FaultManager;

import java.net.URI;
import java.rmi.Naming;

import javax.management.Notification;

public class ConcertConnector extends Connector {

    public ConcertConnector(URI uri) {

         super(uri);
    }

    /**
     * If no connection could be opened, ims is null and the call throws inside the try, taking the
     * same failure path; clearing connection makes the next call look the service up again.
     */
    @Override
    public Object getData() {
    	ImsManagerIF ims = getConnection();
    	Notification[] alarms = new Notification[0];
    	try {
			alarms = ims.getAlarmList();
		} catch (Exception e) {
			FaultManager.instance.createAlarm(this.getFdn(), FaultManager.RMI_FAILURE, "get data error " + e.getMessage() + " " + uri.toString());
			connection = null;
			return alarms;
		}
		FaultManager.instance.clearAlarm(this.getFdn(), FaultManager.RMI_FAILURE);
        return alarms;
    }
    

    @Override
    public void putData(Object data, ImsUriInterpreter anInterpreter) {}

    @Override
    public void addData(Object aData, boolean shouldUpdate, ImsUriInterpreter anInterpreter) {}

    @Override
    public void updateData(Object aData, boolean shouldAdd, ImsUriInterpreter anInterpreter) {}

    @Override
    public void removeData(Object aData, ImsUriInterpreter anInterpreter) {}

    /**
     * The probe fetches the full alarm list and discards it; a failure raises the fault, and
     * clearing is left to the success paths of getData and openResourceConnection.
     */
    @Override
    protected boolean authenticateResourceConnection(Object aConnection) {
        ImsManagerIF ims = (ImsManagerIF) aConnection;
        try {
            ims.getAlarmList();
        } catch (Exception e) {
			FaultManager.instance.createAlarm(this.getFdn(), FaultManager.RMI_FAILURE, "authenticate connection error " + e.getMessage() + " " + uri.toString());
            return false;
        }
        return true;
    }

    @Override
    protected void closeResourceConnection() {
        connection = null;
    }

    @Override
    protected Object openResourceConnection() {

        if (connection != null) {
            if (authenticateResourceConnection(connection))
            {
                return connection;
            }
        }

        try {
			connection = (ImsManagerIF) Naming.lookup(uri.toString());		
		} catch (Exception e) {
			FaultManager.instance.createAlarm(this.getFdn(), FaultManager.RMI_FAILURE, "open connection error " + e.getMessage() + " " + uri.toString());
			return null;
		}
        if (!authenticateResourceConnection(connection))
            return null;
		FaultManager.instance.clearAlarm(this.getFdn(), FaultManager.RMI_FAILURE);
        return connection;
    }

    /**
     * Opens lazily: an existing reference is returned without a probe; otherwise the result of
     * openResourceConnection is returned, which may be null.
     */
    protected ImsManagerIF getConnection()
    {
        return (connection != null) ? (ImsManagerIF) connection : (ImsManagerIF) openResourceConnection();
    }
    
}
