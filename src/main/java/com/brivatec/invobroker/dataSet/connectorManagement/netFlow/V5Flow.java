/*
 * Reads and writes the fields of one 48-byte version 5 record in place, at offset in the shared
 * array, through the unsigned big-endian helpers of ByteUtil. Setters change that array itself, so
 * every view of the same buffer sees the change, while getData returns a separate copy.
 */
package com.brivatec.invobroker.dataSet.connectorManagement.netFlow;

import com.brivatec.invobroker.dataSet.connectorManagement.netFlow.util.ByteUtil;

/**
 * NetFlow version 5 flow record, 48 bytes: srcaddr 0, dstaddr 4, nexthop 8, input 12, output 14,
 * dPkts 16, dOctets 20, first 24, last 28, srcport 32, dstport 34, tcp_flags 37, prot 38, tos 39,
 * src_as 40, dst_as 42, src_mask 44, dst_mask 45.
 */
public class V5Flow extends Flow {

	/**
	 * At least LENGTH bytes must follow offset, or getData's arraycopy throws
	 * IndexOutOfBoundsException.
	 */
	public static final int LENGTH = 48;

	public byte[] getData() {
		byte[] copy = new byte[LENGTH];
		System.arraycopy(data, offset, copy, 0, LENGTH);
		return copy;
	}

	public long getSrcAddr() {
		return ByteUtil.getULong(data, offset);
	}

	public long getDstAddr() {
		return ByteUtil.getULong(data, offset + 4);
	}

	public int getInputIf() {
		return ByteUtil.getUShort(data, offset + 12);
	}

	/**
	 * Returned as long so counts above 2147483647 stay positive.
	 */
	public long getDPkts() {
		return ByteUtil.getULong(data, offset + 16);
	}

	/**
	 * Only the low 32 bits are stored; for example 0x100000005 reads back as 5.
	 */
	public void setDPkts(long pkts) {
		ByteUtil.setULong(data, offset + 16, pkts);
	}

	public long getDOctets() {
		return ByteUtil.getULong(data, offset + 20);
	}

	public void setDOctets(long octets) {
		ByteUtil.setULong(data, offset + 20, octets);
	}

	public long getLast() {
		return ByteUtil.getULong(data, offset + 28);
	}

	public void setLast(long last) {
		ByteUtil.setULong(data, offset + 28, last);
	}

	public int getSrcPort() {
		return ByteUtil.getUShort(data, offset + 32);
	}

	public int getDstPort() {
		return ByteUtil.getUShort(data, offset + 34);
	}

	public int getProt() {
		return ByteUtil.getUByte(data, offset + 38);
	}

	public int getTOS() {
		return ByteUtil.getUByte(data, offset + 39);
	}
}
