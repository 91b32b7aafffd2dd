/*
 * Fills each list row with a doorbell's device name, alias and online state, building on
 * HeadCommonAdapter's convert step. Rows whose online value is 0 get the underline string and the
 * black_888888 colour; every other value gets the online string and the blue_091ff1 colour. After
 * a row is filled, an optional listener is told which doorbell it shows.
 */
package cn.garlefen.konka.adapter;

import android.content.Context;

import cn.garlefen.konka.R;
import cn.garlefen.konka.adapter.base.HeadCommonAdapter;
import cn.garlefen.konka.adapter.base.ViewHolder;
import cn.garlefen.konka.bean.DoorBellBean;

import java.util.List;

public class UserDoorBellsAdapter extends HeadCommonAdapter<DoorBellBean> {
    /**
     * Optional; when null, convert only fills the row.
     */
    private OnDoorBellBoundListener bindListener;

    public void setOnBindListener(OnDoorBellBoundListener listener) {
        bindListener = listener;
    }

    /**
     * The application context is used to resolve strings and colours in convert.
     */
    private Context appContext;

    public interface OnDoorBellBoundListener {
        void onBound(DoorBellBean doorBell);
    }

    public UserDoorBellsAdapter(Context context, int layoutId, List<DoorBellBean> datas) {
        super(context, layoutId, datas);
        this.appContext = context.getApplicationContext();
    }

    @Override
    protected void convert(ViewHolder holder, DoorBellBean doorBellBean, int position) {
        holder.setText(R.id.tv_id, doorBellBean.getDevice_name());
        holder.setText(R.id.tv_name,
                doorBellBean.getAlias());
        // Only 0 counts as offline; for example, a value of 1 or 2 takes the online branch. All
        // three text views are recoloured in both branches, so a reused row keeps no colour from
        // its last doorbell.
        if (doorBellBean.getIsOnLine() == 0) {
            holder.setText(R.id.tv_state, appContext.getString(R.string.string_underline));
            holder.setTextColor(R.id.tv_state,appContext.getResources().getColor(R.color.black_888888));
            holder.setTextColor(R.id.tv_name,appContext.getResources().getColor(R.color.black_888888));
            holder.setTextColor(R.id.tv_id,appContext.getResources().getColor(R.color.black_888888));
        } else {
            holder.setText(R.id.tv_state, appContext.getString(R.string.string_online));
            holder.setTextColor(R.id.tv_state,appContext.getResources().getColor(R.color.blue_091ff1));
            holder.setTextColor(R.id.tv_name,appContext.getResources().getColor(R.color.blue_091ff1));
            holder.setTextColor(R.id.tv_id,appContext.getResources().getColor(R.color.blue_091ff1));
        }
        // Called each time convert runs for a row, so the same doorbell can be reported more than
        // once as rows rebind.
        if (bindListener != null)
            bindListener.onBound(doorBellBean);
    }
}
