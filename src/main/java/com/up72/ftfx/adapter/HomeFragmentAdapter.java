/*
 * Feeds a vertical home list that mixes four kinds of rows: a banner pager with page dots, a
 * horizontal strip of activity cards, single case entries and a "more" link. Each ItemModel's type
 * picks the holder in onCreateViewHolder. Its data object goes to that holder's setData, which
 * casts it to the type it expects, so whoever builds the list must pair type and data correctly.
 * The banner holder runs a Timer that advances its ViewPager every two seconds; touch and
 * detaching from the window stop it, and release, cancel and attach restart it. Taps on banners,
 * cards and cases open a web view through RouteManager, while the "more" link posts a ClickEvent
 * on EventBus.
 */
package com.up72.ftfx.adapter;

import android.app.Activity;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.up72.ftfx.R;
import com.up72.ftfx.event.ClickEvent;
import com.up72.ftfx.manager.RouteManager;
import com.up72.ftfx.model.ActivityModel;
import com.up72.ftfx.model.BannerModel;
import com.up72.ftfx.model.CaseModel;
import com.up72.ftfx.model.ItemModel;
import com.up72.ftfx.utils.DevicePropertyUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragmentAdapter extends RecyclerView.Adapter<HomeFragmentAdapter.BaseViewHolder> {
    /**
     * Auto-scroll delay and interval in milliseconds: the first page change comes 2000 ms after
     * startTimer, then one every 2000 ms.
     */
    private static final long PERIOD = 2000;

    /**
     * Owned list of rows that is never reassigned, so replaceAll only changes its contents.
     */
    private ArrayList<ItemModel> dataList = new ArrayList<>();

    /**
     * Clears before copying, so a null argument empties the adapter instead of keeping the old
     * rows. The elements are copied in, so later changes to the caller's list are not seen until
     * the next call. notifyDataSetChanged then rebinds every visible row.
     */
    public void replaceAll(ArrayList<ItemModel> dataList) {
        this.dataList.clear();
        if (dataList != null) {
            this.dataList.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        // The view type is the ItemModel type from getItemViewType: 1001 gives the banner, 1002
        // the activity strip, 1003 a single case row and 1004 the "more" link.
        switch (viewType) {
            case 1001:
                holder = new BannerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_viewpager, parent, false));
                break;
            case 1002:
                holder = new ActivityViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activity, parent, false));
                break;
            case 1003:
                holder = new ListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_case, parent, false));
                break;
            case 1004:
                holder = new CaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.case_more, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Recycled holders are rebound here, so each setData has to reset every view it touches
        // rather than assume a fresh layout.
        holder.setData(dataList.get(position).data);
    }

    @Override
    public int getItemViewType(int position) {
        return dataList.get(position).type;
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    /**
     * Shows banners in a ViewPager with one dot per banner and drives auto-scrolling; it listens
     * to its own pager touches, its page changes and the attach state of its row.
     */
    private class BannerViewHolder extends BaseViewHolder implements View.OnTouchListener, ViewPager.OnPageChangeListener,
            View.OnAttachStateChangeListener {
        private ViewPager viewPager;
        private LinearLayout layDot;
        private View layBanner;
        private RelativeLayout layActivity;
        /**
         * The dot currently marked selected; onPageSelected deselects it before selecting the new
         * one.
         */
        private View currentDot;
        /**
         * Touch-down position, compared on touch-up to tell a tap from a swipe.
         */
        private float x, y;
        private BannerAdapter bannerAdapter;
        /**
         * Timer and task are set together while auto-scroll runs. startTimer creates them only
         * when both are null, and stopTimer cancels and nulls both, so repeated start calls from
         * attach, bind and touch-up do not stack timers.
         */
        private Timer timer;
        private TimerTask timerTask;

        public BannerViewHolder(View view) {
            super(view);
            viewPager = (ViewPager) itemView.findViewById(R.id.viewPager);
            layDot = (LinearLayout) itemView.findViewById(R.id.layDot);
            layBanner = itemView.findViewById(R.id.layBanner);
            layActivity = (RelativeLayout) itemView.findViewById(R.id.layActivity);
            bannerAdapter = new BannerAdapter(itemView.getContext());
            viewPager.setAdapter(bannerAdapter);

            // The banner container's height is 0.48 of the screen width; for example, 1080 px wide
            // gives 518 px. These params are applied to layBanner at the end of the constructor.
            AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(
                    ViewPager.LayoutParams.MATCH_PARENT,
                    (int) (DevicePropertyUtil.getScreenPixel(layBanner.getContext()).widthPixels * 0.48));
            viewPager.setOnTouchListener(this);
            viewPager.addOnPageChangeListener(this);
            itemView.addOnAttachStateChangeListener(this);
            // The pager gets the full display width and a 16:9 height in integer math, e.g. 1080 *
            // 9 / 16 = 607 px. The cast requires the row's context to be an Activity.
            int width = ((Activity) viewPager.getContext()).getWindowManager().getDefaultDisplay().getWidth();
            ViewGroup.LayoutParams pagerParams = viewPager.getLayoutParams();
            pagerParams.width = width;
            pagerParams.height = width * 9 / 16;
            viewPager.setLayoutParams(pagerParams);
            layBanner.setLayoutParams(params);
        }

        @Override
        void setData(Object data) {
            // A null data object leaves the previous banners and dots in place.
            if (data != null) {
                ArrayList<BannerModel> bannerModels = (ArrayList<BannerModel>) data;

                bannerAdapter.replaceAll(bannerModels);
                // Old dots are removed first, so rebinding with a different list leaves exactly
                // one dot per banner, or none for an empty list.
                layDot.removeAllViews();

                if (bannerModels.size() > 0) {
                    int size = bannerModels.size();
                    int margin = (int) viewPager.getContext().getResources().getDimension(R.dimen.space_2);
                    // One params object with equal margins on every side is shared by all the
                    // dots.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(margin, margin, margin, margin);
                    ImageView imageView;
                    for (int i = 0; i < size; i++) {
                        imageView = new ImageView(viewPager.getContext());
                        imageView.setLayoutParams(layoutParams);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageResource(R.drawable.bg_banner_circle);
                        layDot.addView(imageView);
                    }
                    // The first dot starts selected to match page 0. startTimer does nothing when
                    // there is only one dot.
                    currentDot = layDot.getChildAt(0);
                    currentDot.setSelected(true);
                    startTimer();
                }
            }
        }

        /**
         * Starts only with more than one dot and no running timer. TimerTask runs on the Timer's
         * own thread, so the page change is posted to the UI thread through the Activity.
         */
        public void startTimer() {
            if (viewPager != null && layDot != null && layDot.getChildCount() > 1
                    && timerTask == null && timer == null) {
                timerTask = new TimerTask() {
                    public void run() {
                        ((Activity) viewPager.getContext()).runOnUiThread(new Runnable() {
                            public void run() {
                                // Always moves one page forward from the current item;
                                // onPageSelected maps the new position to a dot with a modulo.
                                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                            }
                        });
                    }
                };
                timer = new Timer();
                timer.schedule(timerTask, PERIOD, PERIOD);
            }
        }

        /**
         * Cancels and clears both task and timer so the next startTimer can build a fresh pair; a
         * cancelled Timer cannot be scheduled again.
         */
        private void stopTimer() {
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.viewPager:
                    switch (event.getAction()) {
                        // Auto-scroll pauses while the finger is down so the timer does not move
                        // the page under the user's drag.
                        case MotionEvent.ACTION_DOWN:
                            x = event.getX();
                            y = event.getY();
                            stopTimer();
                            break;
                        case MotionEvent.ACTION_UP:
                            startTimer();
                            // a tap (barely moved) opens the current banner
                            if (Math.abs(event.getX() - x) < 10 && Math.abs(event.getY() - y) < 10
                                    && layDot.getChildCount() > 0) {
                                // The pager position is folded onto the banner list by the dot
                                // count; for example, position 7 with 3 dots asks for banner 1.
                                BannerModel bannerModel = bannerAdapter.getCurrentBanner(viewPager.getCurrentItem() % layDot.getChildCount());
                                if (bannerModel != null) {
                                    RouteManager.getInstance().toWebView((Activity) viewPager.getContext(), "", bannerModel.getGotoUrl());
                                }
                            }
                            break;
                        // A cancelled gesture gets no ACTION_UP, so the timer is restarted here as
                        // well.
                        case MotionEvent.ACTION_CANCEL:
                            startTimer();
                            break;
                    }
                    break;
            }
            // Returning false lets the ViewPager still handle the touch as a swipe.
            return false;
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            startTimer();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            stopTimer();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Maps the page to a dot the same way the tap handler does; for example, page 5 with 2
            // dots selects dot 1.
            position = position % layDot.getChildCount();
            if (currentDot != null) {
                currentDot.setSelected(false);
            }
            currentDot = layDot.getChildAt(position);
            currentDot.setSelected(true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Fills a horizontal container with one inflated card per ActivityModel.
     */
    private class ActivityViewHolder extends BaseViewHolder {
        private LayoutInflater mInflater;
        private LinearLayout mGallery;

        public ActivityViewHolder(View view) {
            super(view);
            mInflater = LayoutInflater.from(view.getContext());
            mGallery = (LinearLayout) view.findViewById(R.id.id_gallery);
        }

        @Override
        void setData(Object data) {
            // Clearing first means a recycled holder never shows cards from an earlier bind; a
            // null list leaves the strip empty.
            mGallery.removeAllViews();
            if (data != null) {
                ArrayList<ActivityModel> list = (ArrayList<ActivityModel>) data;
                View view;
                for (final ActivityModel model : list) {
                    // Inflated with attachToRoot false so the gallery's layout params apply, then
                    // added explicitly below.
                    view = mInflater.inflate(R.layout.activity_index_gallery_item, mGallery, false);
                    ImageView img = (ImageView) view
                            .findViewById(R.id.id_index_gallery_item_image);
                    // Glide caches images on disk and shows the default drawable both while
                    // loading and on failure.
                    Glide.with(itemView.getContext()).load(model.getImgUrl())
                            .asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_default)
                            .error(R.drawable.ic_default)
                            .into(img);
                    TextView txt = (TextView) view.findViewById(R.id.tv_title);
                    txt.setText(model.getTitle());

                    TextView time = (TextView) view.findViewById(R.id.tv_time);
                    time.setText(model.getTime());

                    TextView address = (TextView) view.findViewById(R.id.tv_adreess);
                    address.setText(model.getAddress());


                    mGallery.addView(view);
                    // The listener captures the final loop variable, so each card opens its own
                    // model's URL.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RouteManager.getInstance().toWebView((Activity) itemView.getContext(), "", model.getGotoUrl());
                        }
                    });
                }
            }
        }
    }

    private class ListViewHolder extends BaseViewHolder {
        private ImageView iv_image;
        private TextView tv_title;
        private TextView tv_time;
        private TextView tv_count;

        public ListViewHolder(View view) {
            super(view);
            iv_image = (ImageView) view.findViewById(R.id.iv_image);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_count = (TextView) view.findViewById(R.id.tv_count);
        }

        @Override
        void setData(Object data) {
            if (data != null) {
                // The data object must be a CaseModel; null leaves the row as it was last bound.
                final CaseModel model = (CaseModel) data;
                Glide.with(itemView.getContext()).load(model.getImgUrl())
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_default)
                        .error(R.drawable.ic_default)
                        .into(iv_image);
                tv_title.setText(model.getTitle());
                tv_time.setText(model.getTime());
                tv_count.setText(String.valueOf(model.getReadCmt()));
                // The listener is set again on each bind, so a recycled row opens the URL of the
                // case it now shows.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RouteManager.getInstance().toWebView((Activity) itemView.getContext(), "", model.getGotoUrl());
                    }
                });
            }
        }
    }

    private class CaseViewHolder extends BaseViewHolder {
        private TextView textView;

        /**
         * The link does not depend on row data, so its listener is set once. It posts a CASE
         * ClickEvent carrying the clicked view and no data, and leaves the reaction to
         * subscribers.
         */
        public CaseViewHolder(View view) {
            super(view);
            textView = (TextView) itemView.findViewById(R.id.tv_more);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.CASE, v, null));
                }
            });
        }

        @Override
        void setData(Object data) {
            super.setData(data);
        }
    }

    /**
     * Common holder type that lets onBindViewHolder call setData without knowing the row kind; the
     * default setData ignores its argument.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        void setData(Object data) {

        }
    }
}
