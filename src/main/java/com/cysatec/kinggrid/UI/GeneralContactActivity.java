/*
 * Shows the user's frequent contacts in a searchable list, where a row can be deleted from a swipe
 * menu or tapped to open details, and offers three ways to add a contact: QR scan, manual entry,
 * or picking from the phone's address book. On each resume the list is refilled from
 * ContactUserCacheManager, and UserContactPresenter then loads data and reports back through the
 * IUserContactView callbacks. Most of those callbacks post Messages to ActivityHandler, which
 * updates the list, the cache and the empty and loading views. While the progress bar is visible,
 * row taps, deletes and the add menu are all ignored.
 */
package com.cysatec.kinggrid.UI;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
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
import com.cysatec.kinggrid.user.ContactUserCacheManager;
import com.cysatec.kinggrid.base.BaseMVPActivity;
import com.cysatec.kinggrid.camera.QRScannerActivity;
import com.cysatec.kinggrid.contract.UserContactContract;
import com.cysatec.kinggrid.entity.ContactUserBean;
import com.cysatec.kinggrid.entity.ContactUsers;
import com.cysatec.kinggrid.entity.UserBean;
import com.cysatec.kinggrid.model.UserContactModel;
import com.cysatec.kinggrid.presenter.UserContactPresenter;
import com.cysatec.kinggrid.updataAppUtils.dialog.ConfirmDialog;
import com.cysatec.kinggrid.updataAppUtils.callback.ConfirmCallback;
import com.cysatec.kinggrid.utils.AppUtils;
import com.cysatec.kinggrid.utils.PermissionUtils;
import com.cysatec.kinggrid.utils.ToastUtil;
import com.cysatec.kinggrid.widget.EditTextWithDel;
import com.cysatec.kinggrid.widget.SwipeDelMenuLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GeneralContactActivity extends BaseMVPActivity<UserContactPresenter, UserContactModel>
        implements View.OnClickListener, UserContactContract.IUserContactView {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_contact_search)
    EditTextWithDel etSearch;
    @BindView(R.id.rv_contact_list)
    RecyclerView rvContactList;
    @BindView(R.id.tv_empty_data)
    TextView tvEmptyData;
    @BindView(R.id.pb_loading_users)
    ProgressBar pbLoadingUser;
    /**
     * Add-method menu. A new one is built by each showAddPopup call, and the menu-item branches of
     * onClick dismiss it; those items can only be clicked once it exists.
     */
    private PopupWindow addPopup;
    /**
     * Current search text. An empty keyword means the full list, and only then does message 3
     * rewrite the local cache.
     */
    private String searchKeyword = "";
    /**
     * Backing list shared by the adapter, onResume, the delete dialog and the handler. It is only
     * changed in place, so the object handed to contactAdapter stays the same.
     */
    private List<ContactUserBean> contacts = new ArrayList<>();
    private BaseRecyclerAdapter<ContactUserBean> contactAdapter;
    /**
     * Number chooser shown when a picked contact has several numbers; the row click listener
     * dismisses it through this field.
     */
    private PopupWindow selectPopup;
    /**
     * Set to null in onDestroy. Every view callback checks it, so presenter results that arrive
     * after that are dropped.
     */
    private ActivityHandler handler = new ActivityHandler(this);

    @Override
    public int getLayoutId() {
        return R.layout.activity_general_contact;
    }

    @Override
    public void initPresenter() {
        mPresenter.setVM(this, mModel);
    }

    @Override
    public void initView() {
        tvTitle.setText(getResources().getString(R.string.general_contact));
        ivAdd.setVisibility(View.VISIBLE);


        // The keyboard's search action queries with the stored keyword. Returning false lets the
        // editor's default handling run as well.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mPresenter.getUserContacts(searchKeyword);
                }
                return false;
            }
        });
        // Keeps searchKeyword in step with the field's text each time EditTextWithDel reports a
        // change.
        etSearch.setOnEditTextChanageListener(new EditTextWithDel.OnEditTextChangeListener() {
            @Override
            public void onEditTextChange(View view, boolean hasFocus) {
                searchKeyword = etSearch.getText().toString();
            }
        });
        // Clearing the field with its delete icon resets the keyword and reloads the full,
        // unfiltered list.
        etSearch.setOnClickDeleteListener(new EditTextWithDel.OnClickDeleteListener() {
            @Override
            public void onClickDelete() {
                searchKeyword = "";
                mPresenter.getUserContacts(searchKeyword);
            }
        });

        rvContactList.setHasFixedSize(true);
        rvContactList.setItemAnimator(new DefaultItemAnimator());
        rvContactList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Binds each ContactUserBean to a contact_item row that shows name and phone, with a
        // delete action and a tap to open details.
        contactAdapter = new BaseRecyclerAdapter<ContactUserBean>(this, R.layout.contact_item, contacts) {
            @Override
            public void convert(final RecyclerViewHolder holder, ContactUserBean data, final int position) {
                holder.setText(R.id.tv_contact_name, data.getName());
                holder.setText(R.id.tv_contact_phone, data.getPhone());

                //删除
                holder.setOnClickListener(R.id.tv_contact_operate, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The progress bar's visibility acts as a busy flag, so a delete tap
                        // during a load does nothing.
                        if (pbLoadingUser.getVisibility() != View.VISIBLE) {
                            //关闭选项视图
                            SwipeDelMenuLayout swipeDelMenuLayout = holder.getView(R.id.sdm_parent);
                            // Closes the swiped-open menu before the confirm dialog appears.
                            swipeDelMenuLayout.quickClose();

                            new ConfirmDialog(GeneralContactActivity.this, new ConfirmCallback() {
                                @Override
                                public void callback(int status) {
                                    // Status 1 confirms and 2 cancels. On confirm, the server
                                    // delete is requested and the row is removed locally at once,
                                    // without waiting for deleteSuccess. If that empties the list,
                                    // the empty-data view replaces the RecyclerView.
                                    switch (status) {
                                        case 1: //确认
                                            mPresenter.deleteUserContact(contacts.get(position).getId());
                                            contacts.remove(position);
                                            if (contacts != null && contacts.size() > 0) {
                                                notifyDataSetChanged();
                                            } else {
                                                rvContactList.setVisibility(View.GONE);
                                                tvEmptyData.setVisibility(View.VISIBLE);
                                            }
                                            break;
                                        case 2: //取消
                                            break;
                                    }
                                }
                            }).setContent(getResources().getString(R.string.delete_contact_check)).show();

                        }
                    }
                });

                holder.setOnClickListener(R.id.ll_user_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pbLoadingUser.getVisibility() != View.VISIBLE) {
                            // Opens ContactDetailActivity with the tapped contact under the extra
                            // key "UserBean"; ignored while loading.
                            Intent intent = new Intent(GeneralContactActivity.this, ContactDetailActivity.class);
                            intent.putExtra("UserBean", contacts.get(position));
                            startActivity(intent);
                        }
                    }
                });
            }
        };
        rvContactList.setAdapter(contactAdapter);

        // Chooses between the list and the empty-data view from the list's current size; the same
        // two-way switch is repeated wherever the list changes.
        rvContactList.setVisibility(contacts.size() > 0 ? View.VISIBLE : View.GONE);
        tvEmptyData.setVisibility(contacts.size() > 0 ? View.GONE : View.VISIBLE);

        // Requests the list with the starting empty keyword, which means the full list; the result
        // comes back as message 3.
        mPresenter.getUserContacts(searchKeyword);
    }

    @Override
    protected void onResume() {
        // Refills from the local cache on every resume, so changes made in other screens appear on
        // return. A later server result (message 3) replaces this list, and the cache too when it
        // is the full list.
        super.onResume();
        //获取经常联系人数据
        contacts.clear();
        contacts.addAll(ContactUserCacheManager.getInstance().queryAll());
        rvContactList.setVisibility(contacts.size() > 0 ? View.VISIBLE : View.GONE);
        tvEmptyData.setVisibility(contacts.size() > 0 ? View.GONE : View.VISIBLE);
        contactAdapter.notifyDataSetChanged();
    }

    @Override
    @OnClick({R.id.iv_back, R.id.iv_add})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add:
                if (pbLoadingUser.getVisibility() != View.VISIBLE) {
                    showAddPopup();
                }
                break;
            case R.id.iv_back:
                // Hides the soft keyboard, if one is shown, before leaving the screen.
                InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(GeneralContactActivity.this.getWindow().getDecorView().getWindowToken(), 0);
                }
                finish();
                break;
            case R.id.ll_scan_code_add: //扫描二维码添加
                if(PermissionUtils.isPermissionGranted(new String[]{Manifest.permission.CAMERA})){
                    Intent intent = new Intent(this, QRScannerActivity.class);
                    intent.putExtra("ScanAddUser",true);
                    startActivity(intent);
                }else{
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},101);
                }

                addPopup.dismiss();
                break;
            case R.id.ll_hand_add: //手动添加
                Intent intent = new Intent(this, AddContactActivity.class);
                startActivity(intent);
                addPopup.dismiss();
                break;
            case R.id.ll_contacts_add: //通讯录添加
                if(PermissionUtils.isPermissionGranted(new String[]{Manifest.permission.READ_CONTACTS})){
                    Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    // Request code 102 routes the picked contact to onActivityResult.
                    startActivityForResult(contactIntent, 102);
                }else{
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS},103);
                }
                addPopup.dismiss();
                break;
        }
    }

    /**
     * Finishes the add actions that were waiting on a permission: 101 opens the QR scanner in
     * add-user mode, and 103 opens the contact picker under code 102. A denial or an empty result
     * array does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(101 == requestCode){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Intent intent = new Intent(this, QRScannerActivity.class);
                intent.putExtra("ScanAddUser",true);
                startActivity(intent);
                Log.i("lsm", "permission granted");
            }
        }else if(103 == requestCode){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(contactIntent, 102);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful pick under code 102 is handled; a cancelled pick returns
        // RESULT_CANCELED and is ignored.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            //处理电话响应
            handlePickedContact(intent);
        }
    }

    /**
     * 处理通讯录返回的数据
     */
    private void handlePickedContact(Intent intent) {
        String contactNumber = "";
        String contactId = "";
        String contactName = "";
        ContentResolver contentResolver = getContentResolver();
        // Reads the picked contact's _id from the URI the picker returned, then queries the phone
        // table for every number with that contact id.
        Cursor contactCursor = managedQuery(intent.getData(), null, null, null, null);
        contactCursor.moveToFirst();
        contactId = contactCursor.getString(contactCursor.getColumnIndex("_id"));
        Cursor phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
        List<String> numberList = new ArrayList<>();
        // Collects each number with spaces removed, so "555 0100" becomes "5550100". The name is
        // read on every row, so the last row's display_name is the one kept.
        while (phones.moveToNext()) {
            contactNumber = phones.getString(phones.getColumnIndex("data1"));
            //去除联系人中的空格
            contactNumber = contactNumber.replaceAll(" ", "");
            numberList.add(contactNumber);
            contactName = phones.getString(phones.getColumnIndex("display_name"));
        }
        phones.close();

        //判断是否存在多个电话
        if (numberList.size() > 1) {
            // With several numbers the user picks one, with exactly one the add screen opens
            // directly, and with none nothing happens.
            showPhoneChooser(contactName, numberList);

        } else if (numberList.size() == 1) {
            //如果只有一个，直接跳转添加联系人页面
            openAddContact(contactName, numberList.get(0));
        }
    }

    /**
     * 显示电话选择列表
     */
    private void showPhoneChooser(final String name, final List<String> numbers) {
        View viewDialog = LayoutInflater.from(this).inflate(R.layout.select_contact_number, null);
        // Full-screen, focusable popup listing the numbers; touches outside the content are not
        // treated as a dismissal.
        selectPopup = new PopupWindow(viewDialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        RecyclerView rvContacts = viewDialog.findViewById(R.id.rv_contacts);
        rvContacts.setHasFixedSize(true);
        rvContacts.setItemAnimator(new DefaultItemAnimator());
        rvContacts.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvContacts.setAdapter(new BaseRecyclerAdapter<String>(this, R.layout.select_contacts_item, numbers) {
            @Override
            public void convert(RecyclerViewHolder holder, String data, final int position) {
                holder.setText(R.id.tv_user_number, numbers.get(position));
                // Checks the first row's radio button. The choice itself comes from tapping a row,
                // not from the radio state.
                if (position == 0) {
                    RadioButton rbOrder = holder.getView(R.id.rb_order);
                    rbOrder.setChecked(true);
                }

                holder.setOnClickListener(R.id.ll_contacts, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a row adds that number and closes the chooser.
                        openAddContact(name, numbers.get(position));
                        selectPopup.dismiss();
                    }
                });
            }
        });


        selectPopup.setOutsideTouchable(false);
        selectPopup.setBackgroundDrawable(new BitmapDrawable());
        selectPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    private void openAddContact(String name, String number) {
        // Pre-fills AddContactActivity with the chosen name and number, passed as a UserBean under
        // "AddContactValue".
        UserBean userBean = new UserBean();
        userBean.setName(name);
        userBean.setPhone(number);
        Intent intent = new Intent(GeneralContactActivity.this, AddContactActivity.class);
        intent.putExtra("AddContactValue", userBean);
        startActivity(intent);
    }

    /**
     * 添加联系人popup
     */
    private void showAddPopup() {
        // Builds a new wrap-content menu on each call and wires its three items to this activity's
        // onClick.
        View customView = LayoutInflater.from(this).inflate(R.layout.activity_popup, null);
        addPopup = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        LinearLayout llScanAdd = customView.findViewById(R.id.ll_scan_code_add);
        LinearLayout llHandAdd = customView.findViewById(R.id.ll_hand_add);
        LinearLayout llContactsAdd = customView.findViewById(R.id.ll_contacts_add);
        llScanAdd.setOnClickListener(this);
        llHandAdd.setOnClickListener(this);
        llContactsAdd.setOnClickListener(this);
        // Touches outside the menu dismiss it.
        addPopup.setOutsideTouchable(true);
        addPopup.setBackgroundDrawable(new BitmapDrawable());
        // Measuring with unspecified specs (0, 0) gives the content's natural width before it is
        // shown. The x offset of 100 minus that width places the menu's right edge 100 px right of
        // the icon's left edge. For a 300 px menu the offset is -200, and the menu hangs 10 px
        // below the icon.
        addPopup.getContentView().measure(0, 0);
        int measuredWidth = addPopup.getContentView().getMeasuredWidth();
        addPopup.showAsDropDown(ivAdd, 100 - measuredWidth, 10);
    }

    @Override
    public void showLoading(String msg) {
        // Message 1 hides the empty-data view and shows the progress bar, which then blocks row
        // and menu actions.
        if (handler != null) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = msg;
            handler.sendMessage(message);
        }
    }

    @Override
    public void stopLoading() {
        if (handler != null) {
            // Message 2 hides the progress bar, which lets row and menu actions run again.
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void showErrorTip(int status, String msg) {
        if (handler != null) {
            // Message -1 carries the status in arg1 and the text in obj for the handler's error
            // branch.
            Message message = Message.obtain();
            message.what = -1; //失败状态
            message.arg1 = status;
            message.obj = msg;
            handler.sendMessage(message);
        }
    }

    @Override
    public void showEmpty() {
        if (handler != null) {
            // Message 0 shows the empty-data view in place of the list.
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void showUserContacts(ContactUsers contactUsers) {
        if (handler != null) {
            // Message 3 carries the loaded ContactUsers for the handler to show and, for an
            // unfiltered load, cache.
            Message message = Message.obtain();
            message.what = 3;
            message.obj = contactUsers;
            handler.sendMessage(message);
        }
    }

    @Override
    public void deleteSuccess(UserBean deleteUser) {
        if (handler != null) {
            // Message 4 is passed straight to handleMessage, so it runs at once on the calling
            // thread instead of being queued like the others.
            Message message = Message.obtain();
            message.what = 4;
            message.obj = deleteUser;
            handler.handleMessage(message);
        }
    }

    @Override
    public void addSuccess(UserBean resultUser) {

    }

    @Override
    public void updateSuccess(UserBean resultUser) {

    }

    /**
     * Holds the activity weakly, so queued messages do not keep a finished activity alive; a
     * message that arrives after the activity is gone is dropped. Each message first hides the
     * soft keyboard and then switches on what.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<GeneralContactActivity> activityRef;

        public ActivityHandler(GeneralContactActivity activity) {
            activityRef = new WeakReference<GeneralContactActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GeneralContactActivity activity = activityRef.get();
            if (activity != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
                }

                switch (msg.what) {
                    case 0: //显示空数据
                        activity.rvContactList.setVisibility(View.GONE);
                        activity.tvEmptyData.setVisibility(View.VISIBLE);
                        break;
                    case 1: //显示加载
                        activity.tvEmptyData.setVisibility(View.GONE);
                        activity.pbLoadingUser.setVisibility(View.VISIBLE);
                        break;
                    case 2: //停止加载效果
                        activity.pbLoadingUser.setVisibility(View.GONE);
                        break;
                    case 3:
                        // Replaces the on-screen list with the server list, and the local cache
                        // only when it is the full list (no keyword), so a search keeps the others
                        // there. A null result leaves both unchanged.
                        ContactUsers contactUserBeans = (ContactUsers) msg.obj;
                        if (contactUserBeans != null) {
                            activity.contacts.clear();
                            if (contactUserBeans.contactList != null) {
                                activity.contacts.addAll(contactUserBeans.contactList);
                            }
                            //将数据保存到本地
                            if (activity.searchKeyword.isEmpty()) {
                                ContactUserCacheManager.getInstance().deleteAllUser();
                                ContactUserCacheManager.getInstance().insertUsers(contactUserBeans.contactList);
                            }
                            // The adapter is notified only when there are rows to show; an empty
                            // result just swaps in the empty-data view.
                            if (contactUserBeans.contactList != null && contactUserBeans.contactList.size() > 0) {
                                activity.rvContactList.setVisibility(View.VISIBLE);
                                activity.tvEmptyData.setVisibility(View.GONE);
                                activity.contactAdapter.notifyDataSetChanged();
                            } else {
                                activity.rvContactList.setVisibility(View.GONE);
                                activity.tvEmptyData.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case 4:
                        // Removes the deleted contact from the list by equals with the returned
                        // UserBean and from the cache by phone. The row may already be gone,
                        // because the delete dialog removes it before the server replies.
                        UserBean deleteUser = (UserBean) msg.obj;
                        if (deleteUser != null) {
                            activity.contacts.remove(deleteUser);
                            ContactUserCacheManager.getInstance().deleteUser(deleteUser.getPhone());
                            if (activity.contacts != null && activity.contacts.size() > 0) {
                                activity.rvContactList.setVisibility(View.VISIBLE);
                                activity.tvEmptyData.setVisibility(View.GONE);
                                activity.contactAdapter.notifyDataSetChanged();
                            } else {
                                activity.rvContactList.setVisibility(View.GONE);
                                activity.tvEmptyData.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case -1: //错误
                        // Status 50003 ends the session: it opens LoginActivity, shows the
                        // logon-failure text, clears stored info through AppUtils.exitClearInfo
                        // and closes this screen. Any other status only shows its message.
                        if (msg.arg1 == 50003) {
                            activity.startActivity(LoginActivity.class);
                            ToastUtil.showShort(activity.getResources().getString(R.string.logon_failure));
                            AppUtils.exitClearInfo();
                            activity.finish();
                        } else {
                            ToastUtil.showShort((String) msg.obj);
                        }
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending messages and nulls the handler, so any later presenter callback does
        // nothing.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }
}
