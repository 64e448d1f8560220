/*
 * Common interface for the per-database XML loaders. Callers set replacements, debug output,
 * trigger handling and database type through the setters, then call one load overload;
 * IMSDBRefresh treats a return of 1 as success and 0 to -3 as failures.
 */
package com.rsa.sm;

import java.io.Reader;
import java.util.List;

/**
 * Loads an XML Document to an RSA database.
 *
 */
public interface XmlDbLoader {

    void setReplacements(List<MatchAndReplace> replacements);

    void setDebug(boolean debug);

    void setDisableTriggers(boolean disableTriggers);

    void setEnabledTriggerTables(String enabledTriggerTables);

    void setDbType(String dbType);

    int load(String xmlFile, String serverName, String portNumber, String instance,
            String rsaDbaName, String rsaDbaPassword, String rsaUserName,
            String rsaUserPassword);

    /**
     * Only this Reader overload takes an update flag.
     */
    int load(Reader xmlData, String serverName, String portNumber, String instance,
            String rsaDbaName, String rsaDbaPassword, String rsaUserName,
            String rsaUserPassword, boolean update);
}
