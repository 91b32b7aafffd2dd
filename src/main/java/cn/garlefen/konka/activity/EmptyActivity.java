/*
 * Closes itself straight away: initViews, called from BaseActivity.onCreate after the layout is
 * inflated, calls finish.
 */
package cn.garlefen.konka.activity;

import cn.garlefen.konka.R;

public class EmptyActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_empty;
    }

    @Override
    protected void initViews() {
        finish();
    }

}
