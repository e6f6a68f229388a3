/*
 * Looks up the user saved in shared preferences and passes it to the StampCallBackListener.
 * Nothing is sent when no user is stored.
 */
package rendanix.palestro.com.rendanix.controller;

import android.app.Activity;

import rendanix.palestro.com.rendanix.model.api.RestUserManager;
import rendanix.palestro.com.rendanix.model.api.SharedPreferenceUser;
import rendanix.palestro.com.rendanix.model.pojo.User;

public class ControllerStamp {
    private RestUserManager mRestUserManager;
    private static final String TAG = ControllerStamp.class.getSimpleName();

    public interface StampCallBackListener {

        public void onUserExiste(User user);
    }

    private StampCallBackListener mListener;

    public ControllerStamp(StampCallBackListener Listener) {
        mListener = Listener;
        mRestUserManager = new RestUserManager();
        sharedPreferenceUser = new SharedPreferenceUser();
    }

    SharedPreferenceUser sharedPreferenceUser;

    /**
     * Uses the static getFavorites lookup. A null result is dropped without a callback.
     */
    public void getUser(Activity context) {
        User user = SharedPreferenceUser.getFavorites(context);
        if (user != null)
            mListener.onUserExiste(user);
    }
}
