/*
 * Maps a status name to true only when it names ACTIVE; null gives false.
 */
package com.meldavio.joy.block.lib.logging;

public enum AdStatus {
	
	ACTIVE, UNUSED, NONE;
	
	public static boolean isActive(String nameStr) {
		if(nameStr != null)
		{
			AdStatus adStatus = AdStatus.valueOf(nameStr);			
		
			if(adStatus == ACTIVE)
			{
				return true;
			}
		}
		return false;
	}
	
}
