/*
 * Shows a cross-promotion screen: a loading indicator stays up until the promo list arrives
 * through a loader, and then the same list fills an auto-advancing banner pager and a vertical
 * list. Both adapters share one image cache, whose id is kept across recreation and freed only
 * when the fragment is really removed. A click on a promo, reported back through
 * CrossPromoClickListener, starts a second loader that fetches the game link, marks that row as
 * loading, opens the link, and then destroys the loader so a later click can start a new request.
 * The loading promo id is saved with instance state so the loading row can be restored.
 */
package ata.core.crosspromo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ata.core.ATAApplication;
import ata.core.R;
import ata.core.loaders.LoadingResult;
import ata.core.loaders.ModelListLoader;
import ata.core.loaders.ModelLoader;
import ata.core.util.ImageLoadingUtils;
import ata.core.view.ViewPagerIndicator;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class CrossPromoFragment extends Fragment implements CrossPromoClickListener {

    private static final String TAG = CrossPromoFragment.class.getSimpleName();
    private static final String EXTRA_LOADING_PROMO_ID = "ata.core.crosspromo.LOADING_PROMO_ID";
    private static final String EXTRA_CACHE_ID = "ata.core.crosspromo.CACHE_ID";

    /**
     * Sentinel for "no promo loading"; it is compared against promo ids.
     */
    private static final int NONE = -1;

    private static final int PROMO_LIST_LOADER_ID = 0;
    private static final int GAME_LINK_LOADER_ID = 1;

    /**
     * postDelayed takes milliseconds, so banners advance every 5 seconds.
     */
    private static final long CHANGING_PAGE_DELAY = 5000;

    /**
     * Cache shared by both adapters; it is written to instance state so that a recreated fragment
     * reuses the same cache instead of creating another.
     */
    private long cacheId;

    private View loadingIndicator;

    private View content;
    private ViewPager pager;
    private ViewPagerIndicator pageIndicator;
    private RecyclerView listView;

    private PagerAdapter pagerAdapter;
    private CrossPromoListAdapter listAdapter;

    /**
     * Non-null only while auto-advance is active; the page listeners and onResume test it to
     * decide whether to reschedule or create one.
     */
    private Handler handler;

    // if != NONE shows which promo is loading now
    private int loadingPromoId = NONE;

    /**
     * Factory method for this fragment class. Constructs a new fragment.
     */
    public static CrossPromoFragment instance() {
        return new CrossPromoFragment();
    }

    /**
     * Empty constructor required for fragment subclasses
     *
     * @see Fragment#Fragment()
     */
    public CrossPromoFragment() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a first creation allocates a cache (10 * 1024 * 1024 = 10,485,760 bytes);
        // recreation picks up the saved id.
        if (savedInstanceState == null) {
            cacheId = ImageLoadingUtils.createCache(10 * 1024 * 1024); // 10MB
        } else {
            cacheId = savedInstanceState.getLong(EXTRA_CACHE_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cross_promo, container, false);

        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	closeSelf();
            }
        });

        loadingIndicator = view.findViewById(R.id.loading_indicator);
        content = view.findViewById(R.id.content);

        pager = (ViewPager) content.findViewById(R.id.banners_pager);
        pageIndicator = (ViewPagerIndicator) content.findViewById(R.id.page_indicator);

        // Any page selection or scroll restarts the 5-second countdown, so a manual swipe
        // postpones the next automatic move instead of being followed by an early jump.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                pageIndicator.setActivePage(page);
                if (handler != null) {
                    // Removing before posting keeps at most one pending advance in the queue.
                    handler.removeCallbacks(moveToNextPage);
                    handler.postDelayed(moveToNextPage, CHANGING_PAGE_DELAY);
                }
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (handler != null) {
                    handler.removeCallbacks(moveToNextPage);
                    handler.postDelayed(moveToNextPage, CHANGING_PAGE_DELAY);
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        listView = (RecyclerView) content.findViewById(R.id.recycler_view);
        // Overrides child placement so the final row (the footer) sits at the bottom when the
        // content is shorter than the list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public void layoutDecorated(View child, int left, int top, int right, int bottom) {
                // Example: list height 1000 and footer laid out at 600..700 gives top = 1000 - 100
                // = 900 and bottom = 1000. When the content already reaches the bottom, nothing
                // changes.
                if (getPosition(child) == getItemCount() - 1 && bottom < getHeight()) {
                    // pin the last item to the bottom of the list
                    top = getHeight() - (bottom - top);
                    bottom = getHeight();
                }
                super.layoutDecorated(child, left, top, right, bottom);
            }
        };
        listView.setLayoutManager(layoutManager);

        return view;
    }

    /**
     * Moves one page forward and wraps around: with 3 pages and current 2, (2 + 1) % 3 = 0. It
     * does not repost itself; when setCurrentItem changes the page, the page listener schedules
     * the next run. It is only posted after pagerAdapter is set.
     */
    private Runnable moveToNextPage = new Runnable() {
        @Override
        public void run() {
            if (pagerAdapter.getCount() > 1) {
                int nextPage = (pager.getCurrentItem() + 1) % pagerAdapter.getCount();
                pager.setCurrentItem(nextPage);
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LoaderManager loaderManager = getLoaderManager();

        Bundle args = new Bundle();
        args.putInt("channel_id", 16);
        // initLoader reuses a loader that survived a configuration change, so the list is
        // delivered again instead of being fetched again.
        loaderManager.initLoader(PROMO_LIST_LOADER_ID, args, promoListLoadingCallback);

        if (savedInstanceState != null) {
            loadingPromoId = savedInstanceState.getInt(EXTRA_LOADING_PROMO_ID);

            // The link loader is reattached only if a request was pending when state was saved and
            // its loader outlived the old fragment; after the process was restarted the request is
            // gone, and so is its loading row.
            if (loadingPromoId != NONE && loaderManager.getLoader(GAME_LINK_LOADER_ID) != null) {
                loaderManager.initLoader(GAME_LINK_LOADER_ID, null, gameLinkLoadingCallback);
            } else {
                loadingPromoId = NONE;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-advance resumes only once banners exist; the null check avoids a second handler
        // when the load finished while resumed.
        if (pagerAdapter != null && handler == null) {
            handler = new Handler();
            handler.postDelayed(moveToNextPage, CHANGING_PAGE_DELAY);
        }
    }

    @Override
    public void onPause() {
        // Nulling the handler stops auto-advance and makes the page listeners skip rescheduling. A
        // new handler is created when the promo list finishes loading or, once loaded, on resume.
        if (handler != null) {
            handler.removeCallbacks(moveToNextPage);
            handler = null;
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong(EXTRA_CACHE_ID, cacheId);
        outState.putInt(EXTRA_LOADING_PROMO_ID, loadingPromoId);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // isRemoving is false during a configuration change, so the cache survives for the
        // recreated fragment and is freed only on real removal.
        if (isRemoving()) {
            ImageLoadingUtils.removeCache(cacheId);
        }
    }

    @Override
    public void onGamePromoClick(CrossPromo promo, int clickedView) {
        Bundle args = new Bundle();
        args.putInt("cross_promo_id", promo.id);
        args.putInt("channel_id", 16);
        args.putInt("clicked_view", clickedView);

        // initLoader with an id that still exists returns the existing loader and ignores these
        // args, so clicks made while a link is loading have no effect until it finishes and is
        // destroyed.
        getLoaderManager().initLoader(GAME_LINK_LOADER_ID, args, gameLinkLoadingCallback);
    }

    private LoaderManager.LoaderCallbacks<LoadingResult<ImmutableList<CrossPromo>>> promoListLoadingCallback =
            new LoaderManager.LoaderCallbacks<LoadingResult<ImmutableList<CrossPromo>>>() {

        @Override
        public Loader<LoadingResult<ImmutableList<CrossPromo>>> onCreateLoader(int id, Bundle args) {
            return new ModelListLoader<>(getActivity(), ATAApplication.sharedApplication.remoteClient,
                    "game/cross_promo/get_cross_promos", args, CrossPromo.class);
        }

        @Override
        public void onLoaderReset(Loader<LoadingResult<ImmutableList<CrossPromo>>> loader) {}

        @Override
        public void onLoadFinished(Loader<LoadingResult<ImmutableList<CrossPromo>>> loader,
                LoadingResult<ImmutableList<CrossPromo>> result) {

            // Hidden on both success and failure.
            loadingIndicator.setVisibility(View.GONE);

            if (result.isSuccessful) {
                content.setVisibility(View.VISIBLE);

                List<CrossPromo> activePromos = result.data;

                pagerAdapter = new BannersPagerAdapter(activePromos,
                        ATAApplication.sharedApplication.mediaRemoteClient, cacheId, CrossPromoFragment.this);

                pager.setAdapter(pagerAdapter);
                // The same list backs the pager and the list adapter, so page count and row order
                // match.
                pageIndicator.setPageCount(activePromos.size());

                handler = new Handler();
                handler.postDelayed(moveToNextPage, CHANGING_PAGE_DELAY);

                listAdapter = new CrossPromoListAdapter(activePromos,
                        ATAApplication.sharedApplication.mediaRemoteClient, cacheId, CrossPromoFragment.this);
                listView.setAdapter(listAdapter);

                // After recreation the list adapter is new, so the loading row restored in
                // onActivityCreated has to be marked again.
                if (loadingPromoId != NONE) {
                    listAdapter.setLoadingPosition(loadingPromoId);
                }
            } else {
                Toast.makeText(getActivity(), "Error occurred", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private LoaderManager.LoaderCallbacks<LoadingResult<GameLink>> gameLinkLoadingCallback =
            new LoaderManager.LoaderCallbacks<LoadingResult<GameLink>>() {

        @Override
        public Loader<LoadingResult<GameLink>> onCreateLoader(int id, Bundle args) {
            // Called only when no link loader exists, which is why the reattach path in
            // onActivityCreated can pass null args. listAdapter is set because clicks come from
            // adapters created after the list loaded.
            loadingPromoId = args.getInt("cross_promo_id");

            listAdapter.setLoadingPosition(loadingPromoId);

            // Uses sessionClient, unlike the list loader, which uses remoteClient.
            return new ModelLoader<>(getActivity(), ATAApplication.sharedApplication.sessionClient,
                    "game/cross_promo/on_click", args, GameLink.class);
        }

        @Override
        public void onLoaderReset(Loader<LoadingResult<GameLink>> loader) {}

        @Override
        public void onLoadFinished(Loader<LoadingResult<GameLink>> loader, LoadingResult<GameLink> result) {
            if (result.isSuccessful) {
                Uri promoLink = Uri.parse(result.data.url);
				Intent promoLinkIntent = new Intent(Intent.ACTION_VIEW, promoLink);
				// Required because the activity is started from the application context, not from
				// an activity.
				promoLinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				Context context = getActivity().getApplicationContext();
				// If no app can handle the link, nothing is started, which avoids an exception
				// from startActivity.
				if (promoLinkIntent.resolveActivity(context.getPackageManager()) != null) {
					context.startActivity(promoLinkIntent);
				}
            } else {
                Toast.makeText(getActivity(), "Error occurred", Toast.LENGTH_SHORT).show();
            }

            // State is cleared on both success and failure.
            loadingPromoId = NONE;

            listAdapter.stopLoading();

            // Destroying the finished loader lets the next click create a fresh one with its own
            // args instead of receiving this result again.
            getLoaderManager().destroyLoader(loader.getId());
        }
    };

    private void closeSelf(){
    	Log.d(TAG, "closeSelf");
    	// Closing is delegated to the host activity's back handling.
    	getActivity().onBackPressed();
    }
}
