/*
 * Lists the keywords stored in the booklist table and, when one is tapped, returns it under the
 * extra bookPicked with result code 20 and closes. The rows are read synchronously in onCreate and
 * must be loaded before the adapter is built over bookList.
 */
package com.daldeto.benkeinfosys.news;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.daldeto.benkeinfosys.R;
import com.daldeto.benkeinfosys.common.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 订阅列表
 * */
public class BKNewsBookListActivity extends Activity {

	/**
	 * Used both as the key in each row map and as SimpleAdapter's source column, which binds the
	 * value to the title TextView.
	 */
	private static final String TAG_NAME_STRING = "name";

	private ArrayList<HashMap<String, String>> bookList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_booklist);

		initBookListData();
		initListViewData();
	}

	// 点击返回按钮时执行
	public void onBackButtonClick(View view) {
		finish();
	}

	// 读取已订阅的关键字
	private void initBookListData() {
		bookList = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase bookListDatabase = DatabaseHelper.getInstance(this).getReadableDatabase();
		// No ORDER BY, so row order is whatever SQLite returns; duplicate keywords show as
		// separate rows.
		Cursor cursor = bookListDatabase.rawQuery("SELECT name FROM booklist", null);
		while (cursor.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(TAG_NAME_STRING, cursor.getString(0));
			bookList.add(map);
		}
		cursor.close();
		// Closes the connection opened through the shared helper; a later getReadableDatabase call
		// opens a new one.
		bookListDatabase.close();
	}

	// 显示订阅列表，点击后返回所选关键字
	private void initListViewData() {
		ListView listView = (ListView) findViewById(R.id.activity_news_bookListListView);
		SimpleAdapter adapter = new SimpleAdapter(this, bookList,
				R.layout.listview_news_booklist, new String[] { TAG_NAME_STRING },
				new int[] { R.id.listview_news_booklist_titleTextView });
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The adapter shows bookList in order, so the tapped position indexes it directly.
				intent.putExtra("bookPicked", bookList.get(position).get(TAG_NAME_STRING));
				setResult(20, intent);
				finish();
			}
		});
	}
}
