/*
 * Orders actions by scheduled time, earliest first; the long difference is reduced to its sign, so
 * large gaps still give -1, 0 or 1.
 */
package com.meldavio.joy.block.lib.core;

import java.util.Comparator;

class AdMessageComparator implements Comparator{
	final FunctionService service;
	AdMessageComparator(FunctionService service) {
		this.service	=	service;
	}
	public int compareTime(Action c1, Action c2) {
		long diff	=	c1.time-c2.time;
		return (int)Math.signum(diff);
	}		
	@Override
	public int compare(Object c1,Object c2) {
		return compareTime((Action)c1,(Action)c2);
	}
}
