/*
 * Checks an existing Eclipse installation against dependency rules taken from a per-feature
 * properties file, and writes that file back with the discovered settings. init finds and loads
 * the config into _props, and it must run before the other methods, which all read _props.
 * discover reads the Eclipse home and install type from the shared object store, runs the checks
 * for the "core" or "packages" extension types and stores both values. save writes _props to the
 * feature's config location. A dependency list is a comma-separated set of name:version entries,
 * looked for as directories under the home's plugins or features folder and under folders named by
 * .link files; the first failing list ends discovery with an ExtendedFeatureDependencyException.
 */
package com.bea.cie.gpr.extftr.eclipse;

import com.bea.cie.gpr.api.ExtendedFeature;
import com.bea.cie.gpr.api.ExtendedFeatureDependencyException;
import com.bea.cie.gpr.api.ExtendedFeatureException;
import com.bea.cie.gpr.feature.ProductFeature;
import com.bea.cie.gpr.model.GprModelHelper;
import com.bea.cie.gpr.model.RegistryException;
import com.bea.cie.gpr.model.dao.ftr.FeatureDefinition;
import com.bea.cie.gpr.model.dao.ftr.FeatureDefinitionExt;
import com.bea.cie.gpr.services.location.LocationService;
import com.bea.plateng.common.util.IObjectStore;
import com.bea.plateng.common.util.ObjectStoreManager;
import com.bea.plateng.common.util.logging.Log;
import com.bea.plateng.common.util.logging.LogFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Extended feature for different eclipse originated products/features
 * 
 */
public class EclipseExtendedFeature implements ExtendedFeature {

    /**
     * Used as the object-store key for the Eclipse home and as the property name under which
     * discover stores it, so save persists it with this name.
     */
    private static final String ECLIPSE_HOME = "ECLIPSE32_HOME";
    private static final String LINK_PATH_ATTRIBUTE_KEY = "path";    
    private static final String PLUGINS = "plugins";
    private static final String FEATURES = "features";
    /**
     * Config property that must read "true" before any dependency list is checked on disk.
     */
    private static final String CHECK_EXTERNAL_ECLIPSE="check.eclipse.external";
    // read from configuration file
    private static final String EXCLUDED_PLUGINS = "dependency.exclucde.plugins";
    private static final String EQUAL_PLUGINS = "dependency.equal.plugins";
    private static final String GREATER_PLUGINS = "dependency.greater.plugins";
    private static final String LESS_PLUGINS = "dependency.less.plugins";
    private static final String EXCLUDED_FEATURES = "dependency.exclucde.features";
    private static final String EQUAL_FEATURES = "dependency.equal.features";
    private static final String GREATER_FEATURES = "dependency.greater.features";
    private static final String LESS_FEATURES = "dependency.less.features";
    private static final String INSTALL_ECLIPSE_TYPE_KEY="INSTALL_ECLIPSE_TYPE";
    /**
     * Install type value that turns off all dependency checks in discoverModules.
     */
    private static final String INSTALL_ECLIPSE_KIT="kit";
    /**
     * Extension type values compared without regard to case in discover; any other type runs no
     * checks.
     */
    private static final String CORE = "core";
    private static final String PACKAGES = "packages";
    // sign
    private static final String EQUAL = "=";
    private static final String GREATER = ">";
    private static final String LESS = "<";
    /**
     * Marks the excluded lists: checkInstall tests these with EQUAL and reports the modules that
     * are present.
     */
    private static final String NOT_EQUAL = "!=";
    private IObjectStore _objStore = ObjectStoreManager
            .getObjectStore("bids");
    private Log _log = LogFactory.getLog(EclipseExtendedFeature.class);
    private ProductFeature _pf;
    /**
     * Holds the loaded config; it is shared by discover, getProperty, getProperties and save, and
     * stays null until init loads a file.
     */
    private Properties _props;
    private String _type;
    private String _eclipseHome;
    private String _installType;    

    public void init(ProductFeature feature) throws ExtendedFeatureException {
        FeatureDefinition def;
        File configFile;
        try {
            def = feature.getFeatureDefinition();
            String configFilePath = ((FeatureDefinitionExt) def).getExtension()
                    .getConfig();
            // The common features directory is resolved relative to the BEAHOME value from the
            // object store.
            File beaHome = new File(_objStore.getString("BEAHOME"));
            File commonFeaturesDir = LocationService.getService()
                    .getCommonFeaturesDirectory(beaHome);
            // load config file from the ext-config directory of the common features directory
            configFile = new File(commonFeaturesDir, "ext-config"
                    + File.separator + configFilePath);
            // if config file doesn't exist, fall back to the feature's
            // relative config file location
            if (!configFile.isFile()) {
                // The null and exists test below turns a fallback location that gives no file into
                // exception code 5.
                configFile = GprModelHelper.getHelper()
                        .getRelativeExtFtrConfigFileLocation(feature);
            }
        } catch (RegistryException e) {
            // Registry lookup failures use code 4 and config file failures use code 5; save uses
            // the same codes.
            throw new ExtendedFeatureException(4, e);
        }
        // The feature is kept because save needs it to locate the file it writes.
        _pf = feature;
        _type = ((FeatureDefinitionExt) def).getExtension().getType();
        // load config file
        if (configFile != null && configFile.exists()) {
            _props = new Properties();
            try {
                FileInputStream fis = new FileInputStream(configFile);
                try {
                    _props.load(fis);
                } finally {
                    // Closing in finally releases the stream even when load fails on malformed
                    // input.
                    fis.close();
                }
            } catch (IOException e) {
                _log.error(e, e);
                throw new ExtendedFeatureException(5,
                        "Unable to load config file " + configFile, e);
            }
        } else {
            throw new ExtendedFeatureException(5,
                    "Config file did not exist " + configFile);
        }
    }

    /**
     * @see ExtendedFeature#discover()
     */
    public void discover() throws ExtendedFeatureDependencyException {
        // Both values are fetched again on every discover call and used by discoverModules and the
        // directory scans below.
        _eclipseHome = _objStore.getString(ECLIPSE_HOME);
        _installType = _objStore.getString(INSTALL_ECLIPSE_TYPE_KEY);
        // When the type is neither value, no check runs, but the two values are still stored
        // below.
        if (CORE.equalsIgnoreCase(_type)) {
            discover4Core();
        } else if (PACKAGES.equalsIgnoreCase(_type)) {
            discover4Package();
        }
        // Stored so that save() persists the discovered values. Properties is a Hashtable and
        // takes no null, so a value missing from the object store is not stored.
        if (_eclipseHome != null) {
            _props.put(ECLIPSE_HOME, _eclipseHome);
        }
        if (_installType != null) {
            _props.put(INSTALL_ECLIPSE_TYPE_KEY, _installType);
        }
    }

    public Object getProperty(String name) {
        return _props.getProperty(name);
    }

    public Map getProperties() {
        // Returns the live Properties object, so changes made by a caller are written by a later
        // save.
        return _props;
    }

    public void save(File featuresDir) throws ExtendedFeatureException {
        FileOutputStream fos = null;
        try {
            File configFile = GprModelHelper.getHelper()
                    .getExtFtrConfigFileLocation(_pf, featuresDir);
            fos = new FileOutputStream(configFile);
            // With a null comment, store writes only its timestamp header above the entries.
            _props.store(fos, null);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            throw new ExtendedFeatureException(5, e);
        } catch (RegistryException e) {
            throw new ExtendedFeatureException(4, e);
        } finally {
            // The finally block flushes and closes again and ignores any errors, so the stream is
            // released on the exception paths too, and the first exception is still the one
            // thrown.
            if (fos != null) {
                try {
                    fos.flush();
                } catch (IOException e) {
                }
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void discover4Core() throws ExtendedFeatureDependencyException {
        _log.debug("Discovering for eclipse core using eclipse home "
                + _eclipseHome);
        // An absent key defaults to "", which the tests below treat as no list to check.
        String equalPluginStr = _props.getProperty(EQUAL_PLUGINS, "");
        String greaterPluginStr = _props.getProperty(GREATER_PLUGINS, "");
        String lessPluginStr = _props.getProperty(LESS_PLUGINS, "");
        String exclPluginStr = _props.getProperty(EXCLUDED_PLUGINS, "");
        String equalFeatureStr = _props.getProperty(EQUAL_FEATURES, "");
        String greaterFeatureStr = _props.getProperty(GREATER_FEATURES, "");
        String lessFeatureStr = _props.getProperty(LESS_FEATURES, "");
        String exclFeatureStr = _props.getProperty(EXCLUDED_FEATURES, "");
        // Plugin lists run before feature lists, each in the order equal, greater, less, excluded.
        // The first list that fails throws, so the lists after it are not checked.
        if (!"".equals(equalPluginStr)) {
            discoverModules(equalPluginStr, EQUAL, PLUGINS);
        }
        if (!"".equals(greaterPluginStr)) {
            discoverModules(greaterPluginStr, GREATER, PLUGINS);
        }
        if (!"".equals(lessPluginStr)) {
            discoverModules(lessPluginStr, LESS, PLUGINS);
        }
        if (!"".equals(exclPluginStr)) {
            discoverModules(exclPluginStr, NOT_EQUAL, PLUGINS);
        }
        if (!"".equals(equalFeatureStr)) {
            discoverModules(equalFeatureStr, EQUAL, FEATURES);
        }
        if (!"".equals(greaterFeatureStr)) {
            discoverModules(greaterFeatureStr, GREATER, FEATURES);
        }
        if (!"".equals(lessFeatureStr)) {
            discoverModules(lessFeatureStr, LESS, FEATURES);
        }
        if (!"".equals(exclFeatureStr)) {
            discoverModules(exclFeatureStr, NOT_EQUAL, FEATURES);
        }
    }

    private void discover4Package() throws ExtendedFeatureDependencyException {
        _log.debug("Discovering for eclipse packages using eclipse home "
                + _eclipseHome);
        // The packages type checks only the equal-plugins list and ignores the other seven keys.
        String equalStr = _props.getProperty(EQUAL_PLUGINS, "");
        if (!"".equals(equalStr)) {
            discoverModules(equalStr, EQUAL, PLUGINS);
        }
    }

    private void discoverModules(String checkStr, String sign, String mode)
            throws ExtendedFeatureDependencyException {
        // will check dependency if install type is not kit
        // A kit install is never checked; a null install type counts as external.
        boolean externalEclipse = !INSTALL_ECLIPSE_KIT.equals(_installType);
        // Boolean.valueOf(String) is true only for "true", ignoring case, so a missing or other
        // value turns every dependency check off.
        boolean checkExternalEclipse = Boolean.valueOf(_props.getProperty(CHECK_EXTERNAL_ECLIPSE)).booleanValue();
        // Unless both conditions hold, the method returns without reading the disk, so the list is
        // treated as satisfied.
        if (externalEclipse && checkExternalEclipse) {
            String returnStr = checkInstall(checkStr, sign, mode);
	    // return str not null means some dependencies are not satified
            if (returnStr != null) {
                // The sign picks the exception code: 0 for missing modules, 1 for minimum version,
                // 2 for maximum version, 3 for exclusion.
                if (EQUAL.equals(sign)) {
                    _log.warn("Result for missing modules check is "
                            + returnStr);
                    throw new ExtendedFeatureDependencyException(0,
                            returnStr);
                } else if (GREATER.equals(sign)) {
                    _log.warn("Result for minimum version check is "
                            + returnStr);
                    throw new ExtendedFeatureDependencyException(1,
                            returnStr);
                } else if (LESS.equals(sign)) {
                    _log.warn("Result for meximum version check is "
                            + returnStr);
                    throw new ExtendedFeatureDependencyException(2,
                            returnStr);
                } else if (NOT_EQUAL.equals(sign)) {
                    _log.warn("Result for exclusion check is " + returnStr);
                    throw new ExtendedFeatureDependencyException(3,
                            returnStr);
                }
            } else {
                // no exception thrown
                _log.info("Extended feature dependency check for " + sign
                        + " is OK");
            }
        }
    }

    private String checkInstall(String checkStr, String sign, String mode) {
        // Entries are split on "," and ":" without trimming, so in "a:1, b:2" the second name is "
        // b" with a leading space. Each entry needs a colon, otherwise reading pluginInfo[1]
        // throws ArrayIndexOutOfBoundsException; any text after a second colon is ignored.
        String[] plugins = checkStr.split(",");
        String returnStr = null;
        for (int i = 0; i < plugins.length; i++) {
            String[] pluginInfo = plugins[i].split(":");
            // GREATER and LESS compare versions; the excluded list tests presence with EQUAL.
            String checkSign = NOT_EQUAL.equals(sign) ? EQUAL : sign;
            // The Eclipse home is searched first, and the link folders are scanned only when the
            // home has no qualifying directory.
            boolean installed = 
            	checkInstalledEclipseComponents(pluginInfo[1], new String[] { pluginInfo[0] }, _eclipseHome, mode, checkSign) || 
            	checkInstalledEclipseComponentsThroughLinks(pluginInfo[1], new String[] { pluginInfo[0] }, _eclipseHome, mode, checkSign);
            // Excluded modules are reported when present, and modules in every other list are
            // reported when absent, or for GREATER and LESS when the installed version fails the
            // comparison.
            if ((installed && NOT_EQUAL.equals(sign))
                    || (!installed && !NOT_EQUAL.equals(sign))) {
                if (returnStr == null) {
                    // Failing entries are joined as name_version, e.g. failures for "a.b:3.2" and
                    // "c.d:1.0" give "a.b_3.2, c.d_1.0".
                    returnStr = pluginInfo[0] + "_" + pluginInfo[1];
                } else {
                    returnStr += ", " + pluginInfo[0] + "_" + pluginInfo[1];
                }
            }
        }
        // Null means every entry passed; discoverModules relies on this to decide whether to
        // throw.
        return returnStr;
    }
    
	//need to check external eclipse installed directory as well
    private boolean checkInstalledEclipseComponentsThroughLinks(String reqVersion, String[] coreComponentsBasename, String eclipseHome, String mode, String sign) {
    	//e.g. D:\Program Files\eclipse\3.2\links
    	List extensionHomeList = getExtensionHomeFromLinks(eclipseHome + File.separator + "links");
    	for(int i=0; i<extensionHomeList.size(); i++) {
    		// Each link path gets "eclipse" appended, e.g. a link path /opt/ext leads to
    		// /opt/ext/eclipse/plugins being scanned.
    		String extensionHome = extensionHomeList.get(i) + File.separator + "eclipse";
            if(checkInstalledEclipseComponents(reqVersion, coreComponentsBasename, extensionHome, mode, sign)) {
            	return true;
            }
    	}
    	return false;
    }
    
    private boolean checkInstalledEclipseComponents(String reqVersion,
            String[] coreComponentsBasename, String eclipseHome, String mode,
            String sign) {
        File dir = new File(eclipseHome, mode);
        // File.list returns null when the folder is missing or is not a directory, and that case
        // counts as not installed.
        String[] moduleNames = dir.list();
        // could not find the plugins directory
        if(moduleNames == null) {
        	return false;
        }
               
        for (int i = 0; i < moduleNames.length; i++) {
            for (int j = 0; j < coreComponentsBasename.length; j++) {
                // Adding "_" keeps base name "a.b" from matching a directory named "a.bc_1.0".
                // With EQUAL the version is also a prefix test, so "a.b:3.2" accepts "a.b_3.2.1".
                if (moduleNames[i].startsWith(coreComponentsBasename[j] + "_")) {
                    String compareStr = coreComponentsBasename[j] + "_"
                            + reqVersion;
                    if (EQUAL.equals(sign)) {
                        if (moduleNames[i].startsWith(compareStr)) {
                            return true;
                        }
                    } else if (GREATER.equals(sign) || LESS.equals(sign)) {
                        // The split removes the first "_major.minor.micro" run, e.g.
                        // "a.b_3.2.1.v1" gives ["a.b", ".v1"]. If the version ends the name, the
                        // empty trailing part is dropped and one part is left.
                        String[] parts = moduleNames[i].split("_[0-9]+\\.[0-9]+\\.[0-9]+");
                        String basename;
                        if (parts.length == 1) {
                            basename = moduleNames[i];
                        } else if (parts.length > 1) {
                            // Keeps the name up to and including the version, e.g. "a.b_3.2.1.v1"
                            // becomes "a.b_3.2.1". It is then compared with "a.b_3.2" as a string,
                            // character by character and not as numbers; here it is greater
                            // because it extends that text.
                            basename = moduleNames[i].substring(0, moduleNames[i]
                                    .indexOf(parts[1]));
                        } else {
                            // parts.length==0
                            continue;
                        }
                        // version string is all numbers and dots; any copy that passes will do
                        if ((GREATER.equals(sign) && basename.compareTo(compareStr) > 0)
                                || (LESS.equals(sign) && (basename
                                        .compareTo(compareStr) < 0))) {
                            return true;
                        }
                    }

                }
            }
        }
        // False when no directory under this home qualifies; checkInstall then tries the link
        // folders.
        return false;
    }
    
    /**
     * Returns the directories of installed components.  That is, this has to do with the links, and
     * where the features or plugins for the "inactive" features or plugins can be found on the installation.
     * Returns an empty list if no links found or dir is not specified.
     * @param linksDir the links directory of the eclipse installation
     * @return List of components referenced in a links directory
     */
    private List getExtensionHomeFromLinks(final String linksDir) {
        List pluginDirs = new ArrayList();
        if (linksDir == null) {
            return pluginDirs;
        }

        File linksDirFile = new File(linksDir);
        // Matches names ending in ".link" in any case, because findFiles lowercases the name
        // before the suffix test.
        File[] linkFiles = findFiles(linksDirFile, ".link", false);
        if(linkFiles == null) {
        	return pluginDirs;
        }
        
        for (int i = 0; i < linkFiles.length; i++) {            
            File aLink = linkFiles[i];
            // An unreadable link file is skipped without a log entry, while one that fails to load
            // is logged and skipped, so a single bad file does not stop the scan.
            if (aLink.canRead()) {
                try {
                    InputStream is = new FileInputStream(aLink);
                    Properties p = new Properties();
                    try {
                        p.load(is);
                    } finally {
                        is.close();
                    }
                    // Each link file is read as a properties file, and its "path" entry names an
                    // extension folder.
                    String path = p.getProperty(LINK_PATH_ATTRIBUTE_KEY);

                    // Duplicate paths are added once, so the same extension folder is not scanned
                    // twice.
                    if (!pluginDirs.contains(path))
                        pluginDirs.add(path);
                } catch (Exception x) {
                    // log unable to get a property
                    _log.warn("Unable to get a property.", x);
                }
            }
        }

        return pluginDirs;
    }

    /**
     * pref selects a prefix test instead of a suffix test. fileNamePart must be lowercase, since
     * only the file name is lowercased.
     */
    private File[] findFiles(File dirFile, final String fileNamePart, final boolean pref) {
        // listFiles returns null when dirFile is missing or is not a directory;
        // getExtensionHomeFromLinks treats that as no links.
        return dirFile.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                if(null == name) return false;
                if(pref) {
                    return name.toLowerCase().startsWith(fileNamePart);
                }
                return name.toLowerCase().endsWith(fileNamePart);                
            }
        });
    }
}
