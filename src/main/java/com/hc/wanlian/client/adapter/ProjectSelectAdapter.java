/*
 * Lists projects for picking, using the same project_list_item layout as ProjectAdapter. The
 * project whose layer id matches the id from BaseUtil.getProjectId gets a visible tick image and
 * title-bar colour, and all others are grey with the tick hidden. The last row hides its divider.
 * Every property is set in both branches so reused rows never keep another row's look.
 */
package com.hc.wanlian.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hc.wanlian.client.R;
import com.hc.wanlian.client.common.entity.Project;
import com.hc.wanlian.client.common.utils.BaseUtil;

import java.util.ArrayList;

public class ProjectSelectAdapter extends BaseAdapter {
    private static final String TAG = ProjectSelectAdapter.class.getSimpleName();
    private Context context;
    /**
     * The caller's list, held by reference. Its size sets the row count and the last-row test.
     */
    private ArrayList<Project> projects;

    public ProjectSelectAdapter(Context context, ArrayList<Project> projects) {
        this.context = context;
        this.projects = projects;
    }

    @Override
    public int getCount() {
        return projects.size();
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
        ProjectSelectHolder holder;
        // Inflates and caches the four child views only for a new row.
        if (convertView == null) {
            holder = new ProjectSelectHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.project_list_item, null);
            holder.selectImage = (ImageView) convertView.findViewById(R.id.project_item_select_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.project_item_name_text);
            holder.areaText = (TextView) convertView.findViewById(R.id.project_item_area_text);
            holder.divider = convertView.findViewById(R.id.project_item_divider);
            convertView.setTag(holder);
        } else {
            holder = (ProjectSelectHolder) convertView.getTag();
        }

        holder.nameText.setText(projects.get(position).getLayerName());

        holder.areaText.setText(projects.get(position).getAreainfo());


        // TextUtils.equals is null-safe: two nulls count as equal, and null against a value does
        // not. So if both the current project id and a layer id are null, that row shows as
        // selected.
        if (TextUtils.equals(BaseUtil.getProjectId(), projects.get(position).getLayerId())) {
            holder.selectImage.setVisibility(View.VISIBLE);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.common_title_bar_bg));
            holder.areaText.setTextColor(context.getResources().getColor(R.color.common_title_bar_bg));
        } else {
            // The unselected branch resets the image and both colours, undoing a selected look a
            // reused row may carry.
            holder.selectImage.setVisibility(View.GONE);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.c_686868));
            holder.areaText.setTextColor(context.getResources().getColor(R.color.c_686868));
        }

        // For a list of 4, position 3 hides its divider. Every other row shows it again, since its
        // row may be reused from the last position.
        if (position == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Caches a row's tick image, name, area and divider.
     */
    public class ProjectSelectHolder {
        private ImageView selectImage;
        private TextView nameText;
        private TextView areaText;
        private View divider;
    }
}
