/*
 * Binds the ViewPager field of ImgRecordDescActivity from its layout and clears it on unbind; the
 * vp_content id must be present or binding fails.
 */
package cn.garlefen.konka.doorbell;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import cn.garlefen.konka.R;

public class ImgRecordDescActivity$$ViewBinder<T extends ImgRecordDescActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.vp_content = finder.castView(finder.findRequiredView(source, R.id.vp_content, "field 'vp_content'"), R.id.vp_content, "field 'vp_content'");
    }

    @Override
    public void unbind(T target) {
        target.vp_content = null;
    }
}
