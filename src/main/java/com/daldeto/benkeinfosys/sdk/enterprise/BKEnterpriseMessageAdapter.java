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
 * Adapter that shows each BKEnterpriseMessageObject as a row with its title, content and release date.
 */
public class BKEnterpriseMessageAdapter extends BaseAdapter{

	private Activity 								context;
	private List<BKEnterpriseMessageObject> 				list;
	
	public BKEnterpriseMessageAdapter(Activity context, List<BKEnterpriseMessageObject> list){
		super();
		this.context = context;
		// The caller's list is kept, not copied, so its changes show after notifyDataSetChanged.
		this.list = list;
	}
	
	/**
	 * Stored in each row's tag, so a recycled row skips findViewById.
	 */
	public static class ViewHolder{
		private	TextView						titleTextView;
		private	TextView						contentTextView;
		private	TextView						dateTextView;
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
		// The position is the id: the context menu uses it as the index into the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BKEnterpriseMessageObject object = list.get(position);
		ViewHolder holder;
		View view;
		if (convertView == null) {
			// With a null parent, the root's layout_ attributes in this layout are ignored.
			view = LayoutInflater.from(context).inflate(R.layout.listview_enterprise_message, null);
			holder = new ViewHolder();
			holder.titleTextView = (TextView)view.findViewById(R.id.listview_enterprise_message_titleTextView);
			holder.contentTextView = (TextView)view.findViewById(R.id.listview_enterprise_message_contentTextView);
			holder.dateTextView = (TextView)view.findViewById(R.id.listview_enterprise_message_dateTextView);
			view.setTag(holder);
		}else {
			// Recycled rows reuse their holder; title, content and date are all set again below,
			// so nothing from the previous item shows.
			holder = (ViewHolder)convertView.getTag();
			view = convertView;
		}
		holder.titleTextView.setText(object.getTitle());
		holder.contentTextView.setText(object.getContent());
		holder.dateTextView.setText(object.getReleaseDate());

		return view;
	}

}
