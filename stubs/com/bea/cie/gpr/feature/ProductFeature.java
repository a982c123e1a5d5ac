// Stand-in for the host installer's type: a feature as the registry hands it over.
package com.bea.cie.gpr.feature;

import com.bea.cie.gpr.model.dao.ftr.FeatureDefinition;

import java.io.File;

public class ProductFeature {

    private FeatureDefinition _def;
    private File _featuresDir;

    public ProductFeature(FeatureDefinition def, File featuresDir) {
        _def = def;
        _featuresDir = featuresDir;
    }

    public FeatureDefinition getFeatureDefinition() {
        return _def;
    }

    // the features folder the feature is installed in
    public File getFeaturesDirectory() {
        return _featuresDir;
    }
}
