/*
 * Caches one list row's icon, free badge, title and description views for reuse.
 */
package com.meldavio.joy.block.lib.activities;

import android.widget.ImageView;
import android.widget.TextView;

import com.meldavio.joy.block.lib.widget.UrlImageView;

class ListViewHolder
{
	UrlImageView icon;
	ImageView freeBadge;
	TextView title;	
	TextView description;
}
