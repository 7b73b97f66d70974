/*
 * Shows the details of one POI in a fragment: logo, address, phone, description, website,
 * favourite toggle, route end point, share, edit, and a grid of store images. onViewCreated takes
 * the POI from the "data" argument and initAllView fills each row, or shows only a loading view
 * when there is no POI. initGrid only sets up the grid's layout. The grid gets content only
 * through loadMedias, which reuses media cached on the POI or fetches it and caches it there
 * before calling updateMediaGrid. Favourite changes are written to Realm and the favourite row is
 * rebound to show the new state.
 */
package com.welvirel.vietbando.screen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirel.vietbando.App;
import com.welvirel.vietbando.R;
import com.welvirel.vietbando.Settings;
import com.welvirel.vietbando.activity.MainActivity;
import com.welvirel.vietbando.model.POI;
import com.welvirel.vietbando.model.POIModel;
import com.welvirel.vietbando.model.Result;
import com.welvirel.vietbando.task.get_store.GetStoreDetailTask;
import com.welvirel.vietbando.task.get_store.GetStoreMediaTask;
import com.welvirel.vietbando.task.get_store.ParamsGetStoreDetail;
import com.welvirel.vietbando.task.get_store.ResultGetStoreDetail;
import com.welvirel.vietbando.task.get_store.ResultGetStoreMedia;
import com.welvirel.vietbando.widget.LoaderListener;
import com.welvirel.vietbando.widget.assymetricgrid.assymetric.AGVRecyclerViewAdapter;
import com.welvirel.vietbando.widget.assymetricgrid.assymetric.AsymmetricItem;
import com.welvirel.vietbando.widget.assymetricgrid.assymetric.AsymmetricRecyclerView;
import com.welvirel.vietbando.widget.assymetricgrid.assymetric.AsymmetricRecyclerViewAdapter;
import com.welvirel.vietbando.widget.assymetricgrid.assymetric.Utils;
import com.welvirel.vietbando.widget.assymetricgrid.model.ItemImage;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class DetailItemScreenNew extends Fragment {
    public final static String TAG = "com.welvirel.vietbando.screen.DetailItemScreenNew";
    /**
     * POI being shown; onViewCreated overwrites it from the "data" argument, and it stays null
     * when that argument is absent.
     */
    private POI mData;
    private ImageView mLogo;
    private AsymmetricRecyclerView mGrid;
    /**
     * Kept so that loadMedias starts a new fetch only when no task exists or the previous one was
     * cancelled.
     */
    private GetStoreMediaTask mLoadMediaTask;
    private FavoriteViewHolder mFavoriteViewHolder;

    public DetailItemScreenNew() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detail_new, container, false);
    }

    /**
     * Whatever is set here is replaced when onViewCreated reads the arguments, so it only lasts
     * until the view is created.
     */
    public void setData(POI data) {
        mData = data;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arg = getArguments();

        // Requires arguments to be set; a missing or null "data" entry leaves mData null, which
        // initAllView turns into the loading state.
        mData = arg.getParcelable("data");
        initAllView(view);
    }

    private void initAllView(View view) {
        mLogo = view.findViewById(R.id.detail_logo);

        // The logo is hidden when there is no POI or its image URL is null or empty.
        if (mData == null || mData.image == null || mData.image.isEmpty()) {
            mLogo.setVisibility(View.GONE);
        } else {
            mLogo.setVisibility(View.VISIBLE);
            // The request size is shared state on App.imageLoader, so it is set right before each
            // display; grid tiles set 200 or 100 for their own loads.
            App.imageLoader.setReqSize(100, 100);
            App.imageLoader.displayImage(mData.image, mLogo, false);
            mLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageScreen imageScreen = new ImageScreen();
                    imageScreen.setData(mData.name, mData.image, false);
                    imageScreen.show(getFragmentManager());
                }
            });
        }

        View detailView = view.findViewById(R.id.poi_detail_view);
        View loadingView = view.findViewById(R.id.poi_detail_loading);

        // With no POI, only the loading view shows and setup stops here, so the favourite holder,
        // click listeners and mGrid stay unset.
        if (mData == null) {
            detailView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            return;
        } else {
            loadingView.setVisibility(View.GONE);
            detailView.setVisibility(View.VISIBLE);
        }

        mFavoriteViewHolder = new FavoriteViewHolder(view.findViewById(R.id.detail_favorite));
        mFavoriteViewHolder.bind(mData);

        TextView address = (TextView) view.findViewById(R.id.detail_address);
        address.setText(mData.getAddressShort());

        TextView phoneText = (TextView) view.findViewById(R.id.detail_phone_number);

        // The parent container is hidden rather than the TextView alone, so the phone row's other
        // children disappear with it; the description row works the same way.
        if (mData.phone == null || mData.phone.isEmpty()) {
            ((ViewGroup) phoneText.getParent()).setVisibility(View.GONE);
        } else {
            phoneText.setText(mData.phone);
            ((ViewGroup) phoneText.getParent()).setVisibility(View.VISIBLE);
        }

        TextView descriptionText = (TextView) view.findViewById(R.id.detail_description_text);

        if (mData.description == null || mData.description.isEmpty()) {
            ((ViewGroup) descriptionText.getParent()).setVisibility(View.GONE);
        } else {
            descriptionText.setText(mData.description);
            ((ViewGroup) descriptionText.getParent()).setVisibility(View.VISIBLE);
        }

        TextView websiteText = (TextView) view.findViewById(R.id.detail_website_text);
        View websiteView = view.findViewById(R.id.detail_website);

        if (mData.website == null || mData.website.isEmpty()) {
            websiteView.setVisibility(View.GONE);
        } else {
            websiteText.setText(mData.website);
            websiteView.setVisibility(View.VISIBLE);
            websiteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The raw website text is parsed as a URI; any exception from starting the
                        // activity, such as no app able to open it, is ignored.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mData.website));
                        startActivity(browserIntent);
                    } catch (Exception ex) {}
                }
            });
        }

        view.findViewById(R.id.detail_set_as_endpoint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finds the MainScreen by its tag in the activity's fragment manager; the end
                // point must be set before findRoute so the route uses this POI.
                MainScreen main = (MainScreen) getActivity().getSupportFragmentManager().findFragmentByTag(MainScreen.TAG);
                main.setEndPOI(mData);
                main.findRoute();
            }
        });

        view.findViewById(R.id.detail_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).shareLocation(mData);
            }
        });

        view.findViewById(R.id.detail_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing requires a non-empty Settings.storeToken; without it a toast is shown
                // and nothing opens.
                if (Settings.storeToken == null || Settings.storeToken.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.login_required, Toast.LENGTH_SHORT).show();
                    return;
                }

                // POIs with no guid, or marked isMine, open the editor straight from local data;
                // all others first fetch the store detail.
                if (mData.guid == null || mData.guid.isEmpty() || mData.isMine) {
                    AddPointScreen addPoint = new AddPointScreen();
                    addPoint.setData(mData);
                    getFragmentManager().beginTransaction().add(R.id.main_container, addPoint, AddPointScreen.TAG).commit();
                } else {
                    // Load the store details before opening the editor
                    ParamsGetStoreDetail param = new ParamsGetStoreDetail();
                    param.storeGuid = mData.guid;

                    new GetStoreDetailTask(param, new LoaderListener() {
                        // Created in onLoading and dismissed in both onSuccess and onError, so the
                        // dialog closes whatever the outcome.
                        ProgressDialog progressDialog;

                        @Override
                        public void onLoading() {
                            progressDialog = ProgressDialog.show(getActivity(), "", "");
                        }

                        @Override
                        public void onSuccess(Result result) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            AddPointScreen addPoint = new AddPointScreen();

                            ResultGetStoreDetail storeDetail = (ResultGetStoreDetail) result;
                            // A null result or null value falls back to the local POI, so the
                            // editor still opens.
                            if (storeDetail != null && storeDetail.value != null) {
                                POI poi = new POI(storeDetail.value);
                                addPoint.setData(poi);
                            } else {
                                addPoint.setData(mData);
                            }
                            getFragmentManager().beginTransaction().add(R.id.main_container, addPoint, AddPointScreen.TAG).commit();
                        }

                        @Override
                        public void onError(Exception ex) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            AddPointScreen addPoint = new AddPointScreen();
                            addPoint.setData(mData);
                            getFragmentManager().beginTransaction().add(R.id.main_container, addPoint, AddPointScreen.TAG).commit();
                        }
                    }).execute();
                }
            }
        });

        initGrid(view);
    }

    private void initGrid(View view) {
        mGrid = (AsymmetricRecyclerView) view.findViewById(R.id.detail_media_grid);
        // Three columns match the spans set in updateMediaGrid: one image spans all 3x3 cells, and
        // the first of several spans 2x2.
        mGrid.setRequestedColumnCount(3);
        mGrid.setDebugging(true);
        // A 3 dp gap converted to pixels for the current screen density.
        mGrid.setRequestedHorizontalSpacing(Utils.dpToPx(getActivity(), 3));
    }

    private void updateMediaGrid(ResultGetStoreMedia result) {
        // The hide check uses totalCount, while the loop below builds one tile for each entry in
        // result.list.
        if (result.totalCount <= 0) {
            mGrid.setVisibility(View.GONE);
            return;
        }

        List<ItemImage> items = new ArrayList<>();
        // Holds every image path, not only the six shown tiles, so the image viewer can page
        // through all of them; its order matches the tile positions.
        final List<String> paths = new ArrayList<>();

        int total = result.list.size();

        for (int i = 0; i < total; i++) {
            ResultGetStoreMedia.StoreMedia media = result.list.get(i);
            ItemImage item = new ItemImage(i, media.path, media.path);

            // Example: a single image gets a 3x3 span and fills the grid; with five images only
            // index 0 gets 2x2, and the rest keep the item's default span.
            if (total == 1) {
                item.setColumnSpan(3);
                item.setRowSpan(3);
            } else if (i == 0) {
                item.setColumnSpan(2);
                item.setRowSpan(2);
            }
            items.add(item);
            paths.add(media.path);
        }

        AsymAdapter adapter = new AsymAdapter(items);
        mGrid.setAdapter(new AsymmetricRecyclerViewAdapter<ItemImage>(DetailItemScreenNew.this.getActivity(), mGrid, adapter));
        mGrid.setVisibility(View.VISIBLE);

        mGrid.setOnItemClickListener(new AsymmetricRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View convertView) {
                ImageScreen imageScreen = new ImageScreen();
                // The clicked tile's position indexes into paths, which has the same order as the
                // tiles.
                imageScreen.setData(mData.name, paths, position, false);
                imageScreen.show(getFragmentManager());
            }
        });
    }

    private void toggleFavorite(POI data) {
        // The date is stamped on every toggle, whether the POI is being added or removed.
        data.isFavorite = !data.isFavorite;
        data.bookmarkedDate = System.currentTimeMillis();

        // A POI without an id gets a generated one; one that already has an id is marked with
        // hasID.
        if (data.vietbandoid == null || data.vietbandoid.isEmpty()) {
            data.vietbandoid = data.generateVBDID();
        } else {
            data.hasID = true;
        }
        // Writes a POIModel copy inside a transaction; copyToRealmOrUpdate inserts a new row or
        // replaces the one with the same primary key, and the instance is closed after commit.
        Realm myRealm = Realm.getDefaultInstance();
        myRealm.beginTransaction();
        POIModel model = new POIModel(data);
        myRealm.copyToRealmOrUpdate(model);
        myRealm.commitTransaction();
        myRealm.close();
    }

    class AsymAdapter extends AGVRecyclerViewAdapter<AsymAdapter.ViewHolder> {
        /**
         * At most six tiles are shown; the last one carries a "+N" overlay when there are more
         * images.
         */
        private int MAX_DISPLAY = 6;
        private List<ItemImage> mItems;

        public AsymAdapter(List<ItemImage> items) {
            mItems = items;
        }

        @Override
        public AsymmetricItem getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public DetailItemScreenNew.AsymAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(DetailItemScreenNew.AsymAdapter.ViewHolder holder, int position) {
            // Passes the full list size so the holder can work out how many images are hidden.
            holder.bind(mItems, position, MAX_DISPLAY, mItems.size());
        }

        @Override
        public int getItemCount() {
            int total = mItems.size();

            // Example: 9 items return 6, and 4 items return 4.
            if (total > MAX_DISPLAY) {
                return MAX_DISPLAY;
            }
            return total;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView mImageView;
            private final TextView textView;

            public ViewHolder(ViewGroup parent) {
                super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_asymetric, parent, false));
                mImageView = (ImageView) itemView.findViewById(R.id.asym_image_view);
                textView = (TextView) itemView.findViewById(R.id.asym_text_count);
            }

            /**
             * The first tile requests 200x200 because it is the large 2x2 tile; the others request
             * 100x100.
             */
            public void bind(List<ItemImage> items, int position, int MAX_DISPLAY, int total) {
                if (position == 0) {
                    App.imageLoader.setReqSize(200, 200);
                } else {
                    App.imageLoader.setReqSize(100, 100);
                }
                App.imageLoader.displayImage(items.get(position).getImagePath(), mImageView, false);
                // Example: 9 images with MAX_DISPLAY 6 give "+3". When there are 6 or fewer, the
                // text is zero or negative but stays invisible.
                textView.setText("+" + (total - MAX_DISPLAY));

                if (total > MAX_DISPLAY) {
                    if (position == MAX_DISPLAY - 1) {
                        textView.setVisibility(View.VISIBLE);
                        // Dims the last visible tile to 72 of 255 so the "+N" text on it can be
                        // read; other tiles are drawn fully opaque.
                        mImageView.setAlpha(72);
                    } else {
                        textView.setVisibility(View.INVISIBLE);
                        mImageView.setAlpha(255);
                    }
                } else {
                    mImageView.setAlpha(255);
                    textView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public void loadMedias() {
        // Media already cached on the POI is drawn again without a network call.
        if (mData.storeMedia != null) {
            updateMediaGrid(mData.storeMedia);
        } else {
            if (mLoadMediaTask == null || mLoadMediaTask.isCancelled()) {
                // Stores with no guid have no media to fetch, so the grid is left unset.
                if (mData.guid != null && !mData.guid.isEmpty()) {
                    ParamsGetStoreDetail params = new ParamsGetStoreDetail();
                    params.storeGuid = mData.guid;

                    mLoadMediaTask = new GetStoreMediaTask(params, new LoaderListener() {
                        @Override
                        public void onLoading() {
                        }

                        @Override
                        public void onSuccess(Result result) {
                            // A null result is ignored. Otherwise it is cached on the POI so later
                            // calls skip the fetch.
                            if (result == null) {
                            } else {
                                mData.storeMedia = (ResultGetStoreMedia) result;
                                updateMediaGrid(mData.storeMedia);
                            }
                        }

                        @Override
                        public void onError(Exception ex) {
                        }
                    });
                    mLoadMediaTask.execute();
                }
            }
        }
    }

    /**
     * Holds the favourite row. Clicking it toggles and saves the bound POI, then rebinds to
     * refresh the icon and text; bind must run before the first click so poi is set.
     */
    private class FavoriteViewHolder {
        public View itemView;
        public ImageView icon;
        public TextView textView;
        private POI poi;

        public FavoriteViewHolder(View view) {
            itemView = view;
            icon = (ImageView) view.findViewById(R.id.detail_favorite_icon);
            textView = (TextView) view.findViewById(R.id.detail_favorite_text);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFavorite(poi);
                    bind(poi);
                }
            });
        }

        public void bind(POI data) {
            poi = data;

            // A filled star with "remove" text means the POI is a favourite; an outlined star with
            // "add" text means it is not.
            if (data.isFavorite) {
                icon.setImageResource(R.drawable.ic_star_fill_24dp);
                textView.setText(R.string.detail_remove_favorite_text);
            } else {
                icon.setImageResource(R.drawable.ic_star_border_24dp);
                textView.setText(R.string.detail_add_favorite_text);
            }
        }
    }
}
