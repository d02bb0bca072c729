/*
 * Pages the given promos, one ImageView per page that shows the promo's banner through
 * ImageLoadingUtils, using the client and cache id. The views themselves serve as page keys for
 * the ViewPager, which creates pages in instantiateItem and drops them in destroyItem.
 */
package ata.core.crosspromo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import ata.core.clients.Client;
import ata.core.util.ImageLoadingUtils;

import java.util.List;

/**
 * One page a promo, showing its banner from the media server. A tap on a banner reports
 * clickedView 0.
 */
public class BannersPagerAdapter extends PagerAdapter {

    private final List<CrossPromo> promos;
    private final Client remoteClient;
    private final long cacheId;
    private final CrossPromoClickListener listener;

    public BannersPagerAdapter(List<CrossPromo> promos, Client remoteClient, long cacheId,
            CrossPromoClickListener listener) {
        this.promos = promos;
        this.remoteClient = remoteClient;
        this.cacheId = cacheId;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return promos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Held as final so the click listener reports this page's promo.
        final CrossPromo promo = promos.get(position);
        ImageView banner = new ImageView(container.getContext());
        banner.setScaleType(ImageView.ScaleType.CENTER_CROP);
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onGamePromoClick(promo, 0);
            }
        });
        ImageLoadingUtils.loadImage(banner, promo.banner, remoteClient, cacheId);
        // The view is added and also returned as the page key, because isViewFromObject compares
        // by identity and destroyItem removes that same object.
        container.addView(banner);
        return banner;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
