/*
 * Three display modes, each carrying a fixed int code in value.
 */
package com.meldavio.joy.block.lib.widget.animation;

public enum DisplayMode{
	WAIT_FINISH(0), SYNC_DECODER(1),COVER(2);
	final int value;
	private DisplayMode(int value){
		this.value=value;
	}
}
