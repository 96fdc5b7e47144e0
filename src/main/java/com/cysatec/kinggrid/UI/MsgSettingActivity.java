/*
 * Shows three notification switches and keeps them in step with the server's signer configuration
 * and with local preferences. initView starts an asynchronous load of that configuration and then
 * fills the switches from cached preferences. A user toggle stores the new state in a boolean
 * field, locks that switch and sends an update request. The network callbacks only write
 * preferences and post messages, and MessageHandler applies the results to the views: loaded
 * settings, unlocking, reverting to the saved value, or a toast. A result code of 50003 from
 * either request opens the login screen and finishes this one.
 */
package com.cysatec.kinggrid.UI;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.XQApplication;
import com.cysatec.kinggrid.ApiService;
import com.cysatec.kinggrid.base.BaseMVPActivity;
import com.cysatec.kinggrid.entity.BaseEntity;
import com.cysatec.kinggrid.entity.SignSetting;
import com.cysatec.kinggrid.entity.UserConfig;
import com.cysatec.kinggrid.network.ApiClient;
import com.cysatec.kinggrid.utils.AppUtils;
import com.cysatec.kinggrid.utils.NetworkUtils;
import com.cysatec.kinggrid.utils.SpUtils;
import com.cysatec.kinggrid.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 消息设置界面
 */
public class MsgSettingActivity extends BaseMVPActivity implements CompoundButton.OnCheckedChangeListener {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.switch1)
    Switch  mCopyNoticeSwitch;
    @BindView(R.id.switch2)
    Switch  mSignNoticeSwitch;
    @BindView(R.id.switch3)
    Switch  mSignFinishSwitch;

    /**
     * The last state this screen accepted for each switch, and the value onCheckedChanged compares
     * each event against; an event whose state equals its field is ignored, which keeps
     * programmatic setChecked calls from sending requests.
     */
    private boolean copyNoticeOn = false;
    private boolean signNoticeOn = false;
    private boolean signFinishOn = false;
    /**
     * This handler is created while the activity is constructed, so it is bound to the main
     * thread's looper. Message codes: 1 carries the loaded SignSetting, -1 a load error, 2 a
     * successful update, and -2 an update error with the code in arg1 and the text in obj; 2 and
     * -2 carry the switch's id in arg2.
     */
    private MessageHandler mHandler = new MessageHandler(MsgSettingActivity.this);

    @Override
    public void initView( ) {
        // The request runs in the background, so the cached preferences below appear first and the
        // server's values arrive later as message 1. Without a network it only shows a toast.
        loadSignerConfig();
        tvTitle.setText(getResources().getString(R.string.receive_msg));
        // Listeners are attached before the cached states are applied. onCheckedChanged sends only
        // a state that differs from its field, so the setChecked calls below send nothing.
        mCopyNoticeSwitch.setOnCheckedChangeListener(this);
        mSignNoticeSwitch.setOnCheckedChangeListener(this);
        mSignFinishSwitch.setOnCheckedChangeListener(this);
        // These are the same keys that loadSignerConfig and updateConfig write; a key not yet
        // stored reads as off.
        copyNoticeOn = SpUtils.getValue("openCopyNotice", false);
        signNoticeOn = SpUtils.getValue("openSignNotice", false);
        signFinishOn = SpUtils.getValue("openSignFinishNotice", false);
        if (copyNoticeOn) {
            mCopyNoticeSwitch.setChecked(true);
        } else {
            mCopyNoticeSwitch.setChecked(false);
        }
        if (signNoticeOn) {
            mSignNoticeSwitch.setChecked(true);
        } else {
            mSignNoticeSwitch.setChecked(false);
        }
        if (signFinishOn) {
            mSignFinishSwitch.setChecked(true);
        } else {
            mSignFinishSwitch.setChecked(false);
        }
    }

    @Override
    public void initPresenter( ) {

    }

    /**
     * The binding class registers this listener only on iv_back; the id check makes any other view
     * a no-op.
     */
    @OnClick(R.id.iv_back)
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    public int getLayoutId( ) {
        return R.layout.activity_msg_setting;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Example: turning switch2 on while signNoticeOn is false sets the field to true, locks
        // switch2 and calls updateConfig(R.id.switch2, "signNotice", 1).
        switch (buttonView.getId()) {
            case R.id.switch1:
                if (copyNoticeOn != isChecked) {
                    copyNoticeOn = isChecked;
                    // The switch stays unclickable until the handler receives message 2 or -2
                    // carrying this switch id.
                    mCopyNoticeSwitch.setClickable(false);
                    updateConfig(R.id.switch1, "copyNotice", copyNoticeOn?1:0);
                }
                break;
            case R.id.switch2:
                if (signNoticeOn != isChecked) {
                    signNoticeOn = isChecked;
                    mSignNoticeSwitch.setClickable(false);
                    updateConfig(R.id.switch2, "signNotice", signNoticeOn?1:0);
                }
                break;
            case R.id.switch3:
                if (signFinishOn != isChecked) {
                    signFinishOn = isChecked;
                    mSignFinishSwitch.setClickable(false);
                    updateConfig(R.id.switch3, "signFinish", signFinishOn?1:0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * configValue is 1 for on and 0 for off; switchId, the switch that changed, goes back in arg2.
     * On success the preference is written from the field at response time. That still equals
     * the sent value because neither a click nor the loaded settings change a locked switch.
     */
    private void updateConfig(final int switchId, final String configType, int configValue) {
        // The server gets only the type and the 0/1 value; the switch id stays on the device and
        // is used only for the handler message.
        Map<String, Object> params = new HashMap<>();
        params.put("config_type", configType);
        params.put("config_value", configValue);
        ApiClient.getRetrofit().create(ApiService.class)
                .updateSignerConfig(params)
                .enqueue(new Callback<BaseEntity>() {
                    @Override
                    public void onResponse(Call<BaseEntity> call, Response<BaseEntity> response) {
                        // Only HTTP 200 is read as an answer; any other status becomes message -2
                        // with the status code in arg1 and a fixed text.
                        if (response.code() == 200) {
                            BaseEntity baseEntity = response.body();
                            if (baseEntity != null) {
                                // On result_code 0 the matching preference is written before the
                                // unlock message is sent, so a later failed update of the same
                                // switch reverts to this state.
                                if (baseEntity.result_code == 0) {
                                    //签署人配置信息修改成功
                                    switch (configType) {
                                        case "copyNotice":
                                            SpUtils.putValue("openCopyNotice", copyNoticeOn);
                                            break;
                                        case "signNotice":
                                            SpUtils.putValue("openSignNotice", signNoticeOn);
                                            break;
                                        case "signFinish":
                                            SpUtils.putValue("openSignFinishNotice", signFinishOn);
                                            break;
                                    }
                                    // mHandler is null after onDestroy, so a response that arrives
                                    // later posts nothing.
                                    if (mHandler != null) {
                                        Message msg = Message.obtain();
                                        msg.what = 2;
                                        msg.arg2 = switchId;
                                        mHandler.sendMessage(msg);
                                    }
                                } else {
                                    // A rejection forwards the server's own code and message, so a
                                    // code of 50003 here takes the handler's login path.
                                    if (mHandler != null) {
                                        Message msg = Message.obtain();
                                        msg.what = -2;
                                        msg.arg1 = baseEntity.result_code;
                                        msg.arg2 = switchId;
                                        msg.obj = baseEntity.result_msg;
                                        mHandler.sendMessage(msg);
                                    }
                                }
                            }
                        } else {
                            if (mHandler != null) {
                                Message msg = Message.obtain();
                                msg.what = -2;
                                msg.arg1 = response.code();
                                msg.arg2 = switchId;
                                msg.obj = "服务器响应失败";
                                mHandler.sendMessage(msg);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseEntity> call, Throwable t) {
                        if (mHandler != null) {
                            Message msg = Message.obtain();
                            msg.what = -2;
                            // A transport failure has no HTTP status, so arg1 is filled with 400;
                            // because that is not 50003, the handler only shows the text.
                            msg.arg1 = 400;
                            msg.arg2 = switchId;
                            msg.obj = "服务器响应失败";
                            mHandler.sendMessage(msg);
                        }
                    }
                });
    }

    private void loadSignerConfig() {
        // With no connection, no request is made and no message is posted, so the switches keep
        // the preference values set in initView.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showShort(XQApplication.getAppContext().getResources().getString(R.string.no_network));
            return;
        }
        ApiClient.getRetrofit().create(ApiService.class)
                .getSignerConfig()
                .enqueue(new Callback<UserConfig>() {
                    @Override
                    public void onResponse(Call<UserConfig> call, Response<UserConfig> response) {
                        if (response.code() == 200) {
                            UserConfig userConfig = response.body();
                            if (userConfig != null) {
                                // On result_code 0 all four flags are cached with nonzero meaning
                                // on, including openLivenessSign, which this screen never reads;
                                // the other three are the values that initView and the -2 revert
                                // read.
                                if (userConfig.result_code == 0) {
                                    //获取签署配置信息成功
                                    SpUtils.putValue("openLivenessSign", userConfig.signSetting.getSignTypeSwitch() != 0);
                                    SpUtils.putValue("openCopyNotice", userConfig.signSetting.getCopyNoticeSwitch() != 0);
                                    SpUtils.putValue("openSignNotice", userConfig.signSetting.getSignNoticeSwitch() != 0);
                                    SpUtils.putValue("openSignFinishNotice", userConfig.signSetting.getSignFinishSwitch() != 0);
                                    if (mHandler != null) {
                                        Message msg = Message.obtain();
                                        msg.what = 1;
                                        // The whole SignSetting is passed on, and the handler
                                        // decides for each switch whether to apply it.
                                        msg.obj = userConfig.signSetting;
                                        mHandler.sendMessage(msg);
                                    }
                                } else {
                                    if (mHandler != null) {
                                        Message msg = Message.obtain();
                                        msg.what = -1;
                                        msg.arg1 = userConfig.result_code;
                                        msg.obj = userConfig.result_msg;
                                        mHandler.sendMessage(msg);
                                    }
                                }
                            }
                        } else {
                            // HTTP errors and transport failures both send message -1, with the
                            // status or 400 in arg1, so they lead only to a toast.
                            if (mHandler != null) {
                                Message msg = Message.obtain();
                                msg.what = -1;
                                msg.arg1 = response.code();
                                msg.obj = "服务器响应失败";
                                mHandler.sendMessage(msg);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UserConfig> call, Throwable t) {
                        if (mHandler != null) {
                            Message msg = Message.obtain();
                            msg.what = -1;
                            msg.arg1 = 400;
                            msg.obj = "服务器响应失败";
                            mHandler.sendMessage(msg);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy( ) {
        // Pending messages are dropped and mHandler is nulled before super.onDestroy, so callbacks
        // that finish later see null and post nothing.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.onDestroy();
    }

    /**
     * Static, holding the activity only through a weak reference, so queued messages do not keep
     * it reachable; a message that arrives after the activity has been collected is dropped.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<MsgSettingActivity> activityRef;

        public MessageHandler(MsgSettingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MsgSettingActivity _activity = activityRef.get();
            if (_activity != null) {
                switch (msg.what) {
                    case 1:
                        SignSetting signSetting = (SignSetting) msg.obj;
                        // A locked switch keeps the user's change, whose update answer decides it.
                        if (_activity.mCopyNoticeSwitch.isClickable()) {
                            _activity.copyNoticeOn = signSetting.getCopyNoticeSwitch() != 0;
                        }
                        if (_activity.mSignNoticeSwitch.isClickable()) {
                            _activity.signNoticeOn = signSetting.getSignNoticeSwitch() != 0;
                        }
                        if (_activity.mSignFinishSwitch.isClickable()) {
                            _activity.signFinishOn = signSetting.getSignFinishSwitch() != 0;
                        }
                        // The fields already hold these states, so onCheckedChanged sends nothing
                        // back to the server.
                        if (_activity.copyNoticeOn) {
                            _activity.mCopyNoticeSwitch.setChecked(true);
                        } else {
                            _activity.mCopyNoticeSwitch.setChecked(false);
                        }
                        if (_activity.signNoticeOn) {
                            _activity.mSignNoticeSwitch.setChecked(true);
                        } else {
                            _activity.mSignNoticeSwitch.setChecked(false);
                        }
                        if (_activity.signFinishOn) {
                            _activity.mSignFinishSwitch.setChecked(true);
                        } else {
                            _activity.mSignFinishSwitch.setChecked(false);
                        }
                        break;
                    case -1:
                        // Result code 50003 opens LoginActivity, shows the logon_failure text,
                        // calls AppUtils.exitClearInfo and finishes this screen; any other code
                        // only shows the message text.
                        if (msg.arg1 == 50003) {
                            _activity.startActivity(LoginActivity.class);
                            ToastUtil.showShort(_activity.getResources().getString(R.string.logon_failure));
                            AppUtils.exitClearInfo();
                            _activity.finish();
                        } else {
                            ToastUtil.showShort((String) msg.obj);
                        }
                        break;
                    // An answered update unlocks only the switch that changed (arg2).
                    case 2:
                        // The id from arg2 finds the same Switch that the bound field refers to.
                        _activity.findViewById(msg.arg2).setClickable(true);
                        break;
                    case -2:
                        // The failed switch returns to the setting last saved.
                        switch (msg.arg2) {
                            case R.id.switch1:
                                // The field is set before setChecked, so onCheckedChanged sees no
                                // change and the revert sends no new update. Example: switch2 is
                                // turned on and the request gets HTTP 500; arg1 is 500, the
                                // preference still reads false, the switch goes off and unlocks,
                                // and the fixed text is shown.
                                _activity.copyNoticeOn = SpUtils.getValue("openCopyNotice", false);
                                _activity.mCopyNoticeSwitch.setChecked(_activity.copyNoticeOn);
                                break;
                            case R.id.switch2:
                                _activity.signNoticeOn = SpUtils.getValue("openSignNotice", false);
                                _activity.mSignNoticeSwitch.setChecked(_activity.signNoticeOn);
                                break;
                            case R.id.switch3:
                                _activity.signFinishOn = SpUtils.getValue("openSignFinishNotice", false);
                                _activity.mSignFinishSwitch.setChecked(_activity.signFinishOn);
                                break;
                        }
                        // The switch is unlocked before the 50003 check, so it is clickable again
                        // even when the screen is about to finish.
                        _activity.findViewById(msg.arg2).setClickable(true);
                        if (msg.arg1 == 50003) {
                            _activity.startActivity(LoginActivity.class);
                            ToastUtil.showShort(_activity.getResources().getString(R.string.logon_failure));
                            AppUtils.exitClearInfo();
                            _activity.finish();
                        } else {
                            ToastUtil.showShort((String) msg.obj);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
