/*
 * Drives an EclipseExtendedFeature the way an installer would, from six arguments. The extension
 * type and config path go into the ProductFeature, and the last three go into the shared "bids"
 * object store first. It then calls init, discover and save in that order, printing each property
 * between discover and save.
 */
package com.bea.cie.gpr.extftr.eclipse;

import com.bea.cie.gpr.api.ExtendedFeature;
import com.bea.cie.gpr.api.ExtendedFeatureException;
import com.bea.cie.gpr.feature.ProductFeature;
import com.bea.cie.gpr.model.GprModelHelper;
import com.bea.cie.gpr.model.dao.ftr.Extension;
import com.bea.cie.gpr.model.dao.ftr.FeatureDefinitionExt;
import com.bea.plateng.common.util.IObjectStore;
import com.bea.plateng.common.util.ObjectStoreManager;

import java.io.File;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Plays the installer's part: loads the extended feature for a feature, discovers, prints the
 * properties and saves them.
 */
public class InstallerExample {

    public static void main(String[] args) throws Exception {
        // A wrong argument count exits with status 2, which keeps it apart from the status 1 used
        // for feature errors.
        if (args.length != 6) {
            System.err.println("Usage: InstallerExample <type> <config> <featuresDir>"
                    + " <BEAHOME> <ECLIPSE32_HOME> <INSTALL_ECLIPSE_TYPE>");
            System.exit(2);
        }
        File featuresDir = new File(args[2]);
        // The store is set up before init, so it already holds these values when the feature is
        // initialised and discovered.
        IObjectStore store = ObjectStoreManager.getObjectStore("bids");
        store.setString("BEAHOME", args[3]);
        store.setString("ECLIPSE32_HOME", args[4]);
        store.setString("INSTALL_ECLIPSE_TYPE", args[5]);
        ProductFeature feature = new ProductFeature(new FeatureDefinitionExt(
                new Extension(args[0], args[1])), featuresDir);
        ExtendedFeature ef = new EclipseExtendedFeature();
        try {
            ef.init(feature);
            ef.discover();
            // Copying the keys into a TreeSet prints them in sorted order; the cast on the next
            // line expects every key to be a String.
            Iterator keys = new TreeSet(ef.getProperties().keySet()).iterator();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                System.out.println(key + "=" + ef.getProperty(key));
            }
            ef.save(featuresDir);
        } catch (ExtendedFeatureException e) {
            // Any ExtendedFeatureException from init, discover or save ends the run here, so
            // nothing is reported as saved.
            System.out.println("Error " + e.getCode() + ": " + e.getMessage());
            System.exit(1);
        }
        // The path printed is featuresDir joined with the config path from the extension.
        System.out.println("Saved "
                + GprModelHelper.getHelper().getExtFtrConfigFileLocation(feature, featuresDir));
    }
}
