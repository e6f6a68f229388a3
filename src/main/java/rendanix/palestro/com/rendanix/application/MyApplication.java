/*
 * Application subclass whose startup only runs the default platform onCreate.
 */
package rendanix.palestro.com.rendanix.application;

import android.app.Application;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
