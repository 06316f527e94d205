/*
 * Binds a list of BKCategoryObject to list rows. getCount, getItem and getItemId read the caller's
 * list by position. getView inflates a row only when no recycled view is offered, caches the row's
 * title TextView in a ViewHolder stored as the view's tag, and then writes the item's label into
 * it.
 */
package com.daldeto.benkeinfosys.sdk.video.category;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldeto.benkeinfosys.R;

import java.util.List;

/**
 * Adapter that shows each BKCategoryObject as a row with its label.
 */
public class BKCategoryAdapter extends BaseAdapter{

	private Activity 								context;
	private List<BKCategoryObject> 				list;
	
	public BKCategoryAdapter(Activity context, List<BKCategoryObject> list){
		super();
		this.context = context;
		// The caller's list is kept, not copied, so its changes show after notifyDataSetChanged.
		this.list = list;
	}
	
	public static class ViewHolder{
		private	TextView						categoryTitleTextView;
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
		// The position serves as the id, so an item's id changes whenever items before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BKCategoryObject object = list.get(position);
		ViewHolder holder;
		View view;
		if (convertView == null) {
			// With a null root the inflater does not apply the row layout's own root layout
			// params, so the list supplies its defaults.
			view = LayoutInflater.from(context).inflate(R.layout.listview_video_category, null);
			holder = new ViewHolder();
			holder.categoryTitleTextView = (TextView)view.findViewById(R.id.listview_video_category_titleTextView);
			// The tag lets the else branch below reuse this holder on a recycled view without
			// calling findViewById again.
			view.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
			view = convertView;
		}
		// This runs for both fresh and recycled rows, so a reused view never keeps the label of
		// the item it showed before.
		holder.categoryTitleTextView.setText(object.getLabel());

		return view;
	}

}
