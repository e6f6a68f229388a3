/*
 * Declares the server's endpoints for Retrofit, which turns each method into an HTTP request and
 * parses the JSON answer into User, Facture or Stamp. Multipart methods send each argument as a
 * form part named by its annotation. The {user_id} and {factures_id} placeholders are filled from
 * the int arguments. Every method returns a Call that does nothing until it is executed or
 * enqueued.
 */
package rendanix.palestro.com.rendanix.model.api;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rendanix.palestro.com.rendanix.model.pojo.Facture;
import rendanix.palestro.com.rendanix.model.pojo.Stamp;
import rendanix.palestro.com.rendanix.model.pojo.User;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * The server's calls, relative to http://api.invoices.example/B/mobile-apps/index.php/pdf-creator/.
 */
public interface ApiUser {
    /**
     * One key part serves for both sign-in and sign-up, and the answer is a User either way.
     */
    @Multipart
    @POST("users/key")
    Call<User> LoginOrRegisterUser(@Part("key") RequestBody key);

    @Multipart
    @POST("users/register")
    Call<User> RegisterUser(@Part("email") RequestBody email, @Part("name") RequestBody name,
                            @Part("password") RequestBody password);

    @Multipart
    @POST("users/login")
    Call<User> LoginUser(@Part("username") RequestBody username, @Part("password") RequestBody password);

    /**
     * The whole list comes back in one answer, in the server's order.
     */
    @GET("users/{user_id}/factures")
    Call<List<Facture>> getFactures(@Path("user_id") int user_id);

    @DELETE("users/{user_id}/factures/{factures_id}")
    Call<Facture> deleteFacture(@Path("user_id") int user_id, @Path("factures_id") int factures_id);

    /**
     * The file part carries its own form name, set when the MultipartBody.Part is built. The three
     * text parts are named here.
     */
    @Multipart
    @POST("users/{user_id}/factures")
    Call<Facture> addInvoice(@Path("user_id") int user_id, @Part MultipartBody.Part factures,
                             @Part("stamp_position") RequestBody stamp_position,
                             @Part("signature_position") RequestBody signature_position,
                             @Part("name") RequestBody name);

    /**
     * Like addInvoice, the picture part names itself. The answer's Stamp holds where the server
     * stored it.
     */
    @Multipart
    @POST("users/{user_id}/stamp")
    Call<Stamp> addStamp(@Path("user_id") int user_id, @Part MultipartBody.Part stamp);
}
