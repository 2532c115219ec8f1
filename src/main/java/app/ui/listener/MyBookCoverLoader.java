/*
 * Waits for HostsConfig to return a cover URL, then loads it into a My Books row's coverImage with
 * a rounded crop and removes the placeholder background.
 */
package app.ui.listener;

import com.dorlavio.core.foxitpep.adapter.MyBookAdapter;
import com.dorlavio.core.foxitpep.config.HostsConfig;
import com.dorlavio.core.libimage.PEPImageManager;

/**
 * 我的教材封面图片加载监听器
 * 获取到封面地址后，使用PEPImageManager加载并显示封面
 */
public class MyBookCoverLoader implements HostsConfig.OnHostUrlListener {
    public final MyBookAdapter adapter;
    /**
     * The holder is fixed at construction, so the image goes into that holder's coverImage
     * whenever onUrl runs.
     */
    public final MyBookAdapter.BookViewHolder holder;

    public MyBookCoverLoader(MyBookAdapter adapter, MyBookAdapter.BookViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onUrl(String url) {
        // 使用圆角裁剪加载封面图片
        PEPImageManager.getInstance().loadRoundedCrop(
            adapter.activity, 
            holder.coverImage, 
            url
        );
        // 清除占位背景，显示真实图片
        holder.coverImage.setBackground(null);
    }
}
