/*
 * Shows a list of text items with check boxes and records the ticked ones in a map from position
 * to text that lives on the dialog. The inner adapter builds each row and reads the dialog's
 * multiChoice flag to decide whether ticking one item clears the others. It also puts back the
 * last ticked item when the user unticks it, so the map never ends up empty after a click. Rows
 * are recycled through a holder kept in the view tag. A tap on a row is forwarded to its check
 * box, so both paths run the same selection logic.
 */
package com.hc.wanlian.client.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hc.wanlian.client.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * 选择对话框
 *
 */
public final class ChoiceDialog extends HCDialog {
	/**
	 * 选择类型（true：多选，false：单选）
	 */
	public boolean multiChoice;

	/**
	 * 用户所选中的列表项
	 */
	public HashMap<Integer, String> selectedItems = new HashMap<Integer, String>();

	protected ChoiceDialog() {
		super(null);
	}

	class ChoiceAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<String> items;
		ChoiceDialog choiceDialog;
		private ChoiceDialog outerDialog;

		ChoiceAdapter(Context context, ArrayList<String> items) {
			this.context = context;
			this.items = items;
			// Both fields point to the enclosing dialog: getView reads through one and the click
			// listener through the other, so both always see the same selection map and flag.
			choiceDialog = outerDialog = ChoiceDialog.this;
		}

		@Override
		public final int getCount() {
			return items.size();
		}

		@Override
		public final Object getItem(final int position) {
			// Out-of-range positions give an empty string instead of throwing; for example,
			// position 3 with 3 items returns "", which getView shows as blank text.
			if (position < 0 || position > items.size() - 1) {
				return "";
			}
			return items.get(position);
		}

		@Override
		public final long getItemId(final int position) {
			return position;
		}

		class ItemHolder {
			public TextView textView;

			public CheckBox checkBox;
		}

		@Override
		public final View getView(final int position, View convertView,
				final ViewGroup parent) {
			final String text = (String) getItem(position);
			ItemHolder holder = null;
			// A holder is reused only when the recycled view carries one; a view without a tag is
			// treated as absent and a fresh row is inflated.
			if (convertView != null && convertView.getTag() != null) {
				holder = (ItemHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.common_dialog_style_4_item, null);
				holder = new ItemHolder();
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.hc_common_dialog_style_4_item_check);
				holder.textView = (TextView) convertView
						.findViewById(R.id.hc_common_dialog_style_4_item_text);
				convertView.setTag(holder);
			}
			final ItemHolder realHolder = holder;

			// A new listener is attached on every bind so that it captures this call's position
			// and text, rather than the position the recycled row showed before.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// isChecked already reflects the toggle this click just made.
					if (realHolder.checkBox.isChecked()) {
						// In single-choice mode, checking an item first clears the earlier pick
						// and redraws so the old row turns unchecked; for example, {2} becomes {5}
						// after tapping row 5.
						if (!outerDialog.multiChoice) {
							if (outerDialog.selectedItems.size() > 0) {
								outerDialog.selectedItems.clear();
								notifyDataSetChanged();
							}
						}
						outerDialog.selectedItems.put(position, text);
					} else {
						// If removing this key leaves the map empty, the item is put back and the
						// list redrawn so its box shows checked again.
						outerDialog.selectedItems.remove(position);
						// 至少保留一个选中项
						if (outerDialog.selectedItems.size() <= 0) {
							outerDialog.selectedItems.put(position, text);
							notifyDataSetChanged();
						}
					}
				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// performClick toggles the box and runs its listener, so a tap anywhere on the
					// row acts like a tap on the box.
					realHolder.checkBox.performClick();
				}
			});

			// The checked state is recomputed from the map on every bind, overwriting whatever a
			// recycled view showed. In both modes a box ends up checked exactly when its position
			// is a key in the map.
			if (!choiceDialog.multiChoice) {
				if (choiceDialog.selectedItems.size() > 0) {
					if (choiceDialog.selectedItems.get(position) != null) {
						holder.checkBox.setChecked(true);
					} else {
						holder.checkBox.setChecked(false);
					}
				} else {
					holder.checkBox.setChecked(false);
				}
			} else {
				if (choiceDialog.selectedItems.get(position) != null) {
					holder.checkBox.setChecked(true);
				} else {
					holder.checkBox.setChecked(false);
				}
			}

			holder.textView.setText(text);
			return convertView;
		}
	}
}
