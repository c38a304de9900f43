/*
 * Decides on launch between guide pages and MainFrameActivity, based on a first-start flag in
 * shared preferences. On a first run it builds one page and one indicator dot per entry in
 * guideImages and follows page changes with the dots. The last page swaps the dots for a button
 * that enters the main screen. Entering the main screen sets the flag, so later launches go
 * straight there.
 */
package com.hc.wanlian.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hc.wanlian.client.R;
import com.hc.wanlian.client.adapter.GuidePagerAdapter;
import com.hc.wanlian.client.common.utils.BaseUtil;

import java.util.ArrayList;
import java.util.List;

public class GuidePageActivty extends Activity implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager; // viewpager控件
	private LinearLayout dotLayout; // 几个点点的布局容器
	private Drawable selectedDot; // 点点的一中状态的图片
	private Drawable unselectedDot; // 点点的另一种状态的图片
	private SharedPreferences prefs;

	private List<View> pageViews;
	private GuidePagerAdapter pagerAdapter;
	// 新手引导图片的资源
	private int[] guideImages = {};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = BaseUtil.getPrefs();
		setContentView(R.layout.guide_page);
		this.checkFirstRun();
	}

	private void checkFirstRun() {
		// The guide is shown only when prefs exist and the first-start flag is not yet true. In
		// every other case the app goes straight to the main screen.
		if (prefs != null
				&& !prefs.getBoolean(MainFrameActivity.getFirstStartFlag(),
						false)) {
			initPages();
		} else {
			enterMain();
		}
		// lastIndex is reset to 0 on every launch, in both branches.
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("lastIndex", 0);
		edit.commit();
	}

	private void enterMain() {
		Intent intent = new Intent(this, MainFrameActivity.class);
		startActivity(intent);
		finish();
		// The flag is written only after the user enters the main screen, so a guide that is left
		// without tapping the enter button appears again on the next launch.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(MainFrameActivity.getFirstStartFlag(), true);
		editor.commit();
	}

	/**
	 * 初始化引导页面
	 */
	private void initPages() {
		pageViews = new ArrayList<View>();
		for (int i = 0; i < guideImages.length; i++) {
			pageViews.add(createPageView(guideImages[i]));
		}
		pagerAdapter = new GuidePagerAdapter(pageViews);
		viewPager = (ViewPager) this.findViewById(R.id.viewpager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this); // 设置viewpager监听选中的变化
		initDots();
	}

	/**
	 * 初始化几个点点
	 */
	public void initDots() {
		dotLayout = (LinearLayout) this.findViewById(R.id.page_line_layout);
		selectedDot = this.getResources().getDrawable(R.drawable.play_display);
		unselectedDot = this.getResources()
				.getDrawable(R.drawable.play_hide);
		dotLayout.removeAllViews();
		dotLayout.setGravity(Gravity.CENTER);
		dotLayout.setVisibility(View.VISIBLE);
		ImageView dotView;
		// The same params object is shared by every dot, each with a 5-pixel margin on all sides.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < (guideImages.length); i++) {
			dotView = new ImageView(this);
			params.setMargins(5, 5, 5, 5);
			dotView.setLayoutParams(params);
			if (i == 0) {
				dotView.setImageDrawable(selectedDot);
			} else {
				dotView.setImageDrawable(unselectedDot);
			}
			// Each dot is added at its own page index, so updateDots can find a page's dot with
			// getChildAt(page).
			dotLayout.addView(dotView, i);
		}
	}

	/* 更新几个点点的状态 */
	public void updateDots() {
		// The dot at the current item is marked selected and every other dot unselected. For
		// example, with three pages on page 1, dots 0 and 2 become unselected.
		int lastIndex = viewPager.getCurrentItem();
		for (int i = 0; i < guideImages.length; i++) {
			if (lastIndex == i) {
				ImageView iv = (ImageView) dotLayout.getChildAt(lastIndex);
				iv.setImageDrawable(selectedDot);
			} else {
				ImageView iv = (ImageView) dotLayout.getChildAt(i);
				iv.setImageDrawable(unselectedDot);
			}
		}
	}

	/**
	 * 创建一个引导页面视图
	 * 
	 * @param picId
	 * @return
	 */
	private View createPageView(int picId) {
		LayoutInflater layoutInflate = LayoutInflater.from(this);
		// The page layout is inflated without a parent, and its image fills the page with center
		// crop.
		View viewPage = layoutInflate.inflate(R.layout.viewpager_item, null);
		ImageView imageView = (ImageView) viewPage
				.findViewById(R.id.viewpager_item);
		imageView.setImageResource(picId);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return viewPage;
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		final TextView start = (TextView) this.findViewById(R.id.enter_home);
		// The enter button's click listener is set again on every page change, and each time it
		// leads to enterMain.
		start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				enterMain();
			}
		});

		// Only the last page shows the enter button and hides the dots. With three pages, that is
		// index 2.
		if (index == pageViews.size() - 1) {
			// 已经是最后一页啦
			// 显示跳转至开启main frame
			start.setVisibility(View.VISIBLE);
			dotLayout.setVisibility(View.GONE);
		} else {
			start.setVisibility(View.GONE);
			dotLayout.setVisibility(View.VISIBLE);
			updateDots();
		}

	}
}
