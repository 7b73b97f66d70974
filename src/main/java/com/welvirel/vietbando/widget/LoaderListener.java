package com.welvirel.vietbando.widget;

import com.welvirel.vietbando.model.Result;

/** What a web-service task reports: it started, its parsed result, or its failure. */
public interface LoaderListener {
    void onLoading();

    void onSuccess(Result result);

    void onError(Exception e);
}
