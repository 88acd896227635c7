package com.up72.ftfx.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.up72.ftfx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 13: paging, footer and header of LoadMoreRecyclerView. */
@RunWith(RobolectricTestRunner.class)
public class LoadMoreRecyclerViewTest {
    private int loads;

    static class Adapter extends LoadMoreRecyclerView.LoadMoreAdapter {
        int size;

        Adapter(View header, int size) {
            super(header);
            this.size = size;
        }

        protected int getItemType(int position) {
            return 0;
        }

        protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(100, 20));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        protected void onBindItemHolder(RecyclerView.ViewHolder holder, int position) {
        }

        protected int getItemSize() {
            return size;
        }

        protected int getPageSize() {
            return 10;
        }
    }

    private LoadMoreRecyclerView list(Adapter adapter, boolean listen) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadMoreRecyclerView list = new LoadMoreRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        if (listen) {
            list.setOnLoadMoreListener(() -> loads++);
        }
        list.setAdapter(adapter);
        activity.setContentView(list, new ViewGroup.LayoutParams(100, 100));
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 100);
        return list;
    }

    private static View footer(LoadMoreRecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.layout(0, 0, 100, 100);
        return list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView;
    }

    @Test
    public void scrollingNearTheEndLoadsOncePerPageUntilComplete() {
        Adapter adapter = new Adapter(null, 20);
        LoadMoreRecyclerView list = list(adapter, true);
        assertEquals(21, adapter.getItemCount());
        list.scrollBy(0, 200);
        assertEquals(0, loads);
        list.scrollBy(0, 100);
        assertEquals(1, loads);
        list.scrollBy(0, 50);
        assertEquals(1, loads);
        list.onComplete();
        list.scrollBy(0, -20);
        assertEquals(1, loads);
        list.scrollBy(0, 20);
        assertEquals(2, loads);
        assertEquals(View.VISIBLE, footer(list).findViewById(R.id.tv_loading).getVisibility());
        assertEquals(View.GONE, footer(list).findViewById(R.id.tv_complete).getVisibility());
    }

    @Test
    public void aShortPageShowsCompleteAndLoadsNoMore() {
        Adapter adapter = new Adapter(null, 23);
        LoadMoreRecyclerView list = list(adapter, true);
        list.scrollBy(0, 1000);
        assertEquals(0, loads);
        assertEquals(View.GONE, footer(list).findViewById(R.id.tv_loading).getVisibility());
        assertEquals(View.VISIBLE, footer(list).findViewById(R.id.tv_complete).getVisibility());
    }

    @Test
    public void withoutAListenerThereIsNoFooterAndAHeaderSitsFirst() {
        View header = new View(Robolectric.buildActivity(Activity.class).get());
        header.setLayoutParams(new RecyclerView.LayoutParams(100, 20));
        Adapter adapter = new Adapter(header, 20);
        LoadMoreRecyclerView list = list(adapter, false);
        assertEquals(21, adapter.getItemCount());
        assertSame(header, list.findViewHolderForAdapterPosition(0).itemView);
        list.setOnLoadMoreListener(() -> loads++);
        assertEquals(22, adapter.getItemCount());
    }
}
