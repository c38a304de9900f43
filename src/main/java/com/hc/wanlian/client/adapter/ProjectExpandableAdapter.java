/*
 * Backs a two-level list in which each group is a Project and its children are that project's
 * devices. Group rows show the project name. Child rows show the device's position text and,
 * unless hideCardButton is set, a button that opens CardListActivity for that device. The observer
 * methods are empty, so no observer is ever registered and notifyDataSetChanged reaches no view.
 * Ids are plain positions, and every combined id is 0.
 */
package com.hc.wanlian.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.hc.wanlian.client.R;
import com.hc.wanlian.client.activity.CardListActivity;
import com.hc.wanlian.client.common.entity.Device;
import com.hc.wanlian.client.common.entity.Project;

import java.util.List;

public class ProjectExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<Project> projects;
    /**
     * Fixed at construction. When true, the child-row button is never shown or wired by
     * getChildView.
     */
    private boolean hideCardButton = false;

    public ProjectExpandableAdapter(Context context, List<Project> projects,boolean hideCardButton) {
        this.context = context;
        this.projects = projects;
        this.hideCardButton = hideCardButton;
    }

    @Override
    public boolean isEmpty() {
        // Reports a non-empty adapter even when there are no projects.
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    /**
     * 返回大组的个数；
     */
    @Override
    public int getGroupCount() {
        return projects.size();
    }

    /**
     * 返回每个小组中的小组成员数；
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // Each project's device list must be non-null, or counting its children throws.
        return projects.get(groupPosition).getDeviceList().size();
    }

    /**
     * 返回与给出的父组相关的数据；
     */
    public Object getGroup(int groupPosition) {
        return projects.get(groupPosition);
    }

    /**
     * 返回与给出的父组相关联的子组；
     */
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the Device at that place. Out-of-range positions throw from the lists.
        return projects.get(groupPosition).getDeviceList().get(childPosition);
    }

    /**
     * 返回 groupId
     */
    public long getGroupId(int groupPosition) {
        // The id is just the position, so it changes whenever groups are reordered.
        return groupPosition;
    }

    /**
     * 返回 childId
     */
    public long getChildId(int groupPosition, int childPosition) {
        // Only unique within one group. Two groups both have child id 0.
        return childPosition;
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        // Every child reports the same combined id, 0.
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        // Every group reports the same combined id, 0.
        return 0;
    }


    /**
     * 布尔型的返回值，无论子项是否呈现，都告知视图是否接收id
     */
    public boolean hasStableIds() {
        return false;
    }

    /**
     * 子项是否可被选中
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected.
        return true;
    }

    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Builds the group row from parent_item, caching the title view in a holder stored in the tag.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.parent_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.parent_tv);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        holder.title.setText(projects.get(groupPosition).getLayerName());
        return convertView;
    }

    /**
     * Builds a child row from child_item, caching the text and the button, then binds the device
     * at the given positions.
     */
    public View getChildView(int groupPosition, int childPosition, boolean paramBoolean, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.child_item, null);
            holder.text = (TextView) convertView.findViewById(R.id.child_tv);
            holder.cardButton = (Button) convertView.findViewById(R.id.card_list_btn);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // Declared final so the click listener below can capture the device of this bind.
        final Device device = projects.get(groupPosition).getDeviceList().get(childPosition);
        holder.text.setText(device.getPostionSnap());

        // When hidden, this block is skipped and the button keeps the visibility set by the
        // child_item layout.
        if(!hideCardButton){
            holder.cardButton.setVisibility(View.VISIBLE);
            // A fresh listener on each bind replaces the old one, so a reused row opens the device
            // it currently shows.
            holder.cardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // context must be an Activity. Starting an activity from a non-activity
                    // Context without FLAG_ACTIVITY_NEW_TASK fails.
                    Intent intent = new Intent(context, CardListActivity.class);
                    // The receiving activity reads the device under the key "device".
                    intent.putExtra("device",  device);
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    /**
     * Cached views of a group row.
     */
    class GroupHolder {
        public TextView title;
    }

    /**
     * Cached views of a child row.
     */
    class ChildHolder {
        public TextView text;
        public Button cardButton;
    }
}
