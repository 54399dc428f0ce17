/*
 * Holds one native ad row. The constructor wraps the cvMain frame in a NativeListAds for the given
 * unit id, and every bind asks that object to refresh its ad.
 */
package com.pelvevex.adapter;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.ads.NativeListAds;
import com.pelvevex.congancand.R;

class GroupNativeView extends RecyclerView.ViewHolder {
    private final NativeListAds nativeListAds;

    public GroupNativeView(View itemView, String adUnitId) {
        super(itemView);
        FrameLayout cvMain = itemView.findViewById(R.id.cvMain);
        nativeListAds = new NativeListAds(cvMain, adUnitId);
        // Returns false so the touch is not consumed. It only lets the parent intercept again, so
        // list scrolling can still start on the ad row.
        itemView.setOnTouchListener((v, event) -> {
            v.getParent().requestDisallowInterceptTouchEvent(false);
            return false;
        });
    }

    public void setItem() {
        nativeListAds.refreshAds();
    }
}
