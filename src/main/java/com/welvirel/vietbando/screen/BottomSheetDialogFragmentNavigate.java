/*
 * Bottom-sheet settings menu shown during navigation, themed by Settings.appTheme and closable by
 * touching outside. Each switch, route radio and transport tap writes a static field on Settings,
 * saves it through AppSharedPreferences and, for route or display changes, calls the optional
 * MenuEventHandler. Alley avoidance is a switch with its own tappable row, and pause-GPS is
 * persisted without notifying the host. Initial states are loaded before listeners are attached,
 * and expandFull makes the sheet open at full height.
 */
package com.welvirel.vietbando.screen;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.welvirel.vietbando.AppSharedPreferences;
import com.welvirel.vietbando.R;
import com.welvirel.vietbando.Settings;
import com.welvirel.vietbando.activity.MainActivity;
import com.welvirel.vietbando.widget.metaballmenu.MetaballMenu;

import java.util.ArrayList;

public class BottomSheetDialogFragmentNavigate extends BottomSheetDialogFragment {
    public static final String TAG = "BottomSheetDialogFragmentNavigate";

    /**
     * Optional host callback. Each use is null-checked, so without it changes are saved but no
     * route search or redraw is requested.
     */
    private MenuEventHandler handler;

    /**
     * onFindRoute follows alley, route preference and transport changes. onStatistic carries the
     * traffic switch state, onReRoute comes from the reroute row, and onShowSpeed follows the
     * speed flag.
     */
    public interface MenuEventHandler {
        void onFindRoute();

        void onStatistic(boolean isVisible);

        void onReRoute();

        void onShowSpeed();
    }

    /**
     * setter
     *
     * @param handler handler
     */
    public void setMenuEventHandler(MenuEventHandler handler) {
        // Listeners read this field at event time, so it may be set at any point before the user
        // interacts.
        this.handler = handler;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the dialog attaches the inflated view itself.
        return inflater.inflate(R.layout.dialogfragment_navigate, container, false);
    }

    @Override
    public int getTheme() {
        // The dialog theme follows the app-wide theme held in Settings instead of the fragment
        // default.
        return Settings.appTheme;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Window window = getDialog().getWindow();
        // A transparent background with no dim keeps the navigation map fully visible behind the
        // sheet.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.getDecorView().setBackgroundResource(android.R.color.transparent);
        window.setDimAmount(0.0f);
        // A tap outside the sheet dismisses it.
        getDialog().setCanceledOnTouchOutside(true);
        // Only registers a show listener. The peek height is applied when the dialog appears.
        expandFull();

        final SwitchCompat sw_traffic = (SwitchCompat) view.findViewById(R.id.dlg_main_traffic_statistic_switch);
        final SwitchCompat sw_alley = (SwitchCompat) view.findViewById(R.id.dlg_main_alley_switch);
        final SwitchCompat sw_speed = (SwitchCompat) view.findViewById(R.id.dlg_main_speed_switch);
        final SwitchCompat sw_pauseGPS = (SwitchCompat) view.findViewById(R.id.dlg_pause_gps_switch);
        // Traffic visibility is read from MainActivity, and the other three switches from
        // Settings. The cast assumes a MainActivity host.
        sw_traffic.setChecked(((MainActivity) getActivity()).isStatisticLayerVisible());
        sw_alley.setChecked(Settings.alleyAvoidance);
        sw_speed.setChecked(Settings.showSpeed);
        sw_pauseGPS.setChecked(Settings.pauseGPS);

        // A single listener handles the four switches by view id. It is attached only after the
        // setChecked calls above, so loading the initial states calls no handler.
        CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int id = buttonView.getId();
                final AppSharedPreferences appSharedPreferences = AppSharedPreferences.getInstance(getActivity());
                switch (id) {
                    // The traffic statistic state is forwarded to the handler but not saved here.
                    case R.id.dlg_main_traffic_statistic_switch:
                        if (handler != null) {
                            handler.onStatistic(isChecked);
                        }
                        break;
                    case R.id.dlg_main_speed_switch:
                        // The field is set before saveShowSpeed, which is called without the
                        // value.
                        Settings.showSpeed = isChecked;
                        appSharedPreferences.saveShowSpeed();
                        if (handler != null) {
                            handler.onShowSpeed();
                        }
                        break;
                    case R.id.dlg_main_alley_switch:
                        // Changing alley avoidance changes routing, so a new route search is
                        // requested.
                        Settings.alleyAvoidance = isChecked;
                        appSharedPreferences.saveAlleyAvoidance();
                        if (handler != null) {
                            handler.onFindRoute();
                        }
                        break;
                    case R.id.dlg_pause_gps_switch:
                        // Pause GPS is only saved. No handler method exists for it, so the host
                        // learns of it only through Settings.
                        Settings.pauseGPS = isChecked;
                        appSharedPreferences.savePauseGPS();
                        break;
                }
            }
        };
        sw_alley.setOnCheckedChangeListener(checkedChangeListener);
        sw_traffic.setOnCheckedChangeListener(checkedChangeListener);
        sw_speed.setOnCheckedChangeListener(checkedChangeListener);
        sw_pauseGPS.setOnCheckedChangeListener(checkedChangeListener);

        // When traffic data is hidden, the traffic route option is removed from the layout. Its
        // radio still gets a listener below.
        if (Settings.hideTraffic)
            view.findViewById(R.id.dlg_main_pt_traffic).setVisibility(View.GONE);

        final AppCompatRadioButton fastest_radio = (AppCompatRadioButton) view.findViewById(R.id.dlg_main_pt_fastest_radio);
        final AppCompatRadioButton shortest_radio = (AppCompatRadioButton) view.findViewById(R.id.dlg_main_pt_shortest_radio);
        final AppCompatRadioButton traffic_radio = (AppCompatRadioButton) view.findViewById(R.id.dlg_main_pt_traffic_radio);
        // With a ptRoute matching none of the constants, every radio starts unchecked.
        fastest_radio.setChecked(Settings.ptRoute == Settings.PT_FAST);
        shortest_radio.setChecked(Settings.ptRoute == Settings.PT_SHORT);
        traffic_radio.setChecked(Settings.ptRoute == Settings.PT_TRAFFIC);
        // Row taps toggle the matching switch, which then fires checkedChangeListener. Radio taps
        // save the route preference directly.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                final AppSharedPreferences appSharedPreferences = AppSharedPreferences.getInstance(getActivity());
                switch (id) {
                    case R.id.dlg_main_traffic_statistic:
                        sw_traffic.toggle();
                        break;
                    case R.id.dlg_main_pt_fastest_radio:
                        // Each radio branch saves ptRoute and sets all three radios so only the
                        // chosen one is checked, then asks for a new route.
                        Settings.ptRoute = Settings.PT_FAST;
                        appSharedPreferences.savePtRoute();
                        fastest_radio.setChecked(true);
                        shortest_radio.setChecked(false);
                        traffic_radio.setChecked(false);
                        if (handler != null) {
                            handler.onFindRoute();
                        }
                        break;
                    case R.id.dlg_main_pt_shortest_radio:
                        Settings.ptRoute = Settings.PT_SHORT;
                        appSharedPreferences.savePtRoute();
                        fastest_radio.setChecked(false);
                        shortest_radio.setChecked(true);
                        traffic_radio.setChecked(false);
                        if (handler != null) {
                            handler.onFindRoute();
                        }
                        break;
                    case R.id.dlg_main_pt_traffic_radio:
                        Settings.ptRoute = Settings.PT_TRAFFIC;
                        appSharedPreferences.savePtRoute();
                        fastest_radio.setChecked(false);
                        shortest_radio.setChecked(false);
                        traffic_radio.setChecked(true);
                        if (handler != null) {
                            handler.onFindRoute();
                        }
                        break;
                    case R.id.dlg_main_speed:
                        sw_speed.toggle();
                        break;
                    case R.id.dlg_main_alley:
                        // Toggling the switch leads to the alley case in checkedChangeListener,
                        // which saves the setting and calls onFindRoute.
                        sw_alley.toggle();
                        break;
                    case R.id.dlg_main_reroute:
                        if (handler != null) {
                            handler.onReRoute();
                        }
                        break;
                    case R.id.dlg_main_clear_gps_data:
                        ((MainActivity) getActivity()).getLocationHandler().resetAGPSAssistanceData();
                        break;
                    case R.id.dlg_pause_gps:
                        // The toggle reaches the pause-GPS case in checkedChangeListener, which
                        // stores and saves the flag.
                        sw_pauseGPS.toggle();
                        break;
                }
            }
        };
        view.findViewById(R.id.dlg_main_traffic_statistic).setOnClickListener(listener);
        view.findViewById(R.id.dlg_main_alley).setOnClickListener(listener);
        view.findViewById(R.id.dlg_main_speed).setOnClickListener(listener);
        view.findViewById(R.id.dlg_main_reroute).setOnClickListener(listener);
        view.findViewById(R.id.dlg_main_clear_gps_data).setOnClickListener(listener);
        view.findViewById(R.id.dlg_pause_gps).setOnClickListener(listener);
        fastest_radio.setOnClickListener(listener);
        shortest_radio.setOnClickListener(listener);
        traffic_radio.setOnClickListener(listener);

        final MetaballMenu metaballMenu = (MetaballMenu) view.findViewById(R.id.metaball_menu_transport);
        // Index in this list is the menu position: 0 walk, 1 motor, 2 car, 3 truck. For example,
        // TRANSPORT_TRUCK maps to position 3.
        final ArrayList<Integer> transportTypes = new ArrayList<>();
        transportTypes.add(Settings.TRANSPORT_WALK);
        transportTypes.add(Settings.TRANSPORT_MOTOR);
        transportTypes.add(Settings.TRANSPORT_CAR);
        transportTypes.add(Settings.TRANSPORT_TRUCK);
        // Boxing lets indexOf match by equals. A value not in the list gives -1, which is passed
        // to the menu unchanged.
        metaballMenu.setInitSelectedPosition(transportTypes.indexOf(new Integer(Settings.tranportType)));
        metaballMenu.setMenuClickListener(new MetaballMenu.MetaballMenuClickListener() {
            @Override
            public void onClick(View view, int position) {
                int transportType = transportTypes.get(position);
                // Reselecting the current type is ignored, so no save happens and no route is
                // recomputed.
                if (Settings.tranportType != transportType) {
                    Settings.tranportType = transportTypes.get(position);
                    final AppSharedPreferences appSharedPreferences = AppSharedPreferences.getInstance(getActivity());
                    appSharedPreferences.saveTransportType();
                    if (handler != null) {
                        handler.onFindRoute();
                    }
                }
            }
        });
    }

    /**
     * When the dialog shows, the peek height is set to the sheet's laid-out height, so the
     * collapsed sheet shows all its content.
     */
    private void expandFull() {
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = (FrameLayout) bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) bottomSheet.getParent();
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior.setPeekHeight(bottomSheet.getHeight());
                // Relayout of the coordinator's parent applies the changed peek height right away.
                coordinatorLayout.getParent().requestLayout();

            }
        });
    }
}
