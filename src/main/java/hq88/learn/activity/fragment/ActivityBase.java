/*
 * Base activity for screens with a left sliding menu: onCreate installs the frame_left layout as
 * the menu's behind view, fills its left_frame container with a FragmentLeft, then sizes and
 * styles the menu, while pause and resume are reported to MobclickAgent.
 */
package hq88.learn.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;

import com.hq88.zhubao.R;
import com.umeng.analytics.MobclickAgent;

import hq88.learn.controls.SlidingMenu;
import hq88.learn.controls.app.SlidingFragmentActivity;

public class ActivityBase extends SlidingFragmentActivity {
    protected Fragment mFrag;
    private int screenWidth;
    protected SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBehindContentView(R.layout.frame_left);// 设置左菜单
        FragmentTransaction t = this.getSupportFragmentManager()
                .beginTransaction();
        mFrag = new FragmentLeft();
        // The behind view must be set first so that the left_frame container exists when this
        // transaction runs.
        t.replace(R.id.left_frame, mFrag);
        t.commit();
        initMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * 初始化slidingmenu
     * 
     */
    private void initMenu() {
        DisplayMetrics mertics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mertics);
        // Width in density-independent units, used only to choose the offset below.
        screenWidth = (int) (mertics.widthPixels / mertics.density);
        // 获取slidingMenu
        slidingMenu = this.getSlidingMenu();
        slidingMenu.setMode(0);
        // 设置滑动时主页面停留的距离
        if (screenWidth >= 768) {
            slidingMenu.setBehindOffset(mertics.widthPixels * 4 / 7);
        } else {
            slidingMenu.setBehindOffset(mertics.widthPixels / 3);
        }

        // 渐入渐出效果的值
        slidingMenu.setFadeEnabled(true);
        slidingMenu.setFadeDegree(0.4f);
        slidingMenu.setBehindScrollScale(0.0f);// 设置滑动菜单视图的缩放因子
        // 设置触摸屏幕的模式,这里设置为全屏
        slidingMenu.setTouchModeAbove(1);
    }



}
