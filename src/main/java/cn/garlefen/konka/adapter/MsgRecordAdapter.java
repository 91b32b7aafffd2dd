/*
 * Shows message records in a RecyclerView. In normal mode each row slides open to show a delete
 * area; in select mode a tap toggles the row's checkbox. Rows bind directly from the list given to
 * setRecords and write selection flags back into its records. Open slides are tracked in
 * openedSlides under a static open flag, so a tap on any row first closes an open slide.
 * deleteSelected asks for confirmation, deletes from the database on a worker thread, then removes
 * the records and refreshes on the UI thread.
 */
package cn.garlefen.konka.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.garlefen.konka.R;
import cn.garlefen.konka.bean.MsgRecord;
import cn.garlefen.konka.db.DaoManager;
import cn.garlefen.konka.dialog.HintDialogFragmemt;
import cn.garlefen.konka.doorbell.PullMsgActivity;
import cn.garlefen.konka.util.ToastUtil;
import cn.garlefen.konka.widget.swiperecycler.SlideDelete;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MsgRecordAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<MsgRecord> records;
    private OnItemClickListener itemClickListener;
    private final int modeNormal = 0X00, modeSelect = 0X01;
    /**
     * Read at bind time and again in the touch handler; when true, rows show the checkbox and
     * cannot slide.
     */
    private boolean selectMode = false;
    /**
     * Kept in step with row taps: it is checked when a tap leaves every record selected and
     * cleared otherwise.
     */
    private CheckBox selectAllBox;

    /**
     * Holds slides added by onOpen; closeOtherSlides closes them and empties the list.
     */
    private List<SlideDelete> openedSlides = new ArrayList<>();

    /**
     * Bound to the looper of the thread that builds the adapter, so the adapter must be built on
     * the UI thread for the post-delete refresh to run there.
     */
    private Handler uiHandler = new Handler();

    public MsgRecordAdapter(Context context, CheckBox selectAllBox, RecyclerView recyclerView) {
        this.context = context;
        this.selectAllBox = selectAllBox;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, MsgRecord record);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * The list is kept as given, not copied. selectAll, the row taps and deleteSelected change it
     * and its records in place, and getItemCount needs it set before the view asks for a count.
     */
    public void setRecords(List<MsgRecord> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    /**
     * A full rebind is needed because each row picks its checkbox and slide setup only in
     * bindMsgViewHolder.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    /**
     * Sets the flag on every record but leaves selectAllBox as it is.
     */
    public void selectAll(boolean select) {
        for (int i = 0; i < records.size(); i++) {
            records.get(i).setIsSelect(select);
        }
        notifyDataSetChanged();
    }

    /**
     * Because the field is static, one open flag is shared by every adapter instance.
     */
    private static int slideOpenState = 1;//1关闭 0打开

    public interface OnDeleteFinishedListener {
        void onFinished();
    }

    //删除选中项
    public void deleteSelected(final OnDeleteFinishedListener listener) {
        // With nothing selected, a toast is shown and no dialog opens.
        boolean hasSelected = false;
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).isSelect()) {
                hasSelected = true;
                break;
            }
        }
        if (!hasSelected) {
            ToastUtil.showToast(context, context.getString(R.string.no_choose));
            return;
        }
        final HintDialogFragmemt dialog = new HintDialogFragmemt();
        dialog.setMessage(context.getString(R.string.enture_cancel));
        dialog.setOnConfirmListener(new HintDialogFragmemt.OnConfirmListener() {
            @Override
            public void onConfirm(boolean confirm) {
                dialog.dismiss();
                if (confirm) {
                    // The rows read records on the UI thread, so only that thread changes it:
                    // this thread reads a copy and deletes from the database.
                    final List<MsgRecord> shown = new ArrayList<>(records);
                    // Filled on the worker thread and read only in the posted runnable, which is
                    // posted after the loop ends.
                    final List<MsgRecord> deleted = new ArrayList<>();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Each record is noted as deleted before its database delete. An
                                // exception stops the loop with earlier removals kept, and the
                                // refresh below still runs.
                                Iterator<MsgRecord> it = shown.iterator();
                                while (it.hasNext()) {
                                    MsgRecord record = it.next();
                                    if (record.isSelect()) {
                                        deleted.add(record);
                                        DaoManager.getDaoSession().getMsgRecordDao().delete(record);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Posted after the try block whether or not the loop threw an
                            // Exception, so the list is trimmed and the listener runs after any
                            // confirmed delete.
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Only records in deleted are dropped, so a record whose
                                    // delete was never reached stays in the list and stays
                                    // selected.
                                    records.removeAll(deleted);
                                    MsgRecordAdapter.this.notifyDataSetChanged();
                                    if (listener != null)
                                        listener.onFinished();
                                }
                            });
                        }
                    }).start();
                }
            }
        });
        // The context must be a PullMsgActivity, because its fragment manager hosts the dialog.
        dialog.show(((PullMsgActivity) context).getSupportFragmentManager(), HintDialogFragmemt.class.getSimpleName());

    }

    /**
     * There is a single row layout, so the view type is ignored.
     */
    public MsgViewHolder createMsgViewHolder(ViewGroup parent, int type) {
        MsgViewHolder holder = new MsgViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.rv_msg_record_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMsgViewHolder((MsgViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMsgViewHolder(parent, viewType);
    }

    public void bindMsgViewHolder(final MsgViewHolder holder, final int position) {
        holder.titleView.setText(records.get(position).getTitle());
        holder.contentView.setText(records.get(position).getMsg());
        holder.chooseBox.setChecked(records.get(position).isSelect());
        // The click and touch handlers read the row index from this tag when the event happens,
        // not from the position captured at bind time.
        holder.itemView.setTag(position);
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(v, (Integer) holder.itemView.getTag(),
                            records.get((Integer) holder.itemView.getTag()));
            }
        });
        // Clears the listener from an earlier bind of a reused holder; only normal mode sets a new
        // one below.
        holder.slideView.setOnSlideDeleteListener(null);
        holder.slideView.setOnTouchListener(new View.OnTouchListener() {
            // Each bind creates a new listener, so this press position belongs to one row view at
            // a time.
            float downX = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        break;

                    case MotionEvent.ACTION_UP:
                        //计算X轴移动距离
                        float upX = event.getX();
                        // A release within 5 pixels counts as a tap. For example, a press at 100
                        // and release at 103 gives 3. A larger move falls through to default and
                        // returns false, which leaves the gesture to the slide view.
                        if (Math.abs(downX - upX) <= 5) {
                            //若展开则收起来
                            if (slideOpenState == 0) {
                                closeOtherSlides(null);
                                slideOpenState = 1;
                                return true;
                            }
                            if (selectMode) {
                                holder.chooseBox.setChecked(!holder.chooseBox.isChecked());
                                // The record is updated from the box's new state, so the view and
                                // the data stay equal.
                                records.get((Integer) holder.itemView.getTag()).setIsSelect(holder.chooseBox.isChecked());
                                if (holder.chooseBox.isChecked()) {
                                    // The select-all box is checked only when this tap leaves no
                                    // record unselected. An uncheck, or any remaining unselected
                                    // record, reaches the line that clears it.
                                    boolean hasUnselected = false;
                                    for (int i = 0; i < records.size(); i++) {
                                        if (!records.get(i).isSelect()) {
                                            hasUnselected = true;
                                            break;
                                        }
                                    }
                                    if (!hasUnselected) {//已全选
                                        selectAllBox.setChecked(true);
                                        return true;
                                    }
                                }
                                selectAllBox.setChecked(false);
                            }
                            // Returning true for a tap in either mode consumes it, so the view's
                            // own click handling does not run.
                            return true;
                        }
                    default:
                        break;
                }
                return false;
            }
        });
        if (selectMode) {
            holder.chooseBox.setVisibility(View.VISIBLE);
            // Sliding is turned off in select mode, and no slide listener is attached.
            holder.slideView.setSlide(false);
            holder.chooseBox.setChecked(records.get(position).isSelect());
        } else {
            holder.slideView.setSlide(true);
            holder.chooseBox.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.slideView.setOnSlideDeleteListener(new SlideDelete.OnSlideDeleteListener() {
                @Override
                public void onOpen(SlideDelete slideDelete) {
                    // Opening one row closes every other tracked slide first, so at most one slide
                    // stays open through this listener.
                    closeOtherSlides(slideDelete);
                    slideOpenState = 0;
                    openedSlides.add(slideDelete);
                }

                @Override
                public void onClose(SlideDelete slideDelete) {
                    slideOpenState = 1;
                    openedSlides.remove(slideDelete);
                }
            });
        }
    }


    /**
     * Closes every tracked slide except openSlide, then clears the list and marks the state
     * closed. onOpen adds openSlide back and marks it open afterwards.
     */
    public void closeOtherSlides(SlideDelete openSlide) {
        // A null argument, as the tap handler passes, closes every tracked slide.
        for (SlideDelete slideDelete : openedSlides) {
            if (openSlide != slideDelete)
                slideDelete.setOpen(false);
        }
        openedSlides.clear();
        slideOpenState = 1;
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Caches the views of one inflated row layout for reuse across binds.
     */
    static class MsgViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, contentView;
        CheckBox chooseBox;
        FrameLayout deleteView;
        SlideDelete slideView;

        MsgViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            contentView = (TextView) view.findViewById(R.id.tv_content);
            chooseBox = (CheckBox) view.findViewById(R.id.cb_choose);
            slideView = ((SlideDelete) view.findViewById(R.id.my_slide_delete));
            deleteView = (FrameLayout) view.findViewById(R.id.fl_delete);
        }
    }
}
