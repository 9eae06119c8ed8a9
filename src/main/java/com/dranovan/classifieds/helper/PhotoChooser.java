/*
 * Lets the user pick a photo source from a dialog, then turns the camera or gallery result into
 * image files under the app's private "picFolder" directory. A caller builds the entries with
 * Builder, each holding the request code to use, and openPhotoChooser lists them through
 * CustomAdapter. A tap launches either a camera app or the system content picker through
 * ResultInterface. When the result returns, the caller passes it to handleCameraResult or
 * handleGalleryResult, which copy the image data into new "IMG_*.jpg" temp files in that folder.
 * The camera path uses one fixed "photo.jpg" file from launch to result, and deletePictureCache or
 * deleteCachedImages remove the copies afterwards.
 */
package com.dranovan.classifieds.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.model.Photo;
import com.dranovan.classifieds.model.ResultInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * A class used to open the photo chooser dialog
 */
public class PhotoChooser {

    /**
     * Authority given to FileProvider.getUriForFile; it has to match a provider authority declared
     * for the app, or getUriForFile throws IllegalArgumentException.
     */
    private final static String CAPTURE_IMAGE_FILE_PROVIDER = "com.dranovan.classifieds.fileprovider";

    /**
     * This method should be called from the Activity or Fragment handling ActivityOnResult and
     * called after a photo is taken
     * Will copy the captured photo into a new temporary file in app local storage
     * @param context  to get the app local storage from
     * @param resultCode pass resultCode from onActivityResult to verify it was successful
     * @param data pass data from onActivityResult
     * @return File representing the image taken with camera
     */
    public static File handleCameraResult(Context context, int resultCode, Intent data) {
        // Returns null both for a missing context and for a cancelled or failed capture, so
        // callers must null-check the result.
        if (context == null || resultCode != Activity.RESULT_OK) return null;

        // path and photoTempDir hold the same directory string; the image is read from
        // picFolder/photo.jpg, the file openPhotoFromCamera passed to the camera as EXTRA_OUTPUT,
        // not from the returned intent.
        String path = context.getFilesDir().getAbsolutePath() + File.separator
                + "picFolder" + File.separator;
        String photoTempDir=context.getFilesDir().getAbsolutePath() + File.separator
                + "picFolder" + File.separator;
        File dir=new File(photoTempDir);
        String fName =path+"photo.jpg";
        File file = new File(fName);

        try {
            // Copying into a fresh, uniquely named file keeps this capture when the next one
            // overwrites photo.jpg; createTempFile needs the directory to exist, which the mkdirs
            // call in openPhotoFromCamera provides.
            File tempFile = File.createTempFile("IMG_", ".jpg", dir);
            FileUtils.copyFile(file, tempFile);
            return tempFile;

        }
        catch (IOException ex) {
            // On any copy failure the trace is printed and the method falls through to return
            // null.
            ex.printStackTrace();
        }

        return null;

    }

    /**
     * Deletes every entry directly inside picFolder, which covers photo.jpg and all IMG_ copies
     * from both result handlers; the result of each delete is not checked.
     */
    public static void deletePictureCache(Context context){
        String path = context.getFilesDir().getAbsolutePath() + File.separator
                + "picFolder" + File.separator;
        File dir=new File(path);
        if (dir.exists() && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                new File(path, children[i]).delete();
            }
        }
    }
    /**
     * Deletes the backing file of each photo whose isLocal is true; an exception on one photo ends
     * the loop, so later photos keep their files, and the exception is only logged.
     */
    public static void deleteCachedImages(List<Photo> images ){
        try{
            for(Photo photo :images){
                if(photo.isLocal()){
                    Log.v("PhotoChooser","Removing photo "+photo.getFile().toString());
                    photo.getFile().delete();
                }

            }
        }
        catch(Exception ex)
        {
            Log.v("PhotoChooser","Exception removing file "+ex.toString());
        }
    }

    /**
     * This method should be called from the Activity or Fragment handling ActivityOnResult and
     * called on a successful selection from gallery
     * Will create a temporary file in app local storage for each image in the given intent
     * @param context  to get the content resolver from to access the data in the retrieved uris
     * @param resultCode pass resultCode from onActivityResult to verify it was successful
     * @param data pass data from onActivityResult to get the uris to the images from gallery
     * @return Files representing the images obtained from gallery
     */
    public static List<File> handleGalleryResult(Context context, int resultCode, Intent data){
        // The list is never null: it stays empty when the context is missing, the result is not
        // OK, or the intent carries no image.
        List<File> fileList=new ArrayList<>();
        if (context == null || resultCode != Activity.RESULT_OK) return fileList;

        ArrayList<Uri> uris=new ArrayList<>();
        Uri uri = null;
        if (data != null) {
            uri = data.getData();
        }

        ClipData mClipData = data != null ? data.getClipData() : null;
        if (uri==null && mClipData==null) return fileList;

        // If they choose to do multiple we get back a clipdata object with the list
        // of selected images(a Uri for each one)
        // If they choose a single photo we get the uri here
        // and pass it into the list to keep method processing the same
        if(mClipData!=null)
        {
            if (mClipData != null) {
                for (int i = 0; i < mClipData.getItemCount(); i++) {
                    uris.add(mClipData.getItemAt(i).getUri());
                }
            }
        }
        else
        if(uri!=null)
        {
            uris.add(uri);
        }

        // Each Uri is copied on its own, and an IOException only skips that one; for three picks
        // where the second cannot be opened, the list holds two files.
        for(int i=0;i<uris.size();i++) {
            try {

                uri = uris.get(i);
                InputStream input = context.getContentResolver().openInputStream(uri);
                try {

                String photoTempDir = context.getFilesDir().getAbsolutePath() + File.separator
                        + "picFolder" + File.separator;
                File dir = new File(photoTempDir);
                // Needed before createTempFile, which fails if the directory is absent; it does
                // nothing when the folder already exists.
                dir.mkdirs();
                File tempFile = File.createTempFile("IMG_", ".jpg", dir);
                FileOutputStream imageOutput = new FileOutputStream(tempFile);
                // The inner finally closes the output before the file is added, and the outer
                // finally closes the input even when the copy throws.
                try {
                    IOUtils.copy(input, imageOutput);
                } finally {
                    imageOutput.close();
                }
                fileList.add(tempFile);
                } finally {
                    if (input != null) input.close();
                }

            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return fileList;
    }

    /**
     * Asks a camera app to write its picture into picFolder/photo.jpg, replacing any earlier
     * capture there; resultCode is the request code stored in the chosen OptionInfo. A failed
     * createNewFile is only logged and the launch still goes ahead.
     */
    private static void openPhotoFromCamera(Context context,ResultInterface resultInterface, int resultCode) {

        if (context == null) return;
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

            String path = context.getFilesDir().getAbsolutePath() + File.separator
                    + "picFolder" + File.separator;
            File f = new File(path);
            f.mkdirs();
            f = new File(path+"photo.jpg");
            try{
                f.createNewFile();
            } catch (IOException ex){
                Log.e("openPhotoFromCamera", ex.toString());
            }
            // A FileProvider content URI is what lets another app write into this app's private
            // files directory.
            Uri imageUri = FileProvider.getUriForFile(context,CAPTURE_IMAGE_FILE_PROVIDER, f);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Extra that some camera apps read to skip their review screen; others ignore it.
            intent.putExtra("android.intent.extra.quickCapture", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            // Let every camera app that can handle the intent write to the output uri
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                // Grants are per package, so each app that could answer the intent gets read and
                // write access to the output URI.
                context.grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            resultInterface.startActivityForResult(intent, resultCode);

        }
        else {
            // Device does not have a camera available, show a message
            Toast.makeText(context, context.getResources().getString(R.string.camera_not_available), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Opens the system picker for any image type; EXTRA_ALLOW_MULTIPLE is true only for
     * SELECT_MULTIPLE, in which case the picks come back as ClipData, the form handleGalleryResult
     * reads first.
     */
    private static void openPhotoFromGallery(Context context, ResultInterface resultInterface, int resultCode, GalleryOption selectMultipleImages) {

        if (context == null) return;

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, selectMultipleImages==GalleryOption.SELECT_MULTIPLE);
        intent.setAction(Intent.ACTION_GET_CONTENT);

        Intent chooser = Intent.createChooser(intent, context.getResources().getString(R.string.select_a_picture));
        resultInterface.startActivityForResult(chooser, resultCode);

    }

    /**
     * Shows the options in the order they were added and returns silently if any argument or the
     * builder's context is null. That context must be an Activity, since CustomAdapter.getView
     * casts it to inflate rows. A builder with no options shows only the title and Cancel.
     */
    public static void openPhotoChooser(final ResultInterface resultInterface, Builder photoChooserBuilder, GalleryOption selectMultipleImages) {
        if (resultInterface == null || photoChooserBuilder == null || photoChooserBuilder.context == null) return;

        // Define the photo capture options (camera vs gallery)
        final CustomAdapter customAdapter = new CustomAdapter(photoChooserBuilder.context, android.R.layout.simple_list_item_1,android.R.id.text1, photoChooserBuilder.options);

        AlertDialog.Builder builder = new AlertDialog.Builder(photoChooserBuilder.context);
        builder.setNegativeButton(photoChooserBuilder.context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int dialogInt) {dialog.cancel();} });
        builder.setTitle(photoChooserBuilder.context.getResources().getString(R.string.pick_a_source));
        builder.setAdapter(customAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // which is the tapped position, the same as the option's index in Builder.options,
                // so each tap finds its own type and request code.
                OptionInfo item = customAdapter.getItem(which);
                switch (item.getOptionType()) {
                    case CAMERA:
                        openPhotoFromCamera(photoChooserBuilder.context, resultInterface, item.getResultCode());
                        break;
                    case GALLERY:
                        openPhotoFromGallery(photoChooserBuilder.context, resultInterface, item.getResultCode(), selectMultipleImages);
                        break;
                }

            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Draws each option as one text row, keeping the TextView in a Holder stored as the row's tag
     * so recycled rows skip findViewById.
     */
    private static class CustomAdapter extends ArrayAdapter<OptionInfo> {

        int layoutResourceId;
        int textViewResourceId;

        public CustomAdapter(Context context, int layoutResourceId, int textViewResourceId) {
            super(context, layoutResourceId, textViewResourceId);
            this.layoutResourceId = layoutResourceId;
            this.textViewResourceId = textViewResourceId;
        }

        public CustomAdapter(Context context, int layoutResourceId, int textViewResourceId, List<OptionInfo> options) {
            super(context, layoutResourceId, textViewResourceId, options);
            this.layoutResourceId = layoutResourceId;
            this.textViewResourceId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row = convertView;
            Holder holder;

            if(row == null)
            {
                // Cast that requires the adapter's context to be an Activity; any other Context
                // throws ClassCastException when the first row is drawn.
                LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new Holder();
                holder.caption =  row.findViewById(textViewResourceId);

                row.setTag(holder);
            }
            else
            {
                // A recycled row already carries the Holder set when it was first inflated.
                holder = (Holder)row.getTag();
            }

            OptionInfo option = getItem(position);

            holder.caption.setText(option.getCaption());

            return row;
        }

        class Holder
        {
            TextView caption;
        }
    }

    /**
     * Gathers dialog entries in call order; each add call appends, so calling addCameraOption
     * twice lists the camera entry twice. The context must be non-null before any add call,
     * because the captions are read from its resources.
     */
    public static class Builder {
        private Context context;
        private List<OptionInfo> options;

        public Builder(Context context) {
            options = new ArrayList<>();
            this.context = context;
        }

        public Builder addCameraOption(int resultCode) {

            OptionInfo opt = new OptionInfo();
            opt.setOptionType(OptionType.CAMERA);
            opt.setCaption(context.getResources().getString(R.string.camera));
            opt.setResultCode(resultCode);
            options.add(opt);

            return this;
        }

        public Builder addGalleryOption(int resultCode) {

            OptionInfo opt = new OptionInfo();
            opt.setOptionType(OptionType.GALLERY);
            opt.setCaption(context.getResources().getString(R.string.gallery));
            opt.setResultCode(resultCode);
            options.add(opt);

            return this;
        }

    }

    /**
     * One dialog entry: which launch path to take, the caption shown in its row, and the request
     * code passed to startActivityForResult.
     */
    private static class OptionInfo {
        private OptionType optionType;
        private String caption;
        private int resultCode;

        public OptionType getOptionType() {
            return optionType;
        }

        public void setOptionType(OptionType optionType) {
            this.optionType = optionType;
        }

        public String getCaption() {
            return caption;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }

        public int getResultCode() {
            return resultCode;
        }

        public void setResultCode(int resultCode) {
            this.resultCode = resultCode;
        }

    }

    /**
     * Chooses the launch method in openPhotoChooser's switch.
     */
    private enum OptionType {
        CAMERA, GALLERY
    }

    /**
     * Supplied by the caller of openPhotoChooser to set EXTRA_ALLOW_MULTIPLE for the gallery
     * picker.
     */
    public enum GalleryOption {
        SELECT_SINGLE, SELECT_MULTIPLE
    }

}
