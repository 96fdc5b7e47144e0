/*
 * Binds contract list rows to ContractListBean items in a load-more list. Each row shows the
 * theme, joined receiver names, send time and a state badge. Clicking the row opens the detail
 * screen. Clicking the action area opens the signing web page for states "1" and "6" once
 * certification is recorded, and the detail screen for any other state. While setIsLoading(true)
 * is in effect, both clicks are ignored.
 */
package com.cysatec.kinggrid.UI.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.UI.CertificationActivity;
import com.cysatec.kinggrid.UI.ContractDetailActivity;
import com.cysatec.kinggrid.UI.SignContractWebViewActivity;
import com.cysatec.kinggrid.UI.adapter.baseLoadMore.LoadMoreAdapter;
import com.cysatec.kinggrid.UI.adapter.baseLoadMore.LoadMoreViewHolder;
import com.cysatec.kinggrid.entity.ContractListBean;
import com.cysatec.kinggrid.updataAppUtils.dialog.ConfirmDialog;
import com.cysatec.kinggrid.updataAppUtils.callback.ConfirmCallback;
import com.cysatec.kinggrid.utils.DateUtil;
import com.cysatec.kinggrid.utils.SpUtils;

public class ContractListAdapter extends LoadMoreAdapter<ContractListBean> {
    
    /**
     * Set by the owner while a load runs; the click listeners read it when clicked, not when
     * bound.
     */
    private boolean loading = false;
    
    private Context context;


    public ContractListAdapter(Context context, int listLayoutId) {
        super(context, listLayoutId);

        this.context = context;
    }


    public void setIsLoading(boolean loading){
        this.loading=loading;
    }
    
    @Override
    protected void convert(LoadMoreViewHolder holder , final ContractListBean bean, int position) {
        
        // A null theme shows the fixed fallback text instead.
        holder.setText(R.id.file_name, bean.getContractTheme()!=null?bean.getContractTheme():"无主题");

        //接收方
        String receiveName = "";
        // Names are joined with "、" and no trailing separator: receivers A and B give "A、B", and
        // an empty list gives "".
        for (int i = 0; i < bean.getContractRecrivers().size(); i++) {

            if(i == bean.getContractRecrivers().size()-1){

                receiveName += bean.getContractRecrivers().get(i).getSignerName();
            }else {
                receiveName += bean.getContractRecrivers().get(i).getSignerName()+"、";
            }
        }

        // The joined names fill the placeholder in the doc_item_name format string.
        holder.setText(R.id.tv_receiver, String.format(context.getResources().getString(R.string.doc_item_name), receiveName));


        //发送时间
        String sendTime = DateUtil.convert(bean.getSendTime(), "yyyy-MM-dd HH:mm:ss");
        holder.setText(R.id.tv_time, sendTime);

        //转到详情页面
        holder.setOnClickListener(R.id.rl_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while loading, so a row does not open a detail screen during
                // a refresh.
                if(loading){
                    return;
                }
                Intent intent = new Intent(context , ContractDetailActivity.class);
                intent.putExtra("ContractDetail", bean);
                context.startActivity(intent);
            }
        });

        //按合同状态签署或查看详情
        holder.setOnClickListener(R.id.ll, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(loading){
                    return;
                }
                // Only states "1" and "6" lead to signing; every other state, including null, goes
                // to the detail screen.
                if("1".equals(bean.getState())||"6".equals(bean.getState())){

                    // Reads the stored "certification" flag, false when unset; without it the
                    // dialog offers CertificationActivity.
                    boolean certification = SpUtils.getValue("certification", false);
                    if(certification){

                        Intent intent = new Intent(context , SignContractWebViewActivity.class);
                        intent.putExtra("web_url", bean.getContractSignUrl());
                        // The target reads this as signWebSort, so it receives 1 or 6 here;
                        // parseInt runs only after the state matched "1" or "6".
                        intent.putExtra("signWebSort", Integer.parseInt(bean.getState()));
                        intent.putExtra("signContractId", bean.getContractId());
                        context.startActivity(intent);

                    }else {

                        // Type 1 is the confirming choice; it opens CertificationActivity, and
                        // other types just close the dialog.
                        new ConfirmDialog(context, new ConfirmCallback() {
                            @Override
                            public void callback(int type) {

                                if(type==1){

                                    Intent intent = new Intent(context , CertificationActivity.class);
                                    context.startActivity(intent);
                                }

                            }
                        }).setContent(context.getResources().getString(R.string.certification_first)).show();
                    }

                }else {

                    Intent intent = new Intent(context , ContractDetailActivity.class);
                    intent.putExtra("ContractDetail", bean);
                    context.startActivity(intent);
                }
            }
        });

        //合同状态
        String status = bean.getState();
        Log.e("TAG" , "state :"+status);
        holder.setText(R.id.tv_sign_state, bean.getStateName());
        // States "1" and "6" hide the icon area and show the tv_sign text; the other listed states
        // do the reverse. Each case sets both views because recycled holders keep the previous
        // row's visibility.
        switch (status) {
            case "1":

                holder.setImageResource(R.id.iv_sign, R.mipmap.ic_be_signed_me);


                holder.getView(R.id.ll_icon).setVisibility(View.GONE);
                TextView textView = holder.getView(R.id.tv_sign);
                textView.setVisibility(View.VISIBLE);
                textView.setText(context.getResources().getString(R.string.contract_sign));

                break;
            case "2":

                holder.getView(R.id.ll_icon).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_sign).setVisibility(View.GONE);
                holder.setImageResource(R.id.iv_sign, R.mipmap.ic_be_signed);
                break;
            case "3":

                holder.getView(R.id.ll_icon).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_sign).setVisibility(View.GONE);
                holder.setImageResource(R.id.iv_sign, R.mipmap.ic_signed_suc);
                break;
            case "4":

                holder.getView(R.id.ll_icon).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_sign).setVisibility(View.GONE);
                holder.setImageResource(R.id.iv_sign, R.mipmap.ic_be_signed);
                break;
            case "5":

                holder.getView(R.id.ll_icon).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_sign).setVisibility(View.GONE);
                holder.setImageResource(R.id.iv_sign, R.mipmap.cancel);
                break;
            case "6":

                holder.setImageResource(R.id.iv_sign, R.mipmap.ic_be_signed_me);

                holder.getView(R.id.ll_icon).setVisibility(View.GONE);
                TextView tvSign = holder.getView(R.id.tv_sign);
                tvSign.setVisibility(View.VISIBLE);
                // State "6" shows the check label where state "1" shows the sign label, though
                // both use the same icon.
                tvSign.setText(context.getResources().getString(R.string.check));
                break;
            case "7":

                holder.getView(R.id.ll_icon).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_sign).setVisibility(View.GONE);
                holder.setImageResource(R.id.iv_sign, R.mipmap.ic_be_signed);
                break;
            case "8":

                holder.getView(R.id.ll_icon).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_sign).setVisibility(View.GONE);
                holder.setImageResource(R.id.iv_sign, R.mipmap.ic_be_signed);
                break;
        }
    }
    


}
