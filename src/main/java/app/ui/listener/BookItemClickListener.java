/*
 * Picks what a tap on a book-center row does from detail.show: 0 opens the detail, 1 starts the
 * download flow, 2 starts activation, and any other value does nothing. The download flow asks
 * BookDownLoadManager for the book's status. If the book is not downloaded, it shows
 * SelectDownloadDialogFragment wired to a DownloadSelectListener. Activation either posts an
 * ActivationBookEvent on EventBus or builds an ActivationDialog whose buttons are handled by
 * ActivationCancelListener and ActivationPositiveListener.
 */
package app.ui.listener;

import android.view.View;

import app.device.Agent;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.adapter.BookCenterAdapter;
import com.dorlavio.core.foxitpep.fragment.SelectDownloadDialogFragment;
import com.dorlavio.core.foxitpep.manager.BookDownLoadManager;
import com.dorlavio.core.foxitpep.model.ActivationBookEvent;
import com.dorlavio.core.foxitpep.model.TextBookModel;
import com.dorlavio.core.foxitpep.util.NetworkUtils;
import com.dorlavio.core.foxitpep.util.ToastPEP;
import com.dorlavio.core.foxitpep.view.ActivationDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 书籍项点击监听器类
 * 处理书籍项的点击事件，包括打开教材、下载、激活等操作
 */
public class BookItemClickListener implements View.OnClickListener {

    // 外部传入的依赖
    public final BookCenterAdapter adapter;               // 书籍适配器，操作列表与界面
    public final TextBookModel.DataBean.ListBean.DetailBean detail; // 书籍的详细属性，包含书籍状态标志
    public final TextBookModel.DataBean.ListBean bean;              // 对应的数据对象

    /**
     * 构造方法，接收adapter、书籍详情detail和当前数据项bean
     */
    public BookItemClickListener(
            BookCenterAdapter adapter,
            TextBookModel.DataBean.ListBean.DetailBean detail,
            TextBookModel.DataBean.ListBean bean) {
        this.adapter = adapter;
        this.detail = detail;
        this.bean = bean;
    }

    /**
     * 处理点击事件，根据detail.show决定执行对应操作
     */
    @Override
    public void onClick(View v) {
        int show = detail.show;
        // 0: 打开教材
        if (show == 0) {
            adapter.openBookDetail(bean, false);

        } else if (show == 1) {
            // 1: 下载
            try {
                if (!NetworkUtils.isConnected(adapter.activity)) {
                    ToastPEP.show("当前网络未连接，请检查网络");
                    // This return leaves onClick entirely, so the analytics call after the try
                    // block is not reached while offline.
                    return;
                }
                // 0: 未下载，1: 下载中，其他: 已存在
                int status = BookDownLoadManager.getInstance().getBookStatus(adapter.activity, bean.id);
                // Example: status 0 opens the choice dialog. Status 1 means the book is already
                // queued and only shows a toast. Any other value, such as 2, is treated as already
                // on disk.
                if (status == 0) {
                    SelectDownloadDialogFragment fragment = new SelectDownloadDialogFragment();
                    fragment.show(adapter.activity.getSupportFragmentManager(), "SelectDownloadDialogFragment");
                    // DownloadSelectListener receives the user's choice in this dialog and queues
                    // either the whole book or its sections.
                    fragment.setOnSelectListener(new DownloadSelectListener(adapter, bean));
                } else if (status == 1) {
                    ToastPEP.show("下载中,不可重复加入");
                } else {
                    ToastPEP.show("当前教材已存在,请删除后从新下载");
                }
            } catch (Exception e) {
                // Exceptions are only printed, and control falls through to the analytics call.
                // That call therefore runs for every online download tap, whatever the status.
                e.printStackTrace();
            }
            // 埋点统计
            Agent.postEvent("jx200218", bean.id);
        } else if (show == 2) {
            // 2: 激活
            if (PepApp.isHeiBei) {
                // In this branch there is no dialog and no network check. The event carries the
                // book id, which ActivationResultListener later matches against bookList.
                ActivationBookEvent activationBookEvent = new ActivationBookEvent(bean.id, "activation");
                EventBus.getDefault().post(activationBookEvent);
            } else {
                if (!NetworkUtils.isConnected(adapter.activity)) {
                    ToastPEP.show("当前网络未连接，请检查网络");
                    return;
                }
                // The dialog is stored on the adapter because both button listeners dismiss it
                // through adapter.activationDialog. It must be assigned before either button can
                // be pressed.
                adapter.activationDialog = new ActivationDialog.Builder(adapter.activity)
                        .setMessage("注意：激活码一经使用无法撤销，请核对激活码后按确定键激活教材")
                        .setNegativeButton("取消", new ActivationCancelListener(adapter))
                        .setPositiveButton("确认", new ActivationPositiveListener(adapter, bean))
                        .create();
                adapter.activationDialog.show();
            }
        }
    }


}
