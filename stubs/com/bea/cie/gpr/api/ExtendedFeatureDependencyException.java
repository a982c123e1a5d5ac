// Stand-in for the host installer's type: a dependency of the feature is not satisfied.
package com.bea.cie.gpr.api;

public class ExtendedFeatureDependencyException extends ExtendedFeatureException {

    public ExtendedFeatureDependencyException(int code, String message) {
        super(code, message);
    }
}
