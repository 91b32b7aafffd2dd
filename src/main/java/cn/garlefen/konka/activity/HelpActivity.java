/*
 * Shows a help guide. On setup it opens a progress dialog, fetches the list of help entries from
 * the server, and fills a RecyclerView with each entry's question. Tapping a row opens
 * HelpDescActivity with that entry passed under the "help" extra, and the back button closes the
 * screen. The dialog is dismissed on success, on error, or in onDestroy, whichever comes first.
 */
package cn.garlefen.konka.activity;

import android.app.ProgressDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.garlefen.konka.R;
import cn.garlefen.konka.adapter.base.CommonAdapter;
import cn.garlefen.konka.adapter.base.MultiItemTypeAdapter;
import cn.garlefen.konka.adapter.base.ViewHolder;
import cn.garlefen.konka.bean.HelpBean;
import cn.garlefen.konka.http.callback.ResponseCallback;
import cn.garlefen.konka.http.upload.ApiClient;
import cn.garlefen.konka.widget.MyLinearLayoutManager;

import java.util.List;

import app.log.Logger;

/**
 * 帮助指南
 */

public class HelpActivity extends BaseActivity {
    @Bind(R.id.tv_title)
    TextView tv_title;
    @Bind(R.id.rl_back)
    RelativeLayout rl_back;
    @Bind(R.id.rv_content)
    RecyclerView rv_content;
    private ProgressDialog progressDialog;
    private CommonAdapter<HelpBean> helpAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    protected void initViews() {
        super.initViews();
        rl_back.setVisibility(View.VISIBLE);
        tv_title.setText(R.string.help_guide);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.waiting));
        progressDialog.show();
        ApiClient.getInstance(this).getHelp(new ResponseCallback<List<HelpBean>>() {
            @Override
            public void onSuccess(final List<HelpBean> helps) {
                Logger.debug("--------helps" + helps);
                // If the response arrives after the screen began closing, nothing is touched; the
                // dialog is then left for onDestroy to dismiss.
                if (isFinishing() || getSupportFragmentManager() == null) {
                    return;
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                rv_content.setLayoutManager(new MyLinearLayoutManager(getApplicationContext()));
                // The adapter is built only here, from the list the server returned, so rows exist
                // only after a successful response; on error the list stays empty.
                helpAdapter = new CommonAdapter<HelpBean>(getApplicationContext(), R.layout.rv_help_item, helps) {
                    @Override
                    protected void convert(ViewHolder holder, final HelpBean helpBean, int position) {
                        holder.setText(R.id.tv_help, "" + helpBean.getQuestion());
                    }
                };
                rv_content.setAdapter(helpAdapter);
                helpAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                        // Position indexes the same helps list given to the adapter, so tapping
                        // row 2 opens helps.get(2).
                        openActivityWithExtra(HelpDescActivity.class,"help",helps.get(position));
                    }
                });
            }

            @Override
            public void onError(String error) {
                // Only the dialog is closed on failure; no message is shown and the list stays
                // empty.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers the case where the screen is closed before the request returns.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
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
