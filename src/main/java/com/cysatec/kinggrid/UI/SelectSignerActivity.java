/*
 * Lets the user pick signers from a contact list and returns the chosen ones to the calling
 * screen. The list is reloaded from a local cache on each resume and also fetched through the
 * presenter. The presenter's view callbacks post numbered messages to SignerHandler, so every list
 * and visibility change runs on the main thread, and a result fetched with an empty keyword also
 * rewrites the cache. An add popup offers QR scanning, manual entry or picking a phone contact; a
 * contact with several numbers first gets a number picker before AddContactActivity opens.
 */
package com.cysatec.kinggrid.UI;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.UI.adapter.BaseRecyclerAdapter;
import com.cysatec.kinggrid.UI.adapter.RecyclerViewHolder;
import com.cysatec.kinggrid.UI.adapter.SignerAdapter;
import com.cysatec.kinggrid.user.ContactUserCacheManager;
import com.cysatec.kinggrid.base.BaseMVPActivity;
import com.cysatec.kinggrid.camera.QRScannerActivity;
import com.cysatec.kinggrid.contract.UserContactContract;
import com.cysatec.kinggrid.entity.ContactUserBean;
import com.cysatec.kinggrid.entity.ContactUsers;
import com.cysatec.kinggrid.entity.UserBean;
import com.cysatec.kinggrid.model.UserContactModel;
import com.cysatec.kinggrid.presenter.UserContactPresenter;
import com.cysatec.kinggrid.utils.AppUtils;
import com.cysatec.kinggrid.utils.PermissionUtils;
import com.cysatec.kinggrid.utils.ToastUtil;
import com.cysatec.kinggrid.widget.EditTextWithDel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener so the rows of the add popup can use this same onClick as the
 * bound header and confirm buttons.
 */
public class SelectSignerActivity extends BaseMVPActivity<UserContactPresenter, UserContactModel>
        implements View.OnClickListener, UserContactContract.IUserContactView {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;

    @BindView(R.id.tv_empty_data)
    TextView tvEmptyData;
    @BindView(R.id.rv_contact_list)
    RecyclerView rvContactList;
    @BindView(R.id.pb_loading_users)
    ProgressBar pbLoadingUser;
    @BindView(R.id.et_contact_search)
    EditTextWithDel etContactSearch;

    /**
     * Kept in fields so the row click handlers can dismiss the popup that launched them.
     */
    private PopupWindow addPopup;
    private PopupWindow numberPopup;

    /**
     * The same list object is handed to SignerAdapter in initView, so it must be cleared and
     * refilled in place, never reassigned, or the adapter would keep showing the old list.
     */
    private List<ContactUserBean> contactList = new ArrayList<>();
    /**
     * Replaced in initView by the list passed in the intent, before the adapter is built, so
     * already added signers start out selected.
     */
    private List<ContactUserBean> selectedSigners = new ArrayList<>();
    private SignerAdapter signerAdapter;
    private SignerHandler messageHandler = new SignerHandler(this);
    /**
     * Empty means the full list. It changes only through the text-change and delete listeners, and
     * it is read when the search key is pressed and when a server list arrives.
     */
    private String searchKeyword = ""; //联系人搜索关键字

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_signer;
    }

    @Override
    public void initPresenter() {
        mPresenter.setVM(this, mModel);
    }

    @Override
    protected void onResume() {
        // Reloads from the local cache, which case 3 of SignerHandler overwrites with each full
        // server list. signerAdapter must already exist, so initView has to run before the first
        // onResume.
        super.onResume();
        //每次回到该页面从本地数据库查询最新联系人列表
        contactList.clear();
        // Uses the same order as case 3 of SignerHandler: refill the list, switch between list and
        // empty text, call initMap, then redraw.
        contactList.addAll(ContactUserCacheManager.getInstance().queryAll());
        rvContactList.setVisibility(contactList.size() > 0 ? View.VISIBLE : View.GONE);
        tvEmptyData.setVisibility(contactList.size() > 0 ? View.GONE : View.VISIBLE);
        signerAdapter.initMap();
        signerAdapter.notifyDataSetChanged();
    }

    @Override
    public void initView() {
        tvTitle.setText(getResources().getString(R.string.select_contract));
        ivAdd.setVisibility(View.VISIBLE);
        etContactSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a query; typing alone just updates
                // searchKeyword. Returning false leaves the action unconsumed, so the editor's
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mPresenter.getUserContacts(searchKeyword);
                }
                return false;
            }
        });
        etContactSearch.setOnEditTextChanageListener(new EditTextWithDel.OnEditTextChangeListener() {
            @Override
            public void onEditTextChange(View v, boolean hasFocus) {
                searchKeyword = etContactSearch.getText().toString();
            }
        });
        etContactSearch.setOnClickDeleteListener(new EditTextWithDel.OnClickDeleteListener() {
            @Override
            public void onClickDelete() {
                // Clearing the box reloads with an empty keyword, which also makes case 3 rewrite
                // the local cache with the full list.
                searchKeyword = "";
                mPresenter.getUserContacts(searchKeyword);
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            // Reads the signers the caller already added from the bundle "AddedSigner", key
            // "CreateContractAddedSigner".
            Bundle bundle = intent.getBundleExtra("AddedSigner");
            selectedSigners.clear();
            selectedSigners = bundle.getParcelableArrayList("CreateContractAddedSigner");
        }
        rvContactList.setHasFixedSize(true);
        rvContactList.setItemAnimator(new DefaultItemAnimator());
        rvContactList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        signerAdapter = new SignerAdapter(contactList, selectedSigners);
        rvContactList.setAdapter(signerAdapter);
        // Starts the first server fetch; onResume has already filled the list from the cache, so
        // the list shows before the fetch returns.
        mPresenter.getUserContacts(searchKeyword);
    }

    private void showAddPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_popup, null);
        addPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        LinearLayout llScanCode = view.findViewById(R.id.ll_scan_code_add);
        LinearLayout llHandAdd = view.findViewById(R.id.ll_hand_add);
        LinearLayout llContactAdd = view.findViewById(R.id.ll_contacts_add);
        llScanCode.setOnClickListener(this);
        llHandAdd.setOnClickListener(this);
        llContactAdd.setOnClickListener(this);
        addPopup.setOutsideTouchable(true);  //点击弹框外部，弹框消失
        addPopup.setBackgroundDrawable(new BitmapDrawable());
        // measure(0, 0) passes an unspecified measure spec, so the content measures at its
        // wrap-content size before the popup is shown.
        addPopup.getContentView().measure(0, 0);
        int popupWidth = addPopup.getContentView().getMeasuredWidth();
        // The x offset places the popup's right edge 100 px right of ivAdd's left edge. For
        // example, a 300 px wide popup gives 100 - 300 = -200, so it starts 200 px left of the
        // icon.
        addPopup.showAsDropDown(ivAdd, 100 - popupWidth, 10);
    }

    @OnClick({R.id.iv_back, R.id.iv_add, R.id.btn_confirm})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Hides the soft keyboard before finishing so it does not stay open over the
                // previous screen.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                finish();
                break;
            case R.id.iv_add:
                // While the loading bar is visible (between messages 1 and 2), add and confirm
                // clicks are ignored.
                if (pbLoadingUser.getVisibility() == View.VISIBLE) {
                    return;
                }
                showAddPopup();
                break;
            case R.id.btn_confirm:
                if (pbLoadingUser.getVisibility() == View.VISIBLE) {
                    return;
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The cast needs getSelectList to return an ArrayList, or it throws
                // ClassCastException. The caller reads the list under bundle "AddSigner", key
                // "CreateContractAddSigner", and sees result code 1 rather than RESULT_OK.
                bundle.putParcelableArrayList("CreateContractAddSigner", (ArrayList<ContactUserBean>) signerAdapter.getSelectList());
                intent.putExtra("AddSigner", bundle);
                setResult(1, intent);
                finish();
                break;
            case R.id.ll_scan_code_add:
                if (PermissionUtils.isPermissionGranted(new String[]{Manifest.permission.CAMERA})) {
                    Intent intentScan = new Intent(this, QRScannerActivity.class);
                    intentScan.putExtra("ScanAddUser", true);
                    startActivity(intentScan);
                } else {
                    // Request code 100 is the camera request; if it is granted,
                    // onRequestPermissionsResult opens the scanner. The popup is dismissed on both
                    // paths.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 100);
                }
                addPopup.dismiss();
                break;
            case R.id.ll_hand_add:
                Intent contactIntent = new Intent(this, AddContactActivity.class);
                startActivity(contactIntent);
                addPopup.dismiss();
                break;
            case R.id.ll_contacts_add:
                if (PermissionUtils.isPermissionGranted(new String[]{Manifest.permission.READ_CONTACTS})) {
                    // Request code 101 makes onActivityResult pass the picked contact to
                    // readPickedContact.
                    Intent pickIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(pickIntent, 101);
                } else {
                    // Request code 102 is the contacts request; if it is granted,
                    // onRequestPermissionsResult starts the same pick.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 102);
                }
                addPopup.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On denial, or on an empty result array, neither branch does anything, so the user stays
        // on the list.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, QRScannerActivity.class);
                intent.putExtra("ScanAddUser", true);
                startActivity(intent);
                Log.i("lsm", "permission granted");
            }
        }
        if (requestCode == 102) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent pickIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(pickIntent, 101);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            readPickedContact(data);
        }
    }

    private void readPickedContact(Intent data) {
        String name = "";
        String number = "";
        List<String> contactData = new ArrayList<>();
        ContentResolver contentResolver = getContentResolver(); //系统ContentResolver对象，提供查询联系人方法
        // managedQuery ties the contact cursor to this activity's lifecycle, which is why only the
        // phone cursor is closed explicitly below.
        Cursor cursor = managedQuery(data.getData(), null, null, null, null);
        cursor.moveToFirst();//将cursor移到第一个位置，才可以获取数据
        String contactId = cursor.getString(cursor.getColumnIndex("_id"));
        // 根据联系人id获取联系人的电话，有可能联系人有多个号码，所以一定要循环找出来
        Cursor phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
        // A contact can have several phone rows. Each number is stored with spaces removed, so
        // "123 456" becomes "123456". The name is overwritten on each row, so the last row's name
        // is used.
        while (phones.moveToNext()) {
            number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            contactData.add(number.replaceAll(" ", ""));
            name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        }
        phones.close();
        // Two or more numbers open the picker, exactly one goes straight to AddContactActivity,
        // and a contact with no phone rows does nothing.
        if (contactData.size() > 1) {
            showNumberPicker(name, contactData);
        } else if (!contactData.isEmpty()) {
            startAddContactWithPhone(name, contactData.get(0));
        }
    }

    private void showNumberPicker(final String name, final List<String> numbers) {
        View contactView = LayoutInflater.from(this).inflate(R.layout.select_contact_number, null);
        numberPopup = new PopupWindow(contactView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        RecyclerView rvContactNumber = contactView.findViewById(R.id.rv_contacts);
        rvContactNumber.setHasFixedSize(true);
        rvContactNumber.setItemAnimator(new DefaultItemAnimator());
        rvContactNumber.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvContactNumber.setAdapter(new BaseRecyclerAdapter<String>(this, R.layout.select_contacts_item, numbers) {
            @Override
            public void convert(RecyclerViewHolder holder, String number, final int position) {
                holder.setText(R.id.tv_user_number, numbers.get(position));
                // Only row 0 has its radio button checked as the default, but tapping any row's
                // container commits that row's number at once.
                if (position == 0) {
                    RadioButton rbSelectNumber = holder.getView(R.id.rb_order);
                    rbSelectNumber.setChecked(true);
                }
                holder.setOnClickListener(R.id.ll_contacts, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startAddContactWithPhone(name, numbers.get(position));
                        numberPopup.dismiss();
                    }
                });
            }
        });
        // Touches outside do not dismiss this full-screen picker; it closes only when a number is
        // chosen.
        numberPopup.setOutsideTouchable(false);
        numberPopup.setBackgroundDrawable(new BitmapDrawable());
        //弹框居中显示
        numberPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    private void startAddContactWithPhone(String name, String number) {
        UserBean userBean = new UserBean();
        userBean.setName(name);
        userBean.setPhone(number);
        Intent intentAddContact = new Intent(this, AddContactActivity.class);
        // putExtra with a UserBean compiles only because UserBean is Parcelable or Serializable.
        // AddContactActivity receives the name and phone to prefill under "AddContactValue".
        intentAddContact.putExtra("AddContactValue", userBean);
        startActivity(intentAddContact);
    }

    @Override
    public void addSuccess(UserBean addUser) {

    }

    @Override
    public void deleteSuccess(UserBean deleteUser) {

    }

    @Override
    public void updateSuccess(UserBean resultUser) {

    }

    @Override
    public void showLoading(String msg) {
        // Each view callback checks the handler because onDestroy sets it to null, so callbacks
        // that arrive after destruction are dropped.
        if (messageHandler != null) {
            // Message.obtain reuses a pooled Message; what 1 carries the text, although case 1
            // only shows the loading bar.
            Message message = Message.obtain();
            message.what = 1;
            message.obj = msg;
            messageHandler.sendMessage(message);
        }
    }

    @Override
    public void stopLoading() {
        if (messageHandler != null) {
            messageHandler.sendEmptyMessage(2);
        }
    }

    @Override
    public void showErrorTip(int code, String msg) {
        if (messageHandler != null) {
            Message message = Message.obtain();
            // what -1 carries the error code in arg1 and the text in obj; case -1 checks the code
            // before showing the text.
            message.what = -1;
            message.arg1 = code;
            message.obj = msg;
            messageHandler.sendMessage(message);
        }
    }

    @Override
    public void showEmpty() {
        if (messageHandler != null) {
            messageHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void showUserContacts(ContactUsers contactLists) {
        if (messageHandler != null) {
            Message message = Message.obtain();
            message.what = 3;
            message.obj = contactLists;
            messageHandler.sendMessage(message);
        }
    }

    @Override
    protected void onDestroy() {
        if (messageHandler != null) {
            // Removing pending messages with a null token clears every queued message, so no case
            // runs against a destroyed activity.
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        super.onDestroy();
    }

    /**
     * Static with a WeakReference, so queued messages do not keep a finished activity alive. It is
     * built with the no-arg Handler constructor during field initialisation, which binds it to the
     * main thread's looper.
     */
    private static class SignerHandler extends Handler {
        private final WeakReference<SelectSignerActivity> activityRef;

        public SignerHandler(SelectSignerActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final SelectSignerActivity activity = activityRef.get();
            if (activity != null) {
                // Every message, whatever its code, first hides the soft keyboard.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
                }
                switch (msg.what) {
                    case -1:
                        // Error code 50003 opens LoginActivity, shows the logon-failure toast,
                        // clears stored info through AppUtils.exitClearInfo and closes this
                        // screen; any other code only shows the message text.
                        if (msg.arg1 == 50003) {
                            activity.startActivity(LoginActivity.class);
                            ToastUtil.showShort(activity.getResources().getString(R.string.logon_failure));
                            AppUtils.exitClearInfo();
                            activity.finish();
                        } else {
                            String error = (String) msg.obj;
                            ToastUtil.showShort(error);
                        }
                        break;
                    case 0:
                        activity.rvContactList.setVisibility(View.GONE);
                        activity.tvEmptyData.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        activity.tvEmptyData.setVisibility(View.GONE);
                        activity.pbLoadingUser.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        activity.pbLoadingUser.setVisibility(View.GONE);
                        break;
                    case 3:
                        ContactUsers contactUsers = (ContactUsers) msg.obj;
                        // A null payload leaves the list and visibility unchanged.
                        if (contactUsers != null) {
                            // The server result replaces the shown list. Only the full list (no
                            // keyword) replaces the local cache, so a search keeps the others there.
                            activity.contactList.clear();
                            if (contactUsers.contactList != null) {
                                activity.contactList.addAll(contactUsers.contactList);
                            }
                            if (activity.searchKeyword.isEmpty()) {
                                ContactUserCacheManager.getInstance().deleteAllUser();
                                ContactUserCacheManager.getInstance().insertUsers(contactUsers.contactList);
                            }
                            if (contactUsers.contactList != null && contactUsers.contactList.size() > 0) {
                                activity.rvContactList.setVisibility(View.VISIBLE);
                                activity.tvEmptyData.setVisibility(View.GONE);
                                activity.signerAdapter.initMap();
                                activity.signerAdapter.notifyDataSetChanged();
                            } else {
                                activity.rvContactList.setVisibility(View.GONE);
                                activity.tvEmptyData.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                }
            }
        }
    }
}
