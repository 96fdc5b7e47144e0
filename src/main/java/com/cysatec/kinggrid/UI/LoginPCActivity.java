/*
 * Lets the user act on a PC sign-in session identified by the "sid" string from the launching
 * intent. When the view is set up, the session id is read and a QR-code refresh request is sent.
 * The close, cancel and confirm buttons then either just finish the activity or first send a
 * cancel or confirm request. All three requests follow one pattern: skip with a toast when
 * offline, otherwise post a map holding only "sid" through the Retrofit ApiService and log
 * whatever comes back.
 */
package com.cysatec.kinggrid.UI;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cysatec.kinggrid.ApiService;
import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.base.BaseMVPActivity;
import com.cysatec.kinggrid.entity.BaseEntity;
import com.cysatec.kinggrid.network.ApiClient;
import com.cysatec.kinggrid.utils.NetworkUtils;
import com.cysatec.kinggrid.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginPCActivity extends BaseMVPActivity {
    private static final String TAG = "LoginPCActivity";
    @BindView(R.id.tv_close)
    TextView tvClose;
    @BindView(R.id.tv_cancel_login)
    TextView tvCancelLogin;
    @BindView(R.id.tv_login)
    TextView tvLogin;

    /**
     * Session id from the "sid" extra; it stays null when there is no intent or no such extra, and
     * is then sent as a null map value.
     */
    private String sessionId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_pc;
    }

    @Override
    public void initPresenter() {

    }

    /**
     * finish() runs right after the request is enqueued, not after its reply, and also when the
     * request was skipped for lack of network; the callbacks only log, so they touch no views of
     * the closed screen.
     */
    @OnClick({R.id.tv_close, R.id.tv_cancel_login, R.id.tv_login})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_close:
                finish();
                break;
            case R.id.tv_cancel_login:
                cancelLogin(sessionId);
                finish();
                break;
            case R.id.tv_login:
                confirmLoginPC(sessionId);
                finish();
                break;
        }
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            sessionId = intent.getStringExtra("sid");
        }
        // Sent as soon as the id is read, so the refresh goes out before any button can be
        // pressed.
        refreshQRCode(sessionId);
    }

    /**
     * Asks the server to cancel the session. Retrofit's enqueue runs the call off the main thread
     * and returns at once, and onResponse fires for any HTTP reply, error codes included, so a
     * logged response is not proof of success.
     */
    private void cancelLogin(String sid) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showShort(getResources().getString(R.string.no_network));
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("sid", sid);
        ApiClient.getRetrofit().create(ApiService.class).cancelQRCodeLogin(map)
                .enqueue(new Callback<BaseEntity>() {
                    @Override
                    public void onResponse(Call<BaseEntity> call, Response<BaseEntity> response) {
                        Log.e(TAG, response.toString());
                    }

                    @Override
                    public void onFailure(Call<BaseEntity> call, Throwable t) {
                        // The throwable is checked, and its message passed through String.valueOf, so
                        // that a null never reaches Log.e.
                        if (t != null) {
                            Log.e(TAG, String.valueOf(t.getMessage()));
                        }
                    }
                });
    }

    /**
     * Same request shape as cancelLogin, sent to updateQRCode instead.
     */
    private void refreshQRCode(String sid) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showShort(getResources().getString(R.string.no_network));
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("sid", sid);
        ApiClient.getRetrofit().create(ApiService.class).updateQRCode(map)
                .enqueue(new Callback<BaseEntity>() {
                    @Override
                    public void onResponse(Call<BaseEntity> call, Response<BaseEntity> response) {
                        Log.e(TAG, response.toString());
                    }

                    @Override
                    public void onFailure(Call<BaseEntity> call, Throwable t) {
                        if (t != null) {
                            Log.e(TAG, String.valueOf(t.getMessage()));
                        }
                    }
                });
    }

    /**
     * Confirms the PC sign-in for the session through loginPC; the result is only logged, and the
     * screen gives the user no feedback on it.
     */
    private void confirmLoginPC(String sid) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showShort(getResources().getString(R.string.no_network));
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("sid", sid);
        ApiClient.getRetrofit().create(ApiService.class).loginPC(map)
                .enqueue(new Callback<BaseEntity>() {
                    @Override
                    public void onResponse(Call<BaseEntity> call, Response<BaseEntity> response) {
                        Log.e(TAG, response.toString());
                    }

                    @Override
                    public void onFailure(Call<BaseEntity> call, Throwable t) {
                        if (t != null) {
                            Log.e(TAG, String.valueOf(t.getMessage()));
                        }
                    }
                });
    }

}
