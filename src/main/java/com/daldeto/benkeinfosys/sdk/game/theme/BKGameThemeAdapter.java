/*
 * Feeds a list view with one picture-only row per game theme, each image sized 360 dip wide by 200
 * dip high and loaded from a URL. getView looks up the theme at the given position in the list
 * passed to the constructor and reuses or inflates the row. It then hands the image view and a URL
 * from getImageUrlString to ImageManager2. That URL joins the game image base from BKDataUrls with
 * the theme's picture path.
 */
package com.daldeto.benkeinfosys.sdk.game.theme;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daldeto.benkeinfosys.R;
import com.daldeto.benkeinfosys.common.PixDip;
import com.daldeto.benkeinfosys.common.RoundCornerImageView;
import com.daldeto.benkeinfosys.external.image.ImageManager2;
import com.daldeto.benkeinfosys.sdk.common.BKDataUrls;

import java.util.List;

public class BKGameThemeAdapter extends BaseAdapter{
	private Activity 								context;
	/**
	 * Kept by reference and never replaced after construction; it must not be null when the list
	 * view counts rows.
	 */
	private List<BKGameThemeObject> 							list;
	
	public BKGameThemeAdapter(Activity context, List<BKGameThemeObject> list){
		super();
		this.context = context;
		this.setData(list);
	}
	
	private void setData(List<BKGameThemeObject> list){
		this.list = list;
	}
	
	/**
	 * Holds only the image view, since theme rows show no text.
	 */
	private static class ViewHolder{
		private	RoundCornerImageView			gameImageView;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives back the position as an Integer, not the BKGameThemeObject.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BKGameThemeObject object = list.get(position);
		BKGameThemeAdapter.ViewHolder holder = new BKGameThemeAdapter.ViewHolder();
		View view = null;
        if (convertView == null) {
        	view=LayoutInflater.from(context).inflate(R.layout.listview_game_theme, null);
            view.setTag(holder);
            holder.gameImageView = (RoundCornerImageView)view.findViewById(R.id.listview_game_theme_picImageView);
        }else {
        	// A recycled row carries the holder created when it was first inflated, so the holder
        	// built above is dropped here.
        	holder = (BKGameThemeAdapter.ViewHolder) convertView.getTag();
        	view = convertView;
        }
        
        // Changes the fields of the row's current params object, which the list lays out after
        // getView returns.
        holder.gameImageView.getLayoutParams().height = PixDip.dip2px(context, 200);
    	holder.gameImageView.getLayoutParams().width = PixDip.dip2px(context, 360);
    	ImageManager2.from(context).displayImage(holder.gameImageView, this.getImageUrlString(object.getPicUrl()), 0);
        
		return view;
	}
	
	private String getImageUrlString(String picUrl){
		StringBuilder sb = new StringBuilder();
		// Same joining rule as the category list: no separator is added, so picUrl must be a path
		// relative to the game image base.
		sb.append(BKDataUrls.getGameImageUrlString()).append(picUrl);
		return sb.toString();
	}
}
