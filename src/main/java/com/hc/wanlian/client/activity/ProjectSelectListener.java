/*
 * Handles confirmation in a project ChoiceDialog. The first selected key is used as an index into
 * projects, and that project becomes the activity's current one. Its layerId is stored before data
 * is requested again.
 */
package com.hc.wanlian.client.activity;

import android.view.View;
import android.widget.Toast;

import com.hc.wanlian.client.common.entity.Project;
import com.hc.wanlian.client.common.ui.ChoiceDialog;
import com.hc.wanlian.client.common.utils.BaseUtil;

import io.realm.RealmResults;

class ProjectSelectListener implements View.OnClickListener {
    MainFrameActivity activity;
    RealmResults<Project> projects;
    ChoiceDialog dialog;

    @Override
    public void onClick(View v) {
        // An out-of-range index shows a toast and returns with the dialog still open. An empty
        // selection only dismisses the dialog.
        if (!dialog.selectedItems.isEmpty()) {
            int selected = (Integer) dialog.selectedItems.keySet().iterator().next();
            if (selected < 0 || selected >= projects.size()) {
                Toast.makeText(activity, "请选择小区", Toast.LENGTH_SHORT).show();
                return;
            }

            activity.project = projects.get(selected);
            BaseUtil.setProjectId(activity.project.getLayerId());

            activity.requestData(true);
        }

        dialog.dismiss();
    }
}
