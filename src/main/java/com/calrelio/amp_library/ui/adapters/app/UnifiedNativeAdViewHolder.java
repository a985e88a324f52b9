/*
 * Holds one native ad row by finding the NativeAdView in the row layout and registering the
 * headline, body, call to action and icon views with it, so the ads library knows which child
 * shows each asset. getAdView hands the ad view to the code that fills it.
 */
package com.calrelio.amp_library.ui.adapters.app;

import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.calrelio.amp_library.R;

public class UnifiedNativeAdViewHolder extends RecyclerView.ViewHolder {

    public CardView container;

    private NativeAdView adView;

    public UnifiedNativeAdViewHolder(View view) {
        super(view);

        // The setters below call methods on adView, so a layout without ad_view throws a
        // NullPointerException here.
        adView = view.findViewById(R.id.ad_view);

        // If the layout lacks that id, container is null.
        container = view.findViewById(R.id.container);

        // Register the view used for each individual asset.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
    }

    public NativeAdView getAdView() {
        return adView;
    }
}
