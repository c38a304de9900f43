/*
 * Lets the user choose a community. initData sends one POST to the project-list URL, and the
 * callback built by setCallback reads the project_list and other_list arrays of the response into
 * Project lists. A non-empty joined list replaces every stored Project row in Realm and is shown
 * by showProjects together with the optional other list. An empty or missing joined list opens the
 * no-community dialog instead. Tapping a joined row returns its index and Project to the caller
 * with RESULT_OK and closes the screen.
 */
package com.hc.wanlian.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.hc.wanlian.client.R;
import com.hc.wanlian.client.adapter.ProjectAdapter;
import com.hc.wanlian.client.adapter.ProjectSelectAdapter;
import com.hc.wanlian.client.common.config.AppConfig;
import com.hc.wanlian.client.common.entity.Project;
import com.hc.wanlian.client.common.network.DialogCallback;
import com.hc.wanlian.client.common.network.HttpResponse;
import com.hc.wanlian.client.common.ui.DialogHelper;
import com.hc.wanlian.client.common.utils.BaseUtil;
import com.hc.wanlian.client.common.utils.LogUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;

public class ProjectListActivity extends MyActivity implements AdapterView.OnItemClickListener {
    protected static final String TAG = ProjectListActivity.class.getSimpleName();


    private ImageView backButton;
    private TextView titleText;
    private ListView projectListView;// 已经加入的社区列表
    private LinearLayout otherListLayout; // 其它社区所属容控件
    private ListView otherListView; // 其它社区列表

    /**
     * Created by setCallback in initData just before the request is sent, because the request is
     * executed with this instance.
     */
    private DialogCallback<HttpResponse<JsonNode>> projectCallback;

    /**
     * onSuccess replaces both lists and sets them to null first, so readers must handle null after
     * a response with a missing key or a parse error.
     */
    private ArrayList<Project> projects = new ArrayList<>();// 已经加入的社区列表
    private ArrayList<Project> otherProjects = new ArrayList<>();// 没有加入的社区列表


    @Override
    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_text);
        projectListView = (ListView) findViewById(R.id.project_list);
        otherListLayout = (LinearLayout) findViewById(R.id.other_list_layout);
        otherListView = (ListView) findViewById(R.id.other_list);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.project_list_activity);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // An empty stored project id means none has been chosen yet, so the title bar gets no back
        // button; otherwise the button is passed to setBackButton.
        if (TextUtils.isEmpty(BaseUtil.getProjectId())) {
            backButton.setVisibility(View.GONE);
        } else {
            setBackButton(backButton);
        }

        titleText.setText("社区选择");
        // The callback must exist before the request below is executed with it; the request is
        // tagged with this activity.
        setCallback();
        /*请求社区列表*/
        OkGo.post(AppConfig.getProjectListUrl()).tag(this).execute(projectCallback);

    }

    @Override
    protected void initListeners() {
        projectListView.setOnItemClickListener(this);
    }

    /*获取自身已添加的小区数据回调及请求数据结果处理*/
    private void setCallback() {

        projectCallback = new DialogCallback<HttpResponse<JsonNode>>(this, true) {

            @Override
            public void onSuccess(Response<HttpResponse<JsonNode>> response) {
                // Nulling both first keeps a list from an earlier response from surviving. For
                // example, a response with only project_list leaves otherProjects null, and
                // showProjects then hides the other section.
                projects = null;
                otherProjects = null;

                try {

                    // Each array is turned back into a JSON string and read by objectMapper as
                    // ArrayList<Project>; an IOException in the first read also skips the second.
                    if (response.body().getResponse().has("project_list")) {
                        projects = objectMapper.readValue(
                                response.body().getResponse().get("project_list")
                                        .toString(),
                                new TypeReference<ArrayList<Project>>() {
                                });
                    }

                    // 加载项目其他列表
                    if (response.body().getResponse().has("other_list")) {
                        otherProjects = objectMapper.readValue(
                                response.body().getResponse().get("other_list")
                                        .toString(),
                                new TypeReference<ArrayList<Project>>() {
                                });
                    }

                } catch (IOException e) {
                    // Parse errors are only logged. The size check below then treats the screen as
                    // having no joined community if project_list was not read.
                    LogUtil.logError(TAG, e.getLocalizedMessage());
                }

                if (projects != null && projects.size() != 0) {
                    final ArrayList<Project> projectList = projects;
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            // Every stored Project is deleted before the new list is copied in,
                            // inside one transaction, so the stored rows match this response
                            // instead of adding to earlier ones.
                            realm.where(Project.class).findAll().deleteAllFromRealm();
                            realm.copyToRealm(projectList);
                        }
                    });

                    showProjects();
                } else {
                    DialogHelper.showNoCommunityDialog(ProjectListActivity.this.getActivity());
                }
            }

            @Override
            public void onError(Response<HttpResponse<JsonNode>> response) {
                Toast.makeText(ProjectListActivity.this, response.getException().getMessage(), Toast.LENGTH_LONG).show();
            }
        };
    }

    /**
     * Binds the joined list through ProjectSelectAdapter. Only when other_list has entries is its
     * container shown, with a ProjectAdapter. onItemClick is registered on projectListView alone,
     * so rows in the other list give no result.
     */
    private void showProjects() {

        ProjectSelectAdapter adapter = new ProjectSelectAdapter(this, projects);

        projectListView.setAdapter(adapter);

        // 显示项目其他列表
        if (otherProjects != null && otherProjects.size() != 0) {
            otherListLayout.setVisibility(View.VISIBLE);

            ProjectAdapter otherAdapter = new ProjectAdapter(this, otherProjects);

            otherListView.setAdapter(otherAdapter);
        } else {
            otherListLayout.setVisibility(View.GONE);
        }
    }

    // 项目列表项点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // position indexes projects, the list handed to ProjectSelectAdapter, so the tapped row
        // maps to its Project; the caller gets the index as select_index and the Project as
        // select_name.
        Intent intent = new Intent();
        intent.putExtra("select_index", position);
        intent.putExtra("select_name", projects.get(position));
        setResult(RESULT_OK, intent);
        ProjectListActivity.this.finish();
    }

}
