package com.welvirel.vietbando.screen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvirel.vietbando.R;

/**
 * My places: favourites, recent places, saved routes and my stores, one tab each. The lists are
 * put in the activity's FragmentManager, where they find this screen and MainScreen by tag.
 */
public class MyPlaceScreen extends Fragment {
    public static final String TAG = "MyPlaceScreen";

    private Fragment mCurrent;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_my_place, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.my_place_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TabLayout tabs = (TabLayout) view.findViewById(R.id.my_place_tabs);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showList(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        showList(tabs.getSelectedTabPosition());
    }

    /**
     * My stores loads only through refresh, which asks for a login.
     */
    private void showList(int position) {
        Fragment list;
        String tag;
        if (position == 1) {
            list = new MyRecentPlaceScreen();
            tag = MyRecentPlaceScreen.TAG;
        } else if (position == 2) {
            list = new MyRouteScreen();
            tag = MyRouteScreen.TAG;
        } else if (position == 3) {
            list = new MyStoreScreen();
            tag = MyStoreScreen.TAG;
        } else {
            list = new MyFavoriteScreen();
            tag = MyFavoriteScreen.TAG;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (mCurrent != null)
            transaction.remove(mCurrent);
        transaction.add(R.id.my_place_container, list, tag);
        mCurrent = list;
        if (list instanceof MyStoreScreen) {
            // refresh needs the list attached; the store tab is never the first one shown.
            transaction.commitNow();
            ((MyStoreScreen) list).refresh();
        } else {
            transaction.commit();
        }
    }

    /**
     * Closes the screen with its list. Always handled.
     */
    public boolean onBackPressed() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (mCurrent != null)
            transaction.remove(mCurrent);
        transaction.remove(this).commit();
        return true;
    }
}
