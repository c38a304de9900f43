/*
 * Lists projects by name and area in project_list_item rows, all in one fixed grey, with a divider
 * under every row except the last. Rows are reused through a holder in the tag, so every visual
 * property set here is set again on each bind.
 */
package com.hc.wanlian.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hc.wanlian.client.R;
import com.hc.wanlian.client.common.entity.Project;

import java.util.ArrayList;

public class ProjectAdapter extends BaseAdapter {
    private static final String TAG = ProjectAdapter.class.getSimpleName();
    private Context context;
    /**
     * The caller's list, held by reference. Its size decides both the row count and which row is
     * last.
     */
    private ArrayList<Project> projects;

    public ProjectAdapter(Context context, ArrayList<Project> projects) {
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
        ProjectItemHolder holder;
        // Only a new row is inflated. Its holder caches the select image, the two texts and the
        // divider.
        if (convertView == null) {
            holder = new ProjectItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.project_list_item, null);
            holder.selectImage = (ImageView) convertView.findViewById(R.id.project_item_select_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.project_item_name_text);
            holder.areaText = (TextView) convertView.findViewById(R.id.project_item_area_text);
            holder.divider = convertView.findViewById(R.id.project_item_divider);
            convertView.setTag(holder);
        } else {
            holder = (ProjectItemHolder) convertView.getTag();
        }

        holder.nameText.setText(projects.get(position).getLayerName());
        holder.areaText.setText(projects.get(position).getAreainfo());
        // The colour is set on every bind, because a reused row may carry a colour changed
        // elsewhere.
        holder.nameText.setTextColor(context.getResources().getColor(R.color.c_AAAAAA));
        holder.areaText.setTextColor(context.getResources().getColor(R.color.c_AAAAAA));

        // With 3 projects only position 2 hides its divider. The else branch matters because a
        // reused row that was last before must show its divider again.
        if (position == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Caches a row's views. getView looks up selectImage but does not change it.
     */
    public class ProjectItemHolder {
        private ImageView selectImage;
        private TextView nameText;
        private TextView areaText;
        private View divider;
    }
}
