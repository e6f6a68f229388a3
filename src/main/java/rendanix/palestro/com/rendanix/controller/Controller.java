/*
 * Checks registration and login input on the device and then sends it to the server. Each field is
 * wrapped as a text/plain RequestBody and sent through the user API that RestUserManager provides.
 * The request is queued with Retrofit's enqueue, so the result comes back later in a callback.
 * Every outcome, including local validation errors, goes to the single UserCallBackListener passed
 * to the constructor.
 */
package rendanix.palestro.com.rendanix.controller;

import android.util.Log;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rendanix.palestro.com.rendanix.model.api.RestUserManager;
import rendanix.palestro.com.rendanix.model.pojo.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Controller {
    /**
     * Created in the constructor and used by both RegisterUser and LoginUser to reach the user
     * API.
     */
    private RestUserManager mRestUserManager;
    private static final String TAG = Controller.class.getSimpleName();

    /**
     * Registration outcomes go to onUserRegistered or onUserfailedRegister. Login outcomes go to
     * onUserLoged or onUserFailLoged.
     */
    public interface UserCallBackListener {
        public void onUserRegistered(User user);


        public void onUserfailedRegister(String message);

        public void onUserLoged(User user);

        public void onUserFailLoged(String message);

        void isUserSession(Boolean session);

    }

    private UserCallBackListener mListener;

    /**
     * The listener must not be null, because every path, including validation, calls it. Each
     * controller builds its own RestUserManager.
     */
    public Controller(UserCallBackListener Listener) {
        mListener = Listener;
        mRestUserManager = new RestUserManager();
    }

    /**
     * The request is only sent when validation passes. On failure the listener has already had the
     * message, so nothing else happens. The confirmation is only compared and never sent.
     */
    public void RegisterUser(String name, String email, String password, String passwordConfirmation) {

        if (validateAccountCredentials(name, email, password, passwordConfirmation)) {
            RequestBody body_email = RequestBody.create(MediaType.parse("text/plain"), email);
            RequestBody body_name = RequestBody.create(MediaType.parse("text/plain"), name);
            RequestBody body_password = RequestBody.create(MediaType.parse("text/plain"), password);


            // The parts are passed to the API in the order email, name, password.
            mRestUserManager.getmApiUser().RegisterUser(body_email, body_name, body_password)
                    .enqueue(new Callback<User>() {
                        @Override
                        public void onResponse(Call<User> call, Response<User> response) {
                            // A successful HTTP response can still carry a rejection: a non-null
                            // description is treated as the error text. An HTTP error such as 500
                            // becomes "Erreur serveur : 500".
                            if (response.isSuccessful()) {
                                if (response.body().getDescription() != null) {
                                    mListener.onUserfailedRegister(response.body().getDescription());
                                } else {
                                    mListener.onUserRegistered(response.body());
                                }
                            } else {
                                mListener.onUserfailedRegister("Erreur serveur : " + response.code());
                            }
                        }

                        @Override
                        public void onFailure(Call<User> call, Throwable t) {
                            // A network or conversion failure is reported as the Throwable's
                            // toString, which begins with the exception class name.
                            Log.i(TAG, "onResponse: " + t.toString());
                            mListener.onUserfailedRegister(t.toString());
                        }
                    });
        }


    }

    /**
     * Arguments must be non-null, since isEmpty is called on them. Checks run in order and stop at
     * the first failure. A 19-character password passes, but a 20-character one is rejected before
     * any request is made.
     */
    public void LoginUser(String username, String password) {
        if (username.isEmpty()) {
            mListener.onUserFailLoged("Nom d'utilisateur vide");
        } else if (password.isEmpty()) {
            mListener.onUserFailLoged("Mot de passe vide");
        } else if (password.length() > 19) {
            mListener.onUserFailLoged("Mot de passe trop long");
        } else {
            RequestBody body_username = RequestBody.create(MediaType.parse("text/plain"), username);
            RequestBody body_password = RequestBody.create(MediaType.parse("text/plain"), password);
            mRestUserManager.getmApiUser().LoginUser(body_username, body_password).enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    // An error status or a description in the response body marks a rejected
                    // login. A body without one is handed over as the logged-in user.
                    if (!response.isSuccessful()) {
                        mListener.onUserFailLoged("Erreur serveur : " + response.code());
                    } else if (response.body().getDescription() != null) {
                        mListener.onUserFailLoged(response.body().getDescription());
                    } else {
                        mListener.onUserLoged(response.body());
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    // A transport failure reaches the listener as the exception's toString,
                    // exactly as in registration.
                    mListener.onUserFailLoged(t.toString());
                }
            });
        }
    }

    /**
     * Returns true when every field is filled and the confirmation equals the password; otherwise
     * tells the listener through onUserfailedRegister and returns false, so nothing is sent.
     */
    public boolean validateAccountCredentials(String name, String email, String password, String passwordConfirmation) {
        // Only an exactly empty string counts as missing, so a name of a single space passes.
        if (name.isEmpty() || email.isEmpty() || password.isEmpty()) {
            mListener.onUserfailedRegister("Veuillez remplir tous les champs");
            return false;
        } else if (!password.equals(passwordConfirmation)) {
            mListener.onUserfailedRegister("Les mots de passe ne correspondent pas");
            return false;
        }
        return true;
    }
}
