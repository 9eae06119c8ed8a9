/*
 * Builds paged listing searches for one vertical, posts them on the API bus, and merges the
 * responses into a single growing list that registered listeners are told about.
 * requestNextResults posts up to three requests: the normal page, then either a one-time
 * featured-ids search or a slice of featured ads by id, and a one-time location-ids search. Each
 * request carries a key kept in mRequestedKeys, so handleListingsResult drops responses the store
 * did not ask for. Responses for a page are staged in mCurrentPageListings and counted. Once
 * hasFullResultsForPage reports that every expected response is in, updateCurrentPageResults
 * appends the page to mListings, clears the in-flight flag and notifies listeners. clearResults
 * must run before a new query so that keys, counters and featured state start over.
 */
package com.dranovan.classifieds.model;

import android.text.TextUtils;
import android.util.Log;

import com.dranovan.classifieds.analytics.CommerceAnalytics;
import com.dranovan.classifieds.api.ApiBus;
import com.dranovan.classifieds.api.ApiRequester;
import com.dranovan.classifieds.api.event.CarRequestEvents;
import com.dranovan.classifieds.api.event.CommunityRequestEvents;
import com.dranovan.classifieds.api.event.GeneralRequestEvents;
import com.dranovan.classifieds.api.event.GeneralResponseEvents;
import com.dranovan.classifieds.api.event.HomeRequestEvents;
import com.dranovan.classifieds.api.event.JobRequestEvents;
import com.dranovan.classifieds.api.event.ListingsResponseEvent;
import com.dranovan.classifieds.api.event.ListingsSearchRequestEvent;
import com.dranovan.classifieds.api.event.RentalHomeRequestEvents;
import com.dranovan.classifieds.api.event.RequestEvent;
import com.dranovan.classifieds.api.event.ResponseEvent;
import com.dranovan.classifieds.api.event.ServiceRequestEvents;
import com.dranovan.classifieds.helper.ApiError;
import com.dranovan.classifieds.helper.LogHelper;
import com.dranovan.classifieds.model.api.ListingTypeMeta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

/**
 * Handles getting paged listings and features ads for a particular vertical.
 * Communicates with listeners to notify when listings are changed or added
 * and provides accessors for the list of listings and if there is additional results available.
 * 
 */
public class BaseListingsQueryStore implements ApiRequester {
	private static final String TAG = "ListingsQueryStore";
	
    /**
     * Callbacks fired by the notify methods in registration order; the two error callbacks go only
     * to the most recently added listener.
     */
    public interface ListingsQueryStoreListener {
        void onListingsUpdated();
        void onListingsAdded();
        void onListingsEmptyResults();
        void onListingLocationsUpdated();
        void onClearResultsForRequery();
        void onExistingListingsChanged();
        void onListingsQueryError(ResponseEvent responseEvent);
        void onFeaturedIdsError(ResponseEvent responseEvent);
    }
    
    /**
     * Told by setSortKey whenever the sort key is replaced; no requery happens here.
     */
    public interface SortChangeListener {
    	void onSortChanged();
    }

	/**
	 * Chooses the request event types and the per-vertical defaults read from ListingTypeMeta, so
	 * it must be set before the first request.
	 */
	protected Vertical mVertical;
	/**
	 * All merged pages in display order, minus any listing whose id matches mIgnoreListingId.
	 */
	private ArrayList<Listing> mListings = new ArrayList<Listing>();
	/**
	 * Staging for the page in flight: featured listings are inserted at the front and normal
	 * listings appended after them.
	 */
	private ArrayList<Listing> mCurrentPageListings = new ArrayList<Listing>();
    /**
     * Responses counted for the current page, including failed ones; hasFullResultsForPage
     * compares it with 1 or 2.
     */
    private int mCurrentPageApiResponses = 0;

	/**
	 * Next page number to send; it starts at the vertical's first page number and is
	 * post-incremented by each normal search.
	 */
	protected int mRequestPage = 0;
	/**
	 * True from the moment a page is requested until it is merged, or until its last expected
	 * response fails; while true, requestNextResults does nothing.
	 */
	protected boolean mNextPageRequested = false;
	private boolean mHasAdditionalResults = true;
	private String mSortKey = null;
	private String mSortSeed = null;
	/**
	 * When set, the featured-ids search carries the current sort key.
	 */
	private boolean mSortFeatured = false;
	/**
	 * When set, the featured-ids search is skipped, the sort seed is dropped on clearResults, and
	 * featured availability is judged from response totals.
	 */
	private boolean mSeedFeatured = false;

    /**
     * Every request key issued for the current query; clearResults empties it so late responses
     * from an earlier query are ignored.
     */
    private HashSet<Integer> mRequestedKeys = new HashSet<Integer>();
    /**
     * -1 means no key has been issued yet in this query; see getNewRequestKeyAddToRequested.
     */
    private int mStartRequestKey = -1;

	private String mMemberIdForSearch = null;

	private RefineOptions mRefineOptions = null;
    /**
     * Bus request ids from postApiRequest, checked by shouldHandleResponseWithRequestId;
     * clearResults does not reset it.
     */
    private ArrayList<Integer> mApiRequestIds = new ArrayList<Integer>(3);

    private String mServicesFilterZip = null;

	private boolean mMergeDealerInfo = false;
	private boolean mLogCommerceAnalytics = false;

	private boolean mIncludeFeatured = false;
	private boolean mIncludeFeaturedOnly = false;
	/**
	 * -1 means the vertical default from ListingTypeMeta is used, and the same holds for
	 * mNumListingsPerPage.
	 */
	private int mNumFeaturedAdsPerPage = -1;
	/**
	 * Used as perPage on the featured-ids search, so up to this many ids come back in one
	 * response.
	 */
	private int mNumFeaturedIdsPerPage = 1000; // get list of ids
	private int mNumListingsPerPage = -1;
    private boolean mIncludeLocations = false;

	/**
	 * Ensure the featured ids and the locations are each requested only once per query, until
	 * clearResults resets them.
	 */
	private boolean mRequestedFeaturedIds = false;
    private boolean mRequestedLocationIds = false;

    /**
     * When false, a page waits for only one response; it is set false once the ids run out or the
     * totals show every featured ad is already shown.
     */
    private boolean mFeaturedAdsAvailable = true;
    /**
     * Featured ids still available to request, in shuffled order; they are consumed or reshuffled
     * by requestNextFeaturedAds.
     */
    private ArrayList<String> mFeaturedIds = new ArrayList<String>();
    private ArrayList<ListingLocation> mListingLocations = new ArrayList<ListingLocation>();
    /**
     * Staged size of each merged page, featured included, read by getNumDisplayedListingsPerAd.
     */
    private ArrayList<Integer> mPageSizes = new ArrayList<Integer>(3);
    /**
     * Normal listings received across all pages, ignored ones included, so it is compared against
     * the total only after subtracting mNumIgnored.
     */
    private int mNormalListingsCount = 0;
    private int mLastResponseTotalListingCount = -1;
    
    private String mImpressionsSource = null;
    
    /**
     * Count of listings dropped because they matched mIgnoreListingId.
     */
    private int mNumIgnored;
    private String mIgnoreListingId;
    /**
     * When set, every normal search is forced to exclude sold listings.
     */
    private boolean mIgnoreStatusSold;
	
	private ArrayList<ListingsQueryStoreListener> mListeners = new ArrayList<ListingsQueryStoreListener>();
	private ArrayList<SortChangeListener> mSortChangeListeners = new ArrayList<SortChangeListener>();
	private int mStoreId;
	
	/**
	 * Registers with the bus at once so responses can reach this store; pair every instance with
	 * teardown so the bus stops holding it.
	 */
	public BaseListingsQueryStore(int storeId) {
		mStoreId = storeId;
		ApiBus.register(this);
	}
	
	public void teardown() {
		ApiBus.unregister(this);
	}
	
	public void setSortKey(String sortKey) {
		mSortKey = sortKey;
		notifySortChanged();
	}
	
	public String getSortKey() {
		return mSortKey;
	}
	
	public void setSortSeed(String seed) {
		mSortSeed = seed;
	}
	
	public String getSortSeed() {
		return mSortSeed;
	}
	
	public void setSortFeatured(boolean sortFeatured) {
		mSortFeatured = sortFeatured;
	}
	
	public void setSeedFeatured(boolean seedFeatured) {
		mSeedFeatured = seedFeatured;
	}
	
	public boolean getSortFeatured() {
		return mSortFeatured;
	}
	
	public void setMergeDealerInfo(boolean mergeDealerInfo) {
		mMergeDealerInfo = mergeDealerInfo;
	}
	
	public void setIncludeFeatured(boolean includeFeatured) {
		mIncludeFeatured = includeFeatured;
	}
	
	/**
	 * Turning featured-only on also turns featured on; turning it off leaves mIncludeFeatured as
	 * it was.
	 */
	public void setIncludeFeaturedOnly(boolean isFeaturedOnly) {
		mIncludeFeaturedOnly = isFeaturedOnly;
		if (isFeaturedOnly) setIncludeFeatured(true);
	}
	
	public void setNumFeaturedAdsPerPage(int numFeaturedPerPage) {
		mNumFeaturedAdsPerPage = numFeaturedPerPage;
	}
	
	public int getNumFeaturedAdsPerPage() {
		// For example, with the field left at -1 the vertical's default count is returned; any
		// value of 0 or more is returned unchanged.
		return mNumFeaturedAdsPerPage < 0 ? ListingTypeMeta.numFeaturedAdsPerPage(mVertical) : mNumFeaturedAdsPerPage;
	}
	
	public void setNumFeaturedIdsPerPage(int numFeaturedIdsPerPage) {
		mNumFeaturedIdsPerPage = numFeaturedIdsPerPage;
	}
	
	public int getNumFeaturedIdsPerPage() {
		return mNumFeaturedIdsPerPage;
	}
	
	public void setNumListingsPerPage(int numListingsPerPage) {
		mNumListingsPerPage = numListingsPerPage;
	}
	
	public int getNumListingsPerPage() {
		return mNumListingsPerPage < 0 ? ListingTypeMeta.numListingsPerPage(mVertical) : mNumListingsPerPage;
	}
	
    public void setIncludeLocations(boolean includeLocations) {
        mIncludeLocations = includeLocations;
    }
    
    /**
     * Returns the live list rather than a copy, so callers see later pages and removals.
     */
    public ArrayList<Listing> getListings() {
		return mListings;
	}
    
    /**
     * Linear scan that returns the first listing whose id equals the argument, or null.
     */
    public Listing getListingById(String listingId) {
    	for (Listing listing : mListings) {
        	if (listing.getId().equals(listingId)) {
        		return listing;
        	}
		}
		return null;
    }

    public ArrayList<ListingLocation> getListingLocations() {
        return mListingLocations;
    }

    /**
     * Removes only from the merged list; mPageSizes and the counters keep their earlier values.
     */
    public void removeListing(Listing listing) {
        if (listing == null) return;
        mListings.remove(listing);
    }

    public void removeListingWithId(String id) {
        if (id == null) return;
        Listing listingToRemove = null;
        for (Listing listing : mListings) {
            if (id.equals(listing.getId())) {
                listingToRemove = listing;
                break;
            }
        }
        removeListing(listingToRemove);
    }

	public void setRefineOptions(RefineOptions refineOptions) {
		mRefineOptions = refineOptions;
	}

	public RefineOptions getRefineOptions() {
		return mRefineOptions;
	}

	public void setVertical(Vertical vertical) {
		mVertical = vertical;
	}
	
	public void setMemberIdForSearch(String memberId) {
		mMemberIdForSearch = memberId;
	}

	public String getMemberIdForSearch() {
		return mMemberIdForSearch;
	}
	
	public int getStoreId() {
		return mStoreId;
	}
	
    public void setLogCommerceAnalytics(boolean logCommerceAnalytics) {
        mLogCommerceAnalytics = logCommerceAnalytics;
    }
	
	public boolean hasAdditionalResults() {
		return mHasAdditionalResults;
	}
	
	public boolean isRequestingResults() {
		return mNextPageRequested;
	}
	
	public void addListener(ListingsQueryStoreListener listener) {
		mListeners.add(listener);
	}

	public void removeListener(ListingsQueryStoreListener listener) {
		mListeners.remove(listener);
	}
	
	public void removeListeners() {
		mListeners.clear();
	}
	
	public void addSortChangeListener(SortChangeListener listener) {
		mSortChangeListeners.add(listener);
	}
	
	public void removeSortChangeListener(SortChangeListener listener) {
		mSortChangeListeners.remove(listener);
	}

    public void setIgnoreListingId(String listingId) {
        mIgnoreListingId = listingId;
    }

    public void setServicesFilterZip(String zip) {
        mServicesFilterZip = zip;
    }
    
    /**
     * Resets only the page counter, without touching listings, keys or featured state.
     */
    public void initRequestPage() {
        mRequestPage = getFirstListingPageNumber();
    }
	
	/**
	 * Resets paging, request keys, merged and staged listings, counters, featured ids and
	 * locations, so the next requestNextResults starts a new query at the first page. Listeners,
	 * sort key, refine options and mApiRequestIds are kept.
	 */
	public void clearResults() {
		mNextPageRequested = false;
		mHasAdditionalResults = true;

        mRequestedKeys.clear();
        mStartRequestKey = -1;

		mRequestPage = getFirstListingPageNumber();

		mListings.clear();
		mNumIgnored = 0;
        mCurrentPageApiResponses = 0;
        mCurrentPageListings.clear();
        mNormalListingsCount = 0;

		mRequestedFeaturedIds = false;
		mRequestedLocationIds = false;
		mFeaturedAdsAvailable = true;
		mFeaturedIds.clear();
		mListingLocations.clear();
		mPageSizes.clear();
		
		//when seeding featured, clear the sort seed
		if (mSeedFeatured) mSortSeed = null;
	}
	
    /**
     * True until the first response for the current page arrives, including failed responses.
     */
    public boolean isInitialRequest() {
        return mCurrentPageApiResponses <= 0;
    }

	/**
	 * Clears first so listeners see the empty state, then requests the first page, then notifies
	 * so views redraw while it loads.
	 */
	public void clearResultsAndRequery() {
	    clearResults();
        for(ListingsQueryStoreListener listener : mListeners){
        	listener.onClearResultsForRequery();
        }
        requestNextResults();
        notifyListingsUpdated();
	}
	
	/**
	 * Returns false without posting when a page is already in flight or no more results exist.
	 * Otherwise it resets the page staging and posts the needed requests, and returns true even if
	 * a vertical yields no request event.
	 */
	public boolean requestNextResults() {
	    if (mNextPageRequested || !mHasAdditionalResults) {
	        return false;
	    }
	    mCurrentPageApiResponses = 0;
	    mCurrentPageListings.clear();
	    mNextPageRequested = true;
	    //TODO abstract creation of request events into class files
	    ListingsSearchRequestEvent searchEvent = getRequestEventForVertical(mVertical);
		// Overrides whatever sold settings the refine options put on the event.
		if (searchEvent != null && mIgnoreStatusSold) {
		    searchEvent.forceNoSold = true;
            searchEvent.includeSold = false;
		}
	    
	    // In featured-only mode no normal search is sent and the page number does not advance.
	    if (!mIncludeFeaturedOnly && searchEvent != null) {
	    	// The seed is taken from the current time in milliseconds once and then kept for later
	    	// pages, so the order stays stable until the seed is cleared.
	    	if(ListingTypeMeta.isFeaturedRandomizedWithSeed(mVertical) && TextUtils.isEmpty(mSortSeed)) {
	    		mSortSeed = Long.toString(new Date().getTime());
	    	}
	        // Post-increment: if the first page number is 1, the first call sends 1 and leaves
	        // mRequestPage at 2.
	        searchEvent.pageNum = mRequestPage++;
	        searchEvent.perPage = getNumListingsPerPage();
	        searchEvent.seed = mSortSeed;
	        searchEvent.sort = mSortKey;
	        searchEvent.requestKey = getNewRequestKeyAddToRequested();
	        if (mMemberIdForSearch != null) searchEvent.memberId = mMemberIdForSearch;
	        postApiRequest(searchEvent);
	    }
	    
	    // featured ids or listings
	    if (mIncludeFeatured) {
	        // Once the ids are stored, or in seed mode, ads are fetched by id; if no ids are held,
	        // requestNextFeaturedAds marks featured as unavailable instead.
	        if (mRequestedFeaturedIds || mSeedFeatured) {
	        	//We have already requested the featured ids and they are stored
	            requestNextFeaturedAds();
	        } else {
	        	//we need to request the ids so we know which ads to 
	        	//request details for later
                ListingsSearchRequestEvent event = getFeaturedIdsRequest(mVertical);
                // Verticals without a featured-ids search return null, so the flag stays false and
                // nothing is posted.
                if (event != null) {
                    event.requestKey = getNewRequestKeyAddToRequested();
                    if (mMemberIdForSearch != null) event.memberId = mMemberIdForSearch;
                    if (mSortFeatured) event.sort = mSortKey;
                    postApiRequest(event);
                    mRequestedFeaturedIds = true;
                }
            }
	    }
	    
        // The flag is set after posting, so locations are fetched at most once per query.
        if (mIncludeLocations && !mRequestedLocationIds) {
            ListingsSearchRequestEvent event = getLocationIdsRequest(mVertical);
            if (event != null) {
                event.requestKey = getNewRequestKeyAddToRequested();
            }
            postApiRequest(event);
            mRequestedLocationIds = true;
        }

        return true;
	}
	
	public int getRequestedPageCount()
	{
		// Number of pages already requested; with a first page of 1 and mRequestPage at 3 this
		// gives 2.
		return mRequestPage - getFirstListingPageNumber();
	}
	
	/**
	 * Example with 20 per page and page sizes [23, 18]: index 0 gives 23, index 1 gives 18 raised
	 * to 20, and index 5, which has no entry, gives 20.
	 */
	public int getNumDisplayedListingsPerAd(int pageSizeIndex) {
		int result = getNumListingsPerPage();
		if (pageSizeIndex < mPageSizes.size()) {
			result = mPageSizes.get(pageSizeIndex);
		}
		//never return fewer than the listings page size
		if (result < getNumListingsPerPage()) {
			result = getNumListingsPerPage();
		}
		return result;
	}
	
	/**
	 * -1 when the last normal response did not set a total.
	 */
	public int getLastResponseTotalListingCount() {
	    return mLastResponseTotalListingCount;
	}

	protected int getFirstListingPageNumber() {
		return ListingTypeMeta.getFirstListingPageNumber(mVertical);
	}
	
	/**
	 * Picks the type from the mVertical field, not the argument, and attaches the current refine
	 * options; verticals not listed here yield null.
	 */
	protected ListingsSearchRequestEvent getRequestEventForVertical(Vertical vertical) {
		switch (mVertical) {
	    case General:
	        return new GeneralRequestEvents.ListingsSearch(mRefineOptions);
	    case Homes:
	        HomeRequestEvents.ListingsSearch homeSearch = new HomeRequestEvents.ListingsSearch();
	        homeSearch.refineOptions = mRefineOptions;
	        return homeSearch;
	    case Cars:
	        CarRequestEvents.ListingsSearch carSearch = new CarRequestEvents.ListingsSearch();
	        carSearch.refineOptions = mRefineOptions;
	        return carSearch;
	    case Jobs:
	        JobRequestEvents.ListingsSearch jobSearch = new JobRequestEvents.ListingsSearch();
	        jobSearch.refineOptions = mRefineOptions;
	        return jobSearch;
	    case Services:
	        ServiceRequestEvents.ListingsSearch serviceSearch = new ServiceRequestEvents.ListingsSearch();
	        serviceSearch.refineOptions = mRefineOptions;
	        return serviceSearch;
	    case Communities:
	        CommunityRequestEvents.ListingsSearch communitySearch = new CommunityRequestEvents.ListingsSearch();
	        communitySearch.refineOptions = mRefineOptions;
	        return communitySearch;
	    case RentalHomes:
	        RentalHomeRequestEvents.ListingsSearch rentalHomeSearch = new RentalHomeRequestEvents.ListingsSearch();
	        rentalHomeSearch.refineOptions = mRefineOptions;
	        return rentalHomeSearch;
	        
	    default:
	        return null;
		}
	}
	
	/**
	 * Same event types but without refine options, so featured ads fetched by id are not filtered
	 * out by the user's refinements.
	 */
	protected ListingsSearchRequestEvent getNoRefineRequestEventForVertical(Vertical vertical) {
	    switch (mVertical) {
        case General:
            return new GeneralRequestEvents.ListingsSearch();
        case Homes:
            return new HomeRequestEvents.ListingsSearch();
        case Cars:
            return new CarRequestEvents.ListingsSearch();
        case Jobs:
            return new JobRequestEvents.ListingsSearch();
        case Services:
            return new ServiceRequestEvents.ListingsSearch();
        case Communities:
            return new CommunityRequestEvents.ListingsSearch();
        case RentalHomes:
            return new RentalHomeRequestEvents.ListingsSearch();
            
            
        default:
            return null;
        }
	}
	
	/**
	 * Page 0 with onlyQueryIds asks for ids only; Homes and every unlisted vertical fall through
	 * to null.
	 */
	protected ListingsSearchRequestEvent getFeaturedIdsRequest(Vertical vertical) {
	    switch (mVertical) {
        case General:
            GeneralRequestEvents.FeaturedListingIdsSearch featuredGeneral = 
            new GeneralRequestEvents.FeaturedListingIdsSearch(mRefineOptions);
            featuredGeneral.perPage = mNumFeaturedIdsPerPage;
            featuredGeneral.pageNum = 0;
            featuredGeneral.onlyQueryIds = true;
            return featuredGeneral;
        case Homes:
        	break;
        case Cars:
            CarRequestEvents.FeaturedListingIdsSearch featuredCars = new CarRequestEvents.FeaturedListingIdsSearch();
            featuredCars.refineOptions = mRefineOptions;
            featuredCars.perPage = mNumFeaturedIdsPerPage;
            featuredCars.pageNum = 0;
            featuredCars.onlyQueryIds = true;
            return featuredCars;
        case Jobs:
            JobRequestEvents.FeaturedListingIdsSearch featuredJobs = new JobRequestEvents.FeaturedListingIdsSearch();
            featuredJobs.refineOptions = mRefineOptions;
            featuredJobs.perPage = mNumFeaturedIdsPerPage;
            featuredJobs.pageNum = 0;
            featuredJobs.onlyQueryIds = true;
            return featuredJobs;
        default:
        }
        return null;
	}
	
	/**
	 * General shares the Homes location search type, and each group uses its own fixed page size,
	 * always on page 1.
	 */
	protected ListingsSearchRequestEvent getLocationIdsRequest(Vertical vertical) {
	    switch (mVertical) {
        case General:
        case Homes:
            HomeRequestEvents.LocationListingIdsSearch locationsHome =
            new HomeRequestEvents.LocationListingIdsSearch();
            locationsHome.refineOptions = mRefineOptions;
            locationsHome.perPage = 20000;
            locationsHome.pageNum = 1;
            return locationsHome;
        case Cars:
        case Jobs:
        case Services:
        case Communities:
            CommunityRequestEvents.LocationListingIdsSearch locationsOthers =
            new CommunityRequestEvents.LocationListingIdsSearch();
            locationsOthers.refineOptions = mRefineOptions;
            locationsOthers.perPage = 100000;
            locationsOthers.pageNum = 1;
            return locationsOthers;
        case RentalHomes:
            RentalHomeRequestEvents.LocationListingIdsSearch locationsRentalHome =
            new RentalHomeRequestEvents.LocationListingIdsSearch();
            locationsRentalHome.refineOptions = mRefineOptions;
            locationsRentalHome.perPage = 500;
            locationsRentalHome.pageNum = 1;
            return locationsRentalHome;
        default:
            return null;
        }
	}

    /**
     * The first key of a query is a random start value, and each call adds one, so a query's keys
     * run consecutively and are unlikely to collide with another store's.
     */
    protected int getNewRequestKeyAddToRequested() {
        if (mStartRequestKey == -1) {
            Random r = new Random();
            mStartRequestKey = 0 + r.nextInt((2147463647 - 0) + 1);
        }
        mStartRequestKey += 1;
        mRequestedKeys.add(mStartRequestKey);
        return mStartRequestKey;
    }
    
    public void setImpressionsSource(String source) {
    	mImpressionsSource = source;
    }
    
    public void setIgnoreStatusSold(boolean shouldIgnore) {
        mIgnoreStatusSold = shouldIgnore;
    }
	
	/**
	 * A listing matching the ignore id is counted rather than added, so paging totals can allow
	 * for it.
	 */
	private void addListings(List<Listing> newListings)
	{
		for(Listing newListing : newListings) {
	        if (mIgnoreListingId != null && mIgnoreListingId.equals(newListing.getId())) {
	            mNumIgnored++;
	        } else {
	        	mListings.add(newListing);
	        }
        }
	}
	
	public void handleListingsResult(ListingsResponseEvent responseEvent)
	{
	    //only handle requests from this instance of the listings query store
	    if (!mRequestedKeys.contains(responseEvent.requestKey)) {
	        return;
	    }
	    
	    // The response is counted before it is validated, and the page-complete check is taken
	    // before this response changes featured availability.
	    mCurrentPageApiResponses++;
	    boolean hasFullPageOfResults = hasFullResultsForPage();
        
	    // A failed response still counts toward the page; if it was the last one expected, the
	    // in-flight flag is cleared so another request can be sent, but nothing is merged.
	    if(ApiError.invalidResponse(this, responseEvent)) {
	        if(mListeners.size() > 0){
	        	mListeners.get(mListeners.size()-1).onListingsQueryError(responseEvent);
	        }
	        if (hasFullPageOfResults) mNextPageRequested = false;
	        return;
	    }
		
	    if (responseEvent.featured) {
	        if (responseEvent != null && responseEvent.listings != null) {
				mCurrentPageListings.addAll(0, responseEvent.listings);
				
				//detect the case when all of the featured ads are already in the list
				//this should cause the API request check to return false so that we don't
				//unnecessarily request more data from the API
				if(mSeedFeatured) {
					// Example: no earlier pages, 20 normal listings staged and counted, and this
					// response adds 5 featured, giving 0 + 25 - 20 = 5. If the API total is 5,
					// featured is marked unavailable.
					int numFeatured = mListings.size() + mCurrentPageListings.size() - mNormalListingsCount;
					
					Log.d("[HOME_QUERY_TEST]", "numFeatured: " + numFeatured + 
							", total: " + mCurrentPageListings.size() +
							", normal: " + mNormalListingsCount + 
							", api tot: " + responseEvent.totalListingsCount);
					
					mFeaturedAdsAvailable = numFeatured < responseEvent.totalListingsCount;
				}
			}
	    } else if(responseEvent.onlyIdsAndLocation) {
	        //this is a listings search request but we only want the locations
	        //and ids, so do nothing (user is on map)
	        LogHelper.logVerbose(TAG, "eh, don't do anything with loc response, map only");
	        // Returns before the merge check, so a response holding only locations never completes
	        // a page here.
	        return;
	    } else {
	        // got actual listings as result
	        if (responseEvent == null || responseEvent.listings == null || responseEvent.listings.size() == 0 || responseEvent.listingsCount == 0) {
	            mHasAdditionalResults = false;
	        } else {
	            mNormalListingsCount += responseEvent.listings != null ? responseEvent.listings.size() : 0;
	            if (responseEvent.featuredListings != null && responseEvent.featuredListings.size() > 0) {
	                // Featured listings embedded in the normal response go in front of the staged
	                // page.
	                mCurrentPageListings.addAll(0, responseEvent.featuredListings);
	            }
	            mCurrentPageListings.addAll(mCurrentPageListings.size(), responseEvent.listings);
	        }
	        if (responseEvent.totalListingsCountSet) {
	            mLastResponseTotalListingCount = responseEvent.totalListingsCount;
	            // Example: 40 normal listings received, 1 ignored and a total of 39 gives 39 >=
	            // 39, so paging stops.
	            if ((mNormalListingsCount - mNumIgnored) >= responseEvent.totalListingsCount) {
	                mHasAdditionalResults = false;
	            }
	        } else {
	            mLastResponseTotalListingCount = -1;
	        }
	        // A short page also ends paging; with 20 per page, a response of 12 means there is no
	        // next page.
	        if (responseEvent.listingsCount < getNumListingsPerPage()) {
	            mHasAdditionalResults = false;
	        }
	    }

	    
	    if(hasFullPageOfResults) {
	    	// Passes this response's listings so the merge can choose between the added and the
	    	// empty-results notification.
	    	updateCurrentPageResults(responseEvent.listings);
	    }
	}
	
	/**
	 * Only notifies; the stored listings are left unchanged.
	 */
	protected void handleExistingCarListingsChanged(ListingsResponseEvent responseEvent) {
	    if(!ApiError.invalidResponse(this, responseEvent)){
	        notifyExistingListingsChanged();
    	}
	}
	
	/**
	 * With featured gone the page may already be complete on its normal response alone, so it is
	 * merged here instead of waiting for a featured response that will not come. A page merged
	 * already (Jobs: its featured come in the normal response) is not merged again.
	 */
	protected void handleNoFeaturedAvailable() {
        mFeaturedAdsAvailable = false;
        if (mNextPageRequested && hasFullResultsForPage()) {
        	updateCurrentPageResults(null);
        }
    }

	/**
	 * Example: Cars with featured requested separately and still available needs 2 responses;
	 * featured-only or featured unavailable needs 1. When featured comes inside the normal
	 * response, only the first response completes the page.
	 */
	protected boolean hasFullResultsForPage() {
		if (mIncludeFeatured && !ListingTypeMeta.isFeaturedIncludedInStandardResponse(mVertical)) {
			//we request featured in a separate call add listings to existing results
			if (mFeaturedAdsAvailable && !mIncludeFeaturedOnly) {
				return mCurrentPageApiResponses >= 2;
			} else {
				return mCurrentPageApiResponses >= 1;
			}
		} else {
			//everything was requested into a single call
			return mCurrentPageApiResponses == 1;
		}
	}
	
	private void updateCurrentPageResults(List<Listing> newListings)
	{
		// Recorded before ignored listings are filtered, so the size may exceed what was actually
		// added.
		mPageSizes.add(mCurrentPageListings.size());
		// Index in mListings where this page begins, passed to the impression log.
		int oldStart = mListings.size();
		addListings(mCurrentPageListings);
        // Clearing the flag before notifying lets a listener request the next page from inside its
        // callback.
        mNextPageRequested = false;
        notifyListingsUpdated();
        if(newListings != null && newListings.size() > 0) {
            notifyListingsAdded();
        }else{
        	notifyListingsEmptyResults();
        }
		
		if (mLogCommerceAnalytics) CommerceAnalytics.logImpressionsEvent(mCurrentPageListings, oldStart, mImpressionsSource);
		    
		// Dealer info is requested only after the listings are in mListings, so handleDealerInfos
		// can find them.
		mergeDealerInfoIfNeeded(mCurrentPageListings);
	}

	public void handleFeaturedListingIdsResult(ListingsResponseEvent responseEvent)
	{
	    // An error is reported to the last listener, but processing continues below and stored ids
	    // are cleared anyway.
	    if (responseEvent.hasError()){
    	    if(mListeners.size() > 0){
    	    	mListeners.get(mListeners.size()-1).onFeaturedIdsError(responseEvent);
    	    }
    	}
        //overwrite the stored featured ids with the new ones
        mFeaturedIds.clear();
        if (responseEvent == null || responseEvent.listings == null || responseEvent.listings.size() == 0) {
            // No ids means no featured ads, which may let a page that is waiting only on featured
            // complete now.
            handleNoFeaturedAvailable();
        } else {
            mFeaturedIds.addAll(responseEvent.listings);
            // The ignored listing is removed so it is never fetched as a featured ad.
            if (!TextUtils.isEmpty(mIgnoreListingId)) {
                mFeaturedIds.remove(mIgnoreListingId);
            }
            // Shuffling gives each query a random featured order before the first slice is
            // requested.
            Collections.shuffle(mFeaturedIds);
            requestNextFeaturedAds();
        }
	}

	protected void handleLocationListingIdsResult(ListingsResponseEvent responseEvent) {
        mListingLocations.clear();
        if(responseEvent.listings != null && responseEvent.listings.size() > 0) {
            LogHelper.logVerbose(TAG, "Number available location listings: " + responseEvent.listings.size());
            mListingLocations.addAll(responseEvent.listings);
        } else {
            LogHelper.logVerbose(TAG, "Number available location listings: 0");
        }
        notifyListingLocationsUpdated();
    }
	
	/**
	 * Does nothing for verticals whose featured ads arrive inside the normal response.
	 */
	protected void requestNextFeaturedAds() {
	    // don't do anything if featured is included in normal ads request
	    if (ListingTypeMeta.isFeaturedIncludedInStandardResponse(mVertical)) return;

	    if (mFeaturedIds.size() > 0) {
	        // Takes up to the per-page count of ids and copies them, because the shuffle or
	        // removal below changes mFeaturedIds. Example: 12 ids at 5 per page without recycling
	        // are sent as 5, 5 and 2, and the next call finds none.
	        List<String> requestIdsList = new ArrayList<String>(mFeaturedIds.subList(0, Math.min(mFeaturedIds.size(), getNumFeaturedAdsPerPage())));
	        // When recycling, the full set stays and is reshuffled, so later pages can show the
	        // same ads again.
	        if (ListingTypeMeta.shouldRecycleFeaturedAds(mVertical)) {
	        	Collections.shuffle(mFeaturedIds);
	        } else {
	        	mFeaturedIds.removeAll(requestIdsList);
	        }
	        ListingsSearchRequestEvent searchEvent = getNoRefineRequestEventForVertical(mVertical);
	        searchEvent.requestKey = getNewRequestKeyAddToRequested();
	        searchEvent.pageNum = getFirstListingPageNumber();
	        searchEvent.perPage = requestIdsList.size();
	        // The featured flag routes the response into the featured branch of
	        // handleListingsResult.
	        searchEvent.featured = true;
	        searchEvent.requestIds = requestIdsList;
	        postApiRequest(searchEvent);
	    } else {
	        // With no ids left, later pages wait for the normal response only.
	        mFeaturedAdsAvailable = false;
	    }
	}
	
	/**
	 * Copies phone fields from each dealer whose memberId matches a GeneralListing, and notifies
	 * once at the end if anything changed.
	 */
	protected void handleDealerInfos(GeneralResponseEvents.Dealers dealersEvent) {
	    //TODO - replace this with a more efficient
	    //way to merge results, would be best to
	    //build a map of Maps for DealerInfo by memberId
	    //that match refine options and update those
	    if (dealersEvent.dealerInfos == null) return;
	    boolean madeChanges = false;
	    for (Listing listing : getListings()) {
	        if(listing instanceof GeneralListing){
	        	GeneralListing generalListing = (GeneralListing)listing;
	            // A listing that throws IllegalStateException is logged and skipped, and the rest
	            // are still processed.
	            try{
	                if(generalListing.isValid()){
		            
		                for(DealerInfo dealerInfo : dealersEvent.dealerInfos){
		                    if(dealerInfo.memberId != null && dealerInfo.memberId.equals(listing.getMemberId())){
		                        ((GeneralListing) listing).setBandwidthPhone(dealerInfo.bandwidthPhone);
		                        ((GeneralListing) listing).setBandwidthPhoneIsTextable(dealerInfo.bandwidthPhoneIsTextable);
		                        madeChanges = true;
		                    }
		                }
		                // Marked as merged even when no dealer matched.
		                generalListing.mergedDealerInfo = true;
	                } else {
	                    //an invalid listing also triggers an update
	                    madeChanges = true;
	                }
	            }catch(IllegalStateException e){
	                Log.e("ListingsQueryStory", "generalListing.getMemberId()",e);
	            }
	        }
        }
	    if (madeChanges) notifyListingsUpdated();
	}
	
	/**
	 * Sends one Dealers request with the member id of every listing on the page, duplicates
	 * included.
	 */
	private void mergeDealerInfoIfNeeded(List<Listing> listings) {
	    //make a api call to request dealer info if mMergeDealerInfo
	    //is set to true
        if (mMergeDealerInfo == false
        || listings == null
        || listings.size() == 0) {
            return;
        }

        ArrayList<String> memberIds = new ArrayList<String>();
        for (Listing listing : listings) {
            memberIds.add(listing.getMemberId());
        }

        postApiRequest(new GeneralRequestEvents.Dealers(memberIds));
	}

	/**
	 * These loops use the list's iterator, so a listener that adds or removes listeners during a
	 * callback makes ArrayList throw ConcurrentModificationException.
	 */
	protected void notifyListingsUpdated() {
        for (ListingsQueryStoreListener listener : mListeners) {
        	listener.onListingsUpdated();
        }
    }
	
	protected void notifyListingsAdded() {
	    for (ListingsQueryStoreListener listener : mListeners) {
	    	listener.onListingsAdded();
	    }
	}
	
	protected void notifyListingsEmptyResults() {
	    for (ListingsQueryStoreListener listener : mListeners) {
	    	listener.onListingsEmptyResults();
	    }
    }
	
	protected void notifyListingLocationsUpdated() {
	    for (ListingsQueryStoreListener listener : mListeners) {
	    	listener.onListingLocationsUpdated();
	    }
	}
	
	protected void notifyExistingListingsChanged() {
	    for (ListingsQueryStoreListener listener : mListeners) {
	    	listener.onExistingListingsChanged();
	    }
	}
	
	protected void notifySortChanged() {
		for(SortChangeListener listener : mSortChangeListeners) {
			listener.onSortChanged();
		}
	}

	/**
	 * Every request gets a new bus id, recorded so this store accepts the response; mApiRequestIds
	 * grows with each post.
	 */
	@Override
	public void postApiRequest(RequestEvent requestEvent)
	{
	    int requestId = RequestEvent.getNewRequestId();
	    mApiRequestIds.add(requestId);
	    ApiBus.postRequest(requestId, requestEvent);
	}
	
	/**
	 * A bus-level filter; handleListingsResult also checks the request key.
	 */
	@Override
	public boolean shouldHandleResponseWithRequestId(int requestId)
	{
	    return mApiRequestIds.contains(requestId);
	}
	
}
