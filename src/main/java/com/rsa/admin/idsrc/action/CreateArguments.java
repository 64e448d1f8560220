package com.rsa.admin.idsrc.action;

import com.rsa.common.GUID;
import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ldapslotmgt.ConnectionInfoDTO;
import com.rsa.tools.common.IdSrcUtils;
import com.rsa.tools.common.MessageUtils;

import jargs.gnu.CmdLineParser;

import java.io.File;
import java.security.cert.Certificate;

import org.apache.commons.lang.StringUtils;

/**
 * CreateArguments.java
 * <p>
 * Arguments specific to adding a new identity source. In addition to arguments
 * common to all directory types, various fields are required depending upon
 * url scheme.
 * <p>
 * <b>Arguments with corresponding command line arguments:</b><br>
 * url ({@link #setUrl(String)} - This is the primary connection point.
 * Valid schemes include ldap, ldaps, nis or localos.
 * Valid examples:
 * <ul>
 * <li> ldap://<host>
 * <li> ldaps://<host>
 * <li> nis://<host>
 * <li> localos:///
 * </ul>
 * domain - Domain of the identity source.
 * cert-path (optional) - Path to find root ca cert for secure connection
 * failover-url (optional) - secondary url
 * principal-base-dn (optional) if provided will not try and auto discover
 * group-base-dn (optional) same
 * ldap-user - principal name of user for basic auth LDAP connection
 * ldap-password - password ldap-user if provided
 * ldap-port - optional. if not set then the default ldap port of 389
 * will be assumed.
 * use-gssapi (optional) - determines if basic or gssapi auth is set.
 * open-ldap (optional) - marks the directory as OpenLDAP.
 * <br><br>
 * <b>Arguments:</b><br>
 * alias - identity source alias
 */
public class CreateArguments extends ArgumentsBase  {
    /**
     * Inclusive lower bound for an explicit LDAP port. A value of 0 is not checked against this
     * bound, because validate() first turns 0 into the default port 389.
     */
    private static final int MIN_PORT = 1;
    /**
     * Upper bound used by validate(). The check there is ldapPort >= MAX_PORT, so 65535 itself is
     * rejected and 65534 is the highest port accepted.
     */
    private static final int MAX_PORT = 65535;
    private static final String URL_ARG = "url";
    private static final String FAILOVER_URL_ARG = "failover-url";
    private static final String LDAP_USER_ARG = "ldap-user";
    private static final String LDAP_PASSWORD_ARG = "ldap-password";
    private static final String DOMAIN_ARG = "domain";
    private static final String ALIAS_ARG = "alias";
    private static final String PRINCIPALDN_ARG="principal-base-dn";
    private static final String GROUPDN_ARG ="group-base-dn";
    private static final String ROOTCACERT_ARG="cert-path";
    private static final String LDAP_PORT_ARG="ldap-port";
    private static final String GSSAPI_ARG="use-gssapi";
    private static final String LDAPTYPE_ARG="open-ldap";

    /**
     * These options are static and are filled only by addOptions(). addOptions() must run on the
     * parser before any instance calls parse(), and every instance shares the options last
     * registered.
     */
    private static CmdLineParser.Option urlOpt;
    private static CmdLineParser.Option failoverUrlOpt;
    private static CmdLineParser.Option ldapUserOpt;
    private static CmdLineParser.Option ldapPasswordOpt;
    private static CmdLineParser.Option domainOpt;
    private static CmdLineParser.Option aliasOpt;
    private static CmdLineParser.Option principalDnOpt;
    private static CmdLineParser.Option groupDnOpt;
    private static CmdLineParser.Option rootCaCertPathOpt;
    private static CmdLineParser.Option ldapPortOpt;
    private static CmdLineParser.Option gssAPIOpt;
    private static CmdLineParser.Option ldapTypeOpt;

    private String url;
    private String failoverUrl;
    private String ldapUser;
    private String ldapPassword;
    private String domain;
    private String alias;
    private String principalDn;
    private String groupDn;
    private String certPath;
    /**
     * 0 means "no port given". validate() replaces it with 389, so after validation the value is
     * never 0.
     */
    private int ldapPort = 0;
    private boolean gssAPISupported = false;
    /**
     * Set to true only when both base DNs are blank, either by validate() or by prompt(). Once
     * true it is never reset here.
     */
    private boolean autoDiscoverBaseDn = false;
    private boolean isOpenLdap = false;
    private String homeInstanceId;
    private GUID identitySourceId;

    // Set during validation and as a result of verifying connection info.
    private int directoryType = -1;

    private Certificate[] x509Cert;
    private String slotName;
    private ConnectionInfoDTO connectionInfo;

    /**
     * Construct by parser AND an interactive flag. Interactive means we will attempt
     * to prompt for missing fields.
     * @param parser the parser
     * @param interactive true if to be interactive.
     */
    public CreateArguments(CmdLineParser parser, boolean interactive) {
        // A null parser is accepted here, as in the no-arg constructor. parse() would then fail,
        // because it reads every value through getParser().
        super(parser, interactive);
    }

    public CreateArguments() {
        // Not interactive and no parser. Fields are expected to be filled through the setters, and
        // parse() must not be called.
        this(null, false);
    }

    public ConnectionInfoDTO getConnectionInfo() {
        return connectionInfo;
    }

    public void setConnectionInfo(ConnectionInfoDTO connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    public String getSlotName() {
        return slotName;
    }

    public void setSlotName(String slotName) {
        this.slotName = slotName;
    }

    public int getDirectoryType() {
        return directoryType;
    }

    public void setDirectoryType(int directoryType) {
        this.directoryType = directoryType;
    }

    @Override
    public void parse() throws IllegalArgumentException {
        this.url = (String) getParser().getOptionValue(urlOpt);
        this.domain = (String) getParser().getOptionValue(domainOpt);
        this.failoverUrl = (String) getParser().getOptionValue(failoverUrlOpt);
        this.ldapUser = (String) getParser().getOptionValue(ldapUserOpt);
        this.ldapPassword = (String) getParser().getOptionValue(ldapPasswordOpt);
        this.alias = (String) getParser().getOptionValue(aliasOpt);
        this.principalDn = (String) getParser().getOptionValue(principalDnOpt);
        this.groupDn = (String) getParser().getOptionValue(groupDnOpt);
        this.certPath = (String) getParser().getOptionValue(rootCaCertPathOpt);
        this.gssAPISupported = (Boolean)getParser().getOptionValue(gssAPIOpt, Boolean.FALSE);
        this.isOpenLdap = (Boolean)getParser().getOptionValue(ldapTypeOpt, Boolean.FALSE);

        // An absent port option leaves ldapPort at its current value, 0 unless it was set earlier,
        // so validate() can apply the default.
        final Integer tempPort = (Integer) getParser().getOptionValue(ldapPortOpt);
        if (null != tempPort) {
            ldapPort = tempPort;
        }

        if (isInteractive()) {
            prompt();
        }
    }

    @Override
    public void validate() throws IllegalArgumentException {

        // This check must come first. The toLowerCase() calls below assume url is not null.
        if (!IdSrcUtils.isValidDirectoryUrl(url)) {
            throw new IllegalArgumentException(MessageUtils.getString("invalid-url"));
        }
        if (StringUtils.isBlank(domain)) {
            throw new IllegalArgumentException(MessageUtils.getString("error.domain"));
        }

        // We determine the directory type here.  This is used as an argument to
        // other actions
        if (url.toLowerCase().startsWith("localos:///")) {
            setDirectoryType(5);
            // nothing else to do for localos
            return;
        } else if(url.toLowerCase().startsWith("nis://")) {
            setDirectoryType(4);
            // nothing else to do for NIS
            return;
        }  else if (isOpenLdap) {
            // Checked before the ldaps credential rule, so an OpenLDAP source that asks for GSSAPI
            // is rejected even when it has no credentials.
            setDirectoryType(3);
            if (isGssAPISupported()) {
                throw new IllegalArgumentException(MessageUtils.getString("openldap-nosupport-gssapi"));
            }

        } else {
            // At this point we are only left with AD.
            setDirectoryType(0);
        }

        // Only ldaps URLs require both a user and a password up front. For plain ldap, a user
        // without a password is caught by the basic-auth check at the end.
        if (url.toLowerCase().startsWith("ldaps://")) {
            if (StringUtils.isBlank(ldapUser)) {
                throw new IllegalArgumentException(MessageUtils.getString("missing-ldap-username"));
            }
            if (StringUtils.isBlank(ldapPassword)) {
                throw new IllegalArgumentException(MessageUtils.getString("missing-ldap-password"));
            }
        }

        // The failover URL is optional. A blank value skips validation entirely and is left as is,
        // not cleared to null.
        if (!StringUtils.isBlank(failoverUrl)) {
            if (!IdSrcUtils.isValidDirectoryUrl(failoverUrl)) {
                throw new IllegalArgumentException(MessageUtils.getString("invalid-failover-url"));
            }
        }

        if (!StringUtils.isBlank(certPath)) {
            File certFile = new File(certPath);
            // Rejects directories and unreadable files early, rather than failing later when the
            // certificate is loaded.
            if (!certFile.isFile() || !certFile.canRead()) {
                throw new IllegalArgumentException(MessageUtils.getString("invalid-cert-path"));
            }
        }

        // Example: no port given gives 389. Port 636 passes unchanged. Ports -5 and 70000 both
        // throw.
        if (0 == ldapPort) {
            ldapPort = 389;
        } else if (ldapPort < MIN_PORT || ldapPort >= MAX_PORT) {
            throw new IllegalArgumentException(MessageUtils.getString("invalid-ldap-port"));
        }

        // If not given, the base DNs will be auto-discovered.
        if (StringUtils.isBlank(principalDn) && StringUtils.isBlank(groupDn)){
            setAutoDiscoverBaseDn(true);
        }

        if (!isAutoDiscoverBaseDn()) {
            if (StringUtils.isBlank(principalDn)) {
                throw new IllegalArgumentException(MessageUtils.getString("missing-principal-dn"));
            }
            if (StringUtils.isBlank(groupDn)) {
                throw new IllegalArgumentException(MessageUtils.getString("missing-group-dn"));
            }
        }

        // If using basic auth connection and a username is set then the password must be set too.
        if (!isGssAPISupported() && !StringUtils.isBlank(ldapUser)) {
            if(StringUtils.isBlank(ldapPassword))
                throw new IllegalArgumentException(MessageUtils.getString("mising-ldap-password"));
        }

    }

    @Override
    protected void prompt() {
        this.url = MessageUtils.prompt(URL_ARG, null, getUrl(), true);

        // failover is optional.
        this.failoverUrl = MessageUtils.prompt(FAILOVER_URL_ARG, null, getFailoverUrl(), false);

        domain = MessageUtils.prompt(DOMAIN_ARG, null, getDomain(), true);

        // For a NIS or local OS source there is no need to prompt for any more info.
        if( StringUtils.isNotBlank(url) && (IdSrcUtils.isNISUrl(url) || IdSrcUtils.isLocalOSUrl(url)) ) {
            return;
        }

        // alias is optional.
        this.alias = MessageUtils.prompt(ALIAS_ARG, null, getAlias(), false);

        // Always true here after the early return above. The group DN is asked for only when a
        // principal DN was entered.
        if ( StringUtils.isNotBlank(url) && !IdSrcUtils.isNISUrl(url) &&
                !IdSrcUtils.isLocalOSUrl(url)) {
            this.principalDn = MessageUtils.prompt(PRINCIPALDN_ARG, null, getPrincipalDn(), false);
            if (StringUtils.isNotBlank(principalDn)) {
                this.groupDn = MessageUtils.prompt(GROUPDN_ARG, null, getGroupDn(), false);
            }
        }

        // The password is only asked for when a username is given.
        if (!isGssAPISupported()) {
            ldapUser = MessageUtils.prompt(LDAP_USER_ARG, null, getLdapUser(), false);
            if (StringUtils.isNotBlank(ldapUser)) {
                ldapPassword = MessageUtils.getPassword(LDAP_PASSWORD_ARG, getLdapPassword());
            }
        }
        // If not given, the base DNs will be auto-discovered.
        if (StringUtils.isBlank(principalDn) && StringUtils.isBlank(groupDn)) {
            setAutoDiscoverBaseDn(true);
        }

        // Assumes the URL prompt (required) gave a non-null value. A null url would throw here.
        if (url.toLowerCase().startsWith("ldaps://")) {
            // Certificate path and port are only asked for with LDAPS.
            this.certPath = MessageUtils.prompt(ROOTCACERT_ARG, null, getCertPath(), false);

            // The default shown is the current port, "0" if none was set. Keeping 0 lets
            // validate() apply 389.
            String portStr = MessageUtils.prompt(LDAP_PORT_ARG, null,
                    String.valueOf(getLdapPort()), false);
            if (!StringUtils.isBlank(portStr)) {
                // Non-numeric input throws NumberFormatException here, not
                // IllegalArgumentException with a message key.
                ldapPort = Integer.valueOf(portStr);
            }
        }
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the failoverUrl
     */
    public String getFailoverUrl() {
        return failoverUrl;
    }

    /**
     * @param failoverUrl the failoverUrl to set
     */
    public void setFailoverUrl(String failoverUrl) {
        this.failoverUrl = failoverUrl;
    }

    /**
     * @return the ldapUser
     */
    public String getLdapUser() {
        return ldapUser;
    }

    /**
     * @param ldapUser the ldapUser to set
     */
    public void setLdapUser(String ldapUser) {
        this.ldapUser = ldapUser;
    }

    /**
     * @return the ldapPassword
     */
    public String getLdapPassword() {
        return ldapPassword;
    }

    /**
     * @param ldapPassword the ldapPassword to set
     */
    public void setLdapPassword(String ldapPassword) {
        this.ldapPassword = ldapPassword;
    }

    /**
     * @return the domain
     */
    public String getDomain() {
        return domain;
    }

    /**
     * @param domain the domain to set
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * @return the alias
     */
    public String getAlias() {
        return alias;
    }

    /**
     * @param alias the alias to set
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Must be called once on the parser before parse(). The long names double as the prompt keys
     * used in prompt().
     */
    public static void addOptions(CmdLineParser parser) {
        urlOpt = parser.addStringOption('r', URL_ARG);
        failoverUrlOpt = parser.addStringOption('f', FAILOVER_URL_ARG);
        ldapUserOpt = parser.addStringOption('L', LDAP_USER_ARG);
        ldapPasswordOpt = parser.addStringOption('P', LDAP_PASSWORD_ARG);
        domainOpt = parser.addStringOption('d', DOMAIN_ARG);
        aliasOpt = parser.addStringOption('l', ALIAS_ARG);
        principalDnOpt = parser.addStringOption(PRINCIPALDN_ARG);
        groupDnOpt = parser.addStringOption(GROUPDN_ARG);
        rootCaCertPathOpt = parser.addStringOption(ROOTCACERT_ARG);
        ldapPortOpt = parser.addIntegerOption(LDAP_PORT_ARG);
        gssAPIOpt = parser.addBooleanOption(GSSAPI_ARG);
        ldapTypeOpt = parser.addBooleanOption(LDAPTYPE_ARG);
    }

    /**
     * @return the principalDn
     */
    public String getPrincipalDn() {
        return principalDn;
    }

    /**
     * @param principalDn the principalDn to set
     */
    public void setPrincipalDn(String principalDn) {
        this.principalDn = principalDn;
    }

    /**
     * @return the groupDn
     */
    public String getGroupDn() {
        return groupDn;
    }

    /**
     * @param groupDn the groupDn to set
     */
    public void setGroupDn(String groupDn) {
        this.groupDn = groupDn;
    }

    /**
     * @return the certPath
     */
    public String getCertPath() {
        return certPath;
    }

    /**
     * @param certPath the path to a root ca cert to set
     */
    public void setCertPath(String certPath) {
        this.certPath = certPath;
    }

    /**
     * @return the ldap port
     */
    public int getLdapPort() {
        return ldapPort;
    }

    /**
     * @param ldapPort the ldap port to use
     */
    public void setLdapPort(int ldapPort) {
        this.ldapPort = ldapPort;
    }

    /**
     * @return the home instance ID
     */
    public String getHomeInstanceId() {
        // Resolved lazily on first call and cached, so later changes to HomeInstanceID are not
        // seen by this instance.
        if (null == homeInstanceId) {
            homeInstanceId = HomeInstanceID.get().getTypedGuid();
        }
        return homeInstanceId;
    }

    /**
     * @return the identitySourceId
     */
    public GUID getIdentitySourceId() {
        return identitySourceId;
    }

    /**
     * @param identitySourceId the identitySourceId to set
     */
    public void setIdentitySourceId(GUID identitySourceId) {
        this.identitySourceId = identitySourceId;
    }

    public Certificate[] getX509Cert() {
        return x509Cert;
    }

    public void setX509Cert(Certificate[] cert) {
        this.x509Cert = cert;
    }

    public void setGssAPISupported(boolean gssAPISupported) {
        this.gssAPISupported = gssAPISupported;
    }

    public boolean isGssAPISupported() {
        return this.gssAPISupported;
    }

    public void setAutoDiscoverBaseDn(boolean autoDiscoverBaseDn) {
        this.autoDiscoverBaseDn = autoDiscoverBaseDn;
    }

    public boolean isAutoDiscoverBaseDn() {
        return autoDiscoverBaseDn;
    }

    public void setOpenLdap(boolean isOpenLdap) {
        this.isOpenLdap = isOpenLdap;
    }

    public boolean isOpenLdap() {
        return this.isOpenLdap;
    }

}
