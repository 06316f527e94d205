/*
 * Populates a list view with tool categories, each row showing the category title beside a
 * 60-by-60 dip picture. The caller's list is stored once at construction; getCount reports its
 * size and getView binds the entry at each position. A row is inflated from
 * listview_tools_category the first time and afterwards reused with its tagged ViewHolder. Each
 * picture address is the tools image base from BKDataUrls followed by the category's picUrl.
 */
package com.daldeto.benkeinfosys.sdk.tools.category;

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

public class BKToolsCategoryAdapter extends BaseAdapter{
	
	private Activity 								context;
	/**
	 * Must be non-null before the list view first asks for a count; setData is private, so content
	 * changes only by mutating this same list and then notifying the adapter.
	 */
	private List<BKToolsCategoryObject> 							list;
	
	public BKToolsCategoryAdapter(Activity context, List<BKToolsCategoryObject> list){
		super();
		this.context = context;
		this.setData(list);
	}
	
	private void setData(List<BKToolsCategoryObject> list){
		this.list = list;
	}
	
	/**
	 * Private, yet getView reaches its private fields because the class is nested in the adapter.
	 */
	private static class ViewHolder{
		private	TextView						categoryNameTextView;
		private	RoundCornerImageView			toolsImageView;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Hands back the index rather than the BKToolsCategoryObject.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BKToolsCategoryObject object = list.get(position);
		// Used only on first inflation; on reuse the tagged holder takes its place.
		BKToolsCategoryAdapter.ViewHolder holder = new BKToolsCategoryAdapter.ViewHolder();
		View view = null;
        if (convertView == null) {
        	view=LayoutInflater.from(context).inflate(R.layout.listview_tools_category, null);
            view.setTag(holder);
            // These lookups run once per inflated row; later binds go straight through the holder.
            holder.categoryNameTextView = (TextView)view.findViewById(R.id.listview_tools_category_titleTextView);
            holder.toolsImageView = (RoundCornerImageView)view.findViewById(R.id.listview_tools_category_picImageView);
        }else {
        	holder = (BKToolsCategoryAdapter.ViewHolder) convertView.getTag();
        	view = convertView;
        }
        holder.categoryNameTextView.setText(object.getTitle());
        
        // Fixed at 60 dip each way for every row, replacing whatever size the layout declared.
        holder.toolsImageView.getLayoutParams().height = PixDip.dip2px(context, 60);
    	holder.toolsImageView.getLayoutParams().width = PixDip.dip2px(context, 60);
    	ImageManager2.from(context).displayImage(holder.toolsImageView, this.getImageUrlString(object.getPicUrl()), 0);
        
		return view;
	}
	
	private String getImageUrlString(String picUrl){
		StringBuilder sb = new StringBuilder();
		// Shares the tools base with BKToolsAdapter, so tool and category pictures are resolved
		// against the same prefix.
		sb.append(BKDataUrls.getToolsImageUrlString()).append(picUrl);
		return sb.toString();
	}

}
