/*
 * Full-screen image viewer fragment that pages through a list of images, given either as file
 * paths or as URLs, starting at a chosen index. setData may be called before or after the fragment
 * is added. Before, it only stores the values, which onViewCreated later uses to build the pager
 * adapter. After, it rebuilds the adapter straight away. show adds the fragment to
 * screen_container under TAG, and the toolbar's back arrow removes it again.
 */
package com.welvirel.vietbando.screen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvirel.vietbando.R;
import com.welvirel.vietbando.widget.touchgallery.BasePagerAdapter;
import com.welvirel.vietbando.widget.touchgallery.FilePagerAdapter;
import com.welvirel.vietbando.widget.touchgallery.GalleryViewPager;
import com.welvirel.vietbando.widget.touchgallery.UrlPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImageScreen extends Fragment {

    public static String TAG = "ImageScreen";
    private GalleryViewPager mPager;
    private BasePagerAdapter mAdapter;
    private boolean isFile;
    private List<String> mData;
    private String title;
    private int currentItem;

    public ImageScreen() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_viewer, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.image_viewer_toolbar);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mPager = (GalleryViewPager) view.findViewById(R.id.image_viewer_pager);
        // isFile decides how the strings in mData are read: as local files, or as URLs to load.
        if (isFile) {
            mAdapter = new FilePagerAdapter(getActivity(), mData);
        } else {
            mAdapter = new UrlPagerAdapter(getActivity(), mData);
        }
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(currentItem);
    }

    /**
     * Always removes this fragment and returns true, so a caller that checks the result treats the
     * back press as handled.
     */
    public boolean onBackPressed() {
        remove();
        return true;
    }

    public void show(FragmentManager manager) {
        // Uses add, not replace, so the viewer sits over whatever screen_container already shows.
        // TAG lets other code find it with findFragmentByTag.
        manager.beginTransaction().add(R.id.screen_container, this, TAG).commit();
    }

    public void remove() {
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * Wraps a single image in a one-element list and opens it at index 0.
     */
    public void setData(String title, String url, boolean isFile) {
        List<String> data = new ArrayList<>();
        data.add(url);
        setData(title, data, 0, isFile);
    }

    public void setData(String title, List<String> data, int currentItem, boolean isFile) {
        this.title = title;
        mData = data;
        this.isFile = isFile;
        this.currentItem = currentItem;
        // An added fragment may not have its view yet, so the pager is updated only when it
        // exists. Otherwise onViewCreated picks up the stored fields.
        if (isAdded()) {
            if (isFile) {
                mAdapter = new FilePagerAdapter(getActivity(), mData);
            } else {
                mAdapter = new UrlPagerAdapter(getActivity(), mData);
            }
            if (mPager != null) {
                mPager.setAdapter(mAdapter);
                mPager.setCurrentItem(currentItem);
            }
        }

    }
}
