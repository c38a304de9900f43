/*
 * Shows notices as short rows of title and publish date from home_announcement_item, with no
 * image. Rows are reused through a holder in the tag. Row count and content come from the caller's
 * list, read live.
 */
package com.hc.wanlian.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hc.wanlian.client.R;
import com.hc.wanlian.client.common.entity.Notice;
import com.hc.wanlian.client.common.utils.BaseUtil;
import com.hc.wanlian.client.common.utils.HeaderFooterAdapter;

import java.util.ArrayList;

public class NoticeAdapter extends HeaderFooterAdapter {
    private static final String TAG = NoticeAdapter.class.getSimpleName();
    private Context context;
    /**
     * Held by reference from the caller, so edits to it appear on the next redraw.
     */
    private ArrayList<Notice> notices;

    public NoticeAdapter(Context context, ArrayList<Notice> notices) {
        this.context = context;
        this.notices = notices;
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoticeHolder holder;
        // Inflates and caches the two text views only when there is no row to reuse.
        if (convertView == null) {
            holder = new NoticeHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.home_announcement_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.home_notice_title);
            holder.time = (TextView) convertView.findViewById(R.id.home_notice_time);
            convertView.setTag(holder);
        } else {
            holder = (NoticeHolder) convertView.getTag();
        }

        Notice notice = notices.get(position);
        holder.title.setText(notice.getNoticeTitle());
        // The publish timestamp is turned into a date string by BaseUtil.
        holder.time.setText(BaseUtil.formatTimestampDate(notice.getNoticePublishTime()));

        return convertView;
    }

    /**
     * Caches a row's title and time views.
     */
    public class NoticeHolder {
        private TextView title;
        private TextView time;
    }
}
