/*
 * Fills a list view with videos, each row showing a name, a score text and a 160-by-90 dip
 * thumbnail. getView reads the video at the given position from the list handed to the
 * constructor. It then reuses the recycled row's ViewHolder or inflates listview_video_all, and
 * binds the three views. Unlike the other adapters, the thumbnail address goes to ImageManager2
 * exactly as the video object holds it, with no base prefix added.
 */
package com.daldeto.benkeinfosys.sdk.video;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldeto.benkeinfosys.R;
import com.daldeto.benkeinfosys.common.PixDip;
import com.daldeto.benkeinfosys.external.image.ImageManager2;

import java.util.List;

public class BKVideoAdapter extends BaseAdapter{
	private Activity 								context;
	/**
	 * Referenced, not copied; a null value makes getCount throw.
	 */
	private List<BKVideoObject> 					list;
	
	public BKVideoAdapter(Activity context, List<BKVideoObject> list){
		super();
		this.context = context;
		this.setData(list);
	}
	
	private void setData(List<BKVideoObject> list){
		this.list = list;
	}
	
	public static class ViewHolder{
		private	TextView						videoNameTextView;
		private TextView						videoScoreTextView;
		private	ImageView						videoThumbnailImageView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the BKVideoObject.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BKVideoObject obj = list.get(position);
		// Thrown away when convertView is reused, since the tag already holds the holder filled at
		// inflation.
		ViewHolder holder = new ViewHolder();
		View view = null;		
		if(convertView == null)
		{
			view=LayoutInflater.from(context).inflate(R.layout.listview_video_all, null);
			view.setTag(holder);	
			holder.videoNameTextView = (TextView)view.findViewById(R.id.listview_video_all_videoNameTextView);			
			holder.videoScoreTextView = (TextView)view.findViewById(R.id.listview_video_all_scoreTextView);
			holder.videoThumbnailImageView = (ImageView)view.findViewById(R.id.listview_video_all_thumbnailImageView);	
		}
		else {
			holder = (ViewHolder)convertView.getTag();	
			view = convertView;
		}
		
		// Both texts are rebound on each call, so a recycled row shows only the current video.
		holder.videoNameTextView.setText(obj.getName());
		holder.videoScoreTextView.setText(obj.getScore());

		// 90 high by 160 wide gives every thumbnail the same 16:9 shape.
		holder.videoThumbnailImageView.getLayoutParams().height = PixDip.dip2px(context, 90);
    	holder.videoThumbnailImageView.getLayoutParams().width = PixDip.dip2px(context, 160);
    	// getThumbnail must already be a complete address, since nothing is prepended here.
    	ImageManager2.from(context).displayImage(holder.videoThumbnailImageView, obj.getThumbnail(), 0);
    	
		return view;
	}
}
