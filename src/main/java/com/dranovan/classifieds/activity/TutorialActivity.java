/*
 * Shows one full-screen tutorial image chosen by an enum ordinal in the intent, and treats a tap
 * inside a fractional rectangle on it as pressing that slide's button. setupForType marks the type
 * as viewed, picks the slide and its rectangle, and installs a touch listener that converts the
 * raw touch to fractions of the image size. handleTouchOnImage checks those fractions against the
 * rectangle and either moves to a follow-on type, calling setupForType again, or finishes. The two
 * chains are REFINE_SAVE_SEARCH to CONTACT_AND_FAVORITE, and DETAIL_VIEW_IMAGES to DETAIL_SHARE to
 * DETAIL_FLAG_AD.
 */
package com.dranovan.classifieds.activity;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dranovan.classifieds.R;
import com.dranovan.classifieds.model.AppData;

/**
 * Shows a full screen tutorial slide for the {@link Type} passed in {@link #EXTRA_TYPE}.
 * Touching the slide's action button area advances to the next slide or closes the activity.
 */
public class TutorialActivity extends BaseActivity {

    /**
     * Carries the Type ordinal; REFINE_SAVE_SEARCH is used when the extra is absent.
     */
    public static final String EXTRA_TYPE = "EXTRA_TYPE";

    public enum Type {

        REFINE_SAVE_SEARCH,         // 0
        DETAIL_VIEW_IMAGES,         // 1
        PHOTO_GALLERY,              // 2
        PLACE_AD_MANAGE_IMAGES,     // 3
        CONTACT_AND_FAVORITE,       // 4
        DETAIL_SHARE,               // 5
        DETAIL_FLAG_AD,             // 6
    }


    /**
     * Hit area for the current slide, as fractions of the image's width and height; it is replaced
     * whenever setupForType runs.
     */
    private TutorialActionButtonPosition mActionButtonPos;
    private Type mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEnableSiftScienceCalls(true);
        mType = Type.values()[getIntent().getIntExtra(EXTRA_TYPE, Type.REFINE_SAVE_SEARCH.ordinal())];
        setupForType();
    }

    private void setupForType() {

        // Recorded on every setup, including slides reached by chaining, so each shown slide
        // counts as viewed.
        AppData.setViewedTutorial(mType);

        final SimpleDraweeView mainImageView = (SimpleDraweeView) findViewById(R.id.image_main);

        // -1 marks that no slide was chosen; every current enum value sets one, and the check
        // keeps an unmatched type from loading an image.
        int drawable = -1;

        switch(mType) {

            case REFINE_SAVE_SEARCH: {
                drawable = R.drawable.slide2;
                // The rectangle order is minX, maxX, minY, maxY, each a fraction of the image view
                // size.
                mActionButtonPos = new TutorialActionButtonPosition(0.35f, 0.62f, 0.63f, 0.73f);
            } break;

            case DETAIL_VIEW_IMAGES: {
                drawable = R.drawable.slide3;
                mActionButtonPos = new TutorialActionButtonPosition(0.36f, 0.63f, 0.54f, 0.64f);
            } break;

            case PHOTO_GALLERY: {
                drawable = R.drawable.slide4;
                mActionButtonPos = new TutorialActionButtonPosition(0.37f, 0.61f, 0.41f, 0.49f);
            } break;

            case PLACE_AD_MANAGE_IMAGES: {
                drawable = R.drawable.slide5;
                mActionButtonPos = new TutorialActionButtonPosition(0.46f, 0.69f, 0.6f, 0.71f);
            } break;

            case CONTACT_AND_FAVORITE: {
                drawable = R.drawable.slide6;
                mActionButtonPos = new TutorialActionButtonPosition(0.35f, 0.62f, 0.66f, 0.76f);
            } break;

            case DETAIL_SHARE: {
                drawable = R.drawable.slide7;
                mActionButtonPos = new TutorialActionButtonPosition(0.36f, 0.64f, 0.35f, 0.45f);
            } break;

            case DETAIL_FLAG_AD: {
                drawable = R.drawable.slide8;
                mActionButtonPos = new TutorialActionButtonPosition(0.42f, 0.66f, 0.64f, 0.75f);
            } break;

        }

        if (drawable != -1)
            mainImageView.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(drawable)).build());

        // Setting the listener again on each setup replaces the previous one, so only one handler
        // is active at a time.
        mainImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                int []xy = new int[2];
                mainImageView.getLocationOnScreen(xy);

                int posX = (int) motionEvent.getRawX();
                int posY = (int) motionEvent.getRawY();

                // Subtracting the view's screen origin turns raw screen coordinates into
                // coordinates within the image.
                posX -= xy[0];
                posY -= xy[1];

                Log.d("TAG", "touch pos = " + posX + ", " + posY + " ---> " + mainImageView.getWidth() + ", " + mainImageView.getHeight());

                // Example: in a 1000 by 2000 pixel view, a touch at 500, 1300 gives 0.5 and 0.65,
                // which falls inside the REFINE_SAVE_SEARCH rectangle.
                float percentX = (float)posX / (float)mainImageView.getWidth();
                float percentY = (float)posY / (float)mainImageView.getHeight();

                Log.d("TAG", "touch percents: " + percentX + ", y = " + percentY);

                handleTouchOnImage(percentX, percentY);

                // Returning false leaves the event unconsumed, for the view's own handling.
                return false;
            }
        });

    }

    private void handleTouchOnImage(float x, float y) {

        // The bounds are inclusive on all four sides; touches outside do nothing.
        boolean valid = x >= mActionButtonPos.minX && x <= mActionButtonPos.maxX && y >= mActionButtonPos.minY && y <= mActionButtonPos.maxY;

        if (valid) {

            Log.d("TAG", "this is a valid touch!!");

            if (mType == Type.REFINE_SAVE_SEARCH) {

                mType = Type.CONTACT_AND_FAVORITE;
                setupForType();

            } else if (mType == Type.DETAIL_VIEW_IMAGES) {

                mType = Type.DETAIL_SHARE;
                setupForType();

            } else if (mType == Type.DETAIL_SHARE) {

                mType = Type.DETAIL_FLAG_AD;
                setupForType();

            } else {

                // Any type without a follow-on slide closes the tutorial, including
                // CONTACT_AND_FAVORITE and DETAIL_FLAG_AD at the end of each chain.
                finish();

            }
        }

    }






    private class TutorialActionButtonPosition {

        public float minX;
        public float maxX;
        public float minY;
        public float maxY;

        public TutorialActionButtonPosition(float minX, float maxX, float minY, float maxY) {
            this.minX = minX;
            this.maxX = maxX;
            this.minY = minY;
            this.maxY = maxY;
        }

    }

    // The older base nests this layout under its action bar.
    @Override
    protected int getLayoutId() {
        return R.layout.activity_tutorial;
    }
}
