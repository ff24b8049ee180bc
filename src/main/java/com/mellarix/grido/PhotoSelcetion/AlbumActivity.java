/*
 * Shows the device's images in a grid with a slide-up album picker, and opens the cropping screen
 * for a tapped image. Once storage access is held, onResume starts LoadAlbum, which builds
 * albumList from MediaStore, and LoadAlbumImages, which fills imageList for the current album_id
 * and sets the grid adapter. The album-name button toggles the picker. When the list is down,
 * LoadAlbum runs again, shows the list it already built and slides it up. Picking an album runs
 * LoadAlbumImages, which slides the list back down. The listeners and tasks share buttonClickOn,
 * isAlbumListUp and album_id to keep these steps in order.
 */
package com.mellarix.grido.PhotoSelcetion;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mellarix.grido.BaseActivity;
import com.mellarix.grido.Camera.CameraActivity;
import com.mellarix.grido.Crop.CroppingActivity;
import com.mellarix.grido.R;
import com.mellarix.grido.Settings.AutoRatingDialog;
import com.mellarix.grido.Utils.PressedStateOnTouchListener;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AlbumActivity extends BaseActivity {

    /**
     * Id of the combined entry that LoadAlbum puts first in albumList; LoadAlbumImages compares
     * album_id to it with equals and, on a match, queries with no bucket filter.
     */
    public static String ALL_PHOTOS_ALBUM_ID = "all_photos_" + Integer.MAX_VALUE;
    public static String ALL_PHOTOS_ALBUM_NAME = "All Photos";
    /**
     * Position of the last album picked in the list. It is reset to 0 on each full reload and,
     * being static, is shared by every instance.
     */
    public static int currentListPos;

    /**
     * Request code for the storage requests; onRequestPermissionsResult passes it on to super, and
     * the reload that follows a grant happens in onResume.
     */
    static final int REQUEST_PERMISSION_KEY = 1;
    private static final int REQUEST_CAMERA = 10;
    public Context context;
    ListView galleryListView;

    GridView galleryGridView;
    /**
     * Scroll state of the album list, saved before the list slides down and restored once
     * LoadAlbum sets the adapter again.
     */
    Parcelable state;
    /**
     * One map per MediaStore bucket, built by PhotoAlbumFunction.mappingInbox, with the combined
     * all-photos entry at index 0. Only a full load (albumFirstLoad true) refills it.
     */
    ArrayList<HashMap<String, String>> albumList = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> imageList = new ArrayList<HashMap<String, String>>();
    TextView noPhotosText;
    LinearLayout bottomButtonHolder;


    /**
     * isAlbumListUp is true only after a slide-up animation ends. albumFirstLoad picks between
     * LoadAlbum's two modes: query and build the list, or show the list already built.
     */
    boolean isAlbumListUp, albumFirstLoad;
    RelativeLayout listViewHolder, bottomHolder;
    ImageView albumToggleImage;
    /**
     * Start and end Y offsets for the list slide, set on each layout pass: up is 0 and down is
     * bottomHolder's current Y.
     */
    int albumListUpY, albumListDownY;
    Button back,cameraButton,albumNameButton;
    public static int screenWidth, screenHeight;
    String album_id = "";
    /**
     * Gate for the album-name button, cleared when a slide or load starts and set again when it
     * ends.
     */
    boolean buttonClickOn = true;
    SharedPreferences settings;
    /**
     * Written on the background thread by LoadAlbumImages and read in its onPostExecute to choose
     * between the grid and the no-photos text.
     */
    int numberOfPhotos = 0;
    LoadAlbum loadAlbumTask;
    LoadAlbumImages loadAlbumTaskImages;
    SharedPreferences.Editor editor;

    /**
     * Binds the views, sets the gallery_reload flag that drives the first load in onResume, asks
     * for storage access if it is missing, and wires the back, camera and album-name buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_album);
        overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
        context = getApplicationContext();

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        settings = getSharedPreferences("GridoPrefs", MODE_PRIVATE);
        editor = settings.edit();
        editor.putBoolean("gallery_reload", true);
        editor.commit();


        listViewHolder = findViewById(R.id.list_view_holder);
        bottomHolder = findViewById(R.id.bottom_holder);
        albumToggleImage = findViewById(R.id.album_toggle);
        noPhotosText = findViewById(R.id.no_photos_text);

        bottomButtonHolder = findViewById(R.id.bottom_button_holder);


        back = findViewById(R.id.back_from_select_photo);
        cameraButton = findViewById(R.id.camera_button);
        albumNameButton = findViewById(R.id.album_name);

        back.setOnTouchListener(new PressedStateOnTouchListener(back.getAlpha()));
        cameraButton.setOnTouchListener(new PressedStateOnTouchListener(cameraButton.getAlpha()));
        albumNameButton.setOnTouchListener(new PressedStateOnTouchListener(albumNameButton.getAlpha()));



        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
                overridePendingTransition(R.anim.animation_enter1, R.anim.animation_leave1);
            }
        });



        // Runs on every layout pass. It keeps a gap of at least screenWidth / 12 px between the
        // right edge of bottomButtonHolder and the camera button, and it records the slide
        // positions.
        bottomButtonHolder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                int albumNameAreaWidth = screenWidth / 12;

                float albumNameToCameraDist = (cameraButton.getX() - (bottomButtonHolder.getX() + bottomButtonHolder.getMeasuredWidth()));

                if (albumNameToCameraDist < albumNameAreaWidth) {

                    // Shifts the holder left by the gap still missing. Example: with screenWidth
                    // 1080 the gap must be 90; if the holder ends at x 950 and the camera is at x
                    // 1000, the gap is 50, so the holder moves 40 px left.
                    bottomButtonHolder.setX(bottomButtonHolder.getX() - (albumNameAreaWidth - (cameraButton.getX() - (bottomButtonHolder.getX() + bottomButtonHolder.getMeasuredWidth()))));

                } else if (((RelativeLayout.LayoutParams) bottomButtonHolder.getLayoutParams()).getRules()[RelativeLayout.CENTER_HORIZONTAL] != RelativeLayout.TRUE) {
                    // Set only once: setting it again would lay out again and call this without end.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomButtonHolder.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    bottomButtonHolder.setLayoutParams(layoutParams);
                }

                // Read on each layout pass so that the slide-down target follows bottomHolder if
                // it moves.
                albumListDownY = (int) bottomHolder.getY();
                albumListUpY = 0;

            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkIfAlreadyhavePermission()) {
                    requestForSpecificPermission();
                } else
                    takePhotoFromCamera();
            }
        });

        galleryListView = findViewById(R.id.album_list);
        // Storage access is asked for at creation. The grid is not loaded here but in onResume,
        // which also runs after the permission dialog closes.
        String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!PhotoAlbumFunction.hasPermissions(this, storagePermissions)) {
            ActivityCompat.requestPermissions(this, storagePermissions, REQUEST_PERMISSION_KEY);
        }
        galleryGridView = findViewById(R.id.galleryGridView);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Screen width in dp, as pixels divided by densityDpi / 160. Example: 480 px at 240 dpi
        // gives 480 / 1.5 = 320 dp.
        float dpWidth = displayMetrics.widthPixels / (getApplicationContext().getResources().getDisplayMetrics().densityDpi / 160.0F);
        if (dpWidth < 360) {

            // Only narrow screens (under 360 dp) get an explicit column width: 17 dp are taken off
            // and the rest is halved. Example: 320 dp gives (320 - 17) / 2 = 151.5 dp, which is
            // then converted to pixels and rounded. Wider screens keep the width from the layout.
            float size_of_cell = (dpWidth - 17) / 2;
            float cellSizePx = PhotoAlbumFunction.convertDpToPixel(size_of_cell, getApplicationContext());
            int px = Math.round(cellSizePx);

            galleryGridView.setColumnWidth(px);
        }


        albumNameButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks are ignored while a slide or load is in progress. The flag is reset in
                // the animation end callbacks, or at once when storage access is asked for.
                if (buttonClickOn) {


                    // When the list is up, it slides down and hides without reloading anything.
                    if (isAlbumListUp) {

                        buttonClickOn = false;
                        // Saved now so that the next open, through LoadAlbum.onPostExecute,
                        // restores the same scroll position.
                        state = galleryListView.onSaveInstanceState();


                        Animation an = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotation_reverse_animation);
                        an.setFillAfter(true);
                        albumToggleImage.startAnimation(an);

                        // fillAfter holds the list at the down position until the end callback
                        // hides it.
                        TranslateAnimation animate = new TranslateAnimation(0, 0, albumListUpY, albumListDownY);
                        animate.setDuration(500);
                        animate.setInterpolator(context, R.anim.squarecamera__decelerate_interpolator);
                        animate.setFillAfter(true);
                        listViewHolder.startAnimation(animate);

                        animate.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                galleryListView.setVisibility(View.GONE);
                                listViewHolder.setVisibility(View.GONE);

                                isAlbumListUp = false;

                                buttonClickOn = true;

                            }
                        });

                    } else {
                        // When the list is down, clicks stay blocked until LoadAlbum's slide-up
                        // animation ends and sets the flag again.
                        buttonClickOn = false;
                        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                        if (!PhotoAlbumFunction.hasPermissions(context, permissions)) {
                            ActivityCompat.requestPermissions(AlbumActivity.this, permissions, REQUEST_PERMISSION_KEY);
                            buttonClickOn = true;

                        } else {


                            // albumFirstLoad is already false here, so this run skips the
                            // MediaStore query and only shows and slides up the cached albumList.
                            loadAlbumTask = new LoadAlbum();
                            loadAlbumTask.execute();

                        }
                    }

                }
            }
        });

    }



    //---------MY CAMERA----------------

    private boolean checkIfAlreadyhavePermission() {
        // Checks the camera permission only; storage access is handled apart from it.
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestForSpecificPermission() {
        // Request code 101 is the one handled in onRequestPermissionsResult, which opens the
        // camera once access is granted.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 101);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 101:
                // An empty result array, as when the request is cancelled, is treated as a denial
                // and shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhotoFromCamera();
                } else {
                    Toast.makeText(this, "You must allow camera permission.", Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();



        new AutoRatingDialog(this);

        // The flag is set in onCreate and cleared below, so a full reload happens once per
        // creation, as soon as storage access is held (the resume after the grant). Later resumes,
        // such as coming back from cropping or the camera, keep the current album and grid.
        if (settings.getBoolean("gallery_reload", true) && PhotoAlbumFunction.hasPermissions(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {

            galleryListView.setVisibility(View.GONE);
            galleryGridView.setVisibility(View.VISIBLE);
            albumFirstLoad = true;
            currentListPos = 0;
            isAlbumListUp = false;
            album_id = ALL_PHOTOS_ALBUM_ID;
            setTitle(ALL_PHOTOS_ALBUM_NAME);
            albumNameButton.setText(ALL_PHOTOS_ALBUM_NAME);
            loadAlbumTask = new LoadAlbum();
            loadAlbumTask.execute();

            loadAlbumTaskImages = new LoadAlbumImages();
            loadAlbumTaskImages.execute();
            editor.putBoolean("gallery_reload", false);
            editor.commit();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                String imagePath = "";
                Intent intent = new Intent(AlbumActivity.this, CroppingActivity.class);
                intent.putExtra("path", imagePath);

                AlbumActivity.this.startActivity(intent);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Starts the in-app camera screen with no result expected; callers check the camera permission
     * first.
     */
    private void takePhotoFromCamera() {
        Intent intent = new Intent(context, CameraActivity.class);
        startActivity(intent);
    }


    /**
     * Leaves with the same exit transition as the back button.
     */
    @Override
    public void onBackPressed() {

        finish();
        overridePendingTransition(R.anim.animation_enter1, R.anim.animation_leave1);
    }


    /**
     * Builds albumList on a full load, and on later runs only shows it. albumFirstLoad chooses the
     * mode and is read on both threads.
     */
    class LoadAlbum extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Cleared on the UI thread before the background pass refills it; later runs keep the
            // existing entries.
            if (albumFirstLoad) {
                albumList.clear();
            }
        }


        @Override
        protected String doInBackground(String... strings) {
            if (albumFirstLoad) {
                Uri allImagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED};
                // One pass over every image with a path. The first row seen for each bucket gives
                // that album's cover path and timestamp, and PhotoAlbumFunction.getCount runs once
                // per new bucket.
                Cursor cursor = getContentResolver().query(allImagesUri, projection, MediaStore.Images.Media.DATA + " IS NOT NULL", null, null);

                List<String> albumIdsSet = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    try {
                        String album_id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID));

                        // Rows with a null bucket id and buckets already seen are skipped, so each
                        // album appears once.
                        if (album_id != null && !albumIdsSet.contains(album_id)) {

                            String album_name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                            String timestamp = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED));
                            String count = String.valueOf(PhotoAlbumFunction.getCount(AlbumActivity.this, allImagesUri, album_id));
                            albumList.add(PhotoAlbumFunction.mappingInbox(album_id, album_name, path, timestamp, PhotoAlbumFunction.convertToTime(timestamp), count));
                            albumIdsSet.add(album_id);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                cursor.close();

                // Sorted with MapComparator on KEY_TIMESTAMP before the combined entry is
                // inserted, so that entry stays at index 0 whatever the order.
                Collections.sort(albumList, new MapComparator(PhotoAlbumFunction.KEY_TIMESTAMP, "dsc"));

                // Newest-added first and with no path filter, so the first row gives the combined
                // entry's cover and getCount gives the number of all images.
                cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                        MediaStore.Images.Media.DATE_ADDED + " DESC");

                boolean found = false;
                // Stops after the first row that maps without an exception. If a row throws, the
                // next one is tried.
                while (cursor != null && cursor.moveToNext() && !found && !isCancelled()) {
                    try {
                        String album_id = ALL_PHOTOS_ALBUM_ID;
                        String album_name = ALL_PHOTOS_ALBUM_NAME;

                        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                        String timestamp = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED));
                        String count = String.valueOf(cursor.getCount());

                        albumList.add(0, PhotoAlbumFunction.mappingInbox(album_id, album_name, path, timestamp, PhotoAlbumFunction.convertToTime(timestamp), count));
                        found = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (cursor != null) {
                    cursor.close();
                }
            }
            // The result string is not read in onPostExecute.
            return " ";
        }

        @Override
        protected void onPostExecute(String args) {
            // Set Adapter for the ListView
            if (!albumFirstLoad) {
                // Runs on the UI thread. On a full load the list is only built, not shown; it
                // appears on the next album-name click.
                AlbumAdapter galleryAdapter = new AlbumAdapter(AlbumActivity.this, albumList);
                galleryListView.setVisibility(View.VISIBLE);
                listViewHolder.setVisibility(View.VISIBLE);
                galleryListView.setAdapter(galleryAdapter);

                galleryListView.onRestoreInstanceState(state);



                Animation an = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotation_animation);
                an.setFillAfter(true);
                albumToggleImage.startAnimation(an);

                // Slides the list from the down position to the top; the end callback marks it up
                // and unblocks the button.
                TranslateAnimation animate = new TranslateAnimation(0, 0, albumListDownY, albumListUpY);
                animate.setDuration(400);
                animate.setInterpolator(context, R.anim.squarecamera__decelerate_interpolator);
                animate.setFillAfter(true);
                listViewHolder.startAnimation(animate);

                animate.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isAlbumListUp = true;
                        buttonClickOn = true;
                    }
                });

                // Capture album list item click
                galleryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // Clicks stay blocked until LoadAlbumImages slides the list down and its
                        // end callback sets the flag.
                        buttonClickOn = false;
                        Animation an = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotation_reverse_animation);
                        an.setFillAfter(true);
                        albumToggleImage.startAnimation(an);

                        currentListPos = position;
                        // album_id is read by the next LoadAlbumImages on its background thread,
                        // so it is set before execute.
                        album_id = albumList.get(position).get(PhotoAlbumFunction.KEY_ALBUM_ID);
                        albumNameButton.setText(albumList.get(position).get(PhotoAlbumFunction.KEY_ALBUM_NAME));
                        loadAlbumTaskImages = new LoadAlbumImages();
                        loadAlbumTaskImages.execute();


                    }
                });
            }

            // After the first run, each later LoadAlbum shows the cached list.
            if (albumFirstLoad) {
                albumFirstLoad = false;
            }
        }
    }

    /**
     * Fills imageList with one map per image of album_id, newest first, then sets the grid adapter
     * and slides the album list down.
     */
    class LoadAlbumImages extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new list for the background thread to fill; the grid keeps the previous one until
            // onPostExecute hands this one over.
            imageList = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected String doInBackground(String... strings) {
            Uri allImagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED};


            Cursor cursor = null;
            String selection = null;
            String[] selectionArgs = null;
            // A null album_id or the all-photos id leaves selection null, so every image is
            // returned.
            if (album_id != null && !album_id.equals(ALL_PHOTOS_ALBUM_ID)) {
                selection = MediaStore.Images.ImageColumns.BUCKET_ID + " = ?";
                selectionArgs = new String[]{album_id};
            }
            if (isCancelled()) {
                return "";
            }

            // Queried oldest-added first; the reverse after the loop gives newest first.
            cursor = getContentResolver().query(allImagesUri, projection, selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (isCancelled()) {
                        break;
                    }
                    final String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                    String album_name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                    String timestamp = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED));
                    try {
                        // Each entry carries the album's id and a null count. A row that fails to
                        // map is dropped without notice.
                        imageList.add(PhotoAlbumFunction.mappingInbox(album_id, album_name, data, timestamp, PhotoAlbumFunction.convertToTime(timestamp), null));
                    } catch (Exception e) {

                    }

                }
            }
            if (cursor != null) {
                cursor.close();
            }

            // Counted before the reverse; the order does not change the size.
            numberOfPhotos = imageList.size();
            Collections.reverse(imageList);

            return "";
        }

        @Override
        protected void onPostExecute(String args) {

            // Set Adapter for the GridView
            SingleAlbumAdapter galleryAdapter = new SingleAlbumAdapter(AlbumActivity.this, imageList);
            galleryGridView.setAdapter(galleryAdapter);


            // Saves the album list's scroll position before the slide down, for the next open.
            state = galleryListView.onSaveInstanceState();


            // Runs after every image load, including the first one in onResume when the list is
            // already gone; the end callback hides the list and unblocks the button either way.
            TranslateAnimation animate = new TranslateAnimation(0, 0, albumListUpY, albumListDownY);
            animate.setDuration(500);
            animate.setInterpolator(context, R.anim.squarecamera__decelerate_interpolator);
            animate.setFillAfter(true);
            listViewHolder.startAnimation(animate);

            animate.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    galleryListView.setVisibility(View.GONE);
                    listViewHolder.setVisibility(View.GONE);

                    isAlbumListUp = false;

                    buttonClickOn = true;

                }
            });

            // An album with no images shows the message and hides the bottom buttons.
            if (numberOfPhotos < 1) {
                noPhotosText.setVisibility(View.VISIBLE);
                bottomButtonHolder.setVisibility(View.GONE);

            } else {
                noPhotosText.setVisibility(View.GONE);
                bottomButtonHolder.setVisibility(View.VISIBLE);

            }

            galleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    //CHECK IF PHOTOS ARE CORRUPTED
                    int imageWidth = 0, imageHeight = 0;
                    try {
                        // Reads only the image bounds to check that the file still exists and
                        // decodes. A missing or unreadable file leaves a dimension below 1.
                        InputStream input = new FileInputStream(imageList.get(position).get(PhotoAlbumFunction.KEY_PATH));

                        BitmapFactory.Options dbo = new BitmapFactory.Options();
                        dbo.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(input, null, dbo);
                        imageHeight = dbo.outHeight;
                        imageWidth = dbo.outWidth;
                        input.close();

                    } catch (Exception e) {

                    }

                    // Only a file with both dimensions at least 1 is passed by path to
                    // CroppingActivity; anything else shows the toast.
                    if (imageHeight >= 1 && imageWidth >= 1) {

                        Intent intent = new Intent(context, CroppingActivity.class);
                        intent.putExtra("path", imageList.get(position).get(PhotoAlbumFunction.KEY_PATH));

                        AlbumActivity.this.startActivity(intent);
                    } else {
                        Toast.makeText(context, "This photo is corrupted or does not exist anymore. Try with another one." , Toast.LENGTH_SHORT).show();
                    }




                }
            });

        }


    }

}
