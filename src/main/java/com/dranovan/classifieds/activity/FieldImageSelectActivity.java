/*
 * Lets the user pick one image through the system document picker, looks up that image's file path
 * in the media store, and returns the path as a RESULT_OK result. In normal mode the picked image
 * is previewed and the user confirms with the enter button. In direct-gallery mode the picker
 * opens as soon as the screen is first created, and the path is returned as soon as a pick
 * succeeds. The current path is the only state, and it is saved and restored across recreation.
 */
package com.dranovan.classifieds.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dranovan.classifieds.R;

import java.io.IOException;

public class FieldImageSelectActivity extends BaseActivity implements View.OnClickListener {


    public static final String EXTRA_FIELD_NAME = "EXTRA_FIELD_NAME";
    public static final String EXTRA_RESULT = "EXTRA_RESULT";
    public static final String EXTRA_DIRECT_GALLERY = "EXTRA_DIRECT_GALLERY";

    /**
     * Request code that onActivityResult matches to recognise the picker's reply.
     */
    private static final int SELECT_PICTURE = 1;

    private ImageView mImageView;
    /**
     * Empty until a pick succeeds, and also empty when the lookup finds no path; pressing enter
     * before picking returns this empty string.
     */
    private String mCurrentImagePath = "";
    private boolean mDirectGallery = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEnableSiftScienceCalls(true);
        initActionBarClose();
        mDirectGallery = getIntent().getBooleanExtra(EXTRA_DIRECT_GALLERY, false);
        if (savedInstanceState != null) {
            mCurrentImagePath = savedInstanceState.getString(EXTRA_RESULT, "");
        }

        Button galleryButton = findViewById(R.id.gallery_button);
        Button enterButton = findViewById(R.id.enter_button);
        galleryButton.setOnClickListener(this);
        enterButton.setOnClickListener(this);

        mImageView = findViewById(R.id.image);

        // Checking savedInstanceState keeps a recreated screen, such as after rotation, from
        // opening the picker a second time.
        if (mDirectGallery && savedInstanceState == null) {
            openGallery();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_RESULT, mCurrentImagePath);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.gallery_button) {
            openGallery();
        } else if (id == R.id.enter_button) {
            passResultAndFinish();
        }
    }

    /**
     * Only a successful reply to SELECT_PICTURE is handled here; a cancelled pick or any other
     * request goes to the superclass. So in direct-gallery mode a cancel leaves this screen open
     * with the previous path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isHandled = false;
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                Uri selectedImageUri = data.getData();
                mCurrentImagePath = getRealPathFromURI(this, selectedImageUri);
                Log.v("File Path", mCurrentImagePath);
                // Direct-gallery mode returns at once without decoding a preview.
                if (mDirectGallery) {
                    passResultAndFinish();
                } else {
                    try {
                        // The preview is decoded from the picked Uri, not from the looked-up path,
                        // so it shows even when the path lookup returned empty. A read failure is
                        // only logged, and the previous preview stays.
                        Bitmap bmp = MediaStore.Images.Media
                                .getBitmap(getContentResolver(), selectedImageUri);
                        mImageView.setImageBitmap(bmp);
                    } catch (IOException e) {
                        Log.e("FieldImageSelect", e.getMessage());
                    }
                }
                isHandled = true;
            }
        }
        if (!isHandled) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_field_image_select;
    }

    private void openGallery() {
        // ACTION_OPEN_DOCUMENT with the openable category returns a document Uri, which
        // getRealPathFromURI needs in order to read a document id.
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Select Picture"), SELECT_PICTURE);
    }

    private void passResultAndFinish() {
        // Passing 0 for both animations asks for no transition, so a screen used only as a route
        // to the picker closes without a visible animation.
        if (mDirectGallery) {
            overridePendingTransition(0, 0);
        }
        Intent returnData = new Intent();
        returnData.putExtra(EXTRA_RESULT, mCurrentImagePath);
        setResult(RESULT_OK, returnData);
        finish();
    }

    /**
     * Maps a document Uri from the picker to the image's path by reading the DATA column of the
     * matching row in the external images table. Returns the empty string when the query yields no
     * cursor or no row.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        String filePath = "";
        String[] proj = {MediaStore.Images.Media.DATA};

        String docWithId = DocumentsContract.getDocumentId(contentUri);

        // Split it up; the media id follows the colon
        String[] split = docWithId.split(":");
        // For a document id such as "image:42" the query uses _id "42". Any other id, or one from
        // another provider, is queried with an empty id.
        String id = "";
        if (split.length > 1 && "image".equals(split[0])
                && "com.android.providers.media.documents".equals(contentUri.getAuthority())) {
            id = split[1];
        }
        Cursor cursor = context.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, "_id=?",
                        new String[]{id}, null);
        if (cursor != null) {
            // getColumnIndexOrThrow throws if the column is missing. Only the first matching row
            // is read, and the cursor is closed after reading.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst()) {
                filePath = cursor.getString(column_index);
            }
            cursor.close();
        }
        return filePath;
    }
}
