// Stand-in for the host installer's type: where the installer keeps its folders.
package com.bea.cie.gpr.services.location;

import java.io.File;

public class LocationService {

    private static LocationService _service = new LocationService();

    public static LocationService getService() {
        return _service;
    }

    // the features folder shared by all products: BEAHOME/common/features
    public File getCommonFeaturesDirectory(File beaHome) {
        return new File(beaHome, "common" + File.separator + "features");
    }
}
