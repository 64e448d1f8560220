/*
 * Stand-in for weblogic.utils.PlatformConstants, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.utils;

/**
 * Platform constants of the generated EJB classes.
 */
public interface PlatformConstants {

    /** The line separator. */
    String EOL = System.getProperty("line.separator");
}
