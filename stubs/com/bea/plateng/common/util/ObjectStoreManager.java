// Stand-in for the host installer's type: one object store per name, made on first use.
package com.bea.plateng.common.util;

import java.util.HashMap;
import java.util.Map;

public class ObjectStoreManager {

    private static Map _stores = new HashMap();

    public static synchronized IObjectStore getObjectStore(String name) {
        IObjectStore store = (IObjectStore) _stores.get(name);
        if (store == null) {
            store = new IObjectStore() {
                private Map _values = new HashMap();

                public String getString(String key) {
                    return (String) _values.get(key);
                }

                public void setString(String key, String value) {
                    _values.put(key, value);
                }
            };
            _stores.put(name, store);
        }
        return store;
    }
}
