/*
 * Stand-in for the push SDK's class holding the host app's package name, only the member that
 * src/main/java/cn/jiguang/e/l.java reads to skip the app's own services.
 */
package cn.jiguang.b;

public class a {
    public static String c = "cn.garlefen.konka";
}
