package com.rsa.instrumentation.config;

/**
 * Utility bean for the SNMP agent that can export SNMP MIB files delivered by
 * the SNMP agent in form of a ZIP archive.
 */
public interface SnmpMibFileProvider {

    /**
     * Spring ID.
     */
    String SPRING_ID = "SnmpMibFileProvider";

    /**
     * Exports the supplied SNMP MIB files in form of a ZIP archive.
     * 
     * @return byte[] containing the ZIP archive
     */
    byte[] exportZipArchiveWithAllMibFiles();

}
