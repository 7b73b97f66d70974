package com.welvirel.vietbando.widget;

/** Callbacks of the screens' local AsyncTasks, on the UI thread. */
public interface AsynTaskListener {
    void onPreExecute();

    void onPostExecute(Object result);
}
