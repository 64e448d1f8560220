/*
 * Discovers directory domains through native calls on Windows, compares them with existing
 * identity sources of source type 0, and adds the domains not yet configured. execute drives the
 * sequence: platform check, admin login and helper loading, native discovery, then a
 * case-insensitive domain comparison in both directions. Existing GSSAPI sources that were not
 * found again are only listed. New ones are either printed (simulate) or added one by one, with
 * the default Kerberos realm's source first. buildLdapUrl supplies connection URLs, and nativeLog
 * with toLevel maps integer log levels onto the tool's logging.
 */
package com.rsa.riat.tools.is;

import com.rsa.admin.AddIdentitySourceCommand;
import com.rsa.admin.GetIdentitySourcesCommand;
import com.rsa.admin.LookupIdentitySourceCommand;
import com.rsa.admin.SearchRealmsCommand;
import com.rsa.admin.UpdateRealmCommand;
import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.admin.data.RealmDTO;
import com.rsa.admin.data.RealmModificationDTO;
import com.rsa.admin.util.IdentitySourceUtils;
import com.rsa.command.CommandException;
import com.rsa.common.search.Filter;
import com.rsa.ims.logging.Level;
import com.rsa.ldapslotmgt.ConnectionInfoDTO;
import com.rsa.registry.GetHomeInstanceCommand;
import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.OS;
import com.rsa.riat.tools.internal.IdentitySourceInfo;
import com.rsa.riat.tools.internal.Utils;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscoverIdentitySources extends AbstractIdentitySourceAction
{

    private static final String     DEFAULT_DOMAIN = "ims.default.ad.domain";

    @Override
    public void execute() throws CLUExitException
    {
        // On any other platform the action only reports and returns normally, without an error
        // exit code.
        if (OS.getOs() != OS.WINDOWS)
        {
            info("is-platform");
            return;
        }

        info("discover-is");

        // Login and helper loading run before discovery and before every admin command that
        // follows.
        Utils.login(arguments.getAdmin(), arguments.getAdminPassword());
        Utils.loadIsHelper(arguments.getLibDir(), true);

        String[] domains = null;
        String domainsArg = arguments.getDomains();
        if (domainsArg != null)
        {
            // The pattern also trims spaces around commas, so "a.com , b.com" becomes ["a.com",
            // "b.com"]; with no domains argument, null is passed to discovery.
            domains = domainsArg.split("\\s*,\\s*");
        }

        IdentitySourceInfo[] discoveredISS = getIdentitySources(domains, isVerbose());
        // A null or empty discovery result ends the action with the discovery error exit code
        // before any existing source is read.
        if ((discoveredISS == null) || (discoveredISS.length < 1))
        {

            throw new CLUExitException(ConfigureRIATCmd.format("no-is"), null, CLUExitCodes.DISCOVER_IDENTITY_SOURCES_ERROR);
        }

        info("retrieve-is");
        try
        {
            IdentitySourceDTO[] existingISS = getExistingIdentitySources();

            // existing sources that were not discovered again are only reported
            IdentitySourceInfo[] addISS = getNewIdentitySources(existingISS, discoveredISS);
            IdentitySourceDTO[] removeISS = getRemovedIdentitySources(existingISS, discoveredISS);

            if (removeISS.length > 0)
            {
                print(removeISS);
            }

            // The reverse DNS check runs before the simulate branch, so a simulated run performs
            // it too.
            Utils.checkHostsForDnsReverseMapping(addISS);

            // Simulation returns here, before any source is written; the removal list has already
            // been printed above.
            if (arguments.isSimulate())
            {
                print(addISS);
                return;
            }

            if (addISS.length < 1)
            {
                info("no-new-is");
                return;
            }

            // The second argument passes force as false to the native domain lookup; the result
            // also becomes the tool's default realm argument.
            String defaultRealm = getDomain(isVerbose(), false);
            arguments.setDefaultRealm(defaultRealm);
            verbose("Default kerberos realm: " + defaultRealm);
            installInfo("Default kerberos realm: " + defaultRealm);

            // add the default realm's identity source first
            int addedIS = add(reorderIdentitySourceInfos(addISS, defaultRealm));

            // No source added counts as failure, while a partial result only warns, so at least
            // one success is needed to continue.
            if (addedIS < 1)
            {
                throw new CLUExitException(ConfigureRIATCmd.format("discover-is-failed"), null, CLUExitCodes.DISCOVER_IDENTITY_SOURCES_ERROR);
            }

            if (addedIS < addISS.length)
            {
                warn("discover-is-add-no-connectivity-warning");
            }

            installInfo(printKrb5ConfFile());
        }
        catch (CommandException e)
        {
            // Both handlers build the same message and exit code and pass the exception's cause,
            // not the exception itself, as the cause.
            throw new CLUExitException(ConfigureRIATCmd.format("discover-is-failed", e.getLocalizedMessage()), e.getCause(), CLUExitCodes.IDENTITY_SOURCE_DISCOVERY_ERROR);
        }
        catch (Exception e)
        {
            throw new CLUExitException(ConfigureRIATCmd.format("discover-is-failed", e.getLocalizedMessage()), e.getCause(), CLUExitCodes.IDENTITY_SOURCE_DISCOVERY_ERROR);
        }
    }

    /**
     * Swaps the entry whose domain matches defaultRealm (ignoring case) with the first one; e.g.
     * [a, b, c] with default c gives [c, b, a]. With no match index stays 0 and the order is
     * unchanged; with several matches the last wins. The array must hold at least one entry, which
     * execute ensures.
     */
    private IdentitySourceInfo[] reorderIdentitySourceInfos(IdentitySourceInfo[] identitySources, String defaultRealm)
    {
        IdentitySourceInfo[] reordered = new IdentitySourceInfo[identitySources.length];
        // position of the default realm's entry, swapped with the first one
        int index = 0;
        for (int i = 0; i < identitySources.length; i++)
        {
            if (identitySources[i].getDomain().equalsIgnoreCase(defaultRealm))
            {
                index = i;
            }
            reordered[i] = identitySources[i];
        }
        reordered[0] = identitySources[index];
        reordered[index] = identitySources[0];

        return reordered;
    }

    private IdentitySourceDTO[] getExistingIdentitySources() throws CommandException
    {
        GetIdentitySourcesCommand gisc = new GetIdentitySourcesCommand();
        gisc.execute();

        List<IdentitySourceDTO> result = new ArrayList<IdentitySourceDTO>();
        for (IdentitySourceDTO is : gisc.getIdentitySources())
        {
            int type = is.getSrcType();
            // Only sources of type 0 are kept, the same type whose template addIdentitySource
            // reads.
            if (type == 0)
                result.add(is);
        }

        return result.toArray(new IdentitySourceDTO[result.size()]);
    }

    /**
     * Fetches one source by GUID, which returns the connection information the list call is not
     * relied on for.
     */
    private IdentitySourceDTO lookupIdentitySource(String guid) throws CommandException
    {
        LookupIdentitySourceCommand lookup = new LookupIdentitySourceCommand();
        lookup.setGuid(guid);
        lookup.execute();
        return lookup.getIdentitySource();

    }

    /**
     * Returns discovered entries whose domain, lowercased, matches no existing domain; existing
     * sources without a domain name are ignored, and duplicates among discovered entries are all
     * kept.
     */
    private IdentitySourceInfo[] getNewIdentitySources(IdentitySourceDTO[] existing, IdentitySourceInfo[] discovered)
    {
        List<IdentitySourceInfo> list = new ArrayList<IdentitySourceInfo>();
        Map<String, IdentitySourceDTO> domainMap = new HashMap<String, IdentitySourceDTO>();

        for (IdentitySourceDTO existingIS : existing)
        {
            if (existingIS.getDomainName() != null)
            {
                domainMap.put(existingIS.getDomainName().toLowerCase(), existingIS);
            }
        }

        for (IdentitySourceInfo newIS : discovered)
        {
            if (!domainMap.containsKey(newIS.getDomain().toLowerCase()))
            {
                list.add(newIS);
            }
        }

        return list.toArray(new IdentitySourceInfo[0]);
    }

    /**
     * Makes one lookup command per existing source to read its connection information, so the cost
     * grows with the number of configured sources.
     */
    private IdentitySourceDTO[] getRemovedIdentitySources(IdentitySourceDTO[] existing, IdentitySourceInfo[] discovered) throws CommandException
    {
        List<IdentitySourceDTO> list = new ArrayList<IdentitySourceDTO>();

        Map<String, IdentitySourceInfo> domainMap = new HashMap<String, IdentitySourceInfo>();

        for (IdentitySourceInfo newIS : discovered)
        {
            domainMap.put(newIS.getDomain().toLowerCase(), newIS);
        }

        for (IdentitySourceDTO existingIS : existing)
        {
            IdentitySourceDTO existingISWithConnInfo = lookupIdentitySource(existingIS.getGuid());

            // Only the first connection info decides whether the source uses GSSAPI.
            ConnectionInfoDTO connectionInfo = existingISWithConnInfo.getConnectionInfos()[0];

            // only add if it uses gssapi
            if (connectionInfo.isGssApiSupported() && !domainMap.containsKey(existingIS.getDomainName().toLowerCase()))
            {
                list.add(existingIS);
            }
        }

        return list.toArray(new IdentitySourceDTO[0]);
    }

    private void print(IdentitySourceInfo[] iss)
    {
        info("is-simulate");
        for (IdentitySourceInfo is : iss)
        {
            info("is-add", is.getDomain(), is.getAlias(), is.getPrimary(), is.getBackup(), is.getBaseDN());
        }
    }

    private void print(IdentitySourceDTO[] iss)
    {
        info("is-remove");
        for (IdentitySourceDTO is : iss)
        {
            info("is-remove-args", is.getDomainName(), is.getAlias(), is.getPrincipalBaseDN());
        }
    }

    /**
     * Returns how many sources were added. A failure on one source is logged and warned about and
     * the loop continues, except when exactly one source was passed, in which case the exception
     * goes up to execute.
     */
    private int add(IdentitySourceInfo[] iss) throws CommandException, CertificateException
    {
        int identitySourceSize = iss.length;
        int addISCount = 0;

        for (IdentitySourceInfo is : iss)
        {
            try
            {
                info("is-add", is.getDomain(), is.getAlias(), is.getPrimary(), is.getBackup(), is.getBaseDN());

                Certificate[] certs = convertCertificate(is.getCaCerts());

                String isGuid = addIdentitySource(is, certs);

                verbose("Added Identity Source  " + is.getDomain() + isGuid);

                addISCount++;
            }
            catch (CommandException e)
            {
                if (identitySourceSize == 1)
                    throw e;
                verbose("Error adding identity source for: " + is.getDomain(), e);
                warn("discover-is-add-no-connectivity-warning");
            }
            catch (CertificateException e)
            {
                if (identitySourceSize == 1)
                    throw e;
                verbose("Error adding identity source for: " + is.getDomain(), e);
                warn("discover-is-add-certificate-warning");
            }
        }

        return addISCount;
    }

    /**
     * Parses each byte array as an X.509 certificate in list order; a null or empty list yields an
     * empty array, and one unparsable entry throws, which fails the whole source in add.
     */
    private Certificate[] convertCertificate(List<byte[]> caCerts) throws CertificateException
    {
        if ((caCerts == null) || (caCerts.size() < 1))
        {
            verbose("No certificates to add for domain.");
            return new Certificate[] {};
        }

        verbose("Converting certificates: " + caCerts.size());

        Certificate[] certificates = new Certificate[caCerts.size()];
        int count = 0;
        for (byte[] cacert : caCerts)
        {
            ByteArrayInputStream bis = new ByteArrayInputStream(cacert);
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            Certificate cert = certFactory.generateCertificate(bis);
            certificates[count] = cert;
            count++;
        }

        return certificates;
    }

    /**
     * Builds a connection with the home instance GUID, GSSAPI enabled and primary plus optional
     * backup URLs, then fills the type 0 template and returns the GUID of the new source.
     */
    private String addIdentitySource(IdentitySourceInfo is, Certificate[] ldapCerts) throws CommandException
    {
        GetHomeInstanceCommand instanceCommand = new GetHomeInstanceCommand();
        instanceCommand.execute();

        ConnectionInfoDTO connectionInfo = new ConnectionInfoDTO();

        connectionInfo.setPrimaryLdapUrl(buildLdapUrl(is.getPrimary(), is.isClear(), is.getPrimaryIsGC()));
        if (is.getBackup() != null)
        {
            connectionInfo.setSecondaryLdapUrl(buildLdapUrl(is.getBackup(), is.isClear(), is.getBackupIsGC()));
        }

        connectionInfo.setInstanceGuid(instanceCommand.getGuid());
        connectionInfo.setGssApiSupported(true);

        // An empty certificate array leaves the LDAP certificate unset rather than setting an
        // empty one.
        if ((ldapCerts != null) && (ldapCerts.length > 0))
        {
            connectionInfo.setLdapCertificate(ldapCerts);
        }

        IdentitySourceDTO isDTO = IdentitySourceUtils.readIdentitySourceTemplate(0);
        isDTO.setName(is.getDomain());
        isDTO.setAlias(is.getAlias());
        isDTO.setDomainName(is.getDomain());
        // The discovered base DN serves as both group and principal base DN.
        isDTO.setGroupBaseDN(is.getBaseDN());
        isDTO.setPrincipalBaseDN(is.getBaseDN());
        // Schema checking and validation are turned off, so unreachable servers do not stop the
        // add at this stage.
        isDTO.setSkipValidation(true);
        isDTO.setCheckSchema(false);
        isDTO.setConnectionInfoIncluded(true);
        isDTO.setConnectionInfos(new ConnectionInfoDTO[] { connectionInfo });

        AddIdentitySourceCommand isCommand = new AddIdentitySourceCommand();
        isCommand.setIdentitySource(isDTO);
        isCommand.execute();

        return isCommand.getGuid();
    }

    public static String buildLdapUrl(String host, boolean clear, boolean gc)
    {
        if (clear)
        {
            return "ldap://" + host + (gc ? ":3268" : ":389");
        }
        else
        {
            return "ldaps://" + host +
                    (gc ? ":3269" : ":636");
        }
    }

    /**
     * Links the given source to the top-level security domain of the first realm returned by an
     * unfiltered search limited to one result; an empty result makes realms[0] throw.
     */
    private void linkIdentitySourceToRealm(String isGuid, String domain) throws CommandException
    {
        info("is-link", domain);
        // get top level realm
        SearchRealmsCommand realmsCommand = new SearchRealmsCommand();
        realmsCommand.setFilter(Filter.empty());
        realmsCommand.setLimit(1);
        realmsCommand.execute();
        RealmDTO[] realms = realmsCommand.getRealms();

        RealmModificationDTO realmMod = new RealmModificationDTO();
        realmMod.setTopLevelDomain(realms[0].getTopLevelSecurityDomain());
        realmMod.setLinkIdentitySrc(new String[] { isGuid });

        UpdateRealmCommand updateCommand = new UpdateRealmCommand();
        updateCommand.setRealmModification(realmMod);
        updateCommand.execute();
    }

    /**
     * Implemented natively; domains may be null when no domains argument was given.
     */
    public static native IdentitySourceInfo[] getIdentitySources(String[] domains, boolean verbose);

    /**
     * Implemented natively; returns the default Kerberos realm used to order additions.
     */
    public static native String getDomain(boolean verbose, boolean force);

    /**
     * Every message goes to the action log; in verbose mode levels above 2 (info and verbose) also
     * go to standard output and levels 0 to 2 go to standard error.
     */
    public static void nativeLog(int level, String msg)
    {
        Level imsLevel = toLevel(level);

        ConfigureRIATCmd.actionLog(imsLevel, msg);

        if (ConfigureRIATCmd.isVerbose())
        {
            if (level > 2)
            {
                System.out.println(msg);
            }
            else
            {
                System.err.println(msg);
            }

        }
    }

    /**
     * Levels 0 to 3 map to fatal, error, warn and info; any other value, including negatives, maps
     * to verbose.
     */
    private static Level toLevel(int level)
    {
        switch (level)
        {
            case 0:
                return Level.FATAL;
            case 1:
                return Level.ERROR;
            case 2:
                return Level.WARN;
            case 3:
                return Level.INFO;
            default:
                return Level.VERBOSE;
        }
    }
}
