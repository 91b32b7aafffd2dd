/*
 * Shows one help entry, with its question as a heading and its answer lines as a list. The entry
 * comes either from the "help" parcelable extra, as sent by HelpActivity, or from a fresh server
 * fetch of all entries when an int "number" extra is present. The close button finishes the
 * screen.
 */
package cn.garlefen.konka.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.garlefen.konka.R;
import cn.garlefen.konka.adapter.base.CommonAdapter;
import cn.garlefen.konka.adapter.base.ViewHolder;
import cn.garlefen.konka.bean.HelpBean;
import cn.garlefen.konka.http.callback.ResponseCallback;
import cn.garlefen.konka.http.upload.ApiClient;
import cn.garlefen.konka.widget.MyLinearLayoutManager;

import java.util.List;

import app.log.Logger;

public class HelpDescActivity extends BaseActivity {
    @Bind(R.id.tv_question)
    TextView tv_question;
    @Bind(R.id.rv_content)
    RecyclerView rv_content;

    @Override
    public int getLayoutId() {
        return R.layout.activity_help_desc;
    }

    @Override
    protected void initViews() {
        HelpBean helpBean = getIntent().getParcelableExtra("help");
       // -1 is the default for an absent extra; any other value, for example 3, takes the fetch
       // path and the "help" extra is ignored, while the number itself is not compared with
       // anything.
       if (getIntent().getIntExtra("number", -1) != -1) {
            ApiClient.getInstance(this).getHelp(new ResponseCallback<List<HelpBean>>() {
                @Override
                public void onSuccess(final List<HelpBean> helps) {
                    Logger.debug("--------helps" + helps);
                    if (isFinishing() || getSupportFragmentManager() == null) {
                        return;
                    }
                    // Every entry whose number is 1 is shown in turn, so with several matches the
                    // last one's text and adapter remain; with none the screen stays blank.
                    for (HelpBean helpBean : helps) {
                        if (helpBean.getNumber() == 1) {
                            showHelp(helpBean);
                        }
                    }
                }

                @Override
                public void onError(String error) {
                }
            });
        } else if (helpBean != null) {
            showHelp(helpBean);
        }
    }

    private void showHelp(HelpBean helpBean) {
        tv_question.setText(helpBean.getQuestion());
        rv_content.setLayoutManager(new MyLinearLayoutManager(this));
        // Each string of the answer list becomes one row of the platform's single-line list
        // layout.
        CommonAdapter commonAdapter = new CommonAdapter<String>(this, android.R.layout.simple_list_item_1,
                helpBean.getAnswer()) {
            @Override
            protected void convert(ViewHolder holder, String s, int position) {
                holder.setText(android.R.id.text1, s);
            }
        };
        rv_content.setAdapter(commonAdapter);

    }

    @Override
    public String getStatusBarColor() {
        return "#e55600";
    }

    @OnClick({R.id.ibtn_close})
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ibtn_close:
                finish();
                break;


        }
    }
}
