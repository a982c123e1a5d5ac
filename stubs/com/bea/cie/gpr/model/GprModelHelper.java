// Stand-in for the host installer's type: finds a feature's extension config file.
package com.bea.cie.gpr.model;

import com.bea.cie.gpr.feature.ProductFeature;
import com.bea.cie.gpr.model.dao.ftr.FeatureDefinitionExt;

import java.io.File;

public class GprModelHelper {

    private static GprModelHelper _helper = new GprModelHelper();

    public static GprModelHelper getHelper() {
        return _helper;
    }

    // the extension's config path under featuresDir
    public File getExtFtrConfigFileLocation(ProductFeature feature, File featuresDir)
            throws RegistryException {
        String config = ((FeatureDefinitionExt) feature.getFeatureDefinition())
                .getExtension().getConfig();
        if (config == null) {
            throw new RegistryException("Feature definition names no extension config");
        }
        return new File(featuresDir, config);
    }

    // the same under the feature's own features folder
    public File getRelativeExtFtrConfigFileLocation(ProductFeature feature)
            throws RegistryException {
        return getExtFtrConfigFileLocation(feature, feature.getFeaturesDirectory());
    }
}
