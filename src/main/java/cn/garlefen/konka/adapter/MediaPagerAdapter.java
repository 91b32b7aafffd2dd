/*
 * Supplies a two-tab fragment pager for one doorbell's media. Position 0 gives the image fragment
 * and any other position gives the video fragment, each built from a fresh Bundle that carries the
 * doorbell. Tab titles come from titleIds through the application context.
 */
package cn.garlefen.konka.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.garlefen.konka.R;
import cn.garlefen.konka.bean.DoorBellBean;
import cn.garlefen.konka.doorbell.MediaImgFragment;
import cn.garlefen.konka.doorbell.MediaVideoFragment;

/**
 * 图像记录
 */

public class MediaPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private DoorBellBean doorBell;

    /**
     * Its length sets the page count to 2; its order matches getItem, with images at 0 and video
     * after.
     */
    private int[] titleIds = new int[]{R.string.img_record, R.string.video};

    public MediaPagerAdapter(FragmentManager fm, Context context, DoorBellBean doorBell) {
        super(fm);
        this.context = context.getApplicationContext();
        this.doorBell = doorBell;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // Stored under the key "doorBell" in every call, so both fragments receive the same
        // doorbell object.
        args.putSerializable("doorBell", doorBell);
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = MediaImgFragment.newInstance(args);
                break;
            default:
                fragment = MediaVideoFragment.newInstance(args);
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
        // The modulo keeps the index in range; for example, position 3 maps to 3 % 2 = 1, the
        // video title.
        return context.getString(titleIds[position % titleIds.length]);
    }
}
