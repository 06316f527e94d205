/*
 * Tests the main menu's navigation under Robolectric. Each test gets a menu activity that is set
 * up as the test instance is built. The click helper presses a button and pops from the activity's
 * shadow the intent that the press started. The tests cover the nine menu buttons, the sixth
 * button's change of target once a login flag is stored, and the search bar handing on its
 * keyword.
 */
package com.daldeto.benkeinfosys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.daldeto.benkeinfosys.account.BKAccountLoginActivity;
import com.daldeto.benkeinfosys.common.BKUserDefault;
import com.daldeto.benkeinfosys.company.BKCompanyActivity;
import com.daldeto.benkeinfosys.customerservice.BKCustomerServiceActivity;
import com.daldeto.benkeinfosys.enterprise.BKEnterpriseActivity;
import com.daldeto.benkeinfosys.game.BKGameActivity;
import com.daldeto.benkeinfosys.navigator.BKNavigatorActivity;
import com.daldeto.benkeinfosys.news.BKNewsActivity;
import com.daldeto.benkeinfosys.read.BKReadActivity;
import com.daldeto.benkeinfosys.tools.BKToolsActivity;
import com.daldeto.benkeinfosys.video.BKVideoAllActivity;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * JUnit builds a new test instance for every test method, so each test starts from a fresh
	 * menu and fresh preferences.
	 */
	private final BKMenuActivity menu = Robolectric.setupActivity(BKMenuActivity.class);

	private Intent click(int buttonId) {
		menu.findViewById(buttonId).performClick();
		// The intent is popped, so each click's intent is read once. If a click started nothing,
		// the result is null and the caller's getComponent fails.
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void eachMenuButtonStartsItsScreen() {
		// screens[i] is the expected target of buttons[i], so both arrays must keep the same order
		// and length. The loop runs over buttons.length. Logged out, button 6 leads to the login
		// screen.
		Class<?>[] screens = { BKNewsActivity.class, BKNavigatorActivity.class, BKToolsActivity.class,
				BKCompanyActivity.class, BKEnterpriseActivity.class, BKAccountLoginActivity.class,
				BKReadActivity.class, BKVideoAllActivity.class, BKGameActivity.class };
		int[] buttons = { R.id.activity_main_button_1, R.id.activity_main_button_2, R.id.activity_main_button_3,
				R.id.activity_main_button_4, R.id.activity_main_button_5, R.id.activity_main_button_6,
				R.id.activity_main_button_7, R.id.activity_main_button_8, R.id.activity_main_button_9 };
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(screens[i].getName(), click(buttons[i]).getComponent().getClassName());
		}
	}

	@Test
	public void customerServiceOpensOnceLoggedIn() {
		// With the login flag stored as "YES", the same sixth button must open customer service
		// instead of the login screen seen in the loop above.
		BKUserDefault.setStringSharedPreference(menu, BKUserDefault.getIsLoginedKey(), "YES");
		assertEquals(BKCustomerServiceActivity.class.getName(),
				click(R.id.activity_main_button_6).getComponent().getClassName());
	}

	@Test
	public void searchButtonHandsOnTheKeyword() {
		((EditText) menu.findViewById(R.id.activity_main_searchEditText)).setText("陶瓷");
		Intent search = click(R.id.activity_main_searchBar_searchButton);
		assertEquals(BKSearchActivity.class.getName(), search.getComponent().getClassName());
		// The keyword travels as the "keyword" extra, unchanged.
		assertEquals("陶瓷", search.getStringExtra("keyword"));
	}
}
