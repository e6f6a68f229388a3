/*
 * Lets the user choose or shoot a stamp image, previews it, and uploads it to the server for the
 * current user. onCreate sets up the banner ad and asks ControllerStamp for the user, which
 * answers through onUserExiste by setting currentUser and loading the saved stamp with Picasso.
 * The first tap on rl_add_photo opens the addPhoto chooser. onActivityResult decodes the gallery
 * or camera image into the file field and sets tv_action to "Add Photo", so the next tap runs
 * addStamp behind a progress dialog. Retrofit then calls onResponse or onFailure, both of which
 * close that dialog, and a successful stamp path is saved into the user and persisted.
 */
package rendanix.palestro.com.rendanix.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;

import io.github.memfis19.annca.Annca;
import io.github.memfis19.annca.internal.configuration.AnncaConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rendanix.palestro.com.rendanix.R;
import rendanix.palestro.com.rendanix.controller.ControllerStamp;
import rendanix.palestro.com.rendanix.controller.ControllerStamp.StampCallBackListener;
import rendanix.palestro.com.rendanix.model.api.ApiUser;
import rendanix.palestro.com.rendanix.model.api.SharedPreferenceUser;
import rendanix.palestro.com.rendanix.model.pojo.Stamp;
import rendanix.palestro.com.rendanix.model.pojo.User;
import rendanix.palestro.com.rendanix.model.utilities.FilePath;
import rendanix.palestro.com.rendanix.model.utilities.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Serves three roles: click listener for rl_add_photo, Retrofit callback for the upload, and
 * StampCallBackListener for the user lookup.
 */
public class StampActivity extends AppCompatActivity implements View.OnClickListener , Callback<Stamp>, StampCallBackListener {


    ImageView myImageView;
    /**
     * Passed to Annca's camera and matched in onActivityResult to recognise the capture result.
     */
    private static final int CAPTURE_MEDIA = 131;
    /**
     * Shared by both the write and the read storage permission requests in addPhoto.
     */
    private static final int MY_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 20;
    private static final int PICK_FILE_REQUEST = 1;
    private String selectedFilePath;
    /**
     * Compressed image written by onActivityResult; addStamp sends a request only when this is
     * non-null.
     */
    File file;
    /**
     * Filled from the MediaStore DATA column of a picked image; the upload never reads it.
     */
    String picturePath;
    /**
     * Progress dialog created by onClick just before addStamp and dismissed in onResponse or
     * onFailure.
     */
    ProgressDialog dialog;

    TextView tv_action;
    ImageView img_more;
    RelativeLayout rl_add_photo;

    private ControllerStamp mControllerStamp;
    /**
     * Set only by onUserExiste; addStamp reads its id, so an upload needs that callback to have
     * arrived first.
     */
    User currentUser;
    private Activity activity;
    ImageView close;
    AdRequest adRequest;
    AdView mAdView;
    boolean isTestMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stamp);
        // The controller must exist before getUser is called further down.
        mControllerStamp = new ControllerStamp(this);

        MobileAds.initialize(getApplicationContext(),getString(R.string.banner_ad_unit_id));
        mAdView =  findViewById(R.id.adView);
        rl_add_photo = findViewById(R.id.rl_add_photo);
        myImageView = findViewById(R.id.myImageView);
        img_more = findViewById(R.id.img_more);
        tv_action = findViewById(R.id.tv_action);
        close = findViewById(R.id.close);

        // In test mode the ad request registers the listed devices, so those devices receive test
        // ads instead of live ones.
        isTestMode = getResources().getBoolean(R.bool.istestmode);
        if (isTestMode){
            adRequest = new AdRequest.Builder()
                    //TODO Replace the string with your test device ID
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("F2EE03A6FB93D8E7DC1CCB6082EE6881")
                    .build();
            mAdView.loadAd(adRequest);
        }
        else {
            adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        }

        // Kept so the Annca builder inside the dialog listener gets the activity, since this there
        // refers to the listener.
        activity = this;
        // The user comes back through onUserExiste, which also loads the stored stamp into
        // myImageView.
        mControllerStamp.getUser(this);

        rl_add_photo.setOnClickListener(this);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StampActivity.this.finish();
                // Called after finish so the activity leaves with the slide-down animation.
                StampActivity.this.overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
            }
        });

        //Bouton  more apps
        img_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //ouverture du lien vers les autres applications
                Util.moreApp(StampActivity.this);
            }
        });

    }

    @Override
    public void onPause() {
        // The ad view is paused, resumed and destroyed in step with the activity lifecycle.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Shows a chooser for gallery, camera or cancel. Choices are matched by their label text, so
     * each entry in options must match its equals check exactly.
     */
    public void addPhoto() {
        final CharSequence[] options = { "Impoter une photo", "Prendre une photo",
                getString(R.string.Annuler) };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Ajouter une photo");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Impoter une photo")) {
                    // The write permission is checked first, then read. The gallery picker opens
                    // only when both are granted, and it uses request code 101, which the last
                    // branch of onActivityResult handles.
                    if (ActivityCompat.checkSelfPermission(StampActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(StampActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
                    } else if (ActivityCompat.checkSelfPermission(StampActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(StampActivity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, 101);
                    }
                } else if (options[item].equals("Prendre une photo")) {
                    // Annca is started with CAPTURE_MEDIA so its result comes back to
                    // onActivityResult.
                    AnncaConfiguration.Builder cameraConfiguration = new AnncaConfiguration.Builder(activity, CAPTURE_MEDIA);
                    new Annca(cameraConfiguration.build()).launchCamera();
                    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

                } else if (options[item].equals(getString(R.string.Annuler))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that carry no Intent are ignored entirely.
        if (data != null) {

            if (resultCode == RESULT_OK) {
                // Any successful result switches the label to "Add Photo", which onClick reads as
                // the cue to upload instead of opening the chooser.
                tv_action.setText("Add Photo");
            }
            // This branch only resolves the path and fills picturePath. It sets neither file nor
            // the preview.
            if (requestCode == PICK_FILE_REQUEST && resultCode == RESULT_OK) {
                if (data != null) {
                    // Get the Uri of the selected file
                    Uri selectedFileUri = data.getData();
                    selectedFilePath = FilePath.getPath(this, selectedFileUri);

                    if (selectedFilePath != null && !selectedFilePath.equals("")) {
                        Uri selectedImage = data.getData();
                        String[] filePath = {
                                MediaStore.Images.Media.DATA
                        };
                        Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                        c.moveToFirst();
                        int columnIndex = c.getColumnIndex(filePath[0]);
                        picturePath = c.getString(columnIndex);
                        c.close();
                    }
                }
            } else if (requestCode == CAPTURE_MEDIA && resultCode == RESULT_OK) {
                String photoOrVideoPath = null;

                String type_record = null;
                if (data != null) {
                    {
                        // Annca returns the media path under this extra. A path containing ".mp4"
                        // is treated as a video and skipped; any other path is treated as a photo.
                        photoOrVideoPath = data.getStringExtra("io.memfis19.annca.camera_video_file_path");
                        if (photoOrVideoPath.contains(".mp4")) {
                            type_record = "video";
                        } else {
                            type_record = "photo";
                        }
                    }
                }

                if (type_record != null && type_record.equals("photo")) {
                    Matrix matrix = new Matrix();
                    // The rotation from Util goes into the matrix used by the low-quality
                    // transform; for example, 90 becomes postRotate(90), and 0 leaves the matrix
                    // as identity.
                    int rot = Util.getCameraPhotoOrientation(this, photoOrVideoPath);
                    if (rot != 0) {
                        matrix.postRotate(rot);
                    }
                    Bitmap takenImage = Util.transformImageToLowQuality(BitmapFactory.decodeFile(photoOrVideoPath), matrix);

                    // The same width and height are requested, so no resizing happens. The preview
                    // shows out, while the uploaded file is written from takenImage.
                    Bitmap out = Bitmap.createScaledBitmap(takenImage, takenImage.getWidth(), takenImage.getHeight(), false);
                    file = Util.bitmapToFile(takenImage);
                    myImageView.setImageBitmap(out);
                }
            } else if (requestCode == 101) {
                myImageView.setVisibility(View.VISIBLE);
                Uri selectedImage = data.getData();
                String[] filePath = {MediaStore.Images.Media.DATA};
                Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                picturePath = c.getString(columnIndex);
                c.close();
                try {
                    // Passes no matrix, unlike the camera branch, so no orientation rotation is
                    // supplied for gallery images.
                    Bitmap thumbnail = Util.transformImageToLowQuality(
                            MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage), null);
                    Bitmap out = Bitmap.createScaledBitmap(thumbnail, thumbnail.getWidth(), thumbnail.getHeight(), false);
                    file = Util.bitmapToFile(thumbnail);
                    myImageView.setImageBitmap(out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a Retrofit client on each call and posts file as the multipart part "stamp" together
     * with the user id. When file is null nothing is sent.
     */
    public void addStamp() {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://sandbox.example/B/mobile-apps/index.php/pdf-creator/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiUser apiUser = retrofit.create(ApiUser.class);

        MultipartBody.Part filePart = null;
        if (file != null) {
            filePart = MultipartBody.Part.createFormData("stamp", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file));

            // currentUser must already be set by onUserExiste. The reply arrives asynchronously in
            // onResponse or onFailure.
            Call<Stamp> call = apiUser.addStamp(currentUser.getId(), filePart);
            call.enqueue(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == rl_add_photo) {
            // Uploads only when the label says "Add Photo" and an image file exists; otherwise it
            // opens the chooser. The label is not reset after an upload, so a later tap sends the
            // same file again.
            if (tv_action.getText().equals("Add Photo") && file != null) {
                dialog = ProgressDialog.show(this, "", "chargement en cours...", true);
                addStamp();
            } else {
                addPhoto();
            }
        }
    }

    @Override
    public void onResponse(Call<Stamp> call, Response<Stamp> response) {
        // The dialog is closed for every HTTP reply, before the status is checked.
        dialog.dismiss();
        if (response.isSuccessful()) {
            Log.i("TAG", "onUserExiste: http://sandbox.example/B/mobile-apps/" + response.body().getStamp());
            // Only a non-null stamp path is stored, both in currentUser and in the persisted user
            // record.
            if (response.body().getStamp() != null) {
                currentUser.setStamp(response.body().getStamp());
                SharedPreferenceUser.updateFavorite(this,currentUser);
            }
        }
    }

    @Override
    public void onFailure(Call<Stamp> call, Throwable t) {
        dialog.dismiss();
        // Shows the throwable's toString text to the user.
        Toast.makeText(this, t.toString(), Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onUserExiste(User user) {
        currentUser = user;
        // The millisecond timestamp is added as a query parameter, so each load uses a different
        // URL and Picasso fetches the stamp again instead of reusing a cached image.
        Date date= new Date();
        Picasso.with(this)
                .load("http://sandbox.example/B/mobile-apps/" + user.getStamp()+"?"+ date.getTime())
                .into(myImageView);
    }
}
