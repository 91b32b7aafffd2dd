/*
 * Shows the pull-message screen: a titled toolbar with a visible back button, and tabs kept in
 * step with a ViewPager whose pages come from RecordPagerAdapter.
 */
package cn.garlefen.konka.doorbell;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.garlefen.konka.R;
import cn.garlefen.konka.activity.BaseActivity;
import cn.garlefen.konka.adapter.RecordPagerAdapter;

public class PullMsgActivity extends BaseActivity {
    @Bind(R.id.tv_title)
    TextView tv_title;
    @Bind(R.id.rl_back)
    RelativeLayout rl_back;
    @Bind(R.id.tb_title)
    TabLayout tb_title;
    @Bind(R.id.vp_content)
    ViewPager vp_content;
    public boolean pullEnabled = true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pull_msg;
    }


    @Override
    protected void initViews() {
        // The title comes from a string resource, and the back button is made visible here.
        tv_title.setText(getString(R.string.pull_msg));
        rl_back.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        // The pager needs its adapter before setupWithViewPager, since the TabLayout builds its
        // tabs from the adapter's pages.
        RecordPagerAdapter adapter = new RecordPagerAdapter(getSupportFragmentManager(), this);
        vp_content.setAdapter(adapter);
        tb_title.setupWithViewPager(vp_content);

    }


    @OnClick({R.id.rl_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }


}
