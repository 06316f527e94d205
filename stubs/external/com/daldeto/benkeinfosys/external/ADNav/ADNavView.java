// Stand-in for the outside ADNav widget: fills the nav bar (layout nav_radiogroup) that the activity's layout includes.
package com.daldeto.benkeinfosys.external.ADNav;

import java.util.List;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.daldeto.benkeinfosys.R;

public class ADNavView {

	private Activity activity;
	private RadioGroup radioGroup;
	private ADNavSelectOnClick selectOnClick;

	/**
	 * Binds to the RadioGroup of the nav bar already on the activity's screen.
	 */
	public ADNavView(Activity activity) {
		this.activity = activity;
		this.radioGroup = (RadioGroup) activity.findViewById(R.id.rg_nav_content);
	}

	/**
	 * One tab per title, the tab's id being its index; tab 0 is checked without calling select.
	 */
	public void initView(final List<String> titles) {
		radioGroup.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(activity);
		for (int i = 0; i < titles.size(); i++) {
			RadioButton tab = (RadioButton) inflater.inflate(R.layout.nav_radiogrop_item, radioGroup, false);
			tab.setId(i);
			tab.setText(titles.get(i));
			final int index = i;
			// Only a tap comes here; checks made by code do not.
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectOnClick != null) {
						selectOnClick.select(titles.get(index), index);
					}
				}
			});
			radioGroup.addView(tab);
		}
		moveIndicator(0);
	}

	public void setSelectOnClick(ADNavSelectOnClick selectOnClick) {
		this.selectOnClick = selectOnClick;
	}

	/**
	 * Checks tab checkId without calling select.
	 */
	public void setSelectCheckedId(int checkId) {
		moveIndicator(checkId);
	}

	/**
	 * Checks tab index without calling select.
	 */
	public void moveIndicator(int index) {
		radioGroup.check(index);
	}
}
