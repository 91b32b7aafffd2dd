/*
 * Lists stored message records, newest first, read through the database DAO into a RecyclerView
 * driven by MsgRecordAdapter. initData builds the list once; swipe-to-refresh and the delete paths
 * then change the same records list in place and tell the adapter to redraw. Two headers swap
 * roles: rl_header1 is the normal header, shown only while records exist, and rl_header2 with
 * fl_delete_container make up the multi-select mode that onClick enters and leaves. A row click
 * offers a popup to delete that single record from the database and the list.
 */
package cn.garlefen.konka.doorbell;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.OnClick;

import app.log.Logger;
import cn.garlefen.konka.R;
import cn.garlefen.konka.adapter.MsgRecordAdapter;
import cn.garlefen.konka.bean.MsgRecord;
import cn.garlefen.konka.bean.MsgRecordDao;
import cn.garlefen.konka.base.BaseFragment;
import cn.garlefen.konka.db.DaoManager;
import cn.garlefen.konka.util.PopupUtil;
import cn.garlefen.konka.widget.MyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class MsgRecordFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, MsgRecordAdapter.OnItemClickListener {
    @Bind(R.id.rv_content)
    RecyclerView rv_content;
    @Bind(R.id.rl_header1)
    RelativeLayout rl_header1;
    @Bind(R.id.rl_header2)
    RelativeLayout rl_header2;
    @Bind(R.id.cb_choose_all)
    CheckBox cb_choose_all;
    @Bind(R.id.fl_delete_container)
    FrameLayout fl_delete_container;
    @Bind(R.id.srl_refresh)
    SwipeRefreshLayout srl_refresh;
    /**
     * Created once in initData and handed to the adapter; later reloads clear and refill this same
     * instance rather than replacing it, so initData must run before onRefresh or any click.
     */
    private List<MsgRecord> records;
    private MsgRecordAdapter adapter;
    /**
     * Holds the state chosen by the last choose-all tap.
     */
    private boolean allChecked = false;

    /**
     * A null bundle leaves the fragment with no arguments set.
     */
    public static MsgRecordFragment newInstance(Bundle bundle) {
        MsgRecordFragment fragment = new MsgRecordFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_msg_record;
    }


    @Override
    public void initData() {
        MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(context);
        rv_content.setLayoutManager(linearLayoutManager);
        records = new ArrayList<>();
        srl_refresh.setOnRefreshListener(this);
        adapter = new MsgRecordAdapter(context, cb_choose_all, rv_content);

        // loadRecords returns null if the query throws, in which case the list stays empty and the
        // normal header is hidden below.
        List<MsgRecord> msgRecords = loadRecords();
        if (msgRecords != null && msgRecords.size() != 0) {
            records.addAll(msgRecords);
        }
        rv_content.setAdapter(adapter);
        adapter.setRecords(records);
        adapter.setOnItemClickListener(this);
        if (records != null && records.size() != 0) {
            rl_header1.setVisibility(View.VISIBLE);
        } else {
            rl_header1.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // Reload from scratch. With records, for example five rows after a pull, the screen
        // returns to normal mode, unticks choose-all and calls the adapter's selectAll(false);
        // with none, only the normal header is hidden.
        records.clear();
        List<MsgRecord> msgRecords = loadRecords();
        if (msgRecords != null && msgRecords.size() != 0) {
            records.addAll(msgRecords);
        }

        if (records != null && records.size() != 0) {
            fl_delete_container.setVisibility(View.GONE);
            rl_header1.setVisibility(View.VISIBLE);
            rl_header2.setVisibility(View.GONE);
            adapter.setSelectMode(false);
            cb_choose_all.setChecked(false);
            adapter.selectAll(false);
        } else {
            rl_header1.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
        // Stops the spinner only after the adapter has been told about the new data.
        srl_refresh.setRefreshing(false);
    }

    /**
     * position and record are captured when the row is clicked and used later, when the popup's
     * delete is confirmed.
     */
    @Override
    public void onItemClick(View view, final int position, final MsgRecord record) {
        PopupUtil.getInstance().showDeleteWindow(context, new PopupUtil.DeleteListener() {
            @Override
            public void onDelete() {//点击删除
                // Any exception from the database delete is only printed; the code then removes
                // the entry at position from the list and hides the normal header once the list is
                // empty.
                try {
                    DaoManager.getInstance().getMsgRecordDao().delete(record);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.d("点击删除：" + record + "---pos:" + position);
                records.remove(position);
                adapter.closeOtherSlides(null);
                adapter.notifyDataSetChanged();
                if (records.size() == 0)
                    rl_header1.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 加载消息记录
     */
    private List<MsgRecord> loadRecords() {
        // Stays null when the query throws; otherwise it holds the records sorted by their Time
        // property, largest first.
        List<MsgRecord> records = null;
        try {
            records = DaoManager.getInstance().getMsgRecordDao().queryBuilder()
                    .orderDesc(MsgRecordDao.Properties.Time)
                    .list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return records;
    }

    @OnClick({R.id.tv_choose_more, R.id.rl_choose_all, R.id.tv_completed, R.id.ibtn_delete})
    public void onClick(View view) {
        switch (view.getId()) {
            // Enters select mode: hides the normal header and shows the select header and the
            // delete bar.
            case R.id.tv_choose_more://多选
                fl_delete_container.setVisibility(View.VISIBLE);
                rl_header1.setVisibility(View.GONE);
                rl_header2.setVisibility(View.VISIBLE);
                adapter.setSelectMode(true);
                break;
            case R.id.rl_choose_all:
                // Each tap flips between all rows selected and none, starting from the checkbox,
                // which row taps and leaving select mode also set.
                allChecked = !cb_choose_all.isChecked();
                cb_choose_all.setChecked(allChecked);
                adapter.selectAll(allChecked);
                break;
            // Leaves select mode the same way onRefresh does, unticking the choose-all box and
            // calling selectAll(false) on the adapter.
            case R.id.tv_completed:
                fl_delete_container.setVisibility(View.GONE);
                rl_header1.setVisibility(View.VISIBLE);
                rl_header2.setVisibility(View.GONE);
                adapter.setSelectMode(false);
                cb_choose_all.setChecked(false);
                adapter.selectAll(false);
                break;
            case R.id.ibtn_delete://删除
                deleteSelected();
                break;
        }
    }

    /**
     * Asks the adapter to delete the selected rows. Once it reports completion, the headers switch
     * back to normal mode, the normal header only if records remain.
     */
    private void deleteSelected() {
        adapter.deleteSelected(new MsgRecordAdapter.OnDeleteFinishedListener() {
            @Override
            public void onFinished() {
                Logger.d("删除完成");
                fl_delete_container.setVisibility(View.GONE);
                rl_header1.setVisibility(records.size() != 0 ? View.VISIBLE : View.GONE);
                rl_header2.setVisibility(View.GONE);
                adapter.setSelectMode(false);
            }
        });
    }
}
