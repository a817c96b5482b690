package com.meldavio.joy.block.lib.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavio.joy.block.game.R;
import com.meldavio.joy.block.lib.ads.AppAdInfo;
import com.meldavio.joy.block.lib.widget.UrlImageView;

/**
 * Backs the more-apps list with the activity's apps list. The list is read on every call, so
 * changes show up after notifyDataSetChanged.
 */
public class MoreAppsListAdapter extends BaseAdapter {
	final MoreAppsListActivity activity;

	public MoreAppsListAdapter(MoreAppsListActivity activity) {
		this.activity = activity;
    }
    
    /**
     * @return The number of items in the list
     * @see android.widget.ListAdapter#getCount()
     */

    public int getCount() {
        return activity.apps.size();
    }

    public Object getItem(int position) {    	
        return activity.apps.get(position);
    }
    /**
     * The position doubles as the id, so ids follow positions rather than apps.
     */
    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
	{
		ListViewHolder holder;
				
    	AppAdInfo appInfo = (AppAdInfo) activity.apps.get(position);

		// First check to see if the view is null. if so we have to inflate it.
		// to inflate it basically means to render, or show, the view.
		if (convertView == null)
		{
			
			holder = new ListViewHolder();					
			convertView = activity.getLayoutInflater().inflate(R.layout.adcommon_more_list_row, null);
			
			holder.title = (TextView) convertView.findViewById(R.id.name);			
			holder.description = (TextView) convertView.findViewById(R.id.desc);
			holder.icon = (UrlImageView) convertView.findViewById(R.id.icon);
			holder.freeBadge = (ImageView) convertView.findViewById(R.id.free);
			// The holder is kept as the row's tag, so recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		}
		else
		{
			// View is already rendered so we'll just retrieve the holder and get on with it 
			holder = (ListViewHolder) convertView.getTag();
		}
			
		// Recycled rows keep old content, so every shown field is set on each call. Numbering is
		// 1-based: position 0 shows "1. Name".
		holder.title.setText((position + 1) + ". " + appInfo.appName);
		holder.description.setText(appInfo.description);
		
		holder.icon.setImageUrl(activity, appInfo.iconUrl);
				
		return convertView;
	}    
}
