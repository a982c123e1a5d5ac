// Stand-in for the host installer's type: makes a Log for a class.
package com.bea.plateng.common.util.logging;

import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class c) {
        return new Log(Logger.getLogger(c.getName()));
    }
}
