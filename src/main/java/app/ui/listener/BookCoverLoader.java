/*
 * Waits for HostsConfig to return the cover URL, then loads it into a book-center row's image with
 * a rounded crop and removes the placeholder background.
 */
package app.ui.listener;

import com.dorlavio.core.foxitpep.adapter.BookCenterAdapter;
import com.dorlavio.core.foxitpep.config.HostsConfig;
import com.dorlavio.core.libimage.PEPImageManager;

/**
 * 加载教材封面图片的监听器
 */
public class BookCoverLoader implements HostsConfig.OnHostUrlListener {
    // 持有的适配器和视图持有者
    public final BookCenterAdapter adapter;
    /**
     * The holder is fixed when the lookup starts, so the image goes into that holder's bookImage
     * whenever onUrl arrives.
     */
    public final BookCenterAdapter.BookViewHolder holder;

    // BookCoverLoader 构造函数，用于保存适配器与view持有者引用
    public BookCoverLoader(BookCenterAdapter adapter, BookCenterAdapter.BookViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    // 获取到封面地址后回调
    @Override
    public void onUrl(String url) {
        // 以圆角裁剪方式加载封面
        PEPImageManager.getInstance()
                .loadRoundedCrop(adapter.activity, holder.bookImage, url);

        // 清空占位背景
        holder.bookImage.setBackground(null);
    }
}
