/*
 * LinkedHashMap that, after each insert, drops its eldest entry once size exceeds the owner's
 * maxSize. It saves the dropped value to the owner's evicted list only while spare capacity
 * permits.
 */
package com.meldavio.joy.block.lib.logging;

import java.util.LinkedHashMap;
import java.util.Map;

class LruMap<K, V> extends LinkedHashMap<K, V>
{
	final BoundedCache owner;
	
	LruMap(BoundedCache owner, int initialCapacity, float loadFactor, boolean accessOrder)
	{
		super(initialCapacity, loadFactor, accessOrder);
		this.owner = owner;
	}
	
	@Override
	protected boolean removeEldestEntry(Map.Entry eldest) {
		 boolean removeIt = size() > owner.maxSize;
		 if(removeIt)
		 {
			 if(owner.getSpareCapacity() > 0)
			 {
				 // Add to evicted cache if there's room.
				 if(owner.evicted.size() < owner.getSpareCapacity())
					 owner.evicted.add(eldest.getValue());
			 }
		 }
		 return removeIt;
	}
}
