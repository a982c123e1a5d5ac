// Stand-in for the host installer's type: a plug-in that the product registry loads for a feature.
package com.bea.cie.gpr.api;

import com.bea.cie.gpr.feature.ProductFeature;

import java.io.File;
import java.util.Map;

public interface ExtendedFeature {

    void init(ProductFeature feature) throws ExtendedFeatureException;

    void discover() throws ExtendedFeatureDependencyException;

    Object getProperty(String name);

    Map getProperties();

    void save(File featuresDir) throws ExtendedFeatureException;
}
