package com.rsa.riat.tools.arguments;

import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.internal.Utils;
import com.rsa.tools.common.action.exception.InvalidFileArgumentException;
import com.rsa.tools.common.action.exception.MissingArgumentException;

import jargs.gnu.CmdLineParser;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;

/**
 * Command line arguments for SSL setup. Options must be registered by addOptions before parse, and
 * parse must run before validate, which fills in truststore defaults and checks ports.
 */
public class SSLConfigurationArguments extends KeyStoreArguments
{
    /**
     * The default server authentication port is 8444.
     */
    public static final int DEFAULT_SERVER_AUTH_PORT = 8444;

    /**
     * The default mutual authentication port is 8445.
     */
    public static final int DEFAULT_MUTUAL_AUTH_PORT = 8445;

    /**
     * The default maximum number of concurrent threads.
     */
    public static final int DEFAULT_MAX_THREADS = 50;

    /**
     * Lower bound enforced by validate; a max-threads value below 10 is rejected, while the
     * default of 50 passes.
     */
    private static final int MIN_THREADS = 10;

    /**
     * Sets up truststore file, type and password.
     */
    private CmdLineParser.Option trustFileOpt, trustTypeOpt, trustPasswordOpt;

    /**
     * Sets up server and mutual authentication ports.
     */
    private CmdLineParser.Option saPortOpt, maPortOpt;

    /**
     * Option handles for thread limit, BIO sockets and host binding; each stays null until
     * addOptions runs.
     */
    private CmdLineParser.Option maxThreadsOpt, useBioSocketsOpt, bindToAddressOpt, bindAllToAddressOpt;

    /**
     * Truststore filename.
     */
    protected String trustKeyStoreFile;

    /**
     * Truststore password.
     */
    protected char[] trustKeyStorePassword;

    /**
     * Truststore type.
     */
    protected String trustKeyStoreType;

    /**
     * Server authentication SSL port.
     */
    private int serverAuthSSLPort;

    /**
     * True when parse fell back to DEFAULT_SERVER_AUTH_PORT because no server-auth-ssl-port option
     * was given.
     */
    private boolean usingDefaultServerAuthSSLPort;

    /**
     * Mutual authentication SSL port.
     */
    private int mutualAuthSSLPort;

    /**
     * True when parse fell back to DEFAULT_MUTUAL_AUTH_PORT because no mutual-auth-ssl-port option
     * was given.
     */
    private boolean usingDefaultMutualAuthSSLPort;

    /**
     * Maximum concurrent number of requests.
     */
    private int maxThreads;

    /**
     * True when parse fell back to DEFAULT_MAX_THREADS because no max-threads option was given.
     */
    private boolean usingDefaultMaxThreads;

    /**
     * Whether to use BIO plain sockets.
     */
    private boolean useBioSockets;

    /**
     * Whether to bind SSL services with hostname.
     */
    private boolean bindToAddress;

    /**
     * Whether to bind all services to local hostname.
     */
    private boolean bindAllToAddress;

    /**
     * SSLConfigurationArguments class constructor.
     *
     * @param parser argument parser
     */
    public SSLConfigurationArguments(CmdLineParser parser)
    {
        super(parser);
        // Defaults before parse; the server-auth port is left at 0 here, so validatePorts before
        // parse rejects it as out of range.
        this.maxThreads = DEFAULT_MAX_THREADS;
        this.mutualAuthSSLPort = DEFAULT_MUTUAL_AUTH_PORT;
    }

    /**
     * Validates the server and mutual authentication ports.
     *
     * @throws IllegalArgumentException if a port is out of range or already in use
     */
    public void validatePorts() throws IllegalArgumentException
    {
        // Both ports get the same checks, server-auth first, so an error names the first failing
        // port.
        for (Integer port : new Integer[]{this.serverAuthSSLPort, this.mutualAuthSSLPort})
        {
            // Range check comes before the availability probe, so 0 or 70000 fails with
            // invalid-server-port and is never probed.
            if ((port < 1) || (port > 65535))
            {
                throw new IllegalArgumentException(ConfigureRIATCmd.format("invalid-server-port", port));
            }

            // check for port availability
            if (Utils.isPortInUse(port))
            {
                throw new IllegalArgumentException(ConfigureRIATCmd.format("port-in-use", port));
            }
        }
    }

    /**
     * Parse the command line arguments.
     *
     * @throws IllegalArgumentException
     */
    @Override
    @SuppressWarnings("boxing")
    public void parse() throws IllegalArgumentException
    {
        // The base class parses the keystore options first; the keystore password read below comes
        // from it.
        super.parse();

        // the private key password is the key store password
        setPrivateKeyPassword(getKeyStorePassword());

        this.trustKeyStoreFile = (String)this.parser.getOptionValue(this.trustFileOpt);
        this.trustKeyStoreType = (String)this.parser.getOptionValue(this.trustTypeOpt);

        String temp = (String)this.parser.getOptionValue(this.trustPasswordOpt);
        // A missing truststore password leaves the field null, which validate then resolves.
        if (temp != null)
        {
            trustKeyStorePassword = temp.toCharArray();
        }
        Integer itemp = (Integer)this.parser.getOptionValue(this.saPortOpt);
        if (itemp != null)
        {
            // An explicit value clears the default flag even if it equals 8444.
            this.serverAuthSSLPort = itemp;
            this.usingDefaultServerAuthSSLPort = false;
        }
        else
        {
            this.serverAuthSSLPort = DEFAULT_SERVER_AUTH_PORT;
            this.usingDefaultServerAuthSSLPort = true;
        }

        itemp = (Integer)this.parser.getOptionValue(this.maPortOpt);
        if (itemp != null)
        {
            this.mutualAuthSSLPort = itemp;
            this.usingDefaultMutualAuthSSLPort = false;
        }
        else
        {
            this.mutualAuthSSLPort = DEFAULT_MUTUAL_AUTH_PORT;
            this.usingDefaultMutualAuthSSLPort = true;
        }

        itemp = (Integer)this.parser.getOptionValue(this.maxThreadsOpt);
        if (itemp != null)
        {
            this.maxThreads = itemp;
            this.usingDefaultMaxThreads = false;
        }
        else
        {
            this.maxThreads = DEFAULT_MAX_THREADS;
            this.usingDefaultMaxThreads = true;
        }

        // Boolean options default to FALSE when absent, so these unboxings never see null.
        this.useBioSockets = (Boolean)this.parser.getOptionValue(this.useBioSocketsOpt, Boolean.FALSE);
        this.bindToAddress = (Boolean)this.parser.getOptionValue(this.bindToAddressOpt, Boolean.FALSE);
        this.bindAllToAddress = (Boolean)this.parser.getOptionValue(this.bindAllToAddressOpt, Boolean.FALSE);
    }

    /**
     * Validates keystore password, file and type.
     *
     * @throws IllegalArgumentException
     */
    @Override
    public void validate() throws IllegalArgumentException
    {
        // Base keystore checks run first so keyStoreFile and keyStorePassword are set before the
        // truststore falls back to them.
        super.validate(false, true);

        // check if the specified ports can be used
        validatePorts();

        // Example: --max-threads 5 is rejected here; 10 or more is accepted.
        if (this.maxThreads < MIN_THREADS)
        {
            throw new IllegalArgumentException(ConfigureRIATCmd.format("invalid-max-threads"));
        }

        // validate trust key store file/password
        if (StringUtils.isEmpty(this.trustKeyStoreFile))
        {
            // With no truststore file and no keystore file there is nothing to trust, so the
            // command fails.
            if (StringUtils.isEmpty(this.keyStoreFile))
            {
                throw new MissingArgumentException(ConfigureRIATCmd.format("invalid-keystore-file"));
            }
            this.trustKeyStoreFile = this.keyStoreFile;
            // The truststore then reuses the keystore file and its password.
            this.trustKeyStorePassword = this.keyStorePassword;
        }
        else
        {
            // An explicit truststore file needs its own password, obtained through getPassword
            // when not given on the command line.
            this.trustKeyStorePassword = getPassword(this.trustKeyStorePassword, "truststore-password", false);
            if (this.trustKeyStorePassword == null || this.trustKeyStorePassword.length < 1)
            {
                throw new MissingArgumentException(ConfigureRIATCmd.format("invalid-truststore-password"));
            }
        }

        // The same password is passed twice, once as the store password and once as the key
        // password.
        this.trustKeyStoreType = validateStoreFile(this.trustKeyStoreType, this.trustKeyStoreFile,
                this.trustKeyStorePassword, this.trustKeyStorePassword, false, true);

        try
        {
            // Stored as a canonical path so later users see an absolute file name; a path that
            // cannot be resolved is reported as a missing file.
            this.trustKeyStoreFile = new File(this.trustKeyStoreFile).getCanonicalPath();
        }
        catch (IOException e)
        {
            throw new InvalidFileArgumentException(ConfigureRIATCmd.format("file-do-not-exist", this.trustKeyStoreFile));
        }
    }

    /**
     * Add supported command line options.
     */
    @Override
    public void addOptions()
    {
        super.addOptions();
        this.trustFileOpt = this.parser.addStringOption("truststore-file");
        this.trustTypeOpt = this.parser.addStringOption("truststore-type");
        this.trustPasswordOpt = this.parser.addStringOption("truststore-password");
        this.saPortOpt = this.parser.addIntegerOption("server-auth-ssl-port");
        this.maPortOpt = this.parser.addIntegerOption("mutual-auth-ssl-port");
        this.maxThreadsOpt = this.parser.addIntegerOption("max-threads");
        this.useBioSocketsOpt = this.parser.addBooleanOption("use-bio-sockets");
        this.bindToAddressOpt = this.parser.addBooleanOption("bind-to-host");
        this.bindAllToAddressOpt = this.parser.addBooleanOption("bind-all-to-host");
    }

    /**
     * Returns truststore file.
     *
     * @return trustKeyStoreFile
     */
    public String getTrustKeyStoreFile()
    {
        return this.trustKeyStoreFile;
    }

    /**
     * Returns truststore password.
     *
     * @return trustKeyStorePassword
     */
    public char[] getTrustKeyStorePassword()
    {
        // Returns a copy so callers cannot change the stored password.
        return copy(this.trustKeyStorePassword);
    }

    /**
     * Returns truststore file type.
     *
     * @return trustKeyStoreType
     */
    public String getTrustKeyStoreType()
    {
        return this.trustKeyStoreType;
    }

    /**
     * Returns server authentication SSL port.
     *
     * @return serverAuthSSLPort
     */
    public int getServerAuthSSLPort()
    {
        return this.serverAuthSSLPort;
    }

    /**
     * Returns true if the default server authentication SSL port is used; otherwise return false.
     *
     * @return whether the default server authentication SSL port is used
     */
    public boolean usingDefaultServerAuthSSLPort()
    {
        return this.usingDefaultServerAuthSSLPort;
    }

    /**
     * Returns mutual authentication SSL port.
     *
     * @return mutualAuthSSLPort
     */
    public int getMutualAuthSSLPort()
    {
        return this.mutualAuthSSLPort;
    }

    /**
     * Returns true if the default mutual authentication SSL port is used; otherwise return false.
     *
     * @return whether the default mutual authentication SSL port is used
     */
    public boolean usingDefaultMutualAuthSSLPort()
    {
        return this.usingDefaultMutualAuthSSLPort;
    }

    /**
     * Returns maximum number of concurrent threads.
     *
     * @return maxThreads
     */
    public int getMaxThreads()
    {
        return this.maxThreads;
    }

    /**
     * Returns true if the default maximum concurrent threads are used; otherwise return false.
     *
     * @return whether the default maximum number of threads is used
     */
    public boolean usingDefaultMaxThreads()
    {
        return this.usingDefaultMaxThreads;
    }

    /**
     * @return the useBioSockets
     */
    public boolean useBioSockets()
    {
        return useBioSockets;
    }

    /**
     * @param useBioSockets the useBioSockets to set
     */
    public void setUseBioSockets(boolean useBioSockets)
    {
        this.useBioSockets = useBioSockets;
    }

    /**
     * @return the bindToAddress
     */
    public boolean bindToAddress()
    {
        return bindToAddress;
    }

    /**
     * @param bindToAddress the bindToAddress to set
     */
    public void setBindToAddress(boolean bindToAddress)
    {
        this.bindToAddress = bindToAddress;
    }

    /**
     * @return the bindAllToAddress
     */
    public boolean bindAllToAddress()
    {
        return bindAllToAddress;
    }
}
