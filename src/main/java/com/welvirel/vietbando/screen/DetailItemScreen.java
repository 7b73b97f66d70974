/*
 * Shows the details of one POI handed in through setData, or a loading view when none has been
 * given. The layout is filled once in onViewCreated: title, a "set as endpoint" row, a favorite
 * row, address and phone rows, with website and email hidden. The endpoint row finds MainScreen by
 * its tag and asks it to route to this POI. showDialogAddFavorite asks for a saved name and stores
 * the POI in Realm as a favorite unless a favorite with the same vietbandoid already exists.
 */
package com.welvirel.vietbando.screen;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirel.vietbando.R;
import com.welvirel.vietbando.model.POI;
import com.welvirel.vietbando.model.POIModel;

import io.realm.Realm;

public class DetailItemScreen extends Fragment {
    public static final String TAG = "com.welvirel.vietbando.screen.DetailItemScreen";

    private POI mData;
    private ItemViewHolder mDistanceHolder;
    private ItemViewHolder mAddressHolder;
    private ItemViewHolder mPhoneHolder;
    private ItemViewHolder mWebsiteHolder;
    private ItemViewHolder mEmailHolder;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_detail, container, false);
    }

    /**
     * Must be called before the view is created. initAllView reads mData only from onViewCreated,
     * so data set later is not shown until the view is built again.
     */
    public void setData(POI data) {
        this.mData = data;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initAllView(view);
    }

    private void initAllView(View view) {
        View detailView = view.findViewById(R.id.poi_detail_view);
        View loadingView = view.findViewById(R.id.poi_detail_loading);
        // With no POI, only the loading view is shown, and none of the row holders are created.
        if (mData == null) {
            detailView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        } else {

            loadingView.setVisibility(View.GONE);
            detailView.setVisibility(View.VISIBLE);
            TextView titleView = (TextView) view.findViewById(R.id.poi_detail_title);
            titleView.setText(mData.name);

            ItemViewHolder setEndPoint = new ItemViewHolder(view.findViewById(R.id.poi_detail_set_endpoint));
            setEndPoint.setIcon(R.drawable.marker_end_point_50dp);
            setEndPoint.setTitle(R.string.text_set_as_endpoint);
            setEndPoint.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cast needs a MainScreen registered under MainScreen.TAG in the
                    // activity's support fragment manager. Otherwise the lookup yields null and
                    // the calls below fail.
                    MainScreen mainScreen = (MainScreen) getActivity().getSupportFragmentManager().findFragmentByTag(MainScreen.TAG);
                    mainScreen.setEndPOI(mData);
                    mainScreen.findRoute();
                }
            });

            ItemViewHolder addRemoveFavorite = new ItemViewHolder(view.findViewById(R.id.poi_detail_add_favorite));
            addRemoveFavorite.setTitle(R.string.text_add_favorite);
            addRemoveFavorite.setVisibility(View.VISIBLE);
            addRemoveFavorite.setIcon(R.drawable.ic_star_24dp);
            addRemoveFavorite.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(getActivity(),"not available",Toast.LENGTH_SHORT).show();
                }
            });

            mAddressHolder = new ItemViewHolder(view.findViewById(R.id.poi_detail_address));
            mAddressHolder.setIcon(R.drawable.ic_address_blue_22dp);
            mAddressHolder.setTitle(mData.getAddressShort());

            mPhoneHolder = new ItemViewHolder(view.findViewById(R.id.poi_detail_phone));
            mPhoneHolder.setIcon(R.drawable.ic_phone_blue_22dp);
            // The phone row is hidden when the phone is null or empty. Address always gets a row.
            if (mData.phone != null && !mData.phone.isEmpty()) {
                mPhoneHolder.setTitle(mData.phone);
            } else {
                mPhoneHolder.setVisibility(View.GONE);
            }

            mAddressHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            View viewDetailTitle = view.findViewById(R.id.view_detail_title);
            // findViewById returns null when the inflated layout lacks this id, so the listener is
            // attached only when the view exists.
            if (viewDetailTitle != null) {
                viewDetailTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
            mWebsiteHolder = new ItemViewHolder(view.findViewById(R.id.poi_detail_website));
            mEmailHolder = new ItemViewHolder(view.findViewById(R.id.poi_detail_email));

            // Both rows are built but hidden for every POI.
            mWebsiteHolder.setVisibility(View.GONE);
            mEmailHolder.setVisibility(View.GONE);
        }
    }

    private void showDialogAddFavorite() {

        final EditText edtText = new EditText(getActivity());
        edtText.setText(mData.name);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dlg_add_favorite_title)
                .setMessage(R.string.dlg_add_favorite_message)
                .setView(edtText)
                .setNegativeButton(R.string.dlg_negative_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setPositiveButton(R.string.dlg_add_favorite_positive_button, null);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton returns the button only once the dialog is shown, which is why this
                // runs in the show listener.
                Button positiveButton = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);

                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String savedName = edtText.getText().toString();

                        // change some info
                        mData.savedName = savedName;
                        // Stores the bookmark time in milliseconds since the epoch.
                        mData.bookmarkedDate = System.currentTimeMillis();
                        mData.isFavorite = true;

                        // save to realm
                        Realm realm = Realm.getDefaultInstance();
                        // isFavorite has just been set to true, so this finds an existing favorite
                        // for the same vietbandoid.
                        POIModel oldModel = realm.where(POIModel.class).equalTo("vietbandoid", mData.vietbandoid).equalTo("isFavorite", mData.isFavorite).findFirst();
                        if (oldModel != null) {
                            // On a duplicate, a toast is shown and the dialog stays open for the
                            // user to cancel.
                            Toast.makeText(getActivity(), R.string.toast_add_favorite_exist, Toast.LENGTH_SHORT).show();
                        } else {
                            // The copy runs inside a transaction; copyToRealmOrUpdate writes over
                            // a stored object with the same primary key.
                            realm.beginTransaction();
                            POIModel model = new POIModel(mData);
                            realm.copyToRealmOrUpdate(model);
                            realm.commitTransaction();
                            // The dialog closes only after a successful save.
                            dialog.dismiss();
                        }

                        // Closes the Realm instance opened above on both paths.
                        realm.close();
                    }
                });
            }
        });

        dialog.show();
    }
}
