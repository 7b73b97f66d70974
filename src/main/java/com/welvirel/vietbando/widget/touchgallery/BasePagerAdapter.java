package com.welvirel.vietbando.widget.touchgallery;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvirel.vietbando.App;

import java.util.List;

/**
 * One page per path of the caller's list, kept by reference: after the caller changes the list,
 * notifyDataSetChanged rebuilds the pages, so a removed path is gone. Each page is an image loaded
 * through App.imageLoader, from a local file or from a URL.
 */
public class BasePagerAdapter extends PagerAdapter {
    protected final Context mContext;
    protected final List<String> mResources;
    private final boolean mIsFile;

    public BasePagerAdapter(Context context, List<String> resources, boolean isFile) {
        mContext = context;
        mResources = resources;
        mIsFile = isFile;
    }

    @Override
    public int getCount() {
        return mResources == null ? 0 : mResources.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        App.imageLoader.setReqSize(metrics.widthPixels, metrics.heightPixels);
        App.imageLoader.displayImage(mResources.get(position), imageView, mIsFile);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
