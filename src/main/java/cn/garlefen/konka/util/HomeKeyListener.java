/*
 * Watches the broadcast sent when system dialogs close and reports a home key press to a listener.
 * setHomeListener must come before register, since it creates the receiver that register and
 * unregister act on; without it both do nothing.
 */
package cn.garlefen.konka.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HomeKeyListener {
    private Context context;
    private HomeKeyReceiver homeReceiver;
    private IntentFilter intentFilter;
    private OnHomePressListener homeListener;

    /**
     * The context must be an Activity, because the receiver casts it to one when reporting a home
     * press.
     */
    public HomeKeyListener(Context activity) {
        this.context = activity;
        this.intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

    }

    public void setHomeListener(OnHomePressListener homeListener) {
        this.homeListener = homeListener;
        homeReceiver=new HomeKeyReceiver();
    }

    public void register(){
        if(homeReceiver!=null){
            context.registerReceiver(homeReceiver, intentFilter);
        }
    }

    /**
     * Call only after register; unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    public void unregister(){
        if(homeReceiver!=null){
            context.unregisterReceiver(homeReceiver);
        }
    }



    public interface OnHomePressListener{
        void onHomePressed(Activity activity);
    }

    class HomeKeyReceiver extends BroadcastReceiver{
        final String SYSTEM_REASON="reason";
        final String recentAppsKey = "recentapps";
        final String homeKeyValue = "homekey";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if(Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)){
                String reason=intent.getStringExtra(SYSTEM_REASON);
                // Only a reason extra equal to homekey triggers the listener; other reasons are
                // ignored.
                if(reason!=null){
                    if(homeListener!=null&&reason.equals(homeKeyValue)){
                        homeListener.onHomePressed((Activity) HomeKeyListener.this.context);
                    }
                }
            }
        }
    }
}
