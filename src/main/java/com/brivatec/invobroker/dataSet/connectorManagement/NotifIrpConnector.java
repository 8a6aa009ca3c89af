/*
 * Acts as a CORBA client and push consumer for a notification IRP. The constructor starts an ORB,
 * activates the root POA and registers a SequencePushConsumerImpl whose reference is later handed
 * to the server. openResourceConnection reads an IOR from the data set URL, resolves the IRP
 * object by name in that naming context and returns it as the connection. subscribe then attaches
 * the consumer and stores the subscription id, which the status checks and the detach in
 * closeResourceConnection use. Pushed events return through receiveEvent to the controller, so
 * setController must be called before delivery starts.
 */
package com.brivatec.invobroker.dataSet.connectorManagement;

import CosNotification.StructuredEvent;

import CosNotifyComm.SequencePushConsumer;
import CosNotifyComm.SequencePushConsumerPOATie;

import NotificationIRPConstDefs.SubscriptionStateHolder;

import NotificationIRPSystem.AlreadySubscribed;
import NotificationIRPSystem.InvalidParameter;
import NotificationIRPSystem.NotificationIRPOperations;
import NotificationIRPSystem.NotificationIRPOperationsHelper;

import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.DataSetParams;
import com.brivatec.invobroker.event.FmIrpInputController;
import com.brivatec.mBeans.FaultManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StringHolder;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * The NotifIrpConnector implements a client end of the connection between
 * the Invobroker and a NotifIrp server. 
 */
public class NotifIrpConnector extends Connector {
	
	ORB orb;
	private FmIrpInputController controller;

	SequencePushConsumerImpl consumer;
	SequencePushConsumer consumerIor;
	private String subscriptionId;


	public void setController(FmIrpInputController controller) {
		this.controller = controller;
	}

	public NotifIrpConnector(URI uri) {
		super(uri);
		orb = ORB.init(new String[] { }, null);
		try {	
			 //  Create the POA so that the PushConsumer can be activated.
			POA rootpoa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
			// The root POA manager has to be active before the consumer servant registered below
			// can receive the server's pushes.
			rootpoa.the_POAManager().activate();

			consumer = new SequencePushConsumerImpl(this);
			SequencePushConsumerPOATie consumerTie = new SequencePushConsumerPOATie(consumer, rootpoa);
			// _this implicitly activates the tie on the root POA and yields the consumer reference
			// that attach_push and detach pass to the server.
			consumerIor  = consumerTie._this(orb);

			System.out.println("SequencePushConsumerImpl ready and waiting ...");
		}
		catch (Exception e) {
		}
	}
	
	void receiveEvent(StructuredEvent se) {
		controller.receiveEvent(se); //forward event to decoder and receiver engine 
	}

	void disconnect()
	{
	}

	protected Object openResourceConnection() throws ConnectorException {
		try {
			DataSetParams dp = getDsMO().getDataSetParams();
			// getIor returns the last line of the URL's content that contains IOR:, and that line
			// is taken as the naming service reference.
			String ior = getIor(dp.getDataSetUriString());
			org.omg.CORBA.Object objRef = orb.string_to_object(ior);
			NamingContextExt ncRef = NamingContextExtHelper.narrow(objRef);
			String name = dp.getDataSetSchemaFile(); // naming context
			// The schema-file field holds the stringified name of the IRP object within the naming
			// context, and the narrowed object is returned as the connection.
			return NotificationIRPOperationsHelper.narrow(ncRef.resolve_str(name));
		}
		catch(Exception e) {
			System.out.println("ERROR NotifIrpConnector.openResourceConnection: " + e);
			e.printStackTrace(System.out);
			FaultManager.instance.createAlarm(getFdn(), FaultManager.CORBA_COMM_FAILURE, e.getMessage() + " "+uri.toString());
			log.error("Error in NotifIrpConnector openResourceConnection: " + e.toString());
			throw new ConnectorException(e);
		}
	}

	protected void closeResourceConnection() {
		System.out.println("Calling detach ... ");
		try {
			// Detach uses the current subscriptionId. Any failure, including having no connection,
			// is caught, so the two fields below are still reset.
			getIrpIor().detach(consumerIor,subscriptionId);
		}
		catch(Exception e){
			
		}
		
		subscriptionId = null;
		connection = null;
	}

	protected boolean authenticateResourceConnection(Object aConnection) {
		NotificationIRPOperations notifIrpImpl = (NotificationIRPOperations)aConnection;
		try {
			notifIrpImpl.get_notification_IRP_version();
			return true;
		} catch(Exception e) {
			return false;
		}
	}

	private String getIor(String urlStr) throws Exception {
		String ior = null;
		BufferedReader in = null;
		try {
			URL url = new URL(urlStr);

			in = new BufferedReader(
					new InputStreamReader(url.openStream()));
			String str;
			while ((str = in.readLine()) != null) {
				// Each matching line overwrites the previous one, so the last line containing IOR:
				// wins and is taken whole. With no such line, null is returned.
				if (str.indexOf("IOR:") != -1) {
					ior = str;
				}
			}
			in.close();
		} catch(Exception e) {
			System.out.println("ERROR : " + e);
			e.printStackTrace(System.out);
			throw e;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ce) {
				}
			}
		}
		System.out.println("ior: " + ior);
		return ior;
	}

	public boolean isSubscribed() {
		// Reflects only the locally held id; the server's view is checked by isSubscriptionOk.
		return subscriptionId != null;
	}
	
	private NotificationIRPOperations getIrpIor() {
		return (NotificationIRPOperations)connection;
	}

	public void subscribe() throws Exception {
		openConnection(); 
		String filter = "";
		int time_tick = 15; //heart beat 0 - do not send heart beats, 15 - send heart beats every 15 minutes
		String [] notification_category_set =   {"1f1"};
		try {
			System.out.println("Calling attach_push ... ");
			// The returned id is needed by detach and get_subscription_status, and the consumer
			// reference tells the server where to push events.
			subscriptionId = getIrpIor().attach_push(consumerIor,time_tick, notification_category_set,filter);
			FaultManager.instance.clearAlarm(getFdn(), FaultManager.CORBA_COMM_FAILURE);
			System.out.println("Subscription Id: "+subscriptionId);
		}
		catch(AlreadySubscribed a) {
			// On AlreadySubscribed the error is only logged, and subscriptionId keeps its previous
			// value.
			log.error("NotifIrpConnector.subscribe: AlreadySubscribed!");
		}
		catch(Exception e) {
			handleException(e);
		}
	}
	
	/**
	 * Retries once: the first generic failure clears connection, and the loop calls openConnection
	 * again. A second failure goes to handleException, which throws and ends the loop.
	 * InvalidParameter returns an empty array, which isSubscriptionOk treats as a lost
	 * subscription.
	 */
	public String [] getSubscriptionStatus() throws Exception { 
		boolean retryOnce = true;
		while(true) {
			openConnection();
			StringHolder filter_in_effect = new StringHolder();
			SubscriptionStateHolder subscription_state = new SubscriptionStateHolder();
			IntHolder time_tick_in_effect = new IntHolder();
			try {
				String [] categories = getIrpIor().get_subscription_status(subscriptionId,filter_in_effect,subscription_state,time_tick_in_effect);
				FaultManager.instance.clearAlarm(getFdn(), FaultManager.CORBA_COMM_FAILURE);
				return categories;
			}
			catch(InvalidParameter ip) { //assume subscription gone
				return new String [0];
			}
			catch(Exception e) {
				connection = null;
				if(retryOnce) {
					retryOnce = false;
				}
				else {
					handleException(e);
				}
			}		
		}
	}

	
	public boolean isSubscriptionOk() throws Exception {
		String [] categories = getSubscriptionStatus();
		for(int i=0; i<categories.length; i++) {
			// The subscription counts as healthy only if the category requested in subscribe is
			// still reported.
			if(categories[i].equals("1f1")) 
				return true;
		}
		// Clearing the id makes isSubscribed return false until the next successful subscribe.
		subscriptionId = null; //assume subscription gone
		log.error("NotifIrpConnector.isSubscriptionOk() subscription lost!");
		return false;
	}
	
	/**
	 * Always throws, after raising the communication-failure alarm for this connector; a later
	 * successful subscribe or status call clears that alarm.
	 */
	private void handleException(Exception e) throws Exception {
		FaultManager.instance.createAlarm(getFdn(), FaultManager.CORBA_COMM_FAILURE, e.getMessage() + " "+uri.toString());
		log.error("Error in NotifIrpConnector: " + e.toString(), e);
		throw new ConnectorException(e);
	}

	/**
	 * Same attach as subscribe but without alarm handling, so every exception, AlreadySubscribed
	 * included, reaches the caller.
	 */
	public void subscribe_Old() throws Exception {
		openConnection(); 
		String filter = "";
		int time_tick = 15; //heart beat 0 - do not send heart beats, 15 - send heart beats every 15 minutes
		String [] notification_category_set =   {"1f1"};
			System.out.println("Calling attach_push ... ");
			subscriptionId = getIrpIor().attach_push(consumerIor,time_tick, notification_category_set,filter);
			System.out.println("Subscription Id: "+subscriptionId);
	}

	
	public boolean isSubscriptionOk_Old() throws Exception {
			openConnection();
			StringHolder filter_in_effect = new StringHolder();
			SubscriptionStateHolder subscription_state = new SubscriptionStateHolder();
			IntHolder time_tick_in_effect = new IntHolder();
			getIrpIor().get_subscription_status(subscriptionId,filter_in_effect,subscription_state,time_tick_in_effect);
				return true;
	}

	/**
	 * Returns the text before the earlier of the '^' and '*' markers. For example, "rep_*.csv"
	 * gives "rep_" and "x*y^z" gives "x". A marker at index 0 gives an empty prefix, and a name
	 * with no marker is returned whole.
	 */
	protected String getPrefix(String fileName) {
		String prefix = fileName;
		int timeIndex = -1;
		int wildIndex = -1;
		
		int len = fileName.length();
		for(int i=0; i<len; i++) {
			char c = fileName.charAt(i);
			if(c == '^') {
				timeIndex = i;
				if(wildIndex != -1)
					break;
			}
			else if(c =='*') {
				wildIndex = i;
				if(timeIndex != -1)
					break;
			}
		}
		if(timeIndex==0 || wildIndex==0)
			prefix = "";
		else if(timeIndex==-1 && wildIndex!=-1) {
			prefix = fileName.substring(0,wildIndex);
		}
		else if(timeIndex!=-1 && wildIndex==-1) {
			prefix = fileName.substring(0,timeIndex);
		}
		else if(timeIndex!=-1 && wildIndex!=-1) {
			prefix = (timeIndex < wildIndex) ? fileName.substring(0,timeIndex) : fileName.substring(0,wildIndex);
		}
		
		return prefix;
	}
	
	
	protected String[] getPrefixSuffix(String fileName) {
		String[] prefSuff = {"",""};
		int timeIndex = -1;
		int wildIndex = -1;
		
		int len = fileName.length();
		for(int i=0; i<len; i++) {
			char c = fileName.charAt(i);
			if(c == '^') {
				timeIndex = i;
				if(wildIndex != -1)
					break;
			}
			else if(c =='*') {
				wildIndex = i;
				if(timeIndex != -1)
					break;
			}
		}
		
		// With neither marker, the whole name is the prefix and the suffix stays empty.
		if(timeIndex == wildIndex)
			prefSuff[0] = fileName;
		else if(timeIndex < wildIndex) {
			// The prefix ends at the earlier marker, the suffix starts after '*', and any text
			// between the markers is dropped: "rep_^_*.csv" gives "rep_" and ".csv", as does
			// "rep_*.csv".
			prefSuff[0] = (timeIndex == -1) ? fileName.substring(0, wildIndex) : fileName.substring(0,timeIndex);
			prefSuff[1] = fileName.substring(wildIndex+1);			
		}
		else {
			// Here '*' comes earlier or is absent, so the suffix follows '^': "rep_^.csv" gives
			// "rep_" and ".csv".
			prefSuff[0] = (wildIndex==-1) ? fileName.substring(0,timeIndex) :fileName.substring(0,wildIndex);
			prefSuff[1] = fileName.substring(timeIndex+1);
		}

		return prefSuff;
	}

	
	
	
}
