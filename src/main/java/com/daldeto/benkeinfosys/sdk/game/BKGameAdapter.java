/*
 * Feeds a list view one row per BKGameObject, showing its title and a picture loaded by URL.
 * getView inflates the row layout only when no recycled view is given, keeping the two child views
 * in a ViewHolder stored as the view's tag. Every call then sets the title, sizes the image and
 * asks ImageManager2 to display it.
 */
package com.daldeto.benkeinfosys.sdk.game;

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
import com.daldeto.benkeinfosys.sdk.common.BKDataUrls;

import java.util.List;

public class BKGameAdapter extends BaseAdapter {

	/**
	 * Caches the row's child views, so a recycled row is bound without calling findViewById again.
	 */
	public static class ViewHolder {
		private TextView gameTitleTextView;
		private ImageView gameImageView;
	}

	private Activity context;
	/**
	 * The list is held by reference; getCount and getView read it directly, so it must not be
	 * null.
	 */
	private List<BKGameObject> list;

	public BKGameAdapter(Activity context, List<BKGameObject> list) {
		super();

		this.context = context;
		this.list = list;

	}

	private void setData(List<BKGameObject> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		BKGameObject obj = list.get(position);
		ViewHolder viewHolder = new ViewHolder();
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.listview_game, null);
			view.setTag(viewHolder);

			viewHolder.gameTitleTextView = (TextView) view
					.findViewById(R.id.listview_game_titleTextView);
			viewHolder.gameImageView = (ImageView) view
					.findViewById(R.id.listview_game_picImageView);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.gameTitleTextView.setText(obj.getTitle());

		// Set on every bind, since a recycled row gets both sides from the dip2px result for 60.0.
		viewHolder.gameImageView.getLayoutParams().height = PixDip.dip2px(
				context, 60.0F);
		viewHolder.gameImageView.getLayoutParams().width = PixDip.dip2px(
				context, 60.0F);
		// The URL is the game image folder plus picUrl, so "a.png" gives that folder followed by
		// "a.png".
		ImageManager2.from(context).displayImage(viewHolder.gameImageView,
				getImageUrlString(obj.getPicUrl()), 0);

		return view;
	}

	private String getImageUrlString(String picUrl) {
		return BKDataUrls.getGameImageUrlString() + picUrl;
	}

}
