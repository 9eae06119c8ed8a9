package com.dranovan.classifieds.model;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * One coach mark: which tip it is (Id, also the key under which it is remembered as seen), the
 * view it points at, on which side of that view it shows, and how its arrow is drawn. Built with
 * Builder and shown by TutorialManager.
 */
public class Tutorial {

    public enum Id {
        HOME_MENU,
        HOME_NEW,
        HOME_ADD_LISTING,
        HOME_CUSTOMIZE,
        CUSTOMIZE_ADD_NEW,
        CUSTOMIZE_ORDER,
        SRP_ALERT,
        SRP_SAVE,
        SRP_REFINE,
        SRP_FAVORITE,
        SRP_LISTING_CONTACT,
        SRP_LISTING_FLAG,
        LISTING_DETAIL_IMAGES,
        LISTING_DETAIL_SHARE,
        LISTING_DETAIL_FLAG,
        PHOTO_GALLERY_ZOOM,
        PLACE_LISTING_DELETE_IMAGE,
        PLACE_LISTING_REORDER_IMAGE,
        SAVED_SEARCH_CREATE,
        SAVED_SEARCH_HOME
    }

    /** Where the tip stands relative to its anchor. */
    public enum Position {
        TOP,
        BOTTOM,
        LEFT,
        RIGHT,
        CENTER
    }

    /** The side the arrow points to, for tips beside their anchor. */
    public enum ArrowOrientation {
        LEFT,
        RIGHT
    }

    /** How the arrow is placed: at arrowPosition along the anchor, or along the whole tip. */
    public enum ArrowConstraints {
        ANCHOR,
        ALIGN_PARENT
    }

    /** Tips of earlier app versions, remembered by ordinal. */
    public enum OldType {
    }

    private Id id;
    private Position position = Position.BOTTOM;
    private WeakReference<View> anchor;
    private ArrowOrientation arrowOrientation;
    private ArrowConstraints arrowConstraints = ArrowConstraints.ANCHOR;
    private boolean arrowVisible = true;
    /** Fraction (0..1) of the width where the arrow sits; negative for the middle of the anchor. */
    private float arrowPosition = -1f;
    private int displayOffsetX;
    private int displayOffsetY;

    public Id getId() {
        return id;
    }

    public Position getPosition() {
        return position;
    }

    public WeakReference<View> getAnchor() {
        return anchor;
    }

    public void setAnchor(WeakReference<View> anchor) {
        this.anchor = anchor;
    }

    public ArrowOrientation getArrowOrientation() {
        return arrowOrientation;
    }

    public ArrowConstraints getArrowConstraints() {
        return arrowConstraints;
    }

    public boolean isArrowVisible() {
        return arrowVisible;
    }

    public float getArrowPosition() {
        return arrowPosition;
    }

    public int getDisplayOffsetX() {
        return displayOffsetX;
    }

    public int getDisplayOffsetY() {
        return displayOffsetY;
    }

    public static class Builder {
        private final Tutorial tutorial = new Tutorial();

        public Builder id(Id id) {
            tutorial.id = id;
            return this;
        }

        public Builder position(Position position) {
            tutorial.position = position;
            return this;
        }

        public Builder anchor(WeakReference<View> anchor) {
            tutorial.anchor = anchor;
            return this;
        }

        public Builder arrowOrientation(ArrowOrientation arrowOrientation) {
            tutorial.arrowOrientation = arrowOrientation;
            return this;
        }

        public Builder arrowConstraints(ArrowConstraints arrowConstraints) {
            tutorial.arrowConstraints = arrowConstraints;
            return this;
        }

        public Builder arrowVisible(boolean arrowVisible) {
            tutorial.arrowVisible = arrowVisible;
            return this;
        }

        public Builder arrowPosition(float arrowPosition) {
            tutorial.arrowPosition = arrowPosition;
            return this;
        }

        public Builder displayOffsetX(int displayOffsetX) {
            tutorial.displayOffsetX = displayOffsetX;
            return this;
        }

        public Builder displayOffsetY(int displayOffsetY) {
            tutorial.displayOffsetY = displayOffsetY;
            return this;
        }

        public Tutorial build() {
            return tutorial;
        }
    }
}
