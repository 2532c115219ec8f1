/*
 * Shows a confirmation dialog titled with a book's name that, on confirm, checks whether the user
 * already owns the book and broadcasts the outcome. Views are bound in onCreateView and wired in
 * setUiBeforShow, so the second relies on the first having run. Confirm requires a network
 * connection, then requests the user's book list through NsApi, parses the reply into
 * RespMyBookList and matches it against the book id. An owned book triggers a refresh broadcast
 * for the book detail screen; otherwise a no-pay broadcast carries a derived goods id.
 */
package com.minobex.ns.ui.study.core.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.minobex.ns.model.study.RespMyBookList;
import com.minobex.ns.service.NsApi;
import com.minobex.ns.service.NsData;
import com.minobex.ns.service.TextHandler;
import com.minobex.ns.ui.UIHelper;
import com.minobex.ns.ui.study.ui.fm.model.BookInfo;
import com.minobex.ns.utils.ChannelUtils;
import com.minobex.ns.utils.NetworkUtils;
import com.minobex.ns.utils.ToastUtils;
import com.minobex.sdkns.R;
import com.topstcn.core.utils.StringUtils;
import com.topstcn.core.utils.TLog;
import com.topstcn.core.widget.flyco.dialog.widget.base.BaseDialog;

import cz.msebera.android.httpclient.Header;

public class PayTIpDialog<T> extends BaseDialog<PayTIpDialog<T>> {

    TextView tvBookTitle;
    TextView tvOk;
    TextView tvCancel;
    LinearLayout llRoot;
    /**
     * Supplies the title and the id used for the ownership check and both broadcasts;
     * setUiBeforShow reads it without a null check, so it must be non-null.
     */
    private BookInfo mBookInfo;
    /**
     * Kept apart from the base class mContext: the network check, response handler and toast use
     * this one, while the request and broadcasts use mContext.
     */
    Context context;
    public PayTIpDialog(Context context, BookInfo mBookInfo) {
        super(context);
        this.context = context;
        this.mBookInfo = mBookInfo;

    }

    @Override
    public View onCreateView() {
        widthScale(DialogUtils.dialog_width_scale);
        View inflate = View.inflate(mContext, R.layout.dialog_pay_tip, null);
        tvBookTitle = (TextView) inflate.findViewById(R.id.tv_title);
        tvOk = (TextView) inflate.findViewById(R.id.btn_ok);
        tvCancel = (TextView) inflate.findViewById(R.id.btn_cancel);
        llRoot = (LinearLayout)inflate.findViewById(R.id.root);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        tvBookTitle.setText(mBookInfo.getBookName());
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayTIpDialog.this.dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connection the dialog stays open and no request is made, so the user can
                // retry.
                if (!NetworkUtils.isNetworkConnected(context)) {
                    ToastUtils.show(context, R.string.tip_no_internet);
                    return;
                }

                NsApi.getMyBooks(mContext, new TextHandler(context){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String resStr) {
                        super.onSuccess(statusCode, headers, resStr);
                        TLog.log("getMyRes-->"+resStr);
                        // Parsing and both broadcasts are skipped when the handler reports
                        // isQuit().
                        if (!isQuit()) {
                            RespMyBookList respMyRes = JSON.parseObject(resStr, RespMyBookList.class);
                            String bookId = mBookInfo.getBookId();
                            // Commas are stripped only for the ownership lookup; both broadcasts
                            // still carry the unmodified id.
                            String replace = StringUtils.replace(bookId, ",", "");
                            if (NsData.hasBookRes(replace,respMyRes)) {
                                Toast.makeText(context, "已经购买", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(UIHelper.INTENT_ACTION_BOOKDETAIL_BACK_REFRESH_AUTH);
                                intent.putExtra("bookId",mBookInfo.getBookId());
                                UIHelper.sendBroadcast(mContext,intent);
                            }else{
                                Intent intent = new Intent(UIHelper.INTENT_ACTION_SDK_NOPAY);
                                // Uses the part of the id before the first underscore: for "123_a"
                                // the goods id is "APP_123_fall", or "APP_123_fall_4y" when the
                                // channel is "HENAN"; an id with no underscore is used whole.
                                String goodsId =
                                       ChannelUtils.getChanel().equals("HENAN") ?"APP_"+ bookId.split("_")[0]+"_fall_4y" :"APP_"+ bookId.split("_")[0]+"_fall";
                                intent.putExtra("goodId", goodsId);
                                intent.putExtra("bookId", mBookInfo.getBookId());
                                UIHelper.sendBroadcast(mContext,intent);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String resStr, Throwable error) {
                        super.onFailure(statusCode, headers, resStr, error);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });

                // Runs right after the request is queued rather than in a callback, so the
                // response arrives after the dialog has closed and acts only through broadcasts.
                PayTIpDialog.this.dismiss();
            }
        });
    }
}
