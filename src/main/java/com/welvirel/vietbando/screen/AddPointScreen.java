/*
 * A fragment screen for creating a map point or editing one the user owns. It shows the point's
 * address fields, a category spinner, photo and logo thumbnails and a fixed map preview, then
 * sends the result to the server. Callers first seed the point through setData, createNewPoint or
 * setNewLocation; show(true) then copies it into the form through bindData and bindSpinner. Lookup
 * and store-media tasks fill fields asynchronously and rebind when their replies arrive. On
 * confirm, saveChangesToPOI writes the form into poi, an add or update task runs, media upload,
 * MainScreen saves the point and the fragment removes itself.
 */
package com.welvirel.vietbando.screen;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirel.vietbando.App;
import com.welvirel.vietbando.R;
import com.welvirel.vietbando.Settings;
import com.welvirel.vietbando.activity.MainActivity;
import com.welvirel.vietbando.adapter.CategoryManager;
import com.welvirel.vietbando.dbs.CityDB;
import com.welvirel.vietbando.model.Category;
import com.welvirel.vietbando.model.POI;
import com.welvirel.vietbando.model.POIModel;
import com.welvirel.vietbando.model.POIStore;
import com.welvirel.vietbando.model.Result;
import com.welvirel.vietbando.task.add_point.AddMediaTask;
import com.welvirel.vietbando.task.add_point.AddPointTask;
import com.welvirel.vietbando.task.add_point.ResultAddPoint;
import com.welvirel.vietbando.task.add_point.UpdatePointTask;
import com.welvirel.vietbando.task.get_store.GetStoreMediaTask;
import com.welvirel.vietbando.task.get_store.ParamsGetStoreDetail;
import com.welvirel.vietbando.task.get_store.ResultGetStoreMedia;
import com.welvirel.vietbando.task.what_here.ParamsWhatHere;
import com.welvirel.vietbando.task.what_here.ResultWhatIsHere;
import com.welvirel.vietbando.task.what_here.WhatHereTask;
import com.welvirel.vietbando.utils.AppUtils;
import com.welvirel.vietbando.utils.TrimSign;
import com.welvirel.vietbando.widget.FlowLayout;
import com.welvirel.vietbando.widget.LoaderListener;
import com.welvirel.vietbando.widget.touchgallery.FilePagerAdapter;
import com.welvirel.vietbando.widget.touchgallery.GalleryViewPager;
import com.welvirel.vietbando.widget.touchgallery.UrlPagerAdapter;
import com.vietbando.vietbandosdk.annotations.MarkerOptions;
import com.vietbando.vietbandosdk.camera.CameraUpdateFactory;
import com.vietbando.vietbandosdk.geometry.LatLng;
import com.vietbando.vietbandosdk.maps.MapView;
import com.vietbando.vietbandosdk.maps.OnMapReadyCallback;
import com.vietbando.vietbandosdk.maps.VietbandoMap;

import io.realm.Realm;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddPointScreen extends Fragment {
    public static final String TAG = "AddPointScreen";
    private static final String ICON_ID_SELECTED = "marker_selected_icon";

    /**
     * The point being edited. setData stores a new POI built from the caller's, createNewPoint
     * creates one, and WhatHereTask replies may replace it. refreshMap, saveChangesToPOI and
     * onConfirm use it without a null check, so it must be set before the view is shown or
     * confirmed.
     */
    private POI poi;

    private View scrollView;
    private EditText name, description,
                    number, street,
                    phoneNumber, otherCategory;
    private AutoCompleteTextView ward, district, province;

    private FlowLayout storeImageContainer;

    /**
     * Local paths of photos picked for upload, in order. The thumbnail for element i is child i +
     * 2 of imageContainer, because the container's first two children are fixed views that
     * bindData never removes. Every delete updates both together so the indexes stay aligned.
     */
    private ArrayList<String> mPhotos = new ArrayList<>();
    /**
     * Set only by createNewPoint. When it is true at map-ready time, tapping the preview map lets
     * the user pick the location again.
     */
    private boolean isAddNew = false;

    private FlowLayout imageContainer;
    private ImageView addImage;
    private View btnBack, btnSave, btnConfirm;

    private Spinner categorySpinner;

    private MapView mapView;

    /**
     * File path handed to the camera intent in callCamera. It is saved across recreation so the
     * result for request code 7 can still be found.
     */
    private String mPhotoPath;
    /**
     * Routes the next picked image: true sends it to the logo slot (mLogoPath), false appends it
     * to mPhotos. Whichever add button was tapped sets it.
     */
    private boolean mIsLogo = false;
    private ImageView mLogoView;
    /**
     * Local path of a newly picked logo, uploaded with the add or update task. It is reset to ""
     * after a successful upload.
     */
    private String mLogoPath;

    /**
     * While this is set and not cancelled, doAddPoint returns at once, which blocks a second
     * submit. Its callbacks set it back to null.
     */
    private AddPointTask mTask;
    private UpdatePointTask mUpdateTask;
    private ProgressDialog progressDialog;

    /**
     * Server ids, as strings, of existing store media the user deleted. They are sent with
     * UpdatePointTask and reset after a successful update.
     */
    private ArrayList<String> mDeletedMedia = new ArrayList<>();

    /**
     * Existing media of the user's own store, fetched in setData. List index i matches child i of
     * storeImageContainer, and the logo entry is moved out of the list into mStoreLogo.
     */
    private ResultGetStoreMedia mStoreMedia;
    private ResultGetStoreMedia.StoreMedia mStoreLogo;

    /**
     * Set once the map view reports ready. refreshMap uses it directly, so calls made before that
     * callback would find it null.
     */
    private VietbandoMap mMap;

    private View galleryContainer;
    private View btnDeleteImg, btnHideGallery;
    private GalleryViewPager galleryPager;

    Toolbar mToolbar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_point, container, false);
    }

    /**
     * Looks up the form views and wires the toolbar, back, confirm, image and logo buttons. It
     * also starts the preview map and attaches the place-name autocomplete adapters. With no saved
     * state, the screen is shown here; otherwise onRestoreInstanceState shows it if it was
     * visible, so the two paths never both call show(true).
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mToolbar = (Toolbar) view.findViewById(R.id.ap_toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The title depends on whether poi is the user's own point, so setData must run before the
        // view is created for the update title to appear.
        if(poi != null && poi.isMine)
            setToolbarTitle(R.string.title_point_update);
        else
            setToolbarTitle(R.string.title_point_add);

        name = (EditText)view.findViewById(R.id.edit_point_name);
        description = (EditText)view.findViewById(R.id.edit_point_description);
        number = (EditText)view.findViewById(R.id.edit_point_number);
        phoneNumber = (EditText)view.findViewById(R.id.edit_point_phone);
        street = (EditText)view.findViewById(R.id.edit_point_street);
        ward = (AutoCompleteTextView)view.findViewById(R.id.edit_point_ward);
        district = (AutoCompleteTextView)view.findViewById(R.id.edit_point_district);
        province = (AutoCompleteTextView)view.findViewById(R.id.edit_point_province);
        otherCategory = (EditText)view.findViewById(R.id.edit_point_other_category);
        btnBack = view.findViewById(R.id.edit_point_back);
        btnConfirm = view.findViewById(R.id.edit_point_confirm);
        imageContainer = (FlowLayout)view.findViewById(R.id.edit_point_add_image_container);
        mLogoView = (ImageView)view.findViewById(R.id.edit_point_add_logo);
        storeImageContainer = (FlowLayout)view.findViewById(R.id.edit_point_store_image_container);
        galleryContainer = view.findViewById(R.id.gallery_container);
        btnDeleteImg = view.findViewById(R.id.gallery_delete);
        btnHideGallery = view.findViewById(R.id.gallery_back);
        galleryPager = (GalleryViewPager)view.findViewById(R.id.gallery_pager);
        mapView = (MapView) view.findViewById(R.id.edit_point_map_view);
        mapView.onCreate(savedInstanceState);

        // The style URL is the host, the style name, "/" and the token joined in that order.
        mapView.setStyleUrl(Settings.styleHost + Settings.styleName + "/" + Settings.token);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(VietbandoMap vietbandoMap) {
                // The map becomes visible only once it is ready, and refreshMap then draws the
                // marker at the current poi location.
                mapView.setVisibility(View.VISIBLE);
                mMap = vietbandoMap;
                refreshMap();
                // The click listener is attached only if createNewPoint ran before the map was
                // ready. The inner check also drops taps if isAddNew becomes false later.
                if(isAddNew) {
                    vietbandoMap.setOnMapClickListener(new VietbandoMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(@NonNull LatLng latLng) {
                            if(!isAddNew)
                                return;
                            // Typed values are stored into poi before the screen hides, so they
                            // survive while the user picks a spot. MainScreen is then asked to
                            // select the point's current location.
                            saveChangesToPOI();
                            AddPointScreen.this.show(false);
                            hideSurface(true);
                            ((MainScreen)getFragmentManager().findFragmentByTag(MainScreen.TAG)).selectPoint(poi.geoPoint());
                        }
                    });
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConfirm();
            }
        });

        categorySpinner = (Spinner)view.findViewById(R.id.edit_point_category);

        addImage = (ImageView) view.findViewById(R.id.edit_point_add_image);
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsLogo = false;
                onAddImageClick();
            }
        });

        if(savedInstanceState == null) {
            show(true);
        }

        // Restoring replaces poi, mPhotoPath and mPhotos with the saved values and may show the
        // screen. Store media that setData fetched before this view existed are bound right after.
        onRestoreInstanceState(savedInstanceState);
        if(mStoreMedia != null) {
            bindLogo(mStoreLogo);
            bindStoreMedia(mStoreMedia);
        }

        scrollView = view.findViewById(R.id.edit_point_scrollview);
        // Touching the scroll area hides the soft keyboard for the focused field. Returning false
        // lets the scroll view still handle the touch.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(view.findFocus() != null) {
                    ((MainActivity)getActivity()).hideKeyboard(view.findFocus());
                }
                return false;
            }
        });

        initGallery();

        // Each place field gets its own adapter. The third argument becomes the type passed to
        // CityDB.searchStringHC, so the province, district and ward fields search with 0, 2 and 3.
        HCAdapter provinceAdapter = new HCAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, 0);
        province.setAdapter(provinceAdapter);

        HCAdapter districtAdapter = new HCAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, 2);
        district.setAdapter(districtAdapter);

        HCAdapter wardAdapter = new HCAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, 3);
        ward.setAdapter(wardAdapter);

        // The logo wrapper and the add-image button both call onAddImageClick and differ only in
        // mIsLogo. checkAndAddPhoto reads that flag when the picked image returns.
        view.findViewById(R.id.edit_point_add_logo_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsLogo = true;
                onAddImageClick();
            }
        });
    }

    private void setToolbarTitle(int resid) {
        mToolbar.setTitle(resid);
    }

    /**
     * Redraws the preview: it clears old markers, places one marker at poi, and disables all
     * gestures so the map stays a fixed preview. The camera then moves to zoom 18 with a 0 ms
     * ease, which jumps at once. Both mMap and poi must be set.
     */
    private void refreshMap() {
        MarkerOptions markerOptions = new MarkerOptions().position(poi.geoPoint());
        mMap.clear();
        mMap.addMarker(markerOptions);
        mMap.getUiSettings().setAllGesturesEnabled(false);
        mMap.easeCamera(CameraUpdateFactory.newLatLngZoom(poi.geoPoint(), 18), 0);
    }

    /**
     * The gallery delete button opens the no-argument showDeleteImageDialog, which acts on
     * whatever image the pager is showing.
     */
    private void initGallery() {
        btnHideGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGallery(false);
            }
        });

        btnDeleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteImageDialog();
            }
        });
    }

    /**
     * Deletes a thumbnail chosen by long press. For local photos, position in mPhotos maps to
     * child position + 2 of imageContainer. For store media, the server id is recorded in
     * mDeletedMedia before the entry is dropped, and the position maps straight to
     * storeImageContainer. Example: deleting store image 1 records its id, then removes list
     * element 1 and child 1.
     */
    private void showDeleteImageDialog(final boolean isStoreMedia, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dlg_delete_image_title)
                .setPositiveButton(R.string.dlg_delete_image_positive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if(!isStoreMedia) {
                            mPhotos.remove(position);
                            imageContainer.removeViewAt(position + 2);
                        }
                        else {
                            mDeletedMedia.add(""+mStoreMedia.list.get(position).id);
                            mStoreMedia.list.remove(position);
                            storeImageContainer.removeViewAt(position);
                        }
                    }
                })
                .setNegativeButton(R.string.dlg_negative_button, null);
        builder.show();
    }

    /**
     * Deletes the image the full-screen gallery is showing; the adapter type tells which list it
     * came from. For local photos the adapter is notified after the removal. For store media, a
     * new UrlPagerAdapter is built from the remaining paths. When the last image of either kind
     * goes, the gallery closes.
     */
    private void showDeleteImageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dlg_delete_image_title)
                .setPositiveButton(R.string.dlg_delete_image_positive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        UrlPagerAdapter urlAdapter;
                        FilePagerAdapter fileAdapter;

                        PagerAdapter adapter = galleryPager.getAdapter();
                        if(adapter instanceof FilePagerAdapter) {
                            int currentItem = galleryPager.getCurrentItem();
                            mPhotos.remove(currentItem);
                            // Same offset as elsewhere: gallery item i is mPhotos element i and
                            // imageContainer child i + 2.
                            imageContainer.removeViewAt(currentItem + 2);
                            fileAdapter = (FilePagerAdapter) adapter;
                            if(adapter != null) {
                                if(mPhotos.isEmpty())
                                    showGallery(false);
                                else
                                    fileAdapter.notifyDataSetChanged();
                            }
                        } else if (adapter instanceof UrlPagerAdapter){
                            int currentItem = galleryPager.getCurrentItem();
                            // The id goes into mDeletedMedia so the next update request removes
                            // the media on the server.
                            mDeletedMedia.add(""+mStoreMedia.list.get(currentItem).id);
                            mStoreMedia.list.remove(currentItem);
                            storeImageContainer.removeViewAt(currentItem);
                            List<String> paths = new ArrayList<>();
                            for (ResultGetStoreMedia.StoreMedia media : mStoreMedia.list) {
                                paths.add(media.path);
                            }
                            if(paths.isEmpty())
                                showGallery(false);
                            else {
                                urlAdapter = new UrlPagerAdapter(getActivity(), paths);
                                galleryPager.setAdapter(urlAdapter);
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.dlg_negative_button, null);
        builder.show();
    }

    /**
     * Opening always shows local photos through a FilePagerAdapter. Closing detaches the adapter
     * and hides the container, and onBackPressed checks that visibility to decide whether back
     * only closes the gallery.
     */
    private void showGallery(boolean isShow) {
        if(isShow) {
            FilePagerAdapter adapter = new FilePagerAdapter(getActivity(), mPhotos);
            galleryPager.setAdapter(adapter);
            galleryContainer.setVisibility(View.VISIBLE);
        } else {
            galleryPager.setAdapter(null);
            galleryContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the gallery on the existing store media, using each entry's path. It does nothing if
     * no media list was fetched.
     */
    private void showGalleryStoreMedia() {
        if(mStoreMedia == null || mStoreMedia.list == null)
            return;
        List<String> paths = new ArrayList<>();
        for (ResultGetStoreMedia.StoreMedia media : mStoreMedia.list) {
            paths.add(media.path);
        }
        UrlPagerAdapter adapter = new UrlPagerAdapter(getActivity(), paths);
        galleryPager.setAdapter(adapter);
        galleryContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Starts a new point at the tapped location and asks WhatHereTask what is there. On a
     * successful reply, the returned POI replaces poi but keeps the tapped coordinates, so the
     * marker stays where the user tapped. A failed reply or an error leaves the bare point in
     * place.
     */
    public void createNewPoint(LatLng latLng) {
        this.isAddNew = true;
        poi = new POI();
        poi.setGeoPoint(latLng);

        ParamsWhatHere paramsWhatHere = new ParamsWhatHere();
        paramsWhatHere.latitude = latLng.getLatitude();
        paramsWhatHere.longitude = latLng.getLongitude();

        WhatHereTask task = new WhatHereTask(paramsWhatHere, new LoaderListener() {
            @Override
            public void onSuccess(Result result) {
                if(result == null || !result.isSuccess)
                    return;
                try {
                    // A reply of another Result type throws here and is only printed, leaving poi
                    // unchanged.
                    ResultWhatIsHere resultWhatIsHere = (ResultWhatIsHere) result;
                    resultWhatIsHere.poi.latitude = poi.latitude;
                    resultWhatIsHere.poi.longitude = poi.longitude;
                    poi = resultWhatIsHere.poi;
                    bindData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onError(Exception e) {

            }
        });
        task.execute();
    }

    /**
     * Moves the existing point. The coordinates change at once, and when the lookup reply arrives
     * only district, number, province, room, street and ward are overwritten, so the name, phone
     * and category stay. With no point yet, it falls back to createNewPoint.
     */
    public void setNewLocation(LatLng latLng) {
        if(poi != null) {
            ParamsWhatHere paramsWhatHere = new ParamsWhatHere();
            paramsWhatHere.latitude = latLng.getLatitude();
            paramsWhatHere.longitude = latLng.getLongitude();
            poi.setGeoPoint(latLng);

            WhatHereTask task = new WhatHereTask(paramsWhatHere, new LoaderListener() {
                @Override
                public void onSuccess(Result result) {
                    if (result == null || !result.isSuccess)
                        return;
                    try {
                        ResultWhatIsHere resultWhatIsHere = (ResultWhatIsHere) result;
                        poi.district = resultWhatIsHere.poi.district;
                        poi.number = resultWhatIsHere.poi.number;
                        poi.province = resultWhatIsHere.poi.province;
                        poi.room = resultWhatIsHere.poi.room;
                        poi.street = resultWhatIsHere.poi.street;
                        poi.ward = resultWhatIsHere.poi.ward;
                        bindData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoading() {

                }

                @Override
                public void onError(Exception e) {

                }
            });
            task.execute();
        } else {
            createNewPoint(latLng);
        }
        // refreshMap runs before the lookup reply, so the marker moves at once; the map must
        // already be ready.
        refreshMap();
    }

    /**
     * Copies location, address parts and category code from an already resolved POI into the
     * current one, with no lookup. Name, phone, photos and other fields stay. With no current
     * point, the given POI goes through setData instead.
     */
    public void setNewLocation(POI poi) {
        if(this.poi != null) {
            this.poi.district = poi.district;
            this.poi.latitude = poi.latitude;
            this.poi.longitude = poi.longitude;
            this.poi.number = poi.number;
            this.poi.province = poi.province;
            this.poi.room = poi.room;
            this.poi.street = poi.street;
            this.poi.ward = poi.ward;
            this.poi.categorycode = poi.categorycode;
        } else {
            setData(poi);
        }
        refreshMap();
    }

    /**
     * Stores a new POI built from the caller's. hasID records whether the point had a vietbandoid
     * before saveChangesToPOI might generate one. For the user's own stores with a guid, the
     * existing media are fetched and then bound.
     */
    public void setData(POI poi) {
        this.poi = new POI(poi);

        if(this.poi.vietbandoid == null || this.poi.vietbandoid.isEmpty())
            this.poi.hasID = false;
        else
            this.poi.hasID = true;

        // Cleared first so onViewCreated does not bind media from an earlier store before the new
        // reply arrives.
        mStoreMedia = null;
        if(poi.isMine && poi.guid != null && !poi.guid.isEmpty()) {
            ParamsGetStoreDetail input = new ParamsGetStoreDetail();
            input.storeGuid = poi.guid;
            GetStoreMediaTask task = new GetStoreMediaTask(input, new LoaderListener() {
                @Override
                public void onSuccess(Result result) {
                    mStoreMedia = (ResultGetStoreMedia) result;
                    if(mStoreMedia != null && mStoreMedia.list != null) {
                        // media of type 2 is the store logo; it is kept apart from the photo list
                        for (int i = 0; i < mStoreMedia.list.size(); i++) {
                            ResultGetStoreMedia.StoreMedia media = mStoreMedia.list.get(i);
                            if(media.type == 2) {
                                // Decrementing i keeps the loop from skipping the element that
                                // slides into slot i. Example: for [photo, logo, photo], at i = 1
                                // the logo is removed and i drops to 0. The loop's increment then
                                // checks slot 1, which now holds the last photo.
                                mStoreMedia.list.remove(i--);
                                mStoreLogo = media;
                            }
                        }
                    }
                    // A reply that comes before the view exists is bound in onViewCreated.
                    if(getView() == null)
                        return;
                    bindLogo(mStoreLogo);
                    bindStoreMedia(mStoreMedia);
                }

                @Override
                public void onLoading() {

                }

                @Override
                public void onError(Exception e) {

                }
            });
            task.execute();
        }
    }

    /**
     * Shows or hides this fragment in its own transaction. Showing rebinds the form from poi and
     * builds the category spinner if it has no adapter yet; hiding also hides the keyboard. The
     * map surface follows: on show it becomes a media overlay and visible, on hide it leaves the
     * overlay and is hidden.
     */
    public void show(boolean show) {
        if(show) {
            getFragmentManager().beginTransaction().show(this).commit();
            bindData();
            bindSpinner();
        } else {
            getFragmentManager().beginTransaction().hide(this).commit();
            ((MainActivity)getActivity()).hideKeyboard(((MainActivity)getActivity()).getCurrentFocus());
        }
        showSurface(show);
        hideSurface(!show);
    }

    /**
     * Puts the map surface above or below other media surfaces
     */
    public void showSurface(boolean overlay) {
        ((SurfaceView)mapView.findViewById(R.id.surfaceView)).setZOrderMediaOverlay(overlay);
    }

    /**
     * Hides or shows the map and its surface
     */
    public void hideSurface(boolean hide) {
        // Hiding sets the inner surface to GONE but the map view to INVISIBLE, so the map view
        // keeps its layout space.
        if(hide) {
            mapView.findViewById(R.id.surfaceView).setVisibility(View.GONE);
            mapView.setVisibility(View.INVISIBLE);
        } else {
            mapView.findViewById(R.id.surfaceView).setVisibility(View.VISIBLE);
            mapView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies every form field into poi and sets poi.photos to the mPhotos list itself. A point
     * without a vietbandoid gets one generated here, so callers that need the old id must read it
     * first, as onConfirm does. The free-text category is kept in comment only for groupcode 0,
     * which is the extra entry bindSpinner appends; any other category clears it.
     */
    private void saveChangesToPOI() {
        poi.name = name.getText().toString();
        poi.description = description.getText().toString();
        poi.phone = phoneNumber.getText().toString();
        poi.number = number.getText().toString();
        poi.street = street.getText().toString();
        poi.ward = ward.getText().toString();
        poi.district = district.getText().toString();
        poi.province = province.getText().toString();
        poi.photos = mPhotos;
        if(poi.vietbandoid == null || poi.vietbandoid.isEmpty()) {
            poi.vietbandoid = poi.generateVBDID();
        }
        if(poi.groupcode == 0)
            poi.comment = otherCategory.getText().toString();
        else
            poi.comment = "";
    }

    /**
     * Deletes the locally stored POIModel whose vietbandoid equals id, inside a Realm transaction.
     * Nothing is deleted when no record matches.
     */
    private void deleteFromDB(String id) {
        Realm realm = Realm.getDefaultInstance();
        POIModel poiModel = realm.where(POIModel.class)
                .equalTo("vietbandoid", id)
                .findFirst();
        if(poiModel != null) {
            realm.beginTransaction();
            poiModel.deleteFromRealm();
            realm.commitTransaction();
            realm.close();
        }
    }

    /**
     * Final step of a successful save. saveFavorite stores the point through MainScreen,
     * poi.photos is set to null before MainScreen displays it, then this fragment removes itself.
     * The zoom flag goes straight to MainScreen.showAddedPoint.
     */
    private void showAddedPoint(boolean zoom) {
        saveFavorite();
        MainScreen mainScreen = (MainScreen) getFragmentManager().findFragmentByTag(MainScreen.TAG);
        poi.photos = null;
        if(mainScreen != null) {
            mainScreen.showAddedPoint(poi, zoom);
        }
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * oldId is the vietbandoid the point had before saveChangesToPOI. The AddPointTask reply's
     * value becomes poi.guid, which the media upload needs, so AddMediaTask can only start after
     * this reply. An error shows its message, or a generic failure text, and clears mTask. An
     * unsuccessful reply only dismisses the dialog.
     */
    private void doAddPoint(final String oldId) {
        if(mTask != null && ! mTask.isCancelled())
            return;
        POIStore poiStore = new POIStore(poi);
        mTask = new AddPointTask(poiStore, new LoaderListener() {
            @Override
            public void onLoading() {
                progressDialog = ProgressDialog.show(getActivity(), "", "");
            }

            @Override
            public void onSuccess(Result result) {
                if(progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (result == null || !result.isSuccess)
                    return;

                poi.addStore = true;
                poi.isMine = true;
                poi.guid = ((ResultAddPoint)result).value;

                // Example: a point stored under id A and now saved as id B deletes local record A.
                // With oldId null or empty, as for a brand-new point, nothing is deleted.
                if(oldId != null && !oldId.isEmpty() && ! oldId.equals(poi.vietbandoid)) {
                    deleteFromDB(oldId);
                }

                // The upload runs only when there is a logo path or at least one photo. Otherwise
                // success is reported right away and showAddedPoint gets zoom false.
                if((mLogoPath != null && ! mLogoPath.isEmpty())
                        || (mPhotos != null && ! mPhotos.isEmpty())) {
                    new AddMediaTask(mLogoPath, mPhotos, poi.guid, new LoaderListener() {
                        @Override
                        public void onLoading() {
                            // The add dialog was dismissed above, so a new one opens for the
                            // upload unless one is already showing.
                            if(progressDialog == null || !progressDialog.isShowing()) {
                                progressDialog = ProgressDialog.show(getActivity(), "", "");
                            }
                        }

                        @Override
                        public void onSuccess(Result result) {
                            if(progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            mPhotos = new ArrayList<>();
                            mLogoPath = "";
                            Toast.makeText(getActivity(), R.string.add_point_success, Toast.LENGTH_SHORT).show();
                            showAddedPoint(true);
                        }

                        @Override
                        public void onError(Exception e) {
                            if(progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                        }
                    }).execute();
                } else {
                    Toast.makeText(getActivity(), R.string.add_point_success, Toast.LENGTH_SHORT).show();
                    showAddedPoint(false);
                }

                // Cleared as soon as the media upload starts, not when it finishes.
                mTask = null;
            }

            @Override
            public void onError(Exception e) {
                if(progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                String message = e.getMessage();
                if(message != null && ! message.isEmpty())
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getActivity(), R.string.add_point_fail, Toast.LENGTH_SHORT).show();
                mTask = null;
            }
        });
        mTask.execute(getActivity());
    }

    /**
     * Sends the edited store, new logo path, new photos and deleted media ids in one
     * UpdatePointTask. On success, an old local record is dropped if the id changed, and the
     * pending media state is reset so a later save does not resend it. The screen then closes
     * through showAddedPoint.
     */
    private void doUpdatePoint(final String oldId) {
        if(mUpdateTask != null && !mUpdateTask.isCancelled())
            return;
        POIStore poiStore = new POIStore(poi);
        mUpdateTask = new UpdatePointTask(poiStore, mLogoPath, mPhotos, mDeletedMedia, new LoaderListener() {
            @Override
            public void onLoading() {
                progressDialog = ProgressDialog.show(getActivity(), "", "");
            }

            @Override
            public void onSuccess(Result result) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                poi.addStore = true;

                if(oldId != null && !oldId.isEmpty() && ! oldId.equals(poi.vietbandoid)) {
                    deleteFromDB(oldId);
                }

                mPhotos = new ArrayList<>();
                mLogoPath = "";
                mDeletedMedia = new ArrayList<>();
                showAddedPoint(true);
                Toast.makeText(getActivity(), R.string.update_point_success, Toast.LENGTH_SHORT).show();
                mUpdateTask = null;
            }

            @Override
            public void onError(Exception e) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                String message = e.getMessage();
                if(message != null && ! message.isEmpty())
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getActivity(), R.string.update_point_fail, Toast.LENGTH_SHORT).show();
                mUpdateTask = null;
            }
        });
        mUpdateTask.execute(getActivity());
    }

    /**
     * The old vietbandoid is read first because saveChangesToPOI may generate one. For example, a
     * new point with a null id gets a generated id while oldId stays null, so no local record is
     * deleted later. A missing store token or an empty name stops here with a toast. The user's
     * own points (isMine) are updated; others are added as new stores.
     */
    private void onConfirm() {
        String oldId = poi.vietbandoid;
        saveChangesToPOI();
        if(Settings.storeToken == null || Settings.storeToken.isEmpty()) {
            Toast.makeText(getActivity(), R.string.login_required, Toast.LENGTH_SHORT).show();
            return;
        }
        if(poi.name == null || poi.name.isEmpty()) {
            Toast.makeText(getActivity(), R.string.name_required, Toast.LENGTH_SHORT).show();
            return;
        }

        if(poi.isMine) {
            doUpdatePoint(oldId);
        } else {
            doAddPoint(oldId);
        }
    }

    /**
     * Writes the form into poi again, marks it favorite and hands it to MainScreen.savePOI. It
     * does nothing further if MainScreen is not found.
     */
    private void saveFavorite() {
        saveChangesToPOI();
        poi.isFavorite = true;
        MainScreen mainScreen = (MainScreen) getFragmentManager().findFragmentByTag(MainScreen.TAG);
        if(mainScreen != null) {
            mainScreen.savePOI(poi);
        }
    }

    /**
     * Shows a chooser with gallery, camera and back options, and each choice dismisses it. Where
     * the image ends up is decided later by mIsLogo.
     */
    private void onAddImageClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.dlg_add_image, null, false);
        builder.setView(customView);
        final AlertDialog dlg = builder.create();
        customView.findViewById(R.id.dlg_add_image_from_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromDevice(getActivity());
                dlg.dismiss();
            }
        });
        customView.findViewById(R.id.dlg_add_image_from_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromCamera(getActivity());
                dlg.dismiss();
            }
        });
        customView.findViewById(R.id.dlg_add_image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Entry point for a picked or captured image path. A path already in mPhotos is ignored, so
     * picking the same file twice adds one thumbnail. A logo replaces any earlier logo path and is
     * shown at 60x60 in the logo view.
     */
    public void checkAndAddPhoto(String path) {
        if(! mIsLogo) {
            if (!mPhotos.contains(path)) {
                mPhotos.add(path);
                addPhoto(path);
            }
        } else {
            mLogoPath = path;
            App.imageLoader.setReqSize(60, 60);
            App.imageLoader.displayImage(mLogoPath, mLogoView, true);
        }
    }

    /**
     * Prefers the store's fetched logo and falls back to poi.image. When neither exists, the view
     * is left as it is.
     */
    private void bindLogo(ResultGetStoreMedia.StoreMedia media) {
        if(media != null) {
            App.imageLoader.displayImage(media.path, mLogoView, false);
        } else if(poi.image != null && !poi.image.isEmpty()) {
            App.imageLoader.displayImage(poi.image, mLogoView, false);
        }
    }

    /**
     * Rebuilds one thumbnail per store media entry in list order, sized like the add-image button
     * with 10 dp right and 5 dp bottom margins. Click and long-click read the view's index when
     * the event fires, so indexes stay right after earlier entries are removed.
     */
    private void bindStoreMedia(ResultGetStoreMedia storeMedia) {
        storeImageContainer.removeAllViews();
        final FragmentActivity activity = getActivity();
        if(activity == null)
            return;

        if(storeMedia != null && storeMedia.list != null) {
            for (int i = 0, l = storeMedia.list.size(); i < l; i++) {
                final ResultGetStoreMedia.StoreMedia storePhoto = storeMedia.list.get(i);
                final ImageView imageView = new ImageView(activity);
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(addImage.getLayoutParams());
                params.rightMargin = (int) AppUtils.convertDpToPx(10, activity);
                params.bottomMargin = (int) AppUtils.convertDpToPx(5, activity);
                imageView.setLayoutParams(params);
                imageView.setBackgroundResource(R.drawable.bg_border);
                storeImageContainer.addView(imageView);
                App.imageLoader.setReqSize(60, 60);
                App.imageLoader.displayImage(storePhoto.path, imageView, false);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showGalleryStoreMedia();
                        galleryPager.setCurrentItem(storeImageContainer.indexOfChild(imageView));
                    }
                });
                imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        showDeleteImageDialog(true, storeImageContainer.indexOfChild(imageView));
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Appends a thumbnail for one local photo after the existing ones. A tap opens the file
     * gallery at the child index minus the two fixed children. A long press finds the index by
     * path in mPhotos, so the first entry with that path is the one chosen.
     */
    private void addPhoto(final String uri) {
        final FragmentActivity activity = getActivity();
        final ImageView imageView = new ImageView(activity);
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(addImage.getLayoutParams());
        params.rightMargin = (int) AppUtils.convertDpToPx(10, activity);
        params.bottomMargin = (int) AppUtils.convertDpToPx(5, activity);
        imageView.setLayoutParams(params);
        imageView.setBackgroundResource(R.drawable.bg_border);
        imageContainer.addView(imageView);
        App.imageLoader.setReqSize(60, 60);
        App.imageLoader.displayImage(uri, imageView, true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGallery(true);
                galleryPager.setCurrentItem(imageContainer.indexOfChild(imageView) - 2);
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDeleteImageDialog(false, mPhotos.indexOf(uri));
                return true;
            }
        });
    }

    /**
     * Request code 7 is the camera capture started by callCamera, which stored the output path in
     * mPhotoPath beforehand. Request code 6 is the pick started by fromDevice. Its result URI is
     * resolved to a file path through the MediaStore data column.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 7) {
            if(resultCode == Activity.RESULT_OK && mPhotoPath != null && ! mPhotoPath.isEmpty()) {
                checkAndAddPhoto(mPhotoPath);
            }
        } else if(requestCode == 6) {
            if(resultCode == Activity.RESULT_OK) {
                Uri selectedImage = data.getData();

                String[] filePathColumn = { MediaStore.Images.Media.DATA };

                Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                // A provider with no cursor, no row or no file path adds nothing.
                if(cursor == null)
                    return;

                // If the cursor has no row or lacks the column, the index becomes -1 and
                // picturePath stays null.
                int columnIndex = cursor.moveToFirst() ? cursor.getColumnIndex(filePathColumn[0]) : -1;
                String picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
                cursor.close();

                if(picturePath != null)
                    checkAndAddPhoto(picturePath);
            }
        }
    }

    /**
     * Code 1 is the storage request from fromDevice, and code 2 the camera request from fromCamera
     * or callCamera. When the first result is granted, the matching action runs again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == 1) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                fromDevice(getActivity());
        } else if(requestCode == 2) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                fromCamera(getActivity());
        }
    }

    /**
     * Back works in two steps: if the full-screen gallery is open, only the gallery closes.
     * Otherwise the keyboard is hidden, MainScreen.showAnnoRoute(true) is called and this fragment
     * removes itself. It always returns true.
     */
    public boolean onBackPressed() {
        if(galleryContainer.getVisibility() == View.VISIBLE) {
            showGallery(false);
            return true;
        }
        View currentFocusView = getView();
        if(currentFocusView != null && currentFocusView.findFocus() != null) {
            ((MainActivity)getActivity()).hideKeyboard(currentFocusView.findFocus());
        }
        MainScreen mainScreen = (MainScreen) getFragmentManager().findFragmentByTag(MainScreen.TAG);
        if(mainScreen != null) {
            mainScreen.showAnnoRoute(true);
        }
        getFragmentManager().beginTransaction().remove(this).commit();
        return true;
    }

    /**
     * Without read permission, it requests that permission with code 1 and returns;
     * onRequestPermissionsResult runs it again on grant. With permission, it starts an image pick
     * with code 6 through the activity. The context must be a MainActivity or the cast fails.
     */
    private void fromDevice(Context context) {
        MainActivity activity = (MainActivity) context;
        if(ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ((AppCompatActivity)context).requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            return;
        }
        Intent pickPhoto = new Intent(Intent.ACTION_PICK);
        pickPhoto.setType("image/*");
        activity.startActivityForResult(pickPhoto, 6);
    }

    /**
     * Builds a file path in a folder named after the app, under the public pictures directory,
     * creating the folder if needed. Type 1 gives IMG_ plus a yyyyMMdd_HHmmss stamp and .jpg; type
     * 3 gives VID_ plus the same stamp and .mp4. Any other type, or a failed mkdirs, gives null.
     * Two calls in the same second get the same name, and the file itself is not created here.
     */
    private File getOutputMediaFile(int type){
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
        if (!mediaStorageDir.exists()){
            if (!mediaStorageDir.mkdirs()){
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        if (type == 1){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
        }
        else if(type == 3) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");
        } else {
            return null;
        }
        return mediaFile;
    }

    /**
     * On API 23 and up, both the camera and write-storage permissions must be granted; otherwise
     * both are requested with code 2 and the method returns. Then the map surface is hidden and a
     * CameraScreen fragment is added to screen_container. Exceptions, such as a context that is
     * not a MainActivity, are only printed.
     */
    private void fromCamera(Context context) {
        try {
            MainActivity activity = (MainActivity) context;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ((AppCompatActivity)context).requestPermissions(new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    return;
                }
            }
            hideSurface(true);
            activity.getSupportFragmentManager().beginTransaction().add(R.id.screen_container, new CameraScreen(), CameraScreen.TAG).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request 7 launches still capture with an output file from getOutputMediaFile(1), whose path
     * is kept in mPhotoPath for onActivityResult. Any other request launches video capture with no
     * output path. Nothing starts when no app handles the intent, and errors show a camera failure
     * toast.
     */
    private void callCamera(Context context, int request) {
        try {
            MainActivity activity = (MainActivity) context;
            if(ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ((AppCompatActivity)context).requestPermissions(new String[] {Manifest.permission.CAMERA}, 2);
                return;
            }
            String intentAction = request == 7 ? MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE;
            Intent photo = new Intent(intentAction);
            if(photo.resolveActivity(activity.getPackageManager()) != null) {
                if(request == 7) {
                    String path = App.folder + "Photos/";
                    new File(path).mkdir();
                    mPhotoPath = getOutputMediaFile(1).getAbsolutePath();
                    Uri fileUri = Uri.fromFile(new File(mPhotoPath));
                    photo.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                }
                activity.startActivityForResult(photo, request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.camera_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the category spinner only if it has no adapter yet, and returns early when poi is
     * null or MainScreen is missing. MainScreen's categories are copied, and one extra entry with
     * category and group code 0 is appended at the end.
     */
    private void bindSpinner() {
        if(categorySpinner.getAdapter() != null)
            return;
        if(poi == null)
            return;
        List<Category> list_category = new ArrayList<>();
        MainScreen mainScreen = (MainScreen) getFragmentManager().findFragmentByTag(MainScreen.TAG);
        if(mainScreen == null) return;

        list_category.addAll(mainScreen.getListCategory());
        final List<Category> categories = new ArrayList<>(list_category);
        Category other = new Category();
        other.namev = getString(R.string.category_show_more);
        other.categorycode = 0;
        other.groupcode = 0;
        categories.add(other);

        CategorySpinnerAdapter adapter = new CategorySpinnerAdapter(getActivity(), R.layout.item_view, categories);
        categorySpinner.setAdapter(adapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(i >= categories.size())
                    return;
                Category cate = categories.get(i);
                // Choosing an entry with category code 0 reveals the free-text field.
                // saveChangesToPOI keeps that text only while groupcode is 0.
                if(cate.categorycode == 0) {
                    otherCategory.setVisibility(View.VISIBLE);
                } else {
                    otherCategory.setVisibility(View.GONE);
                }
                poi.categorycode = cate.categorycode;
                poi.groupcode = cate.groupcode;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // A point with a category code, or with only a free-text comment, selects the first entry
        // whose code matches. For a comment-only point with code 0, that is the first code-0
        // entry. Otherwise the selection is set to categories.size(), one past the last entry, a
        // position for which getCustomView would render the choose-category prompt.
        if(poi.categorycode != 0 || (poi.comment != null && !poi.comment.isEmpty())) {
            for (int i = 0, l = categories.size(); i < l; i++) {
                Category cate = categories.get(i);
                if(poi.categorycode == cate.categorycode) {
                    categorySpinner.setSelection(i);
                    break;
                }
            }
        }
        else {
            categorySpinner.setSelection(categories.size());
        }
    }

    /**
     * True when the text contains "Đường " and also "Quận " or "Huyện ". bindData uses it to keep
     * such text out of the name field; for example, "Đường X, Quận Y" returns true.
     */
    private boolean isAddress(String address) {
        return address.contains("Đường ") && (address.contains("Quận ") || address.contains("Huyện "));
    }

    /**
     * Copies poi into the form, treating null fields as empty. mPhotos takes poi.photos only when
     * it holds no photos yet, so photos picked in this session are not replaced. Thumbnails are
     * then rebuilt: children from index 2 up are removed, the two fixed ones stay, and one is
     * added per photo.
     */
    private void bindData() {
        if(poi == null)
            return;

        if(poi.name != null && !poi.name.isEmpty() && !isAddress(poi.name))
            name.setText(poi.name);
        else
            name.setText("");

        if(poi.description != null)
            description.setText(poi.description);
        else
            description.setText("");

        if(poi.phone != null)
            phoneNumber.setText(poi.phone);
        else
            phoneNumber.setText("");

        if(poi.number != null)
            number.setText(poi.number);
        else
            number.setText("");

        if(poi.street != null)
            street.setText(poi.street);
        else
            street.setText("");

        if(poi.ward != null)
            ward.setText(poi.ward);
        else
            ward.setText("");

        if(poi.district != null)
            district.setText(poi.district);
        else
            district.setText("");

        if(poi.province != null)
            province.setText(poi.province);
        else
            province.setText("");

        if(mPhotos.isEmpty() && poi.photos != null)
            mPhotos = poi.photos;

        for (int i = imageContainer.getChildCount() - 1; i >= 2; i--) {
            imageContainer.removeViewAt(i);
        }

        for (String path : mPhotos) {
            addPhoto(path);
        }
    }

    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState.
     */
    private static final String SAVED_POI = "poi";
    private static final String SAVED_SHOWING = "isShowing";
    private static final String SAVED_PHOTOPATH = "mPhotoPath";
    private static final String SAVED_PHOTOS = "mPhotos";

    /**
     * Form text is written into poi first, so edits survive recreation inside the parcelled POI.
     * Visibility is saved so restore can show the screen again, and the map view writes its own
     * state into the same bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        saveChangesToPOI();
        outState.putParcelable(SAVED_POI, poi);
        outState.putBoolean(SAVED_SHOWING, isVisible());
        outState.putString(SAVED_PHOTOPATH, mPhotoPath);
        outState.putStringArrayList(SAVED_PHOTOS, mPhotos);
        if(mapView != null)
            mapView.onSaveInstanceState(outState);
    }

    /**
     * Called from onViewCreated, not by the framework. It replaces poi, mPhotoPath and mPhotos
     * from the bundle; mStoreMedia, mDeletedMedia and mLogoPath are not saved there. The screen is
     * shown again if it was visible at save time.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            poi = savedInstanceState.getParcelable(SAVED_POI);
            mPhotoPath = savedInstanceState.getString(SAVED_PHOTOPATH);
            mPhotos = savedInstanceState.getStringArrayList(SAVED_PHOTOS);

            boolean isShowing = savedInstanceState.getBoolean(SAVED_SHOWING);
            if(isShowing)
                show(isShowing);
        }
    }

    /**
     * This and the lifecycle overrides below forward each callback to mapView after calling super.
     * The null check covers calls made before onViewCreated assigned it.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(mapView != null)
            mapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mapView != null)
            mapView.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(mapView != null)
            mapView.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mapView != null)
            mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mapView != null)
            mapView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        if(mapView != null)
            mapView.onStart();
    }

    /**
     * Autocomplete adapter for place fields that starts empty and is refilled by its filter. In
     * performFiltering, off the UI thread, the typed text goes through TrimSign.unicodeTrimSign
     * and is searched in CityDB with this adapter's type. Empty or null input gives null values,
     * which clears the suggestions.
     */
    class HCAdapter extends ArrayAdapter<String> {
        private int type;
        private TrimSign trimSign;
        public HCAdapter(@NonNull Context context, @LayoutRes int resource, int type) {
            super(context, resource, new ArrayList<String>());
            this.type = type;
            trimSign = TrimSign.getInstances(context);
        }

        @NonNull
        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    String filterString = "";
                    if(charSequence != null)
                        filterString = charSequence.toString();
                    List<String> values = null;
                    if(!filterString.isEmpty() && charSequence != null) {
                        // A database is opened and closed on every filter pass, so no connection
                        // is held between keystrokes.
                        CityDB cityDB = new CityDB(getActivity());
                        cityDB.open();
                        String query = trimSign.unicodeTrimSign(filterString);
                        values = cityDB.searchStringHC(query, type);
                        cityDB.close();
                    }
                    FilterResults results = new FilterResults();
                    results.values = values;
                    return results;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // publishResults runs on the UI thread. The list is cleared every time and
                    // refilled only when there are values.
                    clear();
                    if(filterResults.values != null)
                        addAll((ArrayList<String>) filterResults.values);
                    notifyDataSetChanged();
                }
            };
        }
    }

    /**
     * Spinner adapter whose closed view and dropdown rows both come from getCustomView, showing
     * the category name and its icon. convertView is not reused, so every row is inflated anew.
     */
    class CategorySpinnerAdapter extends ArrayAdapter<Category> {

        public CategorySpinnerAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<Category> objects) {
            super(context, resource, objects);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            // Positions at or past getCount get a plain text view with the choose-category prompt
            // instead of a category row.
            if(position >= getCount()) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                TextView view = (TextView)inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
                view.setText(R.string.spinner_choose_category);
                return view;
            }
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_view, parent, false);
            ImageView icon = (ImageView) view.findViewById(R.id.view_icon);
            TextView title = (TextView) view.findViewById(R.id.view_title);

            Category item = getItem(position);
            title.setText(item.namev);

            int resId = CategoryManager.getCategoryIcon(item.categorycode);
            // A result of -1 means there is no icon for this code, and the icon view is then
            // removed from the layout.
            if(resId != -1) {
                icon.setImageResource(resId);
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }

            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }
    }
}
