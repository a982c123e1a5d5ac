/*
 * Tests EclipseExtendedFeature on a temporary tree holding a features folder, a BEAHOME at "bea"
 * and an Eclipse home at "eclipse". Each test writes a config file and makes plugin or feature
 * folders, then checks the exception code that discover throws, or -1 when it passes. Setup puts
 * the three install values into the process-wide "bids" store, which the feature reads.
 */
package com.bea.cie.gpr.extftr.eclipse;

import com.bea.cie.gpr.api.ExtendedFeature;
import com.bea.cie.gpr.api.ExtendedFeatureException;
import com.bea.cie.gpr.feature.ProductFeature;
import com.bea.cie.gpr.model.dao.ftr.Extension;
import com.bea.cie.gpr.model.dao.ftr.FeatureDefinitionExt;
import com.bea.plateng.common.util.IObjectStore;
import com.bea.plateng.common.util.ObjectStoreManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class EclipseExtendedFeatureTest {

    /**
     * Most configs start with this line; coreKitInstallOrSwitchOffChecksNothing shows that without
     * it discover checks nothing.
     */
    private static final String ON = "check.eclipse.external=true\n";
    /**
     * The path is relative both to the features folder and to BEAHOME/common/features/ext-config.
     */
    private static final String CONFIG = "ftr/e.properties";

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();
    /**
     * The store is a single instance for the whole JVM, so setUp must reset these keys before
     * every test; otherwise one test's changes leak into the next.
     */
    private IObjectStore _store = ObjectStoreManager.getObjectStore("bids");
    private File _features;

    @Before
    public void setUp() throws IOException {
        _features = _tmp.newFolder("features");
        _store.setString("BEAHOME", new File(_tmp.getRoot(), "bea").getPath());
        _store.setString("ECLIPSE32_HOME", new File(_tmp.getRoot(), "eclipse").getPath());
        _store.setString("INSTALL_ECLIPSE_TYPE", "external");
    }

    private File file(String path) {
        return new File(_tmp.getRoot(), path);
    }

    /**
     * Parent folders are made first so paths like "features/ftr/e.properties" can be written into
     * an empty tree.
     */
    private void write(String path, String text) throws IOException {
        file(path).getParentFile().mkdirs();
        FileWriter w = new FileWriter(file(path));
        w.write(text);
        w.close();
    }

    private ExtendedFeature init(String type, String config) throws ExtendedFeatureException {
        ExtendedFeature ef = new EclipseExtendedFeature();
        ef.init(new ProductFeature(new FeatureDefinitionExt(new Extension(type, config)),
                _features));
        return ef;
    }

    // -1 when discover() passes, else the exception's code
    private int discover(String type, String props) throws Exception {
        write("features/" + CONFIG, props);
        try {
            init(type, CONFIG).discover();
            return -1;
        } catch (ExtendedFeatureException e) {
            return e.getCode();
        }
    }

    @Test
    public void initReadsExtConfigCopyFirstThenOwnConfig() throws Exception {
        write("features/" + CONFIG, "k=own");
        write("bea/common/features/ext-config/" + CONFIG, "k=ext");
        // The copy under BEAHOME/common/features/ext-config wins over the feature's own config;
        // once it is deleted, the own value is read.
        assertEquals("ext", init("core", CONFIG).getProperty("k"));
        file("bea/common/features/ext-config/" + CONFIG).delete();
        assertEquals("own", init("core", CONFIG).getProperty("k"));
    }

    @Test
    public void initErrors() throws Exception {
        try {
            init("core", "nowhere.properties");
            fail();
        } catch (ExtendedFeatureException e) {
            // A config path that names no file gives code 5, and a null config path gives code 4.
            assertEquals(5, e.getCode());
        }
        try {
            init("core", null);
            fail();
        } catch (ExtendedFeatureException e) {
            assertEquals(4, e.getCode());
        }
    }

    @Test
    public void coreEqualPluginMissingAndPresent() throws Exception {
        write("features/" + CONFIG, ON + "dependency.equal.plugins=a:3.2,b:1.0");
        // Requiring a:3.2 is met by the folder a_3.2.0.v1, so extra version parts after 3.2 still
        // match.
        file("eclipse/plugins/a_3.2.0.v1").mkdirs();
        try {
            init("core", CONFIG).discover();
            fail();
        } catch (ExtendedFeatureException e) {
            assertEquals(0, e.getCode());
            // The failure for an equal plugin has code 0, and its message names the missing plugin
            // as name_version.
            assertEquals("b_1.0", e.getMessage());
        }
        file("eclipse/plugins/b_1.0.0").mkdirs();
        ExtendedFeature ef = init("core", CONFIG);
        ef.discover();
        // After discover, the properties hold the install values taken from the store.
        assertEquals(file("eclipse").getPath(), ef.getProperty("ECLIPSE32_HOME"));
        assertEquals("external", ef.getProperty("INSTALL_ECLIPSE_TYPE"));
    }

    @Test
    public void corePluginInLinkedLocationPasses() throws Exception {
        file("ext/eclipse/plugins/a_3.2.0").mkdirs();
        // The link file points at ext, and the plugin is looked up under ext/eclipse/plugins.
        write("eclipse/links/a.link", "path=" + file("ext").getPath().replace('\\', '/'));
        assertEquals(-1, discover("core", ON + "dependency.equal.plugins=a:3.2"));
    }

    @Test
    public void coreExcludedFeaturePresent() throws Exception {
        file("eclipse/features/x_1.0.0").mkdirs();
        // A listed feature that is present gives code 3; an absent one passes.
        assertEquals(3, discover("core", ON + "dependency.exclucde.features=x:1.0"));
        assertEquals(-1, discover("core", ON + "dependency.exclucde.features=y:1.0"));
    }

    @Test
    public void coreGreaterAndLessCompareVersions() throws Exception {
        file("eclipse/plugins/a_3.3.0").mkdirs();
        // With only a_3.3.0, "greater than 3.2" passes and "less than 3.2" fails with code 2. With
        // only a_3.1.0, greater fails with code 1 and less passes.
        assertEquals(-1, discover("core", ON + "dependency.greater.plugins=a:3.2"));
        assertEquals(2, discover("core", ON + "dependency.less.plugins=a:3.2"));
        file("eclipse/plugins/a_3.3.0").delete();
        file("eclipse/plugins/a_3.1.0").mkdirs();
        assertEquals(1, discover("core", ON + "dependency.greater.plugins=a:3.2"));
        assertEquals(-1, discover("core", ON + "dependency.less.plugins=a:3.2"));
        // with an older and a newer copy, either list finds its copy
        file("eclipse/plugins/a_3.3.0").mkdirs();
        assertEquals(-1, discover("core", ON + "dependency.greater.plugins=a:3.2"));
        assertEquals(-1, discover("core", ON + "dependency.less.plugins=a:3.2"));
        // a longer name is another plugin
        file("eclipse/plugins/a_3.3.0").delete();
        file("eclipse/plugins/a_3.1.0").delete();
        // ab_4.0.0 is not taken as a copy of plugin a, so the greater check still fails with code
        // 1.
        file("eclipse/plugins/ab_4.0.0").mkdirs();
        assertEquals(1, discover("core", ON + "dependency.greater.plugins=a:3.2"));
    }

    @Test
    public void coreKitInstallOrSwitchOffChecksNothing() throws Exception {
        assertEquals(-1, discover("core", "dependency.equal.plugins=a:3.2"));
        // With the kit install type, the checks are skipped even when they are switched on.
        _store.setString("INSTALL_ECLIPSE_TYPE", "kit");
        assertEquals(-1, discover("core", ON + "dependency.equal.plugins=a:3.2"));
        // values missing from the store are not kept
        _store.setString("ECLIPSE32_HOME", null);
        _store.setString("INSTALL_ECLIPSE_TYPE", null);
        assertEquals(-1, discover("core", "dependency.equal.plugins=a:3.2"));
    }

    @Test
    public void packagesCheckOnlyEqualPlugins() throws Exception {
        file("eclipse/plugins/x_1.0.0").mkdirs();
        // For the packages type, the exclude-plugin and equal-feature lists are ignored even
        // though they would fail, while a missing equal plugin still gives code 0.
        assertEquals(-1, discover("packages", ON + "dependency.exclucde.plugins=x:1.0\n"
                + "dependency.equal.features=f:1.0"));
        assertEquals(0, discover("packages", ON + "dependency.equal.plugins=a:3.2"));
    }

    @Test
    public void saveWritesChangedAndDiscoveredValues() throws Exception {
        write("features/" + CONFIG, "k=v");
        // Type "other" runs no checks, so discover only adds the install values.
        ExtendedFeature ef = init("other", CONFIG);
        ef.discover();
        // Edits made through the getProperties map are what save writes out.
        ef.getProperties().put("k", "changed");
        // The test makes out/ftr itself rather than relying on save to create it.
        file("out/ftr").mkdirs();
        ef.save(file("out"));
        Properties saved = new Properties();
        saved.load(new FileInputStream(file("out/" + CONFIG)));
        assertEquals("changed", saved.getProperty("k"));
        // The saved file also holds the value found by discover, not only the values read from the
        // config.
        assertEquals(file("eclipse").getPath(), saved.getProperty("ECLIPSE32_HOME"));
    }

    @Test
    public void exampleStartSavesTheConfig() throws Exception {
        write("features/" + CONFIG, ON + "dependency.equal.plugins=a:3.2");
        file("eclipse/plugins/a_3.2.0").mkdirs();
        // With the features folder as the target, the example overwrites the config it read,
        // adding the install type from its sixth argument.
        InstallerExample.main(new String[] { "core", CONFIG, _features.getPath(),
                file("bea").getPath(), file("eclipse").getPath(), "external" });
        Properties saved = new Properties();
        saved.load(new FileInputStream(file("features/" + CONFIG)));
        assertEquals("external", saved.getProperty("INSTALL_ECLIPSE_TYPE"));
    }
}
