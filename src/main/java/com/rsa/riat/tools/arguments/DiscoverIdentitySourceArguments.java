/*
 * Holds the options for identity-source discovery: a domains string and a simulate flag read from
 * the command line, plus a map of created identity sources and a default realm that callers set
 * and read. Validation runs only the base checks, passing false, null, null.
 */
package com.rsa.riat.tools.arguments;

import jargs.gnu.CmdLineParser;

import java.util.Map;

public class DiscoverIdentitySourceArguments extends CommandArguments {

    private CmdLineParser.Option domainsOpt;
    private CmdLineParser.Option simulateOpt;

    private String domains;
    private boolean simulate;
    private Map<String, String[]> createdIdSrcMap;
    private String defaultRealm;

    public DiscoverIdentitySourceArguments(CmdLineParser parser) {
        super(parser, false);
    }

    public String getDomains() {
        return domains;
    }

    public void setDomains(String domains) {
        this.domains = domains;
    }

    public boolean isSimulate() {
        return simulate;
    }

    public void setSimulate(boolean simulate) {
        this.simulate = simulate;
    }
    
    public void setCreatedIdSrcMap(Map<String, String[]> createdIdSrcMap) {
        this.createdIdSrcMap = createdIdSrcMap;
    }
    
    public Map<String, String[]> getCreatedIdSrcMap() {
        return this.createdIdSrcMap;
    }

    public void setDefaultRealm(String realm) {
        this.defaultRealm = realm;
    }

    public String getDefaultRealm() {
        return this.defaultRealm;
    }

    @Override
    public void parse() throws IllegalArgumentException {
        super.parse();
        this.domains = (String) parser.getOptionValue(domainsOpt);
        // A missing flag yields null, which leaves simulate at its current value, false unless it
        // was set through the setter.
        Boolean btemp = (Boolean) parser.getOptionValue(simulateOpt);
        if (btemp != null) {
            this.simulate = btemp.booleanValue();
        }
    }

    @Override
    public void validate() throws IllegalArgumentException {

        super.validate(false, null, null);

    }

    @Override
    public void addOptions() {
        super.addOptions();

        domainsOpt = parser.addStringOption("domains");
        simulateOpt = parser.addBooleanOption("simulate");

    }
}
