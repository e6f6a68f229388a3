/*
 * Logs in or registers a user from a single key in one request, then reports the result to the
 * UserCallBackListener. No check is done on the device, and server answers are read the same way
 * as in Controller: a description means rejection.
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

public class ControllerLightConnexion {
    private RestUserManager mRestUserManager;
    private static final String TAG = ControllerLightConnexion.class.getSimpleName();

    public interface UserCallBackListener {
        /**
         * Success delivers the User. Every kind of failure arrives as a message string through
         * onUserfailedLogedOrRegister.
         */
        public void onUserLogedOrRegister(User user);


        public void onUserfailedLogedOrRegister(String message);





        void isUserSession(Boolean session);

        void makeToast(int message);
    }

    private UserCallBackListener mListener;

    public ControllerLightConnexion(UserCallBackListener Listener) {
        mListener = Listener;
        mRestUserManager = new RestUserManager();
    }


    /**
     * The key is sent unchanged as a text/plain part. An empty key still goes to the server.
     */
    public void UserLogedOrRegister(String key) {
            RequestBody body_key = RequestBody.create(MediaType.parse("text/plain"), key);

            mRestUserManager.getmApiUser().LoginOrRegisterUser(body_key).enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    if (response.isSuccessful()) {
                        // A non-null description in a 2xx body marks a rejection, and it is passed
                        // on as the message.
                        if (response.body().getDescription() != null) {
                            Log.i(TAG, "onResponse: no1");
                            mListener.onUserfailedLogedOrRegister(response.body().getDescription());
                        } else {
                            mListener.onUserLogedOrRegister(response.body());
                            Log.i(TAG, "onResponse: yes");
                        }
                    } else {
                        // An HTTP error is reported with its status code, for example "Erreur
                        // serveur : 404".
                        mListener.onUserfailedLogedOrRegister("Erreur serveur : " + response.code());
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    // A transport failure passes the exception's toString as the message.
                    mListener.onUserfailedLogedOrRegister(t.toString());
                    Log.i(TAG, "onResponse: no2");
                }

            });
        }

}
