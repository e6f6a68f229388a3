/*
 * Builds a Retrofit client whose Gson converter fills the POJOs by matching JSON keys to field
 * names, and exposes the ApiUser made from it.
 */
package rendanix.palestro.com.rendanix.model.api;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the server and hands out its ApiUser.
 */
public class RestUserManager {
    private static final String BASE_URL = "http://api.invoices.example/B/mobile-apps/index.php/pdf-creator/";
    /**
     * Built when the instance is constructed, so each new RestUserManager makes its own client.
     */
    private final ApiUser mApiUser = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiUser.class);

    public ApiUser getmApiUser() {
        return mApiUser;
    }
}
