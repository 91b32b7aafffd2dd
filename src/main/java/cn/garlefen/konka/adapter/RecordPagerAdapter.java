/*
 * Supplies a two-tab fragment pager. Position 0 gives the message-record fragment and any other
 * position gives the image-record fragment, both created with null arguments. Tab titles are
 * resolved from titleIds through the application context.
 */
package cn.garlefen.konka.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.garlefen.konka.R;
import cn.garlefen.konka.doorbell.ImgRecordFragment;
import cn.garlefen.konka.doorbell.MsgRecordFragment;

/**
 * 消息响应记录,图像记录
 */

public class RecordPagerAdapter extends FragmentPagerAdapter {
    private Context context;

    /**
     * Its length gives a count of 2, and its order matches getItem: messages first, images second.
     */
    private int[] titleIds = new int[]{R.string.msg_record, R.string.img_record};

    public RecordPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context.getApplicationContext();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                // Null is passed as the argument bundle, so these fragments get no per-page data
                // from the adapter.
                fragment = MsgRecordFragment.newInstance(null);
                break;
            default:
                fragment = ImgRecordFragment.newInstance(null);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return titleIds.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps the index within the two titles; for example, position 2 maps to 0.
        return context.getString(titleIds[position % titleIds.length]);
    }
}
