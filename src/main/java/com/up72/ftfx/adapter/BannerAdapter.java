/*
 * Pager adapter for a looping banner. With at least one banner it reports Integer.MAX_VALUE pages
 * and maps each page position to banner position % size, so swiping never reaches an end.
 * replaceAll swaps in new data and notifies the pager. Each page is a fresh center-cropped
 * ImageView loaded by Glide.
 */
package com.up72.ftfx.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.up72.ftfx.R;
import com.up72.ftfx.model.BannerModel;

import java.util.ArrayList;

/**
 * 首页轮播图：页数不设上限，第position页显示第position % size张，以便循环
 */
public class BannerAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<BannerModel> bannerList = new ArrayList<>();

    public BannerAdapter(Context context) {
        this.context = context;
    }

    public void replaceAll(ArrayList<BannerModel> list) {
        bannerList.clear();
        bannerList.addAll(list);
        notifyDataSetChanged();
    }

    public BannerModel getCurrentBanner(int index) {
        // Expects an index already reduced modulo the list size; an index past the end returns
        // null instead of throwing.
        return index < bannerList.size() ? bannerList.get(index) : null;
    }

    @Override
    public int getCount() {
        // Zero pages when the list is empty, so instantiateItem never computes position % 0.
        return bannerList.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // With three banners, page 7 shows banner 7 % 3 = 1. DiskCacheStrategy.ALL caches both the
        // source and the resized image, and ic_default shows while loading and on error.
        Glide.with(context).load(bannerList.get(position % bannerList.size()).getImgUrl())
                .asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_default)
                .error(R.drawable.ic_default)
                .into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the view itself, so an identity comparison is enough.
        return view == object;
    }
}
