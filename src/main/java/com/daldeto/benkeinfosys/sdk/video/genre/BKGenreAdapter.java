/*
 * Binds a list of BKGenreObject to list rows by position, with the position as each row's id.
 * getView inflates the genre row layout only when no recycled view is given, caches its title
 * TextView in a ViewHolder set as the view's tag, and then sets the item's label.
 */
package com.daldeto.benkeinfosys.sdk.video.genre;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldeto.benkeinfosys.R;

import java.util.List;

/**
 * Adapter that shows each BKGenreObject as a row with its label.
 */
public class BKGenreAdapter extends BaseAdapter{

	private Activity 								context;
	private List<BKGenreObject> 				list;
	
	public BKGenreAdapter(Activity context, List<BKGenreObject> list){
		super();
		this.context = context;
		// The caller's list is kept, not copied, so its changes show after notifyDataSetChanged.
		this.list = list;
	}
	
	public static class ViewHolder{
		private	TextView						genreTitleTextView;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids follow positions, so they are not stable when the list is reordered or shortened.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BKGenreObject object = list.get(position);
		ViewHolder holder;
		View view;
		if (convertView == null) {
			// A null root means the row layout's root layout params are not applied, and the
			// list's defaults are used instead.
			view = LayoutInflater.from(context).inflate(R.layout.listview_video_genre, null);
			holder = new ViewHolder();
			holder.genreTitleTextView = (TextView)view.findViewById(R.id.listview_video_genre_titleTextView);
			// Storing the holder as the tag is what the else branch depends on; a recycled view
			// without it would fail the cast or yield null.
			view.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
			view = convertView;
		}
		// Set on every call, so a recycled row always shows the current item's label.
		holder.genreTitleTextView.setText(object.getLabel());

		return view;
	}

}
