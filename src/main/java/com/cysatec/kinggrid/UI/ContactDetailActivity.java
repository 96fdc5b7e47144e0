/*
 * initView reads the Parcelable contact from the Intent and copies its name and phone into the two
 * text views. With no extra under that key the views keep their layout text, and only the title is
 * set.
 */
package com.cysatec.kinggrid.UI;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.base.BaseMVPActivity;
import com.cysatec.kinggrid.entity.ContactUserBean;

/**
 * Shows one saved contact, passed by GeneralContactActivity as the "UserBean" extra.
 */
public class ContactDetailActivity extends BaseMVPActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_contact_name)
    TextView tvContactName;
    @BindView(R.id.tv_contact_phone)
    TextView tvContactPhone;

    @Override
    public int getLayoutId() {
        return R.layout.activity_contact_detail;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        tvTitle.setText(getResources().getString(R.string.contact_detail_title));
        // The key must match the sender's exactly; any other key gives null, which the check below
        // handles.
        ContactUserBean contact = getIntent().getParcelableExtra("UserBean");
        if (contact != null) {
            tvContactName.setText(contact.getName());
            tvContactPhone.setText(contact.getPhone());
        }
    }

    @OnClick({R.id.iv_back})
    public void onClick(View view) {
        // Only iv_back is bound to clicks here.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
