/*
 * Lets the user pick one contract template from a server list, then either returns it to the
 * caller or asks the server to create a contract from it. initView starts loadModelList, reads the
 * mode extras and builds a single-choice adapter. Tapping a row moves selectedPosition, and the
 * rebind that follows copies that row's templId into selectedTemplId. Both network calls run
 * through Retrofit callbacks that post Messages to ModelSelectHandler, so view changes happen on
 * the main thread. onDestroy clears and drops the handler, after which late callbacks post
 * nothing.
 */
package com.cysatec.kinggrid.UI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cysatec.kinggrid.ApiService;
import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.UI.adapter.BaseRecyclerAdapter;
import com.cysatec.kinggrid.UI.adapter.RecyclerViewHolder;
import com.cysatec.kinggrid.base.BaseMVPActivity;
import com.cysatec.kinggrid.entity.ContractCreateEntity;
import com.cysatec.kinggrid.entity.TemplEntity;
import com.cysatec.kinggrid.entity.TempleBean;
import com.cysatec.kinggrid.network.ApiClient;
import com.cysatec.kinggrid.utils.AppUtils;
import com.cysatec.kinggrid.utils.NetworkUtils;
import com.cysatec.kinggrid.utils.ToastUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ModelSelectActivity extends BaseMVPActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.rv_model_list)
    RecyclerView rvModelList;
    @BindView(R.id.pb_loading_create)
    ProgressBar pbLoadingCreate;
    @BindView(R.id.btn_select_model)
    Button btnSelectModel;
    @BindView(R.id.no_model)
    TextView tvNoModel;

    /**
     * True when the caller passed the "addFile" extra; the select button then returns the chosen
     * template instead of creating a contract.
     */
    private boolean addFileMode = false;
    private int addedFileNum = 0;
    private List<TempleBean> templeBeans = new ArrayList<>();
    private BaseRecyclerAdapter<TempleBean> modelAdapter;
    /**
     * Result list handed back in add-file mode; it starts empty each time the activity is created,
     * so it carries only ids added on this screen.
     */
    private List<String> addFiles = new ArrayList<>();
    /**
     * Written by the adapter's convert for the checked row when it is bound; it stays null until a
     * row is tapped and rebound, which is what the empty checks in onClick detect.
     */
    private String selectedTemplId;
    /**
     * Created during field initialisation on the thread that builds the activity, so its messages
     * are handled on the main thread's looper.
     */
    private ModelSelectHandler handler = new ModelSelectHandler(this);
    /**
     * Adapter position of the checked row; -1 means none, so no row shows a tick at first.
     */
    private int selectedPosition = -1;

    @OnClick({R.id.iv_back, R.id.btn_select_model})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_select_model:

                // Add-file mode returns the selected id in a Bundle under "addFiles" with result
                // code 1007, without any server call.
                if (addFileMode) {
                    if (TextUtils.isEmpty(selectedTemplId)) {
                        ToastUtil.showShort(getResources().getString(R.string.no_selected_model));
                    } else {
                        addFiles.add(selectedTemplId);
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("addFiles", (Serializable) addFiles);
                        intent.putExtra("bundle", bundle);
                        setResult(1007, intent);
                        finish();
                    }
                } else {
                    // The progress bar doubles as a busy flag: while the list load or a create
                    // request is running, further taps are ignored.
                    if (pbLoadingCreate.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    if (TextUtils.isEmpty(selectedTemplId)) {
                        ToastUtil.showShort(getResources().getString(R.string.no_selected_model_2));
                    } else {
                        createContract(selectedTemplId);
                    }
                }
                break;
        }
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        tvTitle.setText(getResources().getString(R.string.model_select));
        // The load starts before the adapter exists; its result reaches the adapter only through
        // the handler, which runs after initView returns.
        loadModelList();
        Intent intent = getIntent();
        addFileMode = intent.getBooleanExtra("addFile", false);
        addedFileNum = intent.getIntExtra("addedFileNum",0);

        rvModelList.setHasFixedSize(true);
        rvModelList.setItemAnimator(new DefaultItemAnimator());
        rvModelList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The adapter gets templeBeans itself, so the handler's addAll on that same list followed
        // by notifyDataSetChanged shows the new rows.
        modelAdapter = new BaseRecyclerAdapter<TempleBean>(this, R.layout.model_file_item, R.layout.model_file_foot, templeBeans) {
            @Override
            public void convert(final RecyclerViewHolder holder, TempleBean bean, final int position) {
                holder.setText(R.id.tv_model, bean.templName);
                CheckBox checkBox = holder.getView(R.id.cb_select_model);
                // Checked state is reset from selectedPosition on every bind, so recycled rows
                // never keep a stale tick.
                if (selectedPosition == position){
                    checkBox.setChecked(true);
                }else{
                    checkBox.setChecked(false);
                }
                if (checkBox.isChecked()) {
                    selectedTemplId = bean.templId;
                }

                // A tap records the holder's current adapter position and rebinds every row;
                // during that rebind only the chosen row passes the check above and writes its
                // templId. Example: tapping row 2 while row 0 is checked sets selectedPosition to
                // 2, unticks row 0 and sets selectedTemplId to row 2's id.
                holder.setOnClickListener(R.id.rl_model_select, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //记录当前选择的位置
                        selectedPosition = holder.getAdapterPosition();
                        //更新当前数据所在的条目
                        notifyDataSetChanged();
                    }
                });

            }
        };
        rvModelList.setAdapter(modelAdapter);
    }

    /**
     * Sends the template id as "tpl_id". On result_code 0 the handler gets what 2 with the
     * ContractCreateEntity, otherwise what -1 with a message text. This path sets no arg1, so its
     * failures end in a toast only.
     */
    private void createContract(String templId) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showShort(getResources().getString(R.string.no_network));
            return;
        }
        // Shown before the request so onClick's busy check blocks a second create; each handler
        // case hides it again.
        pbLoadingCreate.setVisibility(View.VISIBLE);
        Map<String, Object> map = new HashMap<>();
        map.put("tpl_id", templId);
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        apiService.createToTpl(map).enqueue(new Callback<ContractCreateEntity>() {
            @Override
            public void onResponse(Call<ContractCreateEntity> call, Response<ContractCreateEntity> response) {
                Message message = Message.obtain();
                // A non-200 status and a missing body are both reported with the same generic
                // failure text.
                if (response.code() == 200 && response.body() != null) {
                    ContractCreateEntity createEntity = response.body();
                    if (createEntity.result_code == 0) {
                        message.what = 2;
                        message.obj = createEntity;
                    } else {
                        message.what = -1;
                        message.obj = createEntity.result_msg;
                    }
                } else {
                    message.what = -1;
                    message.obj = "服务器响应失败";
                }
                // handler is nulled in onDestroy, so a reply arriving after the activity is gone
                // is dropped.
                if (handler != null) {
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ContractCreateEntity> call, Throwable t) {
                if (handler != null) {
                    Message message = Message.obtain();
                    message.what = -1;
                    message.obj = "服务器响应失败";
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Fetches page 1 with up to 200 templates in one request; templates beyond that are not
     * listed. Success posts what 1 with the list. Failures post what -1, with arg1 set to the
     * server result_code, the HTTP status, or 400 when the call itself fails.
     */
    private void loadModelList() {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showShort(getResources().getString(R.string.no_network));
            return;
        }
        pbLoadingCreate.setVisibility(View.VISIBLE);
        Map<String, Object> map = new HashMap<>();
        map.put("page_no", "1");
        map.put("page_size", "200");
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        apiService.manageList(map).enqueue(new Callback<TemplEntity>() {
            @Override
            public void onResponse(Call<TemplEntity> call, Response<TemplEntity> response) {
                Message message = Message.obtain();
                if (response.code() == 200 && response.body() != null) {
                    TemplEntity templEntity = response.body();
                    if (templEntity.result_code == 0) {
                        message.what = 1;
                        message.obj = templEntity.templeBeans;
                    } else {
                        message.what = -1;
                        message.arg1 = templEntity.result_code;
                        message.obj = templEntity.result_msg;
                    }
                } else {
                    message.what = -1;
                    message.arg1 = response.code();
                    message.obj = "服务器响应失败";
                }
                if (handler != null) {
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<TemplEntity> call, Throwable t) {
                Log.i("lsm", String.valueOf(t.getMessage()));
                if (handler != null) {
                    Message message = Message.obtain();
                    message.what = -1;
                    message.arg1 = 400;
                    message.obj = "服务器响应失败";
                    handler.sendMessage(message);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removing pending messages and nulling the field keeps both queued messages and later
        // callbacks from touching a destroyed activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    /**
     * Static and holding only a WeakReference, so queued messages do not keep the activity alive;
     * a message arriving after the activity is collected is ignored.
     */
    private static class ModelSelectHandler extends Handler {
        private final WeakReference<ModelSelectActivity> activityRef;

        public ModelSelectHandler(ModelSelectActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ModelSelectActivity activity = activityRef.get();
            if (activity == null) return;
            // what -1 is an error, 1 a loaded template list, 2 a created contract.
            switch (msg.what) {
                case -1:
                    activity.pbLoadingCreate.setVisibility(View.GONE);
                    String errorMsg = (String) msg.obj;
                    int result_code = msg.arg1;
                    ToastUtil.showShort(errorMsg);
                    // arg1 50003 additionally opens LoginActivity, calls AppUtils.exitClearInfo
                    // and closes this screen, after the error toast has already been shown.
                    if (result_code == 50003) {
                        activity.startActivity(LoginActivity.class);
                        ToastUtil.showShort(activity.getResources().getString(R.string.logon_failure));
                        AppUtils.exitClearInfo();
                        activity.finish();
                    }
                    break;
                case 1:
                    activity.pbLoadingCreate.setVisibility(View.GONE);
                    List<TempleBean> templeBeanList = (List<TempleBean>) msg.obj;
                    // An empty list changes no visibility, so the list, the button and the
                    // no-model text keep the state the layout gave them.
                    if (templeBeanList.size() != 0) {
                        activity.tvNoModel.setVisibility(View.GONE);
                        activity.rvModelList.setVisibility(View.VISIBLE);
                        activity.btnSelectModel.setVisibility(View.VISIBLE);
                        // Appends rather than replaces; initView loads the list once per activity.
                        activity.templeBeans.addAll(templeBeanList);
                        activity.modelAdapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    activity.pbLoadingCreate.setVisibility(View.GONE);
                    ContractCreateEntity createEntity = (ContractCreateEntity) msg.obj;
                    // Hands the created contract to CreateContractActivity with "from" set to
                    // "modelActivity", then finishes so that back does not return here.
                    Intent intent = new Intent(activity, CreateContractActivity.class);
                    intent.putExtra("CreateContract", createEntity);
                    intent.putExtra("from","modelActivity");
                    activity.startActivity(intent);
                    activity.finish();
                    break;
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_model_select;
    }

}
