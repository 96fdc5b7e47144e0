/*
 * Reads the stored string once in initView and parses it as JSON, taking the IdCardName and
 * IdCardNumber keys. Nothing refreshes it later, so a change made while this screen is open shows
 * only the next time it opens.
 */
package com.cysatec.kinggrid.UI;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.base.BaseMVPActivity;
import com.cysatec.kinggrid.utils.AppUtils;
import com.cysatec.kinggrid.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the certified name and ID number that AppUtils keeps as the CertificationInfo JSON. With
 * nothing stored both fields stay empty.
 */
public class CertificationInfoActivity extends BaseMVPActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_certification_name)
    TextView tvCertificationName;
    @BindView(R.id.tv_certification_number)
    TextView tvCertificationNumber;

    @Override
    public int getLayoutId() {
        return R.layout.activity_certification_info;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        tvTitle.setText(getResources().getString(R.string.certification_title));
        String certificationInfo = AppUtils.getUserCertificationInfo();
        if (!StringUtils.isEmpty(certificationInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(certificationInfo);
                // optString gives an empty string for a missing key, so a partial record still
                // shows whatever it has.
                tvCertificationName.setText(jsonObject.optString("IdCardName"));
                tvCertificationNumber.setText(jsonObject.optString("IdCardNumber"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @OnClick({R.id.iv_back})
    public void onClick(View view) {
        // Only the back image is bound to clicks, so this switch has a single case.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
