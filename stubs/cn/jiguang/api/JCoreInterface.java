/*
 * Stand-in for the push SDK's core class JCoreInterface, only the member that
 * src/main/java/cn/jiguang/e/l.java reads.
 */
package cn.jiguang.api;

public class JCoreInterface {
    /**
     * The intent action that the push services of other apps answer to.
     */
    public static String a = "cn.jpush.android.intent.DaemonService";
}
