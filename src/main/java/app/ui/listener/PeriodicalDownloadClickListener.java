/*
 * Starts a periodical download when its button is tapped. The tap is reported with Agent first,
 * and then the model is handed to PeriodicalDownLoadManager.
 */
package app.ui.listener;

import android.view.View;

import app.device.Agent;

import com.dorlavio.core.foxitpep.adapter.PeriodicalCenterAdapter;
import com.dorlavio.core.foxitpep.manager.PeriodicalDownLoadManager;
import com.dorlavio.core.foxitpep.model.CenterPeriodicalModel;

/**
 * 期刊下载的点击监听器。
 */
public class PeriodicalDownloadClickListener implements View.OnClickListener {

    // 点击下载对应的期刊模型
    public final CenterPeriodicalModel model;

    /**
     * 构造方法，保存期刊模型。
     */
    public PeriodicalDownloadClickListener(PeriodicalCenterAdapter adapter,
                                            CenterPeriodicalModel model) {
        // 保存期刊模型，后续使用其 id 触发下载
        this.model = model;
    }

    @Override
    public void onClick(View v) {
        // The analytics call runs before the download call, so the tap is recorded even if the
        // download throws. Any exception is only printed, and the tap has no other visible effect.
        try {
            // 埋点统计，传入期刊 id
            Agent.postEvent("jx200218", model.id);
            // 调用下载管理器执行下载流程
            PeriodicalDownLoadManager.getInstance().downLoadPeriodical(model, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
