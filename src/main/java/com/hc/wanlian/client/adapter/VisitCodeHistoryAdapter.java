/*
 * Fills each row of a list with one DeviceLog. getCount sizes the list from the log list given to
 * the constructor. getView inflates a row only when no view is recycled, caches its three text
 * views in a ViewHolder stored as the view's tag, and then writes the place, visit code and
 * formatted time for that position.
 */
package com.hc.wanlian.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hc.wanlian.client.R;
import com.hc.wanlian.client.common.entity.DeviceLog;
import com.hc.wanlian.client.common.utils.BaseUtil;
import com.hc.wanlian.client.common.utils.HeaderFooterAdapter;

import java.util.List;

public class VisitCodeHistoryAdapter extends HeaderFooterAdapter{
    private static final String TAG = VisitCodeHistoryAdapter.class.getSimpleName();
    private Context context;

    /**
     * Stored as given and not copied, so the adapter shows whatever the caller's list holds at the
     * time it is read.
     */
    private List<DeviceLog> deviceLogs;

    public VisitCodeHistoryAdapter(Context context, List<DeviceLog> deviceLogs) {
        this.context = context;
        this.deviceLogs = deviceLogs;
    }

    /**
     * Keeps the looked-up row views so that a recycled row skips findViewById.
     */
    public class ViewHolder {
        private TextView positionView;
        private TextView codeView;
        private TextView timeView;
    }

    @Override
    public int getCount() {
        return deviceLogs.size();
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
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.visit_code_history_item, null);
            holder.positionView = (TextView)convertView.findViewById(R.id.history_position);
            holder.codeView = (TextView)convertView.findViewById(R.id.history_code);
            holder.timeView = (TextView)convertView.findViewById(R.id.history_time);

            convertView.setTag(holder);
        } else {
            // A recycled view always carries a ViewHolder, because every view this method inflates
            // gets one as its tag before it is returned.
            holder = (ViewHolder) convertView.getTag();
        }

        DeviceLog log = deviceLogs.get(position);
        // Project name and position are joined with no separator, so "A" and "3-101" show as
        // "A3-101".
        holder.positionView.setText(log.getDevice().getProjectName()+log.getDevice().getPostionSnap());
        holder.codeView.setText(log.getVisitCode());
        holder.timeView.setText(BaseUtil.formatTimestampDateTime(log.getCreateTime()));

        return convertView;
    }
}
