package com.zenlenix.soccer.support;

/**
 * The kinds of a bank transaction as the bank screen hands them on.
 */
public class ByteFlags {
	/** A deposit. */
	public static final Byte byteOne = Byte.valueOf((byte) 1);
	/** A withdrawal. */
	public static final Byte byteTwo = Byte.valueOf((byte) 2);
}
