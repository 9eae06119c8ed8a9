/*
 * Crops an image named by intent extras and reports back to the caller. onCreate reads the input
 * and output URIs, the optional size limits and the main-image and circular flags, picks a crop
 * mode through applyCropMode, then configures the CropImageView and starts loading the image
 * asynchronously. Tapping the result button starts an async crop written to outputUri, and
 * onCropImageComplete returns both URIs with RESULT_OK once the view reports completion. The edit
 * button instead asks for confirmation and returns a delete flag.
 */
package com.dranovan.classifieds.feature.pal.activities

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import base.BaseActivity
import com.canhub.cropper.CropImageView
import com.dranovan.classifieds.R
import viewutils.ViewUtils
import com.dranovan.classifieds.model.Vertical

class AppCropImageActivity : BaseActivity(), View.OnClickListener,
    CropImageView.OnCropImageCompleteListener {

    override val layoutResId: Int
        get() = R.layout.activity_image_crop
    private var cropView: CropImageView? = null
    private var inputUri: Uri? = null
    private var outputUri: Uri? = null

    /**
     * A value of 0 means no limit; any positive width or height switches the crop request to
     * RESIZE_INSIDE.
     */
    private var maxWidth = DEFAULT_INT
    private var maxHeight = DEFAULT_INT

    /**
     * Starts at 0, which equals ASPECT_FREE, but applyCropMode is only invoked when isMainImage or
     * isCircular is set.
     */
    private var cropMode = DEFAULT_INT
    private var isMainImage = false
    private var isCircular = false
    private var titleView: TextView? = null
    private var backButton: ImageButton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        cropView = findViewById<CropImageView>(R.id.crop_view)
        titleView = findViewById<TextView>(R.id.title)

        backButton = findViewById<ImageButton>(R.id.back_button)
        findViewById<View>(R.id.edit_button).setOnClickListener(this)
        findViewById<View>(R.id.delete_button).setOnClickListener(this)
        findViewById<View>(R.id.result_button).setOnClickListener(this)
        findViewById<View>(R.id.cancel_button).setOnClickListener(this)
        findViewById<View>(R.id.rotate_button).setOnClickListener(this)
        backButton?.setOnClickListener { finish() }
        val verticalExtra = intent.getIntExtra(
            "EXTRA_VERTICAL",
            1
        )
        // The extra defaults to 1 and is used directly as an index into Vertical.entries, so it
        // must be a valid ordinal or the lookup throws IndexOutOfBoundsException.
        val vertical = Vertical.entries[verticalExtra]
        setThemeForVertical(vertical)

        inputUri = intent.getParcelableExtra("EXTRA_INPUT_URI")
        outputUri = intent.getParcelableExtra("EXTRA_OUTPUT_URI")
        maxWidth = intent.getIntExtra(
            "EXTRA_MAX_WIDTH",
            DEFAULT_INT
        )
        maxHeight = intent.getIntExtra(
            "EXTRA_MAX_HEIGHT",
            DEFAULT_INT
        )
        isMainImage =
            intent.getBooleanExtra(
                "EXTRA_IS_MAIN_IMAGE",
                false
            )
        isCircular =
            intent.getBooleanExtra(
                "EXTRA_IS_CIRCULAR",
                false
            )
        // A main image is forced to a square crop, and the back button is disabled and given the
        // cancel icon.
        if (isMainImage) {
            cropMode = ASPECT_SQUARE
            applyCropMode()
            if (backButton != null) {
                backButton!!.setEnabled(false)
                backButton!!.setImageResource(R.drawable.ic_vector_cancel_x)
            }
        }
        // Checked after the main-image branch, so if both flags are set circle mode wins; CIRCLE
        // leaves the crop rect as is and the oval shape is set here.
        if (isCircular) {
            cropMode = CIRCLE
            applyCropMode()
            cropView?.cropShape = CropImageView.CropShape.OVAL
        }
        titleView?.let { ViewUtils.setVisible(it, isMainImage) }

        cropView?.apply {
            scaleType = CropImageView.ScaleType.FIT_CENTER
            guidelines = CropImageView.Guidelines.ON
            isShowCropOverlay = true
            setImageUriAsync(inputUri)
            isAutoZoomEnabled = true
            setOnCropImageCompleteListener(this@AppCropImageActivity)
            setMultiTouchEnabled(true)
        }
    }

    /**
     * Only the two URIs go into the result; the cropped bytes were written by the view to the
     * outputUri passed in onClick.
     */
    override fun onCropImageComplete(view: CropImageView, result: CropImageView.CropResult) {
        val intent = Intent()
        intent.putExtra("EXTRA_INPUT_URI", inputUri)
        intent.putExtra("EXTRA_OUTPUT_URI", outputUri)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Maps cropMode onto the view: 4:3, square and circle fix the aspect ratio, and every mode
     * except circle resets the crop rectangle; values outside the four constants change nothing.
     */
    fun applyCropMode() {
        when (cropMode) {
            ASPECT_FREE -> {
                cropView!!.setFixedAspectRatio(false)
                cropView!!.setAspectRatio(1, 1)
                cropView!!.setFixedAspectRatio(false)
                cropView!!.resetCropRect()
            }

            ASPECT_4_3 -> {
                cropView!!.setAspectRatio(4, 3)
                cropView!!.setFixedAspectRatio(true)
                cropView!!.resetCropRect()
            }

            ASPECT_SQUARE -> {
                cropView!!.setAspectRatio(1, 1)
                cropView!!.setFixedAspectRatio(true)
                cropView!!.resetCropRect()
            }

            CIRCLE -> {
                cropView!!.setAspectRatio(1, 1)
                cropView!!.setFixedAspectRatio(true)
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            // This button asks whether to delete the photo; confirming returns RESULT_OK carrying
            // only EXTRA_RESULT_DELETE = true and no URIs.
            R.id.edit_button -> {
                val builder = androidx.appcompat.app.AlertDialog.Builder(this)
                builder.setTitle(resources.getString(R.string.delete_photo_question))
                builder.setPositiveButton(android.R.string.yes) { _, _ ->
                    val returnIntent = Intent()
                    returnIntent.putExtra(
                        "EXTRA_RESULT_DELETE",
                        true
                    )
                    setResult(RESULT_OK, returnIntent)
                    finish()
                }
                builder.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                val alert = builder.create()
                alert.show()
            }

            // Only resets the crop rectangle and keeps the image.
            R.id.delete_button ->
                cropView!!.resetCropRect()

            // Example: maxWidth 800 and maxHeight 0 request 800x0 with RESIZE_INSIDE, while both
            // at 0 request 0x0 with NONE and keep full resolution. The output is a JPEG at quality
            // 90, and finishing waits for onCropImageComplete.
            R.id.result_button -> if (cropView != null) {
                cropView?.croppedImageAsync(
                    Bitmap.CompressFormat.JPEG, 90,
                    if (maxWidth > 0) maxWidth else 0,
                    if (maxHeight > 0) maxHeight else 0,
                    if (maxWidth > 0 || maxHeight > 0) CropImageView.RequestSizeOptions.RESIZE_INSIDE else CropImageView.RequestSizeOptions.NONE,
                    outputUri
                )
            }

            // Each tap rotates the image by a further -90 degrees, that is counterclockwise.
            R.id.rotate_button -> cropView!!.rotateImage(-90)
            R.id.cancel_button -> finish()
        }
    }

    companion object {
        const val DEFAULT_INT = 0

        /**
         * Crop mode codes read by applyCropMode; this class only ever assigns ASPECT_SQUARE and
         * CIRCLE.
         */
        private const val ASPECT_FREE = 0
        private const val ASPECT_4_3 = 1
        private const val ASPECT_SQUARE = 2
        private const val CIRCLE = 3
    }
}
