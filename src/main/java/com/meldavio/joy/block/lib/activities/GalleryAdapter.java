/*
 * Feeds a Gallery with ad images from a list that repeats without end. The reported count is
 * Integer.MAX_VALUE, and each position maps back into the list by its remainder. A row view is
 * inflated once, tagged with a GalleryViewHolder and reused after that. Each bind loads the ad's
 * image URL into the holder's UrlImageView, which casts the constructor's context to Activity, so
 * that context must be an Activity.
 */
package com.meldavio.joy.block.lib.activities;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.meldavio.joy.block.game.R;
import com.meldavio.joy.block.lib.ads.AppAdInfo;
import com.meldavio.joy.block.lib.logging.AppUtils;
import com.meldavio.joy.block.lib.widget.UrlImageView;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {
	final MoreAppsListActivity activity;
	private Context context;
	private List items;
	
	public GalleryAdapter(MoreAppsListActivity activity, Context c, List items)
	{
		this.activity = activity;
		context = c;
		this.items = items;		
	}
    
    public int getCount() {
    	// Reports the largest int so that scrolling never reaches an end; getItem wraps the
    	// positions.
    	return Integer.MAX_VALUE;
    }

    public Object getItem(int position) {
    	// With 3 items, position 7 gives index 7 % 3 = 1.
    	return items.get(position % items.size());
    }
    
    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
	{    	
    	GalleryViewHolder holder;
    	AppAdInfo adInfo = (AppAdInfo) getItem(position);
    	        
        if (convertView == null) 
        {    
        	convertView = LayoutInflater.from(context).inflate(R.layout.adcommon_more_gallery_item, null);
        	holder = new GalleryViewHolder(this);
        	
        	holder.image = (UrlImageView) convertView.findViewById(R.id.image);
        	
            convertView.setTag(holder);
        }       
        else {
            holder = (GalleryViewHolder) convertView.getTag();
        }
    	
        // The height is 120 dp converted to pixels, and the width fills the parent.
        convertView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, AppUtils.dpToPx(context, 120))); 
        
        holder.image.setImageUrl((Activity)context, adInfo.adImageUrl);
                
        return convertView;
	}
}
