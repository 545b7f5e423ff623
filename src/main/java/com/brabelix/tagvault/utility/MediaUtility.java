/*
 * Hides, unhides, lists and deletes media files and folders, and maps file names to icon glyphs
 * and colours. Hiding gives each file a name not yet among the database's file names, moves or
 * copies it into a hidden folder, records the hidden and original paths, and removes its media
 * store rows. Unhiding moves it back, or to a chosen folder, and asks the media scanner to index
 * it again. Dialog methods collect the user's choice and start worker threads; those threads
 * report a Boolean in Message.obj to the caller's Handler while a ProgressDialog shows the static
 * fileCount. Listing methods build directory models with item counts and cover paths, either from
 * hidden subfolders on disk or from media store buckets.
 */
package com.brabelix.tagvault.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.johnkil.print.PrintView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.MainActivity;
import com.brabelix.tagvault.activity.media.AudioMainActivity;
import com.brabelix.tagvault.activity.media.FileMainActivity;
import com.brabelix.tagvault.activity.media.ImageMainActivity;
import com.brabelix.tagvault.activity.media.VideoMainActivity;
import com.brabelix.tagvault.constant.MediaConstants;
import com.brabelix.tagvault.db.DatabaseHandler;
import com.brabelix.tagvault.fragment.media.FileManagerFragment;
import com.brabelix.tagvault.model.media.AudioDirectoryModel;
import com.brabelix.tagvault.model.media.FileDirectoryModel;
import com.brabelix.tagvault.model.media.ImageDirectoryModel;
import com.brabelix.tagvault.model.media.VideoDirectoryModel;
import com.brabelix.tagvault.ui.CustomTextViewRobotoLight;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Every member is static and no instance is created here; fileCount is the only field that the
 * hide and unhide loops write while they run.
 */
public class MediaUtility {

    /**
     * Projection passed by getAllGalleryImagePathList; only the DATA column is read back from each
     * row.
     */
    private static final String[] projectionPhotos = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN
    };
    /**
     * Projection passed by getAllGalleryVideoPathList; as with images, only DATA is read from the
     * cursor.
     */
    private static final String[] projectionVideos = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_TAKEN
    };
    /**
     * Accepts a file by its name alone, lower-cased, so "PHOTO.JPG" passes; File type is not
     * checked, which is why cover selection in getAllHiddenImageDirectoryList skips directories
     * itself.
     */
    public static FileFilter imageFileFilter = new FileFilter() {
        @Override
        public boolean accept(File imageFile) {
            String[] imageFileExtensionArray = {"jpg", "jpeg", "png", "gif"};
            // The flag starts true, but each pass overwrites it, so the outcome is set by the last
            // pass: true with a break at the first matching suffix, false when none matches. For
            // "pic.png" the jpg and jpeg passes set false and the png pass sets true and stops.
            boolean boolImageFile = true;
            for (String fileExtension : imageFileExtensionArray) {
                // An empty name sets false on every pass, so a file with no name is always
                // rejected.
                if (imageFile.getName().length() > 0) {
                    if (imageFile.getName().toLowerCase().endsWith(fileExtension)) {
                        boolImageFile = true;
                        break;
                    } else {
                        boolImageFile = false;
                    }
                } else {
                    boolImageFile = false;
                }
            }
            return boolImageFile;
        }
    };
    /**
     * Same rule as imageFileFilter, applied to eight audio suffixes; "Track.M4A" lower-cases to
     * "track.m4a" and is accepted on the seventh pass.
     */
    public static FileFilter audioFileFilter = new FileFilter() {
        @Override
        public boolean accept(File audioFile) {
            String[] audioFileExtensionArray = {"mp3", "aac", "amr", "mp2", "ogg", "wav", "m4a", "wma"};
            // Starts true but is overwritten on the first pass, so only a suffix match can leave
            // it true.
            boolean boolAudioFile = true;
            for (String fileExtension : audioFileExtensionArray) {
                if (audioFile.getName().length() > 0) {
                    if (audioFile.getName().toLowerCase().endsWith(fileExtension)) {
                        boolAudioFile = true;
                        break;
                    } else {
                        boolAudioFile = false;
                    }
                } else {
                    boolAudioFile = false;
                }
            }
            return boolAudioFile;
        }
    };
    /**
     * Same rule as imageFileFilter, applied to fourteen video suffixes; "clip.3GP" lower-cases to
     * "clip.3gp" and matches at "3gp".
     */
    public static FileFilter videoFileFilter = new FileFilter() {
        @Override
        public boolean accept(File video) {
            String[] videoFileExtensionArray = {"mp4", "mkv", "avi", "mov", "flv", "webm", "m4v", "3gp", "3g2", "mpg", "mpeg", "wmv", "rm", "rmvb"};
            // As in the other filters, the first non-matching pass clears the flag and only a
            // match followed by break keeps it true.
            boolean boolVideoFile = true;
            for (String fileExtension : videoFileExtensionArray) {
                if (video.getName().length() > 0) {
                    if (video.getName().toLowerCase().endsWith(fileExtension)) {
                        boolVideoFile = true;
                        break;
                    } else {
                        boolVideoFile = false;
                    }
                } else {
                    boolVideoFile = false;
                }
            }
            return boolVideoFile;
        }
    };
    /**
     * One counter serves every hide and unhide batch: each loop resets it to zero, raises it per
     * finished file, and the progress Runnables read it when they run on the UI thread, so the
     * dialog shows the count at that moment.
     */
    private static int fileCount;
    private static ImageLoader imageLoader = ImageLoader.getInstance();
    private static String TAG = MediaUtility.class.getSimpleName();

    /**
     * True only for MEDIA_MOUNTED; storage mounted read-only or removed gives false.
     */
    public static boolean isMediaStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Decodes only the header, so no pixel memory is used; the returned options carry outWidth and
     * outHeight, and inJustDecodeBounds is reset to false so a caller can pass the same object to
     * a full decode, for example after setting inSampleSize.
     */
    public static BitmapFactory.Options getBitmapOptionFromPath(String imagePath) {
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, bmOptions);
        bmOptions.inJustDecodeBounds = false;
        return bmOptions;
    }

    /**
     * Returns a new list in the order set by ImageDirectoryPair's comparison; the caller's list is
     * left as it was.
     */
    public static ArrayList<ImageDirectoryModel> sortImageDirectoryModel(
            ArrayList<ImageDirectoryModel> imageDirectoryModels) {

        ImageDirectoryModel[] modelArray = new ImageDirectoryModel[imageDirectoryModels.size()];
        modelArray = imageDirectoryModels.toArray(modelArray);
        ImageDirectoryPair[] pairs = new ImageDirectoryPair[modelArray.length];
        for (int i = 0; i < modelArray.length; i++) {
            pairs[i] = new ImageDirectoryPair(modelArray[i]);
        }
        // Arrays.sort on objects is a stable sort, so models that compare equal keep their input
        // order.
        Arrays.sort(pairs);
        ArrayList<ImageDirectoryModel> imageDirectoryModelArrayList = new ArrayList<ImageDirectoryModel>();

        for (int i = 0; i < pairs.length; i++) {
            modelArray[i] = pairs[i].imageDirectoryModel;
            imageDirectoryModelArrayList.add(modelArray[i]);
        }
        return imageDirectoryModelArrayList;
    }

    /**
     * Lists the entries of one folder accepted by fileFilter, sorted by Pair's ordering, as
     * absolute paths. A null path, a missing folder or a plain file all give an empty list, since
     * listFiles then returns null.
     */
    public static ArrayList<String> getFilePathListFromDirectory(
            String directoryPath, FileFilter fileFilter, boolean isToSort) {
        ArrayList<String> filePathList = new ArrayList<>();
        if (directoryPath != null) {
            File directory = new File(directoryPath);
            File[] filesArray = directory.listFiles(fileFilter);
            if (filesArray != null) {
                Pair[] pairs = new Pair[filesArray.length];
                for (int i = 0; i < filesArray.length; i++) {
                    pairs[i] = new Pair(filesArray[i]);
                }
                // Sorting happens before names starting with a dot are dropped, so the list keeps
                // the sorted order of the remaining entries.
                Arrays.sort(pairs);
                for (int i = 0; i < pairs.length; i++) {
                    filesArray[i] = pairs[i].f;
                    // Names starting with a dot, such as ".nomedia", are left out of the result.
                    if (!(filesArray[i].getName().startsWith("."))) {
                        filePathList.add(filesArray[i].getAbsolutePath());
                    }
                }
            }
        } else {
            filePathList = new ArrayList<>();
        }

        return filePathList;
    }

    /**
     * Builds one model per entry of the hidden parent folder. A plain file among the entries still
     * becomes a model, with a count of 0, because listFiles on it returns null.
     */
    public static ArrayList<AudioDirectoryModel> getAllHiddenAudioDirectoryList(
            String parentDirectoryPath, Activity activity) {
        ArrayList<AudioDirectoryModel> audioDirectoryModelArrayList = new ArrayList<>();
        File parentDirectory = new File(parentDirectoryPath);
        if (parentDirectory.exists()) {
            File[] subDirectoryArray = parentDirectory.listFiles();
            DatabaseHandler databaseHandler = new DatabaseHandler(activity);
            if (subDirectoryArray != null) {
                for (File subDirectory : subDirectoryArray) {
                    AudioDirectoryModel model = new AudioDirectoryModel();
                    int totalItemCount = 0;
                    File[] audioFileArray = subDirectory.listFiles(audioFileFilter);
                    if (audioFileArray != null) {
                        totalItemCount = audioFileArray.length;
                        Collections.reverse(Arrays.asList(audioFileArray));
                    }

                    // The flag is keyed on the folder's name, the same name that hideFolder stores
                    // in the folders table, so renaming a hidden folder relies on renameFolder
                    // updating that row.
                    if (databaseHandler.isDirectoryOriginalPathAvailable(subDirectory.getName())) {
                        model.setOriginalPathAvailable(true);
                    } else {
                        model.setOriginalPathAvailable(false);
                    }
                    model.setDirectoryName(subDirectory.getName());
                    model.setDirectoryPath(subDirectory.getAbsolutePath());
                    model.setTotalItemCount(totalItemCount);
                    audioDirectoryModelArrayList.add(model);
                }
            }
            databaseHandler.close();
        }


        return audioDirectoryModelArrayList;
    }

    /**
     * Unlike the media listings, the count here uses no filter, so every entry of the subfolder is
     * counted, nested folders included.
     */
    public static ArrayList<FileDirectoryModel> getAllHiddenFileDirectoryList(
            String parentDirectoryPath, Activity activity) {
        ArrayList<FileDirectoryModel> fileDirectoryModelArrayList = new ArrayList<>();
        File parentDirectory = new File(parentDirectoryPath);
        if (parentDirectory.exists()) {
            File[] subDirectoryArray = parentDirectory.listFiles();
            DatabaseHandler databaseHandler = new DatabaseHandler(activity);
            if (subDirectoryArray != null) {
                for (File subDirectory : subDirectoryArray) {

                    FileDirectoryModel fileDirectoryModel = new FileDirectoryModel();
                    int totalItemCount = 0;
                    File[] fileArray = subDirectory.listFiles();
                    if (fileArray != null) {
                        totalItemCount = fileArray.length;
                    }

                    // Same lookup by folder name as in the audio listing, telling the unhide
                    // dialog whether it can offer the original location.
                    if (databaseHandler.isDirectoryOriginalPathAvailable(subDirectory.getName())) {
                        fileDirectoryModel.setOriginalPathAvailable(true);
                    } else {
                        fileDirectoryModel.setOriginalPathAvailable(false);
                    }
                    fileDirectoryModel.setDirectoryName(subDirectory.getName());
                    fileDirectoryModel.setDirectoryPath(subDirectory.getAbsolutePath());
                    fileDirectoryModel.setTotalItemCount(totalItemCount);
                    fileDirectoryModelArrayList.add(fileDirectoryModel);
                }
            }
        }

        return fileDirectoryModelArrayList;
    }

    /**
     * Same walk as the audio listing, plus up to four cover paths taken from the images found in
     * each subfolder.
     */
    public static ArrayList<ImageDirectoryModel> getAllHiddenImageDirectoryList(
            String parentDirectoryPath, Activity activity) {
        ArrayList<ImageDirectoryModel> imageDirectoryModelList = new ArrayList<>();
        File parentDirectory = new File(parentDirectoryPath);
        if (parentDirectory.exists()) {
            File[] subDirectoryArray = parentDirectory.listFiles();
            DatabaseHandler databaseHandler = new DatabaseHandler(activity);
            if (subDirectoryArray != null) {
                for (File subDirectory : subDirectoryArray) {

                    ImageDirectoryModel model = new ImageDirectoryModel();
                    int totalItemCount = 0;
                    File[] imageFileArray = subDirectory.listFiles(imageFileFilter);
                    if (imageFileArray != null) {
                        totalItemCount = imageFileArray.length;
                        // The count includes every filter match, while covers skip directories, so
                        // a folder can report more items than it has cover images.
                        int imageIndex = 0;
                        // Reverses the listing order before picking covers; with a listing a, b,
                        // c, d, e, f the covers become f, e, d and c.
                        Collections.reverse(Arrays.asList(imageFileArray));
                        for (File itemFile : imageFileArray) {
                            if (!itemFile.isDirectory()) {
                                if (imageIndex == 0) {
                                    model.setFirstImagePath(itemFile.getAbsolutePath());
                                } else if (imageIndex == 1) {
                                    model.setSecondImagePath(itemFile.getAbsolutePath());
                                } else if (imageIndex == 2) {
                                    model.setThirdImagePath(itemFile.getAbsolutePath());
                                } else if (imageIndex == 3) {
                                    model.setFourthImagePath(itemFile.getAbsolutePath());
                                } else {
                                    // Stops after the fourth cover, so the rest of the array is
                                    // not visited.
                                    break;
                                }
                                imageIndex++;
                            }
                        }
                    }

                    if (databaseHandler.isDirectoryOriginalPathAvailable(subDirectory.getName())) {
                        model.setOriginalPathAvailable(true);
                    } else {
                        model.setOriginalPathAvailable(false);
                    }
                    model.setDirectoryName(subDirectory.getName());
                    model.setDirectoryPath(subDirectory.getAbsolutePath());
                    model.setTotalItemCount(totalItemCount);
                    imageDirectoryModelList.add(model);
                }
            }
            databaseHandler.close();
        }

        return imageDirectoryModelList;
    }

    /**
     * Same walk as getAllHiddenAudioDirectoryList, counting files that videoFileFilter accepts.
     */
    public static ArrayList<VideoDirectoryModel> getAllHiddenVideoDirectoryList(
            String parentDirectoryPath, Activity activity) {
        ArrayList<VideoDirectoryModel> videoDirectoryModelList = new ArrayList<>();
        File parentDirectory = new File(parentDirectoryPath);
        DatabaseHandler databaseHandler = new DatabaseHandler(activity);
        if (parentDirectory.exists()) {

            File[] subDirectoryArray = parentDirectory.listFiles();
            if (subDirectoryArray != null) {
                for (File subDirectory : subDirectoryArray) {
                    VideoDirectoryModel model = new VideoDirectoryModel();
                    int totalItemCount = 0;
                    File[] videoFileArray = subDirectory.listFiles(videoFileFilter);
                    if (videoFileArray != null) {
                        totalItemCount = videoFileArray.length;
                        Collections.reverse(Arrays.asList(videoFileArray));
                    }

                    if (databaseHandler.isDirectoryOriginalPathAvailable(subDirectory.getName())) {
                        model.setOriginalPathAvailable(true);
                    } else {
                        model.setOriginalPathAvailable(false);
                    }
                    model.setDirectoryName(subDirectory.getName());
                    model.setDirectoryPath(subDirectory.getAbsolutePath());
                    model.setTotalItemCount(totalItemCount);
                    videoDirectoryModelList.add(model);
                }
            }
            databaseHandler.close();
        }


        return videoDirectoryModelList;
    }

    /**
     * Groups media store audio rows by the folder that holds each file and returns one model per
     * folder, in the order those folders first appear in the cursor.
     */
    public static ArrayList<AudioDirectoryModel> getAllMainAudioDirectoryList(Activity activity) {
        ArrayList<AudioDirectoryModel> audioDirectoryModelArrayList = new ArrayList<>();
        ArrayList<String> parentDirectories = new ArrayList<>();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String projection[] = {MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA};
        ContentResolver resolver = activity.getContentResolver();
        // Prefixing the first column with "DISTINCT " places the keyword right after SELECT in the
        // query the provider builds, so repeated rows collapse; rows come back sorted by display
        // name.
        Cursor cursor = resolver.query(uri, new String[]{"DISTINCT " + MediaStore.Audio.Media._ID, projection[0], projection[1]}, null, null, projection[0]);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                File file = new File(path);
                // The folder is derived from the DATA path; two tracks in the same folder give the
                // same directoryPath and share one model.
                File parent = file.getParentFile();

                String directoryPath = parent.getAbsolutePath();

                // Only the first row for a folder creates a model; later rows for the same folder
                // are skipped through parentDirectories.
                if (!parentDirectories.contains(directoryPath)) {
                    AudioDirectoryModel audioDirectoryModel = new AudioDirectoryModel();
                    audioDirectoryModel.setDirectoryName(parent.getName());
                    audioDirectoryModel.setDirectoryPath(directoryPath);

                    // The count comes from the folder on disk, not from the media store, so files
                    // the store does not know about are counted too. If the folder is missing, no
                    // count is set.
                    if (parent.exists()) {
                        File[] audioFileArray = parent.listFiles(audioFileFilter);
                        if (audioFileArray != null) {
                            audioDirectoryModel.setTotalItemCount(audioFileArray.length);
                        }
                    }
                    audioDirectoryModelArrayList.add(audioDirectoryModel);
                    parentDirectories.add(directoryPath);
                }
            }
            cursor.close();
        }
        return audioDirectoryModelArrayList;
    }

    /**
     * Builds one model per media store image bucket, using a second query per bucket to find the
     * folder that holds its images on disk.
     */
    public static ArrayList<ImageDirectoryModel> getAllGalleryImagesDirectoryList(Activity activity) {
        ArrayList<ImageDirectoryModel> imageDirectoryModelList = new ArrayList<>();
        // The "DISTINCT " prefix yields one row per bucket id and display name, sorted by display
        // name.
        String[] projection = {"DISTINCT " + MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
        Cursor initialCursor = activity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
        if (initialCursor != null && initialCursor.getCount() > 0) {
            initialCursor.moveToFirst();
            do {
                String directoryName = initialCursor.getString(initialCursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)).trim();
                String bucketId = initialCursor.getString(initialCursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID)).trim();
                ImageDirectoryModel model = new ImageDirectoryModel();
                model.setDirectoryName(directoryName);
                // A placeholder path of storage root plus bucket name; it is replaced once the
                // real folder of an image in the bucket is known.
                String bucketDirectory = MainUtility.getExternalStoragePath() + File.separator + directoryName;
                model.setDirectoryPath(bucketDirectory);
                model.setTotalItemCount(0);
                String whereClause = MediaStore.Images.ImageColumns.BUCKET_ID + " = \"" + bucketId + "\"";
                // Appending LIMIT 1 to the sort order makes the provider's query return a single
                // row, the image with the earliest date taken.
                String order = MediaStore.Images.ImageColumns.DATE_TAKEN + " ASC " + "LIMIT 1";
                Cursor cursor = activity.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA}, whereClause, null,
                        order);
                // A bucket whose image query returns no row is left out of the result.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String columnName = MediaStore.Images.Media.DATA;
                    String filePath = cursor.getString(cursor.getColumnIndex(columnName));
                    // The bucket's real folder is the parent of that one image path; for
                    // "/storage/x/DCIM/Camera/a.jpg" it is "/storage/x/DCIM/Camera".
                    String parentPath = new File(filePath).getParent();
                    model.setDirectoryPath(parentPath);
                    File parentDirectory = new File(parentPath);
                    if (parentDirectory.exists()) {
                        File[] imageFileArray = parentDirectory.listFiles(imageFileFilter);
                        if (imageFileArray != null) {
                            model.setTotalItemCount(imageFileArray.length);
                            int imageIndex = 0;
                            // Count and covers come from the disk listing with imageFileFilter, as
                            // in the hidden image listing, but without skipping directories.
                            Collections.reverse(Arrays.asList(imageFileArray));
                            for (File imageFile : imageFileArray) {
                                if (imageIndex == 0) {
                                    model.setFirstImagePath(imageFile.getAbsolutePath());
                                } else if (imageIndex == 1) {
                                    model.setSecondImagePath(imageFile.getAbsolutePath());
                                } else if (imageIndex == 2) {
                                    model.setThirdImagePath(imageFile.getAbsolutePath());
                                } else if (imageIndex == 3) {
                                    model.setFourthImagePath(imageFile.getAbsolutePath());
                                } else {
                                    break;
                                }
                                imageIndex++;
                            }
                        }
                    }
                    cursor.close();
                    imageDirectoryModelList.add(model);
                }
            } while (initialCursor.moveToNext());
            initialCursor.close();
        }
        return imageDirectoryModelList;
    }

    /**
     * Returns the DATA path of every image the media store holds on external storage, newest date
     * taken first.
     */
    public static ArrayList<String> getAllGalleryImagePathList(Activity activity) {
        ArrayList<String> allImagesPath = new ArrayList<>();
        String orderBy = MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC";
        Cursor initialCursor = MediaStore.Images.Media.query(
                activity.getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projectionPhotos, "", null, orderBy);
        // The count check stops moveToFirst and the do-while from reading a row in an empty
        // cursor.
        if (initialCursor != null && initialCursor.getCount() > 0) {
            initialCursor.moveToFirst();
            do {
                String columnName = MediaStore.Images.Media.DATA;
                allImagesPath.add(initialCursor.getString(initialCursor.getColumnIndex(columnName)));
            } while (initialCursor.moveToNext());
            initialCursor.close();
        }
        return allImagesPath;
    }

    /**
     * Returns the DATA path of every external video row, newest date taken first.
     */
    public static ArrayList<String> getAllGalleryVideoPathList(Activity activity) {
        ArrayList<String> allVideosPath = new ArrayList<>();
        String orderBy = MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC";
        Cursor initialCursor = activity.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projectionVideos, "", null, orderBy);
        if (initialCursor != null && initialCursor.getCount() > 0) {
            initialCursor.moveToFirst();
            do {
                String columnName = MediaStore.Video.Media.DATA;
                String videoPath = initialCursor.getString(initialCursor.getColumnIndex(columnName));
                allVideosPath.add(videoPath);
            } while (initialCursor.moveToNext());
            initialCursor.close();
        }
        return allVideosPath;
    }

    /**
     * Returns the ids of the media store videos in one bucket; the bucket id usually comes from a
     * model built by getAllGalleryVideoDirectoryList.
     */
    public static ArrayList<String> getVideoIDListFromDirectory(Activity activity, String bucketID) {
        ArrayList<String> videoIDs = new ArrayList<>();
        String[] projection = new String[]{"DISTINCT " + MediaStore.Video.VideoColumns._ID};
        // The id is placed into the clause without quotes, so bucketID must be a plain number
        // string.
        String selectionClause = "bucket_id=" + bucketID;
        ContentResolver contentResolver = activity.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                selectionClause, null, "bucket_display_name");
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String videoID = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID));
                videoIDs.add(videoID);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return videoIDs;
    }

    /**
     * Works like getAllGalleryImagesDirectoryList for videos, but keeps the bucket id on each
     * model and sets no covers.
     */
    public static ArrayList<VideoDirectoryModel> getAllGalleryVideoDirectoryList(Activity activity) {
        ArrayList<VideoDirectoryModel> videoDirectoryModelList = new ArrayList<VideoDirectoryModel>();
        Cursor initialCursor = activity.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"DISTINCT bucket_id", "bucket_display_name"}, null, null,
                "bucket_display_name");
        if (initialCursor != null && initialCursor.getCount() > 0) {
            initialCursor.moveToFirst();
            do {
                String directoryName = initialCursor.getString(
                        initialCursor.getColumnIndex("bucket_display_name")).trim();
                String bucketId = initialCursor.getString(initialCursor
                        .getColumnIndex("bucket_id")).trim();
                VideoDirectoryModel model = new VideoDirectoryModel();
                model.setDirectoryName(directoryName);
                // Stored so getVideoIDListFromDirectory can later fetch the bucket's video ids.
                model.setBucketID(bucketId);
                Log.d(TAG, bucketId);
                String bucketDirectory = MainUtility.getExternalStoragePath()
                        + File.separator + directoryName;
                model.setDirectoryPath(bucketDirectory);
                model.setTotalItemCount(0);
                String whereclause = "bucket_id = \"" + bucketId + "\"";
                Cursor cursor = activity.getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.MediaColumns.DATA}, whereclause, null,
                        MediaStore.Video.VideoColumns.DATE_TAKEN + " ASC " + "LIMIT 1");
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String filePath = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Video.Media.DATA));
                    String parentPath = new File(filePath).getParent();
                    model.setDirectoryPath(parentPath);
                    File parentDirectory = new File(parentPath);
                    if (parentDirectory.exists()) {
                        File[] videoFileArray = parentDirectory
                                .listFiles(videoFileFilter);
                        if (videoFileArray != null) {
                            model.setTotalItemCount(videoFileArray.length);
                        }
                    }
                    cursor.close();
                    videoDirectoryModelList.add(model);
                }
            } while (initialCursor.moveToNext());
            initialCursor.close();
        }
        return videoDirectoryModelList;
    }

    /*This Method Is Used To Hide All Type Of Media Files At A Time*/
    public static void hideMediaFilesThread(final Activity activity, final String parentDirectory,
                                            final ArrayList<String> filePathList, final Handler handler) {

        // Shown from the calling thread, which must be the UI thread; the same dialog is handed to
        // hideMediaFiles so it can update its text while the worker runs.
        final ProgressDialog pd = ProgressDialog.show(activity, "",
                activity.getString(R.string.loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = false;
                try {
                    // IOException reaches here only from closing a channel on the copy path; it
                    // turns into a false result.
                    isSuccess = hideMediaFiles(activity, parentDirectory, filePathList, pd);


                } catch (IOException aE) {
                    isSuccess = false;
                    Log.e(TAG, aE.toString());
                }

                // The dialog is dismissed before the result is posted, so the handler's refresh
                // runs without it on screen.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                Message msg = Message.obtain();
                if (isSuccess) {
                    msg.what = 0;
                }
                // Autoboxed into a Boolean; receivers read the outcome from obj.
                msg.obj = isSuccess;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /*This Method Is Used To Record The Files Of A Hidden Folder In The Database On A Background Thread*/
    public static void hideMediaFilesThreadForFolder(final Activity activity, final String parentDirectory,
                                                     final ArrayList<String> filePathList, final Handler handler) {

        // Same worker pattern as hideMediaFilesThread, used when the files do not need to move but
        // their records must be written.
        final ProgressDialog pd = ProgressDialog.show(activity, "",
                activity.getString(R.string.loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // hideMediaFilesForFolder has no false return, so the handler receives true unless
                // a runtime exception ends the thread first.
                boolean isSuccess = hideMediaFilesForFolder(activity, filePathList, parentDirectory, pd);


                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = isSuccess;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Records each file as hidden under directoryPath and removes its media store rows, without
     * reading, moving or copying the file.
     */
    public static boolean hideMediaFilesForFolder(final Activity activity,
                                                  ArrayList<String> filePathList, String directoryPath,
                                                  final ProgressDialog pd) {

        DatabaseHandler db = new DatabaseHandler(activity);
        ArrayList<String> existFileNameList = db.getFileNamesList();
        fileCount = 0;
        for (String itemPath : filePathList) {
            File file = new File(itemPath);
            String fileName = file.getName();
            Log.d(TAG, "HideMediaFilesForFolder BeforeRename " + fileName);
            // Renames until the name is unused; "a.jpg" taken could become "a4821.jpg", and the
            // loop runs again if that is taken too.
            while (existFileNameList.contains(fileName)) {
                fileName = getNewFileNameFromCurrentFileName(fileName);
            }
            Log.d(TAG, "HideMediaFilesForFolder AfterRename " + fileName);
            File toFile = new File(directoryPath, fileName);
            db.insertIntoFilesTable(toFile.getName(), itemPath, toFile.getAbsolutePath());
            ContentResolver contentResolver = activity.getContentResolver();
            // The file's type is not known here, so a delete is sent to all three tables; doubling
            // each apostrophe keeps the SQL literal whole, e.g. "it's.jpg" becomes 'it''s.jpg'.
            contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + "='" + itemPath.replaceAll("'", "''") + "'", null);
            contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.AudioColumns.DATA + "='" + itemPath.replaceAll("'", "''") + "'", null);
            contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.VideoColumns.DATA + "='" + itemPath.replaceAll("'", "''") + "'", null);
            fileCount++;
            // The Runnable reads fileCount when it runs, so the text may show a later count than
            // the one at posting time.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pd.setMessage(activity.getString(R.string.hide_files) + " "
                            + fileCount + "/" + filePathList.size());
                }
            });
        }
        db.close();
        return true;
    }

    /**
     * Moves each file into parentDirectory under a name unused in the database, records it, and
     * drops its media store rows. Rename is tried first, with a byte copy as fallback. Returns
     * false and stops the batch at the first file that cannot be copied.
     */
    public static boolean hideMediaFiles(final Activity activity, String parentDirectory, ArrayList<String> filePathList, final ProgressDialog pd)
            throws IOException {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        DatabaseHandler db = new DatabaseHandler(activity);
        ArrayList<String> existFileNameList = db.getFileNamesList();
        fileCount = 0;
        for (String itemPath : filePathList) {
            File file = new File(itemPath);
            String fileName = file.getName();
            // Names come from the database list as well as names given earlier in this batch,
            // which are added after each successful move.
            while (existFileNameList.contains(fileName)) {
                fileName = getNewFileNameFromCurrentFileName(fileName);
            }
            File toFile = new File(parentDirectory, fileName);
            // File.renameTo returns false when the move cannot be done in place, for example
            // between storage volumes; the else branch then copies the bytes instead.
            if(file.renameTo(toFile)) {

                // Adding the name here makes later files in the same batch avoid it, even before
                // the database list is read again.
                existFileNameList.add(fileName);
                Log.d("MediaUtility ",itemPath+"  "+toFile.getAbsolutePath());
                db.insertIntoFilesTable(fileName, itemPath, toFile.getAbsolutePath());
                ContentResolver contentResolver = activity.getContentResolver();
                contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + "='" + itemPath.replaceAll("'", "''") + "'", null);
                contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.VideoColumns.DATA + "='" + itemPath.replaceAll("'", "''") + "'", null);
                contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.AudioColumns.DATA + "='" + itemPath.replaceAll("'", "''") + "'", null);
                fileCount++;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.setMessage(activity.getString(R.string.hide_files) + " "
                                + fileCount + "/" + filePathList.size());
                    }
                });
            }
            else {
                try {

                    // The destination is opened, created or truncated, before any row is written,
                    // so an open failure leaves the database untouched.
                    inChannel = new FileInputStream(file).getChannel();
                    outChannel = new FileOutputStream(toFile).getChannel();


                    // The record is written before the bytes move; the catch below removes it if
                    // the transfer fails.
                    existFileNameList.add(fileName);
                    Log.d("MediaUtility ","External "+itemPath+"  "+toFile.getAbsolutePath());
                    db.insertIntoFilesTable(fileName, itemPath, toFile.getAbsolutePath());
                    ContentResolver contentResolver = activity.getContentResolver();
                    contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + "='" + itemPath.replaceAll("'", "''") + "'", null);
                    contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.VideoColumns.DATA + "='" + itemPath.replaceAll("'", "''") + "'", null);
                    contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.AudioColumns.DATA + "='" + itemPath.replaceAll("'", "''") + "'", null);
                    fileCount++;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.setMessage(activity.getString(R.string.hide_files) + " "
                                    + fileCount + "/" + filePathList.size());
                        }
                    });
                } catch (FileNotFoundException fileNotFound) {
                    // A source or destination that cannot be opened ends the whole batch with false.
                    Log.e(TAG, fileNotFound.toString());
                    if (inChannel != null) {
                        inChannel.close();
                    }
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                    return false;
                }
                // Tracks whether transferTo returned without an exception; the finally block uses
                // it to decide which of the two files to delete.
                boolean isCopied = false;
                try {
                    inChannel.transferTo(0, inChannel.size(), outChannel);
                    isCopied = true;
                } catch (Exception ioe) {
                    Log.e(TAG, "Exception " + ioe.toString());
                    // The source stays where it is, so its row and the partial copy go.
                    db.deleteFromFilesTable(toFile.getAbsolutePath());
                    db.close();
                    return false;
                } finally {


                    // Both channels are closed before any delete, so neither file is still open
                    // when it is removed.
                    if (inChannel != null) {
                        inChannel.close();
                    }
                    if (outChannel != null) {
                        outChannel.close();
                    }
                    // After a failed copy the partial destination is deleted; after a good copy
                    // the source is deleted, and a failed delete is only logged, leaving two
                    // copies.
                    if (!isCopied) {
                        toFile.delete();
                    } else if (file.delete()) {
                        Log.d(TAG, "File successfully Deleted " + file.getAbsolutePath());
                    } else {
                        Log.d(TAG, "File delete fail " + file.getAbsolutePath());
                    }

                }
            }
        }
        // Reached only when every file was moved or copied; each failure path returns earlier.
        db.close();
        return true;
    }


    /**
     * Shows a dialog for a new folder name and creates the folder under parentDirectory. The path
     * is built by plain concatenation, so parentDirectory must end with a separator: "/a/b/" plus
     * "X" gives "/a/b/X".
     */
    public static void createNewFolder(final Activity activity, final String parentDirectory, final Handler handler) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.dialogLight) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.actionTextColor(R.color.colorPrimary);
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                TextInputLayout textInputCreateFolderName = (TextInputLayout) dialog.
                        findViewById(R.id.textInputCreateFolderName);
                final EditText etFolderName = textInputCreateFolderName.getEditText();
                final Button btnPositive = (Button) dialog.findViewById(Dialog.ACTION_POSITIVE);
                // Validation is attached only when both the text field and the OK button exist in
                // the built dialog.
                if (etFolderName != null && btnPositive != null) {
                    setFolderNameValidation(activity, textInputCreateFolderName, etFolderName, btnPositive);
                }
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                TextInputLayout textInputCreateFolderName = (TextInputLayout) fragment.getDialog().
                        findViewById(R.id.textInputCreateFolderName);
                EditText etFolderName = textInputCreateFolderName.getEditText();
                if (etFolderName != null) {
                    String folderName = etFolderName.getText().toString().trim();
                    // Blank names are caught here on OK, since the text watcher only checks for
                    // forbidden characters.
                    if (folderName.isEmpty()) {
                        textInputCreateFolderName.setError(activity.getString(R.string.folder_name_can_not_blank));
                        textInputCreateFolderName.setErrorEnabled(true);
                    } else {
                        textInputCreateFolderName.setErrorEnabled(false);
                        File file = new File(parentDirectory + folderName);
                        // An existing folder keeps the dialog open with an error, so the user can
                        // try another name without reopening it.
                        if (file.exists()) {
                            textInputCreateFolderName.setError(activity.getString(R.string.folder_already_exists_please_choose_a_different_name));
                            textInputCreateFolderName.setErrorEnabled(true);
                        } else {
                            // mkdirs also creates any missing parent folders.
                            boolean isFolderCreated = file.mkdirs();
                            if (isFolderCreated) {
                                MainUtility.showToast(activity, activity.getString(R.string.folder_created_successfully));
                            } else {
                                MainUtility.showToast(activity, activity.getString(R.string.error_creating_folder_please_try_again));
                            }
                            // Sent whether or not creation worked, so the caller refreshes its
                            // list either way before the dialog closes.
                            handler.sendEmptyMessage(0);
                            fragment.dismiss();
                        }
                    }
                }
            }
        };
        builder.title(activity.getString(R.string.create_folder))
                .positiveAction(activity.getString(R.string.ok))
                .negativeAction(activity.getString(R.string.cancel))
                .contentView(R.layout.dialog_create_folder);
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(((AppCompatActivity) activity).getSupportFragmentManager(), null);
    }

    /**
     * Shows a dialog prefilled with the folder's current name and renames it within the same
     * parent; File(parent, name) inserts the separator, so no trailing one is needed here.
     */
    public static void renameFolder(final Activity activity, String renameDirectoryPath, final Handler handler) {
        File currentRenameFile = new File(renameDirectoryPath);
        final String parentDirectory = currentRenameFile.getParent();
        final String currentFolderName = currentRenameFile.getName();
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.dialogLight) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.actionTextColor(R.color.colorPrimary);
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                TextInputLayout textInputCreateFolderName = (TextInputLayout) dialog.
                        findViewById(R.id.textInputCreateFolderName);
                final EditText etFolderName = textInputCreateFolderName.getEditText();
                final Button btnPositive = (Button) dialog.findViewById(Dialog.ACTION_POSITIVE);
                if (etFolderName != null) {
                    // The name is set before the watcher is attached, so the prefilled text is not
                    // checked until the user edits it.
                    etFolderName.setText(currentFolderName);
                    if (btnPositive != null) {
                        setFolderNameValidation(activity, textInputCreateFolderName, etFolderName, btnPositive);
                    }
                }
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                TextInputLayout textInputCreateFolderName = (TextInputLayout) fragment.getDialog().
                        findViewById(R.id.textInputCreateFolderName);
                EditText etFolderName = textInputCreateFolderName.getEditText();
                if (etFolderName != null) {
                    String newFolderName = etFolderName.getText().toString().trim();
                    if (newFolderName.isEmpty()) {
                        textInputCreateFolderName.setError(activity.getString(R.string.folder_name_can_not_blank));
                        textInputCreateFolderName.setErrorEnabled(true);
                    } else {
                        textInputCreateFolderName.setErrorEnabled(false);
                        // Checks the new name under the same parent; an existing folder, including
                        // the unchanged current name, keeps the dialog open with an error.
                        File file = new File(parentDirectory, newFolderName);
                        if (file.exists()) {
                            textInputCreateFolderName.setError(activity.getString(R.string.folder_already_exists_please_choose_a_different_name));
                            textInputCreateFolderName.setErrorEnabled(true);
                        } else {
                            File oldFile = new File(parentDirectory, currentFolderName);
                            String oldFolderName = oldFile.getName();
                            File newFile = new File(parentDirectory, newFolderName);
                            boolean isFolderRenamed = oldFile.renameTo(newFile);
                            if (isFolderRenamed) {
                                DatabaseHandler db = new DatabaseHandler(activity);
                                // The database is updated only after the rename succeeds: the
                                // folder row is renamed, then every stored hidden path under the
                                // old folder is rewritten to the new one.
                                db.renameFolder(oldFolderName, newFolderName);
                                db.renameHiddenFolderPath(oldFile.getAbsolutePath(), newFile.getAbsolutePath());
                                db.close();
                                MainUtility.showToast(activity, activity.getString(R.string.folder_renamed_successfully));
                            } else {
                                MainUtility.showToast(activity, activity.getString(R.string.error_renaming_folder_please_try_again));
                            }
                            // As in createNewFolder, the caller is told to refresh and the dialog
                            // closes whatever the outcome.
                            handler.sendEmptyMessage(0);
                            fragment.dismiss();
                        }
                    }
                }
            }
        };
        builder.title(activity.getString(R.string.rename_folder))
                .positiveAction(activity.getString(R.string.ok))
                .negativeAction(activity.getString(R.string.cancel))
                .contentView(R.layout.dialog_create_folder);
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(((AppCompatActivity) activity).getSupportFragmentManager(), null);
    }

    /**
     * Deletes a folder tree and its database rows. With a caller handler, the deletion waits
     * behind a confirmation dialog; with a null handler it runs at once and only a failure shows a
     * toast.
     */
    public static void deleteFolder(final Activity activity, final String folderPath, final Handler handler) {
        final File fileToDelete = new File(folderPath);
        // All the deleting happens in this callback, which acts only on what 0.
        final Handler myHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 0) {
                    // deleteRecursive removes file rows and the folder row as it goes, so the
                    // database changes even when the final delete fails.
                    if (deleteRecursive(fileToDelete, activity)) {
                        Log.d(TAG, "FolderDeleted Successfully " + folderPath);
                        if (handler != null) {
                            MainUtility.showToast(activity, activity.getString(R.string.deleted_successfully));
                        }
                    } else {
                        MainUtility.showToast(activity, activity.getString(R.string.error_in_deleting));
                    }
                    if (handler != null) {
                        handler.sendEmptyMessage(0);
                    }
                }
                return false;
            }
        });
        if (handler != null) {
            // The dialog is shown on MainActivity's instance, not on the activity passed in, while
            // the texts come from that activity.
            MainUtility.showAlertDialog(MainActivity.getInstance(), activity.getString(R.string.delete_folder),
                    String.format(activity.getString(R.string.confirm_delete_formatted_string), fileToDelete.getName()),
                    myHandler, 0);
        } else {
            // Without a caller handler there is no confirmation; the message triggers deletion
            // directly.
            myHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Asks where to unhide a whole hidden folder: the positive action moves it back to its
     * recorded location, and the negative action opens a screen to pick another one. Without a
     * recorded path only the second choice is offered.
     */
    public static void openUnHideDirectoryOptionDialog(final Activity activity, final String folderPath,
                                                       final String folderName, boolean isOriginalPathAvailable,
                                                       final FileFilter fileFilter, final Handler handler) {

        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.dialogLight) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.actionTextColor(R.color.colorPrimary);
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                CustomTextViewRobotoLight tvDialogUnHideItemCount = (CustomTextViewRobotoLight) dialog
                        .findViewById(R.id.tvDialogUnHideItemCount);
                // Shows the last path segment of folderName, so both a bare name and a full path
                // display the same way.
                tvDialogUnHideItemCount.setText(new File(folderName).getName());
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                DatabaseHandler databaseHandler = new DatabaseHandler(activity);
                // The recorded destination is read before the folder row is deleted, since that
                // row is where it comes from.
                String destinationFolderPath = databaseHandler.getFolderPathForName(new File(folderName).getName());
                databaseHandler.deleteFromFoldersTable(new File(folderPath).getName());
                databaseHandler.close();
                unHideFolder(activity, folderPath, destinationFolderPath, fileFilter, handler);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
                // Only MainActivity can start the picker; from any other activity the negative
                // action only closes the dialog. currentFragmentIndex 0 opens the image screen, 1
                // video and 2 audio; other values only log.
                if (activity instanceof MainActivity) {
                    Intent intent = null;
                    if (MainActivity.getInstance().currentFragmentIndex == 0) {
                        intent = new Intent(activity, ImageMainActivity.class);
                    } else if (MainActivity.getInstance().currentFragmentIndex == 2) {
                        intent = new Intent(activity, AudioMainActivity.class);
                    } else if (MainActivity.getInstance().currentFragmentIndex == 1) {
                        intent = new Intent(activity, VideoMainActivity.class);
                    }
                    if (intent != null) {
                        // The extras tell the started screen that a whole folder is being unhidden
                        // and which folder it is.
                        intent.putExtra("IsFolderHide", true);
                        intent.putExtra("FolderToUnhide", folderPath);
                        activity.startActivity(intent);
                    } else {
                        Log.e(TAG, "Something went wrong");
                    }
                }
            }
        };

        // Without an original path the dialog has no positive button, so the move-back branch
        // cannot run.
        if (isOriginalPathAvailable) {
            builder.positiveAction(activity.getString(R.string.to_original_path))
                    .negativeAction(activity.getString(R.string.to_new_path))
                    .contentView(R.layout.dialog_unhide_option);
        } else {
            builder.negativeAction(activity.getString(R.string.choose_path))
                    .contentView(R.layout.dialog_unhide_option);
        }

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(((AppCompatActivity) activity).getSupportFragmentManager(), null);
    }

    /**
     * Asks whether selected hidden files go back to their original paths or to a chosen folder,
     * showing how many files are selected.
     */
    public static void openUnHideOptionDialog(final Activity activity,
                                              final ArrayList<String> selectedItemPathList, final Handler handler) {

        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.dialogLight) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.actionTextColor(R.color.colorPrimary);
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                CustomTextViewRobotoLight tvDialogUnHideItemCount = (CustomTextViewRobotoLight) dialog
                        .findViewById(R.id.tvDialogUnHideItemCount);
                tvDialogUnHideItemCount.setText(String.format(activity.getString(R.string.item_count_formatted_string),
                        selectedItemPathList.size() + ""));
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // The original path is used only when every selected name is recorded; otherwise
                // the user is sent to choose a folder.
                if (checkForPathAvailability(activity, selectedItemPathList, handler)) {
                    Log.d(TAG, "PathAvailable");
                    // customPath null makes unHideSelectedFiles look up each file's original path;
                    // both flags false means plain files and no folder deletion.
                    MediaUtility.unHideSelectedFilesThread(activity, selectedItemPathList,
                            null, handler, false, false);
                } else {
                    openDialogToChooseSpecificPath(activity, selectedItemPathList);
                }
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
                selectCustomPathToUnHideMediaFiles(selectedItemPathList, activity);
            }
        };

        builder.positiveAction(activity.getString(R.string.to_original_path))
                .negativeAction(activity.getString(R.string.to_new_path))
                .contentView(R.layout.dialog_unhide_option);

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(((AppCompatActivity) activity).getSupportFragmentManager(), null);
    }

    /**
     * Fallback shown when some selected files have no recorded original path; its only action
     * leads to the folder picker.
     */
    public static void openDialogToChooseSpecificPath(final Activity activity,
                                                      final ArrayList<String> selectedItemPathList) {
        Log.d(TAG, "OpenDialogToChooseSpecificPath");
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.dialogLight) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.actionTextColor(R.color.colorPrimary);
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                CustomTextViewRobotoLight tvDialogUnHideItemCount = (CustomTextViewRobotoLight) dialog
                        .findViewById(R.id.tvDialogUnHideItemCount);
                tvDialogUnHideItemCount.setText(String.format(activity.getString(R.string.item_count_formatted_string),
                        selectedItemPathList.size() + ""));
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
                selectCustomPathToUnHideMediaFiles(selectedItemPathList, activity);
            }
        };

        builder.negativeAction(activity.getString(R.string.choose_path))
                .contentView(R.layout.dialog_choose_new_path_option);

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(((AppCompatActivity) activity).getSupportFragmentManager(), null);
    }

    /**
     * Opens the file manager screen inside the current media activity, passing the selected paths
     * under SELECTED_FILES_PATH. Any other activity type does nothing.
     */
    public static void selectCustomPathToUnHideMediaFiles(final ArrayList<String> selectedItemPathList, Activity activity) {
        if (activity instanceof ImageMainActivity) {
            FileManagerFragment fileManagerFragment = new FileManagerFragment();
            // The fragment is bound to the activity's singleton instance, which is also the one
            // that performs the replace.
            fileManagerFragment.baseActivity = ImageMainActivity.getInstance();
            Bundle bundle = new Bundle(1);
            bundle.putStringArrayList(MediaConstants.SELECTED_FILES_PATH, selectedItemPathList);
            ImageMainActivity.getInstance().replaceFragment(fileManagerFragment, bundle,
                    FileManagerFragment.class.getSimpleName(), true, true);
        } else if (activity instanceof AudioMainActivity) {
            FileManagerFragment fileManagerFragment = new FileManagerFragment();
            fileManagerFragment.baseActivity = AudioMainActivity.getInstance();
            Bundle bundle = new Bundle(1);
            bundle.putStringArrayList(MediaConstants.SELECTED_FILES_PATH, selectedItemPathList);
            AudioMainActivity.getInstance().replaceFragment(fileManagerFragment, bundle,
                    FileManagerFragment.class.getSimpleName(), true, true);
        } else if (activity instanceof VideoMainActivity) {
            FileManagerFragment fileManagerFragment = new FileManagerFragment();
            fileManagerFragment.baseActivity = VideoMainActivity.getInstance();
            Bundle bundle = new Bundle(1);
            bundle.putStringArrayList(MediaConstants.SELECTED_FILES_PATH, selectedItemPathList);
            VideoMainActivity.getInstance().replaceFragment(fileManagerFragment, bundle,
                    FileManagerFragment.class.getSimpleName(), true, true);
        } else if (activity instanceof FileMainActivity) {
            FileManagerFragment fileManagerFragment = new FileManagerFragment();
            fileManagerFragment.baseActivity = FileMainActivity.getInstance();
            Bundle bundle = new Bundle(1);
            bundle.putStringArrayList(MediaConstants.SELECTED_FILES_PATH, selectedItemPathList);
            FileMainActivity.getInstance().replaceFragment(fileManagerFragment, bundle,
                    FileManagerFragment.class.getSimpleName(), true, true);
        }
    }

    /**
     * Returns true only when every selected file's name is among the database's file names; an
     * empty selection returns true, and the first missing name returns false.
     */
    public static boolean checkForPathAvailability(Activity activity,
                                                   ArrayList<String> selectedItemPathList, Handler handler) {
        DatabaseHandler db = new DatabaseHandler(activity);
        ArrayList<String> existFileNameList = db.getFileNamesList();
        for (String itemPath : selectedItemPathList) {
            File fileToUnHide = new File(itemPath);
            // Apostrophes are stripped before the lookup, so "it's.jpg" is looked up as "its.jpg".
            if (!existFileNameList.contains(fileToUnHide.getName().replace("'", ""))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unhides files on a worker thread behind a progress dialog. With isFromFolderHide, the files
     * have already moved together with their folder, so only the database and the media scanner
     * are updated. Otherwise each file is moved to customPath, or to its recorded original path
     * when customPath is null. With wantToDeleteFolder, the parent folder of the first selected
     * file is deleted afterwards once every file has moved, so the list must not be empty then.
     */
    public static void unHideSelectedFilesThread(final Activity activity,
                                                 final ArrayList<String> selectedItemPathList,
                                                 final String customPath, final Handler handler,
                                                 final boolean isFromFolderHide, final boolean wantToDeleteFolder) {

        // Shown on the calling UI thread and passed to the chosen unhide method for progress text.
        final ProgressDialog pd = ProgressDialog.show(activity, "",
                activity.getString(R.string.loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = false;
                if (isFromFolderHide) {
                    // On this path the files have already moved with their folder, and customPath
                    // is their new folder.
                    isSuccess = unHideSelectedFilesForFolder(activity,
                            selectedItemPathList, customPath, pd);
                } else {
                    isSuccess = unHideSelectedFiles(activity, selectedItemPathList,
                            customPath, pd);
                    // Folder deletion is considered only after every file moved, so a failed file
                    // keeps the hidden folder.
                    if (wantToDeleteFolder && isSuccess) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "FolderToDelete " + new File(selectedItemPathList.get(0)).getParentFile().getAbsolutePath());
                                // The Handler is created inside the UI Runnable, so the recursive
                                // delete runs on the UI thread after this worker has posted it.
                                Handler myHandler = new Handler(new Handler.Callback() {
                                    @Override
                                    public boolean handleMessage(Message msg) {
                                        if (msg.what == 0) {
                                            if (deleteRecursive(new File(selectedItemPathList.get(0)).getParentFile(), activity)) {
                                                // After a successful delete the caller's handler
                                                // receives what 0 here as well as the result message
                                                // below, so it may refresh twice.
                                                handler.sendEmptyMessage(0);
                                            } else {
                                                Log.d(TAG, "Error to unHide folder delete");
                                            }
                                        }
                                        return false;
                                    }
                                });
                                myHandler.sendEmptyMessage(0);
                            }
                        });
                    }
                }

                // The dialog closes right after the delete is posted, which can be before that
                // delete has run.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = isSuccess;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Confirms and then deletes the selected files on a worker thread, posting a Boolean result
     * with what 0 to handler.
     */
    public static void openDeleteMediaFileDialog(final Activity activity,
                                                 final ArrayList<String> selectedItemPathList, final Handler handler) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.dialogLight) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.actionTextColor(R.color.colorPrimary);
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                CustomTextViewRobotoLight tvDialogDeleteItemCount = (CustomTextViewRobotoLight) dialog
                        .findViewById(R.id.tvDialogDeleteItemCount);
                tvDialogDeleteItemCount.setText(String
                        .format(activity.getString(R.string.item_count_formatted_string),
                                selectedItemPathList.size() + ""));
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                final ProgressDialog pd = ProgressDialog.show(activity, "",
                        activity.getString(R.string.loading));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the UI thread because deleteSelectedFiles performs file and
                        // database work for each path.
                        boolean isSuccess = deleteSelectedFiles(activity, selectedItemPathList);

                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = isSuccess;
                        handler.sendMessage(msg);
                    }
                }).start();
            }
        };

        builder.positiveAction(activity.getString(R.string.yes))
                .negativeAction(activity.getString(R.string.no))
                .contentView(R.layout.dialog_delete_media_file);

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(((AppCompatActivity) activity).getSupportFragmentManager(), null);
    }

    /**
     * Confirms with the folder's name in the message, then hides it through hideFolder.
     */
    public static void openHideFolderDialog(final Activity activity,
                                            final String destinationParentDirectoryPath, final String folderPath,
                                            final FileFilter fileFilter, final Handler handler) {

        final File directoryToHide = new File(folderPath);
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.dialogLight) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.actionTextColor(R.color.colorPrimary);
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // destinationParentDirectoryPath is joined to the folder name by concatenation in
                // hideFolder, so it must end with a separator.
                hideFolder(activity, destinationParentDirectoryPath,
                        folderPath, fileFilter, handler);
            }
        };

        builder.message(String
                .format(activity.getString(R.string.hide_folder_alert_msg),
                        directoryToHide.getName()))
                .positiveAction(activity.getString(R.string.yes))
                .negativeAction(activity.getString(R.string.no));

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(((AppCompatActivity) activity).getSupportFragmentManager(), null);
    }

    /**
     * Inserts a random number from 0 to 9999 before the last dot: "photo.jpg" may become
     * "photo4821.jpg". Callers loop until the result is unused, since one draw can repeat an
     * existing name.
     */
    private static String getNewFileNameFromCurrentFileName(String fileName) {
        int lastIndex = fileName.lastIndexOf(".");
        String newName;
        try {
            newName = fileName.substring(0, lastIndex)
                    + ((int) (Math.random() * 10000))
                    + fileName.substring(lastIndex);
        } catch (StringIndexOutOfBoundsException error) {
            // A name without a dot makes substring(0, -1) throw, so the number is appended
            // instead, in its double form with a fraction.
            newName = fileName + (Math.random() * 10000);
        }
        return newName;
    }

    /**
     * Deletes a file, or a folder depth first, and removes each child's files row by absolute path
     * and the folder's row by name. Each folder level opens and closes its own DatabaseHandler.
     */
    private static boolean deleteRecursive(File fileOrDirectory, Activity activity) {
        if (fileOrDirectory.isDirectory()) {
            DatabaseHandler db = new DatabaseHandler(activity);
            for (File child : fileOrDirectory.listFiles()) {
                // Children are emptied and deleted first, because File.delete fails on a folder
                // that still has entries.
                deleteRecursive(child, activity);
                db.deleteFromFilesTable(child.getAbsolutePath());
            }
            db.deleteFromFoldersTable(fileOrDirectory.getName());
            db.close();
        }

        // Only the result for this entry is returned; a child left behind keeps the folder
        // non-empty, and its delete then returns false.
        return fileOrDirectory.delete();
    }

    /**
     * Used after a whole folder was renamed into customPath: the files are already there, so each
     * one is only scanned at its new path and its row removed by its old hidden path. Always
     * returns true.
     */
    private static boolean unHideSelectedFilesForFolder(
            final Activity activity, ArrayList<String> selectedItemPathList,
            String customPath, final ProgressDialog pd) {
        DatabaseHandler db = new DatabaseHandler(activity);
        fileCount = 0;
        for (String itemPath : selectedItemPathList) {
            File fileToUnHide = new File(itemPath);
            // Paths in the list were gathered before the rename and still point at the old folder,
            // so the new path is rebuilt from customPath and the file name.
            File toFile = new File(customPath, fileToUnHide.getName());
            Log.d(TAG, "AddToMediaScanner " + toFile.getAbsolutePath());
            addFileEntryToMediaScanner(activity, toFile);
            db.deleteFromFilesTable(itemPath);
            fileCount++;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pd.setMessage(activity.getString(R.string.unhide_files) + " "
                            + fileCount + "/" + selectedItemPathList.size());
                }
            });
        }
        db.close();
        return true;
    }

    /**
     * Moves each selected hidden file out, to customPath or to its recorded original path, and
     * returns false if any file was skipped or failed. Rename is tried first, with a byte copy as
     * fallback, as in hideMediaFiles.
     */
    private static boolean unHideSelectedFiles(final Activity activity,
                                               ArrayList<String> selectedItemPathList,
                                               String customPath, final ProgressDialog pd) {
        boolean isUnHideAllFiles = true;
        DatabaseHandler db = new DatabaseHandler(activity);
        // Read once before the loop; recorded hidden paths are matched against each file's
        // absolute path, trimmed.
        ArrayList<String> hiddenFilePathList = db.getHiddenFilePathList();
        boolean hasCustomPath = customPath != null;
        Log.d(TAG, "hasCustomPath " + hasCustomPath);
        File toFile = null;
        fileCount = 0;
        for (String itemPath : selectedItemPathList) {
            File fileToUnHide = new File(itemPath);
            if (!hasCustomPath) {
                // A file counts as hidden only if its exact path is recorded; otherwise it has no
                // original path to go back to.
                if (hiddenFilePathList.contains(fileToUnHide.getAbsolutePath().trim())) {
                    toFile = new File(db.getOriginalFilePathForHiddenFilePath(fileToUnHide.getAbsolutePath()));
                    Log.d(TAG, "UnHideSelectedFiles ToFilePath " + toFile.getAbsolutePath());
                    File parentDirectory = toFile.getParentFile();
                    // The original folder may have been removed since hiding, so it is created
                    // again, parents included.
                    if (!parentDirectory.exists()) {
                        parentDirectory.mkdirs();
                    } else {
                        Log.d(TAG, "ParentDirectory " + parentDirectory.getAbsolutePath());
                    }
                } else {
                    isUnHideAllFiles = false;
                    // No original path is known, so this file is skipped
                    toFile = null;
                }
            } else {
                // With a custom folder every file keeps its current name there, subject to the
                // clash loop below.
                toFile = new File(customPath, fileToUnHide.getName());
            }
            if (toFile != null) {
                // A file already there keeps its place; the unhidden one takes a new name.
                while (toFile.exists()) {
                    // Only the name changes; "a.jpg" already present could land as "a731.jpg" in
                    // the same folder.
                    toFile = new File(toFile.getParent(), getNewFileNameFromCurrentFileName(toFile.getName()));
                }
                Log.d(TAG, "NewFilePath BeforeRename " + toFile.getAbsolutePath() + " customPath " + customPath);
                // The database row is removed only after the file is at its new path, so a failed
                // move leaves the file still recorded as hidden.
                boolean success = fileToUnHide.renameTo(toFile);
                Log.d(TAG, "NewFilePath AfterRename " + toFile.getAbsolutePath());
                if (success) {
                    // The scan makes the media store index the file again, undoing the row
                    // deletion done when it was hidden.
                    addFileEntryToMediaScanner(activity, toFile);
                    db.deleteFromFilesTable(itemPath);
                    fileCount++;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.setMessage(activity.getString(R.string.unhide_files) + " "
                                    + fileCount + "/" + selectedItemPathList.size());
                        }
                    });
                } else {
                    Log.d(TAG, "NewFilePath Fail" + toFile.getAbsolutePath());
                    Log.d(TAG, "CurrentFilePath " + fileToUnHide.getAbsolutePath());
                    FileChannel inChannel = null;
                    FileChannel outChannel = null;
                    boolean isCopied = false;
                    try {
                        // Both channels must open before the row is removed; an open failure
                        // leaves the row and the hidden file in place and marks the batch as not
                        // fully done.
                        inChannel = new FileInputStream(fileToUnHide).getChannel();
                        outChannel = new FileOutputStream(toFile).getChannel();
                        db.deleteFromFilesTable(itemPath);
                        addFileEntryToMediaScanner(activity, toFile);
                        fileCount++;

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pd.setMessage("Hide Images " + fileCount + "/" + selectedItemPathList.size());
                                Log.d(TAG, "Hide Images " + fileCount + "/" + selectedItemPathList.size());
                            }
                        });
                        inChannel.transferTo(0, inChannel.size(), outChannel);
                        isCopied = true;
                    } catch (Exception ioe) {
                        ioe.printStackTrace();
                        Log.e(TAG, ioe.toString());
                        isUnHideAllFiles = false;
                    } finally {
                        try {
                            if (inChannel != null) {
                                inChannel.close();
                            }
                            if (outChannel != null) {
                                outChannel.close();
                            }
                            // The hidden source is deleted only after a complete transfer; a
                            // failed delete is only logged.
                            if (isCopied) {

                                if (fileToUnHide.delete()) {
                                    Log.d(TAG, "Unhide File successfully Deleted "
                                            + fileToUnHide.getAbsolutePath());
                                } else {
                                    Log.d(TAG, "Unhide File delete fail "
                                            + fileToUnHide.getAbsolutePath());
                                }
                            }
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            Log.e(TAG, ex.toString());
                            isUnHideAllFiles = false;
                        }
                        db.close();
                    }
                }
            }
        }
        // isUnHideAllFiles stays true only if every file was moved, or copied without an
        // exception.
        db.close();
        return isUnHideAllFiles;
    }

    /**
     * Asks the system media scanner to index one path; a null type array lets the scanner work the
     * type out from the file, and the callback only logs.
     */
    private static void addFileEntryToMediaScanner(final Activity activity, File file) {
        MediaScannerConnection.scanFile(activity,
                new String[]{file.getAbsolutePath()}, null,
                new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {
                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.d(TAG, "AddMediaScannerSuccess");
                    }
                });
    }

    /**
     * Deletes every selected file, removing a file's row only when its delete succeeds. The loop
     * goes on after a failure; the return is false if any delete failed, and true for an empty
     * list.
     */
    private static boolean deleteSelectedFiles(Activity activity,
                                               ArrayList<String> selectedItemPathList) {
        boolean isDeleteAllFiles = true;
        DatabaseHandler db = new DatabaseHandler(activity);
        for (String itemPath : selectedItemPathList) {
            File fileToDelete = new File(itemPath);
            boolean success = fileToDelete.delete();
            if (success) {
                db.deleteFromFilesTable(itemPath);
            } else {
                isDeleteAllFiles = false;
            }
        }
        db.close();
        return isDeleteAllFiles;
    }

    /**
     * Reserves the error area, then checks each edit for characters that cannot appear in a folder
     * name, disabling OK while any is present.
     */
    private static void setFolderNameValidation(final Activity activity,
                                                final TextInputLayout textInputCreateFolderName,
                                                EditText etFolderName, final Button btnPositive) {
        // Enabling the error area with an empty text keeps its space, so the layout does not jump
        // when an error appears.
        textInputCreateFolderName.setErrorEnabled(true);
        textInputCreateFolderName.setError("");
        etFolderName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                // Rejects / \ ? % * : | " < >; "My:Photos" shows the error and disables OK, and
                // removing the colon enables it again. Blank names pass here and are caught on OK.
                if (str.contains("/") || str.contains("\\") || str.contains("?")
                        || str.contains("%") || str.contains("*") || str.contains(":")
                        || str.contains("|") || str.contains("\"") || str.contains("<")
                        || str.contains(">")) {

                    textInputCreateFolderName.setError(activity.getString(R.string.invalid_folder_name));
                    btnPositive.setEnabled(false);
                } else {
                    textInputCreateFolderName.setError("");
                    btnPositive.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Unhides a hidden folder into folderDestinationPath under the same folder name. If a folder
     * of that name already exists there, the files are moved into it one by one and the hidden
     * folder is deleted once all of them have moved. Otherwise the whole folder is renamed in one step, and only
     * the database and the media scanner are updated.
     */
    public static void unHideFolder(Activity activity, String folderCurrentPath,
                                    String folderDestinationPath, FileFilter fileFilter, Handler handler) {
        // The folder's own name is appended with a separator, so folderDestinationPath is a parent
        // without a trailing separator: "/sdcard/Pics" plus "Trip" gives "/sdcard/Pics/Trip".
        File destinationDirectory = new File(folderDestinationPath + File.separator + new File(folderCurrentPath).getName());
        // Read before any move, so the paths still point into the hidden folder. Only files
        // accepted by fileFilter and not starting with a dot are listed, so other files have no
        // row updated here.
        ArrayList<String> filePathList = getFilePathListFromDirectory(folderCurrentPath, fileFilter, true);
        // Merging into an existing folder moves files one by one and then deletes the emptied
        // hidden folder.
        if (destinationDirectory.exists()) {
            unHideSelectedFilesThread(activity, filePathList, destinationDirectory.getPath(), handler, false, true);
            Log.d(TAG, "unHideFolder FolderAlreadyExist MergeFiles");
        } else {
            File currentDirectory = new File(folderCurrentPath);
            // A rename moves the whole folder, including unlisted files; if it fails, nothing
            // moves and only a toast is shown.
            if (currentDirectory.renameTo(destinationDirectory)) {
                unHideSelectedFilesThread(activity, filePathList, destinationDirectory.getPath(), handler, true, false);
            } else {
                MainUtility.showToast(activity, activity.getString(R.string.error_moving_folder_please_try_again));
            }
        }
    }

    /**
     * Creates the hidden folder, records it, then moves the matching files into it on a worker
     * thread.
     */
    private static void hideFolder(Activity activity, String destinationParentDirectoryPath,
                                   String folderCurrentPath, FileFilter fileFilter, final Handler handler) {
        // Built by concatenation, so destinationParentDirectoryPath must end with a separator; an
        // existing folder of that name stops the hide with a toast.
        File destinationDirectory = new File(destinationParentDirectoryPath + new File(folderCurrentPath).getName());
        if (destinationDirectory.exists()) {
            MainUtility.showToast(activity, activity.getString(R.string.folder_already_exist));
        } else {
            // Collected before the new folder exists; files that fileFilter rejects, and dot-named
            // ones, stay in the original folder.
            ArrayList<String> filePathList = getFilePathListFromDirectory(folderCurrentPath, fileFilter, true);
            // mkdir creates only the last level, so the destination parent must already exist.
            if (destinationDirectory.mkdir()) {
                DatabaseHandler databaseHandler = new DatabaseHandler(activity);
                // Stores the hidden folder's name, the original parent path and the hidden parent
                // path; openUnHideDirectoryOptionDialog later reads the destination back by that
                // name.
                databaseHandler.insertIntoFoldersTable(destinationDirectory.getName(),
                        new File(folderCurrentPath).getParentFile().getAbsolutePath(),
                        destinationParentDirectoryPath);
                databaseHandler.close();
                // The worker moves each listed file into the new folder and reports the outcome to
                // handler.
                hideMediaFilesThread(activity, destinationDirectory.getAbsolutePath(), filePathList, handler);
            } else {
                MainUtility.showToast(activity, activity.getString(R.string.error_moving_folder_please_try_again));
            }
        }
    }

    /**
     * Sets the icon font from assets and shows the glyph string that getIconTextByExtension picks
     * for the name.
     */
    public static void setPrintViewIcon(PrintView printView, String fileName, Context context) {
        printView.setIconFont("fonts/fontawesome-webfont.ttf");
        printView.setIconText(context.getString(getIconTextByExtension(fileName)));
    }

    /**
     * Maps the part of the name from its last dot onward, case-insensitively, to a glyph string
     * id; unknown suffixes keep the plain file glyph. "report.PDF" gives icon_pdf_file, "a.tar.gz"
     * gives the plain glyph.
     */
    public static int getIconTextByExtension(String fileName) {
        int iconTextId = R.string.icon_simple_file;
        File file = new File(fileName);
        String extension;
        try {
            // A name without a dot makes substring(-1, ...) throw, and the plain glyph is
            // returned; a name like ".profile" yields the whole name as its suffix.
            extension = file.getName().substring(file.getName().lastIndexOf("."), file.getName().length());
        } catch (StringIndexOutOfBoundsException error) {
            return iconTextId;
        }

        // Groups and their order must match getIconColorByExtension so each glyph gets its
        // matching background colour.
        if (extension.equalsIgnoreCase(".doc")
                || extension.equalsIgnoreCase(".docx")
                || extension.equalsIgnoreCase(".rtf")) {
            iconTextId = R.string.icon_word_file;
        } else if (extension.equalsIgnoreCase(".ppt")
                || extension.equalsIgnoreCase(".pptx")
                || extension.equalsIgnoreCase(".pps")) {
            iconTextId = R.string.icon_powerpoint_file;
        } else if (extension.equalsIgnoreCase(".xls")
                || extension.equalsIgnoreCase(".xlsx")) {
            iconTextId = R.string.icon_excel_file;
        } else if (extension.equalsIgnoreCase(".mp3")
                || extension.equalsIgnoreCase(".aac")
                || extension.equalsIgnoreCase(".amr")
                || extension.equalsIgnoreCase(".mp2")
                || extension.equalsIgnoreCase(".ogg")
                || extension.equalsIgnoreCase(".wav")
                || extension.equalsIgnoreCase(".m4a")
                || extension.equalsIgnoreCase(".m4p")
                || extension.equalsIgnoreCase(".wma")) {
            iconTextId = R.string.icon_audio_file;
        } else if (extension.equalsIgnoreCase(".mp4")
                || extension.equalsIgnoreCase(".mkv")
                || extension.equalsIgnoreCase(".avi")
                || extension.equalsIgnoreCase(".mov")
                || extension.equalsIgnoreCase(".flv")
                || extension.equalsIgnoreCase(".webm")
                || extension.equalsIgnoreCase(".m4v")
                || extension.equalsIgnoreCase(".3gp")
                || extension.equalsIgnoreCase(".3g2")
                || extension.equalsIgnoreCase(".mpg")
                || extension.equalsIgnoreCase(".mpeg")
                || extension.equalsIgnoreCase(".wmv")
                || extension.equalsIgnoreCase(".rm")
                || extension.equalsIgnoreCase(".rmvb")) {
            iconTextId = R.string.icon_video_file;
        } else if (extension.equalsIgnoreCase(".jpg")
                || extension.equalsIgnoreCase(".jpeg")
                || extension.equalsIgnoreCase(".png")
                || extension.equalsIgnoreCase(".bmp")
                || extension.equalsIgnoreCase(".gif")
                || extension.equalsIgnoreCase(".psd")
                || extension.equalsIgnoreCase(".tiff")) {
            iconTextId = R.string.icon_image_file;
        } else if (extension.equalsIgnoreCase(".pdf")) {
            iconTextId = R.string.icon_pdf_file;
        } else if (extension.equalsIgnoreCase(".js")
                || extension.equalsIgnoreCase(".c#")
                || extension.equalsIgnoreCase(".cpp")
                || extension.equalsIgnoreCase(".c")
                || extension.equalsIgnoreCase(".java")
                || extension.equalsIgnoreCase(".cmd")
                || extension.equalsIgnoreCase(".bat")
                || extension.equalsIgnoreCase(".xml")
                || extension.equalsIgnoreCase(".html")
                || extension.equalsIgnoreCase(".json")) {
            iconTextId = R.string.icon_code_file;
        } else if (extension.equalsIgnoreCase(".txt")) {
            iconTextId = R.string.icon_text_file;
        } else if (extension.equalsIgnoreCase(".rar")) {
            iconTextId = R.string.icon_archive_file;
        } else if (extension.equalsIgnoreCase(".zip")) {
            iconTextId = R.string.icon_zip_file;
        }
        return iconTextId;
    }

    /**
     * Same suffix rules as getIconTextByExtension, returning a background colour id instead;
     * "song.mp3" gives the audio colour, a name without a dot gives the plain file colour.
     */
    public static int getIconColorByExtension(String fileName) {
        int iconColorId = R.color.icon_simple_file_background_color;
        File file = new File(fileName);
        String extension;
        try {
            // Same failure as in getIconTextByExtension: no dot means lastIndexOf is -1, the
            // substring throws and the default colour is returned.
            extension = file.getName().substring(file.getName().lastIndexOf("."), file.getName().length());
        } catch (StringIndexOutOfBoundsException error) {
            return iconColorId;
        }

        if (extension.equalsIgnoreCase(".doc")
                || extension.equalsIgnoreCase(".docx")
                || extension.equalsIgnoreCase(".rtf")) {
            iconColorId = R.color.icon_word_file_background_color;
        } else if (extension.equalsIgnoreCase(".ppt")
                || extension.equalsIgnoreCase(".pptx")
                || extension.equalsIgnoreCase(".pps")) {
            iconColorId = R.color.icon_powerpoint_file_background_color;
        } else if (extension.equalsIgnoreCase(".xls")
                || extension.equalsIgnoreCase(".xlsx")) {
            iconColorId = R.color.icon_excel_file_background_color;
        } else if (extension.equalsIgnoreCase(".mp3")
                || extension.equalsIgnoreCase(".aac")
                || extension.equalsIgnoreCase(".amr")
                || extension.equalsIgnoreCase(".mp2")
                || extension.equalsIgnoreCase(".ogg")
                || extension.equalsIgnoreCase(".wav")
                || extension.equalsIgnoreCase(".m4a")
                || extension.equalsIgnoreCase(".m4p")
                || extension.equalsIgnoreCase(".wma")) {
            iconColorId = R.color.icon_audio_file_background_color;
        } else if (extension.equalsIgnoreCase(".mp4")
                || extension.equalsIgnoreCase(".mkv")
                || extension.equalsIgnoreCase(".avi")
                || extension.equalsIgnoreCase(".mov")
                || extension.equalsIgnoreCase(".flv")
                || extension.equalsIgnoreCase(".webm")
                || extension.equalsIgnoreCase(".m4v")
                || extension.equalsIgnoreCase(".3gp")
                || extension.equalsIgnoreCase(".3g2")
                || extension.equalsIgnoreCase(".mpg")
                || extension.equalsIgnoreCase(".mpeg")
                || extension.equalsIgnoreCase(".wmv")
                || extension.equalsIgnoreCase(".rm")
                || extension.equalsIgnoreCase(".rmvb")) {
            iconColorId = R.color.icon_video_file_background_color;
        } else if (extension.equalsIgnoreCase(".jpg")
                || extension.equalsIgnoreCase(".jpeg")
                || extension.equalsIgnoreCase(".png")
                || extension.equalsIgnoreCase(".bmp")
                || extension.equalsIgnoreCase(".gif")
                || extension.equalsIgnoreCase(".psd")
                || extension.equalsIgnoreCase(".tiff")) {
            iconColorId = R.color.icon_image_file_background_color;
        } else if (extension.equalsIgnoreCase(".pdf")) {
            iconColorId = R.color.icon_pdf_file_background_color;
        } else if (extension.equalsIgnoreCase(".js")
                || extension.equalsIgnoreCase(".c#")
                || extension.equalsIgnoreCase(".cpp")
                || extension.equalsIgnoreCase(".c")
                || extension.equalsIgnoreCase(".java")
                || extension.equalsIgnoreCase(".cmd")
                || extension.equalsIgnoreCase(".bat")
                || extension.equalsIgnoreCase(".xml")
                || extension.equalsIgnoreCase(".html")
                || extension.equalsIgnoreCase(".json")) {
            iconColorId = R.color.icon_code_file_background_color;
        } else if (extension.equalsIgnoreCase(".txt")) {
            iconColorId = R.color.icon_text_file_background_color;
        } else if (extension.equalsIgnoreCase(".rar")) {
            iconColorId = R.color.icon_archive_file_bacground_color;
        } else if (extension.equalsIgnoreCase(".zip")) {
            iconColorId = R.color.icon_zip_file_background_color;
        }
        return iconColorId;
    }

    /**
     * Starts a viewer for the file through ACTION_VIEW, typing it by its extension; any exception,
     * including no app being able to handle it, ends in a toast.
     */
    public static void openMedia(String mediaPath, Activity activity)
    {
        try
        {
            Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW);
            File file = new File(mediaPath);
            // The extension is taken from the file URI string, then lower-cased so the mime lookup
            // finds "JPG" as "jpg".
            String extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
            extension = extension.toLowerCase();
            // An extension the map does not know gives a null type, and the intent is sent with
            // the URI alone.
            String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            myIntent.setDataAndType(Uri.fromFile(file),mimetype);
            activity.startActivity(myIntent);
        }
        catch (Exception e)
        {
            String data = e.getMessage();
            Log.e(TAG,data);
            Toast.makeText(activity, R.string.no_application_found,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads a folder cover through Glide, centre-cropped and decoded at the given size, with a
     * placeholder until it is ready.
     */
    public static void setImageForFolderView(Activity activity, String imagePath, ImageView ivImageListInflater,
                                             int imageWidth, int imageHeight) {
        Glide.with(activity).load(imagePath).centerCrop()
                .placeholder(R.drawable.nophotos)
                .crossFade().override(imageWidth, imageHeight).into(ivImageListInflater);
    }

    /**
     * Loads an image through Glide and, once it is ready, sizes view to match the ImageView's
     * laid-out size.
     */
    public static void setImageIntoImageView(final Activity activity, final String imagePath, final ImageView ivImageListInflater,
                                             int imageWidth, int imageHeight, final View view) {

        Glide.with(activity).load(imagePath).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String aImagePath, Target<GlideDrawable> target, boolean isFirstResource) {
                // Returning false lets Glide apply its default failure handling to the target.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable glideDrawable, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // A height of 0 means the ImageView has not been laid out yet, so view keeps its
                // size.
                if (view != null && ivImageListInflater.getHeight() > 0) {
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.height = ivImageListInflater.getHeight();
                    params.width = ivImageListInflater.getWidth();
                    view.setLayoutParams(params);
                }
                // Returning false lets Glide still place the image into the ImageView itself.
                return false;
            }
        }).centerCrop()
                .placeholder(R.drawable.image_placeholder).override(imageWidth, imageHeight).into(ivImageListInflater);

    }
}
