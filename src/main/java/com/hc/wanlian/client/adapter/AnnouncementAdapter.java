/*
 * Feeds a list with one row per Notice, showing its image, title and publish date. Rows are built
 * from announcement_item once and reused through a holder kept in the view's tag. The adapter
 * keeps the caller's list by reference, so its size and contents are read live at every getCount
 * and getView.
 */
package com.hc.wanlian.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hc.wanlian.client.R;
import com.hc.wanlian.client.common.entity.Notice;
import com.hc.wanlian.client.common.utils.BaseUtil;
import com.hc.wanlian.client.common.utils.HeaderFooterAdapter;
import com.hc.wanlian.client.common.utils.ImageUtil;

import java.util.ArrayList;

public class AnnouncementAdapter extends HeaderFooterAdapter {
    private static final String TAG = AnnouncementAdapter.class.getSimpleName();
    private Context context;
    /**
     * The same list object the caller passed in, not a copy. Changes to it show on the next
     * redraw.
     */
    private ArrayList<Notice> notices;

    public AnnouncementAdapter(Context context, ArrayList<Notice> notices) {
        this.context = context;
        this.notices = notices;
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public Object getItem(int position) {
        // No item is exposed here, so a click handler has to look up the Notice in its own list by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnnouncementHolder holder;
        // A null convertView means there is no row to reuse. The row is inflated and its child
        // views are cached in a holder, so reused rows skip findViewById.
        if (convertView == null) {
            holder = new AnnouncementHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.announcement_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.notice_image);
            holder.title = (TextView) convertView.findViewById(R.id.notice_title);
            holder.time = (TextView) convertView.findViewById(R.id.notice_publish_time);
            convertView.setTag(holder);
        } else {
            holder = (AnnouncementHolder) convertView.getTag();
        }

        Notice notice = notices.get(position);
        // The image is set again on every bind because a reused row may still hold the picture of
        // another notice.
        ImageUtil.loadImage(holder.image,notice.getNoticeImageUrl());

        holder.title.setText(notice.getNoticeTitle());

        // The raw publish timestamp is turned into a date string by BaseUtil before display.
        holder.time.setText(BaseUtil.formatTimestampDate(notice.getNoticePublishTime()));

        return convertView;
    }

    /**
     * Caches the three child views of one row. An instance lives in the row's tag.
     */
    public class AnnouncementHolder {
        private ImageView image;
        private TextView title;
        private TextView time;
    }
}
