/*
 * Shows image and video files full screen in a ViewPager, opening at the index passed in the
 * intent. Each page is a FrameLayout holding a zoomable PhotoView. Images load by path through
 * Glide, while videos show a preview frame taken with the shared MediaMetadataRetriever, plus a
 * play button that hands the file to an external player. The retriever is released in onDestroy,
 * so no video page can be built after that.
 */
package cn.garlefen.konka.doorbell;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Bind;

import cn.garlefen.konka.R;
import cn.garlefen.konka.activity.BaseActivity;
import cn.garlefen.konka.bean.FileBean;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImgRecordDescActivity extends BaseActivity{


    /**
     * Read from the "fileBeenList" parcelable extra; if it is absent the list is null and building
     * the adapter throws.
     */
    private List<FileBean> fileList;
    /**
     * A single retriever serves every video page; setDataSource switches it to each file in turn
     * while pages are built one after another.
     */
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    @Bind(R.id.vp_content)
    ViewPager vp_content;

    @Override
    public int getLayoutId() {
        return R.layout.activity_img_record_desc;
    }

    @Override
    protected void initViews() {
        fileList = getIntent().getParcelableArrayListExtra("fileBeenList");
        // Defaults to 0; ViewPager clamps an index outside the list to the nearest valid page.
        int index = getIntent().getIntExtra("index", 0);
        vp_content.setAdapter(new ImagePagerAdapter());
        // Keeps up to three pages alive on each side, so up to seven pages exist at once and each
        // video page among them runs a frame grab.
        vp_content.setOffscreenPageLimit(3);
        vp_content.setCurrentItem(index);
    }

    @Override
    protected void onDestroy() {
        try {
            // Frees the retriever's native resources; a failure here is only logged.
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private class ImagePagerAdapter extends PagerAdapter {
        /**
         * Indexed by position, so page i always reuses layouts.get(i).
         */
        private List<FrameLayout> layouts;

        /**
         * One FrameLayout is created per file up front and filled anew each time its page is made.
         * layouts must stay the same length as fileList, so the list cannot change after the
         * adapter is set. An empty list gives zero pages.
         */
        ImagePagerAdapter() {
            layouts = new ArrayList<>();
            for (int i = 0; i < fileList.size(); i++) {
                layouts.add(new FrameLayout(getApplicationContext()));
            }
        }

        @Override
        public int getCount() {
            return fileList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The FrameLayout itself serves as the page key returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FrameLayout layout = layouts.get(position);
            // a page made again after leaving the pager starts empty
            layout.removeAllViews();
            layout.setBackgroundColor(Color.BLACK);
            final FileBean fileBean = fileList.get(position);
            // A new PhotoView is made each time the page is built; the attacher adds pinch zoom to
            // it.
            PhotoView pv_icon = new PhotoView(container.getContext());
            PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(pv_icon);
            if(fileBean.getFileType()==1){
                // Videos show their first frame as a preview; one that can't be read, the failure image
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                try {
                    // A bad path or unreadable file throws a RuntimeException here; the stream
                    // then stays empty and Glide shows the error drawable. PNG ignores the quality
                    // value of 100.
                    retriever.setDataSource(fileBean.getFilePath());
                    Bitmap bitmap = retriever.getFrameAtTime();
                    if (bitmap != null)
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bo);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                Glide.with(getApplicationContext()).load(bo.toByteArray()).error(R.drawable.img_load_failure).into(pv_icon);
            }else{
                Glide.with(getApplicationContext()).load(fileBean.getFilePath()).error(R.drawable.img_load_failure).into(pv_icon);
            }
            photoViewAttacher.update();
            layout.addView(pv_icon);
            // The play button is added after the preview, so it draws centered on top of it.
            if(fileBean.getFileType()==1){
                ImageView playImg = new ImageView(container.getContext());
                playImg.setImageResource(R.drawable.gwell_icon_play);
                FrameLayout.LayoutParams  params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                playImg.setLayoutParams(params);
                playImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        File file = new File(fileBean.getFilePath());
                        Uri uri;
                        // From API 24 a file URI passed to another app throws, so a FileProvider
                        // content URI with a read grant is used; the authority must match a
                        // provider declared in the manifest.
                        if (Build.VERSION.SDK_INT >= 24) {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(getApplicationContext(), "com.szjcyh.konka.fileprovider", file);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        intent.setDataAndType(uri, "video/*");
                        startActivity(intent);
                    }
                });
                layout.addView(playImg);
            }
            container.addView(layout);
            layouts.set(position, layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes by position instead of using object; the two are the same layout, since
            // instantiateItem returns layouts.get(position).
            container.removeView(layouts.get(position));
        }
    }
}
