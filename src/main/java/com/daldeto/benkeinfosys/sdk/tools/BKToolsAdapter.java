/*
 * Backs a list view of tools, one row each with the tool title and a 60-by-60 dip picture fetched
 * by URL. Rows are inflated from listview_tools once and then recycled through the ViewHolder kept
 * in each row's tag, so getView only rebinds text, size and image. getImageUrlString puts the
 * tools image base from BKDataUrls in front of each tool's picUrl, not the game base the game
 * adapters use.
 */
package com.daldeto.benkeinfosys.sdk.tools;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldeto.benkeinfosys.R;
import com.daldeto.benkeinfosys.common.PixDip;
import com.daldeto.benkeinfosys.common.RoundCornerImageView;
import com.daldeto.benkeinfosys.external.image.ImageManager2;
import com.daldeto.benkeinfosys.sdk.common.BKDataUrls;

import java.util.List;

public class BKToolsAdapter extends BaseAdapter{

	private Activity 								context;
	/**
	 * The same list the caller passed in; a null list makes getCount and getView throw.
	 */
	private List<BKToolsObject> 				list;
	
	public BKToolsAdapter(Activity context, List<BKToolsObject> list){
		super();
		this.context = context;
		this.setData(list);
	}
	
	private void setData(List<BKToolsObject> list){
		this.list = list;
	}
	
	public static class ViewHolder{
		private	TextView						toolsTitleTextView;
		private	RoundCornerImageView			toolsImageView;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, so getItem(i) equals i rather than the tool.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so an item's id shifts when items before it are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A position outside the list makes this lookup throw.
		BKToolsObject object = list.get(position);
		BKToolsAdapter.ViewHolder holder = new BKToolsAdapter.ViewHolder();
		View view = null;
        if (convertView == null) {
        	// With a null root, attributes on the row layout's root element that need a parent are
        	// not applied.
        	view=LayoutInflater.from(context).inflate(R.layout.listview_tools, null);
            view.setTag(holder);
            holder.toolsTitleTextView = (TextView)view.findViewById(R.id.listview_tools_titleTextView);
            holder.toolsImageView = (RoundCornerImageView)view.findViewById(R.id.listview_tools_picImageView);
        }else {
        	holder = (BKToolsAdapter.ViewHolder) convertView.getTag();
        	view = convertView;
        }
        // Text is set on every bind, recycled rows included, so no title from a previous tool
        // remains.
        holder.toolsTitleTextView.setText(object.getTitle());
        
        holder.toolsImageView.getLayoutParams().height = PixDip.dip2px(context, 60);
    	holder.toolsImageView.getLayoutParams().width = PixDip.dip2px(context, 60);
    	ImageManager2.from(context).displayImage(holder.toolsImageView, this.getImageUrlString(object.getPicUrl()), 0);
        
		return view;
	}
	
	private String getImageUrlString(String picUrl){
		StringBuilder sb = new StringBuilder();
		// Joins the tools base and picUrl as they stand; a picUrl of "x.png" yields the base
		// followed directly by "x.png".
		sb.append(BKDataUrls.getToolsImageUrlString()).append(picUrl);
		return sb.toString();
	}

}
