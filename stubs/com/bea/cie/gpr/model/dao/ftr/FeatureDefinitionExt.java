// Stand-in for the host installer's type: a feature definition with an extension.
package com.bea.cie.gpr.model.dao.ftr;

public class FeatureDefinitionExt extends FeatureDefinition {

    private Extension _extension;

    public FeatureDefinitionExt(Extension extension) {
        _extension = extension;
    }

    public Extension getExtension() {
        return _extension;
    }
}
