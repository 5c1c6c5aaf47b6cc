/*
 * Callback that receives a loaded value of type T.
 */
package com.dalmenia.betdroid_lib.data;

public interface UpdateDataListener<T> {
    void onDataReceived(T data);
}
