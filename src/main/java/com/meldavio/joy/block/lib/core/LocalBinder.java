/*
 * Binder holding a FunctionService so clients in the same process can reach it.
 */
package com.meldavio.joy.block.lib.core;

import android.os.Binder;

public class LocalBinder extends Binder {
	final FunctionService service;
	public LocalBinder(FunctionService service) {
		this.service	=	service;
	}
}
