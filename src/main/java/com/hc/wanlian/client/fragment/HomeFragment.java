/*
 * Builds the home screen. createView inflates the layout and binds its views, which wires clicks,
 * sets up the menu grid and configures the sliding banner. It then prepares the request callback,
 * sends one GET for home recommendations asking for 3 goods and 3 stores, and registers a local
 * receiver that refreshes the shown address. The callback must exist before the request is sent,
 * and the receiver must exist before it is registered; bindViews keeps that order. The receiver
 * stays registered until onDestroy, and both registering and unregistering go through the activity
 * field set by BaseFragment.
 */
package com.hc.wanlian.client.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.hc.wanlian.client.R;
import com.hc.wanlian.client.adapter.GridHomeAdapter;
import com.hc.wanlian.client.common.config.AppConfig;
import com.hc.wanlian.client.common.network.HttpResponse;
import com.hc.wanlian.client.common.network.JsonCallback;
import com.hc.wanlian.client.common.ui.ab.AbOnItemClickListener;
import com.hc.wanlian.client.common.ui.ab.AbSlidingPlayView;
import com.hc.wanlian.client.common.utils.BaseUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    protected static final String TAG = HomeFragment.class.getSimpleName();

    private int[] gridIds = {};

    /**
     * Eight string resource ids handed to GridHomeAdapter together with gridIds.
     */
    private int[] menuTitles = {
            R.string.home_ownshop, R.string.home_brand,
            R.string.home_shop, R.string.home_vip,
            R.string.home_cashback, R.string.home_benifits,
            R.string.home_news, R.string.home_discount,
    };
    private RelativeLayout locationLayout;
    private ImageView searchIcon;
    private TextView locationText;
    private ImageView locationIcon;
    private ImageView scanIcon;
    private ListView specialSectionsListView;
    private RelativeLayout recGoodsTitleLayout;
    private ListView recGoodsListView;
    private RelativeLayout recStoreTitleLayout;
    private ListView recStoreListView;
    private GridView gridView;
    private GridHomeAdapter gridAdapter;
    private BroadcastReceiver addrReceiver;
    private AbSlidingPlayView slidingPlayView;
    private ArrayList<View> views;
    private LayoutInflater inflater;
    /**
     * Built by setCallback and passed to execute in loadRecommendations, so it must be set before
     * that call.
     */
    private JsonCallback<HttpResponse<JsonNode>> homeCallback;

    @Override
    public View createView(LayoutInflater inflater) {
        this.inflater = inflater;
        // Inflated with no parent. BaseFragment caches this view and returns it from onCreateView.
        View rootView = inflater.inflate(R.layout.home_fragment, null);
        bindViews(rootView);
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterAddrReceiver();
    }

    private void bindViews(View rootView) {
        locationLayout = (RelativeLayout) rootView.findViewById(R.id.menu_location_layout);
        locationLayout.setOnClickListener(this);
        searchIcon = (ImageView) rootView.findViewById(R.id.menu_to_search_icon);
        searchIcon.setOnClickListener(this);
        locationText = (TextView) rootView.findViewById(R.id.menu_location_text);
        locationIcon = (ImageView) rootView.findViewById(R.id.menu_location_icon);
        scanIcon = (ImageView) rootView.findViewById(R.id.menu_to_scan_icon);
        // The stored address replaces the layout's text only when it is non-empty; otherwise the
        // layout's own text stays.
        if (!TextUtils.isEmpty(BaseUtil.getAddress())) {
            locationText.setText(BaseUtil.getAddress());
        }
        locationText.setOnClickListener(this);
        locationIcon.setOnClickListener(this);

        gridView = (GridView) rootView.findViewById(R.id.my_gridview);
        // createView runs from BaseFragment.onCreate, after onAttach, so getActivity() already
        // returns the host here.
        gridAdapter = new GridHomeAdapter(getActivity(), gridIds, menuTitles);
        gridView.setAdapter(gridAdapter);

        slidingPlayView = (AbSlidingPlayView) rootView.findViewById(R.id.viewPager_menu);
        slidingPlayView.setPlayType(1);
        slidingPlayView.setSleepTime(3000);
        // setCallback has to come before loadRecommendations, which would otherwise pass a null
        // callback to execute.
        setCallback();
        initPlaceholder();
        loadRecommendations();
        // createReceiver has to come before registerAddrReceiver, which registers the addrReceiver
        // field.
        createReceiver();
        registerAddrReceiver();
        // These lookups must come before initListeners, which sets listeners on scanIcon and both
        // title layouts.
        specialSectionsListView = (ListView) rootView
                .findViewById(R.id.home_special_sections_list_view);
        recGoodsTitleLayout = (RelativeLayout) rootView
                .findViewById(R.id.home_rec_goods_title_layout);
        recGoodsListView = (ListView) rootView
                .findViewById(R.id.home_rec_goods_list_view);
        recStoreTitleLayout = (RelativeLayout) rootView
                .findViewById(R.id.home_rec_store_title_layout);
        recStoreListView = (ListView) rootView
                .findViewById(R.id.home_rec_store_list_view);
        initListeners();
    }

    protected void initListeners() {
        scanIcon.setOnClickListener(this);
        recGoodsTitleLayout.setOnClickListener(this);
        recStoreTitleLayout.setOnClickListener(this);

    }


    private void setCallback() {
        homeCallback = new JsonCallback<HttpResponse<JsonNode>>() {
            @Override
            public void onSuccess(Response<HttpResponse<JsonNode>> response) {

            }

            @Override
            public void onError(Response<HttpResponse<JsonNode>> response) {
                // Shows the request exception's message in a long toast.
                Toast.makeText(HomeFragment.this.getActivity(), response.getException().getMessage(), Toast.LENGTH_LONG).show();
            }
        };
    }


    private void initPlaceholder() {
    }


    private void createReceiver() {
        addrReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads the address again from BaseUtil instead of from the intent. An empty
                // address leaves the current text unchanged.
                if (!TextUtils.isEmpty(BaseUtil.getAddress())) {
                    locationText.setText(BaseUtil.getAddress());
                }
            }
        };

    }

    private void registerAddrReceiver() {
        // LocalBroadcastManager delivers only broadcasts sent inside this app through the same
        // manager.
        IntentFilter filter = new IntentFilter("hc.intent.action.addr.changed");
        LocalBroadcastManager.getInstance(activity).registerReceiver(addrReceiver, filter);
    }

    private void unregisterAddrReceiver() {
        // Pairs with the registration made during createView. It uses the same activity to get the
        // same LocalBroadcastManager instance.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(addrReceiver);
    }

    private void loadRecommendations() {
        if (views == null) {
            views = new ArrayList<View>();

        } else {
            views.clear();
        }
        // Each limit is sent as the string "3", so the server returns at most three goods and
        // three stores.
        HashMap<String, String> data = new LinkedHashMap<String, String>();
        data.put("goods_limit", "3");
        data.put("store_limit", "3");
        // Tagging the request with this fragment lets OkGo cancel it by that tag.
        OkGo.get(AppConfig.getHomeUrl()).tag(this).params(data, false).execute(homeCallback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    static class IgnoredItemClickListener implements AbOnItemClickListener {
        @Override
        public void onClick(int position)
        {
        }
    }
}
