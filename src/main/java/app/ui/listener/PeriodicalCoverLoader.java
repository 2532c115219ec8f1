/*
 * Waits for HostsConfig to return a periodical cover URL, then loads it into a centre row's cover
 * view with a rounded crop and clears the placeholder background.
 */
package app.ui.listener;

import com.dorlavio.core.foxitpep.adapter.PeriodicalCenterAdapter;
import com.dorlavio.core.foxitpep.config.HostsConfig;
import com.dorlavio.core.libimage.PEPImageManager;

/**
 * 加载期刊封面图片的监听器
 */
public class PeriodicalCoverLoader implements HostsConfig.OnHostUrlListener {
    // 持有的适配器与视图持有者
    public final PeriodicalCenterAdapter adapter;
    /**
     * The holder is fixed at construction, so the image lands in that holder's cover view whenever
     * onUrl is invoked.
     */
    public final PeriodicalCenterAdapter.CenterViewHolder holder;

    // 构造方法，接收外部必须依赖
    public PeriodicalCoverLoader(PeriodicalCenterAdapter adapter, PeriodicalCenterAdapter.CenterViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    // onUrl方法，负责完成图片加载和背景重置
    @Override
    public void onUrl(String url) {
        // 加载图片，采用PEPImageManager封装的逻辑
        PEPImageManager.getInstance().loadRoundedCrop(adapter.activity, holder.cover, url);
        // 清除封面背景
        holder.cover.setBackground(null);
    }
}
