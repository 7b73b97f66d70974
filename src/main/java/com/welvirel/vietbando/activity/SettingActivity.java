/*
 * Edits the static fields of Settings from a form and saves each change through
 * AppSharedPreferences as soon as it is made. onCreate sets up the toolbar and then sets each
 * control to the current value. Clicks on the transport row and on the three check rows go through
 * onClick by view id. The transport row opens a picker dialog, and the distance field saves on
 * every text change. The sort-order check shows the inverse of Settings.sortOrder, and its click
 * handler keeps that inversion when it writes back.
 */
package com.welvirel.vietbando.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirel.vietbando.AppSharedPreferences;
import com.welvirel.vietbando.R;
import com.welvirel.vietbando.Settings;
import com.welvirel.vietbando.widget.ToolbarManager;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    private ToolbarManager mToolbarManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initToolbar();
        initTransportTypeSetting();
        initAlleyAvoidanceSetting();
        initSortOrderSetting();
        initUseMockSetting();
        initDistanceSetting();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbarManager = new ToolbarManager(this, toolbar, R.id.group_default, R.anim.fade_in, R.anim.fade_out);
        mToolbarManager.createMenu(R.menu.main);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return false;
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.onBackPressed();
            }
        });
        toolbar.setTitle("Setting");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
    }

    private void initTransportTypeSetting() {
        View transportLayout = findViewById(R.id.setting_transport_type);
        transportLayout.setOnClickListener(this);
        ImageView transportIcon = (ImageView)transportLayout.findViewById(R.id.setting_transport_icon);
        // The row shows only the icon of the current transport type. showTransportDialog refreshes
        // this same icon after a pick.
        transportIcon.setImageResource(Settings.getTransportDrawableRes(Settings.tranportType));
    }

    private void initAlleyAvoidanceSetting() {
        CheckedTextView checkedTextView = (CheckedTextView) findViewById(R.id.setting_alley_avoidance);
        checkedTextView.setChecked(Settings.alleyAvoidance);
        checkedTextView.setOnClickListener(this);
    }

    private void initSortOrderSetting() {
        CheckedTextView checkedTextView = (CheckedTextView) findViewById(R.id.setting_sort_order);
        // The check shows the inverse of Settings.sortOrder, so checked means sortOrder is false.
        // onClick flips it back when saving.
        checkedTextView.setChecked(!Settings.sortOrder);
        checkedTextView.setOnClickListener(this);
    }

    private void initUseMockSetting() {
        CheckedTextView checkedTextView = (CheckedTextView) findViewById(R.id.setting_use_mock);
        checkedTextView.setChecked(Settings.useMock);
        checkedTextView.setOnClickListener(this);
    }

    private void initDistanceSetting() {
        EditText distance = (EditText) findViewById(R.id.setting_distance);
        distance.setText("" + Settings.distance);
        distance.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Parses and saves on every keystroke. Typing "1.5" saves 1.0 after "1" and after
                // "1.", then 1.5. Text that does not parse, such as an empty field, throws and is
                // ignored, so the last valid value stays.
                try {
                    Settings.distance = Float.parseFloat(s.toString());
                    AppSharedPreferences.getInstance(getApplicationContext()).saveDistance();
                } catch (Exception e) {}
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void showTransportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The order of this array fixes which transport type each dialog row index stands for,
        // both in getView and in the click handler.
        final int[] items = new int[] { Settings.TRANSPORT_MOTOR, Settings.TRANSPORT_CAR, Settings.TRANSPORT_TRUCK, Settings.TRANSPORT_WALK };
        // The String array only sets the row count to items.length. Each row's text and icon come
        // from items in getView.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_view, new String[items.length]) {
            class ViewHolder {
                ImageView icon;
                TextView title;
            }

            // This single holder field is reassigned on every getView call, taken from the view's
            // tag when the view is recycled.
            ViewHolder holder;

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = LayoutInflater.from(SettingActivity.this);
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_view, parent, false);
                    holder = new ViewHolder();
                    holder.icon = (ImageView) convertView.findViewById(R.id.view_icon);
                    holder.title = (TextView) convertView.findViewById(R.id.view_title);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.title.setText(Settings.getTransportTextRes(items[position]));
                holder.icon.setImageResource(Settings.getTransportDrawableRes(items[position]));
                return convertView;
            }
        };
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row index and maps directly into items.
                Settings.tranportType = items[which];
                // Looks up the icon through the activity layout so the transport row updates at
                // once, before the value is saved.
                ImageView transportIcon = (ImageView)findViewById(R.id.setting_transport_icon);
                transportIcon.setImageResource(Settings.getTransportDrawableRes(Settings.tranportType));
                AppSharedPreferences.getInstance(getApplicationContext()).saveTransportType();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_transport_type) {
            showTransportDialog();
        } else if (id == R.id.setting_alley_avoidance) {
            CheckedTextView checkedView = (CheckedTextView) v;
            // Toggles first so the value read and saved is the new state.
            checkedView.toggle();
            Settings.alleyAvoidance = checkedView.isChecked();
            AppSharedPreferences.getInstance(getApplicationContext()).saveAlleyAvoidance();
        } else if (id == R.id.setting_use_mock) {
            CheckedTextView checkedView = (CheckedTextView) v;
            checkedView.toggle();
            Settings.useMock = checkedView.isChecked();
            AppSharedPreferences.getInstance(getApplicationContext()).saveUseMock();
        } else if (id == R.id.setting_sort_order) {
            CheckedTextView checkedView = (CheckedTextView) v;
            checkedView.toggle();
            // Stores the inverse of the check, matching how initSortOrderSetting displays
            // sortOrder.
            Settings.sortOrder = !checkedView.isChecked();
            AppSharedPreferences.getInstance(getApplicationContext()).saveSortOrder();
        }
    }
}
