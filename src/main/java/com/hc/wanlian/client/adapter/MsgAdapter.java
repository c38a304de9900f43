/*
 * Shows the user's messages, each with a title, send time and body, one user_msg_list_item row per
 * Msg, with holder-in-tag reuse. A message without a title gets a fixed system-message label
 * instead. The caller's list is held by reference.
 */
package com.hc.wanlian.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hc.wanlian.client.R;
import com.hc.wanlian.client.common.entity.Msg;
import com.hc.wanlian.client.common.utils.BaseUtil;
import com.hc.wanlian.client.common.utils.HeaderFooterAdapter;

import java.util.ArrayList;

public class MsgAdapter extends HeaderFooterAdapter {
    private static final String TAG = MsgAdapter.class.getSimpleName();
    private Context context;
    /**
     * The caller's list, not copied. Its size is the row count.
     */
    private ArrayList<Msg> msgs;

    public MsgAdapter(Context context, ArrayList<Msg> msgs) {
        this.context = context;
        this.msgs = msgs;
    }

    @Override
    public int getCount() {
        return msgs.size();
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
        MsgHolder holder;
        // Only a new row is inflated and has its three text views cached.
        if (convertView == null) {
            holder = new MsgHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.user_msg_list_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.user_msg_item_title);
            holder.addTime = (TextView) convertView.findViewById(R.id.user_msg_item_add_time);
            holder.desc = (TextView) convertView.findViewById(R.id.user_msg_item_desc);
            convertView.setTag(holder);
        } else {
            holder = (MsgHolder) convertView.getTag();
        }

        Msg msg = msgs.get(position);

        // TextUtils.isEmpty is true for both null and "", so either kind of missing title falls
        // back to the string resource below.
        if (TextUtils.isEmpty(msg.getMessageTitle())) {
            holder.title.setText(R.string.user_msg_system_text);
        } else {
            holder.title.setText(msg.getMessageTitle());
        }
        // The message time is shown with both date and time, unlike the date-only lists in the
        // other adapters.
        holder.addTime.setText(BaseUtil.formatTimestampDateTime(msg.getMessageTime()));

        holder.desc.setText(msg.getMessageBody());
        return convertView;
    }

    /**
     * Per-row cache of the title, time and body views.
     */
    public class MsgHolder {
        private TextView title;
        private TextView addTime;
        private TextView desc;
    }
}
