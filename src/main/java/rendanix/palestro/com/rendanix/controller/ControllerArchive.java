/*
 * Loads and deletes a user's Facture records through the REST API, and reads the locally saved
 * user. Only a successful list load and a found saved user reach the ArchiveCallBackListener.
 * Failed loads and every deletion result are only written to the log.
 */
package rendanix.palestro.com.rendanix.controller;

import android.app.Activity;
import android.util.Log;

import java.util.List;

import rendanix.palestro.com.rendanix.model.api.RestUserManager;
import rendanix.palestro.com.rendanix.model.api.SharedPreferenceUser;
import rendanix.palestro.com.rendanix.model.pojo.Facture;
import rendanix.palestro.com.rendanix.model.pojo.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ControllerArchive {
    private RestUserManager mRestUserManager;
    private static final String TAG = ControllerArchive.class.getSimpleName();

    public interface ArchiveCallBackListener {
        public void onUserArchive(List<Facture> mfacture);

        public void onUserExiste(User user);
    }

    private ArchiveCallBackListener mListener;

    public ControllerArchive(ArchiveCallBackListener Listener) {
        mListener = Listener;
        mRestUserManager = new RestUserManager();
        sharedPreferenceUser = new SharedPreferenceUser();
    }

    /**
     * On success the response body list goes to onUserArchive. On an HTTP error or transport
     * failure the listener gets no callback at all, so the caller sees nothing.
     */
    public void ArchiveUser(final int user_id) {
        mRestUserManager.getmApiUser().getFactures(user_id).enqueue(new Callback<List<Facture>>() {
            @Override
            public void onResponse(Call<List<Facture>> call, Response<List<Facture>> response) {
                if (response.isSuccessful()) {
                    Log.i(TAG, "onFailure: " + response.body().size());
                    mListener.onUserArchive(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<Facture>> call, Throwable t) {
                Log.i(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * The listener is not told the outcome; only the status is logged. The caller must reload the
     * list itself, for example by calling ArchiveUser again.
     */
    public void deleteArchiveUser(final int user_id, final int factures_id) {
        mRestUserManager.getmApiUser().deleteFacture(user_id, factures_id).enqueue(new Callback<Facture>() {
            @Override
            public void onResponse(Call<Facture> call, Response<Facture> response) {
                if (response.isSuccessful()) {
                    Log.i(TAG, "onResponseDelete: " + response.body().getStatus());
                }
            }

            @Override
            public void onFailure(Call<Facture> call, Throwable t) {
                Log.i(TAG, "onResponseDelete: " + t.getMessage());
            }
        });
    }

    SharedPreferenceUser sharedPreferenceUser;

    /**
     * Reads the saved user through the static SharedPreferenceUser.getFavorites. When it returns
     * null, no callback is made.
     */
    public void getUser(Activity context) {
        User user = SharedPreferenceUser.getFavorites(context);
        if (user != null)
            mListener.onUserExiste(user);
    }

}
