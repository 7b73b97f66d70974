/*
 * Shows a computed route as a bottom sheet list: a start-point row, one row for every step of
 * every leg in order, and an end-point row, with the total length above the list. Callers pass the
 * route through setData and an optional preselected row through setSelectIndex before the view is
 * created, since onViewCreated reads both once. The inner adapter maps flat list positions onto
 * the legs' step arrays, and the view holder binds either a POI or a step. Tapping a row marks it
 * selected, reports its adapter position to the MainScreen fragment found by tag, and closes the
 * sheet.
 */
package com.welvirel.vietbando.screen;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirel.vietbando.R;
import com.welvirel.vietbando.Settings;
import com.welvirel.vietbando.model.POI;
import com.welvirel.vietbando.task.find_route.FindShortestPath;
import com.welvirel.vietbando.task.find_route.RouteGuide;

public class RouteResultDialogFragment extends BottomSheetDialogFragment {
    public static final String TAG = "RouteResultDialogFragment";

    private TextView mLengthView;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RouteResultDetailAdapter mAdapter;

    /**
     * Read only in onViewCreated and by the adapter; if it is null the list stays empty and the
     * length text is left unchanged.
     */
    private FindShortestPath mData;
    /**
     * Adapter position to highlight, where 0 is the start row and 1 is the first step; -1 leaves
     * nothing highlighted.
     */
    private int selectIndex = -1;

    public void setData(FindShortestPath data) {
        mData = data;
    }

    public void setSelectIndex(int index) {
        selectIndex = index;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_route_result, container, false);
    }

    @Override
    public int getTheme() {
        return Settings.appTheme;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Makes the window see-through with no dimming behind it, and lets a touch outside the
        // sheet cancel the dialog.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.getDecorView().setBackgroundResource(android.R.color.transparent);
        window.setDimAmount(0);
        getDialog().setCanceledOnTouchOutside(true);

        // Only registers a listener here; the expansion runs later, when the dialog is shown and
        // the sheet has a measured height.
        expandFull();

        mLengthView = (TextView) view.findViewById(R.id.textview_route_result_length);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_route_result);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new RouteResultDetailAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // Runs after the adapter is attached, because setItemSelected scrolls the RecyclerView to
        // the chosen row.
        if (selectIndex >= 0) {
            mAdapter.setItemSelected(selectIndex);
        }

        // Uses metres up to 1000 and kilometres with two decimals above it, so 850.4 shows as "850
        // m", exactly 1000 as "1000 m", and 1234.5 as "1.23 km".
        if (mData != null && mLengthView != null) {
            double len = mData.pathLength;
            String lengthStr = String.format("%.0f m", len);
            if (len > 1000) {
                float lengthKm = (float) (len / 1000);
                lengthStr = String.format("%.02f km", lengthKm);
            }
            mLengthView.setText(lengthStr);
        }
    }

    /**
     * Sets the peek height to the sheet's full height, so the sheet opens fully expanded instead
     * of stopping at the default peek.
     */
    private void expandFull() {
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
                FrameLayout layout = (FrameLayout) bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) layout.getParent();
                BottomSheetBehavior behavior = BottomSheetBehavior.from(layout);
                behavior.setPeekHeight(layout.getHeight());
                // Asks for a new layout pass from the coordinator's parent so the new peek height
                // takes effect at once.
                coordinatorLayout.getParent().requestLayout();
            }
        });
    }

    /**
     * Flat positions are 0 for the start point, getItemCount() - 1 for the end point, and the
     * steps of all legs in between.
     */
    public class RouteResultDetailAdapter extends RecyclerView.Adapter<RouteResultDetailViewHolder> {
        private static final int VIEW_TYPE_START = 0;
        private static final int VIEW_TYPE_END = 1;
        private static final int VIEW_TYPE_ITEM = 2;
        /**
         * Adapter position of the highlighted row, or -1 when none is highlighted.
         */
        private int mCurrentSelected = -1;

        private LayoutInflater mInflater;

        @Override
        public int getItemCount() {
            // Example: legs with 3 and 2 steps give 5 step rows plus the start and end rows, so 7;
            // with no route data it returns 0, and no start or end row is shown.
            int count = 0;
            if (mData == null || mData.resultScript == null || mData.resultScript.legs == null) {
                return count;
            }
            for (FindShortestPath.Leg leg : mData.resultScript.legs) {
                count += leg.steps.length;
            }
            return count + 2;
        }

        @Override
        public void onBindViewHolder(RouteResultDetailViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == VIEW_TYPE_START) {
                // start point
                if (mData.startPoint != null) {
                    holder.bindData(mData.startPoint);
                }
            } else if (type == VIEW_TYPE_END) {
                // end point
                if (mData.endPoint != null) {
                    holder.bindData(mData.endPoint);
                }
            } else {
                FindShortestPath.Step step = getStep(position);
                if (step != null) {
                    // Stores the adapter position on the step so bindData can number it; the first
                    // step sits at position 1, so numbering starts at 1.
                    step.position = position;
                    holder.bindData(step);
                }
            }

            // Holders are recycled, so the highlight is cleared on every bind and set again only
            // for the selected position.
            holder.itemView.setSelected(false);
            holder.itemView.setPressed(false);
            if (position == mCurrentSelected) {
                holder.itemView.setSelected(true);
                holder.itemView.setPressed(true);
            }
        }

        /**
         * Drops the start row, then walks the legs, subtracting each leg's length. Example with
         * legs of 3 and 2 steps: position 4 becomes 3, which is not below 3, so it becomes 0 and
         * returns the second leg's first step. Positions past the last step give null.
         */
        public FindShortestPath.Step getStep(int position) {
            position--;
            for (FindShortestPath.Leg leg : mData.resultScript.legs) {
                if (position < leg.steps.length) {
                    return leg.steps[position];
                } else {
                    position -= leg.steps.length;
                }
            }
            return null;
        }

        /**
         * Redraws both the old and the new row so only one stays highlighted, then scrolls so the
         * chosen row is visible.
         */
        public void setItemSelected(int position) {
            int oldPosition = mCurrentSelected;
            mCurrentSelected = position;
            notifyItemChanged(oldPosition);
            notifyItemChanged(mCurrentSelected);
            mRecyclerView.getLayoutManager().scrollToPosition(position);
        }

        public int getItemSelected() {
            return mCurrentSelected;
        }

        @Override
        public RouteResultDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The inflater is created once from the first parent's context and reused for later
            // holders.
            if (mInflater == null) {
                mInflater = LayoutInflater.from(parent.getContext());
            }
            View v;
            if (viewType == VIEW_TYPE_START) {
                v = mInflater.inflate(R.layout.item_route_result_detail_start, parent, false);
            } else if (viewType == VIEW_TYPE_END) {
                v = mInflater.inflate(R.layout.item_route_result_detail_end, parent, false);
            } else {
                v = mInflater.inflate(R.layout.item_route_result_detail_item, parent, false);
            }

            RouteResultDetailViewHolder holder = new RouteResultDetailViewHolder(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position from the layout manager when the tap happens, because the
                    // holder may have been rebound to another row since it was created.
                    int pos = mRecyclerView.getLayoutManager().getPosition(v);
                    int oldPos = mCurrentSelected;
                    mCurrentSelected = pos;
                    notifyItemChanged(mCurrentSelected);
                    if (oldPos != -1) {
                        notifyItemChanged(oldPos);
                    }
                    // Passes MainScreen the adapter position, in which 0 is the start row and
                    // steps begin at 1, then closes the sheet.
                    MainScreen mainScreen = (MainScreen) getFragmentManager().findFragmentByTag(MainScreen.TAG);
                    mainScreen.onRouteResultItemSelected(mCurrentSelected);
                    dismiss();
                }
            });

            return holder;
        }

        /**
         * Depends on getItemCount, so the last position always gets the end layout, whatever the
         * number of steps.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return VIEW_TYPE_START;
            } else if (position == getItemCount() - 1) {
                return VIEW_TYPE_END;
            } else {
                return VIEW_TYPE_ITEM;
            }
        }
    }

    public class RouteResultDetailViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView subTitle;
        public ImageView icon;

        public RouteResultDetailViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.view_title);
            subTitle = (TextView) itemView.findViewById(R.id.view_sub_text);
            icon = (ImageView) itemView.findViewById(R.id.view_icon);
        }

        /**
         * Handles the two kinds of row data; any other type leaves the views as they were.
         */
        public void bindData(Object data) {
            if (data instanceof POI) {
                POI poi = (POI) data;
                String poiName = poi.name;
                String poiAddress = poi.getAddressShort();
                // When a POI has no name, its short address becomes the title and the subtitle is
                // hidden, so the address does not appear twice.
                if (poiName == null || poiName.isEmpty()) {
                    poiName = poiAddress;
                    subTitle.setVisibility(View.GONE);
                } else {
                    if (!poiAddress.isEmpty()) {
                        subTitle.setVisibility(View.VISIBLE);
                    }
                }
                title.setText(poiName);
                subTitle.setText(poiAddress);

            } else if (data instanceof FindShortestPath.Step) {
                FindShortestPath.Step step = (FindShortestPath.Step) data;
                Context context = itemView.getContext();

                RouteGuide routeGuide = RouteGuide.getInstance(context);
                // step.dir holds a number as text; Integer.valueOf throws NumberFormatException if
                // it is not numeric.
                int dirCode = Integer.valueOf(step.dir);
                String dirName = routeGuide.getGuideName(dirCode, step.name);
                // The numbered guide text is built from the direction name and the street name,
                // then parsed as HTML, so markup in the string resource or the names is rendered.
                String text = step.position + ". " + context.getString(R.string.text_guide_route, dirName, step.name);
                title.setText(Html.fromHtml(text));
                // Steps longer than 1000 use the kilometre string with step.len / 1000; the rest
                // use the metre string.
                if (step.len > 1000) {
                    subTitle.setText(context.getString(R.string.text_guide_length_km, step.len / 1000));
                } else {
                    subTitle.setText(context.getString(R.string.text_guide_length_m, step.len));
                }

                // Direction codes 6, 8 and 16 flip the icon horizontally; every other code resets
                // the rotation, because recycled views keep the last value.
                if (dirCode == 6 || dirCode == 8 || dirCode == 16) {
                    icon.setRotationY(180);
                } else {
                    icon.setRotationY(0);
                }
                icon.setImageResource(routeGuide.getGuideIcon(dirCode, text));
            }
        }
    }
}
