package com.up72.ftfx.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.up72.ftfx.R;
import com.up72.library.utils.LogUtil;

/**
 * RecyclerView that asks its listener for another page when the user scrolls down near the end.
 * Footer and more-data state come from an attached LoadMoreAdapter; other adapters never trigger
 * loading.
 */
public class LoadMoreRecyclerView extends RecyclerView {

    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Set when a load is requested and cleared only by onComplete(), so no second request fires
     * while one is pending. If onComplete() is never called, loading stops for good.
     */
    private boolean mIsLoadingMore = false;

    private LoadMoreAdapter mAdapter = null;

    private LogUtil log;

    public LoadMoreRecyclerView(Context context) {
        super(context);
        log = new LogUtil(getClass());
        init();
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        log = new LogUtil(getClass());
        init();
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        log = new LogUtil(getClass());
        init();
    }

    private void init() {
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                log.e("onScrolled");
                // Upward scrolls (dy < 0) never request more data.
                if (onLoadMoreListener == null || mIsLoadingMore || dy < 0) {
                    return;
                }
                if (mAdapter == null || !mAdapter.mHasMore) {
                    return;
                }
                int totalCount = mAdapter.getItemCount();
                // Skips loading while every item already has a child view on screen.
                if (totalCount > recyclerView.getChildCount()) {
                    // Fires within the last three adapter positions, footer and header included.
                    // With 20 items plus a footer the count is 21, so it fires once position 18 is
                    // visible.
                    if (getLastVisiblePosition() >= mAdapter.getItemCount() - 3) {
                        mIsLoadingMore = true;
                        onLoadMoreListener.onLoadMore();
                    }
                }
            }
        });
    }

    private int getLastVisiblePosition() {
        int position;
        if (getLayoutManager() instanceof GridLayoutManager) {
            position = ((GridLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        } else if (getLayoutManager() instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) getLayoutManager();
            // Each span reports its own last visible item. The largest one is the furthest
            // position shown.
            int[] lastPositions = layoutManager.findLastVisibleItemPositions(new int[layoutManager.getSpanCount()]);
            int maxPosition = Integer.MIN_VALUE;
            for (int pos : lastPositions) {
                maxPosition = Math.max(maxPosition, pos);
            }
            position = maxPosition;
        } else {
            // Unknown layout managers count as scrolled to the end, so only the other checks gate
            // loading.
            position = getLayoutManager().getItemCount() - 1;
        }
        return position;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mAdapter = null;
        if (adapter instanceof LoadMoreAdapter) {
            mAdapter = (LoadMoreAdapter) adapter;
            // The footer exists only while a listener is set; setOnLoadMoreListener keeps this in
            // sync afterwards.
            mAdapter.setEnableFooter(onLoadMoreListener != null);
        }
        super.setAdapter(adapter);
    }

    public void onComplete() {
        mIsLoadingMore = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
        if (mAdapter != null) {
            mAdapter.setEnableFooter(onLoadMoreListener != null);
        }
    }

    /**
     * Wraps subclass items with an optional header at position 0 and an optional footer at the
     * last position. Subclass positions are shifted to exclude the header.
     */
    public static abstract class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /** 标题 */
        private static final int TYPE_HEADER = -1111;
        /** 脚注 */
        private static final int TYPE_FOOTER = -1112;

        /**
         * Recomputed on every getItemCount() call, so it tracks the latest item size.
         */
        public boolean mHasMore;

        private boolean mEnableHeader = false;
        private boolean mEnableFooter = false;
        private View headView;

        public LoadMoreAdapter(View headView) {
            this.mEnableHeader = headView != null;
            this.headView = headView;
        }

        public LoadMoreAdapter() {
            this(null);
        }

        @Override
        public int getItemViewType(int position) {
            if (mEnableHeader && position == 0) {
                return TYPE_HEADER;
            } else if (mEnableFooter && position == getItemCount() - 1) {
                return TYPE_FOOTER;
            } else {
                // Subclass view types must not equal TYPE_HEADER or TYPE_FOOTER, or those rows
                // would be taken for header or footer.
                return mEnableHeader ? getItemType(position - 1) : getItemType(position);
            }
        }

        protected abstract int getItemType(int position);

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final RecyclerView.ViewHolder holder;
            switch (viewType) {
                case TYPE_HEADER:
                    holder = new HeaderViewHolder(headView);
                    break;
                case TYPE_FOOTER:
                    holder = new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_more, parent, false));
                    break;
                default:
                    holder = onCreateItemHolder(parent, viewType);
                    break;
            }

            return holder;
        }

        /**
         * Called when RecyclerView needs a new {@link RecyclerView.ViewHolder} of the given type to represent
         * an item.
         * <p>
         * This new ViewHolder should be constructed with a new View that can represent the items
         * of the given type. You can either create a new View manually or inflate it from an XML
         * layout file.
         * <p>
         * The new ViewHolder will be used to display items of the adapter using
         * {@link #onBindItemHolder(ViewHolder, int)}. Since it will be re-used to display
         * different items in the data set, it is a good idea to cache references to sub views of
         * the View to avoid unnecessary {@link View#findViewById(int)} calls.
         *
         * @param parent   The ViewGroup into which the new View will be added after it is bound to
         *                 an adapter position.
         * @param viewType The view type of the new View.
         * @return A new ViewHolder that holds a View of the given view type.
         * @see #getItemViewType(int)
         * @see #onBindItemHolder(ViewHolder, int)
         */
        protected abstract RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType);


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case TYPE_HEADER:
                    // do nothing
                    break;
                case TYPE_FOOTER:
                    ((FooterViewHolder) holder).setHasMore(mHasMore);
                    break;
                default:
                    if (mEnableHeader) {
                        onBindItemHolder(holder, position - 1);
                    } else {
                        onBindItemHolder(holder, position);
                    }
                    break;
            }
        }


        protected abstract void onBindItemHolder(RecyclerView.ViewHolder holder, int position);

        @Override
        public int getItemCount() {
            int count = getItemSize();
            // A full last page means more may follow. With a page size of 10, 20 items gives true
            // and 23 gives false. Zero items also gives true, and a page size of 0 throws
            // ArithmeticException.
            mHasMore = count % getPageSize() == 0;

            if (mEnableHeader) {
                count += 1;
            }
            if (mEnableFooter) {
                count += 1;
            }
            return count;
        }

        /**
         * return item real size.
         */
        protected abstract int getItemSize();

        /**
         * return page size.
         */
        protected abstract int getPageSize();

        /**
         * 标题头
         */
        class HeaderViewHolder extends RecyclerView.ViewHolder {

            HeaderViewHolder(View itemView) {
                super(itemView);
            }

        }

        /**
         * 脚注
         */
        class FooterViewHolder extends RecyclerView.ViewHolder {

            private TextView tvLoading;
            private TextView tvComplete;

            FooterViewHolder(View itemView) {
                super(itemView);
                tvLoading = (TextView) itemView.findViewById(R.id.tv_loading);
                tvComplete = (TextView) itemView.findViewById(R.id.tv_complete);
            }


            void setHasMore(boolean hasMore) {
                if (hasMore) {
                    tvLoading.setVisibility(View.VISIBLE);
                    tvComplete.setVisibility(View.GONE);
                } else {
                    tvLoading.setVisibility(View.GONE);
                    tvComplete.setVisibility(View.VISIBLE);
                }
            }
        }

        public void setEnableFooter(boolean enableFooter) {
            if (enableFooter) {
                if (mEnableFooter) {
                    // The footer is already present, so it is only rebound to refresh its loading
                    // or complete text.
                    notifyItemChanged(getItemCount() - 1);
                } else {
                    mEnableFooter = true;
                    // the count now includes the footer, which sits at the last position
                    notifyItemInserted(getItemCount() - 1);
                }
            } else {
                if (mEnableFooter) {
                    mEnableFooter = false;
                    // the count no longer includes the footer, which sat right after the last position
                    notifyItemRemoved(getItemCount());
                }
            }

        }
    }

    public interface OnLoadMoreListener {

        public void onLoadMore();
    }

}
