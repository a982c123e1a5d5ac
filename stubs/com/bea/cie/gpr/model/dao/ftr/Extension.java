// Stand-in for the host installer's type: a definition's extension, its type ("core",
// "packages") and its config file's path relative to a features folder.
package com.bea.cie.gpr.model.dao.ftr;

public class Extension {

    private String _type;
    private String _config;

    public Extension(String type, String config) {
        _type = type;
        _config = config;
    }

    public String getType() {
        return _type;
    }

    public String getConfig() {
        return _config;
    }
}
