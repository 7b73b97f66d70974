/*
 * Bottom-sheet menu over the main map that sets route and display options: traffic statistics,
 * speed display, alley avoidance, route preference and transport type. Each control writes a
 * static field on Settings, saves it through AppSharedPreferences, then tells the optional
 * MenuEventHandler so the host can redraw or find a new route. Widget states are loaded from
 * Settings and MainActivity before any listener is attached, so the initial values fire no
 * callbacks. The window is made transparent and undimmed, and expandFull makes the sheet open at
 * its full height.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvirel.vietbando.AppSharedPreferences;
import com.welvirel.vietbando.R;
import com.welvirel.vietbando.Settings;
import com.welvirel.vietbando.activity.MainActivity;
import com.welvirel.vietbando.model.POI;
import com.welvirel.vietbando.widget.metaballmenu.MetaballMenu;

import java.util.ArrayList;

public class BottomSheetDialogFragmentMain extends BottomSheetDialogFragment {
    public static final String TAG = "BottomSheetDialogFragmentMain";

    /**
     * Optional host callback. Every call site null-checks it, so events before setMenuEventHandler
     * still update and save Settings but notify no one.
     */
    private MenuEventHandler handler;
    private View mSwapView;

    /**
     * The start and end rows, their title texts and the swap view are assigned only in
     * initRouteInfo.
     */
    private TextView mStartPoint;
    private View mStartPointViewHolder;
    private TextView mEndPoint;
    private View mEndPointViewHolder;

    /**
     * onFindRoute follows any change that affects route choice (alley avoidance, route preference,
     * transport type). onStatistic carries the new switch state, onReRoute comes from the reroute
     * row, and onShowSpeed runs after the showSpeed flag is saved.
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
        // The listeners read this field when an event occurs, so it may be set before or after the
        // view is created.
        this.handler = handler;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the dialog attaches the inflated view itself.
        return inflater.inflate(R.layout.dialogfragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Window window = getDialog().getWindow();
        // A transparent window and decor with zero dim keep the map behind the sheet visible and
        // undarkened.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.getDecorView().setBackgroundResource(android.R.color.transparent);
        window.setDimAmount(0.0f);
        // Only registers a show listener. The resize happens later, when the dialog is shown.
        expandFull();

        final SwitchCompat sw_traffic = (SwitchCompat) view.findViewById(R.id.dlg_main_traffic_statistic_switch);
        final SwitchCompat sw_speed = (SwitchCompat) view.findViewById(R.id.dlg_main_speed_switch);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.alley_avoidance);
        // The traffic switch state comes from the activity rather than Settings. The cast assumes
        // the host activity is a MainActivity.
        sw_traffic.setChecked(((MainActivity) getActivity()).isStatisticLayerVisible());
        checkBox.setChecked(Settings.alleyAvoidance);
        sw_speed.setChecked(Settings.showSpeed);

        // One listener serves all three compound buttons and dispatches on view id. Because it is
        // attached after the setChecked calls above, those initial values do not reach it.
        CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int id = buttonView.getId();
                final AppSharedPreferences appSharedPreferences = AppSharedPreferences.getInstance(getActivity());
                switch (id) {
                    // The traffic statistic state is not persisted here. It is only forwarded to
                    // the handler.
                    case R.id.dlg_main_traffic_statistic_switch:
                        if (handler != null) {
                            handler.onStatistic(isChecked);
                        }
                        break;
                    case R.id.dlg_main_speed_switch:
                        // The static field is assigned before saveShowSpeed, which is called
                        // without the value.
                        Settings.showSpeed = isChecked;
                        appSharedPreferences.saveShowSpeed();
                        if (handler != null) {
                            handler.onShowSpeed();
                        }
                        break;
                    case R.id.alley_avoidance:
                        // Alley avoidance changes routing, so the route is searched again rather
                        // than just redrawn.
                        Settings.alleyAvoidance = isChecked;
                        appSharedPreferences.saveAlleyAvoidance();
                        if (handler != null) {
                            handler.onFindRoute();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        checkBox.setOnCheckedChangeListener(checkedChangeListener);
        sw_traffic.setOnCheckedChangeListener(checkedChangeListener);
        sw_speed.setOnCheckedChangeListener(checkedChangeListener);

        final AppCompatRadioButton fastest_radio = (AppCompatRadioButton) view.findViewById(R.id.dlg_main_pt_fastest_radio);
        final AppCompatRadioButton shortest_radio = (AppCompatRadioButton) view.findViewById(R.id.dlg_main_pt_shortest_radio);
        final AppCompatRadioButton traffic_radio = (AppCompatRadioButton) view.findViewById(R.id.dlg_main_pt_traffic_radio);
        // If ptRoute equals none of the three constants, all radios start unchecked.
        fastest_radio.setChecked(Settings.ptRoute == Settings.PT_FAST);
        shortest_radio.setChecked(Settings.ptRoute == Settings.PT_SHORT);
        traffic_radio.setChecked(Settings.ptRoute == Settings.PT_TRAFFIC);
        // Handles taps on row containers and radios. Row taps toggle their switch, which fires
        // checkedChangeListener, so tapping the row and tapping the switch end in the same
        // handling.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                final AppSharedPreferences appSharedPreferences = AppSharedPreferences.getInstance(getActivity());
                switch (id) {
                    case R.id.dlg_main_traffic_statistic:
                        // toggle() triggers onCheckedChanged, which calls handler.onStatistic. No
                        // handler call is needed here.
                        sw_traffic.toggle();
                        break;
                    case R.id.dlg_main_pt_fastest_radio:
                        // Each radio branch saves ptRoute, then sets all three radios explicitly
                        // so exactly one stays checked, then asks for a new route.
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
                    case R.id.dlg_main_reroute:
                        if (handler != null) {
                            handler.onReRoute();
                        }
                        break;
                    case R.id.dlg_main_clear_gps_data:
                        ((MainActivity) getActivity()).getLocationHandler().resetAGPSAssistanceData();
                        break;
                }
            }
        };
        view.findViewById(R.id.dlg_main_traffic_statistic).setOnClickListener(listener);
        view.findViewById(R.id.dlg_main_speed).setOnClickListener(listener);
        view.findViewById(R.id.dlg_main_reroute).setOnClickListener(listener);
        view.findViewById(R.id.dlg_main_clear_gps_data).setOnClickListener(listener);
        fastest_radio.setOnClickListener(listener);
        shortest_radio.setOnClickListener(listener);
        traffic_radio.setOnClickListener(listener);

        final MetaballMenu metaballMenu = (MetaballMenu) view.findViewById(R.id.metaball_menu_transport);
        // List order defines the menu positions: 0 walk, 1 motor, 2 car, 3 truck. For example,
        // tranportType equal to TRANSPORT_CAR gives index 2.
        final ArrayList<Integer> transportTypes = new ArrayList<>();
        transportTypes.add(Settings.TRANSPORT_WALK);
        transportTypes.add(Settings.TRANSPORT_MOTOR);
        transportTypes.add(Settings.TRANSPORT_CAR);
        transportTypes.add(Settings.TRANSPORT_TRUCK);
        // Boxing makes indexOf compare by equals. A type missing from the list yields -1, which is
        // passed to the menu as is.
        metaballMenu.setInitSelectedPosition(transportTypes.indexOf(new Integer(Settings.tranportType)));
        metaballMenu.setMenuClickListener(new MetaballMenu.MetaballMenuClickListener() {
            @Override
            public void onClick(View view, int position) {
                int transportType = transportTypes.get(position);
                // Tapping the already selected type does nothing, with no save and no route
                // search.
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
     * On show, the peek height is set to the sheet's current height, so the collapsed state
     * already shows the whole sheet. The height is read at show time, after the sheet has been
     * laid out.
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
                // Asks the coordinator's parent to lay out again so the new peek height takes
                // effect at once.
                coordinatorLayout.getParent().requestLayout();

            }
        });
    }

    /**
     * Finds the start row, end row and swap view. If the MainScreen fragment is attached, it reads
     * the start and end POIs from its route annotation data.
     */
    private void initRouteInfo(View view) {
        mStartPointViewHolder = view.findViewById(R.id.start_point);
        mStartPoint = (TextView) mStartPointViewHolder.findViewById(R.id.start_point_title);
        mEndPointViewHolder = view.findViewById(R.id.end_point);
        mEndPoint = (TextView) mEndPointViewHolder.findViewById(R.id.end_point_title);
        mSwapView = view.findViewById(R.id.view_swap);

        // findFragmentByTag returns null when no MainScreen is attached under that tag, and the
        // POI lookup is then skipped.
        final MainScreen mainScreen = (MainScreen) getFragmentManager().findFragmentByTag(MainScreen.TAG);
        if (mainScreen != null) {
            POI startPoint = mainScreen.getAnnoRoute().getData().startPoint;
            POI endPoint = mainScreen.getAnnoRoute().getData().endPoint;
        }
    }
}
