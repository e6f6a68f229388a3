/*
 * Takes an invoice picture, lets the user choose signature and stamp positions and a name, then
 * uploads it and fetches the PDF the server returns. The picture comes from the gallery (request
 * 101) or from ScanActivity (CAPTURE_MEDIA). onActivityResult decodes it into out and swaps the
 * add-photo panel for the save panel. The save panel opens m_dialog, whose send button shows the
 * progress dialog and calls addSignature, which turns out into a file and posts it through
 * Retrofit. onResponse and onFailure close both dialogs; on success the PDF is downloaded in the
 * background and ArchiveActivity opens.
 */
package rendanix.palestro.com.rendanix.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.scanlibrary.ScanActivity;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rendanix.palestro.com.rendanix.R;
import rendanix.palestro.com.rendanix.controller.ControllerStamp;
import rendanix.palestro.com.rendanix.model.api.ApiUser;
import rendanix.palestro.com.rendanix.model.api.SharedPreferenceUser;
import rendanix.palestro.com.rendanix.model.pojo.Facture;
import rendanix.palestro.com.rendanix.model.pojo.User;
import rendanix.palestro.com.rendanix.model.utilities.FileDownloader;
import rendanix.palestro.com.rendanix.model.utilities.Util;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CreateInvoiceActivity extends AppCompatActivity implements View.OnClickListener, retrofit2.Callback<Facture>, ControllerStamp.StampCallBackListener {

    ImageView myImageView, close;
    String picturePath;
    /**
     * The chosen picture, set in onActivityResult. addSignature converts it to a file and skips
     * the upload when that file is null.
     */
    Bitmap out = null;
    RadioGroup myRadioGroupSignature;
    Button btn_send_invoice;
    User currentUser;
    ProgressDialog dialog;
    File file;
    private String selectedFilePath;
    /**
     * The same request code serves both the write and the read storage permission requests.
     */
    private static final int MY_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 20;
    private static final int MY_REQUEST_CODE = 100;
    /**
     * Request code for the ScanActivity result; onActivityResult checks for it.
     */
    private static final int CAPTURE_MEDIA = 99;
    RelativeLayout rl_add_photo, rl_setting_save;
    private Activity activity;
    boolean isTestMode;
    AdView mAdView;
    private ControllerStamp mControllerStamp;
    /**
     * Static so that the Retrofit callbacks can reach the dialog opened by
     * showCustomDialogInvoice.
     */
    public static Dialog m_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_invoice);

        // ControllerStamp reports back through onUserExiste, which can replace the user read from
        // shared preferences.
        mControllerStamp = new ControllerStamp(this);

        MobileAds.initialize(getApplicationContext(), getString(R.string.banner_ad_unit_id));
        rl_add_photo = findViewById(R.id.rl_add_photo);
        // The user stored at account creation; its id goes with every upload in addSignature.
        currentUser = SharedPreferenceUser.getFavorites(this);
        rl_setting_save = findViewById(R.id.rl_setting_save);
        myImageView = findViewById(R.id.myImageView);
        close = findViewById(R.id.close);
        tv_action = findViewById(R.id.tv_action);
        mAdView = findViewById(R.id.adView);
        activity = CreateInvoiceActivity.this;

        // The resource flag decides whether the banner request names registered test devices or is
        // built plain.
        isTestMode = getResources().getBoolean(R.bool.istestmode);
        if (isTestMode) {
            adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("F2EE03A6FB93D8E7DC1CCB6082EE6881")
                    .build();
            mAdView.loadAd(adRequest);
        } else {
            adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Called after finish so that the screen closes with a slide-down animation.
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);

            }
        });

        rl_add_photo.setOnClickListener(this);
        rl_setting_save.setOnClickListener(this);

    }

    public void addPhoto() {
        // Options are matched later by their label text. Both sides use the same localized
        // strings, so they match in any language.
        final CharSequence[] options = {getString(R.string.import_photo), getString(R.string.prendre_photo), getString(R.string.Annuler)};
        AlertDialog.Builder builder = new AlertDialog.Builder(CreateInvoiceActivity.this);
        builder.setTitle(R.string.add_photo);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Write permission is checked first, then read. The gallery opens with request
                // code 101 only when both are granted; otherwise a request is made and the user
                // must pick the option again.
                if (options[item].equals(getString(R.string.import_photo))) {
                    if (ActivityCompat.checkSelfPermission(CreateInvoiceActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(CreateInvoiceActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);

                    } else if (ActivityCompat.checkSelfPermission(CreateInvoiceActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(CreateInvoiceActivity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);

                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, 101);
                    }


                } else if (options[item].equals(getString(R.string.prendre_photo))) {
                    if (ActivityCompat.checkSelfPermission(CreateInvoiceActivity.this, Manifest.permission.CAMERA) !=
                            PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(CreateInvoiceActivity.this,
                                new String[]{Manifest.permission.CAMERA}, MY_REQUEST_CODE);
                    } else {
                        // The argument reaches ScanActivity as the "selectContent" extra.
                        startScan(4);
                    }

                } else if (options[item].equals(getString(R.string.Annuler))) {
                    // Here dialog is the options list's DialogInterface, not the progress dialog
                    // field.
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    protected void startScan(int preference) {
        Intent intent = new Intent(this, ScanActivity.class);
        intent.putExtra("selectContent", preference);
        startActivityForResult(intent, CAPTURE_MEDIA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result intent, for example after backing out, leaves the add-photo panel in
        // place.
        if (data != null) {
            // The panels swap on RESULT_OK before any decoding. Each IOException branch swaps them
            // back.
            if (resultCode == Activity.RESULT_OK) {
                rl_add_photo.setVisibility(View.GONE);
                rl_setting_save.setVisibility(View.VISIBLE);
            }
            if (requestCode == CAPTURE_MEDIA) {
                Log.i("TAG", "onActivityResult: 99");
                myImageView.setVisibility(View.VISIBLE);
                // The scanner returns a URI. Its bitmap is read and the entry is then deleted, so
                // the image lives on only in memory.
                Uri uri = data.getExtras().getParcelable("scannedResult");
                try {
                    Bitmap bitmap =
                            MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    getContentResolver().delete(uri, null, null);
                    // Scaling to the same width and height yields an equal-size bitmap held in
                    // out, which is what gets uploaded. The view shows the original bitmap.
                    out = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
                    myImageView.setImageBitmap(bitmap);

                } catch (IOException e) {
                    e.printStackTrace();
                    rl_add_photo.setVisibility(View.VISIBLE);
                    rl_setting_save.setVisibility(View.GONE);
                }
            } else if (requestCode == 101) {
                myImageView.setVisibility(View.VISIBLE);
                Uri selectedImage = data.getData();
                // Queries the DATA column for the selected image's file path and keeps it in
                // picturePath.
                String[] filePath = {MediaStore.Images.Media.DATA};
                Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                picturePath = c.getString(columnIndex);
                c.close();
                try {
                    // The gallery image passes through Util.transformImageToLowQuality before it
                    // is shown or uploaded, unlike the scanned path.
                    Bitmap thumbnail = Util.transformImageToLowQuality(
                            MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage), null);
                    out = Bitmap.createScaledBitmap(thumbnail, thumbnail.getWidth(), thumbnail.getHeight(), false);
                    myImageView.setImageBitmap(out);
                } catch (IOException e) {
                    e.printStackTrace();
                    rl_add_photo.setVisibility(View.VISIBLE);
                    rl_setting_save.setVisibility(View.GONE);
                }
            }
        }
    }

    public void addSignature(int stamp_position, int signature_position, String name_invoice) {
        // out is null when no image was decoded. The null check below then skips the request and
        // only closes the progress dialog.
        file = Util.bitmapToFile(out);
        // A lenient Gson accepts loosely formed JSON in the Facture response.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // create retrofit instance
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.invoices.example/B/mobile-apps/index.php/pdf-creator/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        ApiUser apiUser = retrofit.create(ApiUser.class);
        // Positions travel as plain-text parts, so position 2 becomes "2"; 0 means the user chose
        // nothing.
        RequestBody stamp_p = RequestBody.create(MediaType.parse("text/plain"), "" + stamp_position);
        RequestBody signature_p = RequestBody.create(MediaType.parse("text/plain"), "" + signature_position);
        RequestBody name_in = RequestBody.create(MediaType.parse("text/plain"), name_invoice);

        if (file != null) {
            Log.i("TAG", "addSignature: " + currentUser.getId());
            // The image goes as the multipart field "factures" under its file name, after the user
            // id. enqueue makes this activity receive onResponse or onFailure.
            Call<Facture> call = apiUser.addInvoice(currentUser.getId(), MultipartBody.Part.createFormData(
                    "factures", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file)), stamp_p, signature_p, name_in);
            call.enqueue(this);
        } else {
            dialog.dismiss();
        }
    }

    @Override
    public void onResponse(Call<Facture> call, Response<Facture> response) {
        // The progress dialog closes on every response. An unsuccessful one leaves m_dialog open,
        // so the user can send again.
        dialog.dismiss();
        if (response.isSuccessful() && response.body() != null) {
            // The third "/" segment becomes the local file name: "a/b/c.pdf" gives "c.pdf". The
            // path must have at least three segments.
            String[] splited = response.body().getFacture_pdf().split("/");
            // The full URL is the relative PDF path appended to the server's base. DownloadFile
            // fetches it off the main thread, so the download continues after this activity
            // finishes.
            new DownloadFile().execute("http://api.invoices.example/B/mobile-apps/" + response.body().getFacture_pdf(), splited[2]);
            m_dialog.dismiss();
            finish();
            Intent i = new Intent(this, ArchiveActivity.class);
            startActivity(i);
        }
    }

    @Override
    public void onFailure(Call<Facture> call, Throwable t) {
        Log.i("TAG", "onFailure: " + t.getMessage());
        // A failure closes both dialogs; the only trace is the log line.
        dialog.dismiss();
        m_dialog.dismiss();
    }


    AdRequest adRequest;
    TextView tv_action;

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the two panels registered in onCreate.
        if (view == rl_add_photo) {
            addPhoto();
        } else if (view == rl_setting_save) {
            showCustomDialogInvoice(CreateInvoiceActivity.this);


        }
    }

    /**
     * Takes [url, file name] and writes the PDF into a "pdf" folder on external storage, returning
     * nothing.
     */
    private class DownloadFile extends AsyncTask<String, Void, Void> {


        @Override
        protected Void doInBackground(String... strings) {
            String fileUrl = strings[0];
            String fileName = strings[1];
            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            File folder = new File(extStorageDirectory, "pdf");
            // The mkdir result is ignored; it is false when the folder already exists.
            folder.mkdir();

            File pdfFile = new File(folder, fileName);
            // This check keeps the file inside the folder. Take a folder at /sdcard/pdf and the
            // name "../a.pdf": the file resolves to /sdcard/a.pdf, does not start with
            // "/sdcard/pdf/", and the method returns without downloading.
            if (!isInsideFolder(folder, pdfFile)) {
                return null;
            }

            try {
                // A failure here is only logged, and the download is still attempted.
                pdfFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileDownloader.downloadFile(fileUrl, pdfFile);
            return null;
        }

        private boolean isInsideFolder(File folder, File file) {
            try {
                // The trailing separator stops a sibling such as /sdcard/pdfx from matching
                // /sdcard/pdf.
                String base = folder.getCanonicalPath() + File.separator;
                return file.getCanonicalPath().startsWith(base);
            } catch (IOException e) {
                // If a path cannot be resolved, the file is treated as outside, so nothing is
                // downloaded.
                return false;
            }
        }
    }

    @Override
    public void onUserExiste(User currentUser) {
        this.currentUser = currentUser;
    }

    public void showCustomDialogInvoice(Context context) {


        // The dialog is full screen with no title and opens with the keyboard showing for the name
        // field.
        m_dialog = new Dialog(context, R.style.full_screen_dialog);
        m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // chosen positions: 1 = left, 2 = right, 0 = none
        final int[] position_signature = new int[1];
        final int[] position_stamp = new int[1];

        LayoutInflater inflater = LayoutInflater.from(context);
        View m_view = inflater.inflate(R.layout.alert_dialogue_invoice, null);
        m_dialog.setContentView(m_view);
        RelativeLayout rl_close = m_view.findViewById(R.id.rl_close);
        final EditText edt_name = m_view.findViewById(R.id.edt_name);
        RelativeLayout btn_send_invoice = m_view.findViewById(R.id.btn_send_invoice);

        RadioGroup myRadioGroupSignature = m_view.findViewById(R.id.myRadioGroupSignature);
        myRadioGroupSignature.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(RadioGroup group,
                                         int checkedId) {
                // Right maps to 2 and left to 1, the values addSignature sends.
                if (checkedId == R.id.rignt_signature) {
                    position_signature[0] = 2;


                } else if (checkedId == R.id.left_signature) {
                    position_signature[0] = 1;
                }
            }
        });

        RadioGroup myRadioGroupStamp = m_view.findViewById(R.id.myRadioGroupStamp);
        myRadioGroupStamp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(RadioGroup group,
                                         int checkedId) {

                if (checkedId == R.id.rignt_stamp) {
                    position_stamp[0] = 2;


                } else if (checkedId == R.id.left_stamp) {
                    position_stamp[0] = 1;
                }
            }
        });
        // A transparent window background lets the inflated layout's own background show.
        m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        btn_send_invoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opened before addSignature and dismissed either by addSignature, when there is
                // no file, or by the Retrofit callbacks.
                dialog = ProgressDialog.show(CreateInvoiceActivity.this, "",
                        "chargement en cours...", true);

                addSignature(position_stamp[0], position_signature[0], edt_name.getText().toString().trim());
            }
        });
        rl_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing discards the choices; each opening builds a new dialog with positions
                // reset to 0.
                m_dialog.dismiss();
            }
        });
        m_dialog.show();
    }

    private Bitmap convertByteArrayToBitmap(byte[] data) {
        // Decodes the whole array; BitmapFactory returns null for data it cannot decode.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }


}
