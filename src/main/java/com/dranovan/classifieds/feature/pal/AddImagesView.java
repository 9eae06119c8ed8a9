/*
 * A form field that shows photos in a horizontal list and lets them be added, replaced and
 * removed. The adapter's photo list is kept with one trailing Photo that stands for the add
 * button. getPhotos and getPhotosSerialized leave it out, and setPhotos and setPhotosSerialized
 * rebuild the list as just that item before adding each photo. Most edits call
 * setValueChanged(true) through the adapter's owner, and touch events seen here go to a stored
 * listener without taking the gesture from the list.
 */
package com.dranovan.classifieds.feature.pal;

import Bg.ChangeReceiver;

import Hh.FieldView;
import Hh.ValueChangedListener;

import Ih.BundleStateHolder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranovan.classifieds.R;

import j.HashUtil;

import java.util.ArrayList;
import java.util.List;

import com.dranovan.classifieds.model.Photo;

import ug.ItemTouchCallback;
import ug.PhotosAdapter;

import zg.SerializedPhoto;

public class AddImagesView extends RelativeLayout implements FieldView, BundleStateHolder, com.dranovan.classifieds.view.ScrollInterceptor {

    public final PhotosAdapter photosAdapter;
    public final RecyclerView photosRecyclerView;
    public final LinearLayoutManager layoutManager;
    /**
     * Read through the adapter's owner in removePhoto to decide whether the add-button item is
     * redrawn.
     */
    public boolean singleSelection;
    public boolean hasChanges;
    /**
     * Must be a ChangeReceiver, because setValueChanged casts it; another type throws
     * ClassCastException on the first change.
     */
    public ValueChangedListener valueChangedListener;
    /**
     * Kept besides the superclass copy so onInterceptTouchEvent can also pass on events headed for
     * child views.
     */
    public View.OnTouchListener touchListener;
    public View.OnClickListener imageClickListener;
    public View.OnClickListener addButtonClickListener;


    public AddImagesView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflate view
        inflate(context, R.layout.ad_screen_photos_section, this);
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);

        hasChanges = false;

        photosAdapter = new PhotosAdapter(this);
        layoutManager = new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false);
        photosRecyclerView = (RecyclerView) findViewById(R.id.photosRecyclerView);
        photosRecyclerView.setLayoutManager(layoutManager);
        photosRecyclerView.setAdapter(photosAdapter);

        ItemTouchCallback callback  = new ItemTouchCallback(this);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(photosRecyclerView);
    }
    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void onStatusChanged(String strStatus, boolean bStatusChanged) {
    }

    @Override
    public boolean isInvalid() {
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        photosRecyclerView.setEnabled(enabled);
        // The adapter keeps its own enabled flag, set together with the list.
        photosAdapter.enabled = enabled;
    }


    public void setOnValueChangedListener(ValueChangedListener valueChangedListener) {
        this.valueChangedListener = valueChangedListener;
    }

    public boolean isSingleSelection() {
        return singleSelection;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Every intercepted event goes to the listener, but false is returned so the child list
        // still receives it and this view never takes over the gesture.
        if (touchListener != null) {
            touchListener.onTouch(AddImagesView.this, event);
        }
        return false;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener touchListener) {
        super.setOnTouchListener(touchListener);
        this.touchListener = touchListener;
    }

    public void setPhotos(List<Photo> photos) {
        // A null list changes nothing; an empty one leaves only the add-button item.
        if (photos == null) return;
        // Clear existing, keeping only the add button item
        photosAdapter.owner.setValueChanged(true);
        (photosAdapter.photos = new ArrayList<>()).add(new Photo());
        // Notifies right after the old list is swapped for one holding only the placeholder Photo,
        // so the old rows are dropped before the photos are added back.
        photosAdapter.notifyDataSetChanged();

        // Replace with photos
        for (Photo photo : photos) {
            photosAdapter.addPhoto(photo);
        }
    }

    public final void removePhoto(int position) {
        // A negative position skips removal but still runs the refreshes below; position 0 also
        // gets a full refresh after the single-item notice.
        if (position >= 0) {
            photosAdapter.owner.setValueChanged(true);
            photosAdapter.photos.remove(position);
            photosAdapter.notifyItemRemoved(position);
        }

        if (photosAdapter.owner.singleSelection) {
            photosAdapter.notifyItemChanged(photosAdapter.addButtonIndex());
        }
        if (position==0) {
            photosAdapter.notifyDataSetChanged();
        }
    }

    public ArrayList<SerializedPhoto> getPhotosSerialized() {
        ArrayList<SerializedPhoto> serializedPhotos = new ArrayList<>(getPhotos().size());
        for (Photo photo : getPhotos()) {
            SerializedPhoto serialized = new SerializedPhoto();
            serialized.locator = photo.getLocator();
            serialized.url = photo.getUrl();
            serializedPhotos.add(serialized);
        }
        return serializedPhotos;
    }

    public List<Photo> getPhotos() {
        // The last item is the add button, not a photo
        if (photosAdapter.photos.size() < 2) {
            return new ArrayList<>();
        } else {
            // For [p1, p2, add] the size is 3 and subList(0, 2) gives [p1, p2]. The result is a
            // view backed by the adapter list, so later structural changes there make it unusable.
            return photosAdapter.photos.subList(0, photosAdapter.photos.size() - 1);
        }
    }

    public void setImageLocators(List<Photo> imageLocators) {
        // The item elementFromEnd returns is saved before clearing and appended after the new
        // photos; unlike setPhotos, this reports no value change.
        Photo addButtonItem = (Photo) HashUtil.elementFromEnd(photosAdapter.photos, 1);
        photosAdapter.photos.clear();
        photosAdapter.photos.addAll(imageLocators);
        photosAdapter.photos.add(addButtonItem);
        photosAdapter.notifyDataSetChanged();
    }

    public void setOnImageClickListener(View.OnClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    public void setOnAddButtonClickListener(View.OnClickListener addButtonClickListener) {
        this.addButtonClickListener = addButtonClickListener;
    }

    public void setPhotosSerialized(List<SerializedPhoto> initialPhotosSerialized) {
        if (initialPhotosSerialized == null) return;

        photosAdapter.owner.setValueChanged(true);
        (photosAdapter.photos = new ArrayList<>()).add(new Photo());
        photosAdapter.notifyDataSetChanged();
        for (SerializedPhoto serialized : initialPhotosSerialized) {
            Photo photo = new Photo();
            photo.locator = serialized.locator;
            String url = serialized.url;
            // A missing url becomes an empty string so the Photo holds no null there; the locator
            // is copied as it is, null included.
            if (url == null) {
                url = "";
            }
            photo.url = url;
            photosAdapter.addPhoto(photo);
        }
    }

    public void setValueChanged(boolean changed) {
        // Nothing happens without a listener, and false is never forwarded, so a change can be
        // raised here but not cleared.
        if (valueChangedListener != null) {
            ChangeReceiver receiver = (ChangeReceiver) valueChangedListener;
            if (changed) {
                receiver.onValueChanged(true);
            }
        }
    }

    public void setSingleSelction(boolean singleSelection) {
        this.singleSelection = singleSelection;
    }

    // used by fragment/FormFragment.kt
    /** Adds a photo after the others, before the add button item. */
    public void addImageLocator(Photo photo) {
        photosAdapter.addPhoto(photo);
    }

    /** Puts a photo at the index; the photos from there on move one place back. */
    public void addPhotoAtIndex(Photo photo, int index) {
        // The index must lie between 0 and the list size; the size itself places the photo after
        // the add-button item, and anything outside throws IndexOutOfBoundsException.
        photosAdapter.owner.setValueChanged(true);
        photosAdapter.photos.add(index, photo);
        photosAdapter.notifyItemInserted(index);
    }

    public void removePhotoAtIndex(int index) {
        // Behaves like removePhoto, including the full refresh for index 0 and the skip for a
        // negative index.
        removePhoto(index);
    }

    /** Shows the photos again, for files changed in place (a cropped photo). */
    public void reloadAdapter() {
        // Rebinds every row without reporting a value change.
        photosAdapter.notifyDataSetChanged();
    }
}
