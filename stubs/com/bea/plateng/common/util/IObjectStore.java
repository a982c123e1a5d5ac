// Stand-in for the host installer's type: named values the installer shares with plug-ins.
package com.bea.plateng.common.util;

public interface IObjectStore {

    String getString(String key);

    void setString(String key, String value);
}
