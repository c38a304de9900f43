/*
 * Shows a paged list of the user's system messages, filtered by a read state fixed at creation
 * through newInstance. Every reload, whether from pull-to-refresh, the page becoming visible, a
 * result from the detail screen or the request callback, releases the current NextPageLoader and
 * builds a new MsgPageLoader for the same list. That loader parses each response into Msg rows and
 * switches between the list and emptyView. When its updateView finds no data, it places a failure
 * header over an empty adapter, and the next parsed response removes it again. hostActivity must
 * be set by onAttach before any reload, because every reload path uses it.
 */
package com.hc.wanlian.client.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hc.wanlian.client.R;
import com.hc.wanlian.client.activity.MyActivity;
import com.hc.wanlian.client.activity.UserMsgDetailActivity;
import com.hc.wanlian.client.adapter.MsgAdapter;
import com.hc.wanlian.client.common.callback.ActivityHost;
import com.hc.wanlian.client.common.config.AppConfig;
import com.hc.wanlian.client.common.entity.Msg;
import com.hc.wanlian.client.common.network.DialogCallback;
import com.hc.wanlian.client.common.network.HttpResponse;
import com.hc.wanlian.client.common.utils.HeaderFooterAdapter;
import com.hc.wanlian.client.common.utils.LogUtil;
import com.hc.wanlian.client.common.utils.NextPageLoader;
import com.hc.wanlian.client.common.utils.ViewUtil;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.ArrayList;

public class UserMsgFragment extends BaseFragment {
    private static final String TAG = UserMsgFragment.class.getSimpleName();

    private ListView listView;
    private TextView emptyView;
    /**
     * Set in onAttach only when the host is a MyActivity; otherwise it stays null.
     */
    private MyActivity hostActivity;
    /**
     * Replaced on every reload, so click handling always reads the rows of the newest loader.
     */
    private NextPageLoader pageLoader;
    private PullToRefreshListView refreshListView;
    private LinearLayout loadingView;
    private DialogCallback<HttpResponse<JsonNode>> callback;

    public static UserMsgFragment newInstance(int readState) {
        Bundle args = new Bundle();
        // The read state is stored as a string argument and later sent as the read_status request
        // parameter.
        args.putString("fragment_id", idForType(readState));
        UserMsgFragment fragment = new UserMsgFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * For example, 1 gives "1", 2 gives "2", and any other value such as 0 gives "", so
     * read_status is sent empty.
     */
    private static String idForType(int readState) {
        String stateId = "";
        switch (readState) {
            case 1:
                stateId = "1";
                break;
            case 2:
                stateId = "2";
                break;
            default:
                stateId = "";
                break;
        }
        return stateId;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.user_msg_list_page_fragment, null);
        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.user_msg_list_rlv);
        listView = refreshListView.getRefreshableView();
        emptyView = (TextView) rootView.findViewById(R.id.user_msg_list_emptyView);
        // Inflated with no parent and passed to each new loader.
        loadingView = (LinearLayout) ViewUtil.inflateView(R.layout.loading, null);
        loadingView.setGravity(Gravity.CENTER);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reloadList();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List position p maps to data index p - 1, with position 0 treated as a non-data
                // row. For example, tapping position 3 opens the message at index 2. Taps are
                // ignored while the list has no rows.
                if (pageLoader.getDataList().size() > 0) {
                    Intent intent = new Intent(hostActivity, UserMsgDetailActivity.class);

                    intent.putExtra("message_id", ((Msg) pageLoader.getDataList().get(position - 1)).getMessageId());
                    // The request code is 0. onActivityResult reloads on any result, whatever the
                    // code.
                    startActivityForResult(intent, 0);
                }

            }
        });
        initCallback();
        // The pager marks the first page visible before it is attached, so that page loads here.
        if (getUserVisibleHint()) {
            reloadList();
        }
        return rootView;
    }

    private void initCallback() {
        // Both callbacks hide loading, show a long toast and reload the list. The toast in onSuccess is
        // posted 100 ms later.
        callback = new DialogCallback<HttpResponse<JsonNode>>(activity, true) {
            @Override
            public void onSuccess(final Response<HttpResponse<JsonNode>> response) {
                hostActivity.hideLoading();
                UserMsgFragment.this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(hostActivity, response.body().getMsg(), Toast.LENGTH_LONG).show();
                    }
                }, 100);
                reloadList();
            }

            @Override
            public void onError(Response<HttpResponse<JsonNode>> response) {
                hostActivity.hideLoading();
                Toast.makeText(hostActivity, response.getException().getMessage(), Toast.LENGTH_LONG).show();
                reloadList();
            }
        };
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, the loading indicator is shown and a fresh load
        // starts; before the page is attached, createView does this.
        if (isVisibleToUser && hostActivity != null) {
            hostActivity.showLoading();
            // hostActivity is null until onAttach, so calls made before attaching skip this
            // branch.
            reloadList();
        }
    }

    private void reloadList() {
        if (pageLoader != null) {
            // The old loader is released before a new one takes over the same listView and
            // loadingView.
            pageLoader.release();
        }
        // Each reload starts a new loader that posts to the system message URL, 10 messages per
        // page, with load-more enabled.
        pageLoader = new MsgPageLoader(hostActivity, listView, loadingView,
                AppConfig.getSystemMsgUrl());
        pageLoader.setPostRequest(true);
        pageLoader.setPageSize(10);
        pageLoader.setLoadMoreEnabled(true);
        // getArguments() must be non-null, which holds only for instances built through
        // newInstance.
        pageLoader.getParams().put("read_status", getArguments().getString("fragment_id"));
        pageLoader.startLoad(true);
        // The loading indicator shown here is hidden again by updateView or parseMessages.
        hostActivity.showLoading();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MyActivity) {
            hostActivity = (MyActivity) activity;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the detail screen refreshes the list, for example after a message there
        // changes its read state.
        reloadList();
    }

    /**
     * A non-static inner class, so it reaches the fragment's listView, emptyView, refreshListView
     * and hostActivity.
     */
    class MsgPageLoader extends NextPageLoader {

        public MsgPageLoader(ActivityHost host, AdapterView adapterView, View loadingView, String
                url) {
            super(host, adapterView, loadingView, url);
        }

        @Override
        protected HeaderFooterAdapter createAdapter(ActivityHost host, AdapterView<?> adapterView,
                                                    ArrayList<?> list) {
            // Ignores the host argument and builds the adapter on hostActivity, casting the
            // loader's list to Msg rows.
            return new MsgAdapter(hostActivity, (ArrayList<Msg>) list);
        }

        @Override
        public void onPageChanged(int page) {

        }

        @Override
        protected void updateView() {
            // Every failure ends the pull indicator and the loading view. With no data, it sets
            // an empty adapter and adds a failure header. The tag lookup keeps that header from
            // being added twice.
            refreshListView.onRefreshComplete();
            hostActivity.hideLoading();
            // Covers both a null list and an empty one.
            if (dataList == null || dataList.size() <= 0) {
                listView.setAdapter(createAdapter(hostActivity, listView, dataList));
                listView.setFooterDividersEnabled(false);
                // The tag set on the header below lets this lookup find it, so repeated failures
                // add it only once.
                if (listView.findViewWithTag("store_msgList_NoDataView") == null) {
                    RelativeLayout adView = (RelativeLayout) hostActivity.getLayoutInflater().inflate(R.layout
                            .evaluate_center_nodata, null);
                    ((LinearLayout) adView.findViewById(R.id.evaluate_center_net_error)).setBackgroundColor(Color.parseColor
                            ("#00000000"));
                    ImageView tipImage = (ImageView) adView.findViewById(R.id.hc_tip_image);
                    TextView tipTV1 = (TextView) adView.findViewById(R.id.hc_tip_tv1);
                    TextView tipTV2 = (TextView) adView.findViewById(R.id.hc_tip_tv2);
                    TextView tipTV3 = (TextView) adView.findViewById(R.id.hc_tip_tv3);
                    Button tipButton = (Button) adView.findViewById(R.id.hc_tip_button);
                    tipImage.setImageResource(R.drawable.y_03);
                    tipTV1.setText("网络请求失败");
                    tipTV2.setText("请检查您的网络");
                    // INVISIBLE keeps the third line and the button in the layout but hides them.
                    tipTV3.setVisibility(View.INVISIBLE);
                    tipButton.setVisibility(View.INVISIBLE);
                    adView.setTag("store_msgList_NoDataView");
                    try {
                        // An exception from addHeaderView is swallowed, and the list then shows no
                        // header.
                        listView.addHeaderView(adView);
                    } catch (Exception e) {

                    }
                }
            }
        }

        @Override
        protected ArrayList<?> parseMessages(HttpResponse response) {
            // Any failure header left by an earlier updateView is removed before new rows arrive.
            View targetView = listView.findViewWithTag("store_msgList_NoDataView");
            if (targetView != null) {
                listView.removeHeaderView(targetView);
            }
            refreshListView.onRefreshComplete();
            ArrayList<Msg> msgs = new ArrayList<Msg>();
            // A parse failure adds no rows and leaves emptyView as it is: an empty first page then
            // shows the failure header, as a failed request does.
            try {
                // The response body's JSON text is read with the shared mapper, so unknown fields
                // in a message are ignored.
                msgs = BaseFragment.mapper.readValue(
                        response.getResponse().toString(),
                        new TypeReference<ArrayList<Msg>>() {
                        }
                );
            } catch (IOException e) {
                LogUtil.logError(UserMsgFragment.TAG, e.getLocalizedMessage());
                hostActivity.hideLoading();
                // Returns null rather than an empty list when parsing fails.
                return null;
            }
            // A null or empty first page hides the list and shows emptyView; an empty later page
            // keeps the rows already loaded.
            if ((msgs != null && msgs.size() > 0) || requestedPage > 1) {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
            hostActivity.hideLoading();
            return msgs;
        }
    }
}
