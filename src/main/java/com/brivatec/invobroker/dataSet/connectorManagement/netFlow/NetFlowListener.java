package com.brivatec.invobroker.dataSet.connectorManagement.netFlow;

import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.log.InvobrokerLogger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the NetFlow datagrams of all exporters on the UDP port given by NETFLOW_PORT in the
 * settings file, and hands each one, trimmed to its length, to every handler whose source is the
 * sender. Datagrams from other senders are counted and dropped. The socket is open while at least
 * one handler is registered.
 */
public class NetFlowListener implements Runnable {

	public static final String PORT_PARAM = "NETFLOW_PORT";

	private static NetFlowListener instance = null;

	private List<FlowHandlerIf> handlers = new CopyOnWriteArrayList<FlowHandlerIf>();
	private DatagramSocket socket = null;

	public static synchronized NetFlowListener getInstance() {
		if (instance == null) {
			instance = new NetFlowListener();
		}
		return instance;
	}

	/**
	 * Registers a handler, opening the socket first if none is open.
	 * @throws IllegalStateException if the port cannot be opened.
	 */
	public synchronized void addFlowHandler(FlowHandlerIf handler) {
		if (socket == null) {
			int port = ConfigurationManager.getConfigFileIntValue(PORT_PARAM);
			try {
				socket = new DatagramSocket(port);
			} catch (Exception e) {
				throw new IllegalStateException("NetFlow listener cannot open UDP port " + port + " (" + PORT_PARAM + ")", e);
			}
			Thread t = new Thread(this, "NetFlowListener:" + port);
			t.setDaemon(true);
			t.start();
		}
		handlers.add(handler);
	}

	/**
	 * Unregisters a handler; the last one closes the socket.
	 */
	public synchronized void removeFlowHandler(FlowHandlerIf handler) {
		handlers.remove(handler);
		if (handlers.isEmpty() && socket != null) {
			socket.close();
			socket = null;
		}
	}

	public void run() {
		DatagramSocket s = socket;
		byte[] buffer = new byte[65535];
		while (!s.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				s.receive(packet);
			} catch (SocketException e) {
				break; // closed by removeFlowHandler
			} catch (IOException e) {
				InvobrokerLogger.getExistingLogger(InvobrokerLogger.IGM_LOG_NAME).error("NetFlowListener.run", e);
				continue;
			}
			byte[] data = null; // copied once, for the first handler of its exporter
			for (FlowHandlerIf handler : handlers) {
				if (packet.getAddress().equals(handler.getSource())) {
					if (data == null) {
						data = Arrays.copyOf(buffer, packet.getLength());
					}
					handler.put(data);
				}
			}
			if (data == null) {
				InvobrokerLogger.getExistingLogger(InvobrokerLogger.IGM_LOG_NAME).warn("NetFlowListener: datagram from unknown exporter " + packet.getAddress() + " dropped");
			}
		}
	}
}
