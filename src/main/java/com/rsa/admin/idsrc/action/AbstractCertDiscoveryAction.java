package com.rsa.admin.idsrc.action;

import com.rsa.command.CommandException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.tools.common.IdSrcUtils;
import com.rsa.tools.common.MessageUtils;
import com.rsa.tools.common.action.Arguments;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.OrderedAction;
import com.rsa.tools.common.action.exception.CLUExitException;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractCertDiscoveryAction extends OrderedAction {
    /**
     * DN fragments matched by plain substring containment: a search result is used only if its
     * full DN contains one of these two strings.
     */
    private static final String[] ROOT_CA_CERT_CLAUSES = {"CN=NTAuthCertificates,CN=Public Key Services,CN=Services,CN=Configuration",
            "CN=Certification Authorities,CN=Public Key Services"};
    private static final String CONFIGURATION_NAMING_CONTEXT = "configurationNamingContext";
    /**
     * Index of the capture group holding the port digits in the pattern built by convertUrl.
     */
    private static final int PORT_GROUP = 3;
    private static final String CACERTIFICATE_FILTER = "(cacertificate=*)";
    private static final String DEFAULT_CONNECTION_TIMEOUT = "7000";
    private static final String LDAPS = "ldaps://";
    private static final String LDAP = "ldap://";
    protected static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(AbstractCertDiscoveryAction.class);
    /**
     * Set by setArguments; execute and every helper read the URL, credentials and port from it and
     * write the discovered certificates back into it.
     */
    protected CreateArguments arguments;

    public AbstractCertDiscoveryAction() {
    }

    public abstract String resolveBaseDn(String domain) throws CommandException;

    public void execute() throws CLUExitException {
        try {
            if(!this.arguments.getUrl().startsWith("ldaps://")) {
                TRACE_LOG.log(Level.INFO, String.format(MessageUtils.getString("create-bypassing-cert-discovery"), new Object[]{this.arguments.getUrl()}));
                return;
            }

            if(!StringUtils.isEmpty(this.arguments.getCertPath())) {
                this.loadCertificate(this.arguments.getCertPath());
            } else {
                this.retrieveRootCaCert();
            }
        } catch (InvalidArgumentException e) {
            throw new CLUExitException("Unable to discover root CA certificate", e, CLUExitCodes.CA_CERTIFICATE_DISCOVERY_ERROR);
        } catch (CertificateException e) {
            throw new CLUExitException("Unable to load root CA certificate from file", e, CLUExitCodes.CA_CERTIFICATE_DISCOVERY_ERROR);
        } catch (Exception e) {
            throw new CLUExitException("Unable to retrieve root CA certificate", e, CLUExitCodes.CA_CERTIFICATE_DISCOVERY_ERROR);
        }
    }

    /**
     * Only the first certificate in the file is parsed, and the result replaces the arguments'
     * certificates with a one-element array.
     */
    private void loadCertificate(String certPath) throws FileNotFoundException, CertificateException {
        TRACE_LOG.log(Level.INFO, String.format(MessageUtils.getString("create-loading-certificate"), new Object[]{certPath}));

        FileInputStream is = null;

        try {
            is = new FileInputStream(certPath);
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate trustedCert = (X509Certificate)certFactory.generateCertificate(is);
            // An expired or not-yet-valid certificate throws a CertificateException subclass,
            // which execute reports as a load failure.
            trustedCert.checkValidity();
            TRACE_LOG.log(Level.INFO, String.format(MessageUtils.getString("create-certificate-loaded"), new Object[0]));
            this.arguments.setX509Cert(new Certificate[]{trustedCert});
        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    ;
                }
            }

        }

    }

    /**
     * Any Arguments that is not a CreateArguments fails here with a ClassCastException.
     */
    public void setArguments(Arguments args) {
        this.arguments = (CreateArguments)args;
    }

    private void retrieveRootCaCert() throws CommandException, CertificateException {
        TRACE_LOG.log(Level.INFO, String.format(MessageUtils.getString("create-auto-discover-cert"), new Object[0]));
        // The URL is checked before convertUrl, so the rewrite only sees URLs that IdSrcUtils
        // accepts.
        if(!IdSrcUtils.isValidDirectoryUrl(this.arguments.getUrl())) {
            throw new InvalidArgumentException("Invalid URL supplied: " + this.arguments.getUrl(), "INVALID_ARGUMENT", new Object[0]);
        } else {
            String ldapUrl = this.convertUrl();
            TRACE_LOG.log(Level.VERBOSE, "Converted URL: " + ldapUrl);

            try {
                this.discoverCaCert(ldapUrl);
            } catch (NamingException e) {
                TRACE_LOG.log(Level.ERROR, "Naming exception during discovery", e);
                throw new SystemException("Unable to auto-discover", e);
            }
        }
    }

    private void discoverCaCert(String ldapUrl) throws NamingException, InvalidArgumentException, CommandException, CertificateException {
        TRACE_LOG.log(Level.INFO, String.format(MessageUtils.getString("create-discover-cert"), new Object[]{ldapUrl}));
        // The context is opened before the try so that the finally block closes only a context
        // that was actually created.
        DirContext dirContext = this.getInitialContext(ldapUrl, this.arguments.getLdapUser(), this.arguments.getLdapPassword());

        try {
            String configBaseDN = this.getConfigurationContext(dirContext);
            SearchControls ctls = new SearchControls();
            // Scope 2 is the subtree scope, so every entry below the configuration naming context
            // is searched.
            ctls.setSearchScope(2);
            ctls.setReturningAttributes(new String[]{"caCertificate"});
            NamingEnumeration ne = dirContext.search(configBaseDN, "(cacertificate=*)", ctls);
            // Finding no entry at all is an error. Entries that exist but lie outside both CA
            // containers simply leave the arguments unchanged without an error.
            if(!ne.hasMoreElements()) {
                TRACE_LOG.log(Level.INFO, String.format(MessageUtils.getString("create-empty-results"), new Object[0]));
                throw new InvalidArgumentException("Cannot automatically retrieve root CA certificate. Use --certPath argument", "INVALID_ARGUMENT", new Object[0]);
            }

            // The set drops certificates that are equal to one already added, such as the same
            // root published in both containers, and keeps them in first-found order.
            Collection<Certificate> caCerts = new LinkedHashSet<Certificate>();
            while(ne.hasMoreElements()) {
                SearchResult sr = (SearchResult)ne.nextElement();
                String dn = sr.getNameInNamespace();
                TRACE_LOG.log(Level.VERBOSE, "DN containing CA certificates: " + dn);

                // Only entries under the well-known CA containers are used
                for(String expectedDNs : ROOT_CA_CERT_CLAUSES) {
                    if(dn.contains(expectedDNs)) {
                        Attribute certAttr = sr.getAttributes().get("cACertificate");
                        if(certAttr != null && certAttr.size() > 0) {
                            TRACE_LOG.log(Level.INFO, String.format(MessageUtils.getString("create-cert-found"), new Object[]{dn}));
                            this.convertCertificate(certAttr, caCerts);
                            // Stops after the first matching clause so an entry whose DN contains
                            // both fragments is not converted twice.
                            break;
                        }
                    }
                }
            }
            if(!caCerts.isEmpty()) {
                this.arguments.setX509Cert(caCerts.toArray(new Certificate[caCerts.size()]));
            }
        } finally {
            dirContext.close();
        }

    }

    /**
     * An empty name with scope 0 (object scope) reads only the directory's root entry, which holds
     * configurationNamingContext.
     */
    private String getConfigurationContext(DirContext dirContext) throws InvalidArgumentException, NamingException {
        SearchControls ctls = new SearchControls();
        ctls.setSearchScope(0);
        NamingEnumeration ne = dirContext.search("", "(objectClass=*)", ctls);
        if(ne.hasMoreElements()) {
            SearchResult sr = (SearchResult)ne.nextElement();
            Attributes attrs = sr.getAttributes();
            Attribute attr = attrs.get("configurationNamingContext");
            if(attr != null) {
                return (String)attr.get();
            }
        }

        // Reached both when the root entry is not returned and when it lacks the attribute.
        throw new InvalidArgumentException("Cannot automatically retrieve root CA certificate. Use --certPath argument", "INVALID_ARGUMENT", new Object[0]);
    }

    /**
     * Each value of the multi-valued attribute is a byte array holding one encoded certificate,
     * and every value is parsed and added.
     */
    private void convertCertificate(Attribute certAttr, Collection<Certificate> certs) throws NamingException, CertificateException {
        for(int i = 0; i < certAttr.size(); ++i) {
            byte[] certObj = (byte[])certAttr.get(i);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            ByteArrayInputStream bis = new ByteArrayInputStream(certObj);
            certs.add(cf.generateCertificate(bis));
        }
    }

    // Turns the ldaps:// URL into a plain ldap:// one on the LDAP port for discovery
    private String convertUrl() {
        String ldapUrl = this.arguments.getUrl();
        Pattern urlPattern = Pattern.compile("(^ldaps:\\/\\/)(\\S+:)(\\d+)");
        Matcher matcher = urlPattern.matcher(this.arguments.getUrl());
        boolean matchFound = matcher.find();
        ldapUrl = ldapUrl.replaceFirst("ldaps://", "ldap://");
        if(matchFound) {
            int port = this.arguments.getLdapPort() == 0?389:this.arguments.getLdapPort();
            ldapUrl = ldapUrl.replaceFirst(":" + matcher.group(PORT_GROUP), ":" + port);
        }

        return ldapUrl;
    }

    /**
     * Simple bind is used only when both user and password are non-empty. Otherwise GSSAPI is
     * used, yet a principal or password that is present on its own is still put into the
     * environment.
     */
    private InitialDirContext getInitialContext(String url, String user, String password) throws NamingException {
        Hashtable env = new Hashtable();
        env.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");
        env.put("java.naming.provider.url", url);
        env.put("java.naming.referral", "follow");
        // The connect timeout is in milliseconds, so the bind gives up after seven seconds.
        env.put("com.sun.jndi.ldap.connect.timeout", "7000");
        if(!StringUtils.isEmpty(user) && !StringUtils.isEmpty(password)) {
            env.put("java.naming.security.authentication", "simple");
        } else {
            env.put("java.naming.security.authentication", "GSSAPI");
            // The certificates read here get trusted, so the replies must carry the Kerberos
            // session's integrity protection.
            env.put("javax.security.sasl.qop", "auth-int,auth-conf");
        }

        if(!StringUtils.isEmpty(user)) {
            env.put("java.naming.security.principal", user);
        }

        if(!StringUtils.isEmpty(password)) {
            env.put("java.naming.security.credentials", password);
        }

        InitialDirContext context = null;
        context = new InitialDirContext(env);
        return context;
    }
}
