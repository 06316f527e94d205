// Stand-in for the outside ADNav widget's tab listener: told which nav tab the user tapped.
package com.daldeto.benkeinfosys.external.ADNav;

public interface ADNavSelectOnClick {

	/**
	 * Called when the user taps a tab.
	 * 
	 * @param title the tab's title
	 * @param checkId the tab's 0-based index, in the order given to ADNavView.initView
	 */
	void select(String title, int checkId);
}
