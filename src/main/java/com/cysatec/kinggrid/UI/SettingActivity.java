/*
 * A plain launcher screen: onClick maps each row id to the activity it opens, and back finishes
 * this screen. The opened screens are started on top of it, so leaving them returns to this list.
 */
package com.cysatec.kinggrid.UI;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.base.BaseMVPActivity;

/**
 * Settings list opened from the profile tab: the way to the password and message settings
 * screens. Logging out stays on the profile tab.
 */
public class SettingActivity extends BaseMVPActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rl_modify_password)
    RelativeLayout rlModifyPassword;
    @BindView(R.id.rl_msg_setting)
    RelativeLayout rlMsgSetting;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        tvTitle.setText(getResources().getString(R.string.setting_title));
    }

    /**
     * Every id in this list needs a case below; an id without one is bound but does nothing when
     * clicked.
     */
    @OnClick({R.id.iv_back, R.id.rl_modify_password, R.id.rl_msg_setting})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_modify_password:
                // This startActivity takes a Class, so it is the base activity's helper rather
                // than the platform method, which takes an Intent.
                startActivity(ModifyPasswordActivity.class);
                break;
            case R.id.rl_msg_setting:
                startActivity(MsgSettingActivity.class);
                break;
        }
    }
}
