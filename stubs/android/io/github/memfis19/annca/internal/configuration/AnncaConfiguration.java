// Stand-in for the Annca camera library's configuration (not served by any registry): it keeps the
// activity that asks for a picture and the request code that the picture comes back with.
package io.github.memfis19.annca.internal.configuration;

import android.app.Activity;

public class AnncaConfiguration {
    private final Activity activity;
    private final int requestCode;

    private AnncaConfiguration(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public static class Builder {
        private final Activity activity;
        private final int requestCode;

        public Builder(Activity activity, int requestCode) {
            this.activity = activity;
            this.requestCode = requestCode;
        }

        public AnncaConfiguration build() {
            return new AnncaConfiguration(activity, requestCode);
        }
    }
}
