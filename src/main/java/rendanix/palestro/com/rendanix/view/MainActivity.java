/*
 * A key typed into edt_key goes to ControllerLightConnexion, whose callbacks store the user and
 * reveal the invoice, stamp and archive buttons. The user kept in SharedPreferenceUser is the
 * session state. It is read again on every onResume, so the buttons match it after returning from
 * another screen. All five buttons share one onClick that branches on the view id.
 */
package rendanix.palestro.com.rendanix.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import rendanix.palestro.com.rendanix.R;
import rendanix.palestro.com.rendanix.controller.ControllerLightConnexion;
import rendanix.palestro.com.rendanix.model.api.SharedPreferenceUser;
import rendanix.palestro.com.rendanix.model.pojo.User;

/**
 * The launcher: signs in with one key and opens the app's screens.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        ControllerLightConnexion.UserCallBackListener {

    private ControllerLightConnexion mController;
    private EditText keyInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mController = new ControllerLightConnexion(this);
        keyInput = findViewById(R.id.edt_key);

        findViewById(R.id.btn_connect).setOnClickListener(this);
        findViewById(R.id.btn_create_account).setOnClickListener(this);
        findViewById(R.id.btn_invoice).setOnClickListener(this);
        findViewById(R.id.btn_stamp).setOnClickListener(this);
        findViewById(R.id.btn_archive).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, not only at creation, so a user stored while another screen was
        // open shows the buttons on return.
        isUserSession(SharedPreferenceUser.getFavorites(this) != null);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_connect) {
            // The key is trimmed, so a key of only spaces goes to the controller as empty, which
            // ScreensTest shows is refused with a toast.
            mController.UserLogedOrRegister(keyInput.getText().toString().trim());
        } else if (id == R.id.btn_create_account) {
            startActivity(new Intent(this, CreateAccount.class));
        } else {
            // Only the five buttons registered in onCreate reach onClick, so any id here other
            // than invoice or stamp belongs to the archive button.
            Class<?> screen = id == R.id.btn_invoice ? CreateInvoiceActivity.class
                    : id == R.id.btn_stamp ? StampActivity.class : ArchiveActivity.class;
            startActivity(new Intent(this, screen));
            // The slide animation applies only to these three screens, not to account creation.
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }
    }

    @Override
    public void onUserLogedOrRegister(User user) {
        // The user is stored before the buttons show, so a later onResume agrees with what this
        // screen shows.
        SharedPreferenceUser.updateFavorite(this, user);
        isUserSession(true);
        makeToast(R.string.connected);
    }

    @Override
    public void onUserfailedLogedOrRegister(String message) {
        // The message comes from the controller as text, for example "Erreur serveur : 503" when
        // the server answers with that status.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** The screens that need a signed-in user show only while there is one. */
    @Override
    public void isUserSession(Boolean session) {
        // The Boolean is unboxed here, so a null session would throw NullPointerException.
        int visibility = session ? View.VISIBLE : View.GONE;
        findViewById(R.id.btn_invoice).setVisibility(visibility);
        findViewById(R.id.btn_stamp).setVisibility(visibility);
        findViewById(R.id.btn_archive).setVisibility(visibility);
    }

    @Override
    public void makeToast(int message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
