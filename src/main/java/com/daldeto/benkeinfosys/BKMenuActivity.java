/*
 * Main menu screen. On creation it inflates the menu layout, removes focus from the search box,
 * and sizes the first row of three menu tiles so each takes a third of the screen width. Each
 * click handler starts one feature screen. Customer service instead opens the login screen unless
 * the stored login flag reads exactly "YES". The search handler passes the box's text to the
 * search screen under the "keyword" extra. Touches that reach the activity itself hide the soft
 * keyboard.
 */
package com.daldeto.benkeinfosys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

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

public class BKMenuActivity extends Activity {
    
    /*变量*/
    private RelativeLayout newsRelativeLayout;
    private RelativeLayout navigatorRelativeLayout;
    private RelativeLayout toolsRelativeLayout;
    /**
     * Used by onCreate, onTouchEvent and onSearchButtonClick; it is only valid after
     * setContentView has run.
     */
    private EditText searchEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /*
         * 初始化
         * 1、布局
         * 2、设置菜单按钮大小、间距、位置
         * */
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // 更改界面，编辑框编辑状态
        searchEditText = (EditText) findViewById(R.id.activity_main_searchEditText);
        // Removes the initial focus from the search box so the screen does not open in an editing
        // state.
        searchEditText.clearFocus();
        
        // 设置菜单按钮大小、间距、位置
        initMenuView();
    }
    
    /*
     * 设置菜单按钮大小
     * */
    private void initMenuView() {
        // 获取屏幕宽度，分配尺寸
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Integer division: a 1080-pixel-wide screen gives 360 px per tile, and on a 1081 px
        // screen the leftover pixel is dropped.
        int displayWidth = dm.widthPixels / 3;
        
        // 布局
        LayoutParams newsLayoutParams = new LayoutParams(displayWidth, LayoutParams.WRAP_CONTENT);
        // A new LayoutParams carries no rules or margins, so replacing the params keeps only this
        // width and WRAP_CONTENT height, not whatever the XML gave the tile.
        newsRelativeLayout = (RelativeLayout) findViewById(R.id.activity_main_item_news);
        newsRelativeLayout.setLayoutParams(newsLayoutParams);
        // 布局
        LayoutParams navigatorLayoutParams = new LayoutParams(displayWidth, LayoutParams.WRAP_CONTENT);
        // Chains navigator to the right of news and aligns their tops, so the tiles sit side by
        // side; the rules refer to sibling view ids, so these views must share one RelativeLayout.
        navigatorLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.activity_main_item_news);
        navigatorLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.activity_main_item_news);

        navigatorRelativeLayout = (RelativeLayout) findViewById(R.id.activity_main_item_navigator);
        navigatorRelativeLayout.setLayoutParams(navigatorLayoutParams);
        // 布局
        LayoutParams toolsLayoutParams = new LayoutParams(displayWidth, LayoutParams.WRAP_CONTENT);
        // Tools is chained after navigator the same way, which completes a row about 3 ×
        // displayWidth wide.
        toolsLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.activity_main_item_navigator);
        toolsLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.activity_main_item_navigator);

        toolsRelativeLayout = (RelativeLayout) findViewById(R.id.activity_main_item_tools);
        toolsRelativeLayout.setLayoutParams(toolsLayoutParams);
        
    }
    
    /*
     * 点击其他地方软键盘收起
     * */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity only gets touches that no child view consumed, such as taps on empty space.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
          
        // 先取得焦点控件，再清除焦点
        View focusView = getCurrentFocus();
        searchEditText.clearFocus();
        
        // 没有获得焦点的控件时无需收起软键盘
        if (focusView == null) {
            // Returning false leaves the touch unconsumed when nothing had focus.
            return false;
        }
        // The result of the hide request becomes the consumed flag, so the touch counts as handled
        // only when the input method reports the request as done.
        return imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
    }
    
    /*
     * 响应菜单按钮点击
     * 1、新闻
     * 2、登录状态
     * 3、游戏
     * */
    // 新闻
    public void onNewsButtonClick(View view) {
        Intent intent = new Intent();
        intent.setClass(BKMenuActivity.this, BKNewsActivity.class);
        startActivity(intent);
    }
    // 导航
    public void onNavigatorButtonClick(View view) {
        Intent intent = new Intent();
        intent.setClass(BKMenuActivity.this, BKNavigatorActivity.class);
        startActivity(intent);
    }
    // 工具
    public void onToolsButtonClick(View view) {
        Intent intent = new Intent();
        intent.setClass(BKMenuActivity.this, BKToolsActivity.class);
        startActivity(intent);
    }
    // 公司
    public void onCompanyButtonClick(View view) {
        Intent intent = new Intent();
        intent.setClass(BKMenuActivity.this, BKCompanyActivity.class);
        startActivity(intent);
    }
    // 企业
    public void onEnterpriseButtonClick(View view) {
        Intent intent = new Intent();
        intent.setClass(BKMenuActivity.this, BKEnterpriseActivity.class);
        startActivity(intent);
    }
    // 客服
    public void onCustomerServiceButtonClick(View view) {
        Intent intent = new Intent();
        
        // 登录的跳转到客服界面，未登录的跳转到登录界面
        if (BKUserDefault.getStringSharedPreference(getBaseContext(), BKUserDefault.getIsLoginedKey()).equals("YES")) {
            intent.setClass(BKMenuActivity.this, BKCustomerServiceActivity.class);
        }
        else {
            intent.setClass(BKMenuActivity.this, BKAccountLoginActivity.class);
        }
        
        startActivity(intent);
    }
    // 阅读
    public void onReadButtonClick(View view) {
        Intent intent = new Intent();
        intent.setClass(BKMenuActivity.this, BKReadActivity.class);
        startActivity(intent);
    }
    // 视频
    public void onVideoButtonClick(View view) {
        Intent intent = new Intent();
        intent.setClass(BKMenuActivity.this, BKVideoAllActivity.class);
        startActivity(intent);
    }
    // 游戏
    public void onGameButtonClick(View view) {
        Intent intent = new Intent();
        intent.setClass(BKMenuActivity.this, BKGameActivity.class);
        startActivity(intent);
    }
    
    // 搜索
    public void onSearchButtonClick(View view) {
        Intent intent = new Intent();
        // The text is read at click time and may be empty; BKSearchActivity reads it back under
        // the same "keyword" key.
        intent.putExtra("keyword", searchEditText.getText().toString());
        intent.setClass(BKMenuActivity.this, BKSearchActivity.class);
        startActivity(intent);
    }
}
