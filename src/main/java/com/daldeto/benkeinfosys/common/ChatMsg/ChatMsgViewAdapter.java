/*
 * Adapts a list of ChatMsgEntity to a list view, inflating a left or right row layout from each
 * message's msgType and keeping the row's three TextViews in a holder stored as the view's tag.
 * getItemViewType and getViewTypeCount keep the two layouts in separate recycling pools, so a
 * recycled convertView always has the layout getView would have inflated for that position.
 */
package com.daldeto.benkeinfosys.common.ChatMsg;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldeto.benkeinfosys.R;

/**
 * Shows chat messages as rows: the other party's on the left, the user's on the right.
 */
public class ChatMsgViewAdapter extends BaseAdapter {

	/**
	 * View type ids must lie in 0 to getViewTypeCount() minus 1; these two match the count of 2.
	 */
	private static final int TYPE_OTHER = 0;
	private static final int TYPE_USER = 1;

	/**
	 * The list is read on every adapter call, so it must not shrink between getCount and a getView
	 * for a position.
	 */
	private List<ChatMsgEntity> data;
	private LayoutInflater inflater;

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> data) {
		this.data = data;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Messages with msgType true get type 0, all others type 1; without this split the list
		// could hand a left-layout row to a user message.
		return data.get(position).getMsgType() ? TYPE_OTHER : TYPE_USER;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = data.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			// Passing the parent with false takes the row's layout params from the list without
			// attaching it, since the list attaches returned rows itself.
			convertView = inflater.inflate(
					entity.getMsgType() ? R.layout.chatting_item_msg_text_left
							: R.layout.chatting_item_msg_text_right, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.sendTimeTextView = (TextView) convertView
					.findViewById(R.id.tv_sendtime);
			viewHolder.userNameTextView = (TextView) convertView
					.findViewById(R.id.tv_username);
			viewHolder.contentTextView = (TextView) convertView
					.findViewById(R.id.tv_chatcontent);
			convertView.setTag(viewHolder);
		} else {
			// The list only passes back rows this method returned, and each of those got a
			// ViewHolder tag when inflated.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.sendTimeTextView.setText(entity.getDate());
		viewHolder.userNameTextView.setText(entity.getName());
		viewHolder.contentTextView.setText(entity.getText());
		return convertView;
	}

	private static class ViewHolder {
		TextView sendTimeTextView;
		TextView userNameTextView;
		TextView contentTextView;
	}
}
