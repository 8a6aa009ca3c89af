package com.brivatec.invobroker.dataSet.connectorManagement.netFlow.net;

/**
 * IPv4 address helpers.
 */
public class IpAddr {

	/**
	 * Dotted quad of a 32-bit address, for example 0x7f000001 gives "127.0.0.1".
	 */
	public static String toString(long ipv4) {
		return ((ipv4 >> 24) & 0xff) + "." + ((ipv4 >> 16) & 0xff) + "." + ((ipv4 >> 8) & 0xff) + "." + (ipv4 & 0xff);
	}
}
