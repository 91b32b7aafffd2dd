/*
 * Shows a first-launch guide: a ViewPager of three images, a row of plain dots, and a highlighted
 * dot that slides over the row as the user swipes. Opening the screen stores is_first_into as
 * false in PrefsUtil, so the guide counts as seen even if the user leaves early. The start button
 * fades in on the last page and leads to LoginActivity.
 */
package cn.garlefen.konka.activity;

import android.animation.ObjectAnimator;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.OnClick;

import cn.garlefen.konka.R;
import cn.garlefen.konka.adapter.ImagePagerAdapter;
import cn.garlefen.konka.util.CommonUtil;
import cn.garlefen.konka.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {
    @Bind(R.id.vp_guide)
    ViewPager vp_guide;
    @Bind(R.id.ll_point_container)
    LinearLayout ll_point_container;
    @Bind(R.id.iv_dot_pressed)
    ImageView iv_dot_pressed;
    @Bind(R.id.ibtn_start)
    ImageButton ibtn_start;

    @Override
    public int getLayoutId() {
        return R.layout.activity_guide;
    }

    /**
     * The default image set, replaced by the English drawables when CommonUtil.isChinese returns
     * false.
     */
    private int[] guideImages = new int[]{R.mipmap.guide_img1, R.mipmap.guide_img2,
            R.mipmap.guide_img3};
    /**
     * Pixel distance between neighbouring dots, measured once after the first layout. Until then
     * it is 0, so early scroll events keep the highlight on the first dot.
     */
    private int dotSpacing;

    @Override
    protected void initViews() {
        if (!CommonUtil.isChinese(this)) {
            guideImages = new int[]{R.drawable.guide_img1_en, R.drawable.guide_img2_en,
                    R.drawable.guide_img3_en};
            ibtn_start.setImageResource(R.drawable.guide_enter);
        }
        PrefsUtil.getInstance(this).putBoolean("is_first_into", false);
        List<ImageView> guideImageViews = new ArrayList<>();
        // Each image gets one page view and one dot, so the dot row always matches the page count.
        for (int i = 0; i < guideImages.length; i++) {
            ImageView guideImg = new ImageView(this);
            guideImg.setBackgroundResource(guideImages[i]);
            guideImageViews.add(guideImg);
            ImageView dotImg = new ImageView(this);
            dotImg.setImageResource(R.mipmap.dot_default);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                // Every dot after the first gets a raw 10-pixel left margin, not scaled by screen
                // density.
                params.leftMargin = 10;
            }
            dotImg.setLayoutParams(params);
            ll_point_container.addView(dotImg);
        }
        ImagePagerAdapter adapter = new ImagePagerAdapter();
        adapter.setImages(guideImageViews);
        vp_guide.setAdapter(adapter);
        vp_guide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The margin is position times dotSpacing plus a truncated fraction of dotSpacing.
                // For example, spacing 30, position 1 and offset 0.5 give 15 + 30 = 45. The cast
                // requires iv_dot_pressed to sit in a RelativeLayout.
                int leftMargin = (int) (dotSpacing * positionOffset);
                leftMargin += position * dotSpacing;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_dot_pressed.getLayoutParams();
                params.leftMargin = leftMargin;
                iv_dot_pressed.setLayoutParams(params);
            }

            @Override
            public void onPageSelected(int position) {
                // The last index is guideImages.length - 1, which is 2 for three images.
                if (position == guideImages.length - 1) {
                    ibtn_start.setVisibility(View.VISIBLE);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(ibtn_start,
                            "alpha", 0f, 1f).setDuration(500);
                    animator.start();
                } else {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(ibtn_start,
                            "alpha", 1f, 0f).setDuration(500);
                    animator.start();
                    ibtn_start.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        iv_dot_pressed.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //只在首次布局时计算圆点间距
                iv_dot_pressed.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Needs at least two dots; with three images, children 0 and 1 always exist.
                dotSpacing = ll_point_container.getChildAt(1).getLeft() - ll_point_container.getChildAt(0).getLeft();
            }
        });
    }

    @OnClick(R.id.ibtn_start)
    public void onClick() {
        // Finishes after starting login, so back does not return to the guide.
        openActivity(LoginActivity.class);
        finish();
    }

    @Override
    public boolean isImmersive() {
        return true;
    }
}
