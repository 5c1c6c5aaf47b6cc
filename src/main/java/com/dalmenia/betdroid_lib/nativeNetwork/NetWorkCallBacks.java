package com.dalmenia.betdroid_lib.nativeNetwork;

import retrofit2.Response;

/**
 * Answer of a Nevada mobile-service call: onSuccess gets every HTTP answer (check isSuccessful),
 * onFailure gets the Throwable of a call that got no answer.
 */
public interface NetWorkCallBacks<T> {
    void onSuccess(Response<T> response);

    void onFailure(Object object);
}
