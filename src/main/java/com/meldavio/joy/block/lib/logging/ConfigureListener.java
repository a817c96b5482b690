/*
 * Callback that receives changed configuration as a JSONObject for implementers to apply.
 */
package com.meldavio.joy.block.lib.logging;

import org.json.JSONObject;

public interface ConfigureListener
{
	public void configureChanged(JSONObject jsonObject);
}
