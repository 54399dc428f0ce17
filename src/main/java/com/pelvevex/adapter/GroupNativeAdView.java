/*
 * Row holder for ad slots in a recycler list: it wraps the row's cvMain frame in one NativeListAds
 * when created, and each call to setItem asks that object to refresh its ads.
 */
package com.pelvevex.adapter;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.ads.NativeListAds;
import com.pelvevex.congancand.R;

class GroupNativeAdView extends RecyclerView.ViewHolder {

    private final NativeListAds nativeListAds;

    public GroupNativeAdView(View itemView, String adUnitId) {
        super(itemView);
        FrameLayout cvMain = itemView.findViewById(R.id.cvMain);
        nativeListAds = new NativeListAds(cvMain, adUnitId);
    }

    public void setItem() {
        nativeListAds.refreshAds();
    }
}
