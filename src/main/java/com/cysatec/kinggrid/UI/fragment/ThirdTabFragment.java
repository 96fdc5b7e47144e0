/*
 * Shows the signed-in user's profile tab, with name, phone, certification state and head image,
 * rows that open other screens, and a logout button. initView asks the presenter for user info,
 * and the result comes back through showUserInfo as a message to ThirdTabHandler. The handler
 * stores the fields in SpUtils preferences and updates the views. onResume fills the same views
 * from those stored keys, so the last saved values appear whenever the tab resumes, before or
 * without a fresh response. Request errors arrive through showErrorTip, where code 50003 clears
 * the stored info and returns to login.
 */
package com.cysatec.kinggrid.UI.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.UI.AboutSignature;
import com.cysatec.kinggrid.UI.GeneralContactActivity;
import com.cysatec.kinggrid.UI.LoginActivity;
import com.cysatec.kinggrid.UI.MySignatureActivity;
import com.cysatec.kinggrid.UI.SettingActivity;
import com.cysatec.kinggrid.UI.UserFeedbackActivity;
import com.cysatec.kinggrid.UI.UserInfoActivity;
import com.cysatec.kinggrid.base.BaseFragment;
import com.cysatec.kinggrid.contract.UserInfoContract;
import com.cysatec.kinggrid.entity.LoginEntity;
import com.cysatec.kinggrid.entity.UserInfoEntity;
import com.cysatec.kinggrid.model.UserInfoModel;
import com.cysatec.kinggrid.presenter.UserInfoPresenter;
import com.cysatec.kinggrid.utils.AppPaths;
import com.cysatec.kinggrid.utils.AppUtils;
import com.cysatec.kinggrid.utils.BitmapUtils;
import com.cysatec.kinggrid.utils.FileIoUtils;
import com.cysatec.kinggrid.utils.SpUtils;
import com.cysatec.kinggrid.utils.StringUtils;
import com.cysatec.kinggrid.utils.ToastUtil;
import com.cysatec.kinggrid.widget.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class ThirdTabFragment extends BaseFragment<UserInfoPresenter, UserInfoModel>
        implements UserInfoContract.IUserInfoView {

    @BindView(R.id.iv_user_head)
    CircleImageView ivUserHead;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.tv_user_phone)
    TextView tvUserPhone;
    @BindView(R.id.tv_authentication)
    TextView tvAuthentication;
    @BindView(R.id.iv_user_authentication)
    ImageView ivUserAuthentication;
    @BindView(R.id.rl_my_sign)
    RelativeLayout rlMySign;
    @BindView(R.id.rl_user_info)
    RelativeLayout rlUserInfo;
    @BindView(R.id.rl_setting)
    RelativeLayout rlSetting;
    @BindView(R.id.rl_general_contact)
    RelativeLayout rlGeneralContact;
    @BindView(R.id.rl_about_signature)
    RelativeLayout rlAboutSignature;
    @BindView(R.id.rl_user_feedback)
    RelativeLayout rlUserFeedback;
    @BindView(R.id.btn_exit)
    Button btnExit;

    /**
     * Carries presenter results to the views; onDestroyView sets it to null and initView makes it
     * again.
     */
    private ThirdTabHandler handler = new ThirdTabHandler(ThirdTabFragment.this);

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_third;
    }

    @Override
    public void initPresenter() {
        presenter.setVM(this, model);
    }

    @Override
    protected void initView() {
        // User info is requested once per initView; onResume only re-reads the cached values.
        // A view made anew after onDestroyView gets a handler again for the results.
        if (handler == null) {
            handler = new ThirdTabHandler(ThirdTabFragment.this);
        }
        presenter.getUserInfoRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads only keys the handler writes; with nothing stored, name and phone show empty and
        // certification defaults to false.
        tvUserName.setText(SpUtils.getValue("user_name", ""));
        tvUserPhone.setText(SpUtils.getValue("user_phone", ""));
        if (SpUtils.getValue("certification", false)) {
            tvAuthentication.setText(getResources().getString(R.string.authentication));
            ivUserAuthentication.setImageResource(R.mipmap.authentication);
        } else {
            tvAuthentication.setText(getResources().getString(R.string.unauthentication));
            ivUserAuthentication.setImageResource(R.mipmap.unauthentication);
        }
        // An empty stored path leaves the current head image as it is.
        String headImgUrl = SpUtils.getValue("user_header", "");
        if (!StringUtils.isEmpty(headImgUrl)) {
            ivUserHead.setImageBitmap(BitmapUtils.getBitmapFromPath(headImgUrl));
        }
    }

    /**
     * Each row opens its screen in a new activity, while the exit button logs out.
     */
    @OnClick({R.id.rl_user_info, R.id.rl_my_sign, R.id.rl_setting, R.id.rl_general_contact,
            R.id.rl_about_signature, R.id.btn_exit, R.id.rl_user_feedback})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_user_info:
                startActivity(new Intent(getActivity(), UserInfoActivity.class));
                break;
            case R.id.rl_my_sign:
                startActivity(new Intent(getActivity(), MySignatureActivity.class));
                break;
            case R.id.rl_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
			case R.id.rl_user_feedback:
				startActivity(new Intent(getActivity(), UserFeedbackActivity.class));
				break;
            case R.id.rl_general_contact:
                startActivity(new Intent(getActivity(), GeneralContactActivity.class));
                break;
            case R.id.rl_about_signature:
                startActivity(new Intent(getActivity(), AboutSignature.class));
                break;
            case R.id.btn_exit:
                // Logout clears stored user info, opens the login screen and finishes the host
                // activity.
                AppUtils.exitClearInfo();
                startActivity(LoginActivity.class);
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void showLoading(String message) {

    }

    @Override
    public void stopLoading() {

    }

    /**
     * The code and text travel in arg1 and obj to the handler's -1 case.
     */
    @Override
    public void showErrorTip(int code, String msg) {
        if (handler != null) {
            Message message = Message.obtain();
            message.what = -1;
            message.arg1 = code;
            message.obj = msg;
            handler.sendMessage(message);
        }
    }

    @Override
    public void showEmpty() {

    }

    /**
     * The response travels through the handler as code 4.
     */
    @Override
    public void showUserInfo(LoginEntity loginEntity) {
        if (handler != null) {
            Message message = Message.obtain();
            message.what = 4;
            message.obj = loginEntity;
            handler.sendMessage(message);
        }
    }

    @Override
    public void uploadUserHeadResult(boolean success) {

    }

    @Override
    public void onDestroyView() {
        // After this, showErrorTip and showUserInfo drop their results until initView makes a
        // new handler for a recreated view.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        super.onDestroyView();
    }

    /**
     * Static, with a weak reference, so queued messages do not hold the fragment; once it is
     * collected, messages are ignored.
     */
    private static class ThirdTabHandler extends Handler {
        private final WeakReference<ThirdTabFragment> fragmentRef;

        public ThirdTabHandler(ThirdTabFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            ThirdTabFragment fragment = fragmentRef.get();

            if (fragment != null) {
                switch (msg.what) {
                    case 4: // user info arrived
                        LoginEntity loginEntity = (LoginEntity) msg.obj;
                        UserInfoEntity userInfo = loginEntity.userInfo;

                        // Each switch is stored as a boolean where nonzero means on, so a value of
                        // 1 saves true and 0 saves false.
                        SpUtils.putValue("openLivenessSign", userInfo.signSetting.getSignTypeSwitch() != 0);
                        SpUtils.putValue("openCopyNotice", userInfo.signSetting.getCopyNoticeSwitch() != 0);
                        SpUtils.putValue("openSignNotice", userInfo.signSetting.getSignNoticeSwitch() != 0);
                        SpUtils.putValue("openSignFinishNotice", userInfo.signSetting.getSignFinishSwitch() != 0);

                        // Name and phone go both to the views and to the keys onResume reads.
                        SpUtils.putValue("user_name", userInfo.userName);
                        SpUtils.putValue("user_phone", userInfo.phone);
                        fragment.tvUserName.setText(userInfo.userName);
                        fragment.tvUserPhone.setText(userInfo.phone);
                        AppUtils.saveUserCertificationInfo(userInfo.userIdCardNum, userInfo.userRealName);

                        // An IOException while saving the image only prints its trace; the
                        // certification update below still runs.
                        try {
                            // The image arrives as a Base64 string; it is decoded and written as
                            // userHead.png in the photo folder, and that path is stored under
                            // user_header for onResume.
                            if (!StringUtils.isEmpty(userInfo.userImage)) {
                                Bitmap userHead = FileIoUtils.Base64StringToBitmap(userInfo.userImage);
                                File headFile = BitmapUtils.saveFile(userHead, AppPaths.getDirPhotoPath(), "userHead.png");
                                String path = headFile.getPath();
                                SpUtils.putValue("user_header", path);
                                // Reloads the image from the saved file when there is a path; with
                                // an empty path the decoded bitmap is shown as is.
                                if (!StringUtils.isEmpty(path)) {
                                    fragment.ivUserHead.setImageBitmap(BitmapUtils.getBitmapFromPath(path));
                                } else {
                                    fragment.ivUserHead.setImageBitmap(userHead);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        String realAuthState = userInfo.realAuthState;
                        // Only the string "1" counts as certified; null, empty or any other value
                        // stores false.
                        if (!StringUtils.isEmpty(realAuthState) && "1".equals(realAuthState)) {  // 认证成功
                            SpUtils.putValue("certification", true);
                            // The auth type is saved only for a certified user.
                            SpUtils.putValue("CertificationAuth", userInfo.authType);
                            fragment.tvAuthentication.setText(fragment.getResources().getString(R.string.authentication));
                            fragment.ivUserAuthentication.setImageResource(R.mipmap.authentication);
                        } else {  //   未认证
                            SpUtils.putValue("certification", false);
                            fragment.tvAuthentication.setText(fragment.getResources().getString(R.string.unauthentication));
                            fragment.ivUserAuthentication.setImageResource(R.mipmap.unauthentication);
                        }
                        break;
                    case -1: // request error
                        int code = msg.arg1;
                        switch (code) {
                            // Lost login: opens the login screen, shows a toast, clears stored
                            // info and finishes the activity.
                            case 50003:
                                fragment.startActivity(LoginActivity.class);
                                ToastUtil.showShort(fragment.getResources().getString(R.string.logon_failure));
                                AppUtils.exitClearInfo();
                                fragment.getActivity().finish();
                                break;
                            default:
                                // Other codes show the message text only when one was sent; with a
                                // null obj nothing is shown.
                                if (msg.obj != null) {
                                    Log.e("ThirdTabFragment", "error message: " + msg.obj.toString());
                                    ToastUtil.showShort(msg.obj.toString());
                                }
                                break;
                        }
                        break;
                }

            }
        }
    }
}
