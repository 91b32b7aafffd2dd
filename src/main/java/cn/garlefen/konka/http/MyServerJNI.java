/*
 * Loads native library my_server at class initialization, exposing two native string getters.
 */
package cn.garlefen.konka.http;

public class MyServerJNI {
    static {
        System.loadLibrary("my_server");
    }
    public static  native String getServerKey();
    public static native String getServerUrl();
}
