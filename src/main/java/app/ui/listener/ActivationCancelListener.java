package app.ui.listener;

import android.content.DialogInterface;

import com.dorlavio.core.foxitpep.adapter.BookCenterAdapter;

/**
 * 教材激活取消监听器
 * 负责处理激活对话框取消按钮点击事件，关闭激活对话框
 */
public class ActivationCancelListener implements DialogInterface.OnClickListener {
    /**
     * The dialog is read from adapter.activationDialog when cancel is clicked. The dialog argument
     * passed to onClick is not used.
     */
    public final BookCenterAdapter adapter;

    /**
     * 构造函数
     * @param adapter 教材中心适配器
     */
    public ActivationCancelListener(BookCenterAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * 处理取消按钮点击事件
     * @param dialog 激活对话框实例
     * @param which 点击的按钮类型
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        adapter.activationDialog.dismiss(); // 关闭激活对话框，不执行激活操作
    }
}
