// Stand-in for the Annca camera library (not served by any registry): launchCamera starts the stand-in
// camera activity for the configured request code.
package io.github.memfis19.annca;

import android.content.Intent;

import io.github.memfis19.annca.internal.configuration.AnncaConfiguration;

public class Annca {
    private final AnncaConfiguration configuration;

    public Annca(AnncaConfiguration configuration) {
        this.configuration = configuration;
    }

    public void launchCamera() {
        configuration.getActivity().startActivityForResult(
                new Intent(configuration.getActivity(), CameraStandInActivity.class), configuration.getRequestCode());
    }
}
