package com.rsa.riat.tools.arguments;

import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.internal.Utils;

import jargs.gnu.CmdLineParser;

/**
 * A bean of which stores the arguments of the STS installation configuration.
 *
 */
public class STSConfigurationArguments extends KeyStoreArguments
{
    /**
     * STS issuer option.
     */
    private CmdLineParser.Option issuerOpt;

    /**
     * spn user
     */
    private CmdLineParser.Option sspiUserOpt;

    /**
     * spn password
     */
    private CmdLineParser.Option sspiPasswordOpt;

    /**
     * sspi service port
     */
    private CmdLineParser.Option sspiPortOpt;
    /**
     * spn user domain
     */
    private CmdLineParser.Option sspiDomainOpt;

    /**
     * Handle for the reinstall-sspisvc flag.
     */
    private CmdLineParser.Option reinstallSspiSvcOpt;

    /**
     * STS issuer
     */
    protected String issuer;

    /**
     * spn user
     */
    protected String sspiUser;

    /**
     * spn password
     */
    protected char[] sspiPassword;

    /**
     * spn user domain
     */
    protected String sspiDomain;

    /**
     * sspi service port
     */
    protected String sspiPort;

    /**
     * Whether re-install SSPI service
     */
    protected boolean reinstallSspiSvc;

    /**
     * Constructor. Initializes a new instance of the STSConfigurationArguments
     * class with the specified command line parser.
     *
     * @param parser The command line parser to use.
     */
    public STSConfigurationArguments(CmdLineParser parser)
    {
        // mute certificate path requirement
        super(parser, false);
    }

    /**
     * Parses the command arguments fetching their values.
     */
    @Override
    public void parse() throws IllegalArgumentException
    {
        // parse arguments common to all
        super.parse();

        // Every STS option is optional at parse time; validate decides which combinations are
        // allowed.
        this.issuer = (String)this.parser.getOptionValue(this.issuerOpt);

        this.sspiUser = (String)this.parser.getOptionValue(this.sspiUserOpt);
        this.sspiDomain = (String)this.parser.getOptionValue(this.sspiDomainOpt);
        String temp = (String)this.parser.getOptionValue(this.sspiPasswordOpt);
        if (temp != null)
        {
            this.sspiPassword = temp.toCharArray();
        }
        // The port stays a string until validate parses and range-checks it.
        temp = (String)this.parser.getOptionValue(this.sspiPortOpt);
        if (temp != null)
        {
            this.sspiPort = temp;
        }

        // reinstall
        Boolean btemp = (Boolean)this.parser.getOptionValue(this.reinstallSspiSvcOpt);
        // The flag is left false when the option is absent.
        if (btemp != null)
        {
            this.reinstallSspiSvc = btemp;
        }
    }

    /**
     * Validates the command arguments.
     *
     * @throws IllegalArgumentException If the validation of any argument fails.
     */
    @Override
    public void validate() throws IllegalArgumentException
    {
        // validate arguments common to all
        super.validate(false, false);

        // At least one of reinstall, issuer, keystore file or SSPI user must be given, or there is
        // nothing to configure.
        if (!this.reinstallSspiSvc && this.issuer == null && this.keyStoreFile == null && this.sspiUser == null)
        {
            throw new IllegalArgumentException(ConfigureRIATCmd.getString("invalid-config-sts"));
        }

        // SSPI
        if ((this.sspiUser == null && this.sspiPassword == null && this.sspiDomain == null) ||
            this.sspiUser != null && this.sspiDomain != null)
        {
            // SSPI options are accepted only when none is given or when both user and domain are
            // given; a password alone, or a user without a domain, falls to the else branch.
            if (this.sspiUser != null)
            {
                // A password is requested only when a user is present.
                sspiPassword = getPassword(sspiPassword, "spn-password", false);
            }

            if (this.sspiPort != null)
            {
                // A non-numeric port throws NumberFormatException, which is itself an
                // IllegalArgumentException.
                int port = Integer.parseInt(this.sspiPort);
                // Accepted range is 12000 to 60000 inclusive; for example 11999 is rejected before
                // any availability check.
                if (port < 12000 || port > 60000)
                {
                    throw new IllegalArgumentException(ConfigureRIATCmd.getString("invalid-sspi-port-range"));
                }
                else if (Utils.isPortInUse(port))
                {
                    throw new IllegalArgumentException(ConfigureRIATCmd.getString("invalid-sspi-port"));
                }
            }
        }
        else
        {
            // Partial SSPI settings, such as a domain without a user, end up here.
            throw new IllegalArgumentException(ConfigureRIATCmd.getString("invalid-spn-arguments"));
        }
    }

    /**
     * Add supported command line options.
     */
    @Override
    public void addOptions()
    {
        // add arguments common to all
        super.addOptions();

        this.issuerOpt = this.parser.addStringOption("issuer-uri");

        this.sspiUserOpt = this.parser.addStringOption("sspi-user");
        this.sspiPasswordOpt = this.parser.addStringOption("sspi-password");
        this.sspiDomainOpt = this.parser.addStringOption("sspi-domain");
        this.sspiPortOpt = this.parser.addStringOption("sspi-port");
        this.reinstallSspiSvcOpt = this.parser.addBooleanOption("reinstall-sspisvc");
    }

    /**
     * Returns STS issuer.
     *
     * @return issuer
     */
    public String getIssuer()
    {
        return this.issuer;
    }

    /**
     * Sets STS issuer.
     *
     * @param issuer
     */
    public void setIssuer(String issuer)
    {
        this.issuer = issuer;
    }

    /**
     * Returns spn user
     *
     * @return spnUser
     */
    public String getSspiUser()
    {
        return this.sspiUser;
    }

    /**
     * Sets spn user
     *
     * @param spnUser
     */
    public void setSspiUser(String spnUser)
    {
        this.sspiUser = spnUser;
    }

    /**
     * Returns spn user password. Returns a copy of spnPassword argument.
     *
     * @return spnPassword
     */
    public char[] getSspiPassword()
    {
        return copy(this.sspiPassword);
    }

    /**
     * Sets spn user password.
     *
     * @param spnPassword
     */
    public void setSspiPassword(char[] spnPassword)
    {
        // Stores a copy so the caller may clear its own array afterward.
        this.sspiPassword = copy(spnPassword);
    }

    /**
     * Returns spn user domain
     *
     * @return spnDomain
     */
    public String getSspiDomain()
    {
        return this.sspiDomain;
    }

    /**
     * Sets spn user domain
     *
     * @param spnDomain
     */
    public void setSspiDomain(String spnDomain)
    {
        this.sspiDomain = spnDomain;
    }

    /**
     * @return the sspiPort
     */
    public String getSspiPort()
    {
        return sspiPort;
    }

    /**
     * @param sspiPort the sspiPort to set
     */
    public void setSspiPort(String sspiPort)
    {
        this.sspiPort = sspiPort;
    }

    /**
     * @return the reinstallSspiSvc
     */
    public boolean isReinstallSspiSvc()
    {
        return reinstallSspiSvc;
    }

    /**
     * @param reinstallSspiSvc the reinstallSspiSvc to set
     */
    public void setReinstallSspiSvc(boolean reinstallSspiSvc)
    {
        this.reinstallSspiSvc = reinstallSspiSvc;
    }

}
