/*
 * Lists visitor-code history records. With a network they come page by page from the server;
 * without one they come from local Realm DeviceLog rows whose type is "2". The paged path runs
 * through PagedDeviceLogLoader: each page response clears any failure header, is parsed into
 * DeviceLog objects, linked to the stored Device with the same mac, and written into Realm with
 * copyToRealmOrUpdate, so later offline loads read from the same table. A pull builds a new
 * loader. Tapping a row opens PasswordActivity with a detached copy of that record, taken from
 * deviceLogs or re-read from Realm, depending on which path filled the list.
 */
package com.hc.wanlian.client.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hc.wanlian.client.R;
import com.hc.wanlian.client.adapter.VisitCodeHistoryAdapter;
import com.hc.wanlian.client.common.callback.ActivityHost;
import com.hc.wanlian.client.common.config.AppConfig;
import com.hc.wanlian.client.common.entity.Device;
import com.hc.wanlian.client.common.entity.DeviceLog;
import com.hc.wanlian.client.common.network.HttpResponse;
import com.hc.wanlian.client.common.utils.HeaderFooterAdapter;
import com.hc.wanlian.client.common.utils.LogUtil;
import com.hc.wanlian.client.common.utils.NetworkUtils;
import com.hc.wanlian.client.common.utils.NextPageLoader;
import com.hc.wanlian.client.common.utils.ViewUtil;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 访客密码历史记录
 */
public class VisitCodeHistoryActivity extends MyActivity {
	private static final String TAG = VisitCodeHistoryActivity.class
			.getSimpleName();
	private ImageView titleBackView;
	private TextView titleText;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private TextView emptyView;
	private LinearLayout loadingView;
	/**
	 * Set only by startPagedLoad; it stays null when the screen started offline and was never
	 * pulled.
	 */
	private NextPageLoader pageLoader;
	/**
	 * Set only by showDeviceLogs. When non-empty, the click handler reads from it rather than from
	 * the loader's items.
	 */
	private List<DeviceLog> deviceLogs;

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_visit_code_history);
	}

	@Override
	protected void initViews() {
		titleBackView = (ImageView) findViewById(R.id.title_back);
		titleText = (TextView) findViewById(R.id.title_text);
		refreshListView = (PullToRefreshListView) findViewById(R.id.visit_code_list_rlv);
		listView = refreshListView.getRefreshableView();
		emptyView = (TextView) findViewById(R.id.visit_code_list_emptyView);
		loadingView = (LinearLayout) ViewUtil.inflateView(R.layout.loading,
				null);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// 禁用网络检查
		checkNetworkOnResume = false;
		setBackButton(titleBackView);
		titleText.setText("历史记录");
		// Set loading view gravity
		loadingView.setGravity(Gravity.CENTER);
		// Network state is checked once during setup; a later pull goes through startPagedLoad
		// whatever the state.
		if (NetworkUtils.isNetworkAvailable()) {
			startPagedLoad();
		} else {
			showDeviceLogs();
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// deviceLogs is set only by the offline path. Both paths shift the position down by
				// one for the list's header row; the paged path then reads the log again by id.
				DeviceLog deviceLog = null;
				if (deviceLogs != null && deviceLogs.size() > 0) {
					// Example: a tap on the first data row arrives as position 1 and reads index
					// 0.
					deviceLog = deviceLogs.get(position - 1);
				} else if (pageLoader != null
						&& pageLoader.getItems().size() > 0) {

					DeviceLog logItem = (DeviceLog) pageLoader.getItems().get(
							position - 1);
					// Reading again by id gives the stored row with its Device link; copyFromRealm
					// returns a detached copy that does not depend on the open Realm.
					deviceLog = realm.copyFromRealm(realm
							.where(DeviceLog.class)
							.equalTo("id", logItem.getId()).findFirst());
				}
				if (deviceLog != null) {
					Intent intent = new Intent(VisitCodeHistoryActivity.this,
							PasswordActivity.class);
					intent.putExtra("device_log", deviceLog);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void initListeners() {
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				startPagedLoad();
			}
		});
	}

	private void showDeviceLogs() {
		// copyFromRealm detaches the results, so the list holds plain objects rather than live
		// Realm rows.
		deviceLogs = realm.copyFromRealm(realm.where(DeviceLog.class)
				.equalTo("type", "2").findAll());
		// With no stored rows, the list is hidden, the empty view is shown, and no adapter is set.
		if (deviceLogs == null || deviceLogs.size() == 0) {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			VisitCodeHistoryAdapter adapter = new VisitCodeHistoryAdapter(this,
					deviceLogs);
			listView.setAdapter(adapter);
		}
	}

	private void startPagedLoad() {
		if (pageLoader != null) {
			pageLoader.cancel();
		}

		// Each call, at setup or on pull, replaces the loader with a new one for the device-log
		// URL with 10 items per page. The loading view stays up until parseResponse or
		// showEmptyState hides it.
		pageLoader = new PagedDeviceLogLoader(this, listView, loadingView,
				AppConfig.getDeviceLogListUrl());
		pageLoader.setAutoLoad(true);
		pageLoader.setPageSize(10);
		pageLoader.setRefreshEnabled(true);
		pageLoader.setLoadMoreEnabled(true);
		showLoading();
	}

	class PagedDeviceLogLoader extends NextPageLoader {

		public PagedDeviceLogLoader(ActivityHost activity,
				AdapterView<?> adapter, View refresh, String requestUrl) {
			super(activity, adapter, refresh, requestUrl);
		}

		// 自定义数据适配器
		@Override
		protected HeaderFooterAdapter createAdapter(ActivityHost activity,
				AdapterView<?> adapter, ArrayList<?> items) {
			// The cast is unchecked, so the items must be DeviceLog objects, as parseResponse
			// returns.
			return new VisitCodeHistoryAdapter(VisitCodeHistoryActivity.this,
					(List<DeviceLog>) items);
		}

		@Override
		public void onPageIndex(int position) {
		}

		@Override
		protected void showEmptyState() {
			// Every failure ends the pull indicator and the loading view. The tip header is
			// added only when there are no items; it is found by its tag, so it is added once;
			// parseResponse removes it by the same tag, so both strings must match.
			refreshListView.onRefreshComplete();
			VisitCodeHistoryActivity.this.hideLoading();
			if (this.items == null || this.items.size() <= 0) {
				// The list gets a new adapter over the loader's items, possibly null, before the
				// tip header is looked up.
				listView.setAdapter(createAdapter(
						VisitCodeHistoryActivity.this, listView, this.items));
				listView.setFooterDividersEnabled(false);
				View view = listView
						.findViewWithTag("visitcodeList_NoDataView");
				if (view == null) {
					Button refreshButton = null;
					TextView mTextView1 = null;
					TextView mTextView2 = null;
					TextView mTextView3 = null;
					ImageView blankIcon = null;

					RelativeLayout relativeLayout = (RelativeLayout) getLayoutInflater()
							.inflate(R.layout.evaluate_center_nodata, null);
					LinearLayout linearLayout = (LinearLayout) relativeLayout
							.findViewById(R.id.evaluate_center_net_error);
					linearLayout.setBackgroundColor(Color.parseColor("#00000000")); // 去掉背景颜色

					blankIcon = (ImageView) relativeLayout
							.findViewById(R.id.hc_tip_image);
					mTextView1 = (TextView) relativeLayout
							.findViewById(R.id.hc_tip_tv1);
					mTextView2 = (TextView) relativeLayout
							.findViewById(R.id.hc_tip_tv2);
					mTextView3 = (TextView) relativeLayout
							.findViewById(R.id.hc_tip_tv3);
					refreshButton = (Button) relativeLayout
							.findViewById(R.id.hc_tip_button);
					// The tip shows a request-failure message and asks the user to check the
					// network. Its third line and button are hidden, so the way to retry is a
					// pull.
					blankIcon.setImageResource(R.drawable.y_03);
					mTextView1.setText("网络请求失败");
					mTextView2.setText("请检查您的网络");
					mTextView3.setVisibility(View.INVISIBLE);
					refreshButton.setVisibility(View.INVISIBLE);
					relativeLayout.setTag("visitcodeList_NoDataView");
					// Any exception from adding the header is ignored.
					try {
						listView.addHeaderView(relativeLayout);
					} catch (Exception e) {
					}
				}
			}
		}

		@Override
		protected ArrayList<?> parseResponse(HttpResponse response) {
			// A failure header left from an earlier attempt is removed before the new page is
			// handled, so it never stays above real rows.
			View noDataView = VisitCodeHistoryActivity.this.listView
					.findViewWithTag("visitcodeList_NoDataView");
			if (noDataView != null) {
				listView.removeHeaderView(noDataView);
			}

			// Ends the pull indicator on this path, as showEmptyState does on failure.
			refreshListView.onRefreshComplete();
			ArrayList<DeviceLog> logs = new ArrayList<DeviceLog>();
			// If parsing fails, the error is logged and logs stays an empty list, which shows the
			// empty view below on the first page.
			try {
				// The response's JsonNode is turned back into text and read as a list of
				// DeviceLog.
				logs = objectMapper.readValue(response.getResponse()
						.toString(), new TypeReference<ArrayList<DeviceLog>>() {
				});
			} catch (IOException e) {
				LogUtil.logError(TAG, e.getLocalizedMessage());
			}
			if (logs != null && logs.size() > 0) {
				for (final DeviceLog log : logs) {
					// Each log gets the stored Device whose mac matches, or null when none is
					// stored; the link is saved along with the log.
					log.setDevice(realm.where(Device.class)
							.equalTo("mac", log.getMac()).findFirst());
				}
				final ArrayList<DeviceLog> finalLogs = logs;
				// executeTransaction runs the write and commits it. copyToRealmOrUpdate replaces
				// rows with a matching primary key, so loading the same page again does not
				// duplicate records.
				realm.executeTransaction(new Realm.Transaction() {
					@Override
					public void execute(Realm realm) {
						realm.copyToRealmOrUpdate(finalLogs);
					}
				});
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			} else if (requestedPage == 1) {
				// an empty later page keeps the rows already loaded
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			VisitCodeHistoryActivity.this.hideLoading();
			// The returned objects are the parsed ones, not the Realm copies, so they stay
			// unmanaged; the click handler looks the stored record up again by id.
			return logs;
		}

	}

}
