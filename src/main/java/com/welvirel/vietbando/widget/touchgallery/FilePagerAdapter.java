package com.welvirel.vietbando.widget.touchgallery;

import android.content.Context;

import java.util.List;

/** Pages of images read from local file paths. */
public class FilePagerAdapter extends BasePagerAdapter {
    public FilePagerAdapter(Context context, List<String> paths) {
        super(context, paths, true);
    }
}
