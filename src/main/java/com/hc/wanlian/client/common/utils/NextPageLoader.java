package com.hc.wanlian.client.common.utils;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.hc.wanlian.client.common.callback.ActivityHost;
import com.hc.wanlian.client.common.network.HttpResponse;
import com.hc.wanlian.client.common.network.JsonCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads a server list page by page into an AdapterView. Each page is requested with "curpage"
 * (1-based page number) and "page" (page size) plus getParams(), and the login key. The reply's
 * "hasmore" says whether another page may be loaded when the list is scrolled to its end. The
 * loading view is the list's footer while a page loads.
 * <p>
 * The subclasses name the same hooks in three ways; each name below calls on to the next, so an
 * override of any one of them is the hook: parseResponse → parseMessages (one reply to that page's
 * items), onLoadComplete → onPageIndex → onPageChanged (page loaded), onLoadFailed →
 * showEmptyState → updateView (request failed, or nothing loaded).
 * <p>
 * Members are named so they do not hide the enclosing screen's fields and methods that the inner
 * subclasses use (listView, emptyView, hideLoading, getLayoutInflater, objectMapper...).
 */
public abstract class NextPageLoader {

    /** The loaded items; list, items and dataList are the same list. */
    protected final ArrayList<Object> list = new ArrayList<Object>();
    protected final ArrayList<Object> items = list;
    protected final ArrayList<Object> dataList = list;

    private final ActivityHost activityHost;
    private final AdapterView<?> adapterView;
    private final View loadingFooter;
    private final String requestUrl;
    private final Map<String, String> extraParams = new LinkedHashMap<String, String>();

    private int pageSize = 10;
    private int loadedPage = 0;
    /** The page of the request under way, or of the reply being parsed (1 is the first). */
    protected int requestedPage = 0;
    private boolean hasMorePages = false;
    private boolean refreshable = false;
    private boolean loadMoreEnabled = false;
    private boolean postRequest = false;
    private boolean loadingPage = false;
    private boolean footerShown = false;
    private boolean cancelled = false;
    private HeaderFooterAdapter pageAdapter;

    private final JsonCallback<HttpResponse<JsonNode>> pageCallback = new JsonCallback<HttpResponse<JsonNode>>(true) {
        @Override
        public void onSuccess(Response<HttpResponse<JsonNode>> response) {
            loadingPage = false;
            hideLoadingFooter();
            if (!cancelled) {
                onPageLoaded(response.body());
            }
        }

        @Override
        public void onError(Response<HttpResponse<JsonNode>> response) {
            loadingPage = false;
            hideLoadingFooter();
            if (!cancelled) {
                onLoadFailed();
            }
        }
    };

    public NextPageLoader(ActivityHost host, AdapterView<?> view, View loadingView, String url) {
        activityHost = host;
        adapterView = view;
        loadingFooter = loadingView;
        requestUrl = url;
    }

    /**
     * Builds the row adapter over the loaded items.
     */
    protected abstract HeaderFooterAdapter createAdapter(ActivityHost host, AdapterView<?> view, ArrayList<?> loadedItems);

    protected ArrayList<?> parseResponse(HttpResponse response) {
        return parseMessages(response);
    }

    protected ArrayList<?> parseMessages(HttpResponse response) {
        return new ArrayList<Object>();
    }

    public void onLoadComplete(int page) {
        onPageIndex(page);
    }

    public void onPageIndex(int page) {
        onPageChanged(page);
    }

    public void onPageChanged(int page) {
    }

    protected void onLoadFailed() {
        showEmptyState();
    }

    protected void showEmptyState() {
        updateView();
    }

    protected void updateView() {
    }

    public void setPageSize(int size) {
        pageSize = size;
    }

    /**
     * Whether startLoad(true) may reload a list that already has items from the first page.
     */
    public void setRefreshable(boolean enabled) {
        refreshable = enabled;
    }

    public void setRefreshEnabled(boolean enabled) {
        setRefreshable(enabled);
    }

    /**
     * Whether the next page is loaded when the list is scrolled to its last row.
     */
    public void setShowLoadMore(boolean enabled) {
        loadMoreEnabled = enabled;
        if (enabled) {
            ((AbsListView) adapterView).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (loadMoreEnabled && hasMorePages && !loadingPage && !cancelled
                            && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                        startLoad(false);
                    }
                }
            });
        }
    }

    public void setLoadMoreEnabled(boolean enabled) {
        setShowLoadMore(enabled);
    }

    /**
     * true starts the first load by itself, once the caller's current setup calls have run.
     */
    public void setAutoLoad(boolean autoLoad) {
        if (autoLoad) {
            activityHost.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        startLoad(true);
                    }
                }
            });
        }
    }

    /**
     * POST instead of the default GET.
     */
    public void setPostRequest(boolean post) {
        postRequest = post;
    }

    /**
     * Extra request parameters sent with every page.
     */
    public Map<String, String> getParams() {
        return extraParams;
    }

    /**
     * @param refresh true loads the first page (its items replace the list), false the next page
     */
    public void startLoad(boolean refresh) {
        if (loadingPage || cancelled) {
            return;
        }
        if (refresh && !list.isEmpty() && !refreshable) {
            return;
        }
        requestedPage = refresh ? 1 : loadedPage + 1;
        loadingPage = true;
        showLoadingFooter();

        Map<String, String> query = new HashMap<String, String>(extraParams);
        query.put("curpage", String.valueOf(requestedPage));
        query.put("page", String.valueOf(pageSize));
        if (postRequest) {
            PostRequest<HttpResponse<JsonNode>> request = OkGo.<HttpResponse<JsonNode>>post(requestUrl);
            request.tag(this);
            request.params(query, false);
            request.execute(pageCallback);
        } else {
            GetRequest<HttpResponse<JsonNode>> request = OkGo.<HttpResponse<JsonNode>>get(requestUrl);
            request.tag(this);
            request.params(query, false);
            request.execute(pageCallback);
        }
    }

    public List<Object> getDataList() {
        return list;
    }

    public List<Object> getItems() {
        return getDataList();
    }

    /**
     * Stops this loader: its pending request is cancelled and a late reply is ignored.
     */
    public void cancel() {
        cancelled = true;
        loadingPage = false;
        hideLoadingFooter();
        OkGo.getInstance().cancelTag(this);
    }

    public void release() {
        cancel();
    }

    private void onPageLoaded(HttpResponse<JsonNode> response) {
        ArrayList<?> pageItems = parseResponse(response);
        boolean firstPage = requestedPage == 1;
        if (firstPage) {
            list.clear();
        }
        if (pageItems != null) {
            list.addAll(pageItems);
        }
        loadedPage = requestedPage;
        hasMorePages = response.isHasmore();

        if (firstPage || pageAdapter == null) {
            pageAdapter = createAdapter(activityHost, adapterView, list);
            ((AdapterView<ListAdapter>) adapterView).setAdapter(pageAdapter);
        } else {
            pageAdapter.notifyDataSetChanged();
        }
        onLoadComplete(loadedPage);
        if (list.isEmpty()) {
            onLoadFailed();
        }
    }

    private void showLoadingFooter() {
        if (!footerShown) {
            ((ListView) adapterView).addFooterView(loadingFooter, null, false);
            footerShown = true;
        }
    }

    private void hideLoadingFooter() {
        if (footerShown) {
            ((ListView) adapterView).removeFooterView(loadingFooter);
            footerShown = false;
        }
    }
}
