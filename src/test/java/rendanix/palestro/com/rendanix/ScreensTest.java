/*
 * Drives each screen under Robolectric by clicking views and feeding activity results, while
 * StandIn runs the server the app talks to. Most answers arrive on other threads, so a test awaits
 * a visible effect before asserting: a started activity, a toast, a kept user or a filled view.
 * type and returnFrom are the shared helpers. Gallery is a content provider one test registers to
 * supply a picture that has no file path.
 */
package rendanix.palestro.com.rendanix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static rendanix.palestro.com.rendanix.StandIn.await;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import rendanix.palestro.com.rendanix.application.MyApplication;
import rendanix.palestro.com.rendanix.font.CustomEditView;
import rendanix.palestro.com.rendanix.font.EtpoiretOne;
import rendanix.palestro.com.rendanix.font.TvpoiretOne;
import rendanix.palestro.com.rendanix.font.TypeFace;
import rendanix.palestro.com.rendanix.model.api.ApiUser;
import rendanix.palestro.com.rendanix.model.api.RestUserManager;
import rendanix.palestro.com.rendanix.model.api.SharedPreferenceUser;
import rendanix.palestro.com.rendanix.model.pojo.Facture;
import rendanix.palestro.com.rendanix.model.pojo.User;
import rendanix.palestro.com.rendanix.model.utilities.Util;
import rendanix.palestro.com.rendanix.view.ArchiveActivity;
import rendanix.palestro.com.rendanix.view.CreateAccount;
import rendanix.palestro.com.rendanix.view.CreateInvoiceActivity;
import rendanix.palestro.com.rendanix.view.MainActivity;
import rendanix.palestro.com.rendanix.view.StampActivity;

/** The app's screens, each driven as a user would, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The cast holds only if the manifest names MyApplication as the application class.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Runs before every test, since any of them may reach the server.
        StandIn.start();
    }

    /**
     * Sets the text directly, without key events, which is enough for screens that read getText
     * when clicked.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Hands what the started screen (a picker, camera or scanner stand-in) gives back to the screen that asked. */
    private static void returnFrom(Activity screen, Class<? extends Activity> standIn) {
        // Pops the next startActivityForResult request and checks that it targets the expected
        // class.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(standIn.getName(), asked.intent.getComponent().getClassName());
        // Robolectric also records that start in the plain started-activity queue. Popping it here
        // keeps later getNextStartedActivity checks on starts that come after.
        shadowOf(screen).getNextStartedActivity();
        // The target runs with the same intent and must set its result during setup, because the
        // result is read right after.
        Activity done = Robolectric.buildActivity(standIn, asked.intent).setup().get();
        // Delivers the result to the asking screen's onActivityResult, matched to its request code
        // through the intent.
        shadowOf(screen).receiveResult(asked.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    @Test
    public void launcherOpensMainActivity() {
        // Resolves the launcher entry from the manifest, so this fails if another activity becomes
        // the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // No user is kept at the start of a test, so onResume hides the signed-in buttons.
        assertEquals(View.GONE, main.findViewById(R.id.btn_stamp).getVisibility());
    }

    @Test
    public void createAccountKeepsTheUserAndARefusalIsAToast() throws Exception {
        CreateAccount screen = Robolectric.buildActivity(CreateAccount.class).setup().get();
        // A fresh name on each run, so the first creation succeeds on a server that keeps its
        // users.
        String name = "alice" + System.nanoTime();
        type(screen, R.id.edt_create_name, name);
        type(screen, R.id.edt_create_email, name + "@example.org");
        type(screen, R.id.edt_create_password, "secret");
        type(screen, R.id.edt_create_confirmation, "secret");
        screen.findViewById(R.id.btn_create_account).performClick();
        // The answer arrives asynchronously, and the first started activity marks that it has
        // come.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The kept user has an id from the server, which shows that the screen stored the answer.
        assertTrue(SharedPreferenceUser.getFavorites(app).getId() > 0);

        // The same fields a second time: the email is now taken, and the refusal reaches the user
        // only as a toast.
        screen.findViewById(R.id.btn_create_account).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("email already used", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneKeySignsInAndAnEmptyKeyIsRefused() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, R.id.edt_key, "key" + System.nanoTime());
        // Under a 503 answer the toast carries the status code.
        StandIn.withServerError(503, () -> {
            main.findViewById(R.id.btn_connect).performClick();
            await(() -> ShadowToast.getLatestToast() != null);
        });
        assertEquals("Erreur serveur : 503", ShadowToast.getTextOfLatestToast());

        type(main, R.id.edt_key, "");
        main.findViewById(R.id.btn_connect).performClick();
        // The latest toast is already set, so the wait matches the new text rather than just
        // non-null.
        await(() -> "empty key".equals(ShadowToast.getTextOfLatestToast()));
        // Neither the server error nor the empty key stored a user.
        assertNull(SharedPreferenceUser.getFavorites(app));

        type(main, R.id.edt_key, "key" + System.nanoTime());
        main.findViewById(R.id.btn_connect).performClick();
        await(() -> SharedPreferenceUser.getFavorites(app) != null);
        // A successful sign-in reveals the buttons at once, without a resume.
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_stamp).getVisibility());
    }

    @Test
    public void stampIsPhotographedUploadedAndShown() throws Exception {
        // Keeps a user, so the screen has someone to upload for.
        StandIn.signedInUser();
        StampActivity screen = Robolectric.buildActivity(StampActivity.class).setup().get();
        screen.findViewById(R.id.rl_add_photo).performClick();
        // Item 1 of the choice dialog starts the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // a video from the camera leaves nothing to upload, so a tap offers the choice again
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("io.memfis19.annca.camera_video_file_path", "/sdcard/clip.mp4"));
        // Tapping again must reopen the choice, not start an upload with nothing in it.
        screen.findViewById(R.id.rl_add_photo).performClick();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // A real photo now comes back from the camera screen.
        returnFrom(screen, io.github.memfis19.annca.CameraStandInActivity.class);
        assertEquals("Add Photo", ((TextView) screen.findViewById(R.id.tv_action)).getText());

        // With a photo held, the tap uploads it, and the kept user's stamp path is set when the
        // answer arrives.
        screen.findViewById(R.id.rl_add_photo).performClick();
        await(() -> SharedPreferenceUser.getFavorites(app).getStamp() != null);
        assertTrue(SharedPreferenceUser.getFavorites(app).getStamp().startsWith("uploads/"));

        // A new screen shows the kept stamp. It loads asynchronously, so the drawable is awaited.
        ImageView shown = Robolectric.buildActivity(StampActivity.class).setup().get().findViewById(R.id.myImageView);
        await(() -> shown.getDrawable() != null);
    }

    @Test
    public void stampAndInvoiceScreensImportAPictureFromTheGallery() throws Exception {
        StandIn.signedInUser();
        // Granted up front so the screens can read external pictures.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // the phone's media store keeps the picked picture and answers for its DATA column
        android.content.ContentValues picture = new android.content.ContentValues();
        picture.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, "picked.jpg");
        // A media store row whose DATA column holds a real file path.
        android.net.Uri picked = app.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
        try (java.io.OutputStream out = app.getContentResolver().openOutputStream(picked)) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // a gallery app's picture has no file path: its DATA column is null, and as on a phone nothing decodes from null
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        // Without this, Robolectric returns a bitmap even for data it can't decode.
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Two screens times two Uris gives four runs, each on a fresh screen.
        for (Class<? extends Activity> type : List.of(StampActivity.class, CreateInvoiceActivity.class)) {
            for (android.net.Uri uri : List.of(picked, android.net.Uri.parse("content://gallery/1"))) {
                Activity screen = Robolectric.buildActivity(type).setup().get();
                screen.findViewById(R.id.rl_add_photo).performClick();
                // Item 0 opens the picker, whose request must be ACTION_PICK.
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
                ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
                assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
                shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(uri));
                // Each screen must show a picture even for the gallery Uri, where FilePath finds
                // no path and the bytes are only reachable through openFile.
                assertNotNull(((ImageView) screen.findViewById(R.id.myImageView)).getDrawable());
            }
        }
    }

    /** A gallery app's provider, serving one picture that has no file path. */
    public static class Gallery extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] columns, String selection, String[] args, String order) {
            // One row with exactly the columns asked for, every value null.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
            cursor.addRow(new Object[columns.length]);
            return cursor;
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
            // Writes a new 60x80 JPEG on every open. The requested mode is ignored and the file
            // opens read-only.
            File picture = Util.bitmapToFile(Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888));
            return android.os.ParcelFileDescriptor.open(picture, android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(android.net.Uri uri) {
            return "image/jpeg";
        }

        /**
         * Nothing can be written. insert, delete and update exist only because ContentProvider
         * declares them abstract.
         */
        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void moreAppsOpensTheStore() {
        // No signed-in user is needed for the store link.
        StampActivity screen = Robolectric.buildActivity(StampActivity.class).setup().get();
        screen.findViewById(R.id.img_more).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the action and the scheme are checked, not the search query.
        assertEquals("market", store.getData().getScheme());
    }

    @Test
    public void invoiceIsScannedSentSavedAsPdfAndTheArchiveOpens() throws Exception {
        StandIn.signedInUser();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CreateInvoiceActivity screen = Robolectric.buildActivity(CreateInvoiceActivity.class).setup().get();
        screen.findViewById(R.id.rl_add_photo).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The scanner screen's result gives the screen a picture, after which the save control
        // shows.
        returnFrom(screen, com.scanlibrary.ScanActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_setting_save).getVisibility());

        screen.findViewById(R.id.rl_setting_save).performClick();
        // m_dialog is a static field of the screen. The send button's root view reaches the
        // dialog's whole form.
        View form = CreateInvoiceActivity.m_dialog.findViewById(R.id.btn_send_invoice).getRootView();
        ((RadioButton) form.findViewById(R.id.left_stamp)).setChecked(true);
        ((RadioButton) form.findViewById(R.id.rignt_signature)).setChecked(true);
        ((EditText) form.findViewById(R.id.edt_name)).setText("march");
        // Sends with the stamp on the left, the rignt_signature choice checked and the name march.
        form.findViewById(R.id.btn_send_invoice).performClick();

        // Sending opens the archive once the server has answered.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(ArchiveActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The PDF goes into a pdf folder of external storage, with a file name ending in
        // _march.pdf.
        File folder = new File(Environment.getExternalStorageDirectory(), "pdf");
        await(() -> {
            File[] pdfs = folder.listFiles((dir, name) -> name.endsWith("_march.pdf"));
            try {
                // Exactly one match, and it must contain the %%EOF marker that ends a PDF.
                // ISO-8859-1 maps each byte to one char, so the binary file can be searched as
                // text.
                return pdfs != null && pdfs.length == 1
                        && new String(Files.readAllBytes(pdfs[0].toPath()), StandardCharsets.ISO_8859_1).contains("%%EOF");
            } catch (java.io.IOException e) {
                return false;
            }
        });
    }

    @Test
    public void archiveListsTheInvoicesAndDeletesOne() throws Exception {
        // The kept user is returned so the invoices can be added under its id.
        User user = StandIn.signedInUser();
        ApiUser api = new RestUserManager().getmApiUser();
        File picture = Util.bitmapToFile(Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888));
        for (String name : new String[]{"first", "second"}) {
            // execute() runs synchronously, so both invoices exist before the screen opens. Both
            // positions are sent as "0".
            api.addInvoice(user.getId(), MultipartBody.Part.createFormData("factures", picture.getName(),
                    RequestBody.create(MediaType.parse("image/jpeg"), picture)),
                    StandIn.text("0"), StandIn.text("0"), StandIn.text(name)).execute();
        }
        ListView list = Robolectric.buildActivity(ArchiveActivity.class).setup().get().findViewById(R.id.list_archive);
        // Rows appear only after the user, and then the invoices, come back.
        await(() -> list.getAdapter().getCount() == 2);
        // The server lists the invoices in the order they were added.
        assertEquals("first", list.getAdapter().getItem(0));

        // The listener ignores the view, so null is passed, and row 0 is "first".
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // No wait here: the row leaves at once, before the server answers.
        assertEquals(1, list.getAdapter().getCount());
        // The delete runs asynchronously, so the server's list is polled until only "second"
        // remains.
        await(() -> {
            try {
                List<Facture> left = api.getFactures(user.getId()).execute().body();
                return left.size() == 1 && left.get(0).getName().equals("second");
            } catch (java.io.IOException e) {
                return false;
            }
        });
    }

    @Test
    public void fontViewsShowTheirFonts() {
        CreateAccount screen = Robolectric.buildActivity(CreateAccount.class).setup().get();
        TvpoiretOne label = screen.findViewById(R.id.lbl_create_name_sub);
        EtpoiretOne input = screen.findViewById(R.id.edt_create_name);
        CustomEditView button = (CustomEditView) ((android.view.ViewGroup) screen.findViewById(R.id.btn_create_account)).getChildAt(0);
        // The same instance, not just the same font: the views share TypeFace's cache.
        assertSame(TypeFace.get(app, "Montserrat-Regular.ttf"), label.getTypeface());
        assertSame(TypeFace.get(app, "Montserrat-Regular.ttf"), input.getTypeface());
        assertSame(TypeFace.get(app, "dosis_bold.ttf"), button.getTypeface());
        // The button's different asset gives it a different Typeface.
        assertNotSame(label.getTypeface(), button.getTypeface());
    }
}
