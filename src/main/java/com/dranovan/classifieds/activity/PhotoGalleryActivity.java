/*
 * Shows the photos held in AppData as a full-screen, swipeable, pinch-zoomable gallery. In editing
 * mode the user can delete photos or pick a main photo, and pressing back moves that photo to the
 * front and hands the list back through AppData. onCreate reads the intent flags, builds a
 * GalleryPhotoPagerAdapter over the shared photo list, and wires it to the ViewPager and the
 * pagination dots. The adapter's zoom listener and its page-selected callback pass a zoom flag to
 * the header and banner ad visibility helpers, so both hide while the current photo is zoomed. The
 * banner ad is requested once at start-up if its container would be shown, and the ad's load
 * result re-runs the same visibility check.
 */
package com.dranovan.classifieds.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.dranovan.classifieds.R;
import com.dranovan.classifieds.analytics.Analytics;
import com.dranovan.classifieds.analytics.ScreenViewBuilder;
import com.dranovan.classifieds.helper.AdHelper;
import com.dranovan.classifieds.helper.ListingHelper;
import com.dranovan.classifieds.model.AppData;
import com.dranovan.classifieds.model.CarListing;
import com.dranovan.classifieds.model.Listing;
import com.dranovan.classifieds.model.Photo;
import com.dranovan.classifieds.model.RefineOptions;
import com.dranovan.classifieds.model.Tutorial;
import com.dranovan.classifieds.model.Vertical;
import com.dranovan.classifieds.model.api.ListingTypeMeta;
import com.dranovan.classifieds.ui.views.PaginationScrollDots;
import com.dranovan.classifieds.view.zoomable.ZoomableController;
import com.dranovan.classifieds.view.zoomable.ZoomableDraweeView;
import com.dranovan.classifieds.widget.OnPhotoPagerItemClickListener;
import com.dranovan.classifieds.widget.PhotoPagerAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Renders an activity which displays a full size photo gallery with optional options for editing the photos.
 */
public class PhotoGalleryActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Intent extra keys read in onCreate. EXTRA_VERTICAL carries an index into Vertical.values(),
     * and EXTRA_START_INDEX is a photo index that saved state overrides.
     */
    public static final String EXTRA_SINGLE_ITEM = "EXTRA_SINGLE_ITEM";
    public static final String EXTRA_EDITING = "EXTRA_EDITING";
    public static final String EXTRA_START_INDEX = "EXTRA_START_INDEX";
    public static final String EXTRA_VIDEO_URL = "EXTRA_VIDEO_URL";
    public static final String EXTRA_VERTICAL = "EXTRA_VERTICAL";
    /**
     * Bundle key for the current photo index, written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String SAVE_CURRENT_POSITION = "SAVE_CURRENT_POSITION";

    private ViewPager mViewPager;

    /**
     * Adapter over mPhotos, also registered as the pager's page change listener so its
     * onPageSelected drives the zoom-dependent UI.
     */
    private GalleryPhotoPagerAdapter mPhotoPagerAdapter;
    private PaginationScrollDots mPhotosPagination;

    private View mMainImageIndicator;
    private View mMakeMainPhotoButton;
    private View mBottomBar;

    private RefineOptions mRefineOptions = null;
    /**
     * Shared list taken from AppData. deletePhoto and passResultAndFinish change it in place, and
     * the adapter reads photos from it by index.
     */
    private List<Photo> mPhotos;
    private boolean mEditing;
    private boolean mSingleItem;
    private String mVideoUrl;
    /**
     * Index into mPhotos of the photo chosen as main. It starts at 0 so the first photo is main
     * until another is picked, deletePhoto keeps it in step, and it is moved to position 0 on
     * finish.
     */
    private int mMainImageIndex = 0;
    private RelativeLayout mAdOuterContainerView = null;
    private RelativeLayout mAdContainerView = null;
    private PublisherAdView mAdView = null;
    /**
     * mAdRequested is set when a request goes out, and mAdLoaded only when the listener reports
     * success. Between the two the container stays hidden, so the ad never appears as empty space
     * while loading or after a failure.
     */
    private boolean mAdRequested = false;
    private boolean mAdLoaded = false;
    /**
     * Zoom state of the page in view. The ad listener passes it back to updateBannerAdVisibility,
     * so an ad that loads late does not appear over a zoomed photo.
     */
    private boolean mLastPhotoZoomed = false;
    private View mTitleText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setEnableSiftScienceCalls(true);

        mEditing = getIntent().getBooleanExtra(EXTRA_EDITING, false);
        mSingleItem = getIntent().getBooleanExtra(EXTRA_SINGLE_ITEM, false);
        // A missing extra gives 0, the first Vertical constant.
        Vertical v = Vertical.values()[getIntent().getIntExtra(EXTRA_VERTICAL, 0)];
        setVertical(v);
        int currentIndex = getIntent().getIntExtra(EXTRA_START_INDEX, 0);

        // After recreation, for example after a rotation, the saved photo index replaces the
        // intent's start index.
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt(SAVE_CURRENT_POSITION);
        }
        mVideoUrl = getIntent().getStringExtra(EXTRA_VIDEO_URL);

        mRefineOptions = AppData.INSTANCE.getListingDetailRefineOptions();

        mPhotos = AppData.INSTANCE.getViewingPhotos();
        // A null list from AppData becomes an empty list so the adapter and the index checks below
        // always have a list to read.
        if (mPhotos == null)
        {
            mPhotos = new ArrayList<>();
        }

        // The title is blank while editing; otherwise it shows the pinch-and-drag hint.
        initActionBarClose(mEditing ? "" : getResources().getString(R.string.pinch_and_drag));

        findViewById(R.id.button_delete).setOnClickListener(this);
        findViewById(R.id.button_make_main_photo).setOnClickListener(this);

        mBottomBar = findViewById(com.dranovan.android.classifieds.R.id.bottom_bar);
        // The delete and make-main buttons appear only in editing mode. Make-main is also hidden
        // for single-item galleries, where there is nothing to reorder.
        mBottomBar.setVisibility(mEditing ? View.VISIBLE : View.GONE);

        mMakeMainPhotoButton = findViewById(R.id.button_make_main_photo);
        mMakeMainPhotoButton.setVisibility(mSingleItem ? View.GONE : View.VISIBLE);

        mViewPager = (ViewPager)findViewById(R.id.photo_view_pager);
        // mVideoUrl goes in the video image url slot, and the video url and click listener are
        // null; this gallery reacts to zoom, not taps.
        mPhotoPagerAdapter = new GalleryPhotoPagerAdapter(this,
                mPhotos,
                mVideoUrl,
                null,
                null);

        mViewPager.setAdapter(mPhotoPagerAdapter);
        mViewPager.addOnPageChangeListener(mPhotoPagerAdapter);

        // Keeps up to four pages on each side alive, so their views and zoomStatus entries survive
        // short swipes.
        mViewPager.setOffscreenPageLimit(4);

        mPhotosPagination = (PaginationScrollDots) findViewById(R.id.photos_pagination);

        // Main image indicator
        mMainImageIndicator = findViewById (R.id.main_image_indicator);

        setLastPhotoZoomed( false );

        // Setup ad container
        mAdRequested = false;
        mAdOuterContainerView = (RelativeLayout)findViewById(com.dranovan.android.classifieds.R.id.ad_container);
        mAdContainerView = (RelativeLayout)findViewById(com.dranovan.android.classifieds.R.id.ad_view);

        // No ad has been requested yet, so this shows the container only if orientation, vertical
        // and ad settings allow it, and that result decides whether to request. Example: in
        // portrait, for a vertical with gallery ads, the container becomes VISIBLE, is hidden
        // again below, the ad is requested, and onAdLoaded later shows it.
        updateBannerAdVisibility(false);

        if (mAdOuterContainerView.getVisibility() == View.VISIBLE) {
            // Hidden until the ad loads. requestBannerAd sets mAdRequested, so
            // updateBannerAdVisibility keeps the container hidden until onAdLoaded sets mAdLoaded.
            mAdOuterContainerView.setVisibility(View.GONE);
            requestBannerAd();
        }

        mPhotoPagerAdapter.setPaginationDots(mPhotosPagination);

        mPhotoPagerAdapter.setViewPager(new WeakReference<>(mViewPager));

        mPhotoPagerAdapter.notifyDataSetChanged();
        // currentIndex is a photo index. getPosition converts it to a pager position, while the
        // dots take the photo index directly.
        mViewPager.setCurrentItem(mPhotoPagerAdapter.getPosition(currentIndex));
        mPhotosPagination.updatePagination(mPhotoPagerAdapter.getItemCount(), currentIndex);
        updatePaginationViewPosition();

        // Header text, shown or hidden depending on zoom and orientation
        mTitleText = findViewById(R.id.header_text);
        // Only car listings fill the header, and the subtitle is shown only when the dealer name
        // is non-empty.
        if (getVertical() == Vertical.Cars) {
            Listing listing = AppData.INSTANCE.getViewingListing();
            if (listing instanceof CarListing) {
                CarListing carListing = (CarListing)listing;
                if (carListing != null) {
                    TextView titleView = (TextView)findViewById(R.id.header_title);
                    titleView.setText (carListing.getListingDetailTitle());
                    TextView subTitle = (TextView)findViewById(R.id.header_subtitle);
                    if (carListing.getDealerName() != null && carListing.getDealerName().length() > 0) {
                        subTitle.setText (carListing.getDealerName());
                        subTitle.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // Sets the starting header visibility with no zoom.
        updateTitleTextVisibility(false);
    }

    /**{@inheritDoc} */
    @Override
    protected void onResume() {
        super.onResume();

        triggerTutorialsDisplay();
    }

    @Override
    protected void onDestroy () {
        super.onDestroy ();

        // Release the publisher ad view
        AdHelper.destroyPublisherAdView(mAdView);
    }

    @Override
    protected void onSaveInstanceState (Bundle b) {
        super.onSaveInstanceState(b);
        // Saves the photo index rather than the raw pager position, to match how onCreate passes
        // it through getPosition.
        b.putInt(SAVE_CURRENT_POSITION, mPhotoPagerAdapter.getItemPosition(mViewPager.getCurrentItem()));
    }

    /**{@inheritDoc} */
    @Override
    protected void onDisplayTutorials () {
        super.onDisplayTutorials();

        List<Tutorial> tutorialList = new ArrayList<>();

        // The tutorial is anchored to the window's root view and falls back to the pager if the
        // window or root view is missing. It is centred and has no arrow.
        View anchor = mViewPager;
        Window window = getWindow ();
        if (window != null) {
            View rootView = window.getDecorView().getRootView();
            if (rootView != null) {
                anchor = rootView;
            }
        }
        Tutorial tut = new Tutorial.Builder()
                .id(Tutorial.Id.PHOTO_GALLERY_ZOOM)
                .position(Tutorial.Position.CENTER)
                .anchor(new WeakReference<>(anchor))
                .arrowVisible(false)
                .build();

        tutorialList.add(tut);

        displayTutorials(tutorialList);
    }

    /**
     * Moves the main photo to the front and returns the photos as the result.
     */
    private void passResultAndFinish() {
        // Example: photos [A,B,C] with main index 2 gives remove C, insert at 0, result [C,A,B].
        // The size check covers a list emptied by deletions. The result travels through AppData,
        // and the Intent itself carries no extras.
        if (mMainImageIndex != 0 && mPhotos.size() > 0) {
            Photo toMoveUp = mPhotos.remove(mMainImageIndex);
            mPhotos.add(0, toMoveUp);
        }
        Intent i = new Intent();
        AppData.INSTANCE.setPhotosResult(mPhotos);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Adds per-photo zoom tracking to the base pager adapter. Each photo page gets a
     * ZoomableDraweeView whose listener records whether it is zoomed, keyed by photo index, so
     * onPageSelected can restore the header and ad state for the page swiped to.
     */
    private class GalleryPhotoPagerAdapter extends PhotoPagerAdapter{

        /**
         * Maps photo index to zoomed flag. It is created on the first instantiateItem and entries
         * are removed in destroyItem, so a page without an entry counts as unzoomed.
         */
        private HashMap<Integer, Boolean> zoomStatus;

        /**
         * Creates a new photo pager adapter to display the photos
         *
         * @param photos The photos to display
         */
        public GalleryPhotoPagerAdapter(Context context, List<? extends Photo> photos, String videoImageUrl, String videoUrl, OnPhotoPagerItemClickListener clickListener) {
            super(context, photos, videoImageUrl, videoUrl, clickListener);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            if (zoomStatus == null) {
                zoomStatus = new HashMap<>();
            }

            // Converts the pager position to a photo index. Indices at or past the end of mPhotos,
            // such as a trailing video page, are built by the base adapter.
            final int itemPosition = getItemPosition(position);

            // Positions past the photo list are handled by the base adapter
            if (itemPosition >= PhotoGalleryActivity.this.mPhotos.size()) {
                return super.instantiateItem(container, position);
            }

            View imageLayout = PhotoGalleryActivity.this.getLayoutInflater().inflate(R.layout.view_pager_edit_item_image, null);
            final ZoomableDraweeView imageView = (ZoomableDraweeView)imageLayout.findViewById(R.id.image);
            // The tag holds the photo index and is later used as the zoomStatus key.
            imageView.setTag(new Integer(itemPosition));
            imageView.getZoomableController().setListener(
                    new ZoomableController.Listener() {
                        int mPosition = itemPosition;
                        @Override
                        public void onTransformChanged(Matrix transform) {
                            imageView.onTransformChanged(transform);

                            // Transforms from other live pages are ignored, so they cannot change
                            // the header or ad for the page on screen. A scale factor above 1.0
                            // counts as zoomed.
                            if (mPosition == getItemPosition(PhotoGalleryActivity.this.mViewPager.getCurrentItem())) {
                                boolean zoomed = false;
                                if (imageView.getZoomableController().getScaleFactor() > 1.0f) {
                                    zoomed = true;
                                }
                                setLastPhotoZoomed(zoomed);
                                updateTitleTextVisibility(zoomed);
                                updateBannerAdVisibility(zoomed);
                                // Stored so that swiping back to this photo restores its zoom
                                // state in onPageSelected.
                                zoomStatus.put((Integer)imageView.getTag(), zoomed);
                            }
                        }
                    });

            // The image is fit-centred, with a progress bar shown while it loads.
            imageView.setHierarchy(new GenericDraweeHierarchyBuilder(container.getResources())
                    .setActualImageScaleType (ScalingUtils.ScaleType.FIT_CENTER)
                    .setProgressBarImage(new ProgressBarDrawable())
                    .build());

            final Photo photo = PhotoGalleryActivity.this.mPhotos.get(itemPosition);
            // Local photos load from their file and remote ones from the carousel URL. Both
            // request a 1024x1024 resize and pass the view's old controller to the new one.
            if (photo.isLocal()) {
                imageView.setScaleType (ImageView.ScaleType.CENTER_INSIDE);
                Uri uri = Uri.fromFile(photo.getFile());
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(uri)
                        .setResizeOptions (new ResizeOptions (1024, 1024))
                        .build();

                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setOldController(imageView.getController())
                        .setImageRequest(request)
                        .build();
                imageView.setController(controller);
            } else {
                imageView.setScaleType (ImageView.ScaleType.CENTER_INSIDE);
                Uri uri = Uri.parse(ListingHelper.getCarouselImageUrl(photo));
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(uri)
                        .setResizeOptions (new ResizeOptions (1024, 1024))
                        .build();

                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setOldController(imageView.getController())
                        .setImageRequest(request)
                        .build();
                imageView.setController(controller);
            }

            container.addView(imageLayout);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Drops the photo's zoom flag, so a page built again later starts unzoomed like its
            // fresh view.
            int itemPosition = mPhotoPagerAdapter.getItemPosition(position);
            if (zoomStatus != null && zoomStatus.containsKey(new Integer(itemPosition))) {
                zoomStatus.remove(new Integer(itemPosition));
            }
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // A missing entry means unzoomed. The header, ad and main-photo indicator are then
            // refreshed for the new page.
            int itemPosition = mPhotoPagerAdapter.getItemPosition(position);

            boolean zoomed = false;
            if (zoomStatus != null && zoomStatus.containsKey(new Integer(itemPosition))) {
                zoomed = zoomStatus.get(new Integer(itemPosition));
            }

            setLastPhotoZoomed(zoomed);
            updateTitleTextVisibility(zoomed);
            updateBannerAdVisibility(zoomed);
            updateMainImageIndicatorVisibility();
        }
    }

    /**
     * Updates the visibility of the main image indicator image.
     */
    private void updateMainImageIndicatorVisibility() {
        // The indicator shows only in editing mode, only when there are items, and only when the
        // photo in view is the main one.
        boolean isMainImage = this.mEditing &&
                mPhotoPagerAdapter.getItemCount() > 0 &&
                mPhotoPagerAdapter.getItemPosition(mViewPager.getCurrentItem()) == mMainImageIndex;
        mMainImageIndicator.setVisibility(isMainImage ? View.VISIBLE : View.GONE);
    }

    /**
     * Deletes the current photo from the screen.
     */
    private void deletePhoto() {
        // count is the adapter's item count before the deletion.
        int count = mPhotoPagerAdapter.getItemCount();
        int currentPosition = mPhotoPagerAdapter.getItemPosition(mViewPager.getCurrentItem());

        // Only delete the photo if it exists.
        // The count of mPhotos could be out of sync
        // with the number of view pager items.
        if (mPhotos.size() > currentPosition)
        {

            // Detach the adapter while removing the photo so the ViewPager resets
            mViewPager.setAdapter(null);
            // The photo is removed from the shared list while the pager has no adapter.
            mPhotos.remove(currentPosition);
            mViewPager.setAdapter(mPhotoPagerAdapter);

            // Change the position of the ViewPager to be before or after the current position
            --count;
            // If the last photo was deleted, the one before it is shown; otherwise the one that
            // slid into its place. Example: with 3 photos, deleting index 2 gives count 2 and
            // newPosition 1, and deleting index 0 gives newPosition 0. Deleting the only photo
            // gives -1, which skips the move.
            int newPosition = currentPosition == count ? currentPosition - 1 : currentPosition;

            // Only change position if there are photos left
            if (newPosition >= 0)
            {
                // Update the main image index since this case is deleting the main image.
                if (currentPosition == mMainImageIndex) {
                    // Deleting the main photo passes the main role to the photo now in view.
                    // Deleting an earlier photo shifts the index down: main 2 in [A,B,C], delete
                    // A, main becomes 1, still C.
                    mMainImageIndex = newPosition;
                } else if (currentPosition < mMainImageIndex) {
                    // The main image shifted down by one
                    mMainImageIndex--;
                }

                mViewPager.setCurrentItem(mPhotoPagerAdapter.getPosition(newPosition));
            }

            // Refreshes the page count, then the dots, using the position the pager ended on.
            mPhotoPagerAdapter.notifyDataSetChanged();
            mPhotosPagination.updatePagination(mPhotoPagerAdapter.getItemCount(),
                    mPhotoPagerAdapter.getItemPosition(mViewPager.getCurrentItem()));
            updateMainImageIndicatorVisibility();
        }
    }

    private void updateMainImage () {
        // The photo in view becomes main. The list itself is reordered only when the gallery
        // finishes.
        mMainImageIndex = mPhotoPagerAdapter.getItemPosition(mViewPager.getCurrentItem());

        /*
         * This update the main image indicator, that way we can be sure the user knows
         * which is the main image.
         */
        updateMainImageIndicatorVisibility();
    }

    private void updatePaginationViewPosition() {
        // In editing mode the dots keep their layout position; outside it they are aligned to the
        // bottom of the parent.
        if (mEditing) {
            return;
        }

        View paginationView = this.findViewById(R.id.photos_pagination);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) paginationView.getLayoutParams();

        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paginationView.setLayoutParams(lp);
    }

    private void setLastPhotoZoomed (boolean zoomed) {
        mLastPhotoZoomed = zoomed;
    }

    /**
     * forcedHide is the zoom flag. The ad is hidden in landscape, for Jobs, for verticals without
     * gallery ads, while zoomed, or while an ad is pending or has failed. It is shown only in
     * portrait; any other orientation leaves the container unchanged.
     */
    private void updateBannerAdVisibility (boolean forcedHide) {
        if (mAdOuterContainerView == null) {
            return;
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ||
                getVertical() == Vertical.Jobs ||
                !ListingTypeMeta.shouldDisplayGalleryAds(getVertical()) ||
                forcedHide ||
                ((mAdRequested && !mAdLoaded))) {
            mAdOuterContainerView.setVisibility(View.GONE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mAdOuterContainerView.setVisibility(View.VISIBLE);
        }
    }

    private void requestBannerAd () {
        mAdRequested = true;
        // The ad unit id is computed on each call but set on the view only when the view is
        // created.
        String adUnit = AdHelper.getAdUnitId(getVertical(), mRefineOptions, null);

        // The view is created once and added to the container. Its listener re-runs the visibility
        // check with the last zoom state on both success and failure.
        if (mAdView == null) {
            mAdView = new PublisherAdView(this);
            mAdView.setAdSizes(AdSize.LARGE_BANNER);
            mAdView.setAdUnitId(adUnit);
            mAdContainerView.addView(mAdView);

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    mAdLoaded = false;
                    updateBannerAdVisibility(mLastPhotoZoomed);
                }

                @Override
                public void onAdLoaded() {
                    mAdLoaded = true;
                    updateBannerAdVisibility(mLastPhotoZoomed);
                }
            });
        }

        // Create an ad request.
        PublisherAdRequest adRequest =
                AdHelper.getAdRequest (
                        this,
                        getVertical(),
                        mRefineOptions,
                        mAdView.getAdSize().getHeight(),
                        AdHelper.AdPosition.PhotoGallery,
                        AppData.INSTANCE.getViewingListing(),
                        null,
                        adUnit);

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);
    }

    private void updateTitleTextVisibility (boolean forcedHide) {
        // The header shows only in portrait, when not zoomed, for the Cars vertical, and when the
        // viewing listing is a CarListing.
        boolean showTitle = false;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Listing listing = AppData.INSTANCE.getViewingListing();
            if (!(forcedHide || getVertical() != Vertical.Cars || !(listing instanceof CarListing) || (CarListing)listing == null)) {
                showTitle = true;
            }
        }

        // The header view may be absent from the layout, in which case nothing is changed.
        if (mTitleText != null) {
            mTitleText.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // When editing, back returns the reordered photos with RESULT_OK. Otherwise the normal
        // back runs and no result is set.
        if (mEditing) {
            passResultAndFinish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids not listed here are ignored.
        switch (id) {
            case R.id.button_delete:
                deletePhoto();
                break;
            case R.id.button_make_main_photo:
                updateMainImage();
                break;
        }
    }

    /**
     * Gets the screen name
     */
    @Override
    protected String screenName() {
        // Car listings are named by make and model as a detail page. Everything else is named from
        // the vertical and refine options as a photo page.
        if (getVertical() == Vertical.Cars) {
            Listing listing = AppData.INSTANCE.getViewingListing();
            if (listing instanceof CarListing) {
                CarListing carListing = (CarListing) listing;
                return Analytics.INSTANCE.formatScreenNameCarsPage (carListing.getMake(), carListing.getModel(), Analytics.PageType.Detail);
            }
        }
        return Analytics.INSTANCE.formatScreenName (getVertical(), mRefineOptions, Analytics.PageType.Photo);
    }

    @Override
    protected ScreenViewBuilder getAnalyticsData() {
        ScreenViewBuilder builder = super.getAnalyticsData();

        builder.numberOfPhotos(Integer.toString(mPhotoPagerAdapter.getCount()));

        // The photo count comes from the list size, with "0" when the list is null.
        builder.numberOfPhotos(mPhotos == null ? "0" : Integer.toString(mPhotos.size()));

        return builder;
    }

    @Override
    protected String getAnalyticsTemplateName() {
        // Fixed name used as the analytics template for this screen.
        return "photo gallery";
    }

    /**{@inheritDoc} */
    @Override
    protected int getLayoutId() {
        // Layout holding the pager, dots, bottom bar, header and ad containers looked up in
        // onCreate.
        return R.layout.activity_photo_gallery;
    }
}
