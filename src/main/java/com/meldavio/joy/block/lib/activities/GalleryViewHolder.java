/*
 * Caches the image view of one gallery row, so reuse skips findViewById.
 */
package com.meldavio.joy.block.lib.activities;

import com.meldavio.joy.block.lib.widget.UrlImageView;

class GalleryViewHolder
{ 	
	UrlImageView image;
	
	final GalleryAdapter adapter;
	
	GalleryViewHolder(GalleryAdapter adapter)
	{
		this.adapter = adapter;
	}
}
