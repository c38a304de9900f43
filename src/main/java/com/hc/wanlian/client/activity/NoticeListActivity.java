/*
 * Shows a paged, pull-to-refresh list of community notices, either general or project notices
 * depending on the "project_notice" intent extra. reloadNotices replaces the current NoticeLoader
 * with a new one for the chosen URL, with 10 rows per page, load-more shown and a project_id
 * parameter for project notices. Each page response goes through parseResponse, which maps the
 * JSON to Notice objects, clears the matching unread counter and switches between the list and the
 * empty view. onLoadFailed shows a network-error header row while nothing has loaded. Tapping a
 * row opens NoticeDetailActivity with that Notice and the same flag.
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
import com.hc.wanlian.client.adapter.AnnouncementAdapter;
import com.hc.wanlian.client.common.callback.ActivityHost;
import com.hc.wanlian.client.common.config.AppConfig;
import com.hc.wanlian.client.common.entity.Notice;
import com.hc.wanlian.client.common.event.UnreadCountChangedEvent;
import com.hc.wanlian.client.common.network.HttpResponse;
import com.hc.wanlian.client.common.utils.BaseUtil;
import com.hc.wanlian.client.common.utils.HeaderFooterAdapter;
import com.hc.wanlian.client.common.utils.LogUtil;
import com.hc.wanlian.client.common.utils.NextPageLoader;
import com.hc.wanlian.client.common.utils.ViewUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;

public class NoticeListActivity extends MyActivity {

    /**
     * Replaced on every reload. The item click listener reads its data list, so it is first set by
     * the reloadNotices call at the end of initData.
     */
    private NextPageLoader pageLoader;
    private static final String logTag = NoticeListActivity.class.getSimpleName();

    private ImageView titleBack;
    private TextView titleText;
    private PullToRefreshListView rListView;
    private ListView listView;
    private LinearLayout loadingView;
    private TextView emptyView;
    /**
     * Chooses the request URL, whether project_id is sent, which unread counter is cleared, and is
     * passed on to the detail screen.
     */
    private boolean projectNotice = false;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_announcement);
    }

    @Override
    protected void initViews() {
        titleBack = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_text);
        rListView = (PullToRefreshListView) findViewById(R.id.announcement_list_rlv);
        listView = rListView.getRefreshableView();
        emptyView = (TextView) findViewById(R.id.announcement_list_emptyView);
        /*获取加载控件*/
        loadingView = (LinearLayout) ViewUtil.inflateView(R.layout.loading, null);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setBackButton(titleBack);
        /*设置标题文本*/
        titleText.setText("社区公告");

        // A missing extra gives false, which means general notices.
        projectNotice = getIntent().getBooleanExtra("project_notice", false);

        /*设置居中显示*/
        loadingView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // A pull builds a new loader through reloadNotices instead of reusing the current one,
        // so paging starts again from the first page.
        rListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reloadNotices();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While no notices are loaded, a tap (for example on the network-error header)
                // opens nothing. This also keeps get(position-1) from reading an empty list.
                if(pageLoader.getDataList() .size() > 0) {
                    Intent intent = new Intent(context, NoticeDetailActivity.class);
                    // 列表头部占第一个位置
                    intent.putExtra("notice", (Notice) pageLoader.getDataList().get(position-1));
                    intent.putExtra("project_notice", projectNotice);
                    startActivityForResult(intent, 0);
                }

            }
        });
        reloadNotices();
    }

    @Override
    protected void initListeners() {

    }

    /**
     * Each call builds a new loader from scratch. The old one is cancelled before its reference is
     * overwritten, since nothing else here keeps it.
     */
    private void reloadNotices() {
        if (pageLoader != null) {
            pageLoader.cancel();
        }
        // General notices use the notice index URL. Project notices switch to the store notice
        // URL.
        String noticeIndexUrl = AppConfig.getNoticeIndexUrl();
        if(this.projectNotice) {
            noticeIndexUrl = AppConfig.getStoreNoticeIndexUrl();
        }
        pageLoader = new NoticeLoader(this, listView, loadingView, noticeIndexUrl);
        pageLoader.setRefreshable(true);
        pageLoader.setPageSize(10);
        // 显示加载更多
        pageLoader.setShowLoadMore(true);
        if (this.projectNotice) {
            // Only project-notice requests carry project_id. General requests send no project
            // parameter.
            pageLoader.getParams().put("project_id", BaseUtil.getProjectId());
        }
        // 开始第一次加载
        pageLoader.startLoad(true);
        // The loading view shown here is hidden in parseResponse, or in onLoadFailed.
        showLoading();
    }

    /**
     * Supplies the page-specific hooks for NextPageLoader: the adapter, the failure display and
     * the response parsing for notices.
     */
    class NoticeLoader extends NextPageLoader{

        public NoticeLoader(ActivityHost host, AdapterView<?> view, View loadingView, String targetUrl) {
            super(host, view, loadingView, targetUrl);
        }

        @Override
        protected HeaderFooterAdapter createAdapter(ActivityHost activityHost, AdapterView<?> adapterView, ArrayList<?> arrayList) {
            // The cast holds because parseResponse returns ArrayList<Notice>.
            return new AnnouncementAdapter(NoticeListActivity.this, (ArrayList<Notice>) arrayList);
        }

        @Override
        public void onLoadComplete(int loadComplete) {
        }

        @Override
        protected void onLoadFailed() {
            // Every failure ends the pull indicator and the loading view. The failure header is
            // added only when nothing has loaded yet. A failed next-page load leaves the rows
            // already shown in place.
            rListView.onRefreshComplete();
            hideLoading();
            // list is the loader's accumulated data. It is null or empty only when no page has
            // been loaded.
            if (list == null || list.size() <= 0) {
                // The adapter is set again over the empty data before the error header is added
                // below it.
                listView.setAdapter(createAdapter(NoticeListActivity.this, listView, list));
                listView.setFooterDividersEnabled(false);
                // The tag lookup keeps repeated failures from stacking several error headers.
                View nodataView = listView.findViewWithTag("noticeList_NoDataView");
                if (nodataView == null) {// 如果当前没有，把无数据标识添加为headerview
                    RelativeLayout addView = (RelativeLayout) NoticeListActivity.this.getLayoutInflater().inflate(R.layout.evaluate_center_nodata, null);
                    LinearLayout net_error = (LinearLayout) addView.findViewById(R.id.evaluate_center_net_error);// 网络错误
                    // Made transparent so the row takes on the list's background.
                    net_error.setBackgroundColor(Color.parseColor("#00000000"));
                    ImageView mImageNet = (ImageView) addView.findViewById(R.id.hc_tip_image);
                    TextView mTextMsg1 = (TextView) addView.findViewById(R.id.hc_tip_tv1);
                    TextView mTextMsg2 = (TextView) addView.findViewById(R.id.hc_tip_tv2);
                    TextView mTextMsg3 = (TextView) addView.findViewById(R.id.hc_tip_tv3);
                    Button retryButton = (Button) addView.findViewById(R.id.hc_tip_button);
                    mImageNet.setImageResource(R.drawable.y_03);
                    mTextMsg1.setText("网络请求失败");
                    mTextMsg2.setText("请检查您的网络");
                    mTextMsg3.setVisibility(View.INVISIBLE);
                    retryButton.setVisibility(View.INVISIBLE);
                    addView.setTag("noticeList_NoDataView");
                    try {
                        listView.addHeaderView(addView);
                    } catch (Exception e) {
                    }
                }
            }
        }

        @Override
        protected ArrayList<?> parseResponse(HttpResponse response) {
            // 删除无数据视图
            View nodataView = listView.findViewWithTag("noticeList_NoDataView");
            // The next successful response removes a stale error header, so it does not sit above
            // the new rows.
            if (nodataView != null) {
                listView.removeHeaderView(nodataView);
            }

            if (NoticeListActivity.this.projectNotice) {
                // The counter is reset to "0" and UnreadCountChangedEvent is posted only when the
                // stored count parses above zero. A reload with the count already at 0 posts
                // nothing.
                if (BaseUtil.parseIntSafe(BaseUtil.getUnreadProjectNotice())>0) {
                    BaseUtil.setUnreadProjectNotice("0");
                    EventBus.getDefault().post(new UnreadCountChangedEvent());
                }
            } else {
                if (BaseUtil.parseIntSafe(BaseUtil.getUnreadNotice())>0) {
                    BaseUtil.setUnreadNotice("0");
                    EventBus.getDefault().post(new UnreadCountChangedEvent());
                }
            }

            // Ends the pull indicator whether or not the body parses.
            rListView.onRefreshComplete();
            ArrayList<Notice> unitNewsEntityList = new ArrayList<>();
            try {
                // On an IOException the error is logged and the empty list is kept, which leads to
                // the empty view below on the first page.
                unitNewsEntityList = objectMapper.readValue(response.getResponse().toString(), new TypeReference<ArrayList<Notice>>() {
                });
            } catch (IOException e) {
                LogUtil.logError(logTag, e.getLocalizedMessage());
            }
            // An empty later page keeps the rows already loaded.
            if((unitNewsEntityList==null || unitNewsEntityList.size()<=0) && requestedPage == 1){
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }else {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            hideLoading();
            return unitNewsEntityList;
        }

    }

}
