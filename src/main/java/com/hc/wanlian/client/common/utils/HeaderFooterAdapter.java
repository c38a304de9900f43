/*
 * Gives a list adapter fixed header and footer views by handing the ListView a
 * HeaderViewListAdapter that wraps this adapter. getWrapperAdapter creates the wrapper together
 * with the header and footer lists it shares, so it must run before addHeaderView; otherwise
 * addHeaderView ignores the view. Adding and removing views must happen on the main thread, and
 * each successful change calls notifyDataSetChanged.
 */
package com.hc.wanlian.client.common.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ListView.FixedViewInfo;

import com.hc.wanlian.client.common.BaseApplication;

import java.util.ArrayList;

/**
 * listview头尾View包装
 */
public abstract class HeaderFooterAdapter extends BaseAdapter {
    private HeaderViewListAdapter  wrapperAdapter;

    private ArrayList<FixedViewInfo> footerViews;

    private ArrayList<FixedViewInfo> headerViews;
    
    private static final String logTag = HeaderFooterAdapter.class.getSimpleName();
    public HeaderFooterAdapter() {
    }
    
    /**
     * 删除View
     */
    private void removeView(View view, ArrayList<FixedViewInfo> data){
        // Removes only the first entry that holds this exact view instance (compared by identity,
        // not equals). An absent view leaves the list untouched.
        int i = 0;
        while(i<data.size()){
            FixedViewInfo fixedViewInfo = data.get(i);
            if(fixedViewInfo.view == view){
                data.remove(i);
                break;
            }
            i++;
        }
    }
    
    /**
     * 添加头部视图
     * @param header
     */
    public void addHeaderView(ListView listView, View header){
        // Compares against the thread recorded by BaseApplication and throws on any other thread
        // before the list is touched.
        if (BaseApplication.getInstance().getMainThread() != Thread.currentThread()){
            throw new RuntimeException("must run in ui thread");
        }
        if (headerViews != null){
            ListView.FixedViewInfo fixedViewInfo = listView.new FixedViewInfo();//FixedViewInfo是ListView的非静态内部类
            fixedViewInfo.view = header;
            fixedViewInfo.data = null;
            // Headers are selectable and carry no data object, so item lookups at a header
            // position yield null.
            fixedViewInfo.isSelectable = true;
            headerViews.add(fixedViewInfo);
            notifyDataSetChanged();
        }
    }
    
    /**
     * 获取包装后的adapter
     * @return
     */
    public HeaderViewListAdapter getWrapperAdapter(){
        if(wrapperAdapter == null){
            footerViews = new ArrayList<FixedViewInfo>();
            headerViews = new ArrayList<FixedViewInfo>();
            wrapperAdapter = new WrappedHeaderAdapter(headerViews, footerViews, this);
        }
        return wrapperAdapter;
    }
    
    /**
     * 删除底部的view
     * @return
     */
    public boolean removeFooterView(View v){
        boolean flag = false;
        if (BaseApplication.getInstance().getMainThread() != Thread.currentThread()){
            throw new RuntimeException("must run in ui thread");
        }
        // Returns false without doing anything before getWrapperAdapter has been called or when no
        // footer is registered.
        if(wrapperAdapter!=null && footerViews.size()>0){
            boolean isSuccess = wrapperAdapter.removeFooter(v);
            if(isSuccess){
                notifyDataSetChanged();
                flag = true;
            }
            // Runs even when the wrapper reported no removal, dropping any matching entry from
            // this list as well.
            removeView(v, footerViews);
        }
        return flag;
    }
    
    /**
     *包装Adapter
     */
    class WrappedHeaderAdapter extends HeaderViewListAdapter{
        WrappedHeaderAdapter(ArrayList<FixedViewInfo> headerViewInfos, ArrayList<FixedViewInfo> footerViewInfos,
                ListAdapter adapter) {
            super(headerViewInfos, footerViewInfos, adapter);
        }
        
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }
    }
}
