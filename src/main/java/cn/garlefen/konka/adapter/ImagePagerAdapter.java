/*
 * Shows a list of ImageViews as ViewPager pages. Each page is the list's own view object, added to
 * the container when the page is created and removed from it when the page is destroyed.
 */
package cn.garlefen.konka.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
    /**
     * Set through setImages; getCount reads it, so it must be set before the pager asks for a
     * count.
     */
    private List<ImageView> images;

    public void setImages(List<ImageView> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return addPage(container, position);
    }


    public ImageView addPage(ViewGroup container, int position) {
        // The view itself is placed in the pager. It works as a page key because isViewFromObject
        // compares by identity.
        ImageView page = images.get(position);
        container.addView(page);
        return page;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is looked up again by position and must be the same object that addPage added.
        container.removeView(images.get(position));
    }
}
