/*
 * Callback contract for a typed result, an error code with text, or a timeout.
 */
package com.quavitia.splay.callback;

public interface SPlayListener <T>{
    void onFinish(T t);
    void onFailure(int erroCode, String desc);

    void onTimeout();
}
