package com.brivatec.invobroker.dataSet.connectorManagement;

import CosEventComm.Disconnected;

import CosNotification.EventType;
import CosNotification.StructuredEvent;

import CosNotifyComm.InvalidEventType;
import CosNotifyComm.SequencePushConsumerOperations;

/**
 * Receives structured events pushed in sequences by the notification IRP
 * and forwards them to the connector.
 */
class SequencePushConsumerImpl implements SequencePushConsumerOperations {
	
	/**
	 * Counts every event delivered, including those whose forwarding failed, because it is added
	 * before the loop.
	 */
	private int iterCount = 0;
	private NotifIrpConnector connector;
		
	public SequencePushConsumerImpl(NotifIrpConnector connector) {
		this.connector = connector;			
	}
	
	/**
	 * Synchronized, so batches are forwarded one at a time and iterCount stays consistent. A
	 * Throwable for one event is logged, the rest of the batch is still forwarded, and it is not
	 * passed back to the supplier.
	 */
	public synchronized void push_structured_events(StructuredEvent[] seSeq) throws Disconnected {
		System.out.println("SequencePushConsumerImpl.push_structured_events() is called");
		iterCount += seSeq.length;
   		for (int i = 0; i < seSeq.length; i++) {
			try {
   				connector.receiveEvent(seSeq[i]);
   			}
			catch(Throwable e) {
				// errors while handling an event are logged and the next event is handled
				System.err.println("SequencePushConsumerImpl: event " + i + " of " + seSeq.length + " could not be forwarded: " + e);
				e.printStackTrace();
			}
   		}
	}

	/**
	 * Prints the running total, then hands the disconnect to the connector.
	 */
	public void disconnect_sequence_push_consumer() {
		System.out.println("SequencePushConsumerImpl.disconnect_sequence_push_consumer() ...");
		System.out.println("Total alarms received: " +iterCount );
		connector.disconnect();
	}

	public void offer_change(EventType[] added, EventType[] removed)
			throws InvalidEventType {
	}

}
