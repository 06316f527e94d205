/*
 * Drives the game screen under Robolectric against the replacement server's data: each test opens
 * it from the menu, waits for the promotion flipper and the list to fill, then taps tabs or rows
 * and reads the titles shown. The category and theme tabs start their own screens. The tests build
 * those screens from the started intent, click through to a detail screen, and hand the result
 * back so the game screen's tab state can be checked. The theme test swaps in a theme array whose
 * length blocks, to prove the screen doesn't wait on the server while opening.
 */
package com.daldeto.benkeinfosys.game;

import static com.daldeto.benkeinfosys.TestSupport.next;
import static com.daldeto.benkeinfosys.TestSupport.titles;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.daldeto.benkeinfosys.R;
import com.daldeto.benkeinfosys.TestSupport;
import com.daldeto.benkeinfosys.WithReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class BKGameActivityTest extends WithReplacementServer {

	/** The game screen as the menu opens it, once its promotions and recommended list are shown. */
	private static BKGameActivity openGames() {
		BKGameActivity game = TestSupport.fromMenu(R.id.activity_main_button_9, BKGameActivity.class);
		ViewFlipper flipper = game.findViewById(R.id.activity_game_promotionViewFlipper);
		ListView list = game.findViewById(R.id.activity_game_gameListView);
		// Both conditions are needed because the list and the flipper fill separately and the
		// tests read each.
		TestSupport.waitFor(() -> list.getAdapter() != null && flipper.getChildCount() > 0);
		return game;
	}

	@Test
	public void opensWithPromotedGamesAndTheRecommendedThenHotList() {
		BKGameActivity game = openGames();
		assertEquals(3, ((ViewFlipper) game.findViewById(R.id.activity_game_promotionViewFlipper)).getChildCount());
		assertEquals(asList("连连看", "俄罗斯方块", "飞机大战"),
				titles(game, R.id.activity_game_gameListView, null, R.id.listview_game_titleTextView));
		// The recommended adapter is kept so that titles is given the adapter shown before the tab
		// tap, where the first call passes null.
		ListAdapter recommended = ((ListView) game.findViewById(R.id.activity_game_gameListView)).getAdapter();
		((RadioGroup) game.findViewById(R.id.rg_nav_content)).getChildAt(1).performClick();
		assertEquals(asList("俄罗斯方块", "坦克大战", "斗地主"),
				titles(game, R.id.activity_game_gameListView, recommended, R.id.listview_game_titleTextView));
	}

	/**
	 * From the game screen: tab, its row (a category or a theme), the detail's title and games; then back on that
	 * screen, which checks the first tab again.
	 */
	private static List<String> detailFromTab(int tab, Class<? extends Activity> screen, int listId, int row,
			String title, int backId) {
		BKGameActivity game = openGames();
		RadioGroup nav = game.findViewById(R.id.rg_nav_content);
		nav.getChildAt(tab).performClick();
		// The tab only starts an activity, and Robolectric records the intent instead of launching
		// it, so the screen is built from that intent here.
		Intent intent = shadowOf(game).getNextStartedActivity();
		Activity rows = Robolectric.buildActivity(screen, intent).setup().get();
		ListView list = rows.findViewById(listId);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		BKGameDetailActivity detail = next(rows, BKGameDetailActivity.class);
		assertEquals(title, ((TextView) detail.findViewById(R.id.activity_game_detail_detailTitleTextView)).getText()
				.toString());
		List<String> games = titles(detail, R.id.activity_game_detail_detailListView, null,
				R.id.listview_game_titleTextView);
		rows.findViewById(backId).performClick();
		// Until the result comes back, the tapped tab stays checked; these asserts compare checked
		// ids with tab indexes.
		assertEquals(tab, nav.getCheckedRadioButtonId());
		// Feeds the rows screen's own result code and intent, as its back button set them, back to
		// the game screen.
		shadowOf(game).receiveResult(intent, shadowOf(rows).getResultCode(), shadowOf(rows).getResultIntent());
		assertEquals(0, nav.getCheckedRadioButtonId());
		return games;
	}

	@Test
	public void categoryDetailListsOnlyThatCategorysGames() {
		assertEquals(asList("坦克大战", "飞机大战"), detailFromTab(2, BKGameCategoryActivity.class,
				R.id.activity_game_category_categoryListView, 1, "动作射击", R.id.activity_game_category_backButton));
	}

	@Test
	public void themeDetailListsOnlyThatThemesGames() {
		assertEquals(asList("飞机大战", "斗地主"), detailFromTab(3, BKGameThemeActivity.class,
				R.id.activity_game_theme_themeListView, 1, "新游速递", R.id.activity_game_theme_backButton));
	}

	@Test
	public void themesLoadOffTheMainThreadBehindTheDialog() throws Exception {
		JSONObject store = server.data.getJSONObject("toolsAndGame");
		JSONArray themes = store.getJSONArray("gameThemes");
		CountDownLatch opened = new CountDownLatch(1);
		// This is an array because the anonymous class can only capture effectively final locals;
		// |= keeps a timeout recorded once it has happened.
		boolean[] waited = { false };
		// Whoever reads this array's length waits for opened, which counts down only after setup
		// returns. Had setup loaded the themes itself, it would block for up to five seconds and
		// set waited.
		store.put("gameThemes", new JSONArray(themes.toString()) {
			@Override
			public int length() {
				try {
					waited[0] |= !opened.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				return super.length();
			}
		});
		try {
			Activity theme = Robolectric.buildActivity(BKGameThemeActivity.class, new Intent().putExtra("position", 0))
					.setup().get();
			opened.countDown();
			// The loading dialog must be up right after setup and down once the two themes are
			// listed.
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			ListView list = theme.findViewById(R.id.activity_game_theme_themeListView);
			TestSupport.waitFor(() -> list.getAdapter() != null);
			assertEquals(2, list.getAdapter().getCount());
			assertFalse(dialog.isShowing());
			assertFalse("opening the screen waited for the server", waited[0]);
		} finally {
			// Restores the plain array so the blocking one doesn't reach later reads of the store.
			store.put("gameThemes", themes);
		}
	}
}
