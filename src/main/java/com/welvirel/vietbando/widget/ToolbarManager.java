package com.welvirel.vietbando.widget;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Gives a toolbar the items of one group of a menu resource: the menu is inflated into the toolbar
 * and only the items of the manager's group are shown.
 */
public class ToolbarManager {
    private final Toolbar mToolbar;
    private final int mGroupId;

    /**
     * animIn and animOut animate the items when the shown group changes; every caller keeps one
     * group for its toolbar's life, so no change happens and they are not kept.
     */
    public ToolbarManager(Activity activity, Toolbar toolbar, int groupId, int animIn, int animOut) {
        mToolbar = toolbar;
        mGroupId = groupId;
    }

    public void createMenu(int menuId) {
        mToolbar.getMenu().clear();
        mToolbar.inflateMenu(menuId);
        Menu menu = mToolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setVisible(item.getGroupId() == mGroupId);
        }
    }
}
