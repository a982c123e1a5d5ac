// Stand-in for the host installer's type: a feature's definition.
package com.bea.cie.gpr.model.dao.ftr;

public class FeatureDefinition {
}
