/*
 * Stand-in for the push SDK's JPushInterface (the SDK itself is not available here). It holds the
 * broadcast actions and extras that receiver/JPushReceiver reads (the same action strings as the
 * receiver filter in AndroidManifest.xml), and keeps the tags set by setTags so a run can read them.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    /**
     * The tags last given to setTags.
     */
    public static Set<String> tags;

    /**
     * Tags this device for pushes. The SDK answers through its callback; the stand-in only keeps
     * the tags and never calls back.
     */
    public static void setTags(Context context, Set<String> tags, Object callback) {
        JPushInterface.tags = tags;
    }
}
