/*
 * JSON shape of the version notification: an integer ver and a message text, next to the fields
 * inherited from Result.
 */
package com.welvirel.vietbando.task.check_ver;

import com.google.gson.annotations.SerializedName;
import com.welvirel.vietbando.model.Result;

public class ResultCheckVersion extends Result{
    @SerializedName("ver")
    public int ver;

    @SerializedName("message")
    public String message;
}
