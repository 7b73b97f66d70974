/*
 * Drives an in-place form for editing a point of interest. The constructor looks up the form's
 * inputs, buttons, image strip and map view, and wires the back and add-image buttons. show(true)
 * fills the fields from the POI, builds the category spinner once per POI and expands MainScreen's
 * sliding pane; show(false) hides the form and the keyboard. Adding an image goes through a dialog
 * to the gallery or the camera: a missing permission is requested with permissionCallback
 * registered on MainActivity, otherwise an activity is started and photoCallback adds the returned
 * path to mPhotos and the thumbnail strip.
 */
package com.welvirel.vietbando.viewholder;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirel.vietbando.App;
import com.welvirel.vietbando.R;
import com.welvirel.vietbando.Settings;
import com.welvirel.vietbando.activity.MainActivity;
import com.welvirel.vietbando.adapter.CategoryManager;
import com.welvirel.vietbando.model.Category;
import com.welvirel.vietbando.model.POI;
import com.welvirel.vietbando.screen.DetailItemScreenNew;
import com.welvirel.vietbando.screen.MainScreen;
import com.welvirel.vietbando.utils.AppUtils;
import com.welvirel.vietbando.widget.FlowLayout;
import com.vietbando.vietbandosdk.maps.MapView;
import com.vietbando.vietbandosdk.maps.OnMapReadyCallback;
import com.vietbando.vietbandosdk.maps.VietbandoMap;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds references into an edit layout that is already inflated; the POI and the screen come from
 * the caller, while the photo list and pending camera path belong to this holder.
 */
public class EditPointViewHolder {

    public View itemView;
    /**
     * Inputs are filled from the POI by bindData; otherCategory is shown only while the spinner's
     * extra entry with code -1 is selected.
     */
    public EditText name,description,number,street,ward,district,province, otherCategory;
    public View btnBack,btnSave,btnConfirm;
    public Spinner categorySpinner;
    private POI poi;
    public FlowLayout imageContainer;
    private ImageView addImage;
    /**
     * Absolute path the camera was told to write to, set in callCamera before the capture starts
     * and read back when the capture result arrives.
     */
    private String mPhotoPath;
    /**
     * Paths of the added images in the order they were added; checkAndAddPhoto keeps it free of
     * duplicates, and bindData redraws the strip from it.
     */
    private ArrayList<String> mPhotos = new ArrayList<>();
    private DetailItemScreenNew detailItemScreen;
    private MapView mapView;

    public EditPointViewHolder(View view, POI poi, DetailItemScreenNew detailItemScreen){
        this.itemView = view;
        this.name = view.findViewById(R.id.edit_point_name);
        this.description = view.findViewById(R.id.edit_point_description);
        this.number = view.findViewById(R.id.edit_point_number);
        this.street = view.findViewById(R.id.edit_point_street);
        this.ward = view.findViewById(R.id.edit_point_ward);
        this.district = view.findViewById(R.id.edit_point_district);
        this.province = view.findViewById(R.id.edit_point_province);
        this.otherCategory = view.findViewById(R.id.edit_point_other_category);

        this.btnBack = view.findViewById(R.id.edit_point_back);
        this.btnSave = view.findViewById(R.id.edit_point_save_favorite);
        this.btnConfirm = view.findViewById(R.id.edit_point_confirm);

        imageContainer = view.findViewById(R.id.edit_point_add_image_container);

        mapView = view.findViewById(R.id.edit_point_map_view);
        // setZOrderOnTop places the map's surface above the window it sits in.
        SurfaceView surfaceView = mapView.findViewById(R.id.surfaceView);
        surfaceView.setZOrderOnTop(true);
        mapView.onStart();
        mapView.onCreate(null);
        // The style URL is host, style name and token joined, with a slash only between the name
        // and the token.
        mapView.setStyleUrl(Settings.styleHost + Settings.styleName +"/"+Settings.token);
        // The ready callback is empty; the map is only displayed here.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(VietbandoMap vietbandoMap) {

            }
        });

        this.poi = poi;
        this.detailItemScreen = detailItemScreen;

        // Back goes through show(false), so the keyboard is hidden as well as the form.
        this.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(false);
            }
        });

        categorySpinner = view.findViewById(R.id.edit_point_category);

        addImage = view.findViewById(R.id.edit_point_add_image);
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddImageClick();
            }
        });
    }

    /**
     * Only replaces the POI; the views are refreshed on the next show(true), which builds the
     * spinner again to select this POI's category.
     */
    public void setData(POI data){
        poi = data;
        categorySpinner.setAdapter(null);
    }

    public void show(boolean visible){
        if (visible) {
            itemView.setVisibility(View.VISIBLE);
            // Fields are refilled from the POI on every show, while the spinner is rebuilt only
            // when setData has cleared its adapter.
            bindData();
            bindSpinner();
            // MainScreen is looked up by tag in the screen's fragment manager; when it is absent
            // the form is still shown, just without expanding the pane.
            MainScreen mainScreen = (MainScreen) detailItemScreen.getFragmentManager().findFragmentByTag(MainScreen.TAG);
            if (mainScreen != null) {
                mainScreen.getDetailSlidingPanel().expandPane();
            }
        } else {
            itemView.setVisibility(View.GONE);
            // The hosting activity is cast to MainActivity, so this holder works only inside that
            // activity.
            MainActivity mainActivity = (MainActivity) detailItemScreen.getActivity();
            View view = mainActivity.getCurrentFocus();
            mainActivity.hideKeyboard(view);
        }
    }

    private void onAddImageClick(){
        // Builds a dialog from dlg_add_image with gallery, camera and back choices; each choice
        // dismisses the dialog after acting.
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(detailItemScreen.getActivity());

        View dialogView = LayoutInflater.from(detailItemScreen.getActivity()).inflate(R.layout.dlg_add_image, null, false);

        dlgBuilder.setView(dialogView);
        // dlg is final so the click listeners below can dismiss it.
        final AlertDialog dlg = dlgBuilder.create();

        View fromGallery = dialogView.findViewById(R.id.dlg_add_image_from_gallery);
        fromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromDevice(detailItemScreen.getActivity());
                dlg.dismiss();
            }
        });
        View fromCamera = dialogView.findViewById(R.id.dlg_add_image_from_camera);
        fromCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 7 = take photo request
                callCamera(detailItemScreen.getActivity(), 7);
                dlg.dismiss();
            }
        });
        View back = dialogView.findViewById(R.id.dlg_add_image_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });

        dlg.show();
    }

    /**
     * Picking the same gallery image twice yields one thumbnail: the second call finds the path in
     * mPhotos and does nothing.
     */
    private void checkAndAddPhoto(String filePath){
        if (!mPhotos.contains(filePath)) {
            mPhotos.add(filePath);
            addPhoto(filePath);
        }
    }

    /**
     * Only draws; recording the path is left to the caller, so bindData can redraw the strip
     * without growing mPhotos.
     */
    private void addPhoto(String filePath){
        FragmentActivity activity = detailItemScreen.getActivity();
        ImageView imageView = new ImageView(activity);
        // Each thumbnail copies the add-image button's layout params, so it gets the same size,
        // plus a 10 dp left margin converted to pixels for this activity's density.
        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(addImage.getLayoutParams());
        layoutParams.leftMargin = (int) AppUtils.convertDpToPx(10, activity);
        imageView.setLayoutParams(layoutParams);
        imageView.setBackgroundResource(R.drawable.bg_border);
        imageContainer.addView(imageView);
        // The request size is set on the shared loader just before this display call.
        App.imageLoader.setReqSize(60,60);
        App.imageLoader.displayImage(filePath, imageView, true);
    }

    /**
     * Registered on MainActivity right after a pick or capture is started; the activity hands
     * results back with the same request codes.
     */
    private MainActivity.OnActivityResultCallback photoCallback = new MainActivity.OnActivityResultCallback() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // 7 = take photo, 6 = pick image from gallery
            if (requestCode == 7) {
                // A cancelled capture leaves mPhotoPath set but adds nothing.
                if(resultCode != Activity.RESULT_OK) return;

                if (mPhotoPath != null && !mPhotoPath.isEmpty()) {
                    checkAndAddPhoto(mPhotoPath);
                }
            } else if (requestCode == 6) {
                if(resultCode != Activity.RESULT_OK) return;

                Uri selectedImage = data.getData();
                // Queries the MediaStore DATA column for the picked Uri; the file path it yields,
                // not the Uri, is what is stored and displayed.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = detailItemScreen.getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                // A provider with no cursor, no row or no file path adds nothing.
                if (cursor == null) return;

                // Both a cursor with no row and a missing column give index -1, and both lead to a
                // null path.
                int columnIndex = cursor.moveToFirst() ? cursor.getColumnIndex(filePathColumn[0]) : -1;
                String picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
                // The cursor is closed on every path after the null check, before any thumbnail is
                // loaded.
                cursor.close();

                if (picturePath != null) checkAndAddPhoto(picturePath);
            }
        }
    };

    /**
     * Handles the outcome of requests made by fromDevice and callCamera; on a grant it repeats the
     * same action, so the user need not tap again, while a denial or an empty result array does
     * nothing.
     */
    private MainActivity.OnPermissionCallback permissionCallback = new MainActivity.OnPermissionCallback() {
        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // 1 = gallery permission, 2 = camera permission
            if (requestCode == 1) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fromDevice(detailItemScreen.getActivity());
                }
            } else if (requestCode == 2) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callCamera(detailItemScreen.getActivity(), 7);
                }
            }
        }
    };

    /**
     * The context must be MainActivity; it is cast both to MainActivity and to AppCompatActivity.
     */
    private void fromDevice(@NonNull Context context) {
        MainActivity mainActivity = (MainActivity) context;
        int checkPermissionRead = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Without read permission it asks and returns; a grant comes back here through
        // permissionCallback.
        if (checkPermissionRead != PackageManager.PERMISSION_GRANTED){
            mainActivity.setPermissionCallback(permissionCallback);
            ((AppCompatActivity) context).requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    1);
            return;
        }

        Intent fromDevice = new Intent(Intent.ACTION_PICK);
        fromDevice.setType("image/*");

        // The result is delivered later, so registering the callback just after starting the
        // picker still comes before it.
        mainActivity.startActivityForResult(fromDevice, 6);
        mainActivity.setPhotoResultCallback(photoCallback);
    }

    /**
     * Returns a file named IMG_ or VID_ plus a yyyyMMdd_HHmmss timestamp inside a folder named
     * after the app under the shared Pictures directory; only the folder is created, not the file.
     * It returns null when the folder cannot be made or the type is neither 1 nor 3.
     */
    private File getOutputMediaFile(int type) {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                detailItemScreen.getString(R.string.app_name));

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Create a media file name; type 1 = image, 3 = video
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        File mediaFile;
        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else if (type == 3) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * CAMERA_TYPE is also the request code given to startActivityForResult, so 7 both picks image
     * capture and is the code photoCallback checks; any other value starts video capture with no
     * output file set.
     */
    private void callCamera(Context context, int CAMERA_TYPE) {
        try {
            MainActivity mainActivity = (MainActivity) context;
            int checkCameraPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
            // Without camera permission it asks and returns; a grant re-enters here with type 7
            // through permissionCallback.
            if (checkCameraPermission != PackageManager.PERMISSION_GRANTED){
                mainActivity.setPermissionCallback(permissionCallback);
                ((AppCompatActivity) context).requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
                return;
            }
            String intentAction;
            if (CAMERA_TYPE == 7)
                intentAction = MediaStore.ACTION_IMAGE_CAPTURE;
            else
                intentAction = MediaStore.ACTION_VIDEO_CAPTURE;

            Intent takePictureIntent = new Intent(intentAction);

            // resolveActivity returns null when no installed app handles the action; then nothing
            // starts and no message is shown.
            if (takePictureIntent.resolveActivity(mainActivity.getPackageManager())
                    != null) {
                // Create the File where the photo should go
                if (CAMERA_TYPE == 7) {
                    String photoFolder = App.folder + "Photos/";
                    new File(photoFolder).mkdir();

                    // A null from getOutputMediaFile throws here; the catch below tells the user
                    // and the camera is not started.
                    mPhotoPath = getOutputMediaFile(1).getAbsolutePath();
                    Uri photoUri = Uri.fromFile(new File(mPhotoPath));
                    // EXTRA_OUTPUT asks the camera app to write the image to this file; the path
                    // is kept in mPhotoPath so the result handler can find the file.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                }
                mainActivity.startActivityForResult(takePictureIntent, CAMERA_TYPE);
                mainActivity.setPhotoResultCallback(photoCallback);
            }
        } catch (Exception ex) {
            // Any failure in the permission check, file setup or start lands here and shows the
            // camera_fail message.
            ex.printStackTrace();
            Toast.makeText(context, R.string.camera_fail, Toast.LENGTH_SHORT).show();
        }
    }

    private String getFileNameCamera() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault());
        return dateFormat.format(new Date());
    }

    /**
     * The adapter is built once per POI. When MainScreen is not found, the spinner stays empty and
     * the build is retried on the next show(true).
     */
    private void bindSpinner(){
        // A non-null adapter means the spinner is already built for the current POI.
        if (categorySpinner.getAdapter() != null) return;

        MainScreen mainScreen = (MainScreen) detailItemScreen.getFragmentManager().findFragmentByTag(MainScreen.TAG);
        if (mainScreen != null) {
            List<Category> listCategory = mainScreen.getListCategory();
            // The list is copied, so appending the extra entry leaves MainScreen's list unchanged.
            final List<Category> categories = new ArrayList<>(listCategory);
            Category other = new Category();
            other.namev = detailItemScreen.getString(R.string.category_show_more);
            // -1 marks the extra entry: the listener shows otherCategory for it and the adapter
            // hides its icon.
            other.categorycode = -1;
            categories.add(other);
            CategorySpinnerAdapter adapter = new CategorySpinnerAdapter(detailItemScreen.getActivity(), R.layout.item_view, categories);
            categorySpinner.setAdapter(adapter);
            categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position i indexes categories, the same list the adapter shows, so the extra
                    // entry is the last position.
                    Category category = categories.get(i);
                    if (category.categorycode == -1){
                        otherCategory.setVisibility(View.VISIBLE);
                    } else {
                        otherCategory.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            final int size = categories.size();

            // Linear search by categorycode, first match wins; a POI whose code matches none keeps
            // the spinner's default position, and a POI code of -1 selects the extra entry.
            for (int i = 0; i < size; i++) {
                Category category = categories.get(i);
                if (poi.categorycode == category.categorycode) {
                    categorySpinner.setSelection(i);
                    return;
                }
            }
        }
    }

    private void bindData(){
        // Fields are only overwritten, never cleared: a null value, or an empty name, leaves
        // whatever text the field already holds, and a null POI leaves the whole form as it was.
        if (poi != null){
            if (poi.name != null && !poi.name.isEmpty()){
                name.setText(poi.name);
            }
            if (poi.savedName != null){
                // The description input shows the POI's savedName.
                description.setText(poi.savedName);
            }
            if (poi.number != null){
                number.setText(poi.number);
            }
            if (poi.street != null){
                street.setText(poi.street);
            }
            if (poi.ward != null){
                ward.setText(poi.ward);
            }
            if (poi.district != null){
                district.setText(poi.district);
            }
            if (poi.province != null){
                province.setText(poi.province);
            }

            // The strip is cleared and redrawn from mPhotos, so repeated shows do not duplicate
            // thumbnails.
            imageContainer.removeAllViews();
            for (String filePath:
                 mPhotos) {
                addPhoto(filePath);
            }
        }
    }

    /**
     * Renders each category as an item_view row with icon and title, used both for the closed
     * spinner and for its drop-down rows.
     */
    class CategorySpinnerAdapter extends ArrayAdapter<Category>{

        public CategorySpinnerAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<Category> objects) {
            super(context, resource, objects);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_view, parent, false);
            ImageView icon = view.findViewById(R.id.view_icon);
            TextView title = view.findViewById(R.id.view_title);
            Category category = getItem(position);
            title.setText(category.namev);
            if (category.categorycode != -1) {
                // Real categories get their icon from CategoryManager by code.
                icon.setImageResource(CategoryManager.getCategoryIcon(category.categorycode));
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }
    }

    public boolean isVisible(){
        return itemView.getVisibility() == View.VISIBLE;
    }

    public void onSaveInstanceState(Bundle outState) {
        // The keys written here must match those read in onRestoreInstanceState.
        outState.putBoolean("isShowing", itemView.getVisibility() == View.VISIBLE);
        outState.putString("mPhotoPath", mPhotoPath);
        outState.putStringArrayList("mPhotos", mPhotos);
    }

    /**
     * The picture path and the permission and result callbacks are restored so that a camera or
     * gallery result arriving after the activity was recreated still reaches this holder and finds
     * the captured file. mPhotos is restored before show(true), so the thumbnails it draws come
     * from the restored list.
     */
    public void onRestoreInstanceState(Bundle saveInstanceState){
        // When the form was not showing, nothing is restored, and mPhotos and mPhotoPath keep
        // their current values.
        if (saveInstanceState != null) {
            boolean isShowing = saveInstanceState.getBoolean("isShowing");
            if (isShowing) {
                mPhotos = saveInstanceState.getStringArrayList("mPhotos");
                show(isShowing);
                mPhotoPath = saveInstanceState.getString("mPhotoPath");
                MainActivity mainActivity = (MainActivity) detailItemScreen.getActivity();
                mainActivity.setPermissionCallback(permissionCallback);
                mainActivity.setPhotoResultCallback(photoCallback);
            }
        }
    }
}
