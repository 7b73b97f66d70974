/*
 * Drives a sliding-up panel that shows computed routes: a pager of summary pages (the main route
 * first, then any alternatives), each holding a list of turn steps, plus a separate guide pager
 * that shows one step per page. refresh() pulls routes from the AnnoRoute and feeds both adapters,
 * and choosing a summary page makes that route the main route on the AnnoRoute and reloads the
 * guide pager. List rows, guide pages and map markers share one index scheme: 0 is the start
 * point, the last index is the end point, and the steps of all legs sit in between in order. A tap
 * on a row, a marker click or a guide page change keeps the other two in step through that index.
 * The flags panelSlideByCommand, isGuideShowing and hiddenBySearch carry state between the panel
 * listener and the click handlers, so the guide pager hides while the user drags the panel and
 * comes back when it collapses.
 */
package com.welvirel.vietbando.viewholder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirel.vietbando.R;
import com.welvirel.vietbando.Settings;
import com.welvirel.vietbando.activity.MainActivity;
import com.welvirel.vietbando.annotation.AnnoRoute;
import com.welvirel.vietbando.model.POI;
import com.welvirel.vietbando.model.RouteRealmModel;
import com.welvirel.vietbando.screen.MainScreen;
import com.welvirel.vietbando.task.find_route.FindShortestPath;
import com.welvirel.vietbando.task.find_route.RouteGuide;
import com.welvirel.vietbando.utils.AppUtils;
import com.welvirel.vietbando.widget.SlidingUpPanelLayout;
import com.vietbando.vietbandosdk.geometry.LatLng;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RouteSummaryHolder {

    /**
     * Root panel; the constructor casts the passed view, so that view must be a
     * SlidingUpPanelLayout.
     */
    public SlidingUpPanelLayout itemView;

    /**
     * Set just before code collapses the panel from a row tap, so the slide listener does not
     * treat that slide as a user drag; cleared again on collapse or expand.
     */
    private boolean panelSlideByCommand = false;

    public ViewPager viewPager;
    private ViewPager guidePager;

    private RouteSumAdapter adapter;
    private RouteGuideAdapter routeGuideAdapter;

    private AnnoRoute annoRoute;
    /**
     * Index of the summary page last selected in the pager.
     */
    private int mCurrentPosition = 0;
    /**
     * Remembers that hideOnSearch hid the panel, so showOnSearchDone only shows it again in that
     * case and not after hide().
     */
    private boolean hiddenBySearch = false;
    /**
     * True when a user drag hid the guide pager, so onPanelCollapsed brings it back.
     */
    private boolean isGuideShowing;

    /**
     * The adapters are created before the holder registers itself with annoRoute, so any callback
     * from annoRoute, such as refresh, finds them in place.
     */
    public RouteSummaryHolder(View view, AnnoRoute annoRoute) {
        itemView = (SlidingUpPanelLayout) view;
        viewPager = (ViewPager) view.findViewById(R.id.route_sum_view_pager);
        guidePager = (ViewPager) view.findViewById(R.id.route_sum_guide_view_pager);
        this.annoRoute = annoRoute;
        initSliding();
        initViewPager();
        initGuidePager();
        annoRoute.setRouteSummaryHolder(this);
    }

    /**
     * Closes the guide pager if it is visible and reports whether it did. The position is never
     * read, which is why refresh and onBackPressed pass null.
     */
    public boolean onMapClick(LatLng position) {
        if (guidePager != null && guidePager.getVisibility() == View.VISIBLE) {
            guidePager.setVisibility(View.GONE);
            isGuideShowing = false;
            return true;
        }
        return false;
    }

    public void hideOnSearch() {
        if (itemView.getVisibility() == View.VISIBLE) {
            itemView.setVisibility(View.GONE);
            hiddenBySearch = true;
        }
    }

    public void showOnSearchDone() {
        if (hiddenBySearch) {
            itemView.setVisibility(View.VISIBLE);
            hiddenBySearch = false;
        }
    }

    private void initSliding() {
        itemView.setShadowDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.shadow_top));
        // Collapsed panel height is 80 dp converted to pixels for this device.
        itemView.setPanelHeight((int) AppUtils.convertDpToPx(80, itemView.getContext()));
        itemView.setEnableDragViewTouchEvents(true);
        itemView.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // A user drag hides the guide pager and records that it was showing.
                if (!panelSlideByCommand && guidePager.getVisibility() == View.VISIBLE) {
                    guidePager.setVisibility(View.GONE);
                    isGuideShowing = true;
                }
            }

            @Override
            public void onPanelCollapsed(View panel) {
                // After a user drag, collapse restores the guide pager. After a commanded
                // collapse, only the flag is reset, because the row click handler shows the pager
                // itself.
                if (!panelSlideByCommand && isGuideShowing) {
                    guidePager.setVisibility(View.VISIBLE);
                }
                panelSlideByCommand = false;
            }

            @Override
            public void onPanelExpanded(View panel) {
                panelSlideByCommand = false;
            }

            @Override
            public void onPanelAnchored(View panel) {
            }
        });
    }

    /**
     * List.indexOf matches by equals. If the route is not among the pages, the pager stays where
     * it is, but the guide pager is still closed because its pages may belong to another route.
     */
    public void onRouteChanged(FindShortestPath data) {
        if (adapter != null) {
            int pos = adapter.indexOf(data);
            if (pos >= 0) {
                viewPager.setCurrentItem(pos);
            }
            guidePager.setVisibility(View.GONE);
            isGuideShowing = false;
        }
    }

    /**
     * With no route, only the summary adapter is cleared. Otherwise the page list is rebuilt with
     * the main route at index 0 followed by any sub routes, so page 0 is always the main route.
     */
    public void refresh() {
        if (annoRoute.isEmpty()) {
            if (adapter != null) {
                adapter.setData(null);
            }
            return;
        }
        List<FindShortestPath> data = new ArrayList<>();
        FindShortestPath mainRoute = annoRoute.getData();
        data.add(mainRoute);
        List<FindShortestPath> subRoute = annoRoute.getSubRoute();
        if (subRoute != null) {
            data.addAll(subRoute);
        }
        if (adapter != null) {
            adapter.setData(data);
        }
        if (routeGuideAdapter != null) {
            routeGuideAdapter.setData(annoRoute.getData());
        }
        // In navigate mode the pager jumps back to the main route.
        if (Settings.navigateMode) {
            viewPager.setCurrentItem(0);
        }
        // Closes any open guide pager so it does not show steps from before the refresh.
        onMapClick(null);
    }

    public void hide() {
        itemView.setVisibility(View.GONE);
    }

    public void show() {
        itemView.setVisibility(View.VISIBLE);
    }

    private void initGuidePager() {
        routeGuideAdapter = new RouteGuideAdapter();
        guidePager.setAdapter(routeGuideAdapter);
        guidePager.addOnPageChangeListener(routeGuideAdapter);
    }

    private void initViewPager() {
        adapter = new RouteSumAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(adapter);
    }

    /**
     * The index uses the shared scheme, so marker i opens guide page i (0 is the start point).
     */
    public void onMarkerClick(int index) {
        guidePager.setCurrentItem(index);
        guidePager.setVisibility(View.VISIBLE);
    }

    /**
     * A negative index is ignored. The panel is collapsed first so the guide pager is not shown
     * under an expanded list.
     */
    public void showGuidePager(int index) {
        if (index >= 0) {
            itemView.collapsePane();
            guidePager.setCurrentItem(index);
            guidePager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first back press collapses an expanded panel and a later one closes the guide pager.
     * Returning false lets the caller handle back itself.
     */
    public boolean onBackPressed() {
        if (itemView.isExpanded()) {
            itemView.collapsePane();
            return true;
        }
        if (onMapClick(null)) {
            return true;
        }
        return false;
    }

    /**
     * Rows for one route: row 0 is the start POI, the last row is the end POI, and the rows
     * between are the steps of all legs flattened in order. Example: legs with 3 and 2 steps give
     * 7 rows, where rows 1–3 are the first leg, rows 4–5 the second leg and row 6 the end.
     */
    public class RouteResultDetailAdapter extends RecyclerView.Adapter<RouteResultDetailViewHolder> {
        private static final int VIEW_TYPE_START = 0;
        private static final int VIEW_TYPE_END = 1;
        private static final int VIEW_TYPE_ITEM = 2;
        private LayoutInflater mInflater;
        private FindShortestPath mData;
        /**
         * -1 means no row is selected.
         */
        private int mCurrentSelected = -1;

        public void setData(FindShortestPath data) {
            mData = data;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A route without legs shows no rows at all, not even its start and end.
            if (mData == null || mData.resultScript == null || mData.resultScript.legs == null) {
                return 0;
            }
            int count = 0;
            for (FindShortestPath.Leg leg : mData.resultScript.legs) {
                count += leg.steps.length;
            }
            // Adds the start and end rows.
            count += 2;
            return count;
        }

        @Override
        public void onBindViewHolder(RouteResultDetailViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == VIEW_TYPE_START) {
                if (mData.startPoint != null) {
                    holder.bindData(mData.startPoint);
                }
            } else if (type == VIEW_TYPE_END) {
                if (mData.endPoint != null) {
                    holder.bindData(mData.endPoint);
                }
            } else {
                FindShortestPath.Step step = getStep(position);
                if (step != null) {
                    // Stores the adapter position on the shared Step object so bindData can number
                    // the row with it.
                    step.position = position;
                    holder.bindData(step);
                }
            }
            // Holders are recycled, so the state is cleared first and then set only on the
            // selected row.
            holder.itemView.setSelected(false);
            holder.itemView.setPressed(false);
            if (position == mCurrentSelected) {
                holder.itemView.setSelected(true);
                holder.itemView.setPressed(true);
            }
        }

        /**
         * Subtracts one for the start row, then walks the legs. Example with legs of 3 and 2
         * steps: position 5 becomes 4, then 4−3=1 < 2 gives the second leg's steps[1]. The end row
         * (6→5→2→0) runs past every leg and returns null.
         */
        public FindShortestPath.Step getStep(int position) {
            position--;
            for (FindShortestPath.Leg leg : mData.resultScript.legs) {
                if (position < leg.steps.length) {
                    return leg.steps[position];
                }
                position -= leg.steps.length;
            }
            return null;
        }

        /**
         * Called when the guide pager changes page. Finds the current summary page by its tag,
         * scrolls its list to the row and flips the selected and pressed state directly on the
         * visible rows. If the page is not found, only the field changes and onBindViewHolder
         * applies it when the rows are bound later.
         */
        public void setItemSelected(int pos) {
            int lastPos = mCurrentSelected;
            mCurrentSelected = pos;
            View page = viewPager.findViewWithTag("pager_sum_" + viewPager.getCurrentItem());
            if (page != null) {
                RecyclerView recyclerView = (RecyclerView) page.findViewById(R.id.route_sum_list);
                recyclerView.getLayoutManager().scrollToPosition(mCurrentSelected);
                View lastSelected = recyclerView.getLayoutManager().findViewByPosition(lastPos);
                if (lastSelected != null) {
                    lastSelected.setSelected(false);
                    lastSelected.setPressed(false);
                }
                View selected = recyclerView.getLayoutManager().findViewByPosition(mCurrentSelected);
                if (selected != null) {
                    selected.setSelected(true);
                    selected.setPressed(true);
                }
            }
        }

        public int getItemSelected() {
            return mCurrentSelected;
        }

        @Override
        public RouteResultDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The inflater is taken once from the first parent's context and reused.
            if (mInflater == null) {
                mInflater = LayoutInflater.from(parent.getContext());
            }
            View view;
            if (viewType == VIEW_TYPE_START) {
                view = mInflater.inflate(R.layout.item_route_result_detail_start, parent, false);
            } else if (viewType == VIEW_TYPE_END) {
                view = mInflater.inflate(R.layout.item_route_result_detail_end, parent, false);
            } else {
                view = mInflater.inflate(R.layout.item_route_result_detail_item, parent, false);
            }
            RouteResultDetailViewHolder holder = new RouteResultDetailViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's adapter position comes from its layout manager. Both the new row
                    // and the old row are rebound so only the new one shows as selected.
                    RecyclerView recyclerView = (RecyclerView) v.getParent();
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    int position = layoutManager.getPosition(v);
                    int lastPosition = mCurrentSelected;
                    mCurrentSelected = position;
                    notifyItemChanged(mCurrentSelected);
                    if (lastPosition != -1) {
                        notifyItemChanged(lastPosition);
                    }
                    // Marks the collapse as commanded so onPanelCollapsed neither treats it as a
                    // drag nor fights the guide pager shown below.
                    panelSlideByCommand = true;
                    itemView.collapsePane();
                    // The marker and the guide page use the same index as the row.
                    annoRoute.selectMarkerAt(position);
                    guidePager.setCurrentItem(position);
                    guidePager.setVisibility(View.VISIBLE);
                }
            });
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // With no steps the count is 2, so position 0 is the start and position 1 is the end.
            return position == 0 ? VIEW_TYPE_START : position == getItemCount() - 1 ? VIEW_TYPE_END : VIEW_TYPE_ITEM;
        }
    }

    /**
     * bindData accepts a POI (start or end) or a Step and leaves the views unchanged for anything
     * else.
     */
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

        public void bindData(Object data) {
            if (data instanceof POI) {
                POI poi = (POI) data;
                String name = poi.name;
                String addr = poi.getAddressShort();
                // Without a name, the address becomes the title and the subtitle is hidden. With
                // both present, the subtitle is shown. With a name and an empty address, the
                // visibility is left as the recycled view had it.
                if (name == null || name.isEmpty()) {
                    name = addr;
                    subTitle.setVisibility(View.GONE);
                } else if (!addr.isEmpty()) {
                    subTitle.setVisibility(View.VISIBLE);
                }
                title.setText(name);
                subTitle.setText(addr);
            } else if (data instanceof FindShortestPath.Step) {
                FindShortestPath.Step step = (FindShortestPath.Step) data;
                Context ctx = itemView.getContext();
                RouteGuide guide = RouteGuide.getInstance(ctx);
                // step.dir is a string parsed to an int. A non-numeric value throws
                // NumberFormatException.
                int dir = Integer.valueOf(step.dir);
                String guideName = guide.getGuideName(dir, step.name);
                String guideText = step.position + ". " +
                        ctx.getString(R.string.text_guide_route, guideName, step.name);
                title.setText(Html.fromHtml(guideText));
                // Lengths over 1000 are passed divided by 1000, so 2500 gives 2.5 to the km
                // string. Otherwise the raw length goes to the metre string.
                if (step.len > 1000) {
                    subTitle.setText(ctx.getString(R.string.text_guide_length_km, step.len / 1000));
                } else {
                    subTitle.setText(ctx.getString(R.string.text_guide_length_m, step.len));
                }
                // The icon is mirrored for these three direction codes. The rotation is reset
                // otherwise because views are reused.
                if (dir == 6 || dir == 8 || dir == 16) {
                    icon.setRotationY(180);
                } else {
                    icon.setRotationY(0);
                }
                int iconResId = guide.getGuideIcon(dir, guideText);
                icon.setImageResource(iconResId);
            }
        }
    }

    /**
     * One page per route, and it also listens to its own pager so a page swipe switches the main
     * route.
     */
    class RouteSumAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        private List<FindShortestPath> data;
        private String[] routeSumName;

        /**
         * The route names are recomputed only for non-null data. For null, getCount becomes 0, so
         * the old names are never read.
         */
        private void setData(List<FindShortestPath> data) {
            this.data = data;
            if (data != null) {
                routeSumName = findMainRoute();
            }
            notifyDataSetChanged();
        }

        // Picks, for each route, the name of its longest step (or the second longest if it matches the previous route's)
        private String[] findMainRoute() {
            // Routes with null resultScript or legs add no entry. Each name is checked only
            // against the route just before it. Example: route 0's longest step is "A", and route
            // 1's steps sorted are "A", "C", so route 1 gets "C".
            if (data == null) return null;
            ArrayList<ArrayList<FindShortestPath.Step>> route = new ArrayList<>();
            for (int i = 0, cnt = data.size(); i < cnt; i++) {
                FindShortestPath findShortestPath = data.get(i);
                if (findShortestPath != null && findShortestPath.resultScript != null
                        && findShortestPath.resultScript.legs != null) {
                    ArrayList<FindShortestPath.Step> steps = new ArrayList<>();
                    for (int l = 0, lCnt = findShortestPath.resultScript.legs.length; l < lCnt; l++) {
                        FindShortestPath.Leg leg = findShortestPath.resultScript.legs[l];
                        if (leg.steps != null) {
                            for (int s = 0, sCnt = leg.steps.length; s < sCnt; s++) {
                                steps.add(leg.steps[s]);
                            }
                        }
                    }
                    // Collections.sort is stable, so steps of equal length keep their leg order.
                    Collections.sort(steps, new Comparator<FindShortestPath.Step>() {
                        @Override
                        public int compare(FindShortestPath.Step s1, FindShortestPath.Step s2) {
                            // Sorts longest step first.
                            return Double.compare(s2.len, s1.len);
                        }
                    });
                    route.add(steps);
                }
            }
            int size = route.size();
            // When no route has legs, two empty names are returned.
            if (size == 0) return new String[]{"", ""};
            String[] result = new String[size];
            for (int i = 0, cnt = size; i < cnt; i++) {
                ArrayList<FindShortestPath.Step> steps = route.get(i);
                if (i == 0) {
                    result[i] = steps.get(0).name;
                    continue;
                }
                result[i] = route.get(i).get(0).name;
                // compareTo returning 0 means the names are equal. A route with a single step
                // keeps the repeated name.
                if (result[i].compareTo(result[i - 1]) == 0 && steps.size() > 1) {
                    result[i] = route.get(i).get(1).name;
                }
            }
            return result;
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        /**
         * Each page gets its own detail adapter. Only the list on the currently shown page is
         * handed to the panel as its scrollable view, so drags inside that list scroll it instead
         * of moving the panel.
         */
        private void initRecyclerView(View view, FindShortestPath data, int position) {
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.route_sum_list);
            recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
            RouteResultDetailAdapter adapter = new RouteResultDetailAdapter();
            adapter.setData(data);
            recyclerView.setAdapter(adapter);
            if (position == viewPager.getCurrentItem()) {
                itemView.setScrollableView(recyclerView);
            }
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            View view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.view_route_result_summary_pager_item, container, false);
            // Other methods find this page again by the tag "pager_sum_" plus its position.
            view.setTag("pager_sum_" + position);
            final TextView distance = (TextView) view.findViewById(R.id.dest_distance);
            TextView duration = (TextView) view.findViewById(R.id.dest_time);
            TextView mainRoute = (TextView) view.findViewById(R.id.route_sum_main_route);
            TextView routeNumber = (TextView) view.findViewById(R.id.route_sum_number);
            final FindShortestPath data = this.data.get(position);
            double totalLength = data.resultScript.len;
            // Example: a length of 1500 shows "1.5 km" and 800 shows "800 m". A duration of 125 s
            // is over 60, so 125/60≈2.08 is rounded by %.0f to "2 phút", while 45 s shows "45
            // giây".
            if (totalLength > 1000) {
                distance.setText(String.format("%.1f km", totalLength / 1000));
            } else {
                distance.setText(String.format("%.0f m", totalLength));
            }
            double totalDuration = data.resultScript.duration;
            if (totalDuration > 60) {
                duration.setText(String.format("%.0f phút", totalDuration / 60));
            } else {
                duration.setText(String.format("%.0f giây", totalDuration));
            }
            mainRoute.setText(routeSumName[position]);
            // A single route shows no number. Otherwise the number shown is position + 1.
            if (getCount() == 1) {
                routeNumber.setVisibility(View.GONE);
            } else {
                String text = container.getContext().getString(R.string.route_sum_number, position + 1);
                routeNumber.setVisibility(View.VISIBLE);
                routeNumber.setText(text);
            }
            view.findViewById(R.id.route_sum_save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves this page's route to the default Realm inside a transaction.
                    // copyToRealmOrUpdate replaces a stored object with the same primary key, and
                    // the instance is closed afterwards.
                    Realm realm = Realm.getDefaultInstance();
                    RouteRealmModel routeRealmModel = new RouteRealmModel(data);
                    realm.beginTransaction();
                    realm.copyToRealmOrUpdate(routeRealmModel);
                    realm.commitTransaction();
                    realm.close();
                    Toast.makeText(container.getContext(), R.string.toast_route_saved, Toast.LENGTH_SHORT).show();
                }
            });
            final View reverse = view.findViewById(R.id.route_sum_reverse);
            reverse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context is cast to MainActivity to reach the MainScreen fragment by tag.
                    // The panel is collapsed before the route is reversed.
                    MainActivity activity = (MainActivity) reverse.getContext();
                    if (activity != null) {
                        MainScreen mainScreen = (MainScreen) activity.getSupportFragmentManager().findFragmentByTag(MainScreen.TAG);
                        if (mainScreen != null) {
                            itemView.collapsePane();
                            mainScreen.reverseRoute();
                        }
                    }
                }
            });
            initRecyclerView(view, this.data.get(position), position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Returns -1 while no data is set.
         */
        public int indexOf(FindShortestPath data) {
            return this.data == null ? -1 : this.data.indexOf(data);
        }

        @Override
        public void onPageSelected(int position) {
            // The selected route becomes the main route on annoRoute and the guide pager reloads
            // its steps and is hidden. The page's list is scrolled to the top and becomes the
            // panel's scrollable view.
            mCurrentPosition = position;
            if (annoRoute != null) {
                annoRoute.setMainRoute(data.get(position));
            }
            if (routeGuideAdapter != null) {
                routeGuideAdapter.setData(data.get(position));
            }
            guidePager.setVisibility(View.GONE);
            isGuideShowing = false;
            View view = viewPager.findViewWithTag("pager_sum_" + position);
            if (view != null) {
                RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.route_sum_list);
                recyclerView.getLayoutManager().scrollToPosition(0);
                itemView.setScrollableView(recyclerView);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so pages,
            // their tags and their lists reflect the new data.
            return POSITION_NONE;
        }
    }

    /**
     * Shows one page per stop or step, using the same index scheme as the detail list and the
     * markers.
     */
    class RouteGuideAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        private FindShortestPath data;

        private void setData(FindShortestPath data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Without legs there are no pages, so instantiateItem never reads the start or end
            // point.
            if (data == null || data.resultScript == null || data.resultScript.legs == null) {
                return 0;
            }
            int count = 0;
            for (FindShortestPath.Leg leg : data.resultScript.legs) {
                count += leg.steps.length;
            }
            count += 2;
            return count;
        }

        private FindShortestPath.Step getStep(int position) {
            // The same flattening as RouteResultDetailAdapter.getStep: minus one for the start
            // page, then subtract each leg's step count.
            position--;
            for (FindShortestPath.Leg leg : data.resultScript.legs) {
                if (position < leg.steps.length) {
                    return leg.steps[position];
                }
                position -= leg.steps.length;
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_route_guide, container, false);
            ImageView icon = (ImageView) view.findViewById(R.id.guide_icon);
            TextView distance = (TextView) view.findViewById(R.id.guide_distance);
            TextView title = (TextView) view.findViewById(R.id.guide_text);
            TextView subTitle = (TextView) view.findViewById(R.id.guide_sub_text);
            // The start page uses the green pin, with the same name and address rule as the list
            // rows.
            if (position == 0) {
                String name = data.startPoint.name;
                String addr = data.startPoint.getAddressShort();
                if (name == null || name.isEmpty()) {
                    name = addr;
                    subTitle.setVisibility(View.GONE);
                } else if (!addr.isEmpty()) {
                    subTitle.setVisibility(View.VISIBLE);
                }
                title.setText(name);
                subTitle.setText(addr);
                icon.setImageResource(R.drawable.ic_pin_green);
            } else if (position == getCount() - 1) {
                String name = data.endPoint.name;
                String addr = data.endPoint.getAddressShort();
                if (name == null || name.isEmpty()) {
                    name = addr;
                    subTitle.setVisibility(View.GONE);
                } else if (!addr.isEmpty()) {
                    subTitle.setVisibility(View.VISIBLE);
                }
                title.setText(name);
                subTitle.setText(addr);
                icon.setImageResource(R.drawable.ic_pin_red);
            } else {
                // Step pages have no subtitle. The distance follows the list rule, so 2500 shows
                // "2.5 km" and 800 shows "800 m".
                subTitle.setVisibility(View.GONE);
                FindShortestPath.Step step = getStep(position);
                Context ctx = itemView.getContext();
                RouteGuide guide = RouteGuide.getInstance(ctx);
                int dir = Integer.valueOf(step.dir);
                String guideName = guide.getGuideName(dir, step.name);
                String guideText = ctx.getString(R.string.text_guide_route, guideName, step.name);
                title.setText(Html.fromHtml(guideText));
                if (step.len > 1000) {
                    distance.setText(String.format("%.1f km", step.len / 1000));
                } else {
                    distance.setText(String.format("%.0f m", step.len));
                }
                // The icon is mirrored for the same direction codes as in the list and reset
                // otherwise.
                if (dir == 6 || dir == 8 || dir == 16) {
                    icon.setRotationY(180);
                } else {
                    icon.setRotationY(0);
                }
                int iconResId = guide.getGuideIcon(dir, guideText);
                icon.setImageResource(iconResId);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Moving to guide page i selects marker i and, through setItemSelected, row i in the list
         * on the current summary page.
         */
        @Override
        public void onPageSelected(int position) {
            annoRoute.selectMarkerAt(position);
            View page = viewPager.findViewWithTag("pager_sum_" + viewPager.getCurrentItem());
            if (page != null) {
                RecyclerView recyclerView = (RecyclerView) page.findViewById(R.id.route_sum_list);
                RouteResultDetailAdapter adapter = (RouteResultDetailAdapter) recyclerView.getAdapter();
                adapter.setItemSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public int getItemPosition(Object object) {
            // Forces every guide page to be rebuilt when setData swaps in another route's steps.
            return POSITION_NONE;
        }
    }
}
