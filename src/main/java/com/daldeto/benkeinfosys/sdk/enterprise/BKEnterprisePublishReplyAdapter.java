/*
 * Inflates listview_enterprise_publish_reply once for each new row and caches its single TextView
 * in a ViewHolder set as the row's tag; recycled rows reuse the holder and only have their text
 * replaced.
 */
package com.daldeto.benkeinfosys.sdk.enterprise;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldeto.benkeinfosys.R;

import java.util.List;

/**
 * Adapter that shows each BKEnterprisePublishReplyObject as a row with the replier's user name.
 */
public class BKEnterprisePublishReplyAdapter extends BaseAdapter{

	/**
	 * Used only to obtain a LayoutInflater.
	 */
	private Activity 								context;
	private List<BKEnterprisePublishReplyObject> 				list;
	
	public BKEnterprisePublishReplyAdapter(Activity context, List<BKEnterprisePublishReplyObject> list){
		super();
		this.context = context;
		// The caller's list is kept, not copied, so its changes show after notifyDataSetChanged.
		this.list = list;
	}
	
	public static class ViewHolder{
		private	TextView						userNameTextView;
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
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BKEnterprisePublishReplyObject object = list.get(position);
		ViewHolder holder;
		View view;
		if (convertView == null) {
			// Inflated with a null parent, so the list supplies the row's layout params.
			view = LayoutInflater.from(context).inflate(R.layout.listview_enterprise_publish_reply, null);
			holder = new ViewHolder();
			holder.userNameTextView = (TextView)view.findViewById(R.id.listview_enterprise_publish_reply_userNameTextView);
			view.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
			view = convertView;
		}
		// Set on every call, since a recycled row still shows the previous reply's name.
		holder.userNameTextView.setText(object.getUser_name());

		return view;
	}

}
