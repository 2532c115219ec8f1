/*
 * A dialog fragment that pages through image paths or urls in a ViewPager, with one full-size
 * ImageView per page loaded through PEPImageManager. getCount reads urls.size() directly, so the
 * page count is whatever the list holds when the pager asks. Tapping any picture dismisses the
 * dialog.
 */
package com.dorlavio.core.uibase;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.libbase.PEPBaseDialogFragment;
import com.dorlavio.core.libimage.PEPImageManager;

import java.util.ArrayList;

/** Shows pictures (file paths or addresses) one page each; a tap on a picture closes it. */
public class PEPPhotoPageFragment extends PEPBaseDialogFragment {

    public ArrayList<String> urls = new ArrayList<>();
    public ViewPager viewPager;

    public void addUrls(ArrayList<String> urls) {
        // Appends, so earlier urls stay in front.
        this.urls.addAll(urls);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_photo_page;
    }

    @Override
    public void initView() {
        viewPager = findViewById(R.id.vp_photo);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the page's ImageView as its key, so a page matches only
                // its own view.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                // FIT_CENTER shows the whole picture, scaled to fit, without cropping.
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                PEPImageManager.getInstance().load(container.getContext(), image, urls.get(position));
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Allowing state loss lets a tap close the dialog even after the host's
                        // state was saved.
                        dismissAllowingStateLoss();
                    }
                });
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // The key from instantiateItem is the view itself, so it can be removed directly.
                container.removeView((View) object);
            }
        });
    }
}
