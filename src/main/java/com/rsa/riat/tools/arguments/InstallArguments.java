/*
 * Parses and checks the command-line arguments for a server install, then fills in derived
 * settings and defaults. Settings come from one of three sources: a node package, an instance
 * package, or plain options. The parser's options must be registered by addOptions before parse
 * reads them into fields. validate then loads any package metadata and checks the local files, the
 * host name and reverse DNS. It also checks database settings, connectivity, version and
 * tablespaces, fills default users and passwords, and configures the shared SSL and STS keystore
 * arguments. The getters expose the result to the rest of the install.
 */
package com.rsa.riat.tools.arguments;

import com.rsa.common.GUID;
import com.rsa.ims.common.DNSUtils;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.localis.LocalisAccessHelper;
import com.rsa.ims.security.lockbox.crypto.SystemTools;
import com.rsa.ims.util.packaging.PackageImportException;
import com.rsa.ims.util.packaging.PackageImporter;
import com.rsa.ims.util.packaging.PackageMetadata;
import com.rsa.ims.util.packaging.impl.EncryptedPackageImporter;
import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.DatabaseType;
import com.rsa.riat.tools.OS;
import com.rsa.riat.tools.internal.DbUtils;
import com.rsa.riat.tools.internal.InstancePackageInfo;
import com.rsa.riat.tools.internal.JDBCTemplateProviderFactory;
import com.rsa.riat.tools.internal.JdbcTemplateProvider;
import com.rsa.riat.tools.internal.Utils;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.ExitException;
import com.rsa.tools.common.action.exception.InvalidFileArgumentException;
import com.rsa.tools.common.action.exception.MissingArgumentException;

import jargs.gnu.CmdLineParser;
import jargs.gnu.CmdLineParser.Option;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.jdbc.support.MetaDataAccessException;

/**
 * Contains/parses/validates and stores the arguments for secondary server
 * install operation. This operation may be a fresh installation or recovery
 * installation (node package specified).
 * 
 */
public class InstallArguments extends CommandArguments {
	/**
	* Constant for default server alias
	 */
	public static final String DEFAULT_SERVER_ALIAS = "server";
	/**
	 * Constant for system domain property
	 */
	public static final String SYSTEM_DOMAIN_KEY = "systemdomain";

    /**
     * enforce IPv6 for address resolution when configuring IMS
     */
    private static final String IMS_PREFER_IPV6 = "ims.prefer.IPv6";

    public static final String SYSTEM_DEPLOYMENT_UUID_KEY = "deploymentUUID";
	/**
	 * Handles returned when options are registered in addOptions; parse reads each one back, so
	 * they are null until addOptions has run.
	 */
	private Option modeOpt;
	private Option homeOpt;
	private Option tomcatHomeOpt;
	private Option hostOpt;
	private Option cmdClientOpt;
	private Option databaseTypeOpt;
	private Option databaseHostOpt;
	private Option databasePortOpt;
	private Option mssqlServerInstanceOpt;

    /**
     * The system domain name for the instance
     */
    private Option systemDomainNameOpt;

    private Option databaseInstanceOpt;
	private Option databaseDomainOpt;
	private Option databaseUserOpt;
	private Option databasePasswordOpt;
	private Option skipDiscoveryOpt;
	private Option rsaUserOpt;
	private Option rsaUserPasswordOpt;
	private Option rsaDbaOpt;
	private Option rsaDbaPasswordOpt;
	private Option bootstrapTestDataOpt;
	private Option nodePackageFileOpt;
	private Option instancePackageFileOpt;
	private Option instancePackageSecretOpt;
	private Option dontCreateSchemaOpt;
	private Option linkedModeOpt;
	private Option localISOpt;

	/** Option to enforce IPv6 address resolution when configuring IMS */
	private Option preferIPv6Opt;

    /**
     * These three are registered and read only when OS.getOs() returns LINUX, so under any other
     * value they stay null.
     */
    private Option nativeModeOpt;
    private Option lockBoxNativeModeOpt;
    private Option unixSocketDirPathOpt;

	private Option recoveryModeOpt;
	private Option rsaDataOpt;
	private Option rsaIndexOpt;

	/**
	 * Filled by parse from the command line; validate may then overwrite them from package
	 * metadata or replace missing ones with defaults.
	 */
	private boolean developmentMode;
	private String home;
	private String tomcatHome;

	/**
	 * Comes from the hostname option or, when that is absent, from detectHostname during validate;
	 * it also feeds getInstance, the DNS alias list and the STS issuer URL.
	 */
	private String hostName;
	
	/**
	 * Holds the IP Addresses of the host that have no reverse DNS entry
	 */
	private List<String> ipAddress = new ArrayList<String>();
	
	/**
	 * List of DNS aliases for the host which are to be added in server SSL certificate
	 */
	private List<String> dnsAliases;
	
	private DatabaseType databaseType;
	private String databaseHost;
	private String systemDomainName;
	/**
	 * parse stores 0 when no port option was given; validateDatabaseParameters reads 0 as "use the
	 * per-type default".
	 */
	private int databasePort;

    /**
     * if oracle sid or mssql database instance
     */
    private String databaseInstance;
	private String msServerInstanceName;
	private String databaseDomain;
	private String databaseUser;
	/**
	 * Credential fields are char arrays; the getters return copy(...) of them instead of the field
	 * itself.
	 */
	private char[] databasePassword;
	private String rsaUser;
	private char[] rsaUserPassword;
	private String rsaDba;
	private char[] rsaDbaPassword;
	private boolean skipISDiscovery;
	/**
	 * These five are set by generatePasswords in the constructor. A node package replaces all of
	 * them, the cmdclient option replaces the first, and an instance package replaces the root CA
	 * key and key store pair.
	 */
	private char[] cmdClientPassword;
	private char[] rootCaKeyPassword;
	private char[] rootCaKeyStorePassword;
	private char[] clientKeyPassword;
	private char[] clientStorePassword;
	private boolean bootstrapTestData;
	private String nodePackageFile;
	private String instancePackageFile;
	private char[] instancePackageSecret;
	private String instanceName;
	/**
	 * Created lazily by getInstanceId on first call and then reused.
	 */
	private GUID instanceId;
	private boolean dontCreateSchema;
	private SSLConfigurationArguments sslArguments;
	private STSConfigurationArguments stsArguments;
	/**
	 * Non-null only after getArgumentsFromNodePackage, which is what isPackageInstall tests.
	 */
	private PackageImporter packageImporter;
	/**
	 * Non-null only after readInstancePackageFile, which is what isSecondaryInstanceInstall tests.
	 */
	private InstancePackageInfo instancePackageInfo;
	/**
	 * Held for callers through getOpaque/setOpaque; nothing in this class reads it.
	 */
	private Object opaque;
	/**
	 * Set by detectFiles during validate; null before that.
	 */
	private File rsaEnvFile;
	private File jndiFile;
	private File imsPropertiesFile;
	private File serverImsPropertiesFile;
	private boolean linkedMode;
	private boolean preferIPv6;
	private boolean recoveryMode;
	private String localISDomain;
	private GUID localISGuid;

    /**
     * Set by parse only when OS.getOs() returns LINUX.
     */
    private LocalisAccessHelper.PwauthMode nativeMode;

    private SystemTools.SysInfoReaderMode lockBoxNativeMode;

    private File unixSocketDir;
    /**
     * Set to true by validateDatabaseParameters when the type is MSSQL and no port was given; it
     * lets port 0 pass the range check.
     */
    private boolean isMSSQLDynamicPort = false;
	/**
	 * Tablespace names from the command line. validateDatabaseParameters fills blank ones with
	 * defaults, and the tablespace check runs only when both equal those defaults.
	 */
	private String tsRsaData;
	private String tsRsaIndex;

	/**
	 * The SSL and STS helpers share this parser so that their options are registered and parsed
	 * alongside these. Passwords are generated here so that each of the five credential fields has
	 * a value even when no package or option supplies one.
	 */
	public InstallArguments(CmdLineParser parser) {
		super(parser);

		this.sslArguments = new SSLConfigurationArguments(parser);

		this.stsArguments = new STSConfigurationArguments(parser);

		this.generatePasswords();
	}

	/**
	 * Look for RSA env files.
	 */
	private void detectFiles() {
		// The script name ends in .cmd when OS.getOs() returns WINDOWS and has no extension
		// otherwise; both live under getUtilsDir(). detectFiles runs in validate only after
		// super.validate(...).
		if (OS.getOs() == OS.WINDOWS) {
			rsaEnvFile = new File(getUtilsDir() + File.separator
			        + "rsaenv.cmd");
		} else {
			rsaEnvFile = new File(getUtilsDir() + File.separator
			        + "rsaenv");
		}
		// The server-side jndi.properties and ims.properties are resolved under webInfClassDir,
		// while the tool's own ims.properties sits under getUtilsDir()/resources.
		jndiFile = new File(webInfClassDir + File.separator
		        + "jndi.properties");
		imsPropertiesFile = new File(getUtilsDir() + File.separator
		        + "resources" + File.separator + "ims.properties");
		serverImsPropertiesFile = new File(webInfClassDir + File.separator
		        + "ims.properties");

		if (isVerbose()) {
			this.verbose("rsaenv script location: "
			        + rsaEnvFile.getAbsolutePath());
			this.verbose("jndi.properties location: "
			        + jndiFile.getAbsolutePath());
			this.verbose("ims.properties location: "
			        + imsPropertiesFile.getAbsolutePath());
		}
	}

	/**
	 * Called once from the constructor; each call to generatePassword() supplies a separate array
	 * for each field.
	 */
	private void generatePasswords() {
		this.verbose("Generating random passwords");
		this.cmdClientPassword = generatePassword();
		this.rootCaKeyPassword = generatePassword();
		this.rootCaKeyStorePassword = generatePassword();
		this.clientKeyPassword = generatePassword();
		this.clientStorePassword = generatePassword();
	}

	/**
	 * If hostName is specified, perform DNS lookup for it. If host name is not specified attempt to detect it.
	 * 
	 * @throws ExitException
	 */
	private void validateHostName() throws ExitException {
		// With no host name given, detectHostname picks one. Otherwise every address the name
		// resolves to is sorted into IPv6 or non-IPv6, and at least one must match the preferred
		// family. For example, a name resolving only to IPv4 addresses fails when prefer-ipv6 is
		// set.
		this.verbose("Validating host name");
		if (hostName == null) {
			this.hostName = detectHostname();
		} else {
			try {
			    InetAddress[] addresses = InetAddress.getAllByName(hostName);
			    boolean inet6Address = false;
			    boolean inet4Address = false;
			    for(InetAddress address:addresses) {
					this.verbose("Address: " + address.getHostAddress());
			        if (address instanceof Inet6Address) {
			            inet6Address = true;
			        }
			        else {
			            inet4Address = true;
			        }
			    }

				// These family mismatches are thrown as UnknownHostException on purpose, so they
				// share the catch below with genuine lookup failures.
				if(preferIPv6 && !inet6Address) {
					throw new UnknownHostException("Hostname = " + hostName + " did not resolve to IPv6 address");
				}
				if(!preferIPv6 && !inet4Address) {
					throw new UnknownHostException("Hostname = " + hostName + " did not resolve to IPv4 address");
				}
			} catch (UnknownHostException e) {
			    String msg;

			    // The message names the family that was required, chosen by preferIPv6. The error
			    // is logged and the tool exits with
			    // CANNOT_RESOLVE_HOSTNAME_TO_REQUIRED_IPADDR_TYPE.
			    if(preferIPv6) {
					msg = ConfigureRIATCmd.format("host-name-not-resolvable-to-ipv6", hostName);
				}
				else {
					msg = ConfigureRIATCmd.format("host-name-not-resolvable-to-ipv4", hostName);
				}

			    error(msg, e);
			    throw new ExitException(msg, e, CLUExitCodes.CANNOT_RESOLVE_HOSTNAME_TO_REQUIRED_IPADDR_TYPE);
			}
		}
		if (isVerbose()) {
			this.verbose("Host name: " + hostName);
		}
	}

    /**
     * Walks every interface except loopback ones and every address of the preferred family. It
     * returns the first canonical host name that differs from the address text. If no address
     * qualifies, or listing interfaces fails, it exits with CANNOT_DETECT_FQDN_HOSTNAME.
     */
    private String detectHostname() throws ExitException {
        this.verbose("Hostname not set. Detecting");
        String detectedHostName = null;
        java.util.Enumeration<NetworkInterface> nis;
        try
        {
            nis = NetworkInterface.getNetworkInterfaces();
            while (nis.hasMoreElements())
            {
                NetworkInterface ni = nis.nextElement();
                this.verbose("NetworkInterface = " + ni.getName());
                if (ni.isLoopback()) {
                    this.verbose("Skipping loopback network interface");
                    continue;
                }
                java.util.Enumeration<InetAddress> ias = ni.getInetAddresses(); // ias == inetAddresses.
                while (ias.hasMoreElements())
                {
                    InetAddress ia = ias.nextElement();
                    // Keeps only addresses of the family chosen by preferIPv6; the other family is
                    // skipped, not used as a fallback.
                    if (!preferIPv6 && ia instanceof Inet6Address)
                    {
                        this.verbose("Skipping IPv6 address: " + ia);
                        continue;
                    }
                    else if (preferIPv6 && !(ia instanceof Inet6Address))
                    {
                        this.verbose("Skipping IPv4 address: " + ia);
                        continue;
                    }

                    detectedHostName = ia.getCanonicalHostName();
                    // getCanonicalHostName returns the literal address text when no name can be
                    // found, so equality means "no name" and the loop moves on.
                    if (!detectedHostName.equals(ia.getHostAddress()))
                    {
                        this.verbose("Detected hostname: " + detectedHostName);
                        return detectedHostName;
                    }
                    else
                    {
                        this.verbose("Skipping unqualified host name: " + detectedHostName);
                    }
                }
            }
        } catch (SocketException se) {
            throw new ExitException(ConfigureRIATCmd.format("detect-hostname-failed"), se,
                    CLUExitCodes.CANNOT_DETECT_FQDN_HOSTNAME);
        }

        // Reached only after every interface and address was tried without finding a name.
        throw new ExitException(ConfigureRIATCmd.format("detect-hostname-failed"), null,
                CLUExitCodes.CANNOT_DETECT_FQDN_HOSTNAME);

    }

	/**
	 * Needs hostName already set, so validate calls it after validateHostName. Addresses with no
	 * reverse entry go into ipAddress, and reverse names go into a set. dnsAliases is built only
	 * when at least one name other than the host name was found; otherwise it stays null.
	 */
	private void performReverseIPLookupInDNS() throws ExitException {
	    
	    this.verbose("Performing reverse IP lookup of all network interfaces in DNS");
	    
	    
		/* Set of DNS aliases without duplicates */
		Set<String> dnsNames = new HashSet<String>();
		
        java.util.Enumeration<NetworkInterface> nis = null;
		try {
            nis = NetworkInterface.getNetworkInterfaces();
            while (nis.hasMoreElements()) {
		        NetworkInterface ni = nis.nextElement();
		        this.verbose("NetworkInterface = " + ni.getName());

                if (ni.isLoopback()) {
                    this.verbose("Skipping loopback interface: " + ni.getName());
                    continue;
                }

                java.util.Enumeration<InetAddress> ias = ni.getInetAddresses(); // ias == inetAddresses.
                while (ias.hasMoreElements()) {
                    InetAddress ia = ias.nextElement();
                    
    	            // Loopback and multicast addresses are excluded even on non-loopback
    	            // interfaces.
    	            if ( ia.isLoopbackAddress() || ia.isMulticastAddress() ) {
                        this.verbose("Skipping loopback or multicast IP address: " + ia.getHostAddress());
    	                continue;
                    }
    	            // Only IPv6 link-local and site-local addresses are dropped here; IPv4
    	            // addresses pass this check whatever their scope.
    	            if (ia instanceof Inet6Address && (ia.isLinkLocalAddress() || ia.isSiteLocalAddress()) ) {
    	                this.verbose("Skipping link-local or site-local IPv6 address: " + ia.getHostAddress());
    	                continue;
    	            }
    	            
					String hostAddress = ia.getHostAddress();

					// in ipv6 addresses, hostname may have a scope id ("%1") associated with them. Strip it off
					int indexOfScopeId = hostAddress.indexOf("%");
					// Everything from '%' onward is removed, e.g. a trailing "%3" scope is
					// dropped. This affects only the logged and stored text, since the lookup
					// below uses the raw bytes from ia.getAddress().
					if(indexOfScopeId != -1) {
						hostAddress = hostAddress.substring(0, indexOfScopeId);
					}

                    this.verbose("Looking up reverse DNS entries for IP Address: " + hostAddress);
					
	                List<String> dnsRecords = null;
	                // A NamingException means the address has no reverse entry and is only logged.
	                // Any other exception is printed and logged, but the loop continues and
	                // dnsRecords stays null.
	                try {
	                    dnsRecords = DNSUtils.reverseLookupIPAddress(ia.getAddress());
					}
	                catch (NamingException ne) {
	                    this.verbose("IP Address " + hostAddress + " not in DNS; nested exception: " + ne.toString());
	                } 
					catch (Exception e) {
						ConfigureRIATCmd.printMsg("unexpected-error-reverse-dns-lookup", hostAddress); 
						error(ConfigureRIATCmd.format("unexpected-error-reverse-dns-lookup", hostAddress),e);
	                }
	                
	                
	                /*
	                 * If no DNS records were found, add the ip address as is.
	                 */
	                if(dnsRecords == null || dnsRecords.isEmpty()){
	                	ConfigureRIATCmd.printMsg("ip-address-in-server-ssl-cert", hostAddress);
		                ipAddress.add(hostAddress);
	                } else {
	                	for(String dnsName : dnsRecords) {
		                    // Reverse records may end with the root dot, e.g. "a.b." becomes
		                    // "a.b", before being compared with the host name.
		                    if (dnsName.endsWith(".")) {
		                       dnsName = dnsName.substring(0, dnsName.length()-1);
		                    }
		                    
		                	/* don't add dnsAliases equal to the hostname. We will add hostname independently (see below) 
		                	 * This takes care of adding hostname even if it is not present in reverse dns lookup
		                	 */ 
		                    if (!dnsName.equalsIgnoreCase(hostName) && !dnsNames.contains(dnsName)) {
		                        dnsNames.add(dnsName);
		                    }
		                }
	                }
	            } // end inner while loop
	        } // end outer while loop
        } catch (SocketException se) {
        	throw new ExitException(ConfigureRIATCmd.format("unexpected-error-validating-network-interfaces"), se,
                    CLUExitCodes.REVERSE_IP_DNS_LOOKUP_ERROR);
        }
		
		// The resulting list starts with hostName followed by the distinct aliases in HashSet
		// order. With no aliases the field is left null rather than empty.
		if(!dnsNames.isEmpty()){
			this.dnsAliases = new ArrayList<String>();
			this.dnsAliases.add(this.hostName);
			this.dnsAliases.addAll(dnsNames);
		}
		
	}

    /**
     * Runs in validate after any package was read, so the values checked may come from package
     * metadata. Steps run in this order: the type is required; HSQLDB is allowed only in
     * development mode; credentials are checked; the port gets a default and a range check; names
     * are escaped for ORACLE; tablespace names get defaults; and finally a live check runs unless
     * recovery mode is set.
     */
    private void validateDatabaseParameters() throws IllegalArgumentException {
        this.verbose("Validating database parameters");
        if (databaseType == null) {
            throw new MissingArgumentException(ConfigureRIATCmd.format("invalid-database-type"));
        }

        if (!developmentMode && databaseType == DatabaseType.HSQLDB) {
            throw new IllegalArgumentException(ConfigureRIATCmd.format("invalid-prod-database-type"));
        }

        // A blank instance name is replaced by a fixed default before any connection is made.
        if (StringUtils.isBlank(databaseInstance)) {
            this.databaseInstance = "RSA";
        }

        // For HSQLDB the host, user and an empty password are fixed, ignoring anything given.
        if (databaseType == DatabaseType.HSQLDB) {
            databaseHost = "localhost";
            databaseUser = "sa";
            databasePassword = new char[0];
        } else {
            if (StringUtils.isBlank(databaseHost)) {
                throw new MissingArgumentException(ConfigureRIATCmd.format("invalid-database-host"));
            }

            // A password is requested through getPassword only when a database user is named. An
            // empty result is rejected for every type except POSTGRES.
            if (!StringUtils.isBlank(databaseUser)) {
                databasePassword = getPassword(databasePassword,"db-password",false);
                if (databasePassword == null || databasePassword.length < 1) {
                    if (databaseType != DatabaseType.POSTGRES) {
                        throw new MissingArgumentException(ConfigureRIATCmd.format("invalid-database-password"));
                    }
                }
            }
        }

        // For DB2 or when a domain is given, a user password is required. The DBA password is
        // required too unless this is a node package install or dontCreateSchema is set.
        // isPackageInstall is already correct here because getArgumentsFromNodePackage ran earlier
        // in validate.
        if (databaseType == DatabaseType.DB2 || !StringUtils.isBlank(databaseDomain)) {
            rsaUserPassword = getPassword(rsaUserPassword,"rsauser-password",false);
            if (rsaUserPassword == null || rsaUserPassword.length < 1) {
                throw new MissingArgumentException(ConfigureRIATCmd.format("invalid-rsa-user-password"));
            }
            if (!isPackageInstall() && !dontCreateSchema) {
                rsaDbaPassword = getPassword(rsaDbaPassword,"rsadba-password",false);
                if (rsaDbaPassword == null || rsaDbaPassword.length < 1) {
                    throw new MissingArgumentException(ConfigureRIATCmd.format("invalid-rsa-dba-password"));
                }
            }
        }
        
        // A port of 0 means none was given. Each type gets its default here, except MSSQL, which
        // keeps 0 and switches to a dynamic port. Unknown types get -1 so that the range check
        // below rejects them.
        if (databasePort == 0) {
        	switch (databaseType) {
			case ORACLE:
				databasePort = 1521;
				break;
			case MSSQL:
				databasePort = 0;
				setMSSQLDynamicPort(true);
				break;
			case DB2:
				databasePort = 50000;
				break;
			case POSTGRES:
				databasePort = 5432;
				break;
			case HSQLDB:
				databasePort = 9001;
				break;
			default:
				databasePort = -1;
			}
        }

        // Ports outside 1..65535 fail, e.g. 70000 or -1. Port 0 passes only when the MSSQL
        // dynamic-port flag was set just above.
        if ((databasePort < 1 || databasePort > 65535) && !isMSSQLDynamicPort()) {
            throw new IllegalArgumentException(ConfigureRIATCmd.format("invalid-database-port", databasePort));
        }
        // A dynamic MSSQL port can only be located through a named server instance, so that name
        // becomes mandatory.
        if (isMSSQLDynamicPort() && StringUtils.isBlank(msServerInstanceName)) {
            throw new IllegalArgumentException(ConfigureRIATCmd.format("required-server-instance-name"));
        }

        // HSQLDB stops here, so its tablespace names are not defaulted and no connection check is
        // made.
        if(databaseType == DatabaseType.HSQLDB) {
            return;
        }

        // Only names that were actually given are escaped. Defaults assigned later in validate are
        // not passed through DbUtils.escapeDbString.
        if (databaseType == DatabaseType.ORACLE) {
            if (!StringUtils.isBlank(rsaDba)) {
                rsaDba = DbUtils.escapeDbString(rsaDba, DatabaseType.ORACLE);
            }
            if (!StringUtils.isBlank(rsaUser)) {
                rsaUser = DbUtils.escapeDbString(rsaUser, DatabaseType.ORACLE);
            }
        }
		/*
		 * use the default tablespace names if none were given
		 */
		if (StringUtils.isBlank(tsRsaData)) {
			tsRsaData = "RSA_DATA";
		}
		if (StringUtils.isBlank(tsRsaIndex)) {
			tsRsaIndex = "RSA_INDEX";
		}

        // attempt to connect (only if not in recovery mode)
        if (!recoveryMode) {
            if (StringUtils.isNotBlank(databaseUser)) {
                checkDatabase(databaseUser, databasePassword);
            } else if (StringUtils.isNotBlank(rsaDba)) {
                checkDatabase(rsaDba, rsaDbaPassword);
            } else if (StringUtils.isNotBlank(rsaUser)) {
                checkDatabase(rsaUser, rsaUserPassword);
            }
        }

    }

    /**
     * Opens a provider for the given account, checks the server version and, when the tablespace
     * names are the defaults and the type is not MSSQL, checks the tablespaces. The provider is
     * destroyed in finally even when a check throws.
     */
    private void checkDatabase(String dbUser, char[] dbPassword) {
        try {
            JdbcTemplateProvider provider = getTemplateProvider(dbUser, dbPassword);
            try {
                checkDbVersion(provider.getDataSource());

				// tsRsaData and tsRsaIndex are non-null here because validateDatabaseParameters
				// filled blank ones before calling this method.
				if (tsRsaData.equalsIgnoreCase("RSA_DATA") && tsRsaIndex.equalsIgnoreCase("RSA_INDEX") &&
					databaseType != DatabaseType.MSSQL) {
					/*
					 * This check is invoked if the tablespace names for RSA_DATA and RSA_INDEX are the defaults.
					 * This check is not supported for SQL server database.
					 */
					checkDatabaseTablespaces(provider.getJdbcTemplate());
				}
            } finally {
				provider.destroy();
            }
        } catch (NullPointerException npe) {
			// The stack trace is rendered to text so that a NullPointerException raised inside the
			// ORACLE driver's connect frame can be reported with UNEXPECTED_NPE_FROM_ORACLE_DRIVER
			// instead of the generic code.
			Writer result = new StringWriter();
			PrintWriter printWriter = new PrintWriter(result);
			npe.printStackTrace(printWriter);
			String stackTrace = result.toString();

			if (StringUtils.isNotEmpty(stackTrace) &&
					stackTrace.contains("oracle.net.ns.NSProtocol.connect")) {
				throw Utils.convertToExitException(databaseType,
						npe, "unable-to-access-database",
						CLUExitCodes.UNEXPECTED_NPE_FROM_ORACLE_DRIVER);
			} else {
				throw Utils.convertToExitException(databaseType, npe,
						"unable-to-access-database",
						CLUExitCodes.UNEXPECTED_CASTLE_DB_ERROR);
			}
        } catch (ExitException e) {
            throw e;
        } catch (Exception e) {
            throw Utils.convertToExitException(databaseType, e, "unable-to-access-database",
                    CLUExitCodes.UNEXPECTED_CASTLE_DB_ERROR);
        }
    }

    /**
     * Reads the product version string for the message, then applies a per-type minimum. Types not
     * listed, such as HSQLDB, return without any check. A failed minimum exits with
     * CASTLE_DB_UNSUPPORTED_VERSION, and metadata errors are converted to
     * UNEXPECTED_CASTLE_DB_ERROR.
     */
    private void checkDbVersion(final DataSource dataSource) {
        verbose("Checking for database version compatibility");
        boolean supported;
        String dbVersion;
        try {
            dbVersion = (String) JdbcUtils.extractDatabaseMetaData(dataSource, "getDatabaseProductVersion");
            switch (databaseType) {
                case ORACLE:
                    //Oracle 10.2 or higher is required
                    supported = checkMajorMinor(dataSource, 10, 2);
                    break;
                case MSSQL:
                    //Version as String to compare to e.g. 09.00.4035
                    supported = "09.00.4035".compareTo(dbVersion) <= 0; //09.00.4035 or higher is required
                    break;
                case DB2:
                    //DB2 9.5 or higher is required
                    supported = checkMajorMinor(dataSource, 9, 5);
                    break;
                case POSTGRES:
                    supported = checkMajorMinor(dataSource, 9, 0);
                    break;
                default:
                    return;
            }
            if (!supported) {
                throw new ExitException(ConfigureRIATCmd.format("database-version-not-supported", dbVersion), null,
                        CLUExitCodes.CASTLE_DB_UNSUPPORTED_VERSION);
            }
        } catch (MetaDataAccessException e) {
            throw Utils.convertToExitException(databaseType, e, "unable-to-access-database",
                    CLUExitCodes.UNEXPECTED_CASTLE_DB_ERROR);
        }
    }

    /**
     * Major wins outright; minor decides only on an equal major. With a minimum of 10.2: 11.0
     * passes, 10.2 passes, 10.1 fails.
     */
    private boolean checkMajorMinor(DataSource dataSource, int minMajor, int minMinor) throws MetaDataAccessException {
        int major = (Integer) JdbcUtils.extractDatabaseMetaData(dataSource, "getDatabaseMajorVersion");
        int minor = (Integer) JdbcUtils.extractDatabaseMetaData(dataSource, "getDatabaseMinorVersion");
        return major > minMajor || (major == minMajor && minor >= minMinor);
    }

    /**
     * Fills the list with the tablespace names expected for the type, and each returned row
     * removes its name. Names must match exactly, because Collection.remove uses equals. For
     * POSTGRES the query lists all tablespaces and the expected ones are pg_default and pg_global.
     * Other types return without querying.
     */
    private void checkDatabaseTablespaces(JdbcTemplate jdbcTemplate) {
        verbose("Checking for databases/tablespaces");
        String sql;
        final Collection<String> expected = new ArrayList<String>();
        switch (databaseType) {
        case ORACLE:
            sql = "SELECT TABLESPACE_NAME FROM USER_TABLESPACES WHERE TABLESPACE_NAME LIKE 'RSA%'";
            expected.add("RSA_DATA");
            expected.add("RSA_INDEX");
            break;
        case MSSQL:
            sql = "SELECT NAME FROM sys.database_files WHERE NAME LIKE 'RSA%'";
            expected.add("RSA_DATA");
            expected.add("RSA_INDEX");
            break;
        case DB2:
            sql = "SELECT TBSPACE FROM SYSCAT.TABLESPACES WHERE TBSPACE LIKE 'RSA%'";
            expected.add("RSA_DATA");
            expected.add("RSA_INDEX");
            break;
        case POSTGRES:
            sql = "select spcname from pg_catalog.pg_tablespace";
            expected.add("pg_default");
            expected.add("pg_global");
            break;
        default:
            return;
        }
        // Each row removes at most one matching entry; rows with unexpected names are ignored.
        jdbcTemplate.query(sql, new RowCallbackHandler() {
            public void processRow(ResultSet row) throws SQLException {
                expected.remove(row.getString(1));
            }
        });
        // Any name left over is reported in the message, and the tool exits with
        // CASTLE_DB_TABLESPACE_MISSING.
        if (expected.size() > 0) {
            throw new ExitException(ConfigureRIATCmd.format("database-not-setup", expected.toString()), null,
                    CLUExitCodes.CASTLE_DB_TABLESPACE_MISSING);
        }
    }

    /**
     * Needs detectFiles first, for the three file fields, and parse first, for unixSocketDir,
     * which is set only under LINUX.
     */
    private void validateFiles() throws IllegalArgumentException {
        validateFile(rsaEnvFile, true);
        validateFile(jndiFile, true);
        validateFile(imsPropertiesFile, true);

        if (OS.getOs() == OS.LINUX) {
            // mkdirs runs only when the directory is missing and creates any missing parents. A
            // path that already exists as a regular file skips creation and fails the isDirectory
            // check below.
            if (!unixSocketDir.exists() && !unixSocketDir.mkdirs()) {
                throw new IllegalArgumentException(unixSocketDir.getAbsolutePath() + " cannot be created"); 
			}

            if (!unixSocketDir.isDirectory()) {
                throw new IllegalArgumentException(unixSocketDir.getAbsolutePath() + " is not a directory");
            }
        }
    }

    /**
     * Decrypts the node package with the master password. A missing database type property is
     * taken as a wrong master password. The package then overwrites the host preference, instance
     * name, database settings and credentials given on the command line.
     */
    private void getArgumentsFromNodePackage() {
        validateFile(new File(nodePackageFile), false);
        try {
            packageImporter = new EncryptedPackageImporter();
            packageImporter.init(nodePackageFile, new String(getMasterPassword()), null);
            PackageMetadata metadata = packageImporter.getMetadata();
            if (metadata.getProperty("com.rsa.db.type") == null) {
                throw new IllegalArgumentException(ConfigureRIATCmd.format("illegal-master-password"));
            }
            // This replaces the prefer-ipv6 option value: Boolean.parseBoolean gives false when
            // the key is absent or is not "true" (ignoring case).
            preferIPv6 = Boolean.parseBoolean(metadata.getProperty(IMS_PREFER_IPV6));
            instanceName = metadata.getProperty("com.rsa.instanceName");
            try {
             // Enum.valueOf needs the exact constant name; any other text is rethrown with the
             // invalid-node-package-database-type message.
             this.databaseType = Enum.valueOf(DatabaseType.class, metadata.getProperty("com.rsa.db.type"));
            } catch (IllegalArgumentException e) {
             throw new IllegalArgumentException(ConfigureRIATCmd.format("invalid-node-package-database-type"),e);
            }
            this.databaseHost = metadata.getProperty("com.rsa.db.hostname");
            this.databasePort = Integer.parseInt(metadata.getProperty("com.rsa.db.port"));
            this.databaseInstance = metadata.getProperty("com.rsa.db.instance");
            this.databaseDomain = metadata.getProperty("com.rsa.db.domain");
			this.msServerInstanceName = metadata.getProperty("com.rsa.db.msserverinstance");
            this.rsaUser = metadata.getProperty("com.rsa.db.user");
            String rsaUserPasswordTemp = metadata.getProperty("com.rsa.db.user.password");
            // The user, DBA and root passwords replace the current fields only when their
            // properties are present.
            if (rsaUserPasswordTemp != null) {
                this.rsaUserPassword = rsaUserPasswordTemp.toCharArray();
            }
            this.rsaDba = metadata.getProperty("com.rsa.db.dba");
            String rsaDbaPasswordTemp = metadata.getProperty("com.rsa.db.dba.password");
            if (rsaDbaPasswordTemp != null) {
                this.rsaDbaPassword = rsaDbaPasswordTemp.toCharArray();
            }
            this.databaseUser = metadata.getProperty("com.rsa.db.root");
            String databasePasswordTemp = metadata.getProperty("com.rsa.db.root.password");
            if (databasePasswordTemp != null) {
                this.databasePassword = databasePasswordTemp.toCharArray();
            }
            
            // Read the CmdClient and SSL passwords from the package
            this.cmdClientPassword = metadata.getProperty("com.rsa.cmdclient.user.password").toCharArray();            
            this.rootCaKeyPassword = metadata.getProperty("com.rsa.ssl.root.key.password").toCharArray();            
            this.rootCaKeyStorePassword = metadata.getProperty("com.rsa.ssl.root.store.password").toCharArray();

            this.sslArguments.trustKeyStorePassword = metadata.getProperty("com.rsa.ssl.trust.store.password").toCharArray();
            this.sslArguments.privateKeyPassword = metadata.getProperty("com.rsa.ssl.id.key.password").toCharArray();
            this.sslArguments.keyStorePassword = metadata.getProperty("com.rsa.ssl.id.store.password").toCharArray();
            this.clientKeyPassword = metadata.getProperty("com.rsa.ssl.client.id.key.password").toCharArray();           
            this.clientStorePassword = metadata.getProperty("com.rsa.ssl.client.id.store.password").toCharArray();
            
        
        } catch (PackageImportException e) {
            throw new InvalidFileArgumentException(ConfigureRIATCmd.format("invalid-node-package-file"), e);
        }
    }

    /**
     * Requires a non-empty package secret, either given or obtained through getPassword. Only the
     * IPv6 preference, the root CA key and store passwords and the trust store password are taken
     * from the metadata; the other credentials keep their generated or given values.
     */
    private void readInstancePackageFile() {
        validateFile(new File(instancePackageFile), false);
        instancePackageSecret = getPassword(instancePackageSecret,"instance-pkg-secret",false);
        if (instancePackageSecret == null || instancePackageSecret.length < 1)
        {
            throw new IllegalArgumentException(ConfigureRIATCmd.format("invalid-instance-pkg-secret"));
        }

        instancePackageInfo = Utils.readInstancePackage(instancePackageSecret, instancePackageFile);

        // Take the root CA and trust store passwords from the package
        PackageMetadata metadata = instancePackageInfo.getInstancePackageImporter().getMetadata();
    	preferIPv6 = Boolean.parseBoolean(metadata.getProperty(IMS_PREFER_IPV6));

        this.rootCaKeyPassword = metadata.getProperty("com.rsa.ssl.root.key.password").toCharArray();
        this.rootCaKeyStorePassword = metadata.getProperty("com.rsa.ssl.root.store.password").toCharArray();
        this.sslArguments.trustKeyStorePassword = metadata.getProperty("com.rsa.ssl.trust.store.password").toCharArray();
    }

    /**
     * Connects as the product user and counts IMS_IDENTITY_SOURCE rows whose SRC_TYPE is 5. A
     * non-zero count stops the install with CANNOT_INSTALL_HA_WITH_LOCAL_OS. Other failures are
     * converted the same way as in checkDatabase.
     */
    private void checkLocalOSIdentitySource() throws IllegalArgumentException {
        // check if local os identity source exists in db - not applicable
        // (not supported) in HA installation
        try {
            JdbcTemplateProvider provider = getTemplateProvider(rsaUser, rsaUserPassword);
            try {
                JdbcTemplate jdbcTemplate = provider.getJdbcTemplate();
                int count = jdbcTemplate.queryForInt("select count(*) from IMS_IDENTITY_SOURCE where SRC_TYPE = ?",
                        new Object[] { Integer.valueOf(5) }, new int[] { Types.NUMERIC });
                if (count != 0) {
                    throw new ExitException(ConfigureRIATCmd.format("ha-node-install-local-is-exists"), null,
                            CLUExitCodes.CANNOT_INSTALL_HA_WITH_LOCAL_OS);
                }
            } finally {
            	provider.destroy();
            }
        } catch (ExitException e) {
            throw e;
        } catch (Exception e) {
            throw Utils.convertToExitException(databaseType, e, "unable-to-access-database",
                    CLUExitCodes.UNEXPECTED_CASTLE_DB_ERROR);
        }

    }

    /**
     * Builds a new factory on each call and uses the current database fields, so it must be called
     * after those fields are final. Every caller here destroys the returned provider in a finally
     * block.
     */
    public JdbcTemplateProvider getTemplateProvider(String dbUser, char[] dbPassword) {
		JDBCTemplateProviderFactory jTemplateProviderFactory = new JDBCTemplateProviderFactory();

		return jTemplateProviderFactory.getInstance(this.databaseType, this.databaseHost,
				this.databasePort, this.databaseInstance, this.databaseDomain,
				dbUser, dbPassword, this.msServerInstanceName);
	}

    /**
     * Boolean options default to false. String options are null when absent. Each password option
     * replaces its field only when given, so the generated values survive otherwise.
     */
    @Override
	public void parse() throws IllegalArgumentException {
		super.parse();

		this.sslArguments.parse();

		this.developmentMode = (Boolean)this.parser.getOptionValue(modeOpt, false);
		this.skipISDiscovery = (Boolean)this.parser.getOptionValue(skipDiscoveryOpt, false);
		this.bootstrapTestData = (Boolean)this.parser.getOptionValue(bootstrapTestDataOpt, false);
		this.dontCreateSchema = (Boolean)this.parser.getOptionValue(dontCreateSchemaOpt, false);
		this.linkedMode = (Boolean)this.parser.getOptionValue(linkedModeOpt, false);
		this.preferIPv6 = (Boolean)this.parser.getOptionValue(preferIPv6Opt, false);
		this.recoveryMode = (Boolean)this.parser.getOptionValue(recoveryModeOpt, false);

		String temp;
		home = (String) this.parser.getOptionValue(homeOpt);
		tomcatHome = (String) this.parser.getOptionValue(tomcatHomeOpt);
		hostName = (String) this.parser.getOptionValue(hostOpt);
		nodePackageFile = (String) this.parser.getOptionValue(nodePackageFileOpt);
		instancePackageFile = (String) this.parser.getOptionValue(instancePackageFileOpt);

		temp = (String) this.parser.getOptionValue(instancePackageSecretOpt);
		if (temp != null) {
			instancePackageSecret = temp.toCharArray();
		}

        // Reads the three extra options only when OS.getOs() returns LINUX, with "Socket", "Fork"
        // and a default directory as fallbacks.
        if (OS.getOs() == OS.LINUX) {
            nativeMode = parseEnum(nativeModeOpt, LocalisAccessHelper.PwauthMode.class, "Socket", false);
            lockBoxNativeMode = parseEnum(lockBoxNativeModeOpt, SystemTools.SysInfoReaderMode.class, "Fork", false);
            temp = (String) this.parser.getOptionValue(unixSocketDirPathOpt, "/tmp/.ims-server-ipc");
            this.unixSocketDir = new File(temp);
        }

		temp = (String) this.parser.getOptionValue(cmdClientOpt);
		if (temp != null) {
			this.cmdClientPassword = temp.toCharArray();
		}

		this.localISDomain = (String) this.parser.getOptionValue(localISOpt);

		// The system domain falls back to "System-Domain"; an instance package install later
		// replaces it with the package's value.
		this.systemDomainName = (String) this.parser.getOptionValue(
				systemDomainNameOpt, "System-Domain");

		// The last argument marks the type as required for parseEnum.
		this.databaseType = parseEnum(databaseTypeOpt, DatabaseType.class, null, true);
		databaseHost = (String) this.parser.getOptionValue(databaseHostOpt);
		// The default of 0 lets validateDatabaseParameters tell "not given" from a real port.
		databasePort = (Integer) this.parser.getOptionValue(databasePortOpt, 0);
		msServerInstanceName = (String) this.parser.getOptionValue(mssqlServerInstanceOpt);
		databaseInstance = (String) this.parser.getOptionValue(databaseInstanceOpt);
		databaseDomain = (String) this.parser.getOptionValue(databaseDomainOpt);
		databaseUser = (String) this.parser.getOptionValue(databaseUserOpt);

		temp = (String) this.parser.getOptionValue(databasePasswordOpt);
		if (temp != null) {
		    databasePassword = temp.toCharArray();
		}

		rsaUser = (String) this.parser.getOptionValue(rsaUserOpt);
		temp = (String) this.parser.getOptionValue(rsaUserPasswordOpt);
		if (temp != null) {
			rsaUserPassword = temp.toCharArray();
		}

		rsaDba = (String) this.parser.getOptionValue(rsaDbaOpt);
		temp = (String) this.parser.getOptionValue(rsaDbaPasswordOpt);
		if (temp != null) {
			rsaDbaPassword = temp.toCharArray();
		}
		tsRsaData = (String) this.parser.getOptionValue(rsaDataOpt);
		tsRsaIndex = (String) this.parser.getOptionValue(rsaIndexOpt);
	}

	/**
	 * home is required. At most one of the two package files may be given, and a local identity
	 * source domain conflicts with either package and with linked mode. Each branch calls
	 * super.validate before the package is read.
	 */
	@Override
	public void validate() throws IllegalArgumentException {
		if (home == null) {
			throw new MissingArgumentException(ConfigureRIATCmd.format("invalid-home-argument"));
		}

		// The node and instance packages set overlapping fields, so giving both is rejected before
		// either is read.
		if (StringUtils.isNotBlank(nodePackageFile) && StringUtils.isNotBlank(instancePackageFile)) {
			throw new IllegalArgumentException(ConfigureRIATCmd.format("node-and-instance-package-specified"));
		}

		if (StringUtils.isNotBlank(nodePackageFile)) {
			if(StringUtils.isNotBlank(localISDomain)) {
				throw new IllegalArgumentException(ConfigureRIATCmd.format("node-pkg-and-local-is-specified"));
			}

			super.validate(true, home, tomcatHome);
			getArgumentsFromNodePackage();
		} else if (StringUtils.isNotBlank(instancePackageFile)) {
			if(StringUtils.isNotBlank(localISDomain)) {
				throw new IllegalArgumentException(ConfigureRIATCmd.format("instance-pkg-and-local-is-specified"));
			}

			super.validate(true, home, tomcatHome);
			readInstancePackageFile();

			// For secondary server install, get system domain from instance package so the user doesn't have to specify it.
			this.systemDomainName = instancePackageInfo.getSystemDomainName();
			this.linkedMode = true;
		} else {
			if (linkedMode && StringUtils.isNotBlank(localISDomain)) {
				throw new IllegalArgumentException(ConfigureRIATCmd.format("linked-mode-and-local-is-specified"));
			}

			super.validate(true, home, tomcatHome);
		}

		// Files are resolved and checked only after super.validate, since the paths are built from
		// the base class directories.
		detectFiles();
		validateFiles();

		// The host name must be settled before the reverse lookup, which excludes it from the
		// aliases and puts it first in the list.
		this.validateHostName();

		/*
		 * Now perform reverse IP lookups for local addresses and store results in the dnsAlias list
		 */
		performReverseIPLookupInDNS();

		// Runs after any package was read, so package values are the ones checked and used for the
		// connection.
		validateDatabaseParameters();

		// Default names and generated passwords are applied only without a node package and after
		// the database check. That check therefore sees only user names that were actually given.
		if (!isPackageInstall()) {
			if (rsaUser == null) {
				rsaUser = "RSA_USER";
			}

			// For POSTGRES both default and given user names are lowercased.
			if (databaseType == DatabaseType.POSTGRES) {
                // Postgres requires user name in lower case
                rsaUser = rsaUser.toLowerCase();
            }

			if (rsaUserPassword == null) {
				this.verbose("Generating " + rsaUser + " password");
				rsaUserPassword = generatePassword();
			}


			// With dontCreateSchema the DBA name and password are cleared, whatever was given.
			if(!this.dontCreateSchema) {
				// Use the default DBA name and generate a DBA password if none was given
				if (rsaDba == null) {
					rsaDba = "RSA_DBA";
				}

				if (databaseType == DatabaseType.POSTGRES) {
					// Postgres requires user name in lower case
					rsaDba = rsaDba.toLowerCase();
				}

				if (rsaDbaPassword == null) {
					this.verbose("Generating " + rsaDba + " password");
					rsaDbaPassword = generatePassword();
				}
			} else {
				// If instance does not require dba information clean entries
				rsaDba = null;
				rsaDbaPassword = null;
			}

			sslArguments.validatePorts();

			if (sslArguments.keyStorePassword == null) {
				sslArguments.keyStorePassword = generatePassword();
			}

			// A secondary instance install already received the trust store password from its
			// package, so one is generated only otherwise.
			if (!isSecondaryInstanceInstall() && sslArguments.trustKeyStorePassword == null) {
				sslArguments.trustKeyStorePassword = generatePassword();
			}
		}

    /*
     * For a node package install outside recovery mode, check if Local OS identity source exists in the schema
     */

        if(StringUtils.isNotBlank(nodePackageFile) && !recoveryMode) {

            this.checkLocalOSIdentitySource();
        }
		// Store keystores under one place and with unique names.
		
		sslArguments.keyStoreFile = getSecurityDir() + File.separator + "server-identity.jks";
		sslArguments.privateKeyPassword = sslArguments.keyStorePassword;
		sslArguments.keyStoreType = "JKS";
		sslArguments.privateKeyAlias = "server";
		sslArguments.trustKeyStoreFile = getSecurityDir() + File.separator + "root-ca.jks";
		sslArguments.trustKeyStoreType = "JKS";

		stsArguments.privateKeyAlias = "server";
		stsArguments.keyStoreType = "JKS";
		stsArguments.keyStoreFile = getSecurityDir() + File.separator + "server-identity.jks";
		stsArguments.keyStorePassword = sslArguments.keyStorePassword;
		stsArguments.privateKeyPassword = sslArguments.privateKeyPassword;
		stsArguments.issuer = "https://" + this.getHostName() + ":" + this.sslArguments.getServerAuthSSLPort() + "/STS";

	}

	/**
	 * Must run before parse, since parse reads the Option fields stored here. The SSL and STS
	 * helpers add their own options last.
	 */
	@Override
	public void addOptions() {
		super.addOptions();
		homeOpt = parser.addStringOption("home");
		tomcatHomeOpt = parser.addStringOption("tomcat-home");
		hostOpt = parser.addStringOption("hostname");
		modeOpt = parser.addBooleanOption("development-mode");

        if (OS.getOs() == OS.LINUX) {
            nativeModeOpt = parser.addStringOption("native-call-mode");
            lockBoxNativeModeOpt = parser.addStringOption("lockbox-call-mode");
            unixSocketDirPathOpt = parser.addStringOption("unix-socket-dir");
        }
        cmdClientOpt = parser.addStringOption("cmdclient-password");
		linkedModeOpt = parser.addBooleanOption("linked-mode");
		databaseTypeOpt = parser.addStringOption("database-type");
		databaseHostOpt = parser.addStringOption("database-host");
		databasePortOpt = parser.addIntegerOption("database-port");
		systemDomainNameOpt = parser.addStringOption("system-domain-name");
		databaseInstanceOpt = parser.addStringOption("database-instance");
		mssqlServerInstanceOpt = parser.addStringOption("server-instance-name");
		databaseDomainOpt = parser.addStringOption("database-domain");
		databaseUserOpt = parser.addStringOption("database-user");
		databasePasswordOpt = parser.addStringOption("database-password");
		rsaUserOpt = parser.addStringOption("rsa-user");
		rsaUserPasswordOpt = parser.addStringOption("rsa-user-password");
		rsaDbaOpt = parser.addStringOption("rsa-dba");
		rsaDbaPasswordOpt = parser.addStringOption("rsa-dba-password");
		skipDiscoveryOpt = parser.addBooleanOption("skip-is-discovery");
		bootstrapTestDataOpt = parser.addBooleanOption("bootstrap-testdata");
		nodePackageFileOpt = parser.addStringOption("package-file");
		dontCreateSchemaOpt = parser.addBooleanOption("dont-create-schema");
		instancePackageFileOpt = parser.addStringOption("instance-pkg-file");
		instancePackageSecretOpt = parser.addStringOption("instance-pkg-secret");
		localISOpt = parser.addStringOption("local-is-domain");
		preferIPv6Opt = parser.addBooleanOption("prefer-ipv6");
		recoveryModeOpt = parser.addBooleanOption("recovery-install");
		rsaDataOpt = parser.addStringOption("tablespace-data");
		rsaIndexOpt = parser.addStringOption("tablespace-index");
		this.sslArguments.addOptions();
		this.stsArguments.addOptions();
	}

	public boolean isDevelopmentMode() {
		return developmentMode;
	}

	public DatabaseType getDatabaseType() {
		return databaseType;
	}

	public String getDatabaseHost() {
		return databaseHost;
	}

	public int getDatabasePort() {
		return databasePort;
	}

    public String getDatabaseInstance() {
        return databaseInstance;
    }

	/**
	 * A missing domain is returned as an empty string, never null.
	 */
	public String getDatabaseDomain() {
		if (databaseDomain == null) {
			return "";
		} else {
			return databaseDomain;
		}
	}

	public String getDatabaseUser() {
		return databaseUser;
	}

    /**
     * Each credential getter returns copy(...) of the field, not the field array itself.
     */
    public char[] getDatabasePassword() {
		return copy(databasePassword);
	}

	public String getRsaUser() {
		return rsaUser;
	}

    public char[] getRsaUserPassword() {
		return copy(rsaUserPassword);
	}

	public String getRsaDba() {
		return rsaDba;
	}

    public char[] getRsaDbaPassword() {
		return copy(rsaDbaPassword);
	}

	public boolean isSkipISDiscovery() {
		return skipISDiscovery;
	}

    public char[] getCmdClientPassword() {
		return copy(cmdClientPassword);
	}

    public char[] getRootCaKeyPassword() {
        return copy(rootCaKeyPassword);
    }

    public char[] getRootCaKeyStorePassword() {
        return copy(rootCaKeyStorePassword);
    }

    public char[] getClientKeyPassword() {
		return copy(clientKeyPassword);
	}

    public char[] getClientStorePassword() {
        return copy(clientStorePassword);
    }

	public SSLConfigurationArguments getSslArguments() {
		return sslArguments;
	}

	public STSConfigurationArguments getStsArguments() {
		return stsArguments;
	}

	public boolean isBootstrapTestData() {
		return bootstrapTestData;
	}

	public String getHostName() {
		return hostName;
	}
	/**
	 * Returns the field list itself, so callers see later additions and their changes affect this
	 * object.
	 */
	public List<String> getIpAddress() {
		return ipAddress;
	}
	/**
	 * @return null if no DNS aliases were found
	 */
	public List<String> getDnsAliases() {
		return dnsAliases;
	}

	public String getPackageFile() {
		return nodePackageFile;
	}

	public PackageImporter getPackageImporter() {
		return packageImporter;
	}

	/**
	 * True only after getArgumentsFromNodePackage has run in validate.
	 */
	public boolean isPackageInstall() {
		return (packageImporter != null);
	}

	public String getInstancePackageFile() {
		return instancePackageFile;
	}

	public InstancePackageInfo getInstancePackageInfo() {
		return instancePackageInfo;
	}

	/**
	 * True only after readInstancePackageFile has run in validate.
	 */
	public boolean isSecondaryInstanceInstall() {
		return instancePackageInfo != null;
	}

	public boolean isDontCreateSchema() {
		return this.dontCreateSchema;
	}

	public Object getOpaque() {
		return opaque;
	}

	public void setOpaque(Object opaque) {
		this.opaque = opaque;
	}

	/**
	 * Prefers the instance name from a node package; otherwise it uses the host name up to its
	 * first dot, e.g. "node1.corp.local" gives "node1". A name with no dot, or one starting with a
	 * dot, is returned whole.
	 */
	public String getInstance() {
		if (instanceName != null) {
			return instanceName;
		}
		if (hostName != null) {
			int i = hostName.indexOf('.');
			if (i > 0) {
				return hostName.substring(0, i);
			}
			return hostName;
		}
		return null;
	}

	public File getRsaEnvFile() {
		return rsaEnvFile;
	}

	public File getJndiFile() {
		return jndiFile;
	}

	public File getImsPropertiesFile() {
		return imsPropertiesFile;
	}

	/**
	 * synchronized so that concurrent first calls create only one IMSGUID; later calls return the
	 * same id.
	 */
	public synchronized String getInstanceId() {
		if (instanceId == null) {
			instanceId = new IMSGUID();
		}
		
		return instanceId.getId();
	}

	public File getServerImsPropertiesFile() {
		return serverImsPropertiesFile;
	}

	public boolean isLinkedMode() {
		return linkedMode;
	}

	public boolean isPreferIPv6() {
		return preferIPv6;
	}

	public String getLocalISDomain() {
		return localISDomain;
	}

	public String getSystemDomainName() {
		return systemDomainName;
	}

	/**
	 * Local IS GUID
	 * @param localISGuid
	 */
	public void setLocalISGuid(GUID localISGuid) {
		this.localISGuid = localISGuid;
	}

	public GUID getLocalISGuid() {
		return localISGuid;
	}

    /**
     * Returns the enum constant name chosen in parse.
     */
    public String getNativeMode() {
        return nativeMode.name();
    }

    public String getLockBoxNativeMode() {
        return lockBoxNativeMode.name();
    }

    public File getUnixSocketDir() {
        return unixSocketDir;
    }

    public boolean isRecoveryMode() {
        return recoveryMode;
    }
	public boolean isMSSQLDynamicPort() {
		return isMSSQLDynamicPort;
	}
	public String getMsServerInstance() {
		return msServerInstanceName;
	}
	/**
	 * Set by validateDatabaseParameters when an MSSQL port was not given; the port range check and
	 * the server instance name requirement both read this flag.
	 */
	public void setMSSQLDynamicPort(boolean isMSSQLDynamicPort) {
		this.isMSSQLDynamicPort = isMSSQLDynamicPort;
	}

	/**
	 * validateDatabaseParameters replaces a blank value with the default, and the tablespace check
	 * runs only when both names equal the defaults.
	 */
	public void setTsRsaData(String tsRsaData) {
		this.tsRsaData = tsRsaData;
	}

	public String getTsRsaData() {
		return tsRsaData;
	}

	public void setTsRsaIndex(String tsRsaIndex) {
		this.tsRsaIndex = tsRsaIndex;
	}

	public String getTsRsaIndex() {
		return this.tsRsaIndex;
	}

}
