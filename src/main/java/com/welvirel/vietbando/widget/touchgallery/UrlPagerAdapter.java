package com.welvirel.vietbando.widget.touchgallery;

import android.content.Context;

import java.util.List;

/** Pages of images loaded from URLs. */
public class UrlPagerAdapter extends BasePagerAdapter {
    public UrlPagerAdapter(Context context, List<String> urls) {
        super(context, urls, false);
    }
}
