/*
 * Lists catalogue periodicals that can be downloaded. For each row, a cover path built from the
 * model id is resolved through HostsConfig, and PeriodicalCoverLoader receives the URL together
 * with the holder. The name, total size and publish date are filled from the model, and the
 * download button is handled by a PeriodicalDownloadClickListener given that model.
 */
package com.dorlavio.core.foxitpep.adapter;

import app.ui.listener.PeriodicalCoverLoader;
import app.ui.listener.PeriodicalDownloadClickListener;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.foxitpep.config.HostsConfig;
import com.dorlavio.core.foxitpep.model.CenterPeriodicalModel;
import com.dorlavio.core.foxitpep.util.FileUtil;
import com.dorlavio.core.foxitpep.view.ScreenUtils;

import java.util.List;

public class PeriodicalCenterAdapter extends RecyclerView.Adapter {

    /**
     * May be null, in which case the list is empty.
     */
    public List<CenterPeriodicalModel> periodicals;
    public FragmentActivity activity;

    public PeriodicalCenterAdapter(FragmentActivity activity, List<CenterPeriodicalModel> periodicals) {
        this.activity = activity;
        this.periodicals = periodicals;
    }

    /**
     * Inflates with no parent, so layout params on the item root in XML are not applied; tablets
     * and phones use different row layouts.
     */
    public CenterViewHolder createHolder() {
        View view = ScreenUtils.isTabletDevice(activity) ? View.inflate(activity, R.layout.item_periodical_center_pep_pad, null) :
                View.inflate(activity, R.layout.item_periodical_center_pep, null);
        return new CenterViewHolder(view);
    }

    @Override
    public int getItemCount() {
        if (periodicals == null) {
            return 0;
        }
        return periodicals.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CenterViewHolder mHolder = (CenterViewHolder) holder;
        final CenterPeriodicalModel model = periodicals.get(position);
        // The cover path is fixed apart from the model id in its middle.
        HostsConfig.getHost("10003", "/pub_cloud/100/10/" + model.id + "/1001.JPG",
                new PeriodicalCoverLoader(this,mHolder));
        mHolder.name.setText(model.name);
        // The two sizes are added as numbers and then turned into a string for
        // FileUtil.getFileSize; for example, 300 plus 200 is passed as "500".
        mHolder.size.setText("期刊大小:" + FileUtil.getFileSize("" + (model.bookSize + model.resZipSize)));
        // Keeps the first ten characters of sModifyTime and replaces each '-' with '.'; a null
        // value or one shorter than ten characters throws.
        mHolder.publishTime.setText("发布时间" + model.sModifyTime.substring(0, 10).replace("-", "."));
        mHolder.grade.setVisibility(View.GONE);
        mHolder.other.setVisibility(View.GONE);
        mHolder.dismissButton.setOnClickListener(new PeriodicalDownloadClickListener(this,model));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder();
    }

    /**
     * publishTime is looked up by the resource-size view id, which the layout reuses for the date.
     */
    public static class CenterViewHolder extends RecyclerView.ViewHolder {

        public ImageView cover;
        public TextView name;
        public TextView size;
        public TextView publishTime;
        public Button dismissButton;
        public TextView grade;
        public TextView other;


        public CenterViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_book);
            name = itemView.findViewById(R.id.tv_name);
            size = itemView.findViewById(R.id.tv_book_size);
            publishTime = itemView.findViewById(R.id.tv_resource_size);
            dismissButton = itemView.findViewById(R.id.btn_mybook_dimiss);
            RelativeLayout downLayout = itemView.findViewById(R.id.rl_down);

            grade = itemView.findViewById(R.id.tv_grad);
            other = itemView.findViewById(R.id.tv_other);
        }
    }
}
