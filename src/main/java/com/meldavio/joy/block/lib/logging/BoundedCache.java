/*
 * Caps the entries at maxSize with an access-ordered LruMap, so each get refreshes an entry and
 * each put past the limit drops the least recently used one. get and put lock on the map itself.
 */
package com.meldavio.joy.block.lib.logging;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class BoundedCache
{	
	private final int spareCapacity = 0;
	private LinkedHashMap map;
	int maxSize;
	List evicted;
	
	public BoundedCache(int maxSize)
	{
		initialize(maxSize, 0);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void initialize(final int maxSize, int spareCapacity)
	{
		this.maxSize = maxSize;
		
		if(spareCapacity > 0)
			evicted = new ArrayList(spareCapacity); 			
		
	  // The map is sized so that maxSize entries stay under the 0.75 load factor: 60 gives
	  // ceil(80) + 1 = 81.
	  int initialCapacity = (int) Math.ceil(maxSize / 0.75F) + 1;
		
		map = new LruMap<Object, Object>(this, initialCapacity, 0.75F, true);
	}

	public int getSpareCapacity()
	{
		return spareCapacity;
	}    

	public Object get(Object key) {
		
		synchronized (map) {
			Object value = map.get(key);			
			return value;
		}
		
	}
	
	public void put(Object key, Object value) {
		
		synchronized (map) {
			map.put(key, value);
		}
		
	}

}
