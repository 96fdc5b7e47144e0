/*
 * Collects a contact's name and phone, validates them, and then takes one of two paths. In signer
 * mode it hands the entry back to the caller as a result. Otherwise it submits the contact through
 * `UserContactPresenter`. Intent extras can prefill the form and choose the mode, and can decide
 * where to go after a successful add. The presenter's callbacks `showErrorTip` and `addSuccess`
 * only post messages to a static `MessageHandler`. That handler shows errors, treats code 50003 as
 * an expired login, caches added contacts and navigates. `onDestroy` clears the handler, so
 * callbacks arriving later are dropped.
 */
package com.cysatec.kinggrid.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.user.ContactUserCacheManager;
import com.cysatec.kinggrid.base.BaseMVPActivity;
import com.cysatec.kinggrid.contract.UserContactContract;
import com.cysatec.kinggrid.entity.ContactUserBean;
import com.cysatec.kinggrid.entity.ContactUsers;
import com.cysatec.kinggrid.entity.UserBean;
import com.cysatec.kinggrid.model.UserContactModel;
import com.cysatec.kinggrid.presenter.UserContactPresenter;
import com.cysatec.kinggrid.utils.AppUtils;
import com.cysatec.kinggrid.utils.PhoneUtils;
import com.cysatec.kinggrid.utils.StringUtils;
import com.cysatec.kinggrid.utils.ToastUtil;

import java.lang.ref.WeakReference;

public class AddContactActivity extends BaseMVPActivity<UserContactPresenter, UserContactModel>
        implements UserContactContract.IUserContactView {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.btn_add_contact)
    Button btnAddContact;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * When true, a successful add opens `MainActivity` instead of just closing this screen.
     */
    boolean fromQrCode = false;
    /**
     * When true, the form never contacts the server and returns the entry through `setResult`
     * instead.
     */
    boolean handleSigner = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_contact;
    }

    @Override
    public void initPresenter() {
        // Gives the presenter this view and the model before any `addUserContact` call can happen.
        mPresenter.setVM(this, mModel);
    }

    @Override
    public void initView() {
        tvTitle.setText(getResources().getString(R.string.add_contact));
        etPhone.setTextColor(getResources().getColor(R.color.color_black));
        final Intent intent = getIntent();
        if (intent != null) {
            UserBean addContactValue = intent.getParcelableExtra("AddContactValue");
            if (addContactValue != null) {
                String name = addContactValue.getName();
                etName.setText(name);
                // Puts the cursor after the last character, so a four-character name leaves the
                // selection at index 4.
                etName.setSelection(name.length());
                String phone = addContactValue.getPhone();
                etPhone.setText(PhoneUtils.trimTelNum(phone));
            }

            fromQrCode = intent.getBooleanExtra("QrCodeAddContactValue", false);
            handleSigner = intent.getBooleanExtra("HandleAddContactSigner", false);
        }
        // This runs after the extras are read, so signer mode overrides the title that was set
        // just above.
        if (handleSigner) {
            tvTitle.setText(getResources().getString(R.string.add_contact_signer));
        }
    }

    @OnClick({R.id.iv_back, R.id.btn_add_contact})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Hides the soft keyboard before closing so it does not stay on screen over the
                // previous activity.
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager != null)
                    manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

                finish();
                break;

            case R.id.btn_add_contact:
                String contactName = etName.getText().toString();
                String contactPhone = etPhone.getText().toString();
                boolean isCheckPass = checkInfo(contactName, contactPhone);
                // If validation fails, `checkInfo` has already shown a toast, and the keyboard
                // stays open for editing.
                if (!isCheckPass) return;
                InputMethodManager manager2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager2 != null)
                    manager2.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                if(handleSigner){
                    Intent data = new Intent();
                    ContactUserBean contactInfo = new ContactUserBean();
                    // On this path the entry is built locally with id -1 and marked as a signer;
                    // nothing goes through the presenter.
                    contactInfo.setId(-1);
                    contactInfo.setName(contactName);
                    contactInfo.setPhone(contactPhone);
                    contactInfo.setSign(true);
                    data.putExtra("NeedHandleAddContactSigner", contactInfo);
                    // The caller receives result code 103 with the contact under the key
                    // "NeedHandleAddContactSigner".
                    setResult(103, data);
                    finish();
                }else{
                    submitCheck(contactName, contactPhone);
                }
                break;
        }
    }

    /**
     * The rules are checked in order: empty name, name longer than 15, empty phone, then phone
     * length not 11. Only the first failing rule's toast is shown, so an empty name with phone
     * "123" reports just the name. The phone check looks only at length, so any 11-character text
     * passes here.
     */
    public boolean checkInfo(String contactName, String contactPhone) {
        boolean isAllow = false;
        if (StringUtils.isEmpty(contactName)) {
            ToastUtil.showShort(getResources().getString(R.string.username_not_null));
        } else if (contactName.length() > 15) {
            ToastUtil.showShort(getResources().getString(R.string.username_to_long));
        } else if (StringUtils.isEmpty(contactPhone)) {
            ToastUtil.showShort(getResources().getString(R.string.userphone_not_null));
        } else if (contactPhone.length() != 11) {
            ToastUtil.showShort(getResources().getString(R.string.userphone_error));
        } else {
            isAllow = true;
        }
        return isAllow;
    }

    /**
     * The outcome arrives asynchronously through `addSuccess` or `showErrorTip`, not as a return
     * value.
     */
    public void submitCheck(String name, String phone) {
        UserBean contact = new UserBean();
        contact.setName(name);
        contact.setPhone(phone);
        mPresenter.addUserContact(contact);
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showLoading(String msg) {

    }

    @Override
    public void stopLoading() {

    }

    /**
     * The message carries the code in `arg1` and the tip in `obj`. If `onDestroy` has already
     * nulled the handler, the error is dropped.
     */
    @Override
    public void showErrorTip(int result_code, String tip) {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = -1;
            msg.arg1 = result_code;
            msg.obj = tip;
            handler.sendMessage(msg);
        }
    }

    /**
     * Posts the added contact as `what` 1, to be cached and navigated on in `handleMessage`.
     */
    @Override
    public void addSuccess(UserBean contact) {
        if (handler != null) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = contact;
            handler.sendMessage(message);
        }
    }

    @Override
    public void updateSuccess(UserBean contact) {

    }

    @Override
    public void deleteSuccess(UserBean contact) {

    }

    @Override
    public void showUserContacts(ContactUsers contactUsers) {

    }

    /**
     * Set to null in `onDestroy`; the callbacks check for that before posting.
     */
    private MessageHandler handler = new MessageHandler(this);   //Handle事件

    /**
     * Static, holding only a `WeakReference`, so queued messages do not keep a destroyed activity
     * alive.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<AddContactActivity> activityRef;

        public MessageHandler(AddContactActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the activity has already been collected, the message is silently ignored.
            AddContactActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case -1:
                        int result_code = msg.arg1;
                        // Code 50003 leads to the login screen, a toast, cleared local info and
                        // closing this screen, and skips the normal error toast.
                        if (result_code == 50003) {
                            activity.startActivity(LoginActivity.class);
                            ToastUtil.showShort(activity.getResources().getString(R.string.logon_failure));
                            AppUtils.exitClearInfo();
                            activity.finish();
                            return;
                        }
                        ToastUtil.showShort((String) msg.obj);
                        break;

                    case 1:
                        UserBean userBean = (UserBean) msg.obj;
                        // Copies the id, name and phone into a `ContactUserBean` so the contact
                        // cache holds the newly added entry.
                        ContactUserBean contactUser = new ContactUserBean();
                        contactUser.setId(userBean.getId());
                        contactUser.setName(userBean.getName());
                        contactUser.setPhone(userBean.getPhone());
                        ContactUserCacheManager.getInstance().insertUser(contactUser);
                        // In QR-code mode this activity is not finished here; `MainActivity` is
                        // simply started on top.
                        if (activity.fromQrCode) {
                            activity.startActivity(MainActivity.class);
                        } else {
                            activity.finish();
                        }
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Passing null removes every pending message, and nulling the field then makes later
            // presenter callbacks skip posting.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }
}
