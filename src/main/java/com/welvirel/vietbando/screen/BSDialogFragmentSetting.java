/*
 * Shows a bottom sheet of map settings. onViewCreated reads each control's starting state from
 * static Settings fields and attaches listeners that write the new value back to Settings and then
 * to AppSharedPreferences. Tapping a row toggles its switch, so row taps and direct switch taps
 * both run through the shared checked-change listener. The route preference radios use a click
 * listener, and the transport choice uses the metaball menu listener. Changes that affect the
 * route call handler.onFindRoute, but only if setMenuEventHandler has supplied a handler.
 */
package com.welvirel.vietbando.screen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;

import com.welvirel.vietbando.AppSharedPreferences;
import com.welvirel.vietbando.R;
import com.welvirel.vietbando.Settings;
import com.welvirel.vietbando.activity.MainActivity;
import com.welvirel.vietbando.dbs.CacheDatabase;
import com.welvirel.vietbando.widget.metaballmenu.MetaballMenu;

import java.util.ArrayList;

/**
 * Bottom sheet of map settings. Every change is written to Settings and saved to preferences at
 * once. The handler, when set, is notified of speed, alley, route preference, transport and
 * statistic changes.
 */
public class BSDialogFragmentSetting extends BottomSheetDialogFragment {
    public static final String TAG = "BSDialogFragmentSetting";

    /**
     * May stay null; every callback checks it first, so the sheet still saves settings with no
     * handler.
     */
    private MenuEventHandler handler;

    public void setMenuEventHandler(MenuEventHandler handler) {
        this.handler = handler;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialogfragment_setting, container, false);
    }

    @Override
    public int getTheme() {
        // The theme comes from Settings.appTheme, so it follows whatever that field holds when the
        // dialog is created.
        return Settings.appTheme;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A transparent window background and decor, plus zero dim, keep the map behind the sheet
        // visible and undarkened; touching outside dismisses it.
        final Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);

        window.getDecorView().setBackgroundResource(android.R.color.transparent);
        window.setDimAmount(0);
        getDialog().setCanceledOnTouchOutside(true);

        // bind dialog elements
        final SwitchCompat alley = (SwitchCompat) view.findViewById(R.id.dlg_main_alley_switch);
        final SwitchCompat speed = (SwitchCompat) view.findViewById(R.id.dlg_main_speed_switch);
        final SwitchCompat pauseGPS = (SwitchCompat) view.findViewById(R.id.dlg_main_pause_gps_switch);

        // Starting states are set before any listener is attached, so these setChecked calls
        // neither save preferences nor notify the handler.
        alley.setChecked(Settings.alleyAvoidance);
        speed.setChecked(Settings.showSpeed);
        pauseGPS.setChecked(Settings.pauseGPS);

        // A single listener serves all switches and picks the branch by view id. Each branch
        // assigns the Settings field before calling its no-argument save method.
        CompoundButton.OnCheckedChangeListener onSwitchChanged = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int id = buttonView.getId();
                AppSharedPreferences preferences = AppSharedPreferences.getInstance(getActivity());
                switch (id) {
                    case R.id.dlg_main_speed_switch:
                        Settings.showSpeed = isChecked;
                        preferences.saveShowSpeed();
                        if (handler != null) {
                            // Only the speed display changes, so the handler is told to update
                            // that rather than to search for a new route.
                            handler.onShowSpeed();
                        }
                        break;
                    case R.id.dlg_main_alley_switch:
                        Settings.alleyAvoidance = isChecked;
                        preferences.saveAlleyAvoidance();
                        if (handler != null) {
                            // Alley avoidance changes routing, so the handler is asked to find the
                            // route again.
                            handler.onFindRoute();
                        }
                        break;
                    case R.id.dlg_main_pause_gps_switch:
                        Settings.pauseGPS = isChecked;
                        // The pause GPS setting is saved but sent to no handler.
                        preferences.savePauseGPS();
                        break;
                    case R.id.dlg_main_traffic_statistic_switch:
                        // The traffic statistic state is only passed to the handler; nothing is
                        // stored in Settings or preferences.
                        if (handler != null) {
                            handler.onStatistic(isChecked);
                        }

                }
            }
        };

        alley.setOnCheckedChangeListener(onSwitchChanged);
        speed.setOnCheckedChangeListener(onSwitchChanged);
        pauseGPS.setOnCheckedChangeListener(onSwitchChanged);

        // show/hide pt traffic menu
        if (Settings.hideTraffic) {
            // When Settings.hideTraffic is true, the traffic route option is removed from the
            // layout.
            view.findViewById(R.id.dlg_main_pt_traffic).setVisibility(View.GONE);
        }

        // route preferences
        final AppCompatRadioButton ptFast = (AppCompatRadioButton) view.findViewById(R.id.dlg_main_pt_fastest_radio);
        final AppCompatRadioButton ptShort = (AppCompatRadioButton) view.findViewById(R.id.dlg_main_pt_shortest_radio);
        final AppCompatRadioButton ptTraffic = (AppCompatRadioButton) view.findViewById(R.id.dlg_main_pt_traffic_radio);
        // Exactly one radio starts checked when ptRoute equals one of the three constants; with
        // any other value, none is checked.
        int ptRoute = Settings.ptRoute;
        ptFast.setChecked(ptRoute == Settings.PT_FAST);
        ptShort.setChecked(ptRoute == Settings.PT_SHORT);
        ptTraffic.setChecked(ptRoute == Settings.PT_TRAFFIC);

        // Row clicks call toggle() on their switch, which fires onSwitchChanged and so saves the
        // value and notifies the handler. The radio cases clear the other two themselves so that
        // only the chosen one stays checked.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                AppSharedPreferences preferences = AppSharedPreferences.getInstance(getActivity());

                switch (id) {
                    // main page
                    case R.id.dlg_main_speed:
                        speed.toggle();
                        break;
                    case R.id.dlg_main_alley:
                        alley.toggle();
                        break;
                    case R.id.dlg_main_pause_gps:
                        pauseGPS.toggle();
                        break;
                    case R.id.dlg_main_clear_cache:
                        // Deletes the cached map tiles that are keyed by this host from the tile
                        // cache table.
                        CacheDatabase.deleteFromTilesTable("developers.vietbando.com");
                        break;
                    case R.id.dlg_main_clear_gps_data:
                        ((MainActivity) getActivity()).getLocationHandler().resetAGPSAssistanceData();
                        break;
                    // route
                    case R.id.dlg_main_pt_fastest_radio:
                        // For example, tapping the fastest radio sets ptRoute to PT_FAST, saves
                        // it, leaves only ptFast checked and asks for a new route.
                        Settings.ptRoute = Settings.PT_FAST;
                        preferences.savePtRoute();
                        ptFast.setChecked(true);
                        ptShort.setChecked(false);
                        ptTraffic.setChecked(false);
                        if (handler != null) {
                            handler.onFindRoute();
                        }
                        break;
                    case R.id.dlg_main_pt_shortest_radio:
                        Settings.ptRoute = Settings.PT_SHORT;
                        preferences.savePtRoute();
                        ptFast.setChecked(false);
                        ptShort.setChecked(true);
                        ptTraffic.setChecked(false);
                        if (handler != null) {
                            handler.onFindRoute();
                        }
                        break;
                    case R.id.dlg_main_pt_traffic_radio:
                        Settings.ptRoute = Settings.PT_TRAFFIC;
                        preferences.savePtRoute();
                        ptFast.setChecked(false);
                        ptShort.setChecked(false);
                        ptTraffic.setChecked(true);
                        if (handler != null) {
                            handler.onFindRoute();
                        }
                        break;

                }
            }
        };

        view.findViewById(R.id.dlg_main_alley).setOnClickListener(clickListener);
        view.findViewById(R.id.dlg_main_speed).setOnClickListener(clickListener);
        view.findViewById(R.id.dlg_main_clear_cache).setOnClickListener(clickListener);
        view.findViewById(R.id.dlg_main_clear_gps_data).setOnClickListener(clickListener);
        view.findViewById(R.id.dlg_main_pause_gps).setOnClickListener(clickListener);
        ptFast.setOnClickListener(clickListener);
        ptShort.setOnClickListener(clickListener);
        ptTraffic.setOnClickListener(clickListener);


        MetaballMenu menu = (MetaballMenu) view.findViewById(R.id.metaball_menu_transport);

        // The list order defines the menu positions: position 0 is walk, 1 motor, 2 car and 3
        // truck.
        final ArrayList<Integer> transportTypes = new ArrayList<>();
        transportTypes.add(Settings.TRANSPORT_WALK);
        transportTypes.add(Settings.TRANSPORT_MOTOR);
        transportTypes.add(Settings.TRANSPORT_CAR);
        transportTypes.add(Settings.TRANSPORT_TRUCK);

        // indexOf compares by equals, so if tranportType is TRANSPORT_CAR the menu starts with
        // position 2 selected.
        menu.setInitSelectedPosition(transportTypes.indexOf(new Integer(Settings.tranportType)));
        menu.setMenuClickListener(new MetaballMenu.MetaballMenuClickListener() {
            @Override
            public void onClick(View item, int position) {
                // Maps the tapped position back to its transport constant through the same list,
                // then saves it and asks for a new route.
                Settings.tranportType = transportTypes.get(position);

                AppSharedPreferences preferences = AppSharedPreferences.getInstance(getActivity());
                preferences.saveTransportType();
                if (handler != null) {
                    handler.onFindRoute();
                }
            }
        });
    }

    /**
     * Interface for menu dialog
     */
    public interface MenuEventHandler {
        /**
         * Called after alley avoidance, route preference or transport type changes, once the new
         * value has been saved.
         */
        void onFindRoute();

        /**
         * Called after the speed switch changes and Settings.showSpeed has been saved.
         */
        void onShowSpeed();

        /**
         * Receives the new checked state of the traffic statistic switch.
         */
        void onStatistic(boolean isChecked);

        void onReRoute();
    }
}
