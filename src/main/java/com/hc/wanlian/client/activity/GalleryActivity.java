/*
 * Full-screen image pager. It reads a start position and a list of image URLs from the intent,
 * builds one ScalePicFragment per URL through a FragmentStatePagerAdapter, and opens the pager at
 * the given position.
 */
package com.hc.wanlian.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.widget.ImageView;

import com.hc.wanlian.client.R;
import com.hc.wanlian.client.common.ui.ScaleView.HackyViewPager;
import com.hc.wanlian.client.fragment.ScalePicFragment;

import java.util.ArrayList;

public class GalleryActivity extends MyActivity {

	/** 返回 */
	private ImageView titleBack;

	private ArrayList<String> imageUrls;

	@Override
	protected void initLayout() {
		setContentView(R.layout.gallery_activity);
	}

	@Override
	protected void initViews() {
		titleBack = (ImageView) findViewById(R.id.title_back);
	}

	/**
	 * Index of the first page to show. It defaults to 0 when the intent has no position extra.
	 */
	private int position = 0;

	@Override
	protected void initData(Bundle savedInstanceState) {
		setBackButton(titleBack);
		Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);
		// getCount calls size on this list, so the intent must carry image_url_list.
		imageUrls = intent.getStringArrayListExtra("image_url_list");
		// 初始化视图
		initViewPager();
	}

	@Override
	protected void initListeners() {
	}

	/**
	 * 描述: 初始化大图ViewPager
	 */
	private void initViewPager() {
		viewPager = (HackyViewPager) findViewById(R.id.viewPager_show_bigPic);

		PhotoPagerAdapter adapter = new PhotoPagerAdapter(
				getSupportFragmentManager());
		viewPager.setAdapter(adapter);

		// show item key
		viewPager.setCurrentItem(position);
	}

	/** 放大图片的ViewPager */
	private HackyViewPager viewPager;

	/**
	 * 大图展示适配器
	 * 
	 */
	private class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		public PhotoPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			// A new fragment is built for each requested position, loading the URL at that same
			// index.
			return new ScalePicFragment().setImageUrl(imageUrls.get(position));
		}

		@Override
		public int getCount() {
			return imageUrls.size();
		}

	}
}
