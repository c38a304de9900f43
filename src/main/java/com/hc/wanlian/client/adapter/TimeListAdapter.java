/*
 * Shows a list of plain time strings, one time_list_item row each, reusing rows through a holder
 * in the tag. The strings are displayed exactly as given.
 */
package com.hc.wanlian.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hc.wanlian.client.R;

import java.util.ArrayList;

public class TimeListAdapter extends BaseAdapter {
    private static final String TAG = TimeListAdapter.class.getSimpleName();
    private Context context;
    /**
     * The caller's list of strings, held without copying.
     */
    private ArrayList<String> times;

    public TimeListAdapter(Context context, ArrayList<String> times) {
        this.context = context;
        this.times = times;
    }

    @Override
    public int getCount() {
        // The row count follows the list's current size.
        return times.size();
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
        TimeHolder holder;
        // Only a new row is inflated and has its text view cached.
        if (convertView == null) {
            holder = new TimeHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.time_list_item, null);
            holder.text = (TextView) convertView.findViewById(R.id.time_list_item_text);
            convertView.setTag(holder);
        } else {
            holder = (TimeHolder) convertView.getTag();
        }

        // The string at this position is shown unchanged.
        holder.text.setText(times.get(position));

        return convertView;
    }

    /**
     * Caches a row's single text view.
     */
    public class TimeHolder {
        private TextView text;
    }
}
