/*
 * Shows a paged, searchable list of contract documents filtered by a sign status. The search box,
 * the two radio buttons and the popup menu set the shared docType and keyword fields and then call
 * onRefresh, which asks the presenter for page 1. The list footer's load-more and retry callbacks
 * ask for the following pages. The presenter answers through the view methods, each of which posts
 * a coded Message to SecondTabHandler; the handler then replaces or appends rows, toggles the
 * refresh spinner and sets the footer state on the thread that made the fragment. A failed
 * load-more rolls pageIndex back, so a retry asks for the same page again.
 */
package com.cysatec.kinggrid.UI.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.UI.LoginActivity;
import com.cysatec.kinggrid.UI.adapter.ContractListAdapter;
import com.cysatec.kinggrid.UI.adapter.baseLoadMore.CommonLoadMoreView;
import com.cysatec.kinggrid.UI.adapter.baseLoadMore.LoadMoreAdapter;
import com.cysatec.kinggrid.UI.adapter.baseLoadMore.OnRetryClickListener;
import com.cysatec.kinggrid.base.BaseFragment;
import com.cysatec.kinggrid.contract.DocContract;
import com.cysatec.kinggrid.entity.ContractBean;
import com.cysatec.kinggrid.entity.ContractListBean;
import com.cysatec.kinggrid.entity.ContractListEntity;
import com.cysatec.kinggrid.model.DocModel;
import com.cysatec.kinggrid.presenter.DocPresenter;
import com.cysatec.kinggrid.utils.AppUtils;
import com.cysatec.kinggrid.utils.ToastUtil;
import com.cysatec.kinggrid.widget.EditTextWithDel;

import java.lang.ref.WeakReference;
import java.util.List;

public class SecondTabFragment extends BaseFragment<DocPresenter, DocModel>
		implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, DocContract.DocView {

    @BindView(R.id.et_search)
    EditTextWithDel etSearch;
    @BindView(R.id.radio_group)
    RadioGroup radioGroup;
    @BindView(R.id.ll_more)
    LinearLayout llMore;
    @BindView(R.id.rb_1)
    RadioButton rb1;
    @BindView(R.id.rb_2)
    RadioButton rb2;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.ll_more_side)
    LinearLayout llMoreSide;
    @BindView(R.id.swipeRefresh)
    SwipeRefreshLayout swipeRefresh;

    private PopupWindow popupWindow;

    /**
     * Page being requested: onRefresh resets it to 1 and each load-more adds 1, while a failed
     * load-more takes 1 back off in the handler. For example it goes 1 to 2 on scroll, back to 1
     * on failure, then to 2 again on retry.
     */
    private int pageIndex = 1;
    /**
     * The handler's first-page check compares the row count with this as well.
     */
    private int pageSize = 10;
    /**
     * Status filter sent with each request; empty means all documents, otherwise it holds rb2's
     * tag, "1" to "4", as set by the popup entries.
     */
    private String docType = "";
    /**
     * Search text sent with each request; it follows the box only through the change listener, and
     * every filter change empties it.
     */
    private String keyword = "";

    private ContractListAdapter adapter;
    private CommonLoadMoreView loadMoreView;


    /**
     * Posts presenter results onto the fragment's thread; onDestroy sets it to null, after which
     * every view callback drops its result.
     */
    private SecondTabHandler handler = new SecondTabHandler(SecondTabFragment.this);

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_second;
    }

    @Override
    public void initPresenter() {
        presenter.setVM(this, model);
    }

    @Override
    protected void initView() {
        // The keyboard's search action reloads from page 1 with the current keyword; returning
        // false leaves the IME's own handling of the action in place.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onRefresh();
                }
                return false;
            }
        });

        etSearch.setOnEditTextChanageListener(new EditTextWithDel.OnEditTextChangeListener() {
            @Override
            public void onEditTextChange(View view, boolean hasFocus) {
                // Copies the box text into keyword whenever this listener fires, so the next
                // search or page request uses what was typed.
                keyword = etSearch.getText().toString();
            }
        });

        etSearch.setOnClickDeleteListener(new EditTextWithDel.OnClickDeleteListener() {
            @Override
            public void onClickDelete() {
                // Tapping the delete icon clears the keyword and reloads the list at once without
                // a text filter.
                keyword = "";
                onRefresh();
            }
        });

        // Default filter for rb2 before any popup choice, the same value toMeSign sets.
        rb2.setTag("1");

        rb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the footer is showing child 2, it is put back to its loading view before
                // the list restarts from page 1.
                if (loadMoreView.getDisplayChild() == 2) {
                    loadMoreView.showLoading();
                }
                // All documents: the status and text filters are both dropped.
                docType = "";
                keyword = "";
                etSearch.setText("");
                onRefresh();
            }
        });

        rb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadMoreView.getDisplayChild() == 2) {
                    loadMoreView.showLoading();
                }
                keyword = "";
                etSearch.setText("");
                // The status comes from rb2's tag, so the popup methods set the tag before calling
                // performClick.
                docType = (String) v.getTag();
                onRefresh();
            }
        });

        // Checking does not click, so no request starts here; the first request comes from
        // onStart.
        radioGroup.check(R.id.rb_1);

        initPopupWindow();

        llMoreSide.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // Opens the status menu below the side button, shifted 270 px left and 10 px down;
                // this overload with a gravity needs API 19, as the annotation states.
                popupWindow.showAsDropDown(v, -270, 10, Gravity.BOTTOM);
            }
        });

        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setItemAnimator(new DefaultItemAnimator());
        adapter = new ContractListAdapter(getActivity(), R.layout.first_tab_list_item);
        // Load-more starts on; each page-1 result later switches it on or off in the handler.
        adapter.setLoadMoreEnable(true);
        loadMoreView = new CommonLoadMoreView(getActivity());
        loadMoreView.setOnRetryClickListener(new OnRetryClickListener() {
            @Override
            public void OnRetryClick() {
                // Retry after a failed load-more: the handler has already stepped pageIndex back,
                // so ++ requests the same page that failed, and next=true makes the result append.
                requestDocList(++pageIndex, pageSize, docType, keyword, "", true);
            }
        });
        adapter.setLoadMoreView(loadMoreView);
        // Layout the adapter uses when it has no rows to show.
        adapter.setEmptyView(LayoutInflater.from(getActivity())
                .inflate(R.layout.empty_layout, recycler, false));
        adapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Steps to the next page before asking; if the request fails, the handler undoes
                // this step.
                pageIndex++;
                requestDocList(pageIndex, pageSize, docType, keyword, "", true);
            }
        });
        recycler.setAdapter(adapter);

        swipeRefresh.setOnRefreshListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each time the fragment starts, the list reloads from page 1 with the current filters.
        onRefresh();
    }

    public void initPopupWindow() {
		View view = getLayoutInflater().inflate(R.layout.pop_window_layout, null);
		// Focusable popup 450 px wide whose five entries all route to this fragment's onClick.
		popupWindow = new PopupWindow(view, 450, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        /**
         * 所有文档
         */
        llAll = view.findViewById(R.id.ll_all);
        llAll.setOnClickListener(this);

		/**
		 * 待我签署
		 */
		llToMe = view.findViewById(R.id.ll_to_me);
		llToMe.setOnClickListener(this);
		/**
		 * 待他人签署
		 */
		llOther = view.findViewById(R.id.ll_other);
		llOther.setOnClickListener(this);
		
		/**
		 * 已完成
		 */
		llComplete = view.findViewById(R.id.ll_complete);
		llComplete.setOnClickListener(this);
		/**
		 * 已作废
		 */
		llCanceled = view.findViewById(R.id.ll_canceled);
		llCanceled.setOnClickListener(this);
		popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.pop_ll_bg));
	}

    /**
     * Turns the page numbers into strings for the presenter. Every caller passes an empty orderBy,
     * and next is false for a fresh page 1 and true for a page to append.
     */
    private void requestDocList(int pageIndex, int pageSize, String docType, String keyword, String orderBy, boolean next) {
        presenter.getDocListDataRequest(String.valueOf(pageIndex), String.valueOf(pageSize), docType, keyword, orderBy, next);
    }

    private LinearLayout llAll;
    private LinearLayout llToMe;
    private LinearLayout llOther;
    private LinearLayout llCanceled;
    private LinearLayout llComplete;

    /**
     * Handles the popup menu entries. The search text is cleared first, then the chosen entry sets
     * the filter through rb1 or rb2, whose click listener issues the request, and the popup closes
     * last.
     */
    @Override
    public void onClick(View v) {

        /**
         *  清除搜索框文本
         */
        keyword = "";
        etSearch.setText("");

        switch (v.getId()) {
            case R.id.ll_all:
                /**
                 * 所有文档
                 */
                docType = "";
                radioGroup.check(R.id.rb_1);
                // performClick runs rb1's listener, which resets the filters and calls onRefresh.
                rb1.performClick();
                break;
            case R.id.ll_to_me:
                /**
                 * 待我签署
                 */
                toMeSign();
                break;
            case R.id.ll_other:
                /**
                 * 待他人签署
                 */
                toOther();
                break;
            case R.id.ll_canceled:
                /**
                 * 已作废
                 */
                toCanceled();
                break;
            case R.id.ll_complete:
                /**
                 * 已完成
                 */
                toComplete();
                break;
            default:
                break;
        }
        popupWindow.dismiss();
    }

    /**
     * Message codes posted to the handler are 2 start loading, 3 stop loading, -2 error, 5 list
     * data, -1 load-more failed, 1 no more data and 0 empty.
     */
    @Override
    public void showLoading(String message) {
        if (handler != null) {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void stopLoading() {
        if (handler != null) {
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * The code and text travel in arg1 and obj to the handler's -2 case.
     */
    @Override
    public void showErrorTip(int code, String msg) {
        if (handler != null) {
            Message message = Message.obtain();
            message.what = -2;
            message.arg1 = code;
            message.obj = msg;
            handler.sendMessage(message);
        }
    }

    @Override
    public void cancelContract() {

    }

    @Override
    public void showContractDetail(ContractBean contract) {

    }

    /**
     * next is packed into arg1 as 1 or 0 so the handler can choose between appending and replacing
     * rows.
     */
    @Override
    public void showDocListDate(ContractListEntity contractListEntity, boolean next) {
        if (handler != null) {
            Message message = Message.obtain();
            message.what = 5;
            message.arg1 = next ? 1 : 0;
            message.obj = contractListEntity;
            handler.sendMessage(message);
        }
    }

    @Override
    public void loadMoreError() {
        if (handler != null) {
            handler.sendEmptyMessage(-1);
        }
    }

    @Override
    public void loadMoreOver() {
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void showEmpty() {
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a destroyed fragment alive;
     * once the fragment has been collected, each message is ignored.
     */
    private static class SecondTabHandler extends Handler {

        private final WeakReference<SecondTabFragment> fragmentRef;

        public SecondTabHandler(SecondTabFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            SecondTabFragment fragment = fragmentRef.get();
            if (fragment != null) {

                /**
                 * 隐藏键盘
                 */
                InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The soft keyboard is hidden on every message, whatever its code, so a finished
                // search leaves the list uncovered.
                if (imm != null) {
                    imm.hideSoftInputFromWindow(fragment.getActivity().getWindow().getDecorView().getWindowToken(), 0);
                }

                switch (msg.what) {
                    case -2: // request error
                        int code = msg.arg1;
                        String msgContent = (String) msg.obj;
                        // Made visible again so an error after a start-loading message does not
                        // leave the list hidden.
                        fragment.recycler.setVisibility(View.VISIBLE);
                        switch (code) {
                            // Code 50003 is handled as a lost login: stored info is cleared,
                            // the login screen opens and this activity finishes.
                            case 50003:
                                AppUtils.exitClearInfo();
                                ToastUtil.showShort(fragment.getResources().getString(R.string.logon_failure));
                                fragment.startActivity(LoginActivity.class);
                                fragment.getActivity().finish();
                                break;
                            default:
                                ToastUtil.showShort(msgContent);
                                break;
                        }
                        break;
                    case -1: // load more failed
                        // Undoes the increment made before the failed load-more, so retry asks for
                        // the same page.
                        fragment.pageIndex--;
                        fragment.loadMoreView.showRetry();
                        break;
                    case 1: // no more data
                        fragment.loadMoreView.showEnd();
                        break;
                    case 2: // start loading
                        // The list stays hidden while the spinner runs; code 3, -2 or 0 shows it
                        // again.
                        fragment.recycler.setVisibility(View.GONE);
                        fragment.swipeRefresh.setRefreshing(true);
                        break;
                    case 0: // empty result
                        fragment.recycler.setVisibility(View.VISIBLE);
                        fragment.adapter.setNewData(null);
                        break;
                    case 5: // list data arrived
                        boolean loadMore = msg.arg1 == 1;
                        ContractListEntity contractListEntity = (ContractListEntity) msg.obj;
                        List<ContractListBean> docList = contractListEntity.contractListBeans;
                        if (!loadMore) {
                            // A page-1 result shorter than a full page disables load-more. For
                            // example, 7 rows with pageSize 10 turns it off, while 10 rows leaves
                            // it on.
                            fragment.adapter.setLoadMoreEnable(docList.size() >= fragment.pageSize);
                            fragment.adapter.setNewData(docList);
                        } else {
                            // Appended pages leave the load-more flag alone; the footer's end
                            // state comes only from code 1.
                            fragment.adapter.addData(docList);
                        }
                        break;
                    case 3: // stop loading
                        fragment.swipeRefresh.setRefreshing(false);
                        fragment.recycler.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    /**
     * Shared entry for swipe, the search key, filter changes and onStart: it restarts at page 1,
     * so the arriving result replaces the rows.
     */
    @Override
    public void onRefresh() {
        pageIndex = 1;
        requestDocList(pageIndex, pageSize, docType, keyword, "", false);
    }

    /**
     * Each of the four status methods sets rb2's tag and label, checks it, then clicks it so rb2's
     * listener copies the tag into docType and reloads. toMeSign uses "1", toOther "2", toComplete
     * "3" and toCanceled "4".
     */
    public void toMeSign() {
        rb2.setTag("1");
        radioGroup.check(R.id.rb_2);
        rb2.setText(getResources().getString(R.string.doc_to_me_sign));
        rb2.performClick();
    }

    public void toOther() {
        rb2.setTag("2");
        radioGroup.check(R.id.rb_2);
        rb2.setText(R.string.doc_to_other_sign);
        rb2.performClick();
    }

    public void toComplete() {
        rb2.setTag("3");
        radioGroup.check(R.id.rb_2);
        rb2.setText(getResources().getString(R.string.doc_complie_sign));
        rb2.performClick();
    }

    public void toCanceled() {
        rb2.setTag("4");
        radioGroup.check(R.id.rb_2);
        rb2.setText(getResources().getString(R.string.contract_canceled));
        rb2.performClick();
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Drops queued messages and the handler itself, so the null checks discard any result
            // that arrives after destruction.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }
}
