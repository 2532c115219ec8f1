/*
 * Shows the book's publisher name from the static cascade metadata. onData walks the publisher
 * content list and writes each entry whose id equals the detail bean's publisher id into the
 * publisher view. BookDetailLoader creates it with the detail bean that the entries are matched
 * against.
 */
package app.ui.bookdetail.listeners;

import com.dorlavio.core.foxitpep.activity.BookDetailActivity;
import com.dorlavio.core.foxitpep.config.StaticCascadeConfig;
import com.dorlavio.core.foxitpep.model.BookDetailInfoModel;
import com.dorlavio.core.foxitpep.model.ContentBean;
import com.dorlavio.core.foxitpep.model.StaticCascadeModel;
import com.dorlavio.core.foxitpep.util.Helper;
import com.dorlavio.core.libcommon.PEPLog;

import java.util.List;

public class PublisherCascadeListener implements StaticCascadeConfig.OnStaticCascadeListener {

    private final BookDetailActivity activity;
    private final BookDetailInfoModel.DetailBean bean;

    public PublisherCascadeListener(BookDetailActivity activity, BookDetailInfoModel.DetailBean bean) {
        this.activity = activity;
        this.bean = bean;
    }

    @Override
    public void onData(StaticCascadeModel staticCascadeModel) {
        List<ContentBean> content = staticCascadeModel.static_metadata.publisher.content;
        // A null list leaves the publisher view untouched; null entries and entries without an id
        // are skipped.
        if (content == null) return;
        for (int index = 0; index < content.size(); index++) {
            ContentBean contentBean = content.get(index);
            if (contentBean == null) continue;
            if (contentBean.id == null) continue;
            // Matching uses equals, so it is exact. Each match overwrites the view, so with
            // several matching entries the last one's value is what remains shown.
            if (contentBean.id.equals(bean.getPublisher())) {
                PEPLog.d(BookDetailActivity.TAG, "publisher : " + contentBean);
                Helper.setTextBold(activity.publisher, "出版社：" + contentBean.value, 4);
            }
        }
    }
}
