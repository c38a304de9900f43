/*
 * Lists cards with their remark, card type and creation date, one card_list_item row each. It uses
 * the usual holder-in-tag reuse of inflated rows. The card list is read by reference from the
 * caller, so its current size drives the row count.
 */
package com.hc.wanlian.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.hc.wanlian.client.R;
import com.hc.wanlian.client.common.entity.Card;
import com.hc.wanlian.client.common.entity.Device;
import com.hc.wanlian.client.common.utils.BaseUtil;

import java.util.List;

public class CardListAdapter extends BaseAdapter {
    private static final String TAG = CardListAdapter.class.getSimpleName();
    private Context context;
    /**
     * The caller's list, held without copying. The row count follows its current size.
     */
    private List<Card> cards;
    private Device device;

    public CardListAdapter(Context context, List<Card> cards, Device device) {
        this.context = context;
        this.cards = cards;
        // Stored at construction. The binding code below does not read it.
        this.device = device;
    }

    @Override
    public int getCount() {
        return cards.size();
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
        CardHolder holder;
        // Inflates and caches child views only for a new row. A reused row gets its holder back
        // from the tag.
        if (convertView == null) {
            holder = new CardHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.card_list_item, null);
            holder.remark = (TextView) convertView.findViewById(R.id.remark);
            holder.status = (TextView) convertView.findViewById(R.id.config_status_show);
            holder.createTime = (TextView) convertView.findViewById(R.id.create_time);
            holder.addButton = (Button) convertView.findViewById(R.id.card_add);
            convertView.setTag(holder);
        } else {
            holder = (CardHolder) convertView.getTag();
        }

        Card card = cards.get(position);
        holder.remark.setText(card.getRemark());
        // The status view shows the card type string, not a separate status field.
        holder.status.setText(card.getCardType());
        // The creation timestamp is formatted as a date through BaseUtil.
        holder.createTime.setText(BaseUtil.formatTimestampDate(card.getCreateTime()));

        return convertView;
    }

    /**
     * Per-row cache of child views, including the add button, which getView looks up but does not
     * configure.
     */
    public class CardHolder {
        private TextView remark;
        private TextView status;
        private TextView createTime;
        private Button addButton;
    }
}
