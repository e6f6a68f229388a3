/*
 * Registers a new account. The create button shows a blocking progress dialog and passes the four
 * trimmed fields to Controller.RegisterUser. Controller reports back through the
 * UserCallBackListener methods that this activity implements. On success the returned User is
 * stored through SharedPreferenceUser and MainActivity starts; on failure the error text is shown
 * in a toast. Both callbacks dismiss the dialog that the click opened, so they rely on a click
 * having set it first. Focus listeners recolour each field's label while its field has focus.
 */
package rendanix.palestro.com.rendanix.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import rendanix.palestro.com.rendanix.R;
import rendanix.palestro.com.rendanix.controller.Controller;
import rendanix.palestro.com.rendanix.model.api.SharedPreferenceUser;
import rendanix.palestro.com.rendanix.model.pojo.User;

/**
 * A screen that registers a new account with name, email and password.
 */
public class CreateAccount extends AppCompatActivity implements Controller.UserCallBackListener {

    /**
     * Created in onCreate with this activity as its listener, so registration results arrive in
     * onUserRegistered or onUserfailedRegister.
     */
    private Controller mController;

    private RelativeLayout createAccount;
    /**
     * Set on every click of the create button and dismissed by the registration callbacks. A
     * second click before a result replaces the reference, so only the newest dialog is dismissed.
     */
    ProgressDialog dialog;

    private ProgressBar progressBar;
    private View contentContainer;
    private EditText nameInput;
    private EditText emailInput;
    private EditText passwordInput;
    private EditText confirmInput;
    private TextView nameLabel;
    private TextView emailLabel;
    private TextView passwordLabel;
    private TextView confirmLabel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_account);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mController = new Controller(this);

        progressBar = findViewById(R.id.pro_create_account_loading);
        contentContainer = findViewById(R.id.cont_create_account_content);

        nameInput = findViewById(R.id.edt_create_name);
        emailInput = findViewById(R.id.edt_create_email);
        passwordInput = findViewById(R.id.edt_create_password);
        confirmInput = findViewById(R.id.edt_create_confirmation);

        nameLabel = findViewById(R.id.lbl_create_name_sub);
        emailLabel = findViewById(R.id.lbl_create_email_sub);
        passwordLabel = findViewById(R.id.lbl_create_password_sub);
        confirmLabel = findViewById(R.id.lbl_create_confirmation_sub);

        createAccount = findViewById(R.id.btn_create_account);
        createAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With this overload the dialog is indeterminate and not cancelable, so the user
                // cannot interact until a callback dismisses it.
                dialog = ProgressDialog.show(CreateAccount.this, "",
                        "chargement en cours...", true);
                mController.RegisterUser(nameInput.getText().toString().trim(),
                        emailInput.getText().toString().trim(),
                        passwordInput.getText().toString().trim(),
                        confirmInput.getText().toString().trim());
            }
        });

        setUpListeners();

        // Runs after setUpListeners so that the name listener fires and the name label starts in
        // the accent colour.
        nameInput.requestFocus();
    }

    // --------------------------------------------------------------------------------
    // Highlight the label of the focused input
    // --------------------------------------------------------------------------------
    public void setUpListeners() {
        // All four listeners follow one pattern: the label turns to the accent colour while its
        // field has focus and back to white when focus leaves.
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    nameLabel.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colorAccent));

                } else {
                    nameLabel.setTextColor(ContextCompat.getColor(getApplicationContext(),android.R.color.white));
                }
            }
        });

        emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {

                    emailLabel.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colorAccent));

                } else {
                    emailLabel.setTextColor(ContextCompat.getColor(getApplicationContext(),android.R.color.white));
                }
            }
        });

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {

                    passwordLabel.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colorAccent));

                } else {
                    passwordLabel.setTextColor(ContextCompat.getColor(getApplicationContext(),android.R.color.white));
                }
            }
        });

        confirmInput.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {

                    confirmLabel.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colorAccent));

                } else {
                    confirmLabel.setTextColor(ContextCompat.getColor(getApplicationContext(),android.R.color.white));
                }
            }
        });
    }


    /**
     * Stores the user through SharedPreferenceUser.updateFavorite. CreateInvoiceActivity later
     * reads this stored user back with getFavorites and sends its id with each upload.
     */
    private void writeToDb(User user) {
        SharedPreferenceUser.updateFavorite(this, user);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onUserRegistered(User newUser) {
        // The user is stored before MainActivity starts, so the next screen can already read it.
        writeToDb(newUser);
        Intent i = new Intent(CreateAccount.this,MainActivity.class);
        startActivity(i);
        // Dismissed after startActivity; this assumes the click handler has already set dialog.
        dialog.dismiss();

    }

    @Override
    public void onUserfailedRegister(String error) {
        Toast.makeText(this, error,Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    /**
     * The login and session callbacks of the listener interface have no effect on this screen.
     */
    @Override
    public void onUserLoged(User currentUser) {
    }

    @Override
    public void onUserFailLoged(String exception) {

    }

    @Override
    public void isUserSession(Boolean isConnected) {

    }
}
