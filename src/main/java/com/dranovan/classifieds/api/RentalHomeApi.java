/*
 * Connects the app's event bus to the rental-homes GraphQL service. Each @Subscribe handler takes
 * a request event, builds a params body, sends it through performGraphQLCall (or the multipart
 * upload for images), and answers with ApiBus.postResponse or handleRetrofitError carrying a
 * matching response event. One instance is created and registered by initInstance, and every
 * handler uses its stored Context to parse results and write base options. Multi-step operations
 * chain calls inside callbacks: base options fetch the SRP lists and then the PAL lists before
 * writing, saving may first create a listing stub and then syncs photos and their order, and
 * activation checks eligibility before activating.
 */
package com.dranovan.classifieds.api;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dranovan.classifieds.api.event.GeocodeRequestEvents;
import com.dranovan.classifieds.api.event.GeocodeResponseEvents;
import com.dranovan.classifieds.api.event.KslResponseEvents;
import com.dranovan.classifieds.api.event.RentalHomeDataLoadEvents;
import com.dranovan.classifieds.api.event.RentalHomeRequestEvents;
import com.dranovan.classifieds.api.event.RentalHomeResponseEvents;
import com.dranovan.classifieds.api.model.ActivateRentalListingParams;
import com.dranovan.classifieds.api.model.AddFavoriteRentalListingParams;
import com.dranovan.classifieds.api.model.CanActivateListingParams;
import com.dranovan.classifieds.api.model.CheckListingIdParams;
import com.dranovan.classifieds.api.model.CreateListingStubParams;
import com.dranovan.classifieds.api.model.CreateOrEditPropertyParams;
import com.dranovan.classifieds.api.model.DeactivateRentalListingParams;
import com.dranovan.classifieds.api.model.DeleteListingImageParams;
import com.dranovan.classifieds.api.model.DeleteRentalListingParams;
import com.dranovan.classifieds.api.model.FavoriteRentalListingParams;
import com.dranovan.classifieds.api.model.FlagListingParams;
import com.dranovan.classifieds.api.model.MyRentalListingParams;
import com.dranovan.classifieds.api.model.PalBaseOptionParams;
import com.dranovan.classifieds.api.model.RemoveFavoriteRentalListingParams;
import com.dranovan.classifieds.api.model.RenewListingParams;
import com.dranovan.classifieds.api.model.RentGraphQlParams;
import com.dranovan.classifieds.api.model.RentListingDetailParams;
import com.dranovan.classifieds.api.model.SaveListingDraftParams;
import com.dranovan.classifieds.api.model.SaveListingParams;
import com.dranovan.classifieds.api.model.SearchRentalListingsForLocationParams;
import com.dranovan.classifieds.api.model.SearchRentalListingsParams;
import com.dranovan.classifieds.api.model.SendEmailToSellerParams;
import com.dranovan.classifieds.api.model.SetListingImageSortOrderParams;
import com.dranovan.classifieds.api.model.SrpBaseOptionParams;
import com.dranovan.classifieds.api.model.UploadListingImageParams;
import com.dranovan.classifieds.api.service.RentalHomeService;
import com.dranovan.classifieds.app.AddressToLatLonRequester;
import com.dranovan.classifieds.helper.JsonFromFileHelper;
import com.dranovan.classifieds.helper.JsonHelper;
import com.dranovan.classifieds.model.BaseOption;
import com.dranovan.classifieds.model.Listing;
import com.dranovan.classifieds.model.ListingLocation;
import com.dranovan.classifieds.model.Photo;
import com.dranovan.classifieds.model.RentalHomeListing;
import com.dranovan.classifieds.model.Vertical;
import com.dranovan.classifieds.model.api.JsonResponse;
import com.dranovan.classifieds.model.helper.RentalHomesLocationListingsIdsJsonConverterKt;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Handlers keep per-request state in final locals and in the captured request event, never in
 * fields. The only field they share is mContext.
 */
public class RentalHomeApi extends KslApi {
	/**
	 * Base URL for every service built by getRentalHomeService. It is public, static and not
	 * final, and the service is rebuilt on each call, so reassigning it changes the host used by
	 * the next request.
	 */
	public static String RENT_ENDPOINT = "https://homes.api.example/rent/";
	public static String RENT_TEST_CHARGE_ENDPOINT = "https://main.homes.test.api.example/rent/";
	/**
	 * Set once by initInstance and never cleared. Nothing here reads it except that null check, so
	 * the instance is reached only through its bus registration.
	 */
	private static RentalHomeApi sInstance;

	/**
	 * Private, so the only instance comes from initInstance. mContext is an inherited field, used
	 * later for asset loading, content-type lookup and listing conversion.
	 */
	private RentalHomeApi(Context context) {
		mContext = context;
	}

	public static void initInstance(Context context) {
		if (sInstance == null) {
			sInstance = new RentalHomeApi(context);
			ApiBus.register(sInstance);
		}
	}

	/**
	 * Builds the full base-option set from three sources: a bundled asset file, then the SRP
	 * lists, then the PAL lists. The PAL request is sent only from inside the SRP success
	 * callback. Nothing is written until both calls succeed; a failure at either step reports
	 * through handleRetrofitError before anything is stored. A missing data or options object is
	 * not treated as a failure: that list just stays empty, and the write still happens.
	 */
	@Subscribe
	public void onGetBaseOptions(final RentalHomeRequestEvents.BaseOptions event) {
		final List<BaseOption> localOptions = BaseOption.buildOptionsFromJson(
				JsonFromFileHelper.loadJsonFromAssetsFile(mContext, "json/rental_home_base_options.json"),
				Vertical.RentalHomes);
		// Filled from inside the callbacks, so they are created up front as final locals that the
		// anonymous classes can add to but not reassign.
		final List<BaseOption> srpOptions = new ArrayList<>();
		final List<BaseOption> palOptions = new ArrayList<>();
		// Catches a RetrofitError thrown synchronously while building the service or dispatching
		// the call, and reports it the same way as a failed response.
		try {
			final RentalHomeService service = getRentalHomeService();
			SrpBaseOptionParams srpParams = new SrpBaseOptionParams();
			service.listingsForSearch(srpParams.getBody(), new ApiCallback() {
				@Override
				public void callSuccess(JsonResponse jsonResponse, Response response) {
					// GraphQL payloads sit under a top-level data object; when it is absent,
					// srpOptions stays empty and the PAL request still follows.
					JsonElement element = jsonResponse.getJsonElement();
					JsonObject jsonObject = JsonHelper.getJsonObjectUnderElement(element, "data");
					if (jsonObject != null) {
						JsonObject baseOptions = JsonHelper.getJsonObjectUnderObject(jsonObject, "srpBaseOptions");
						srpOptions.addAll(getSrpBaseOptions(baseOptions, mContext));
					}
					// The PAL request is chained here rather than sent alongside, so the write
					// below runs exactly once, after both lists have been filled.
					PalBaseOptionParams palParams = new PalBaseOptionParams();
					service.listingsForSearch(palParams.getBody(), new ApiCallback() {
						@Override
						public void callSuccess(JsonResponse jsonResponse, Response response) {
							JsonElement element = jsonResponse.getJsonElement();
							JsonObject jsonObject = JsonHelper.getJsonObjectUnderElement(element, "data");

							if (jsonObject != null) {
								// Each key names a JSON array under palBaseOptions, and keys
								// absent from the response add nothing. Types get the pal_ prefix,
								// so pal_bedrooms and srp_bedrooms entries receive distinct ids.
								JsonObject PalBaseOptions = JsonHelper.getJsonObjectUnderObject(jsonObject, "palBaseOptions");
								if (PalBaseOptions != null) {
									palOptions.addAll(getPalBaseOption(PalBaseOptions, "acres", "Acres"));
									palOptions.addAll(getPalBaseOption(PalBaseOptions, "airConditioning", "Air Conditioning"));
									palOptions.addAll(getPalBaseOption(PalBaseOptions, "heating", "Heating"));
									palOptions.addAll(getPalBaseOption(PalBaseOptions, "bathrooms", "Bathrooms"));
									palOptions.addAll(getPalBaseOption(PalBaseOptions, "bedrooms", "Bedrooms"));
									palOptions.addAll(getPalBaseOption(PalBaseOptions, "leaseLength", "Lease Length"));
									palOptions.addAll(getPalBaseOption(PalBaseOptions, "washerDryer", "Washer & Dryer"));
									palOptions.addAll(getPalBaseOption(PalBaseOptions, "parking", "Parking"));
									palOptions.addAll(getPalBaseOption(PalBaseOptions, "propertyType", "Property Type"));
									palOptions.addAll(getPalBaseOption(PalBaseOptions, "usStates", "State"));
									palOptions.addAll(getPalBaseOption(PalBaseOptions, "utility", "Utilities"));
								}
							}
							// Runs before the three upserts, so the entries they write (the SRP
							// and PAL ones built with active set to true) are stored after the
							// vertical's existing options have been marked.
							BaseOption.markInactiveFor(mContext, Vertical.RentalHomes);
							BaseOption.upsertToRealm(mContext, localOptions);
							BaseOption.upsertToRealm(mContext, srpOptions);
							BaseOption.upsertToRealm(mContext, palOptions);
							// The data-load event carries no options, so the refreshed set is
							// available only from the store written just above.
							ApiBus.postResponse(event, new RentalHomeDataLoadEvents.BaseOptions());
						}

						@Override
						public void callFailure(RetrofitError error) {
							handleRetrofitError(event, new RentalHomeDataLoadEvents.BaseOptions(), error);
						}
					});
				}

				@Override
				public void callFailure(RetrofitError error) {
					handleRetrofitError(event, new RentalHomeDataLoadEvents.BaseOptions(), error);
				}
			});

		} catch (final RetrofitError e) {
			handleRetrofitError(event, new RentalHomeDataLoadEvents.BaseOptions(), e);
		}
	}

	/**
	 * A listing whose latitude and longitude are both exactly 0 is treated as not yet geocoded.
	 * Its address is sent to the geocoder, and the create or edit proceeds only after coordinates
	 * come back. Example: (0, 0) triggers a lookup, while (40.5, 0) or (0, -111.9) go straight to
	 * performOnCreateOrEditListing. A null or failed geocode response ends the request with the
	 * address-validation message and makes no server call.
	 */
	@Subscribe
	public void onCreateOrEditListing(final RentalHomeRequestEvents.CreateOrEditProperty event) {
		if (event.listing.getLat() == 0 && event.listing.getLon() == 0) {
			// The listener is registered before request is issued, so even a response delivered
			// immediately finds it.
			AddressToLatLonRequester.INSTANCE.addListener(new AddressToLatLonRequester.Listener() {
				@Override
				public void onGeocodeResponse(GeocodeResponseEvents.AddressToLatLon response) {
					// Removes itself before doing anything else, making this a one-shot listener.
					// Later geocode responses on the shared requester therefore cannot resubmit
					// this listing.
					AddressToLatLonRequester.INSTANCE.removeListener(this);
					if (response == null || response.hasError()) {
						handleRetrofitError(event, new RentalHomeResponseEvents.CreateOrEditProperty(), "There was a problem validating the address. Please check the address and try again.");
					} else {
						// Writes the coordinates into the event's own listing, which
						// CreateOrEditPropertyParams is built from next.
						event.listing.setLat(response.latitude);
						event.listing.setLon(response.longitude);
						performOnCreateOrEditListing(event);
					}
				}
			});
			AddressToLatLonRequester.INSTANCE.request(new GeocodeRequestEvents.AddressToLatLon(event.listing.getAddress1()
					, event.listing.getCity()
					, event.listing.getState()
					, event.listing.getZip()));
		} else {
			performOnCreateOrEditListing(event);
		}
	}

	/**
	 * Sends the create-or-edit mutation and reports the resulting propertyId. GraphQL errors
	 * arrive inside a successful HTTP response, so the errors array is checked first. Any error
	 * produces a failure event. Only the duplicate-address message from the first error is passed
	 * through verbatim; every other error shows the generic address-validation text.
	 */
	private void performOnCreateOrEditListing(final RentalHomeRequestEvents.CreateOrEditProperty event) {
		CreateOrEditPropertyParams params = new CreateOrEditPropertyParams(event);
		performGraphQLCall(params, new ApiCallback() {
			@Override
			public void callSuccess(JsonResponse jsonResponse, Response response) {
				JsonElement element = jsonResponse.getJsonElement();
				JsonArray errors = JsonHelper.getJsonArrayUnderElement(element, "errors");
				if (errors != null && errors.size() > 0) {
					String errorMessage = "There was a problem validating the address. Please check the address and try again.";
					JsonElement firstError = errors.get(0);
					// The first error must be a JSON object to be read. A string or null entry
					// falls back to the generic text.
					if (firstError != null && firstError.isJsonObject()) {
						String message = JsonHelper.getStringFromObject(firstError.getAsJsonObject(), "message", "");
						if (message.equals("You already have a property with this address.")) {
							errorMessage = message;
						}
					}
					handleRetrofitError(event, new RentalHomeResponseEvents.CreateOrEditProperty(), errorMessage);
					return;
				}

				JsonObject data = JsonHelper.getJsonObjectUnderElement(element, "data");
				data = JsonHelper.getJsonObjectUnderObject(data, "createOrEditProperty");
				// The null default is what the success event carries when data,
				// createOrEditProperty or propertyId is absent.
				String propertyId = JsonHelper.getStringFromObject(data, "propertyId", null);
				RentalHomeResponseEvents.CreateOrEditProperty responseEvent = new RentalHomeResponseEvents.CreateOrEditProperty();
				responseEvent.propertyId = propertyId;
				ApiBus.postResponse(event, responseEvent);
			}

			@Override
			public void callFailure(RetrofitError error) {
				handleRetrofitError(event, new RentalHomeResponseEvents.CreateOrEditProperty(), error);
			}
		});
	}

	/**
	 * When needsCreateStub is set, a listing stub is created under the listing's propertyId, and
	 * its returned id is stored on the listing before the draft is saved. The later photo uploads
	 * in postImage address the listing by that id. Otherwise the listing's existing id is used
	 * directly. A stub failure ends the request, and no draft save is attempted.
	 */
	@Subscribe
	public void onSaveListingDraft(final RentalHomeRequestEvents.SaveListingDraft event) {
		if (event.needsCreateStub) {
			RentalHomeRequestEvents.CreateListingStub createListingStubEvent = new RentalHomeRequestEvents.CreateListingStub();
			createListingStubEvent.propertyId = event.listing.getPropertyId();
			performGraphQLCall(new CreateListingStubParams(createListingStubEvent), new ApiCallback() {
				@Override
				public void callSuccess(JsonResponse jsonResponse, Response response) {
					// Can be null when the response lacks data.createListingStub.listingId; the
					// null is still set as the listing's id.
					String listingId = getListingIdFromStubResponse(jsonResponse);
					event.listing.setId(listingId);
					handlePerformSaveListingDraft(event);
				}

				@Override
				public void callFailure(RetrofitError error) {
					handleRetrofitError(event, new RentalHomeResponseEvents.SaveListingDraft(), error);
				}
			});
		} else {
			handlePerformSaveListingDraft(event);
		}
	}

	/**
	 * Walks data, then createListingStub, then listingId. Shared by the draft and full-save paths
	 * so both read the stub id the same way.
	 */
	private String getListingIdFromStubResponse(JsonResponse jsonResponse) {
		JsonElement element = jsonResponse.getJsonElement();
		JsonObject createListingStubJsonObject = JsonHelper.getJsonObjectUnderElement(element, "data");
		createListingStubJsonObject = JsonHelper.getJsonObjectUnderObject(createListingStubJsonObject, "createListingStub");
		return JsonHelper.getStringFromObject(createListingStubJsonObject, "listingId", null);
	}

	/**
	 * Runs three steps in order: save the draft fields, sync photos through updateListingPhotos,
	 * then reorder images. Ordering runs last because it works from photo ids, and postImage is
	 * where an uploaded photo receives its server id.
	 */
	void handlePerformSaveListingDraft(final RentalHomeRequestEvents.SaveListingDraft event) {
		SaveListingDraftParams justParams = new SaveListingDraftParams(event);
		performGraphQLCall(justParams, new ApiCallback() {
			@Override
			public void callSuccess(JsonResponse jsonResponse, Response response) {
				// A photo-sync failure reports the whole draft save as failed, even though the
				// draft fields were already sent.
				updateListingPhotos(event.listing, event.photos, new Callback<Boolean>() {
					@Override
					public void success(Boolean listingUpdated, Response response) {
						updateListingImagePositions(event.listing.getPhotos(), event.photos, new Callback() {
							@Override
							public void success(Object o, Response response) {
								RentalHomeResponseEvents.SaveListingDraft saveListingDraftEvent = new RentalHomeResponseEvents.SaveListingDraft();
								ApiBus.postResponse(event, saveListingDraftEvent);
							}

							@Override
							public void failure(RetrofitError error) {
								// Draft saved, but the image positions were not updated
								RentalHomeResponseEvents.SaveListingDraft saveListingDraftEvent = new RentalHomeResponseEvents.SaveListingDraft();
								ApiBus.postResponse(event, saveListingDraftEvent);
							}
						});
					}

					@Override
					public void failure(RetrofitError error) {
						handleRetrofitError(event, new RentalHomeResponseEvents.SaveListingDraft(), error);
					}
				});
			}

			@Override
			public void callFailure(RetrofitError error) {
				handleRetrofitError(event, new RentalHomeResponseEvents.SaveListingDraft(), error);
			}
		});
	}

	/**
	 * Same stub-first flow as onSaveListingDraft. Because needsCreateStub stays set on the event,
	 * handlePerformSaveListing knows to delete this stub again if the save itself fails.
	 */
	@Subscribe
	public void onSaveListing(final RentalHomeRequestEvents.SaveListing event) {
		if (event.needsCreateStub) {
			RentalHomeRequestEvents.CreateListingStub createListingStubEvent = new RentalHomeRequestEvents.CreateListingStub();
			createListingStubEvent.propertyId = event.listing.getPropertyId();
			performGraphQLCall(new CreateListingStubParams(createListingStubEvent), new ApiCallback() {
				@Override
				public void callSuccess(JsonResponse jsonResponse, Response response) {
					String listingId = getListingIdFromStubResponse(jsonResponse);
					event.listing.setId(listingId);
					handlePerformSaveListing(event);
				}

				@Override
				public void callFailure(RetrofitError error) {
					handleRetrofitError(event, new RentalHomeResponseEvents.SaveListing(), error);
				}
			});
		} else {
			handlePerformSaveListing(event);
		}
	}

	/**
	 * Saves the listing, then syncs photos and their order. For a listing still flagged as a stub,
	 * it tries to activate the listing before answering. Both save-failure paths first delete the
	 * stub when this request created one, and they answer only after the delete call returns,
	 * whatever its outcome. A GraphQL error reports a fixed message, while an HTTP failure reports
	 * the original save error.
	 */
	private void handlePerformSaveListing(final RentalHomeRequestEvents.SaveListing event) {
		performGraphQLCall(new SaveListingParams(event), new ApiCallback() {
			@Override
			public void callSuccess(JsonResponse jsonResponse, Response response) {
				JsonArray errors = JsonHelper.getJsonArrayUnderElement(jsonResponse.getJsonElement(), "errors");
				// Errors arrive inside a successful HTTP response, so this check must run before
				// photos are touched; otherwise photos would be uploaded to a listing whose save
				// was rejected.
				if (errors != null && errors.size() > 0) {
					// Delete the stub (if necessary)
					if (event.needsCreateStub) {
						RentalHomeRequestEvents.DeleteListing deleteListing = new RentalHomeRequestEvents.DeleteListing();
						deleteListing.listingId = event.listing.getId();
						performGraphQLCall(new DeleteRentalListingParams(deleteListing), new ApiCallback() {
							@Override
							public void callSuccess(JsonResponse jsonResponse, Response response) {
								handleRetrofitError(event, new RentalHomeResponseEvents.SaveListing(),
										"Sorry, something went wrong saving your listing. Please check your listing and try again.");
							}

							@Override
							public void callFailure(RetrofitError error) {
								handleRetrofitError(event, new RentalHomeResponseEvents.SaveListing(),
										"Sorry, something went wrong saving your listing. Please check your listing and try again.");
							}
						});
					} else {
						handleRetrofitError(event, new RentalHomeResponseEvents.SaveListing(),
								"Sorry, something went wrong saving your listing. Please check your listing and try again.");
					}
					return;
				}

				// The Boolean from the photo sync is not used; reaching success is enough to move
				// on to ordering.
				updateListingPhotos(event.listing, event.photos, new Callback<Boolean>() {
					@Override
					public void success(Boolean listingUpdated, Response response) {
						updateListingImagePositions(event.listing.getPhotos(), event.photos, new Callback() {
							@Override
							public void success(Object o, Response response) {
								// isStub is read from the listing after the save. A true value
								// routes to auto-activation, which always ends with a success
								// response, never an error.
								if (event.listing.isStub()) {
									attemptAutoActivateListingAndPostResponse(event);
								} else {
									RentalHomeResponseEvents.SaveListing saveListingEvent = new RentalHomeResponseEvents.SaveListing();
									ApiBus.postResponse(event, saveListingEvent);
								}
							}

							@Override
							public void failure(RetrofitError error) {
								// Listing saved, but the image positions were not updated
								RentalHomeResponseEvents.SaveListing saveListingEvent = new RentalHomeResponseEvents.SaveListing();
								ApiBus.postResponse(event, saveListingEvent);
							}
						});
					}

					@Override
					public void failure(RetrofitError error) {
						handleRetrofitError(event, new RentalHomeResponseEvents.SaveListing(), error);
					}
				});
			}

			@Override
			public void callFailure(final RetrofitError error) {

				// Delete the stub (if necessary)
				if (event.needsCreateStub) {
					RentalHomeRequestEvents.DeleteListing deleteListing = new RentalHomeRequestEvents.DeleteListing();
					deleteListing.listingId = event.listing.getId();
					performGraphQLCall(new DeleteRentalListingParams(deleteListing), new ApiCallback() {
						@Override
						public void callSuccess(JsonResponse jsonResponse, Response response) {
							handleRetrofitError(event, new RentalHomeResponseEvents.SaveListing(), error);
						}

						@Override
						public void callFailure(RetrofitError deleteError) {
							// deleteError is dropped, so the caller always sees why the save
							// failed rather than why the cleanup failed.
							handleRetrofitError(event, new RentalHomeResponseEvents.SaveListing(), error);
						}
					});
				} else {
					handleRetrofitError(event, new RentalHomeResponseEvents.SaveListing(), error);
				}
			}
		});
	}

	/**
	 * Checks activation eligibility, activates when allowed, and always posts a plain SaveListing
	 * response, because the save has already succeeded; only isActivationLimitExceeded varies. The
	 * flag is first set from the counts, and it may then be replaced based on the activation
	 * call's first error message.
	 */
	private void attemptAutoActivateListingAndPostResponse(final RentalHomeRequestEvents.SaveListing event) {
		final RentalHomeResponseEvents.SaveListing responseEvent = new RentalHomeResponseEvents.SaveListing();

		// Check to see if we can activate listing
		RentalHomeRequestEvents.CanActivateListing canActiveListingApiEvent = new RentalHomeRequestEvents.CanActivateListing();
		canActiveListingApiEvent.listingId = event.listing.getId();
		performGraphQLCall(new CanActivateListingParams(canActiveListingApiEvent), new ApiCallback() {
			@Override
			public void callSuccess(JsonResponse jsonResponse, Response response) {
				// Did user reach activation limit?
				JsonElement element = jsonResponse.getJsonElement();
				JsonObject obj = JsonHelper.getJsonObjectUnderElement(element, "data");
				obj = JsonHelper.getJsonObjectUnderObject(obj, "canActivateListing");

				// Each value falls back to its default (false or 0) when data, canActivateListing
				// or the field itself is absent.
				boolean canActivate = JsonHelper.getBooleanFromObject(obj, "canActivateListing", false);
				int activeCount = JsonHelper.getIntFromObject(obj, "activeListingCount", 0);
				int limit = JsonHelper.getIntFromObject(obj, "limit", 0);
				// Worked values: activeListingCount 2 with limit 3 gives false, and 3 with 3 gives
				// true. When the object or fields are absent, both default to 0, and 0 >= 0 gives
				// true.
				responseEvent.isActivationLimitExceeded = activeCount >= limit;

				if (canActivate) {
					RentalHomeRequestEvents.ActivateListing activateListingApiEvent = new RentalHomeRequestEvents.ActivateListing();
					activateListingApiEvent.listing = event.listing;
					performGraphQLCall(new ActivateRentalListingParams(activateListingApiEvent), new ApiCallback() {
						@Override
						public void callSuccess(JsonResponse jsonResponse, Response response) {

							// Did user reach activation limit?
							JsonArray errors = JsonHelper.getJsonArrayUnderElement(jsonResponse.getJsonElement(), "errors");
							if (errors != null && errors.size() > 0) {
								String errorMessage = JsonHelper.getStringFromElement(errors.get(0), "message", "");
								// Replaces the count-based flag. It becomes true only when the
								// first error message is exactly ERROR_ACCOUNT_LIMIT_REACHED, and
								// false for any other error; with no errors, the earlier value is
								// kept.
								responseEvent.isActivationLimitExceeded = "ERROR_ACCOUNT_LIMIT_REACHED".equals(errorMessage);
							}
							ApiBus.postResponse(event, responseEvent);
						}

						@Override
						public void callFailure(RetrofitError error) {
							// Save Listing passed we just couldn't verify if we can activate or not
							// no need to set failure for this request
							ApiBus.postResponse(event, responseEvent);
						}
					});
				} else {
					ApiBus.postResponse(event, responseEvent);
				}
			}

			@Override
			public void callFailure(RetrofitError error) {
				// Save Listing passed we just couldn't verify if we can activate or not
				// no need to set failure for this request
				ApiBus.postResponse(event, responseEvent);
			}
		});
	}

	/**
	 * Sends one sort-order call for each index where the wanted photo id differs from the current
	 * photo id at that index, and counts every index, matched or sent, toward completion. The
	 * callback's success fires once, when the count reaches updateToPhotos.size(). Failed calls
	 * also count, so this method never reports failure. Example: current [a, b, c] and wanted [a,
	 * c, b] sends c with sort order 2 and b with 3, and counts a immediately. currentPhotos must
	 * have at least as many entries, since it is read at the same index.
	 */
	private void updateListingImagePositions(final List<Photo> currentPhotos, final List<Photo> updateToPhotos, final Callback callback) {
		if (updateToPhotos == null || updateToPhotos.isEmpty()) {
			// A null or empty target list has nothing to reorder, so success is reported at once
			// with a null Response.
			callback.success(true, null);
			return;
		}
		// A one-element array, so the anonymous callbacks can increment a count held by this final
		// local.
		final int[] completed = {0};
		for (int i = 0; i < updateToPhotos.size(); i++) {
			Photo photo = updateToPhotos.get(i);
			// TextUtils.equals treats two null ids as equal, so a pair of photos that both lack
			// ids is counted as already in place.
			if (!TextUtils.equals(photo.getId(), currentPhotos.get(i).getId())) {
				updateListingImagePosition(photo.getId(), i, new Callback<Boolean>() {
					@Override
					public void success(Boolean aBoolean, Response response) {
						completed[0]++;
						if (completed[0] == updateToPhotos.size()) {
							callback.success(true, null);
						}
					}

					@Override
					public void failure(RetrofitError error) {
						completed[0]++;
						if (completed[0] == updateToPhotos.size()) {
							callback.success(true, null);
						}
					}
				});
			} else {
				// When every index matches, this branch reaches the total inside the loop and
				// success fires before the method returns.
				completed[0]++;
				if (completed[0] == updateToPhotos.size()) {
					callback.success(true, null);
				}
			}
		}
	}

	/**
	 * Turns one image's zero-based position into a sort-order mutation and reduces the outcome to
	 * success(true) or failure(error). The response body is not inspected.
	 */
	private void updateListingImagePosition(String id, int position, final Callback<Boolean> callback) {
		RentalHomeRequestEvents.SetListingImageSortOrder setListingImageSortOrder = new RentalHomeRequestEvents.SetListingImageSortOrder();
		setListingImageSortOrder.id = id;
		setListingImageSortOrder.sortOrder = position + 1; // position is 0 index based. sort order is 1 indexed
		performGraphQLCall(new SetListingImageSortOrderParams(setListingImageSortOrder), new ApiCallback() {
			@Override
			public void callSuccess(JsonResponse jsonResponse, Response response) {
				callback.success(true, response);
			}

			@Override
			public void callFailure(RetrofitError error) {
				callback.failure(error);
			}
		});
	}

	/**
	 * Uploads one photo to the listing identified by listing.getId() as a multipart GraphQL
	 * request made of the resized file, the operation body, and a map that binds the file part to
	 * a variable. On success, the server's image id, when present and non-empty, is stored on the
	 * same Photo object before it is returned. Later calls such as image reordering address the
	 * photo by that id.
	 */
	@Override
	protected void postImage(final Photo image, Listing listing, final Callback<Photo> callback) {
		try {
			// Resize image
			ContentResolver contentResolver = mContext.getContentResolver();
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			File resizedCompressedImage;

			resizedCompressedImage = resizeCompressPhoto(image);

			// The content type is looked up from the resized file's Uri. When the resolver cannot
			// tell, JPEG and the jpg extension are assumed.
			String contentType = contentResolver.getType(Uri.fromFile(resizedCompressedImage));
			String extension = mime.getExtensionFromMimeType(contentResolver.getType(Uri.fromFile(resizedCompressedImage)));
			if (contentType == null) {
				contentType = "image/jpeg";
			}
			if (extension == null) {
				extension = "jpg";
			}

			// Set Retro & service Params
			TreeMap<String, TypedFile> photos = new TreeMap<>();
			// String.format with the pattern "1" yields the part key "1", the same key that
			// fileMap below binds to a variable, so the two must stay in step.
			photos.put(String.format("1", UUID.randomUUID().toString(), extension), new TypedFile(contentType, resizedCompressedImage));
			RentalHomeRequestEvents.UploadListingImage uploadListingImage = new RentalHomeRequestEvents.UploadListingImage();
			uploadListingImage.listingId = listing.getId();
			UploadListingImageParams uploadListingImageParams = new UploadListingImageParams(uploadListingImage);

			// Upload request
			try {
				RentalHomeService api = getRentalHomeService();
				// fileMap maps part "1" to the path variables.file, telling the server which
				// operation variable the uploaded part fills.
				JsonObject fileMap = new JsonObject();
				JsonArray fileMapField = new JsonArray();
				fileMapField.add("variables.file");
				fileMap.add("1", fileMapField);
				api.uploadListingPhoto(uploadListingImageParams.getBody(), fileMap, photos, new ApiCallback() {
					@Override
					public void callSuccess(JsonResponse jsonResponse, Response response) {
						// get listing image id from response
						JsonObject uploadListingImageJsonObject = JsonHelper.getJsonObjectUnderElement(jsonResponse.getJsonElement(), "data");
						uploadListingImageJsonObject = JsonHelper.getJsonObjectUnderObject(uploadListingImageJsonObject, "uploadListingImage");
						String rentalListingImageId = JsonHelper.getStringFromObject(uploadListingImageJsonObject, "id", null);
						// An absent or empty id leaves the photo's previous id in place, and
						// success is still reported.
						if (!android.text.TextUtils.isEmpty(rentalListingImageId)) {
							image.setId(rentalListingImageId);
						}
						callback.success(image, response);
					}

					@Override
					public void callFailure(RetrofitError error) {
						callback.failure(error);
					}
				});
			} catch (RetrofitError e) {
				callback.failure(e);
			}
		} catch (RetrofitError e) {
			callback.failure(e);
		}
	}

	/**
	 * Deletes by photo id alone. Success means the HTTP call completed; the body is not read for
	 * GraphQL errors.
	 */
	@Override
	protected void deleteImage(Photo photo, Listing listing, final Callback<Boolean> callback) {
		RentalHomeRequestEvents.DeleteListingImage deleteListingImage = new RentalHomeRequestEvents.DeleteListingImage();
		deleteListingImage.id = photo.getId();
		performGraphQLCall(new DeleteListingImageParams(deleteListingImage), new ApiCallback() {
			@Override
			public void callSuccess(JsonResponse jsonResponse, Response response) {
				callback.success(true, response);
			}

			@Override
			public void callFailure(RetrofitError error) {
				callback.failure(error);
			}
		});
	}

	/**
	 * Any GraphQL error is reported with a fixed retry message instead of the server's text.
	 * Otherwise the whole response element is converted into a RentalHomeListing.
	 */
	@Subscribe
	public void onCheckListingId(final RentalHomeRequestEvents.CheckListingId event) {
		performGraphQLCall(new CheckListingIdParams(event), new ApiCallback() {
			@Override
			public void callSuccess(JsonResponse jsonResponse, Response response) {
				JsonElement element = jsonResponse.getJsonElement();
				JsonArray errors = JsonHelper.getJsonArrayUnderElement(element, "errors");
				if (errors != null && errors.size() > 0) {
					handleRetrofitError(event, new RentalHomeResponseEvents.CheckListingId(),
							"There was an issue fetching your listing. Please try again.");
				} else {
					RentalHomeResponseEvents.CheckListingId checkListingResponseEvent = new RentalHomeResponseEvents.CheckListingId();
					checkListingResponseEvent.listing = RentalHomeListing.convertFromCheckListingIdJsonResponse(mContext, element);
					ApiBus.postResponse(event, checkListingResponseEvent);
				}
			}

			@Override
			public void callFailure(RetrofitError error) {
				handleRetrofitError(event, new RentalHomeResponseEvents.CheckListingId(), error);
			}
		});
	}

	/**
	 * The save flow removes a failed stub by sending DeleteRentalListingParams directly rather
	 * than through this handler, so no DeleteListing response is posted in that case.
	 */
	@Subscribe
	public void onDeleteListing(final RentalHomeRequestEvents.DeleteListing event) {
		performGraphQLCall(new DeleteRentalListingParams(event), new ApiCallback() {
			@Override
			public void callSuccess(JsonResponse jsonResponse, Response response) {
				RentalHomeResponseEvents.DeleteListing deleteResponseEvent = new RentalHomeResponseEvents.DeleteListing();
				ApiBus.postResponse(event, deleteResponseEvent);
			}

			@Override
			public void callFailure(RetrofitError error) {
				handleRetrofitError(event, new RentalHomeResponseEvents.DeleteListing(), error);
			}
		});
	}

	/**
	 * Two-step activation: an eligibility check, then the activation mutation, sent only when
	 * canActivateListing is true. A failed activation call is reported as an error. A failed
	 * eligibility check still posts a normal response carrying the listing, with no limit flag set
	 * and the status unchanged.
	 */
	@Subscribe
	public void onActivateListing(final RentalHomeRequestEvents.ActivateListing event) {
		// Is user able to activate listing given their current status and free limits?
		RentalHomeRequestEvents.CanActivateListing canActiveListingApiEvent = new RentalHomeRequestEvents.CanActivateListing();
		canActiveListingApiEvent.listingId = event.listing.getId();
		performGraphQLCall(new CanActivateListingParams(canActiveListingApiEvent), new ApiCallback() {
			@Override
			public void callSuccess(JsonResponse jsonResponse, Response response) {
				// Did user reach activation limit?
				final RentalHomeResponseEvents.ActivateListing responseEvent = new RentalHomeResponseEvents.ActivateListing();
				responseEvent.listing = event.listing;
				JsonElement element = jsonResponse.getJsonElement();
				JsonObject obj = JsonHelper.getJsonObjectUnderElement(element, "data");
				obj = JsonHelper.getJsonObjectUnderObject(obj, "canActivateListing");

				boolean canActivate = JsonHelper.getBooleanFromObject(obj, "canActivateListing", false);
				int activeCount = JsonHelper.getIntFromObject(obj, "activeListingCount", 0);
				int limit = JsonHelper.getIntFromObject(obj, "limit", 0);
				// Same rule as the save flow: with limit 5, 4 active gives false and 5 gives true.
				responseEvent.isActivationLimitExceeded = activeCount >= limit;

				if (canActivate) {
					performGraphQLCall(new ActivateRentalListingParams(event), new ApiCallback() {
						@Override
						public void callSuccess(JsonResponse jsonResponse, Response response) {
							JsonElement element = jsonResponse.getJsonElement();
							JsonArray errors = JsonHelper.getJsonArrayUnderElement(element, "errors");
							// Did user reach activation limit?
							if (errors != null && errors.size() > 0) {
								String errorMessage = JsonHelper.getStringFromElement(errors.get(0), "message", "");
								responseEvent.isActivationLimitExceeded = "ERROR_ACCOUNT_LIMIT_REACHED".equals(errorMessage);
							}
							// Did user activate as a free listing or activate using payment method?
							JsonObject data = JsonHelper.getJsonObjectUnderElement(element, "data");
							// Read as a boolean under data.activateFreeListing. True sets status
							// activeFree; false or absent sets ready. The status is updated
							// whether or not errors were present.
							boolean activeFree = JsonHelper.getBooleanFromObject(data, "activateFreeListing", false);
							setListingStatus(event.listing, activeFree);
							ApiBus.postResponse(event, responseEvent);
						}

						@Override
						public void callFailure(RetrofitError error) {
							// The error event reuses responseEvent, so it carries the listing and
							// the limit flag computed so far.
							handleRetrofitError(event, responseEvent, error);
						}
					});
				} else {
					ApiBus.postResponse(event, responseEvent);
				}
			}

			@Override
			public void callFailure(RetrofitError error) {
				final RentalHomeResponseEvents.ActivateListing responseEvent = new RentalHomeResponseEvents.ActivateListing();
				responseEvent.listing = event.listing;
				ApiBus.postResponse(event, responseEvent);
			}
		});
	}

	/**
	 * Trace: deactivateListing true calls setListingStatus(false), giving ready; false or absent
	 * calls setListingStatus(true), giving activeFree. A failure leaves the status unchanged and
	 * reports the error with the listing attached.
	 */
	@Subscribe
	public void onDeactivateListing(final RentalHomeRequestEvents.DeactivateListing event) {
		performGraphQLCall(new DeactivateRentalListingParams(event), new ApiCallback() {
			@Override
			public void callSuccess(JsonResponse jsonResponse, Response response) {
				RentalHomeResponseEvents.DeactivateListing deactivateResponseEvent = new RentalHomeResponseEvents.DeactivateListing();
				deactivateResponseEvent.listing = event.listing;
				// If we removed a free active then status is ready, otherwise it's an active free
				JsonObject data = JsonHelper.getJsonObjectUnderElement(jsonResponse.getJsonElement(), "data");
				boolean removeActiveFree = JsonHelper.getBooleanFromObject(data, "deactivateListing", false);
				setListingStatus(event.listing, !removeActiveFree);
				ApiBus.postResponse(event, deactivateResponseEvent);
			}

			@Override
			public void callFailure(RetrofitError error) {
				RentalHomeResponseEvents.DeactivateListing deactivateResponseEvent = new RentalHomeResponseEvents.DeactivateListing();
				deactivateResponseEvent.listing = event.listing;
				handleRetrofitError(event, deactivateResponseEvent, error);
			}
		});
	}

	/**
	 * A GraphQL error is reported using the server's first error message as its text, not a fixed
	 * one. On success, a false or absent manuallyRenewListing makes the listing's display strings
	 * show a fresh 30-day term, set locally without re-fetching the listing.
	 */
	@Subscribe
	public void onRenewListing(final RentalHomeRequestEvents.RenewListing event) {
		performGraphQLCall(new RenewListingParams(event), new ApiCallback() {
			@Override
			public void callSuccess(JsonResponse jsonResponse, Response response) {
				RentalHomeResponseEvents.RenewListing renewResponseEvent = new RentalHomeResponseEvents.RenewListing();
				renewResponseEvent.listing = event.listing;

				JsonElement element = jsonResponse.getJsonElement();
				JsonArray errors = JsonHelper.getJsonArrayUnderElement(element, "errors");
				// Unlike onCheckListingId, the server's own message is passed on; an error lacking
				// a message gives an empty string.
				if (errors != null && errors.size() > 0) {
					// Json Error Response Message
					String message = JsonHelper.getStringFromElement(errors.get(0), "message", "");
					handleRetrofitError(event, renewResponseEvent, message);
				} else {
					JsonObject data = JsonHelper.getJsonObjectUnderElement(element, "data");
					boolean autoRenew = JsonHelper.getBooleanFromObject(data, "manuallyRenewListing", false);

					// Otherwise assume the listing was just renewed for another 30 days
					if (!autoRenew) {
						event.listing.setActiveSince("1 minute");
						event.listing.setExpiresIn("30 days");
					}
					ApiBus.postResponse(event, renewResponseEvent);
				}
			}

			@Override
			public void callFailure(RetrofitError error) {
				RentalHomeResponseEvents.RenewListing renewResponseEvent = new RentalHomeResponseEvents.RenewListing();
				renewResponseEvent.listing = event.listing;
				handleRetrofitError(event, renewResponseEvent, error);
			}
		});
	}

	/**
	 * Answers with the shared KslResponseEvents type rather than a rental-specific one, and
	 * attaches the listing on both success and failure.
	 */
	@Subscribe
	public void onAddFavorite(final RentalHomeRequestEvents.AddFavorite event) {
		performGraphQLCall(new AddFavoriteRentalListingParams(event), new ApiCallback() {
			@Override
			public void callSuccess(JsonResponse jsonResponse, Response response) {
				KslResponseEvents.AddFavorite addFavoriteEvent = new KslResponseEvents.AddFavorite();
				addFavoriteEvent.listing = event.listing;
				ApiBus.postResponse(event, addFavoriteEvent);
			}

			@Override
			public void callFailure(RetrofitError error) {
				KslResponseEvents.AddFavorite addFavoriteEvent = new KslResponseEvents.AddFavorite();
				addFavoriteEvent.listing = event.listing;
				handleRetrofitError(event, addFavoriteEvent, error);
			}
		});
	}

	/**
	 * Attaches the listing only on success; the failure event is posted without a listing set.
	 */
	@Subscribe
	public void onRemoveFavorite(final RentalHomeRequestEvents.RemoveFavorite event) {
		performGraphQLCall(new RemoveFavoriteRentalListingParams(event), new ApiCallback() {
			@Override
			public void callSuccess(JsonResponse jsonResponse, Response response) {
				KslResponseEvents.RemoveFavorite removeFavoriteEvent = new KslResponseEvents.RemoveFavorite();
				removeFavoriteEvent.listing = event.listing;
				ApiBus.postResponse(event, removeFavoriteEvent);
			}

			@Override
			public void callFailure(RetrofitError error) {
				handleRetrofitError(event, new KslResponseEvents.RemoveFavorite(), error);
			}
		});
	}

	/**
	 * requestKey is copied from the request onto the response. The listings come from
	 * RentalHomesLocationListingsIdsJsonConverterKt.toListingLocations, which reads the whole JSON
	 * response.
	 */
	@Subscribe
	public void onLocationListingsIdsSearch(final RentalHomeRequestEvents.LocationListingIdsSearch event) {
		SearchRentalListingsForLocationParams params = new SearchRentalListingsForLocationParams(event);
		performGraphQLCall(params, new ApiCallback() {
			@Override
			public void callSuccess(JsonResponse jsonResponse, Response response) {
				List<ListingLocation> listings = RentalHomesLocationListingsIdsJsonConverterKt.toListingLocations(jsonResponse);

				RentalHomeResponseEvents.LocationListingIdsResponseEvent newEvent = new RentalHomeResponseEvents.LocationListingIdsResponseEvent();
				newEvent.requestKey = event.requestKey;
				newEvent.listings = listings;
				ApiBus.postResponse(event, newEvent);
			}

			@Override
			public void callFailure(RetrofitError error) {
				RentalHomeResponseEvents.LocationListingIdsResponseEvent newEvent = new RentalHomeResponseEvents.LocationListingIdsResponseEvent();
				handleRetrofitError(event, newEvent, error);
			}
		});
	}

	/**
	 * A non-empty memberId routes to the member's own listings query; null or empty means a public
	 * search.
	 */
	@Subscribe
	public void onListingsSearch(final RentalHomeRequestEvents.ListingsSearch event) {
		// Otto also delivers an event to handlers subscribed to its supertypes. A
		// LocationListingIdsSearch arriving here is already served by onLocationListingsIdsSearch,
		// so returning keeps one request from firing two searches.
		if (event instanceof RentalHomeRequestEvents.LocationListingIdsSearch) {
			return;
		}

		if (!TextUtils.isEmpty(event.memberId)) {
			handleMyListingsSearch(event);
		} else {
			handleListingsSearch(event);
		}
	}

	/**
	 * Reads data.myFavorites and flags each listing with setNeedsExtraPopulate(true), like the
	 * search paths. Example: 20 favorites returned with totalCount 57 gives listingsCount 20 and
	 * totalListingsCount 57.
	 */
	@Subscribe
	public void onFavoriteListingsSearch(final RentalHomeRequestEvents.UserFavoriteListingsSearch event) {
		FavoriteRentalListingParams params = new FavoriteRentalListingParams(event);
		performGraphQLCall(params, new ApiCallback() {
			@Override
			public void callSuccess(JsonResponse jsonResponse, Response response) {
				JsonObject jsonObject = JsonHelper.getJsonObjectUnderElement(jsonResponse.getJsonElement(), "data");
				JsonObject myFavorites = null;
				if (jsonObject != null) {
					myFavorites = JsonHelper.getJsonObjectUnderObject(jsonObject, "myFavorites");
				}
				int total = JsonHelper.getIntFromObject(myFavorites, "totalCount", 0);
				List<RentalHomeListing> listings = RentalHomeListing.convertFromMyListingsJsonResponse(mContext, myFavorites);
				for (Listing l : listings) {
					l.setNeedsExtraPopulate(true);
				}

				RentalHomeResponseEvents.UserFavoriteListingsSearch newEvent = new RentalHomeResponseEvents.UserFavoriteListingsSearch();
				newEvent.listings = listings;
				newEvent.listingsCount = listings.size();
				newEvent.totalListingsCount = total;
				newEvent.totalListingsCountSet = true;
				newEvent.requestKey = event.requestKey;
				ApiBus.postResponse(event, newEvent);
			}

			@Override
			public void callFailure(RetrofitError error) {
				RentalHomeResponseEvents.ListingsSearch newEvent = new RentalHomeResponseEvents.ListingsSearch(null, 0);
				handleRetrofitError(event, newEvent, error);
			}
		});
	}

	/**
	 * The whole response element, not just data, is handed to the converter. The body is not
	 * checked for GraphQL errors first, so the event carries whatever the converter builds from
	 * it.
	 */
	@Subscribe
	public void onRequestListingDetail(final RentalHomeRequestEvents.ListingDetail event) {
		RentListingDetailParams params = new RentListingDetailParams(event);
		performGraphQLCall(params, new ApiCallback() {
			@Override
			public void callSuccess(JsonResponse jsonResponse, Response response) {
				RentalHomeResponseEvents.ListingDetail newEvent = new RentalHomeResponseEvents.ListingDetail();
				newEvent.listing = RentalHomeListing.convertFromListingDetailsJsonResponse(mContext, jsonResponse.getJsonElement());
				ApiBus.postResponse(event, newEvent);
			}

			@Override
			public void callFailure(RetrofitError error) {
				RentalHomeResponseEvents.ListingDetail newEvent = new RentalHomeResponseEvents.ListingDetail();
				handleRetrofitError(event, newEvent, error);
			}
		});
	}

	/**
	 * Success means the HTTP call completed; the body is not read.
	 */
	@Subscribe
	public void onEmailSeller(final RentalHomeRequestEvents.EmailSeller event) {
		performGraphQLCall(new SendEmailToSellerParams(event), new ApiCallback() {
			@Override
			public void callSuccess(JsonResponse jsonResponse, Response response) {
				RentalHomeResponseEvents.EmailSeller listingEvent = new RentalHomeResponseEvents.EmailSeller();
				ApiBus.postResponse(event, listingEvent);
			}

			@Override
			public void callFailure(RetrofitError error) {
				handleRetrofitError(event, new RentalHomeResponseEvents.EmailSeller(), error);
			}
		});
	}

	/**
	 * Success means the HTTP call completed; the body is not read.
	 */
	@Subscribe
	public void onFlagListing(final RentalHomeRequestEvents.FlagListing event) {
		performGraphQLCall(new FlagListingParams(event), new ApiCallback() {
			@Override
			public void callSuccess(JsonResponse jsonResponse, Response response) {
				RentalHomeResponseEvents.FlagListing flagResponseEvent = new RentalHomeResponseEvents.FlagListing();
				ApiBus.postResponse(event, flagResponseEvent);
			}

			@Override
			public void callFailure(RetrofitError error) {
				handleRetrofitError(event, new RentalHomeResponseEvents.FlagListing(), error);
			}
		});
	}

	/**
	 * Every GraphQL call here except the image upload goes through the same service method,
	 * listingsForSearch, with only the params body changing. A RetrofitError thrown synchronously
	 * is passed to callback.failure, so callers handle setup errors and failed responses in one
	 * place.
	 */
	private void performGraphQLCall(RentGraphQlParams params, ApiCallback callback) {
		try {
			getRentalHomeService().listingsForSearch(params.getBody(), callback);
		} catch (final RetrofitError e) {
			callback.failure(e);
		}
	}

	/**
	 * Public search: reads data.listings, marks each result as needing extra population and, for a
	 * featured request, as featured, then copies requestKey and featured onto the response.
	 * totalCount is the server-side total, which can exceed the number returned; a missing value
	 * gives 0.
	 */
	private void handleListingsSearch(final RentalHomeRequestEvents.ListingsSearch event) {
		SearchRentalListingsParams params = new SearchRentalListingsParams(event);
		performGraphQLCall(params, new ApiCallback() {
			@Override
			public void callSuccess(JsonResponse jsonResponse, Response response) {
				JsonObject jsonObject = JsonHelper.getJsonObjectUnderElement(jsonResponse.getJsonElement(), "data");
				JsonObject listings = null;
				if (jsonObject != null) {
					listings = JsonHelper.getJsonObjectUnderObject(jsonObject, "listings");
				}
				int total = JsonHelper.getIntFromObject(listings, "totalCount", 0);
				List<RentalHomeListing> rentalHomeListings = RentalHomeListing.convertFromSearchListingsJsonResponse(mContext, listings);
				if (rentalHomeListings != null) {
					for (Listing l : rentalHomeListings) {
						l.setNeedsExtraPopulate(true);
					}
				}
				if (event.featured) {
					for (RentalHomeListing l : rentalHomeListings) {
						l.setFeatured(true);
					}
				}
				RentalHomeResponseEvents.ListingsSearch listingsSearchEvent
						= new RentalHomeResponseEvents.ListingsSearch(rentalHomeListings, total);
				listingsSearchEvent.requestKey = event.requestKey;
				listingsSearchEvent.featured = event.featured;
				listingsSearchEvent.totalListingsCount = total;
				listingsSearchEvent.totalListingsCountSet = true;
				ApiBus.postResponse(event, listingsSearchEvent);
			}

			@Override
			public void callFailure(RetrofitError error) {
				RentalHomeResponseEvents.ListingsSearch listingsSearchEvent
						= new RentalHomeResponseEvents.ListingsSearch(null, 0);
				handleRetrofitError(event, listingsSearchEvent, error);
			}
		});
	}

	/**
	 * Same response shape as handleListingsSearch, but it reads data.myListings for the member
	 * named by memberId and uses the my-listings converter, the one the favorites search also
	 * uses.
	 */
	private void handleMyListingsSearch(final RentalHomeRequestEvents.ListingsSearch event) {
		MyRentalListingParams params = new MyRentalListingParams(event);
		performGraphQLCall(params, new ApiCallback() {
			@Override
			public void callSuccess(JsonResponse jsonResponse, Response response) {
				JsonObject jsonObject = JsonHelper.getJsonObjectUnderElement(jsonResponse.getJsonElement(), "data");
				JsonObject myListings = null;
				if (jsonObject != null) {
					myListings = JsonHelper.getJsonObjectUnderObject(jsonObject, "myListings");
				}
				int total = JsonHelper.getIntFromObject(myListings, "totalCount", 0);
				List<RentalHomeListing> listings = RentalHomeListing.convertFromMyListingsJsonResponse(mContext, myListings);
				if (listings != null) {
					for (Listing l : listings) {
						l.setNeedsExtraPopulate(true);
					}
				}
				if (event.featured) {
					for (RentalHomeListing l : listings) {
						l.setFeatured(true);
					}
				}
				RentalHomeResponseEvents.ListingsSearch listingsSearchEvent
						= new RentalHomeResponseEvents.ListingsSearch(listings, total);
				listingsSearchEvent.requestKey = event.requestKey;
				listingsSearchEvent.featured = event.featured;
				listingsSearchEvent.totalListingsCount = total;
				listingsSearchEvent.totalListingsCountSet = true;
				ApiBus.postResponse(event, listingsSearchEvent);
			}

			@Override
			public void callFailure(RetrofitError error) {
				RentalHomeResponseEvents.ListingsSearch listingsSearchEvent
						= new RentalHomeResponseEvents.ListingsSearch(null, 0);
				handleRetrofitError(event, listingsSearchEvent, error);
			}
		});
	}

	/**
	 * Public and static, unlike the PAL builder, and returns an empty list for a null object.
	 * Groups are appended in the order listed, and each group's sequence numbers restart at 0.
	 */
	public static List<BaseOption> getSrpBaseOptions(JsonObject srpBaseOption, Context context) {
		List<BaseOption> options = new ArrayList<>();

		if (srpBaseOption != null) {
			options.addAll(getSrpBaseOption(srpBaseOption, "acres", "Acres"));
			options.addAll(getSrpBaseOption(srpBaseOption, "homeAmenities", "Home Amenities"));
			options.addAll(getSrpBaseOption(srpBaseOption, "communityAmenities", "Community Amenities"));
			options.addAll(getSrpBaseOption(srpBaseOption, "bathrooms", "Bathrooms"));
			options.addAll(getSrpBaseOption(srpBaseOption, "bedrooms", "Bedrooms"));
			options.addAll(getSrpBaseOption(srpBaseOption, "leaseLength", "Lease Length"));
			options.addAll(getSrpBaseOption(srpBaseOption, "pets", "Pets"));
			options.addAll(getSrpBaseOption(srpBaseOption, "propertyType", "Property Type"));
			options.addAll(getSrpBaseOption(srpBaseOption, "smoking", "Smoking"));
			options.addAll(getSrpBaseOption(srpBaseOption, "squareFeet", "Square Feet"));
			options.addAll(getSrpBaseOption(srpBaseOption, "yearBuilt", "Year Built"));
		}

		return options;
	}

	private static List<BaseOption> getSrpBaseOption(JsonObject element, String desc, String displayName) {
		return getBaseOption(element, desc, displayName, "srp_");
	}

	private List<BaseOption> getPalBaseOption(JsonObject element, String desc, String displayName) {
		return getBaseOption(element, desc, displayName, "pal_");
	}

	/**
	 * Turns one JSON array of label and value entries into options of type prefix plus desc.
	 * Entries with an empty or missing value are skipped and take no sequence number, so sequence
	 * counts only kept entries. Example: an srp_ leaseLength label "6 Months" becomes "6 Months or
	 * Less", while "Month-to-month" and every pal_ label stay as given.
	 */
	private static List<BaseOption> getBaseOption(JsonObject element, String desc, String displayName
			, String prefix) {
		List<BaseOption> options = new ArrayList<>();

		if (element != null) {
			JsonArray array = JsonHelper.getJsonArrayUnderObject(element, desc);
			if (array != null) {
				int index = 0;
				for (JsonElement currElement : array) {
					// Null array elements are skipped without consuming a sequence number.
					if (currElement != null) {
						String label = JsonHelper.getStringFromElement(currElement, "label", "");
						String value = JsonHelper.getStringFromElement(currElement, "value", "");
						if (!TextUtils.isEmpty(value)) {
							BaseOption option = new BaseOption();
							String type = prefix + desc;
							option.setDisplayName(displayName);
							option.setType(type);
							option.setActive(true);
							option.setIsChild(false);
							option.setListingType(Vertical.RentalHomes.toString());
							// The id combines vertical, type and value. For type srp_bedrooms and
							// value "2", it is the vertical's string followed by _srp_bedrooms_2,
							// so the same value under srp_ and pal_ yields two ids.
							option.setId(String.format("%s_%s_%s", Vertical.RentalHomes.toString(), type, value));
							option.setKey(value);
							option.setSequence(index++);
							String showAsLessThanOrSing = "";
							if ("srp_".equals(prefix) && "leaseLength".equals(desc) && !"Month-to-month".equals(label)) {
								showAsLessThanOrSing = " or Less";
							}
							option.setName(label + showAsLessThanOrSing);
							options.add(option);
						}
					}
				}
			}
		}

		return options;
	}

	/**
	 * Produces only two status strings: true gives activeFree, false gives ready.
	 */
	private void setListingStatus(RentalHomeListing listing, boolean isActive) {
		if (isActive) {
			listing.setStatus("activeFree");
		} else {
			listing.setStatus("ready");
		}
	}

	/**
	 * Creates a new service from the adapter for RENT_ENDPOINT on every call, using the inherited
	 * getRestAdapter.
	 */
	private RentalHomeService getRentalHomeService() {
		return getRestAdapter(RENT_ENDPOINT).create(RentalHomeService.class);
	}

}
