package com.brivatec.invobroker.dataSet.connectorManagement.netFlow.util;

/**
 * Unsigned big-endian (network order) reads and writes of 1, 2 and 4 byte values.
 */
public class ByteUtil {

	public static int getUByte(byte[] data, int offset) {
		return data[offset] & 0xff;
	}

	public static int getUShort(byte[] data, int offset) {
		return ((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff);
	}

	/**
	 * Reads 4 bytes as an unsigned 32-bit value.
	 */
	public static long getULong(byte[] data, int offset) {
		return ((long) getUShort(data, offset) << 16) | getUShort(data, offset + 2);
	}

	public static void setUByte(byte[] data, int offset, int value) {
		data[offset] = (byte) value;
	}

	public static void setUShort(byte[] data, int offset, int value) {
		data[offset] = (byte) (value >> 8);
		data[offset + 1] = (byte) value;
	}

	/**
	 * Writes the low 32 bits of the value in 4 bytes.
	 */
	public static void setULong(byte[] data, int offset, long value) {
		setUShort(data, offset, (int) (value >> 16));
		setUShort(data, offset + 2, (int) value);
	}
}
