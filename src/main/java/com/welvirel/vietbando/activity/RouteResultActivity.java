/*
 * Lists the turn-by-turn steps of a route passed in as a Parcelable FindShortestPath, framed by
 * start and end rows, and shows the total length above the list. The nested adapter reads the
 * activity's mData and mRecyclerView directly, and its view holder renders POI endpoints and Step
 * entries differently. The row whose index arrives in EXTRA_INDEX is highlighted and scrolled to
 * on entry. Tapping a row returns that row's adapter position in the same extra with RESULT_OK and
 * closes the screen.
 */
package com.welvirel.vietbando.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirel.vietbando.R;
import com.welvirel.vietbando.model.POI;
import com.welvirel.vietbando.task.find_route.FindShortestPath;
import com.welvirel.vietbando.task.find_route.RouteGuide;
import com.welvirel.vietbando.widget.ToolbarManager;

public class RouteResultActivity extends AppCompatActivity {
    /**
     * Key for the Parcelable FindShortestPath to display.
     */
    public static final String EXTRA_DATA = "Route_Result_Activity_Data";
    /**
     * Key used both for the incoming row to highlight and for the row index returned to the
     * caller.
     */
    public static final String EXTRA_INDEX = "Route_Result_Activity_Index";
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RouteResultDetailAdapter mAdapter;
    private ToolbarManager mToolbarManager;
    private FindShortestPath mData;
    private TextView mLengthView;
    private int selectIndex = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_result);
        initToolbar();
        Bundle bundle = getIntent().getExtras();
        mData = bundle.getParcelable(EXTRA_DATA);
        // Bundle.getInt yields 0 when the extra is absent, which highlights the start row; only an
        // explicit negative value skips highlighting.
        selectIndex = bundle.getInt(EXTRA_INDEX);
        mLengthView = (TextView) findViewById(R.id.textview_route_result_length);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_route_result);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new RouteResultDetailAdapter();
        mRecyclerView.setAdapter(mAdapter);
        if (selectIndex >= 0) {
            mAdapter.setItemSelected(selectIndex);
        }
        if (mData != null && mLengthView != null) {
            String strLength = "";
            double length = mData.pathLength;
            // Example: 850.4 shows "850 m"; 1234.5 exceeds 1000 and shows "1.23 km"; exactly 1000
            // stays "1000 m".
            strLength = String.format("%.0f m", length);
            if (length > 1000) {
                strLength = String.format("%.02f km", (float) (length / 1000));
            }
            mLengthView.setText(strLength);
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbarManager = new ToolbarManager(this, toolbar,
                R.id.group_route_result_list,
                R.anim.fade_in, R.anim.fade_out);
        mToolbarManager.createMenu(R.menu.main);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Returning false leaves every menu click unhandled here.
                return false;
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation sets no result, so the caller receives RESULT_CANCELED.
                onBackPressed();
            }
        });
        toolbar.setTitle("Route Result");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
    }

    /**
     * Row layout: position 0 is the start point, 1..n are the steps of the first leg, and n+1 is
     * the end point.
     */
    public class RouteResultDetailAdapter extends RecyclerView.Adapter<RouteResultDetailViewHolder> {
        private static final int VIEW_TYPE_START = 0;
        private static final int VIEW_TYPE_END = 1;
        private static final int VIEW_TYPE_ITEM = 2;
        /**
         * -1 means no row is selected.
         */
        private int mCurrentSelected = -1;
        private LayoutInflater mInflater;

        @Override
        public int getItemCount() {
            if (mData != null && mData.resultScript != null && mData.resultScript.legs != null) {
                // Only legs[0] is shown; two extra rows hold the start and end, so 3 steps give 5
                // rows.
                int size = mData.resultScript.legs[0].steps.length;
                return size + 2;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(RouteResultDetailViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if (viewType == VIEW_TYPE_START) {
                if (mData.startPoint != null) {
                    holder.bindData(mData.startPoint);
                }
            } else if (viewType == VIEW_TYPE_END) {
                if (mData.endPoint != null) {
                    holder.bindData(mData.endPoint);
                }
            } else {
                // Step rows are offset by one for the start row, so position 2 reads steps[1]. The
                // position is stored on the step so that bindData can number it.
                FindShortestPath.Step step = mData.resultScript.legs[0].steps[position - 1];
                step.position = position;
                holder.bindData(step);
            }
            // Recycled views keep their earlier selected and pressed state, so both are cleared
            // before the current selection is reapplied.
            holder.itemView.setSelected(false);
            holder.itemView.setPressed(false);
            if (position == mCurrentSelected) {
                holder.itemView.setSelected(true);
                holder.itemView.setPressed(true);
            }
        }

        /**
         * Notifies both the old and the new row so each rebinds with the right highlight, then
         * scrolls the new one into view.
         */
        public void setItemSelected(int position) {
            int oldSelected = mCurrentSelected;
            mCurrentSelected = position;
            notifyItemChanged(oldSelected);
            notifyItemChanged(mCurrentSelected);
            mRecyclerView.getLayoutManager().scrollToPosition(mCurrentSelected);
        }

        public int getItemSelected() {
            return mCurrentSelected;
        }

        @Override
        public RouteResultDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            // The inflater is created on first use and reused for all three row types.
            if (mInflater == null) {
                mInflater = LayoutInflater.from(RouteResultActivity.this);
            }
            if (viewType == VIEW_TYPE_START) {
                itemView = mInflater.inflate(R.layout.item_route_result_detail_start, parent, false);
            } else if (viewType == VIEW_TYPE_END) {
                itemView = mInflater.inflate(R.layout.item_route_result_detail_end, parent, false);
            } else {
                itemView = mInflater.inflate(R.layout.item_route_result_detail_item, parent, false);
            }

            final RouteResultDetailViewHolder holder = new RouteResultDetailViewHolder(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped row's position is read at click time because a holder can be
                    // rebound to another row after it was created.
                    int position = mRecyclerView.getLayoutManager().getPosition(v);
                    int oldSelected = mCurrentSelected;
                    mCurrentSelected = position;
                    notifyItemChanged(mCurrentSelected);
                    if (oldSelected != -1) {
                        notifyItemChanged(oldSelected);
                    }

                    // Returns the adapter position, not the step index: step k comes back as k+1,
                    // and the endpoints as 0 and count-1.
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_INDEX, mCurrentSelected);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // Start is tested first, so position 0 is always the start row; the last position is
            // the end row.
            if (position == 0) return VIEW_TYPE_START;
            if (position == getItemCount() - 1) return VIEW_TYPE_END;
            return VIEW_TYPE_ITEM;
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
         * Dispatches on the runtime type; any other object leaves the views as they were.
         */
        public void bindData(Object data) {
            if (data instanceof POI) {
                title.setText(((POI) data).getAddressShort());
                // Only the start and end layouts receive POIs, and recycling stays within a view
                // type, so the hidden subtitle never reaches step rows.
                subTitle.setVisibility(View.GONE);
            } else if (data instanceof FindShortestPath.Step) {
                FindShortestPath.Step step = (FindShortestPath.Step) data;
                Context context = itemView.getContext();
                RouteGuide guide = RouteGuide.getInstance(context);

                // The int value of step.dir selects both the action name and the icon.
                int code = Integer.valueOf(step.dir);
                String action = guide.getGuideName(code, step.name);
                // The position prefix adds e.g. "3. " before the formatted action and road name;
                // Html.fromHtml lets the string resource carry markup.
                String text = context.getString(R.string.text_guide_route, action, step.name);
                text = step.position + ". " + text;
                title.setText(Html.fromHtml(text));
                // Above 1000 the km resource gets len divided by 1000; 1000 and below use the
                // metre resource with the raw len.
                if (step.len > 1000) {
                    subTitle.setText(context.getString(R.string.text_guide_length_km, step.len / 1000));
                } else {
                    subTitle.setText(context.getString(R.string.text_guide_length_m, step.len));
                }

                // these direction codes reuse a mirrored icon
                if (code == 6 || code == 8 || code == 16) {
                    icon.setRotationY(180);
                } else {
                    // Resetting is needed because a recycled holder would otherwise keep the flip
                    // from an earlier mirrored step.
                    icon.setRotationY(0);
                }

                // The icon lookup receives the full numbered text rather than only the road name.
                int imgResId = guide.getGuideIcon(code, text);
                icon.setImageResource(imgResId);
            }
        }
    }
}
