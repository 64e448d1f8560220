package com.rsa.ims.common.xmldb;

import java.util.List;

/**
 * 
 *  Takes an XML file as provided by or consumed by the DbUnit framework, and loads the contents
 *  into the database.
 *  
 */
public interface XmlDbLoader {

    /**
     * Replacements applied to matched strings while the XML is read, before it reaches the
     * database.
     */
    void setReplacements(List<MatchAndReplace> replacements);
    
    /**
     * Set whether or not database constraints are disabled while loading.
     * 
     * @param disableConstraints whether to disable or not
     */
    void setDisableConstraints(boolean disableConstraints);
    
    /**
     * Set whether or not database triggers are disabled while loading.
     * 
     * @param disableTriggers whether or not to disable database triggers for the duration of this operation
     */
    void setDisableTriggers(boolean disableTriggers);
    
    /**
     * Set which tables' triggers should remain enabled when <code>setDisableTriggers(true)</code> is used.
     * 
     * @param enabledTriggerTables which tables' triggers should remain enabled
     */
    void setEnabledTriggerTables(String enabledTriggerTables);
    
    /**
     * The name is resolved to a database type that the loader uses for the JDBC driver and URL.
     */
    void setDbType(String dbType);
    
    /**
     * Load the XML data into the database.
     *
     * @param xmlFilePath              full path to the XML file
     * @param host                     database host name
     * @param port                     database port
     * @param sid                      database name
     * @param rsaDbaUsername           database administrator
     * @param rsaDbaPassword           password for the database administrator
     * @param rsaUsername              the rsa user
     * @param rsaPassword              password for the rsa user
     * @param schema                   replacement value passed on to the loader
     * @throws Exception
     */
    void load(String xmlFilePath,
            String host,
            String port,
            String sid,
            String rsaDbaUsername,
            String rsaDbaPassword,
            String rsaUsername,
            String rsaPassword,
            String schema)
            throws Exception;
}
