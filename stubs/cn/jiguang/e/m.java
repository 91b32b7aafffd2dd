/*
 * Stand-in for the push SDK's background task (obfuscated name m) that l.a(Context, long) runs on
 * a new thread. The SDK's work (reaching the push services of other apps) has no part here, so
 * the task keeps what it is given and does nothing.
 */
package cn.jiguang.e;

import android.content.Context;

public class m implements Runnable {
    private final long value;
    private final Context context;

    public m(long value, Context context) {
        this.value = value;
        this.context = context;
    }

    @Override
    public void run() {
    }
}
