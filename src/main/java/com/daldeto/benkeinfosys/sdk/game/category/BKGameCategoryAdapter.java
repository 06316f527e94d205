/*
 * Supplies a list view with one row per game category, showing the category title beside a
 * 60-by-60 dip picture loaded from a URL. The constructor stores the caller's list by reference,
 * getCount reads its size, and getView binds the element at the requested position into a recycled
 * or newly inflated row. getImageUrlString builds each picture URL by putting the game image base
 * from BKDataUrls in front of the category's picture path.
 */
package com.daldeto.benkeinfosys.sdk.game.category;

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

public class BKGameCategoryAdapter extends BaseAdapter{

	/**
	 * Activity used to inflate rows, convert dip sizes and obtain the image loader.
	 */
	private Activity 								context;
	/**
	 * Held by reference, not copied, so it must be non-null before getCount is called, and changes
	 * the caller makes to it show only when the list view asks again.
	 */
	private List<BKGameCategoryObject> 				list;
	
	public BKGameCategoryAdapter(Activity context, List<BKGameCategoryObject> list){
		super();
		this.context = context;
		this.setData(list);
	}
	
	private void setData(List<BKGameCategoryObject> list){
		this.list = list;
	}
	
	public static class ViewHolder{
		private	TextView						categoryNameTextView;
		private	RoundCornerImageView			gameImageView;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, rather than the category object;
		// callers that need the object must read the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BKGameCategoryObject object = list.get(position);
		// A fresh holder is built on every call; when a row is recycled it is discarded and
		// replaced by the one stored in the row's tag.
		BKGameCategoryAdapter.ViewHolder holder = new BKGameCategoryAdapter.ViewHolder();
		View view = null;
        if (convertView == null) {
        	view=LayoutInflater.from(context).inflate(R.layout.listview_game_category, null);
            // The tag stores a reference to the holder, so setting it before the fields are filled
            // still leaves the filled holder on the row.
            view.setTag(holder);
            holder.categoryNameTextView = (TextView)view.findViewById(R.id.listview_game_category_titleTextView);
            holder.gameImageView = (RoundCornerImageView)view.findViewById(R.id.listview_game_category_picImageView);
        }else {
        	holder = (BKGameCategoryAdapter.ViewHolder) convertView.getTag();
        	view = convertView;
        }
        holder.categoryNameTextView.setText(object.getTitle());
        
        // Sizes are reset on every bind because a recycled row keeps whatever params it already
        // had.
        holder.gameImageView.getLayoutParams().height = PixDip.dip2px(context, 60);
    	holder.gameImageView.getLayoutParams().width = PixDip.dip2px(context, 60);
    	ImageManager2.from(context).displayImage(holder.gameImageView, this.getImageUrlString(object.getPicUrl()), 0);
        
		return view;
	}
	
	private String getImageUrlString(String picUrl){
		StringBuilder sb = new StringBuilder();
		// Plain concatenation with no separator: a base ending in "/" and a picUrl of "a.png" give
		// the base followed directly by "a.png", so picUrl must already be relative to that base.
		sb.append(BKDataUrls.getGameImageUrlString()).append(picUrl);
		return sb.toString();
	}

}
