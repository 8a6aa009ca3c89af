package com.brivatec.invobroker.dataSet.connectorManagement.netFlow;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the NetFlow handlers of one exporter. Datagrams given to put wait in a queue of at most
 * fifoSize entries, and one worker thread hands them to handle in arrival order; a datagram that
 * finds the queue full is counted and dropped.
 */
public abstract class FlowHandler implements FlowHandlerIf {

	protected FlowHeader header;
	protected FlowCache cache;

	protected long totalPackets = 0;
	protected long validPackets = 0;
	protected long droppedPackets = 0;
	protected long totalFlows = 0;
	protected long filteredFlows = 0;

	protected Filter[] filters = new Filter[0];
	protected Accountant[] accountants = new Accountant[0];

	private InetAddress source;
	private int fifoSize;
	private int queued = 0;
	private JobQueue fifo = new JobQueue();
	private Worker worker;

	public FlowHandler(InetAddress source, int fifoSize) {
		this.source = source;
		this.fifoSize = fifoSize;
	}

	public abstract int getVersion();

	public abstract int getHeaderSize();

	public abstract int getFlowSize();

	public abstract int getMaxFlowsPerPacket();

	public abstract boolean checkHeader(FlowHeader header);

	/**
	 * Reads one datagram into the flow storage.
	 */
	public abstract boolean handle(Object element);

	/**
	 * Writes the stored flows to a CSV file, clears the storage and returns the file name.
	 */
	public abstract String getOutputCSVfile();

	public Map getStatistics() {
		Map statistics = new HashMap();
		statistics.put("total packets", new Long(totalPackets));
		statistics.put("valid packets", new Long(validPackets));
		statistics.put("dropped packets", new Long(droppedPackets));
		statistics.put("total flows", new Long(totalFlows));
		statistics.put("filtered flows", new Long(filteredFlows));
		return statistics;
	}

	public InetAddress getSource() {
		return source;
	}

	public int getMaxPacketSize() {
		return getHeaderSize() + getMaxFlowsPerPacket() * getFlowSize();
	}

	public int getQueueSize() {
		return fifoSize;
	}

	public void put(final Object packet) {
		synchronized (this) {
			if (queued >= fifoSize) {
				droppedPackets++;
				return;
			}
			queued++;
			if (worker == null) {
				worker = new Worker(fifo);
				Thread t = new Thread(worker, toString());
				t.setDaemon(true);
				t.start();
			}
		}
		fifo.put(new Runnable() {
			public void run() {
				synchronized (FlowHandler.this) {
					queued--;
				}
				handle(packet);
			}
		});
	}

	public synchronized void destroy() {
		if (worker != null) {
			worker.pleaseStop();
			// wakes the worker so that it sees the stop
			fifo.put(new Runnable() {
				public void run() {
				}
			});
			worker = null;
		}
		for (int i = 0; i < filters.length; i++)
			filters[i].destroy();
		for (int i = 0; i < accountants.length; i++)
			accountants[i].destroy();
	}

	public synchronized void addFilter(Filter filter) {
		Filter[] f = new Filter[filters.length + 1];
		System.arraycopy(filters, 0, f, 0, filters.length);
		f[filters.length] = filter;
		filters = f;
	}

	public synchronized void addAccountant(Accountant accountant) {
		Accountant[] a = new Accountant[accountants.length + 1];
		System.arraycopy(accountants, 0, a, 0, accountants.length);
		a[accountants.length] = accountant;
		accountants = a;
	}
}
