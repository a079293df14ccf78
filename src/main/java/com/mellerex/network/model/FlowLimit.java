/*
 * Upload counter for one calendar month, which NetAccesser.postUrlRequest reads, resets and writes
 * back.
 */
package com.mellerex.network.model;

public class FlowLimit {

	/**
	 * Month number from 1 to 12, taken as Calendar.MONTH plus one.
	 */
	public int month;
	/**
	 * Counts only the gzip-compressed request bodies, not the responses.
	 */
	public long bytesUsed;

	public FlowLimit() {
		super();
	}

}
