package com.meldavio.joy.block.lib.core;

/**
 * One piece of work for FunctionService: what to do, its parameters and when it is due.
 */
public class Action {
	// {image url, Message or null}: download an image into the cache
	public static final int TYPE_IMAGE = 1;
	// {data url, version}: download the ad data
	public static final int TYPE_DATA = 2;
	// {Boolean connected}: queue a message ad or a data ad
	public static final int TYPE_READY_AD = 3;
	// {Boolean force, Map table}: post a message ad notification
	public static final int TYPE_MESSAGE_AD = 4;
	// {Boolean force, String package}: post a data ad notification
	public static final int TYPE_DATA_AD = 5;
	public static final int ACTION_COUNTRY_LOOKUP = 6;
	public static final int ACTION_STATUS_REPORT = 7;

	public int type;
	public Object[] params;
	// when it is due, in System.currentTimeMillis terms; 0 means at once
	public long time;
}
