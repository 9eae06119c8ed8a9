/*
 * Builds ad-server requests and ad unit paths for each vertical and screen position, and presents
 * interstitial ads. getAdRequest adds custom targeting key/value pairs in stages. It starts with
 * shared defaults, then adds user, listing and A/B placement values, then vertical-specific values
 * that may replace earlier keys, and ends with a page view id. getAdUnitId derives the matching
 * unit path from the same vertical, refine options and listing. Static fields hold process-wide
 * state: the ad-tag display flag, the forced-interstitial flag, the advertising id and a user
 * agent string that a WebView fills in asynchronously.
 */
package com.dranovan.classifieds.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.dranovan.classifieds.R;
import com.dranovan.classifieds.app.PageViewIdManager;
import com.dranovan.classifieds.model.AppData;
import com.dranovan.classifieds.model.CarListing;
import com.dranovan.classifieds.model.Category;
import com.dranovan.classifieds.model.CurrentUser;
import com.dranovan.classifieds.model.DataStore;
import com.dranovan.classifieds.model.FormItemValue;
import com.dranovan.classifieds.model.Listing;
import com.dranovan.classifieds.model.RefineOptions;
import com.dranovan.classifieds.model.Vertical;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;

/**
 * Use to create and show publisher ads. Use the getAdRequest method to create a publisher ad request to
 * behave differently depending on the ad position.
 */

public class AdHelper {

    /**
     * Screen slot the ad fills. getAdRequest branches on it to choose the cpage, pos, v and tile
     * values, and ResultsInline also gets alternate sizes.
     */
    public enum AdPosition {
        Home,
        ResultsFixed,
        ResultsInline,
        DetailInline,
        DetailFixed,
        PhotoGallery,
        CalcPay
    }

    /**
     * Overload for ads outside a listing. It passes no listing and no content URL.
     */
    public static PublisherAdRequest getAdRequest(Context context, Vertical vertical,
                                                  RefineOptions refineOptions, int adHeight,
                                                  AdPosition adPosition, String adId) {
        return getAdRequest(context, vertical, refineOptions, adHeight, adPosition, null, null, adId);
    }

    public static PublisherAdRequest getAdRequest(Context context, Vertical vertical,
                                                  RefineOptions refineOptions, int adHeight,
                                                  AdPosition adPosition, Listing listing,
                                                  String contentUrl, String adId) {
        // Passing -1 as listingPosition keeps pos based on adHeight instead of a row index.
        return getAdRequest(context, vertical, refineOptions, adHeight, adPosition, listing, -1,
                contentUrl, adId);
    }

    /**
     * Create a request object for DFP ads to be shown.
     *
     * @param vertical        an enum of the current vertical to associate ad relevant to this vertical
     * @param refineOptions   optional filters that were used to display this ad to better target the audience
     * @param adHeight        desired height of the ad; 100 or 50
     * @param adPosition      use an AdPosition enum to differentiate between all required ad positions
     *                        in a vertical
     * @param listing         optional listing if this ad request is within a detail page
     * @param listingPosition position of the ad within the listing rows, or -1 if it is not in a row
     * @param contentUrl      optional content url for the ad, truncated to 512 characters
     * @param adId            optional identifier shown when ad tags are displayed
     * @return return an ad request to be displayed in a PublisherAdView
     */
    public static PublisherAdRequest getAdRequest(Context context, Vertical vertical,
                                                  RefineOptions refineOptions, int adHeight,
                                                  AdPosition adPosition, Listing listing,
                                                  int listingPosition, String contentUrl, String adId) {
        // Custom targeting goes into the builder's Bundle, so a later addCustomTargeting with the
        // same key replaces the earlier value. The vertical branches below rely on this to
        // override cpage, pos, v and tile.
        PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();

        // check for a publisher provided id and add to the ad request if it exists
        CurrentUser currentUser = AppData.getCurrentUser();
        // The publisher provided id is set only when the user has a non-empty one. An empty string
        // would otherwise be sent as an id.
        if (currentUser != null && currentUser.getPpid() != null && !currentUser.getPpid().isEmpty()) {
            adRequestBuilder.setPublisherProvidedId(currentUser.getPpid());
        }

        //set our original url from ads
        if (contentUrl != null) {
            // Keeps only the first 512 characters, as promised in the javadoc.
            if (contentUrl.length() > 512) {
                contentUrl = contentUrl.substring(0, 512);
            }
            // Any exception from the builder is ignored, so a rejected URL only drops content
            // targeting and the request is still built.
            try {
                adRequestBuilder.setContentUrl(contentUrl);
            } catch (Exception e) {

            }
        }

        // Default slot name; the 100-high ad gets its own name.
        String pos = "mapp";
        if (adHeight == 100)
            pos = "mapp2";

        //change when ad is in rows
        if (listingPosition >= 0) {
            // Row ads override the height-based name. Rows 0 to 3 become mapp1 to mapp4 and every
            // later row shares mapp5. Example: listingPosition 2 gives "mapp3" and 7 gives
            // "mapp5".
            pos = listingPosition < 4 ? "mapp" + "" + (listingPosition + 1) : "mapp5";
        }

        //set key=value pairs
        adRequestBuilder.addCustomTargeting("cpage", "listings");
        adRequestBuilder.addCustomTargeting("pos", pos);

        // Inline results ads list the alternate 320-wide size after the requested one. Example:
        // height 50 gives "320x50;320x100" and height 100 gives "320x100;320x50". Any other
        // height, or any other position, sends just the single size.
        if (adPosition == AdPosition.ResultsInline) {
            String sz = "320x" + adHeight;
                if (adHeight == 100) {
                    sz += ";320x50";
                } else if (adHeight == 50) {
                    sz += ";320x100";
                }
            adRequestBuilder.addCustomTargeting("sz", sz);
            Log.v("cbja", "adding sz=" + sz + " builder=" + adRequestBuilder.toString());
        } else {
            String sz = "320x" + adHeight;
            adRequestBuilder.addCustomTargeting("sz", sz);
            Log.v("cbja", "adding sz=" + sz + " builder=" + adRequestBuilder.toString());
        }

        adRequestBuilder.addCustomTargeting("tile", "1");

        String vStr = null;
        // Homes and rentals share one section value. Later branches may replace v for detail,
        // calculator or cars positions.
        if(vertical == Vertical.Homes || vertical == Vertical.RentalHomes) {
            vStr = "homessection";
        } else {
            vStr = "classifieds";
        }
        adRequestBuilder.addCustomTargeting("v", vStr);

        // memberid and mid carry the same value, taken from the listing's member id.
        if (listing != null && listing.getMemberId() != null) {
            if(listing != null){
                adRequestBuilder.addCustomTargeting("memberid", listing.getMemberId());
                adRequestBuilder.addCustomTargeting("mid", listing.getMemberId());
            }
        }

        // add ksl sale ad licensing seller type
        if(listing != null &&
                (vertical == Vertical.General || vertical == Vertical.Homes || vertical == Vertical.Cars)){
            String sellerTypeName = listing.getSellerTypeName();
            if (sellerTypeName != null && !sellerTypeName.isEmpty()) {
                String sellerType = sellerTypeName.toLowerCase();
                if (sellerType.equals("by owner") ||  sellerType.equals("for sale by owner")) { // homes
                    sellerType = "owner";
                } else if (sellerType.equals("by agent")) { // homes
                    sellerType = "agent";
                } else if (sellerType.equals("dealership")) { // cars
                    sellerType = "dealer";
                }
                adRequestBuilder.addCustomTargeting("seller-type", sellerType);
            }
        }

        // Home replaces the cpage default. The tile set at 214 is replaced only when the placement
        // matches one of the two variants, otherwise it stays "1".
        if (adPosition == AdPosition.Home) {
            adRequestBuilder.addCustomTargeting("cpage", "classifiedsapphome");

            // "Test Group" users take their placement variant from remote config. Other users use
            // the value stored in AppData directly.
            String homeFixedPos = AppData.INSTANCE.getHomeScreenAdPlacement();
            // check if home screen ad placement should be set for user for A/B testing.
            if (homeFixedPos.equals("Test Group")) {
                homeFixedPos = RemoteConfigManager.INSTANCE.getStringAsLocalValue("homeScreenAdPlacement2");
            }

            if (homeFixedPos.equals("A (Bottom)")) {
                adRequestBuilder.addCustomTargeting("tile", "testtwoappbottom");
            } else if (homeFixedPos.equals("B (Top + Inline)")) {
                adRequestBuilder.addCustomTargeting("tile", "testtwoapptopandinline");
            }
        } else if (adPosition == AdPosition.ResultsFixed || adPosition == AdPosition.ResultsInline) {
            // Same pattern as the home screen, applied to both fixed and inline results ads. A
            // variant that matches none of the four labels leaves tile at "1".
            String srpAdPlacement = AppData.INSTANCE.getSrpAdPlacement();
            // Check if srp ad placement should be set for user for A/B testing.
            if (srpAdPlacement.equals("Test Group")) {
                srpAdPlacement = RemoteConfigManager.INSTANCE.getStringAsLocalValue("srpAdPlacement");
            }

            if (srpAdPlacement.equals("A (Fixed-Bottom, Inline-12)")) {
                adRequestBuilder.addCustomTargeting("tile", "appbottomfixedsrp");
            } else if (srpAdPlacement.equals("B (Fixed-Top, Inline-12)")) {
                adRequestBuilder.addCustomTargeting("tile", "apptopfixedsrp");
            } else if (srpAdPlacement.equals("C (Fixed-None, Inline-10)")) {
                adRequestBuilder.addCustomTargeting("tile", "appinlineonlysrp");
            } else if (srpAdPlacement.equals("D (Fixed-Top, Inline-10)")) {
                adRequestBuilder.addCustomTargeting("tile", "apptopfixedandinlinesrp");
            }
        }

        // The Realm handle is used only for the General vertical's parent category lookup below.
        Realm realm = DataStore.Companion
                .getRealm();
        // General ads get their own ord value. Gallery and calculator positions replace cpage, and
        // the calculator also replaces v and pos.
        if (vertical == Vertical.General) {
            adRequestBuilder.addCustomTargeting("ord", "14507176173");
            if (adPosition == AdPosition.PhotoGallery) {
                adRequestBuilder.addCustomTargeting("cpage", "gallery");
            } else if (adPosition == AdPosition.CalcPay) {
                adRequestBuilder.addCustomTargeting("cpage", "ads");
                adRequestBuilder.addCustomTargeting("v", "classifiedscalcpay");
                adRequestBuilder.addCustomTargeting("pos", "calcbottom");
            }
            // The category filter is resolved to its parent category in Realm. Its name is sent as
            // cc in lowercase with spaces and slashes removed, for example "Sporting Goods"
            // becomes "sportinggoods".
            if (refineOptions != null) {
                FormItemValue categoryItem = refineOptions.getValueWithKey("category");
                if (categoryItem != null && categoryItem.getSingleValue() != null) {
                    Category category = Category.queryParentCategory(realm,
                            vertical, categoryItem.getSingleValue());
                    if (category != null) {
                        String categoryName = category.getName().toLowerCase().replace(" ", "").replace("/", "");
                        adRequestBuilder.addCustomTargeting("cc", categoryName);
                    }
                }
            }
        } else if (vertical == Vertical.Homes || vertical == Vertical.RentalHomes) {
            adRequestBuilder.addCustomTargeting("ord", "14507177565");
            String hosa = vertical == Vertical.Homes ? "for_sale" : "for_rent";
            adRequestBuilder.addCustomTargeting("hosa", hosa);

            if (adPosition == AdPosition.DetailInline || adPosition == AdPosition.DetailFixed) {
                adRequestBuilder.addCustomTargeting("v", "homes");
            } else if (adPosition == AdPosition.PhotoGallery) {
                adRequestBuilder.addCustomTargeting("cpage", "gallery");
            } else if (adPosition == AdPosition.CalcPay) {
                adRequestBuilder.addCustomTargeting("cpage", "ads");
                adRequestBuilder.addCustomTargeting("v", "homescalcpay");
                adRequestBuilder.addCustomTargeting("pos", "calcright2");
            }

            // Unlike General, the raw filter value is used without a Realm lookup. It is
            // lowercased, spaces become underscores and slashes are dropped, for example "Single
            // Family" becomes "single_family".
            if (refineOptions != null) {
                FormItemValue categoryItem = refineOptions.getValueWithKey("category");
                if (categoryItem != null && categoryItem.getSingleValue() != null) {
                    String category = categoryItem.getSingleValue().toLowerCase();
                    if(category != null) {
                        category = category.replace(" ", "_").replace("/", "");
                        adRequestBuilder.addCustomTargeting("hoty", category);
                    }
                }
            }

        } else if (vertical == Vertical.Cars) {
            // Cars sets v directly, overriding the "classifieds" value from 222.
            adRequestBuilder.addCustomTargeting("v", "cars");

            // Only one price is sent, and maxPrice takes precedence. minPrice is used only when no
            // max value is set.
            if (refineOptions != null) {
                FormItemValue minMaxItem = null;
                if ((minMaxItem = refineOptions.getValueWithKey("maxPrice")) != null && minMaxItem.getSingleValue() != null) {
                    adRequestBuilder.addCustomTargeting("price", minMaxItem.getSingleValue());
                } else if ((minMaxItem = refineOptions.getValueWithKey("minPrice")) != null && minMaxItem.getSingleValue() != null) {
                    adRequestBuilder.addCustomTargeting("price", minMaxItem.getSingleValue());
                }

                FormItemValue multiItems = null;
                // make keeps the original casing joined with commas, while crma sends the same
                // list lowercased. Example: [Ford, Honda] gives make "Ford,Honda" and crma
                // "ford,honda".
                if ((multiItems = refineOptions.getValueWithKey("make")) != null &&
                        multiItems.getMultipleValues() != null && multiItems.getMultipleValues().size() > 0) {
                    adRequestBuilder.addCustomTargeting("make", TextUtils.join(",", multiItems.getMultipleValues()));
                    ArrayList<String> makeLower = new ArrayList<>(multiItems.getMultipleValues().size());
                    if (multiItems.getMultipleValues() != null) {
                        for (String multipleValue : multiItems.getMultipleValues()) {
                            makeLower.add(multipleValue.toLowerCase());
                        }
                    }
                    adRequestBuilder.addCustomTargeting("crma", multiItems.getMultipleValues() != null ?
                            TextUtils.join(",", makeLower) : "");
                }
                if ((multiItems = refineOptions.getValueWithKey("model")) != null &&
                        multiItems.getMultipleValues() != null && multiItems.getMultipleValues().size() > 0) {
                    adRequestBuilder.addCustomTargeting("model", TextUtils.join(",", multiItems.getMultipleValues()));
                }
                // New/used is sent only when exactly one option is selected. With both selected
                // there is no single type to send.
                if ((multiItems = refineOptions.getValueWithKey("newUsed")) != null &&
                        multiItems.getMultipleValues() != null && multiItems.getMultipleValues().size() == 1) {
                    adRequestBuilder.addCustomTargeting("type", multiItems.getMultipleValues().get(0));
                    adRequestBuilder.addCustomTargeting("ctype", multiItems.getMultipleValues().get(0).toLowerCase());
                }
                // From the body filter, only the first selected value is used.
                if ((multiItems = refineOptions.getValueWithKey("body")) != null &&
                        multiItems.getMultipleValues() != null && multiItems.getMultipleValues().size() > 0) {
                    if (listing == null) { //listing will have this set specifically
                        adRequestBuilder.addCustomTargeting("crbo", multiItems.getMultipleValues().get(0).toLowerCase());
                    }
                }
            }

            // A car listing's own make, body type and condition replace any values taken from the
            // filters above. Condition is always sent, as "used" or "new", under both type and
            // ctype.
            if (listing != null && listing instanceof CarListing) {
                CarListing carListing = (CarListing) listing;
                if (carListing.getMake() != null && carListing.getMake().getName() != null) {
                    adRequestBuilder.addCustomTargeting("make", carListing.getMake().getName());
                    adRequestBuilder.addCustomTargeting("crma", carListing.getMake().getName().toLowerCase());
                }
                if (carListing.getBodyType() != null && carListing.getBodyType().getName() != null) {
                    adRequestBuilder.addCustomTargeting("crbo", carListing.getBodyType().getName().toLowerCase());
                }
                String newUsed = carListing.isUsed() ? "used" : "new";
                adRequestBuilder.addCustomTargeting("type", newUsed);
                adRequestBuilder.addCustomTargeting("ctype", newUsed);
            }

            // Detail and calculator pages switch cpage to "ads". The gallery also renames pos, and
            // the calculator replaces v and pos.
            if (adPosition == AdPosition.DetailInline || adPosition == AdPosition.DetailFixed) {
                adRequestBuilder.addCustomTargeting("cpage", "ads");
            } else if (adPosition == AdPosition.PhotoGallery) {
                adRequestBuilder.addCustomTargeting("cpage", "gallery");
                adRequestBuilder.addCustomTargeting("pos", "gallery");
            } else if (adPosition == AdPosition.CalcPay) {
                adRequestBuilder.addCustomTargeting("cpage", "ads");
                adRequestBuilder.addCustomTargeting("v", "calcpay");
                adRequestBuilder.addCustomTargeting("pos", "calcsm");
            }
        }

        // Added last so every request, whatever its position, carries the current page view id.
        adRequestBuilder.addCustomTargeting("pageviewid", PageViewIdManager.getInstance().getPageViewId());

        // When ad tags are enabled, the request's targeting, PPID and content URL are shown in an
        // alert before it is returned. The builder is built separately for each value shown.
        if(sDisplayAdTags){
            if(contentUrl == null){
                contentUrl = "";
            }
            DialogHelper.showAlert(context, "ID: " + (adId != null ? adId : "")
                            + "\ncustom targeting = " + adRequestBuilder.build().getCustomTargeting() + "\nPPID="
                            + adRequestBuilder.build().getPublisherProvidedId() + "\nContent URL="
                            + contentUrl
            );
        }

        return adRequestBuilder.build();
    }

    /**
     * Interstitials send only the page view id, with no vertical or position targeting.
     */
    public static PublisherAdRequest getInterstitialAdRequest() {
        PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
        adRequestBuilder.addCustomTargeting("pageviewid", PageViewIdManager.getInstance().getPageViewId());
        return adRequestBuilder.build();
    }

    /**
     * Builds the ad unit path from the vertical. Only General adds category segments. Cars, Jobs
     * and Homes/RentalHomes use fixed paths, and every other vertical uses the Classifieds root.
     */
    public static String getAdUnitId(Vertical vertical, RefineOptions refineOptions, Listing listing) {
        Realm realm = DataStore.Companion
                .getRealm();
        String adUnitIdBase = "";
        if (vertical == Vertical.General) {
            adUnitIdBase += "/6686/KSLapp/Classifieds";
            String categoryName = null;
            String subCategoryName = null;
            // Names start from the listing. Refine options found in Realm replace them, so a
            // filter wins over the listing's own category.
            if (listing != null) {
                categoryName = listing.getMainCategoryName();
                subCategoryName = listing.getSubCategoryName();
            }
            if (refineOptions != null) {
                FormItemValue categoryItem = refineOptions.getValueWithKey("category");
                if (categoryItem != null && categoryItem.getSingleValue() != null) {
                    Category category = Category.queryParentCategory(realm,
                            vertical, categoryItem.getSingleValue());
                    if (category != null) {
                        categoryName = category.getName();
                    }
                }
                // The subcategory is looked up only together with its parent category value,
                // because queryChildCategory needs both.
                FormItemValue subCategoryItem = refineOptions.getValueWithKey("subCategory");
                if (subCategoryItem != null && subCategoryItem.getSingleValue() != null &&
                        categoryItem != null && categoryItem.getSingleValue() != null) {
                    Category category = Category.queryChildCategory(realm, vertical,
                            categoryItem.getSingleValue(), subCategoryItem.getSingleValue());
                    if (category != null) {
                        subCategoryName = category.getName();
                    }
                }
            }
            // Each name is lowercased with spaces and slashes removed before it is appended as a
            // path segment.
            if (categoryName != null) {
                categoryName = categoryName.toLowerCase().replace(" ", "").replace("/", "");
                adUnitIdBase = adUnitIdBase + "/" + categoryName;
            }
            if (subCategoryName != null) {
                subCategoryName = subCategoryName.toLowerCase().replace(" ", "").replace("/", "");
                adUnitIdBase = adUnitIdBase + "/" + subCategoryName;
            }
            // Strips punctuation left in category names. Example: "Home & Garden" then "Tools"
            // gives ".../Classifieds/home&garden/tools", which becomes
            // ".../Classifieds/homegarden/tools".
            adUnitIdBase = adUnitIdBase.replaceAll("[,'&():]", "");
        } else if (vertical == Vertical.Jobs) {
            adUnitIdBase += "/6686/KSLapp/KSLJobs/BrowseUtahJobs";
        } else if (vertical == Vertical.Cars) {
            adUnitIdBase += "/6686/KSLapp/Classifieds/Cars";
        } else if (vertical == Vertical.Homes || vertical == Vertical.RentalHomes) {
            adUnitIdBase += "/6686/KSLapp/HomesSection";
        } else {
            adUnitIdBase += "/6686/KSLapp/Classifieds";
        }
        return adUnitIdBase;
    }

    /**
     * Read by getAdRequest to decide whether to show the targeting alert.
     */
    private static boolean sDisplayAdTags;

    public static void setDisplayAdTags(boolean display) {
        sDisplayAdTags = display;
    }

    public static boolean shouldDisplayAdTags() {
        return sDisplayAdTags;
    }

    /**
     * When true, shouldShowInterstitialForVertical returns true for any vertical not excluded,
     * regardless of when an interstitial was last viewed.
     */
    public static boolean FORCE_INTERSTITIALS_EVERY_LOAD = false;

    public static void setInterstitialViewedDateForVertical(Vertical vertical) {
        AppData.INSTANCE.setInterstitialViewedDateForVertical(vertical);
    }

    /**
     * Services, Communities and RentalHomes never get interstitials, even when forcing is on. The
     * others qualify when none has been viewed yet or the last view was at least 10800 seconds (3
     * hours) ago. Example: a view 2 hours ago is 7200 seconds, so the result is false unless
     * forcing is on.
     */
    public static boolean shouldShowInterstitialForVertical(Vertical vertical) {
        if (vertical == Vertical.Services || vertical == Vertical.Communities || vertical == Vertical.RentalHomes) {
            return false;
        }
        boolean show = false;
        Date dateViewed = AppData.INSTANCE.getInterstitialViewedDateForVertical(vertical);
        if (dateViewed == null ||
                DateHelper.secondsBetweenDates(dateViewed, new Date()) >= (3 * 60 * 60) /* 3 hours */)
            show = true;

        return FORCE_INTERSTITIALS_EVERY_LOAD ? true : show;
    }

    /**
     * Presents the interstitial ad.
     */
    public static void showInterstitialDialog(PublisherAdView publisherAdView, Activity activity) {
        // Returns early without an activity, so the dialog and layout inflation are skipped.
        if (activity == null) {
            return;
        }
        // Full-screen, white, cancelable dialog with no dimming behind it. Back press dismisses it
        // just like either button.
        final Dialog overlayInfo = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        overlayInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        overlayInfo.getWindow().setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        overlayInfo.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        overlayInfo.setCancelable(true);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout content = (RelativeLayout) inflater.inflate(R.layout.view_interstitial_ad, null);
        overlayInfo.setContentView(content);

        final RelativeLayout adContainer = (RelativeLayout)content.findViewById(com.dranovan.android.classifieds.R.id.ad_container);
        // An Android view can have only one parent, so the ad view is detached from any earlier
        // container before it is added here.
        if(publisherAdView.getParent() != null && publisherAdView.getParent() instanceof ViewGroup){
            ((ViewGroup)publisherAdView.getParent()).removeView(publisherAdView);
        }
        adContainer.addView(publisherAdView);

        final View continueButton = overlayInfo.findViewById(R.id.button_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayInfo.dismiss();
            }
        });
        final View closeButton = overlayInfo.findViewById(R.id.button_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayInfo.dismiss();
            }
        });

        //show one or another depending on our window height
        Rect rectTop = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rectTop);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        // Converts the visible frame's bottom from pixels to dp. Example: bottom 1920 px at
        // density 3 gives 640 dp, at least 520, so only the continue button stays visible. Shorter
        // windows keep the close button instead.
        float dpHeight = rectTop.bottom/density;
        if (dpHeight >= 520) {
            closeButton.setVisibility(View.GONE);
        } else {
            continueButton.setVisibility(View.GONE);
        }
        // Anchors the dialog window at the top-left corner with zero offset.
        WindowManager.LayoutParams wlp = overlayInfo.getWindow().getAttributes();
        wlp.gravity = Gravity.TOP | Gravity.LEFT;
        wlp.x = 0;   //x position
        wlp.y = 0;   //y position

        overlayInfo.show();
    }

    /**
     * Accepts null, so callers can pass a view that was never created.
     */
    public static void destroyPublisherAdView(PublisherAdView publisherAdView) {
        if (publisherAdView != null) {
            publisherAdView.destroy();
        }
    }

    /**
     * The separate queried flag lets callers tell apart an id that has not been looked up yet from
     * a lookup that returned no id.
     */
    private static String sGoogleAdvertisingId;
    private static boolean sGoogleAdvertisingIdQueried;

    public static void setAdvertisingIdQueried(boolean queried) {
        sGoogleAdvertisingIdQueried = queried;
    }

    public static boolean advertisingIdQueried() {
        return sGoogleAdvertisingIdQueried;
    }

    public static void setAdvertisingId(String advertisingId) {
        sGoogleAdvertisingId = advertisingId;
    }

    public static String getAdvertisingId() {
        return sGoogleAdvertisingId;
    }

    /**
     * Cached user agent, written from the WebView console callback. It is null until that callback
     * has run.
     */
    private static String sUserAgentValue;

    /**
     * returns a UserAgent string if available at the time of calling, if not it will set it for next time
     */
    public static String getUserAgentString(Context context){
        // Once the cache is filled, later calls return it without creating another WebView.
        if(sUserAgentValue != null) {
            return sUserAgentValue;
        }

        // The page logs navigator.userAgent to the console, and onConsoleMessage stores that
        // message as the cached value. Loading is asynchronous, so this call itself still returns
        // null. Any exception while creating the WebView is ignored and also leaves null.
        try {
            WebView webview = new WebView(context);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage cmsg) {
                    sUserAgentValue = cmsg.message();
                    return true;
                }
            });
            webview.loadUrl("javascript:console.log(navigator.userAgent);");
        } catch (Exception e) {

        }

        return null;
    }
}
