/*
 * Static helpers for a command-line tool that configures a server installation; it holds no
 * instance state, and the only shared field is a lazily cached SecureRandom. One group turns
 * failures into ExitExceptions with exit codes by searching an exception's cause chain for
 * database, system and localizable errors, and by parsing cause text back into classes. Another
 * group reads Tomcat's context.xml and server.xml into a DOM, changes realm, valve, listener,
 * executor and connector elements, and writes the file back only when something changed. A third
 * group reads stored secrets and admin-command results into encrypted node and instance packages,
 * and reads an instance package back into an InstancePackageInfo. The remaining helpers extract
 * key store entries, update the STS signing configuration, log in, register identity sources,
 * check reverse DNS, run native executables and map the platform to its native directory and
 * library names.
 */
package com.rsa.riat.tools.internal;

import com.rsa.admin.ConnectionPoolConfigHelper;
import com.rsa.admin.Converter;
import com.rsa.admin.GetSystemDomainNameCommand;
import com.rsa.admin.SearchIdentitySourcesCommand;
import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.command.ClientSession;
import com.rsa.command.CommandException;
import com.rsa.command.ConnectionFactory;
import com.rsa.common.GUID;
import com.rsa.common.LocalizableException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.configuration.SetConfigurationCommand;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.Base64;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.ldapslotmgt.ConnectionInfo;
import com.rsa.ims.ldapslotmgt.SlotAdministration;
import com.rsa.ims.logging.Level;
import com.rsa.ims.security.certmanager.CertificateManager;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.CryptoFactory;
import com.rsa.ims.security.crypto.DataEnciphermentKey;
import com.rsa.ims.security.keymanager.KeyManager;
import com.rsa.ims.security.keymanager.ManagedKey;
import com.rsa.ims.security.keymanager.sys.FieldException;
import com.rsa.ims.security.keymanager.sys.FieldsManager;
import com.rsa.ims.security.keymanager.sys.InsufficientJDKEncryptionStrengthException;
import com.rsa.ims.security.keymanager.sys.InvalidJNIConfigurationValueException;
import com.rsa.ims.security.keymanager.sys.InvalidPasswordException;
import com.rsa.ims.security.keymanager.sys.MissingPasswordException;
import com.rsa.ims.security.keymanager.sys.PermissionDeniedException;
import com.rsa.ims.security.keymanager.sys.PropertiesLoaderUtil;
import com.rsa.ims.security.keymanager.sys.ServerAccessInfo;
import com.rsa.ims.security.keymanager.sys.SystemFingerprintException;
import com.rsa.ims.security.keymanager.sys.SystemModificationThresholdException;
import com.rsa.ims.security.keymanager.sys.SystemValuesMissingException;
import com.rsa.ims.security.keymanager.sys.ValueNotFoundException;
import com.rsa.ims.security.keymanager.utils.KeyManagerUtils;
import com.rsa.ims.security.keymanager.utils.ManagedKeyGenerator;
import com.rsa.ims.security.keymanager.utils.ManagedKeyProducer;
import com.rsa.ims.security.utils.DatabaseCryptoKey;
import com.rsa.ims.util.packaging.PackageExportException;
import com.rsa.ims.util.packaging.PackageExporter;
import com.rsa.ims.util.packaging.PackageImportException;
import com.rsa.ims.util.packaging.PackageImporter;
import com.rsa.ims.util.packaging.PackageMetadata;
import com.rsa.ims.util.packaging.impl.EncryptedPackageExporter;
import com.rsa.ims.util.packaging.impl.EncryptedPackageImporter;
import com.rsa.ldapslotmgt.ConnectionInfoDTO;
import com.rsa.registry.GetDeploymentUUIDCommand;
import com.rsa.riat.tools.Arch;
import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.DatabaseType;
import com.rsa.riat.tools.OS;
import com.rsa.riat.tools.arguments.SSLConfigurationArguments;
import com.rsa.security.SecurityContext;
import com.rsa.security.certmanager.CertificatePurpose;
import com.rsa.security.certmanager.CertificateSearchResultDTO;
import com.rsa.security.certmanager.SearchCertificatesCommand;
import com.rsa.security.keymanager.tools.ManageSecretsCmd;
import com.rsa.tools.common.CLUException;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;
import com.rsa.tools.common.action.exception.ExitException;
import com.rsa.tools.common.action.exception.InsufficientJavaCryptographyStrengthException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PrivilegedExceptionAction;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.CannotGetJdbcConnectionException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Non-instantiable holder of static helpers; the private constructor blocks instances and every
 * member is static.
 */
public final class Utils {
    /**
     * Listener class name that updateListener searches for by the className attribute and inserts
     * when asked to add it.
     */
    public static final String LISTENER_CLASS =
        "com.rsa.ims.container.tomcat.ContainerLifeCycleListener";
    
    /**
     * Realm and valve class names for Tomcat 7; updateContextXml picks these only when the major
     * version is exactly 7.
     */
    public static final String REALM7_CLASS =
        "com.rsa.ims.tomcat7.security.IMSRealm";
    
    public static final String VALVE7_CLASS =
        "com.rsa.ims.tomcat7.security.BasicOrCertificateAuthenticator";
    
    /**
     * Realm and valve class names used for every Tomcat major version other than 7, so a value of
     * 6, 8 or 0 all select these.
     */
    public static final String REALM6_CLASS =
        "com.rsa.ims.tomcat6.security.IMSRealm";
    
    public static final String VALVE6_CLASS =
        "com.rsa.ims.tomcat6.security.BasicOrCertificateAuthenticator";
    
    /**
     * Attribute that holds the implementation class on Realm, Valve and Listener elements; both
     * XML editors compare and set it.
     */
    public static final String CLASS_NAME =      "className";
    
    public static final String LISTENER =        "Listener";
    
    /**
     * Element tag names searched with getElementsByTagName, which matches nested descendants as
     * well as direct children.
     */
    private static final String REALM =          "Realm";
    
    private static final String VALVE =          "Valve";
    
    /**
     * Platform line separator read once at class load.
     */
    public static final String NL =
        System.getProperty("line.separator");
    
    /**
     * Keys shared by the writer addRootCAInfoToInstancePkg and the reader readInstancePackage;
     * renaming one side leaves the other reading null.
     */
    public static final String ROOT_CA_CERT_NAME = "Root CA Certificate";
    public static final String ROOT_CA_CERT_GUID_METADATA = "Root CA Cert GUID";
    public static final String ROOT_CA_CERT_LAST_MODIFIED_METADATA = "Root CA Cert Last Modified";
    
    /**
     * Package name passed to the exporter, and the file name created in the utils directory by
     * updateNodePkg.
     */
    private static final String NODE_PACKAGE =   "Node Package";
    private static final String PKG_FILE =       "node.pkg";
    
    // The name of the pool created in the server.xml
    public static final String CASTLE_THREAD_POOL_NAME =   "castleThreadPool";
    
    /**
     * Instance package name, and the entry name under which the identity source mapping is both
     * stored and later extracted.
     */
    private static final String INSTANCE_PACKAGE = "Instance Package";
    private static final String INSTANCE_PKG_ISMAPPING_FILE_NAME = "IdentitySources";
    
    /**
     * That is the system security domain guid with predefined value.
     */
    public static final GUID DEFAULT_SECURITY_DOMAIN = new IMSGUID(
        "000000000000000000001000e0011000");
    
    /**
     * Cached on first use by getSecureRandom and never reset, so later callers share one
     * generator.
     */
    private static SecureRandom secureRandom = null;
    
    private Utils() {}
    
    /**
     * Get the SecureRandom from the crypto factory, created once and shared.
     *
     * @return SecureRandom instance.
     */
    public static SecureRandom getSecureRandom() {
        // Lazy creation: the factory is asked only while the field is still null, and a
        // CryptoException is wrapped unchecked so callers need no throws clause.
        try {
            if (secureRandom == null) {
                secureRandom = CryptoFactory.getInstance().getSecureRandom();
            }
            return secureRandom;
        } catch (CryptoException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Opens the stored server values with the given password, mapping each checked failure to an
     * unchecked one. I/O and permission failures become IllegalStateException, fingerprint
     * failures get exit codes through convertToRuntimeException, and other checked exceptions are
     * wrapped too.
     */
    public static ServerAccessInfo getServerAccessInfo(char[] pwd) {
        try {
            return new ServerAccessInfo(pwd);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (PermissionDeniedException e) {
            throw new IllegalStateException(e);
        } catch (SystemFingerprintException e) {
            throw convertToRuntimeException(e);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            // the constructor also declares Exception (crypto set-up of the field loader)
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * Maps fingerprint failures to exceptions carrying exit codes, testing types in order so the
     * first match wins. Weak JDK cryptography and a bad master password get their own exception
     * and message. Every other subtype shares the "unable-to-read-stored-secrets" message and
     * differs only in exit code; for example, a SystemModificationThresholdException yields
     * LOCKBOX_SSVS_THRESHOLD_ERROR. Any type not listed falls to UNEXPECTED_LOCKBOX_ERROR.
     */
    public static RuntimeException convertToRuntimeException(SystemFingerprintException ex) {
        if (ex instanceof InsufficientJDKEncryptionStrengthException)
            return new InsufficientJavaCryptographyStrengthException(
                    ex.getLocalizedMessage(), ex);
        
        if (ex instanceof InvalidPasswordException)
            return new ExitException(ConfigureRIATCmd.format("illegal-master-password"), ex,
                    CLUExitCodes.INVALID_MASTER_PASSWORD_ERROR);
        
        // Built only after the two special cases return, because those use their own messages
        // rather than this one.
        String msg = ConfigureRIATCmd.format("unable-to-read-stored-secrets",  ex.getLocalizedMessage());
        CLUExitCodes exitCode;
        if (ex instanceof InvalidJNIConfigurationValueException)
            exitCode = CLUExitCodes.LOCKBOX_INVALID_JNI_CONFIGURATION_ERROR;
        else if (ex instanceof SystemModificationThresholdException)
            exitCode = CLUExitCodes.LOCKBOX_SSVS_THRESHOLD_ERROR;
        else if (ex instanceof SystemValuesMissingException)
            exitCode = CLUExitCodes.LOCKBOX_SYSTEM_VALUES_READ_ERROR;
        else if (ex instanceof MissingPasswordException)
            exitCode = CLUExitCodes.LOCKBOX_FILE_CORRUPTED_ERROR;
        else
            exitCode = CLUExitCodes.UNEXPECTED_LOCKBOX_ERROR;
        
        return new ExitException(msg, ex, exitCode);
    }
    
    /**
     * Chooses the message and exit code for a failed operation by searching the cause chain for
     * known types in a fixed order. The type argument selects the vendor-specific error table used
     * to classify SQLExceptions. A connection failure is tried before the general
     * DataAccessException because Spring's CannotGetJdbcConnectionException is itself a
     * DataAccessException and would otherwise be caught by the broader test. If nothing matches,
     * the caller's key and code are used with the outer exception's message.
     */
    public static ExitException convertToExitException(DatabaseType type, Exception ex,
            String msgKey, CLUExitCodes exitCode) {        
        CannotGetJdbcConnectionException cgjcex =
            getSpecificCause(ex, CannotGetJdbcConnectionException.class);
        if (cgjcex != null) {
            return handleCannotGetJdbcConnectionException(type, ex, cgjcex, msgKey, exitCode);
        }
        
        DataAccessException daex =
            getSpecificCause(ex, DataAccessException.class);
        if (daex != null) {
            return handleDataAccessException(type, ex, daex, msgKey, exitCode);
        }
        
        // Reached only when no Spring wrapper exists in the chain, so a raw SQLException is
        // classified directly against the vendor table.
        SQLException sqlEx =
            getSpecificCause(ex, SQLException.class);
        if (sqlEx != null) {
            CLUExitCodes newExitCode = analyzeSQLException(type, sqlEx, exitCode);
            return new ExitException(ConfigureRIATCmd.format(msgKey, sqlEx.getLocalizedMessage()),
                ex, newExitCode);
        }
        
        // SystemException is tested before LocalizableException, so it wins when both appear in
        // the chain; each branch reads its own causes text.
        SystemException sysex = getSpecificCause(ex, SystemException.class);
        if (sysex != null) {
            return handleLocalizableImsException(type, ex, sysex, msgKey, exitCode);
        }
        
        LocalizableException lex =
            getSpecificCause(ex, LocalizableException.class);
        if (lex != null) {
            return handleLocalizableImsException(type, ex, lex, msgKey, exitCode);
        }
            
        // Generic handling
        return new ExitException(ConfigureRIATCmd.format(msgKey, ex.getLocalizedMessage()), ex,
                exitCode);
    }

    /**
     * Returns the first throwable in ex's chain, counting ex itself, that is an instance of the
     * requested type, or null when there is none. ExceptionUtils.indexOfType matches subclasses,
     * and the index it returns points into the same getThrowables array, so the unchecked cast
     * matches what was tested.
     */
    private static <T> T getSpecificCause(Exception ex, Class<T> specificCause) {
        int index = ExceptionUtils.indexOfType(ex, specificCause);
        if (index > -1) {
            return (T) ExceptionUtils.getThrowables(ex)[index];
        }
        
        return null;
    }
    
    /**
     * Only the direct cause is checked for an SQLException. A deeper SQLException, or none at all,
     * leaves the caller's exit code in place with the Spring exception's own message.
     */
    private static ExitException handleDataAccessException(DatabaseType type, Exception ex,
            DataAccessException daex, String msgKey, CLUExitCodes exitCode) {
        if (daex.getCause() instanceof SQLException) {
            SQLException sqlEx = (SQLException) daex.getCause();
            CLUExitCodes myExitCode = analyzeSQLException(type, sqlEx, exitCode);
            return new ExitException(ConfigureRIATCmd.format(msgKey, sqlEx.getLocalizedMessage()),
                ex, myExitCode);
        }
        return new ExitException(ConfigureRIATCmd.format(msgKey, daex.getLocalizedMessage()), ex,
                exitCode);
    }
    
    /**
     * Same shape as handleDataAccessException: a direct SQLException cause is classified by vendor
     * codes, and anything else keeps the caller's code with the connection exception's message.
     */
    private static ExitException handleCannotGetJdbcConnectionException(DatabaseType type,
            Exception ex, CannotGetJdbcConnectionException cgjcex, String msgKey,
            CLUExitCodes exitCode) {
        if (cgjcex.getCause() instanceof SQLException) {
            SQLException sqlEx = (SQLException) cgjcex.getCause();
            CLUExitCodes myExitCode = analyzeSQLException(type, sqlEx, exitCode);
            return new ExitException(ConfigureRIATCmd.format(msgKey, sqlEx.getLocalizedMessage()),
                ex, myExitCode);
        }
        return new ExitException(ConfigureRIATCmd.format(msgKey, cgjcex.getLocalizedMessage()), ex,
                exitCode);
    }
    
    /**
     * Classifies an SQLException by testing conditions in order, and the first true one picks the
     * code. A ConnectException cause or a vendor network code gives CASTLE_DB_CONNECTION_FAILURE,
     * followed by checks for authentication, instance name, connect privilege and other
     * privileges. Every branch, including the fallback, yields a database code, so the exitCode
     * argument never reaches the result.
     */
    private static CLUExitCodes analyzeSQLException(DatabaseType type, SQLException sqlEx,
            CLUExitCodes exitCode) {
        DBVendorErrors errors = DBVendorErrors.getErrors(type);
        CLUExitCodes myExitCode;
        if (sqlEx.getCause() instanceof ConnectException || errors.isNetworkError(sqlEx)) {
            myExitCode = CLUExitCodes.CASTLE_DB_CONNECTION_FAILURE;
        } else if (errors.isAuthnError(sqlEx)) {
            myExitCode = CLUExitCodes.CASTLE_DB_AUTHENTICATION_FAILURE;
        } else if (errors.isInstanceError(sqlEx)) {
            myExitCode = CLUExitCodes.CASTLE_DB_INSTANCE_NAME_FAILURE;
        } else if (errors.isUserConnectError(sqlEx)) {
            myExitCode = CLUExitCodes.CASTLE_DB_USER_NO_CONNECTION_PRIVILEGE;
        } else if (errors.isUserPermissionError(sqlEx)) {
            myExitCode = CLUExitCodes.CASTLE_DB_USER_INSUFFICIENT_PRIVILEGE;
        } else {
            myExitCode = CLUExitCodes.CASTLE_DB_CONNECTION_FAILURE;
        }
        return myExitCode;
    }
    
    /**
     * Overload for LocalizableException; the message always uses the outer exception's text, and
     * only the exit code depends on the parsed causes.
     */
    private static ExitException handleLocalizableImsException(DatabaseType type, Exception ex,
            LocalizableException lex, String msgKey, CLUExitCodes exitCode) {
        CLUExitCodes newExitCode = getExitCodeFromCause(lex.getCauses(), exitCode);
        
        return new ExitException(ConfigureRIATCmd.format(msgKey, ex.getLocalizedMessage()), ex,
                newExitCode);
    }
    
    /**
     * Same as the LocalizableException overload but reads the causes text from a SystemException.
     */
    private static ExitException handleLocalizableImsException(DatabaseType type, Exception ex,
            SystemException sysex, String msgKey, CLUExitCodes exitCode) {
        CLUExitCodes newExitCode = getExitCodeFromCause(sysex.getCauses(), exitCode);
        
        return new ExitException(ConfigureRIATCmd.format(msgKey, ex.getLocalizedMessage()), ex,
                newExitCode);
    }
    
    /**
     * Parses the text form of a cause chain back into classes, then lets analyzeExceptions choose
     * the code; blank or null text keeps the caller's code. Entries are split on a newline
     * followed by a tab. For example, "Caused by: java.sql.SQLException: timeout" loses its
     * prefix, then everything from the first ": " on, leaving "java.sql.SQLException", which is
     * loaded and yields CASTLE_DB_CONNECTION_FAILURE.
     */
    private static CLUExitCodes getExitCodeFromCause(String causes, CLUExitCodes exitCode) {
        if (StringUtils.isBlank(causes)) {
            return exitCode;
        }

        String[] causeStrings = causes.split("\\n\\t");
        List<Class<?>> originalCauses = new ArrayList<Class<?>>();
        for (String cause : causeStrings) {
            // Remove "Caused by" prefix
            cause = cause.replaceFirst("Caused by: ", "");
            // The remaining string is the name of the exception: "className: msg"
            // Remove the attached message to get the exception class name
            cause = cause.replaceAll(": .*", "");
            if (!StringUtils.isBlank(cause)) {
                Class<?> clazz;
                try {
                    // Any class that cannot be loaded is skipped silently, so unknown cause names
                    // never change the exit code.
                    clazz = Class.forName(cause);
                    originalCauses.add(clazz);
                } catch (Exception e) {
                    // Not in classpath, discard
                }
            } 
        }
        
        return analyzeExceptions(originalCauses, exitCode);
    }
    
    /**
     * Walks the loaded cause classes in order and returns on the first that is a subclass of any
     * of the three database exception types, all of which map to CASTLE_DB_CONNECTION_FAILURE; an
     * empty list or no match returns the caller's code.
     */
    private static CLUExitCodes analyzeExceptions(List<Class<?>> originalCauses, CLUExitCodes exitCode) {
        for(int i = 0; i < originalCauses.size(); i++) {
            Class<?> cause = originalCauses.get(i);
            if (CannotGetJdbcConnectionException.class.isAssignableFrom(cause)) {
                return CLUExitCodes.CASTLE_DB_CONNECTION_FAILURE;
            }
            if (DataAccessException.class.isAssignableFrom(cause)) {
                return CLUExitCodes.CASTLE_DB_CONNECTION_FAILURE;
            }
            if (SQLException.class.isAssignableFrom(cause)) {
                return CLUExitCodes.CASTLE_DB_CONNECTION_FAILURE;
            }
        }
        
        return exitCode;
    }
    
    /**
     * Sets the className of every Realm and Valve element in context.xml to the classes for the
     * given Tomcat major version, writing the file only when a value changed. Any failure while
     * reading, editing or writing is wrapped in a CLUException.
     */
    public static void updateContextXml(File contextXml, int tomcatMajorVersion)
        throws CLUException {
        verbose("Updating context.xml for Tomcat version " + tomcatMajorVersion);
        
        try {            
            Document doc = FileUtils.readXml(contextXml);
            
            Element context      = doc.getDocumentElement();
            NodeList realms      = context.getElementsByTagName(REALM);
            NodeList valves      = context.getElementsByTagName(VALVE);
            
            String realmClass = (tomcatMajorVersion == 7)
                ? REALM7_CLASS : REALM6_CLASS;
            String valveClass = (tomcatMajorVersion == 7)
                ? VALVE7_CLASS : VALVE6_CLASS;
            
            // Both calls run before the results are combined, so Valves are updated even when
            // Realms already changed; folding them into one short-circuit expression would skip
            // the Valve update.
            boolean realmsModified = modifyIfNecessary(realmClass, realms);
            boolean valvesModified = modifyIfNecessary(valveClass, valves);
            
            if (realmsModified || valvesModified) {
                FileUtils.writeXmlToFile(doc, contextXml);
                verbose("context.xml updated successfully");
            }
                
        } catch (Exception e) {
            throw new CLUException(e);
        }
    }
    
    /**
     * Scans the elements in document order and rewrites the className of the first one that
     * differs from the wanted class, returning true at once. Returns false when the list is empty
     * or every element already matches.
     */
    private static boolean modifyIfNecessary(String wantedClass, NodeList nodes) {
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element)nodes.item(i);
            
            String oldClassName = element.getAttribute(CLASS_NAME);
            if (!wantedClass.equals(oldClassName)) {
                element.setAttribute(CLASS_NAME, wantedClass);
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Adds or removes the lifecycle listener in server.xml. With add true, an existing matching
     * listener makes the method return without writing anything; otherwise a new Listener is
     * created. With add false, matching listeners are removed. The file is written only when
     * modified is set.
     */
    public static void updateListener(File serverXml, boolean add) throws CLUException {
        verbose("Updating server.xml");
        
        try {            
            boolean modified = false;
            
            Document doc = FileUtils.readXml(serverXml);
            
            Element server = doc.getDocumentElement();
            NodeList listeners = server.getElementsByTagName(LISTENER);
                       
            for (int i=0; i < listeners.getLength(); i++) {
                Element listener   = (Element)listeners.item(i);
                               
                if (Utils.LISTENER_CLASS.equals(listener.getAttribute(CLASS_NAME))) {
                    if (add) {
                        // Returning here leaves the document untouched and skips the write, so
                        // running the add twice leaves a single listener in the file.
                        return;
                    }
                    
                    // Remove the listener. Remaining steps will contain the code to add the listener
                    // to the correct position in the XML file.
                    server.removeChild(listener);
                    modified = true;
                }
            }
            // The new listener goes before the first GlobalNamingResources element when one
            // exists, otherwise it is appended as the last child of the root element.
            if (add) {
                Element listener = doc.createElement(LISTENER);
                listener.setAttribute(CLASS_NAME, Utils.LISTENER_CLASS);
                
                // Put the listener before the GlobalNamingResources element if there is one.
                NodeList namingResourceList =
                        server.getElementsByTagName("GlobalNamingResources");
                if (namingResourceList.getLength() > 0) {
                    server.insertBefore(listener, namingResourceList.item(0));
                } else {
                    server.appendChild(listener);
                }
                modified = true;
            }
            
            if (modified) {
                FileUtils.writeXmlToFile(doc, serverXml);    
            }
            
        } catch (Exception e) {
            throw new CLUException(e);
        }
    }
    
    /**
     * Ensures server.xml has the shared thread pool executor and two SSL connectors that use it:
     * one without client authentication and one with. The steps run in a fixed order: the executor
     * first, then the replacement or insertion of each connector, then the write. Any failure
     * becomes a CLUExitException with SSL_CONFIGURATION_ERROR.
     */
    public static void createConnectors(File serverXml, SSLConfigurationArguments arguments,
            boolean selfSigned, String hostName) throws CLUExitException {
        verbose("Configuring SSL");
        
        try {
            boolean modified = false;
            
            int maxThreads = arguments.getMaxThreads();
            
            Document doc = FileUtils.readXml(serverXml);
            
            Element server = doc.getDocumentElement();
            Node service = server.getElementsByTagName("Service").item(0);
            
            NodeList executorList = server.getElementsByTagName("Executor");
            NodeList connectorList = server.getElementsByTagName("Connector");
            
            boolean executorUpdated = false;
            
            // When executors exist, the one named by CASTLE_THREAD_POOL_NAME is kept and its
            // maxThreads is overwritten only if the user supplied a non-default count that
            // differs. For example, a stored "200" with an explicit 150 becomes "150", while the
            // default count leaves "200" alone.
            if (executorList.getLength() > 0) {
                verbose("Existing executors: " + executorList.getLength());
                for (int i = 0; i < executorList.getLength(); i++) {
                    Element executor = (Element) executorList.item(i);
                    if (CASTLE_THREAD_POOL_NAME.equals(executor.getAttribute("name"))) {
                        if (!arguments.usingDefaultMaxThreads()) {
                            String threads = executor.getAttribute("maxThreads");
                            if (!Integer.toString(maxThreads).equals(threads)) {
                                verbose("Updating existing server thread pool");
                                executor.setAttribute("maxThreads", Integer.toString(maxThreads));
                                modified = true;
                            }
                        }
                        executorUpdated = true;
                    }
                }
                // No executor carries the pool name, so a new one is inserted before the first
                // existing executor.
                if (!executorUpdated) {
                    verbose("Inserting executor before existing executors");
                    service.insertBefore(createExecutor(doc, maxThreads), executorList.item(0));
                    modified = true;
                }
            } else {
                verbose("Appending executor to service element");
                // With no executors at all, the new one is placed before the first connector so it
                // precedes the connectors that refer to it by name; it is appended only when there
                // are no connectors.
                if (connectorList.getLength() > 0) {
                    service.insertBefore(createExecutor(doc, maxThreads), connectorList.item(0));
                } else {
                    service.appendChild(createExecutor(doc, maxThreads));
                }
                modified = true;
            }
            
            // Both connectors are built up front, carrying the requested ports, and are then
            // either swapped in for existing ones or inserted.
            Element serverAuthConnector = createConnector(arguments, doc, arguments.getServerAuthSSLPort(), false, selfSigned, hostName);
            Element mutualAuthConnector = createConnector(arguments, doc, arguments.getMutualAuthSSLPort(), true, selfSigned, hostName);
            
            if (connectorList.getLength() > 0) {
                verbose("Existing connectors: " + connectorList.getLength());
                boolean replacedServerConnector = false;
                boolean replacedMutualConnector = false;
                for (int i = 0; i < connectorList.getLength(); i++) {
                    Element connector = (Element) connectorList.item(i);
                    String poolName = connector.getAttribute("executor");
                    // Only connectors whose executor attribute names this pool are replaced, and
                    // the clientAuth value decides which role each holds. A value other than
                    // "true" or "false" leaves that connector untouched.
                    if (CASTLE_THREAD_POOL_NAME.equals(poolName)) {
                        String clientAuth = connector.getAttribute("clientAuth");
                        if ("false".equalsIgnoreCase(clientAuth)) {
                            verbose("Replacing existing server auth connector");
                            // When the user did not choose a port, the replacement keeps the old
                            // connector's port. For example, an existing server-auth connector on
                            // 7002 stays on 7002 rather than moving to the default.
                            if (arguments.usingDefaultServerAuthSSLPort()) {
                                String originalPort = connector.getAttribute("port");
                                serverAuthConnector.setAttribute("port", originalPort);
                            }
                            service.replaceChild(serverAuthConnector, connector);
                            replacedServerConnector = true;
                            modified = true;
                        } else if ("true".equalsIgnoreCase(clientAuth)) {
                            verbose("Replacing existing mutual auth connector");
                            if (arguments.usingDefaultMutualAuthSSLPort()) {
                                String originalPort = connector.getAttribute("port");
                                mutualAuthConnector.setAttribute("port", originalPort);
                            }
                            service.replaceChild(mutualAuthConnector, connector);
                            replacedMutualConnector = true;
                            modified = true;
                        }
                    } else {
                        // Connectors that do not use this pool are kept, and they are rebound to
                        // the host name only when binding all connectors to an address is
                        // requested.
                        if (arguments.bindAllToAddress()) {
                            connector.setAttribute("address", hostName);
                            modified = true;
                        }
                    }
                }
                // A role with no replaced connector gets its new connector inserted before the
                // first connector that was present.
                if (!replacedServerConnector) {
                    verbose("Inserting server auth connector before existing connectors");
                    service.insertBefore(serverAuthConnector, connectorList.item(0));
                    modified = true;
                }
                if (!replacedMutualConnector) {
                    verbose("Inserting mutual auth connector before existing connectors");
                    service.insertBefore(mutualAuthConnector, connectorList.item(0));
                    modified = true;
                }
            } else {
                verbose("Appending connectors to service element");
                service.appendChild(serverAuthConnector);
                service.appendChild(mutualAuthConnector);
                modified = true;
            }
            
            if (modified) {
                FileUtils.writeXmlToFile(doc, serverXml);
            }
        } catch (Exception e) {
            throw new CLUExitException(ConfigureRIATCmd.format("failed-update-of-server-xml",  e.getLocalizedMessage()),
                    e, CLUExitCodes.SSL_CONFIGURATION_ERROR);
        }
    }
    
    /**
     * Sets the LDAP pool maximum, the database pool's active limit and its open prepared statement
     * limit all to the thread count, so 150 threads gives "150" for each of the three keys. The
     * map is then passed to FileUtils to update the properties file.
     */
    public static void updateConnectionPools(File imsProperties, int maxThreads) throws IOException {
        verbose("Configuring Connection Pools");
        
        Map<String, String> map = new HashMap<String, String>();
        String threads = Integer.toString(maxThreads);
        map.put("ims.ldap.connection.pool.maxSize", threads);
        map.put("ims.connection.pool.maxActive", threads);
        map.put("ims.connection.pool.maxOpenPreparedStatements", threads);
        
        FileUtils.updatePropertiesFile(imsProperties, map);
    }
    
    /**
     * Extract the private key and certificate chain from the supplied key store file.
     *
     * @param type key store type.
     * @param file key store file name.
     * @param keyStorePassword key store pass phrase.
     * @param privateKeyPassword private key pass phrase.
     * @param alias name of alias to retrieve; if null, the first alias holding both a
     *     certificate and a private key is used.
     * @return PrivateKeyEntry with the private key and its certificate chain.
     * @throws Exception if the key store cannot be read or the entry cannot be built
     */
    public static KeyStore.PrivateKeyEntry getKeyStoreEntry(String type,
            String file, char[] keyStorePassword, char[] privateKeyPassword, String alias)
            throws Exception {
        // Loads the key store file of the given type and returns the private key and chain for the
        // alias. A null alias selects the first alias that has both a certificate and a key
        // readable with the key password. The stream is closed in finally even when loading or key
        // recovery throws.
        InputStream is = new FileInputStream(file);
        String myAlias = alias;
        try {
            //Get private key and certificates chain from file
            KeyStore ks = KeyStore.getInstance(type);
            ks.load(is, keyStorePassword);
            if (myAlias == null) {
                Enumeration<String> aliases = ks.aliases();
                while (aliases.hasMoreElements()) {
                    // find alias with private key (not just cert)
                    myAlias = aliases.nextElement();
                    // Aliases that hold only a trusted certificate return a null key, and those
                    // with no certificate are skipped as well, so the loop stops at a usable key
                    // entry.
                    if ((ks.getCertificate(myAlias) == null)
                            || (ks.getKey(myAlias, privateKeyPassword) == null)) {
                        continue;
                    }
                    break;
                }
            }
            PrivateKey privateKey = (PrivateKey) ks.getKey(myAlias, privateKeyPassword);
            Certificate[] certificates = ks.getCertificateChain(myAlias);
            return new KeyStore.PrivateKeyEntry(privateKey, certificates);
        } finally {
            is.close();
        }
    }
    
    /**
     * Stores a new STS issuer and signing identity. The certificate chain is first added to the
     * certificate manager with system privileges. The private key's encoded bytes are then
     * encrypted with the configuration key, and the first certificate in the chain is Base64
     * encoded. The statement has no WHERE clause, so it applies to every row of IMS_STS_CONFIG and
     * also increments ROW_VERSION.
     */
    public static void updateStsConfig(final JdbcTemplate jdbcTemplate,
            final String issuer, KeyStore.PrivateKeyEntry entry,
            String instance) throws Exception {
        final X509Certificate[] certChain =
                (X509Certificate[]) entry.getCertificateChain();
        final CertificateManager certMgr =
                ComponentUtils.getBean(CertificateManager.class);
        
        SecurityContext.doAsSystem(new PrivilegedExceptionAction<Object>() {
            public Object run() throws Exception {
                certMgr.trustedValidateAndAddCertChain(Arrays.asList(certChain));
                return null;
            }
        });
            
        final String encryptedKey = new String(
                Utils.encrypt(entry.getPrivateKey().getEncoded()));
        
        // Element 0 of a PrivateKeyEntry chain is the certificate that belongs to the private key,
        // so that is the one stored as the signing certificate.
        final String encodedSTSCert = Base64.encode(certChain[0].getEncoded());
        
        String sql = "UPDATE IMS_STS_CONFIG SET "
            + "ROW_VERSION = ROW_VERSION + 1"
            + ", ISSUER = ?"
            + ", SIGNING_KEY = ?"
            + ", SIGNING_CERTIFICATE = ?";
        
        jdbcTemplate.update(sql, new PreparedStatementSetter() {
            public void setValues(PreparedStatement ps) throws SQLException {
                // The pre-increment makes the parameters 1, 2 and 3, which must stay in the order
                // of the placeholders: issuer, then key, then certificate.
                int paramNum = 0;
                ps.setString(++paramNum, issuer);
                ps.setString(++paramNum, encryptedKey);
                ps.setString(++paramNum, encodedSTSCert);
            }});
    }
    
    /**
     * Writes the given configuration values at deployment scope through one command; any failure,
     * checked or not, is wrapped in a CLUException.
     */
    public static void setConfiguration(Map<String, Object> config) throws CLUException {
        try {
            SetConfigurationCommand scc =
                new SetConfigurationCommand();
            
            scc.setScope(IMSGUID.DEPLOYMENT_ID.getTypedGuid());
            
            scc.setConfigdata(config);
            
            scc.execute();
        } catch (Exception e) {
            throw new CLUException(e);
        }
    }
    
    /**
     * Creates a node.pkg file under the given utils directory.
     * 
     * @param masterPwd master password, also used to encrypt the package
     * @param utilsDir directory in which node.pkg is created
     * @param securityDir directory holding root-ca.jks
     * @param webInfClassesDir directory holding the server's ims.properties
     * @throws CLUException if the package cannot be created
     */
    public static void updateNodePkg(char[] masterPwd, String utilsDir,
            String securityDir, String webInfClassesDir) throws CLUException {
        // Any existing node.pkg is deleted first, and a failed delete stops the method before
        // anything is read or written.
        String packageFileName = utilsDir + File.separator + PKG_FILE;
        File packageFile = new File(packageFileName);
        
        if (packageFile.exists()) {
            if (!packageFile.delete()) {
                throw new CLUException(ConfigureRIATCmd.format("unable-to-delete-node-pkg"));
            }
        }

        try {
            // The stored fields are loaded and exported into memory with the master password, and
            // those bytes become the systemfields.exp entry of the package.
            FieldsManager fieldsManager = 
                PropertiesLoaderUtil.getPropertiesLoader(masterPwd);
            
            fieldsManager.loadFields();
            
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            
            try {
                fieldsManager.exportFields(baos, masterPwd);
            } finally {
                baos.close();
            }
            
            ByteArrayInputStream bais = new ByteArrayInputStream(
                baos.toByteArray());
            
            // The package is encrypted with the master password and carries the connection and
            // secret properties from getProperties plus the IPv6 preference as metadata. Its
            // entries are root-ca.jks from the security directory and the exported fields. finish
            // must be called last, after every insert.
            try {
                // Export Fields
                PackageExporter exporter =
                    new EncryptedPackageExporter();
                Properties nodePkgProperties = getProperties(masterPwd);
                updateIPv6OptionInPkg(webInfClassesDir, nodePkgProperties);
                exporter.init(NODE_PACKAGE, packageFileName,
                    new String(masterPwd), nodePkgProperties);
                exporter.insertFile(securityDir + File.separator + "root-ca.jks",
                        "root-ca.jks");
                exporter.insertStreamData(bais, "systemfields.exp");
                exporter.finish();
            } finally {
                bais.close();
            }
            
        } catch (SystemFingerprintException e) {
            throw convertToRuntimeException(e);
        } catch (CLUException e) {
            throw e;
        } catch (Exception e) {
            throw new CLUException(e.getLocalizedMessage(), e);
        }
        
        // File permissions are restricted only after the package was fully written, because any
        // failure above leaves the method first.
        FileUtils.chmod(packageFile, true, false, false);
    }
    
    /**
     * Copies ims.prefer.IPv6 from the server's ims.properties into the package properties. The key
     * must be present, because Properties rejects a null value with a NullPointerException.
     */
    private static void updateIPv6OptionInPkg(String webInfClassesDir, Properties pkgProperties) throws IOException{
        File serverImsPropertiesFile = new File(webInfClassesDir + File.separator + "ims.properties");
        Properties serverImsProperties = FileUtils.readPropertiesFile(serverImsPropertiesFile);
        
        pkgProperties.put("ims.prefer.IPv6", serverImsProperties.getProperty("ims.prefer.IPv6"));        
    }
    
    /**
     * Gathers the stored database, instance and SSL secrets that a node needs. Each listed key is
     * required, so a missing one throws ValueNotFoundException to the caller. The DBA and root
     * credentials are optional but must come in pairs.
     */
    private static Properties getProperties(char[] masterPwd) throws Exception {
        ServerAccessInfo info = getServerAccessInfo(masterPwd);
        Properties properties = new Properties();
        putProp(properties, info, "com.rsa.instanceName");
        putProp(properties, info, "com.rsa.db.type");
        putProp(properties, info, "com.rsa.db.hostname");
        putProp(properties, info, "com.rsa.db.port");
        putProp(properties, info, "com.rsa.db.instance");
        putProp(properties, info, "com.rsa.db.msserverinstance");
        putProp(properties, info, "com.rsa.db.domain");
        putProp(properties, info, "com.rsa.db.user");
        putProp(properties, info, "com.rsa.db.user.password");
        putProp(properties, info, "com.rsa.cmdclient.user.password");
        putProp(properties, info, "com.rsa.ssl.root.key.password");
        putProp(properties, info, "com.rsa.ssl.root.store.password");
        putProp(properties, info, "com.rsa.ssl.trust.store.password");
        putProp(properties, info, "com.rsa.ssl.id.key.password");
        putProp(properties, info, "com.rsa.ssl.id.store.password");
        putProp(properties, info, "com.rsa.ssl.client.id.key.password");
        putProp(properties, info, "com.rsa.ssl.client.id.store.password");
        
        // The user and its password must both exist or both be missing. For example, a stored DBA
        // user without its password raises "inconsistent-username-password-config", naming the DBA
        // user and then the missing password. The CLUException thrown inside the try is not a
        // ValueNotFoundException, so the catch below does not swallow it.
        boolean usernameFound;
        try {
            putProp(properties, info, "com.rsa.db.dba");
            usernameFound = true;
        } catch (ValueNotFoundException e) {
            usernameFound = false;
        }
        
        try {
            putProp(properties, info, "com.rsa.db.dba.password");
            if (!usernameFound) {
                throw new CLUException(ConfigureRIATCmd.format("inconsistent-username-password-config",
                        "com.rsa.db.dba.password", "com.rsa.db.dba"));
            }
        } catch (ValueNotFoundException e) {
            if (usernameFound) {
                throw new CLUException(ConfigureRIATCmd.format("inconsistent-username-password-config",
                        "com.rsa.db.dba", "com.rsa.db.dba.password"));
            }
        }
        
        // usernameFound is reassigned here, so the root pair is judged on its own and the DBA
        // result does not carry over.
        try {
            putProp(properties, info, "com.rsa.db.root");
            usernameFound = true;
        } catch (ValueNotFoundException e) {
            usernameFound = false;
        }
        
        try {
            putProp(properties, info, "com.rsa.db.root.password");
            if (!usernameFound) {
                throw new CLUException(ConfigureRIATCmd.format("inconsistent-username-password-config", 
                                                        "com.rsa.db.root.password", 
                                                        "com.rsa.db.root"));
            }
        } catch (ValueNotFoundException e) {
            if (usernameFound) {
                throw new CLUException(ConfigureRIATCmd.format("inconsistent-username-password-config", 
                                                        "com.rsa.db.root", 
                                                        "com.rsa.db.root.password"));
            }
        }
        
        return properties;
    }
    
    /**
     * Copies one stored value into the properties under the same key and lets lookup failures
     * propagate so callers can tell a missing value apart.
     */
    private static void putProp(Properties properties, ServerAccessInfo info, String key)
            throws ValueNotFoundException, FieldException {
        properties.put(key, info.getStringValue(key));
    }
    
    /**
     * Login the user with the provided credentials and sets the active session.
     * @param admin administrator name
     * @param password administrator password
     * @throws CLUExitException thrown if login fails
     */
    public static void login(String admin, char[] password) throws CLUExitException {
        // On success the new session becomes the process-wide active session, and admin commands
        // run later in the same process use it. A CommandException becomes
        // ADMINISTRATOR_LOGIN_ERROR.
        try {
            ClientSession session = ConnectionFactory.connect(admin, new String(password), null,
                "RSA_Password", "ims.000000000000000000001000d0011000");
            
            // Set current session
            ConnectionFactory.setActiveSession(session);
        } catch (CommandException e) {
            throw new CLUExitException("Unable to login using the provided credentials", e,
                    CLUExitCodes.ADMINISTRATOR_LOGIN_ERROR);
        }
    }
    
    /**
     * Encrypts bytes with the managed "com.ims.configuration" key, looking up the crypto factory
     * and key manager beans on every call. The key material is wrapped as a DataEnciphermentKey
     * and passed twice to DatabaseCryptoKey. updateStsConfig uses this to store the STS signing
     * key.
     */
    public static byte[] encrypt(byte[] bytes) throws CryptoException {
        CryptoFactory cryptoFactory = (CryptoFactory)
            ComponentUtils.getBean("CryptoFactory");
        
        KeyManager keyManager = (KeyManager)
            ComponentUtils.getBean("KeyManager");
        
        ManagedKeyProducer keyGen =
            new ManagedKeyGenerator(DataEnciphermentKey.class);
        
        ManagedKey configKey = KeyManagerUtils.getKey(
            "com.ims.configuration", null, keyManager, keyGen);
        
        DataEnciphermentKey key =
            cryptoFactory.constructDataEnciphermentKey(configKey.getKey());
        
        DatabaseCryptoKey key1 = new DatabaseCryptoKey(key, key);
        
        return key1.encrypt(bytes);
    }
    
    /**
     * Loads the is-helper native library for the current platform.
     * @return true if the library was loaded, false if loading failed and {@code fail} is false
     * @throws CLUExitException thrown if loading fails and {@code fail} is true
     */
    public static boolean loadIsHelper(String libDir, boolean fail) throws CLUExitException {
        // The library path is libDir/<platform directory>/is-helper.dll. Throwable is caught
        // because a failed native load raises an Error such as UnsatisfiedLinkError, which a catch
        // of Exception would miss.
        try {
            File isHelper = new File(libDir + File.separator + getOsString(),
                "is-helper.dll");
            Runtime.getRuntime().load(isHelper.getCanonicalPath());
            return true;
        } catch (Throwable t) {
            if (fail) {
                throw new CLUExitException("Unable to load is-helper native library", t,
                        CLUExitCodes.IS_HELPER_INVALID_JNI_CONFIGURATION_ERROR);
            } else {
                return false;
            }
        }
    }
    
    /**
     * Runs the secrets command silently, exporting to or importing from the given file. The same
     * password serves as both the master password and the file password.
     */
    public static void manageSecrets(char[] password, String systemFieldsExp, boolean export)
            throws Exception {
        ManageSecretsCmd cmd = new ManageSecretsCmd();
        cmd.setAction(export ? "export" : "import");
        cmd.setMasterPwd(password);
        cmd.setFilePwd(password);
        cmd.setFileName(systemFieldsExp);
        cmd.setSilent(true);
        cmd.execute();
    }
    
    /**
     * Runs a command in the given directory with stderr merged into stdout and returns its exit
     * code. All output is read even when it is not printed, so the child cannot block on a full
     * pipe before waitFor is reached.
     */
    public static int execute(boolean printOutput, String directory, String... command)
            throws IOException, InterruptedException {
        ProcessBuilder builder = new ProcessBuilder(command);
        builder = builder.directory(new File(directory));
        builder = builder.redirectErrorStream(true);
        
        Process process = builder.start();
        
        BufferedReader reader = new BufferedReader(
            new InputStreamReader(process.getInputStream()));
        
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (printOutput) {
                    System.out.println(line);
                }
            }
        } finally {
            reader.close();
        }
        
        return process.waitFor();
    }
    
    /**
     * Uninstalls the Windows SSPI services. Call will only succeed if the currently executing user
     * has the appropriate permissions.
     * @throws CLUException thrown if there is an error uninstalling the service
     */
    public static int uninstallSspiService(String binDir) throws CLUException {
        // Uninstall passes no port or credentials; sspiService ignores them when install is false.
        return sspiService(binDir, false, null, null, null);
    }
    
    /**
     * Installs the Windows SSPI services. Call will only succeed if the currently executing user
     * has the appropriate permissions.
     * @param serviceUser The user to which the service will run, if the user is {@code null} or
     *     {@code Empty} then the service will be installed to run locally.
     * @param servicePassword The password for the service user
     * @return 0 on success, all other return values are failures.
     * @throws CLUException thrown if there is an error installing the service
     */
    public static int installSspiService(String binDir, String port, String serviceUser,
            String servicePassword) throws CLUException {
        return sspiService(binDir, true, port, serviceUser, servicePassword);
    }
    
    /**
     * Runs sspiservice.exe from the platform subdirectory of binDir, with that subdirectory as the
     * working directory and the log4cxx.properties file from binDir. Install uses "-i -s -b" with
     * the log file and port, and adds "-U" and "-P" only when a service user is given. Uninstall
     * uses "-u -S". Output is always echoed, and launch or wait failures are logged to both logs
     * and rethrown as CLUException.
     */
    private static int sspiService(String binDir, boolean install, String port, String serviceUser,
            String servicePassword) throws CLUException {
        String directory =  binDir + File.separator + getOsString();
        String logProperties = binDir + File.separator + "log4cxx.properties";
        String executable = directory + File.separator + "sspiservice.exe";
        String[] args;
        if (install) {
            // A null or empty user installs the service without credentials; otherwise the
            // password is passed on the command line next to the user.
            if (StringUtils.isEmpty(serviceUser)) {
                args = new String[] { executable, "-i", "-s", "-b", "-l", logProperties, "-p",
                    port, };
            } else {
                args = new String[] { executable, "-i", "-s", "-b", "-U", serviceUser, "-P",
                    servicePassword, "-l", logProperties, "-p", port, };
            }
        } else {
            args = new String[] { executable, "-u", "-S", };
        }
        
        try {
            ConfigureRIATCmd.TRACE_LOG.log(Level.VERBOSE, "Installing SSPI service");
            return execute(true, directory, args);
        } catch (Exception e) {
            ConfigureRIATCmd.TRACE_LOG.log(Level.ERROR, "Error executing SSPI service executable: " +
                executable, e);
            ConfigureRIATCmd.actionLog(Level.ERROR, "Error executing SSPI service executable: " +
                executable, e);
            throw new CLUException(e);
        }
    }
    
    /**
     * Treats the port as free only if a server socket can bind to it on all local addresses. Any
     * failure, including lacking permission for a low port, is reported as in use.
     */
    public static boolean isPortInUse(int port) {
        try {
            ServerSocket ss = new ServerSocket(port);
            ss.close();
            return false;
        } catch (Exception e) {
            return true;
        }
    }
    
    /**
     * Sends each progress message to the trace log at VERBOSE and to the action log at INFO.
     */
    private static void verbose(String msg) {
        ConfigureRIATCmd.TRACE_LOG.log(Level.VERBOSE, msg);
        ConfigureRIATCmd.actionLog(Level.INFO, msg);
    }
    
    /**
     * Builds the shared executor that connectors refer to by name, with a thread name prefix, four
     * spare threads and the requested maximum.
     */
    private static Element createExecutor(Document doc, int maxThreads) {
        Element executor = doc.createElement("Executor");
        executor.setAttribute("name", CASTLE_THREAD_POOL_NAME);
        executor.setAttribute("namePrefix", "castle-exec-");
        executor.setAttribute("minSpareThreads", "4");
        executor.setAttribute("maxThreads", Integer.toString(maxThreads));
        return executor;
    }
    
    /**
     * Builds an HTTPS connector on the given port that runs on the shared executor, with a 20000
     * millisecond connection timeout and the key store from the arguments. A keyAlias is set only
     * when one was given. The protocol is the blocking HTTP/1.1 class when BIO sockets are
     * requested, otherwise the NIO class.
     */
    private static Element createConnector(SSLConfigurationArguments arguments, Document doc,
            int port, boolean clientAuth, boolean selfSigned, String hostName) {
        Element connector = doc.createElement("Connector");
        connector.setAttribute("clientAuth", Boolean.toString(clientAuth));
        connector.setAttribute("port", Integer.toString(port));
        if (arguments.bindToAddress()) {
            connector.setAttribute("address", hostName);
        }
        if (arguments.useBioSockets()) {
            connector.setAttribute("protocol",
                "org.apache.coyote.http11.Http11Protocol");
        } else {
            connector.setAttribute("protocol",
                "org.apache.coyote.http11.Http11NioProtocol");
        }
        
        connector.setAttribute("executor", CASTLE_THREAD_POOL_NAME);
        connector.setAttribute("connectionTimeout", "20000");
        connector.setAttribute("secure", "true");
        connector.setAttribute("scheme", "https");
        connector.setAttribute("SSLEnabled", "true");
        connector.setAttribute("sslProtocol", "TLS");
        connector.setAttribute("keystoreFile", arguments.getKeyStoreFile());
        connector.setAttribute("keystorePass",
            new String(arguments.getKeyStorePassword()));
        connector.setAttribute("keystoreType", arguments.getKeyStoreType());
        if (!StringUtils.isEmpty(arguments.getPrivateKeyAlias())) {
            connector.setAttribute("keyAlias", arguments.getPrivateKeyAlias());
        }
        // With a self-signed certificate, the key store also serves as the trust store; otherwise
        // the separate trust store file, password and type are used.
        if (selfSigned) {
            connector.setAttribute("truststoreFile", arguments.getKeyStoreFile());
            connector.setAttribute("truststorePass",
                new String(arguments.getKeyStorePassword()));
            connector.setAttribute("truststoreType",
                arguments.getKeyStoreType());
        } else {
            connector.setAttribute("truststoreFile",
                arguments.getTrustKeyStoreFile());
            connector.setAttribute("truststorePass",
                new String(arguments.getTrustKeyStorePassword()));
            connector.setAttribute("truststoreType",
                arguments.getTrustKeyStoreType());
        }
        return connector;
    }
    
    
    /**
     * Writes an encrypted instance package containing root-ca.jks and the identity source mapping.
     * Its metadata holds the instance name, app server host name, system domain, deployment UUID,
     * root CA passwords and certificate details, and the IPv6 preference. Any existing file is
     * deleted first, and permissions are restricted only after a successful finish.
     */
    public static void createInstancePackage(char[] packageEncryptionSecret, File packageFile, 
            String securityDir, String webInfClassesDir)
        throws CLUException {
        if (packageFile.exists()) {
            if (!packageFile.delete()) {
                throw new CLUException("unable-to-delete-instance-pkg");
            }
        }
        
        try {
            ServerAccessInfo info = getServerAccessInfo(null);
            Properties metadataProperties = new Properties();
            
            updateIPv6OptionInPkg(webInfClassesDir, metadataProperties);
            metadataProperties.put("com.rsa.instanceName",
                info.getStringValue("com.rsa.instanceName"));
            metadataProperties.put("com.rsa.appserver.hostname",
                info.getStringValue("com.rsa.appserver.hostname"));
            
            GetSystemDomainNameCommand sysDomCmd = new GetSystemDomainNameCommand();
            sysDomCmd.execute();
            metadataProperties.put("systemdomain", sysDomCmd.getSystemDomainName());
            
            GetDeploymentUUIDCommand uuidCmd = new GetDeploymentUUIDCommand();
            uuidCmd.execute();
            metadataProperties.put("deploymentUUID", uuidCmd.getDeploymentUUID());
            
            addRootCAInfoToInstancePkg(metadataProperties, info);
           
            // Package contents: root-ca.jks and the identity source mapping
            PackageExporter exporter = new EncryptedPackageExporter();
            exporter.init(INSTANCE_PACKAGE,
                    packageFile.getCanonicalPath(), new String(packageEncryptionSecret), metadataProperties);
            
            exporter.insertFile(securityDir + File.separator + "root-ca.jks",
            "root-ca.jks");
            
            // Properties.store escapes keys and values and writes a comment line with the current
            // time; readInstancePackage reverses this with Properties.load.
            Properties isToGUIDMap = getIdentitySourcesInfo();
            
            StringWriter writer = new StringWriter();
            isToGUIDMap.store(writer, null);
            String isToGUIDMapAsString = writer.getBuffer().toString();
            
            addDataToPackageAsFile(exporter, INSTANCE_PKG_ISMAPPING_FILE_NAME, isToGUIDMapAsString);
            
            exporter.finish();
        } catch (CLUException e) {
            throw e;
        }
        catch (Exception e) {
            throw new CLUException(e);
        }
        
        FileUtils.chmod(packageFile, true, false, false);
    }
    
    /**
     * Copies the root key, root store and trust store passwords into the metadata, then looks up
     * the root CA certificate by name, STS trust purpose and REF_ID. A search with no results
     * stops the package with a CLUException. Otherwise the first result's GUID and its
     * last-modified time are stored, the time as milliseconds since the epoch in decimal, so one
     * second after the epoch becomes "1000".
     */
    private static void addRootCAInfoToInstancePkg(Properties metadataProperties, ServerAccessInfo info) 
    throws Exception{
        metadataProperties.put("com.rsa.ssl.root.key.password",
                               info.getStringValue("com.rsa.ssl.root.key.password"));
        metadataProperties.put("com.rsa.ssl.root.store.password",
                               info.getStringValue("com.rsa.ssl.root.store.password"));
        metadataProperties.put("com.rsa.ssl.trust.store.password",
                               info.getStringValue("com.rsa.ssl.trust.store.password"));
        
        SearchCertificatesCommand searchCertsCmd = new SearchCertificatesCommand();
        
        Filter filter =
                Filter.and(Filter.equal("NAME", Utils.ROOT_CA_CERT_NAME), 
                           Filter.equal("PURPOSE", CertificatePurpose.STS_TRUST_CERT.toString()),
                           Filter.equal("REF_ID", "NULL"));
        
        searchCertsCmd.setFilter(filter);
        
        searchCertsCmd.execute();
        
        CertificateSearchResultDTO[] result = searchCertsCmd.getSearchResults();
        
        if (result == null || result.length == 0) {
            throw new CLUException("unable-to-get-rootca-cert");            
        }
        
        long lastModifiedOn = result[0].getLastModifiedOn().getTime();
        metadataProperties.put(Utils.ROOT_CA_CERT_LAST_MODIFIED_METADATA, String.valueOf(lastModifiedOn)); 
        metadataProperties.put(Utils.ROOT_CA_CERT_GUID_METADATA, result[0].getGuid());
    }
    
    /**
     * Opens an instance package with the secret and returns its metadata and identity source
     * mapping. The importer stays open inside the result for later extraction, and the caller must
     * finish it. Import and I/O failures surface as IllegalArgumentException.
     */
    public static InstancePackageInfo readInstancePackage(char[] packageEncryptionSecret,
            String packageFile) throws IllegalArgumentException {
        InstancePackageInfo instancePackageInfo = new InstancePackageInfo();
        try {
            PackageImporter instancePackageImporter = new EncryptedPackageImporter();
            instancePackageImporter.init(packageFile, new String(packageEncryptionSecret), null);
            
            PackageMetadata metadata = instancePackageImporter.getMetadata();
            
            String instanceName = metadata.getProperty("com.rsa.instanceName");
            // A missing instance name is treated as a wrong package secret, since a package
            // written by createInstancePackage always carries this key.
            if (null == instanceName) {
                throw new IllegalArgumentException("illegal-instance-pkg-secret");
            }
            String appserverHostName = metadata.getProperty("com.rsa.appserver.hostname");
            String systemDomainName = metadata.getProperty("systemdomain");
            String deploymentUUID = metadata.getProperty("deploymentUUID");
            String rootCACertGuid = metadata.getProperty(Utils.ROOT_CA_CERT_GUID_METADATA);
            String lastModifiedOn = metadata.getProperty(Utils.ROOT_CA_CERT_LAST_MODIFIED_METADATA);
            
           
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            instancePackageImporter.extractStreamData(INSTANCE_PKG_ISMAPPING_FILE_NAME, bos);
            // Decoded as UTF-8 to match addDataToPackageAsFile, which wrote the mapping text with
            // that encoding.
            String isToGUIDMappingAsAstring = new String(bos.toByteArray(), "UTF-8");
            Properties isToGUIDMapping = new Properties();
            isToGUIDMapping.load(new StringReader(isToGUIDMappingAsAstring));
            
            instancePackageInfo.setInstanceName(instanceName);
            instancePackageInfo.setAppServerHostName(appserverHostName);
            instancePackageInfo.setIdentitySourceMapping(isToGUIDMapping);
            instancePackageInfo.setSystemDomainName(systemDomainName);
            instancePackageInfo.setDeploymentUUID(deploymentUUID);
            instancePackageInfo.setRootCACertGuid(rootCACertGuid);
            // The stored millisecond string is parsed back to a Date, so "1000" becomes one second
            // after the epoch.
            instancePackageInfo.setRootCACertLastModifiedOn(new Date(Long.parseLong(lastModifiedOn)));
            
            // Keep the importer so that further content can be extracted later;
            // the caller is responsible for finishing it.
            instancePackageInfo.setInstancePackageImporter(instancePackageImporter);
            
            return instancePackageInfo;
        } catch (PackageImportException e) {
            throw new IllegalArgumentException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
    
    /**
     * Searches with an empty filter to return every identity source, then maps each non-internal
     * source's domain name to its GUID. If two sources share a domain name, the later one in the
     * results overwrites the earlier.
     */
    private static Properties getIdentitySourcesInfo() throws CLUException {
        Properties isToGUIDMap = new Properties();
        
        SearchIdentitySourcesCommand searchIS = new SearchIdentitySourcesCommand();
        // send an empty filter to force to return all IS
        searchIS.setFilter(Filter.empty());
        try {
            searchIS.execute();
        } catch (Exception e) {
            throw new CLUException(e);
        }
        
        IdentitySourceDTO[] identitySources = searchIS.getIdentitySources();
        for (IdentitySourceDTO is : identitySources) {
            if (!is.isInternal()) {
                isToGUIDMap.setProperty(is.getDomainName(), is.getGuid());
            }
        }
        
        return isToGUIDMap;
    }
    
    /**
     * Stores a string as a package entry by encoding it as UTF-8 and streaming the bytes under the
     * given entry name.
     */
    private static void addDataToPackageAsFile(PackageExporter exporter, String fileName, String data)
    throws UnsupportedEncodingException, PackageExportException{
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data.getBytes("UTF-8"));
        exporter.insertStreamData(inputStream, fileName);
    }
    
    /**
     * Adds an identity source and links it to the default security domain, returning the new GUID.
     * Beans, the converted business object and the system domain are all obtained before the
     * privileged block. Inside it, any connection infos are placed in the next free slot, and the
     * slot is configured on the business object before it is added. The new GUID is then passed to
     * the system domain update, so a failure after the add can leave a source that is not linked
     * to the domain.
     */
    public static GUID addIdSrcAndLinkToSystemDomain(IdentitySourceDTO isDTO) throws Exception {
        final SlotAdministration slotAdmin = (SlotAdministration)
                ComponentUtils.getBean("SlotAdministration");
        final IdentitySourceAdministration identitySourceAdmin =
                ComponentUtils.getBean(IdentitySourceAdministration.class);
        final SecurityDomainAdministration sdAdmin =
                ComponentUtils.getBean(SecurityDomainAdministration.class);
        // create an IdentitySource business object for use by the business layer interface
        final IdentitySource bizIS = Converter.convert(isDTO);
        // get the connection info dtos
        final ConnectionInfoDTO[] connectionInfoDTO = isDTO.getConnectionInfos();
        final SecurityDomain systemDomain = sdAdmin.trustedLookup(DEFAULT_SECURITY_DOMAIN);
        
        return SecurityContext.doAsSystem(new PrivilegedExceptionAction<GUID>() {
            public GUID run() throws Exception {
                
                // A null or empty connection list skips slot allocation, and the source is added
                // without a slot.
                if (connectionInfoDTO != null && connectionInfoDTO.length != 0) {
                    ConnectionInfo[] connectionInfos =
                            com.rsa.ldapslotmgt.Converter.convert(connectionInfoDTO);
                    String slotName =
                            slotAdmin.addConnectionInfoToNextAvailableSlot(connectionInfos);
                    ConnectionPoolConfigHelper.configureIdentitySourceToUseSlot(slotAdmin,
                            slotName, isDTO, bizIS);
                }
                
                GUID idSrcGuid = identitySourceAdmin.add(bizIS);
                sdAdmin.updateTopLevelSecurityDomain(systemDomain, null, new GUID[] {idSrcGuid});
                
                return idSrcGuid;
            }
        });
    }
    
    /**
     * Verifies all hosts in the list of identities sources have valid DNS reverse mappings.
     * The return value is true if all hosts have valid reverse mappings.
     * If a host does not have a valid reverse mapping, or an illegal reverse mapping then
     * a warning message is printed.
     * @param addISS identity sources whose primary and backup hosts are checked
     * @return true if all hosts have valid reverse mappings
     */
    public static boolean checkHostsForDnsReverseMapping(IdentitySourceInfo[] addISS) {
        // Checks every primary host and each non-null backup, and keeps going after a failure so a
        // warning is printed for every bad host, not just the first.
        boolean result = true;
        
        // check all given hosts
        for (IdentitySourceInfo isInfo : addISS) {
            if (!checkDnsReverseMapping(isInfo.getPrimary())) {
                result = false;
            }
            if (isInfo.getBackup() != null) {
                if (!checkDnsReverseMapping(isInfo.getBackup())) {
                    result = false;
                }
            }
        }
        
        return result;
    }
    
    /**
     * Verify that all addresses associated with a host have valid reverse mappings.
     * Print warning messages if address does not have valid reverse mapping.
     * @param hostname target host to verify
     * @return true if all addresses associated with hostname have valid reverse mappings.
     */
    public static boolean checkDnsReverseMapping(String hostname) {
        // Resolves every address of the host, then does a reverse lookup on each and compares
        // names without regard to case. An address from getAllByName keeps the name it was
        // resolved from, while one from getByAddress has no name, so its getHostName does the
        // reverse lookup. Each mismatch or failed lookup prints a warning and makes the result
        // false.
        boolean result = true;
        
        try {
            InetAddress[] hostAddresses = InetAddress.getAllByName(hostname);
            for (InetAddress ipAddr : hostAddresses) {
                try {
                    // Get the address using name and compare with address using IP
                    InetAddress byAddr = InetAddress.getByAddress(ipAddr.getAddress());
                    // check that both lookups return the same result
                    if (!byAddr.getHostName().equalsIgnoreCase(ipAddr.getHostName())) {
                        ConfigureRIATCmd.printWarn("reverse-address-mismatch", ipAddr, byAddr);
                        result = false;
                    }
                } catch (UnknownHostException e) {
                    ConfigureRIATCmd.printWarn("by-address-lookup-failed", hostname, ipAddr);
                    result = false;
                }
            }
        } catch (UnknownHostException e) {
            ConfigureRIATCmd.printWarn("all-by-name-lookup-failed", hostname);
            result = false;
        }
        
        return result;
    }
    
    /**
     * Names the native subdirectory for the current platform: Linux and Windows append x86_64 or
     * x86 by architecture, and Solaris always gets sparcv9. Any other OS returns null.
     */
    public static String getOsString() {
        switch (OS.getOs()) {
        case LINUX:
            return (Arch.getArch() == Arch.BIT_64)
                ? "linux-x86_64" : "linux-x86";
        case WINDOWS:
            return (Arch.getArch() == Arch.BIT_64)
                ? "windows-x86_64" : "windows-x86";
        case SOLARIS:
            return "solaris-sparcv9";
        default:
            return null;
        }
    }
    
    /**
     * Windows gets the DLL name; every other OS, Solaris included, gets the shared object name.
     */
    public static String getSystemtoolsFileName() {
        if (OS.getOs() == OS.WINDOWS) {
            return "systemtools.dll";
        } else {
            return "libsystemtools.so";
        }
    }
}
