/*
 * Callback contract an asynchronous request uses to deliver either a typed result or an error
 * message.
 */
package cn.garlefen.konka.http.callback;

public interface ResponseCallback<T> {
    void onSuccess(T t);

    void onError(String error);
}
