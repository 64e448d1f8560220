/*
 * Validates a set of LDAP connection-info DTOs and tests them against the directory, storing one
 * result object per tested connection on the command. doValidate checks the inputs. performExecute
 * hands the command to the nested Executive. Executive converts the DTOs to business
 * ConnectionInfo objects and, when a slot name is given, copies stored passwords from that slot
 * into them. It then calls SlotAdministration.testConnection and writes the converted results back
 * through setTestResults. Callers set the inputs, run execute, then read getTestResults.
 */
package com.rsa.ldapslotmgt;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ValidationException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.ldapslotmgt.ConnectionInfo;
import com.rsa.ims.ldapslotmgt.SlotAdministration;

import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * This command tests a collection of <code>ConnectionInfo</code> objects.
 */
public class TestConnectionInfoCommand extends TargetableCommand
{
    private static final long serialVersionUID = -8377539658591106124L;
    /**
     * Input array; doValidate rejects a null array and records a failure for each null element.
     */
    private ConnectionInfoDTO[] connectionInfos;
    /**
     * Name of an existing slot whose stored passwords fill in connection infos that carry none;
     * validation requires it when any non-GSSAPI entry has no password set.
     */
    private String slotNameForPasswordReuse;
    /**
     * Passed to testConnection together with the converted connection infos and the auto-discover
     * flag.
     */
    private String sslSocketFactory;
    /**
     * Output written by Executive after a test; null before execution and after reset.
     */
    private TestResultDTO[] testResults;
    private boolean autoDiscover;
    /**
     * Checked only by doValidate, which requires it when an entry tests GSSAPI support.
     */
    private String domainName;

    public boolean getAutoDiscover()
    {
        return autoDiscover;
    }

    public void setAutoDiscover(boolean autoDiscover)
    {
        this.autoDiscover = autoDiscover;
    }

    public void execute() throws CommandException, SystemException
    {
        super.execute();
    }

    public void execute(CommandTarget ct) throws CommandException, SystemException
    {
        super.execute(ct);
    }

    @Override
    protected void performExecute() throws CommandException, SystemException
    {
        // The nested Executive does the work, reading inputs from this command and writing the
        // results back to it.
        Executive.performExecute(this);
    }

    @Override
    public void reset()
    {
        // Clears inputs and results so the same command instance can be filled and executed again.
        testResults = null;
        connectionInfos = null;
        slotNameForPasswordReuse = null;
        sslSocketFactory = null;
        autoDiscover = false;
    }

    @Override
    protected void doValidate() throws ValidationException
    {
        // Failures are keyed by field name, so a repeated failure replaces the earlier one: two
        // entries with blank InstanceGuid yield a single InstanceGuid failure.
        Map<String, String> failuresMap = new Hashtable<String, String>();
        if (this.connectionInfos != null)
        {
            for (ConnectionInfoDTO info : connectionInfos)
            {
                if (info == null)
                {
                    failuresMap.put("ConnectionInfo",
                            "connectionInfo array element is null");
                    // A null element cannot be checked further without dereferencing it, so the
                    // loop moves to the next element.
                    continue;
                }

                if (StringUtils.isBlank(info.getInstanceGuid()))
                {
                    failuresMap.put("InstanceGuid",
                            "InstanceGuid for the connection info is not provided");
                }

                if (StringUtils.isBlank(info.getPrimaryLdapUrl()))
                {
                    failuresMap.put("PrimaryLdapUrl",
                            "PrimaryLdapUrl for the connection info is required");
                }

                // GSSAPI entries skip the password rules and instead need a one-element array and
                // a domain name, e.g. an array of two with GSSAPI on the first fails with a
                // ConnectionInfo failure.
                if (info.isGssApiSupported())
                {
                    if (this.connectionInfos.length != 1)
                    {
                        failuresMap.put("ConnectionInfo",
                                "If testing GSSAPI support, the connection info array can only be 1.");
                    }

                    if (StringUtils.isBlank(domainName))
                    {
                        failuresMap.put("DomainName",
                                "If testing GSSAPI support, DomainName is required.");

                    }
                }
                else if (!info.isPasswordSet())
                {
                    // Only a non-GSSAPI entry without a password reaches here; its password must
                    // come from the named slot.
                    if (StringUtils.isBlank(slotNameForPasswordReuse))
                    {
                        failuresMap.put("SlotNameForPasswordReuse",
                                "If password is not set SlotNameForPasswordReuse is required.");
                    }
                }
            }
        }
        else
        {
            // A missing array is reported under its own key, and no per-element checks run.
            failuresMap.put("ConnectionInfos",
                    "connectionInfo is not provided");
        }

        if (!failuresMap.isEmpty())
        {
            // All collected failures are reported together in one exception as name-value pairs.
            throw new ValidationException(NameValuePair.fromMap(failuresMap));
        }
    }

    public ConnectionInfoDTO[] getConnectionInfos()
    {
        return connectionInfos;
    }

    public void setConnectionInfos(ConnectionInfoDTO[] connectionInfos)
    {
        this.connectionInfos = connectionInfos;
    }

    public TestResultDTO[] getTestResults()
    {
        return testResults;
    }

    public void setTestResults(TestResultDTO[] testResults)
    {
        this.testResults = testResults;
    }

    public String getSlotNameForPasswordReuse()
    {
        return slotNameForPasswordReuse;
    }

    public void setSlotNameForPasswordReuse(String slotNameForPasswordReuse)
    {
        this.slotNameForPasswordReuse = slotNameForPasswordReuse;
    }

    public String getSslSocketFactory()
    {
        return sslSocketFactory;
    }

    public void setSslSocketFactory(String sslSocketFactory)
    {
        this.sslSocketFactory = sslSocketFactory;
    }

    public void setDomainName(String domainName)
    {
        this.domainName = domainName;
    }

    public String getDomainName()
    {
        return domainName;
    }

    private static final class Executive
    {
        private Executive()
        {
            super();
        }

        public static void performExecute(TestConnectionInfoCommand cmd)
                throws CommandException, SystemException
        {
            // The slot service is fetched by bean name on each execution.
            SlotAdministration slotAdmin = (SlotAdministration) ComponentUtils
                    .getBean("SlotAdministration");
            try
            {
                // Conversion comes first because password reuse below changes these business
                // objects, not the DTOs.
                ConnectionInfo[] bizConnectionInfos = Converter.convertForUpdate(cmd
                        .getConnectionInfos());

                // Without a slot name the infos are tested with whatever passwords conversion
                // produced.
                if (!StringUtils.isBlank(cmd.getSlotNameForPasswordReuse()))
                {
                    reusePasswordsFromExistingSlots(slotAdmin, bizConnectionInfos, cmd);
                }

                // Service results are converted back to DTOs and stored on the command for the
                // caller.
                cmd.setTestResults(Converter.convert(slotAdmin.testConnection(
                        bizConnectionInfos, cmd.getSslSocketFactory(), cmd.getAutoDiscover())));

            }
            catch (InvalidArgumentException e)
            {
                // Exceptions from the common layer are rethrown as their command-layer
                // equivalents.
                throw new com.rsa.command.exception.InvalidArgumentException(e);
            }
            catch (GUID.UnknownGUIDTypeException e)
            {
                // An unrecognised GUID is reported as an invalid argument under the key
                // INVALID_GUID.
                throw new com.rsa.command.exception.InvalidArgumentException(e
                        .getMessage(), "INVALID_GUID");
            }
            catch (InsufficientPrivilegeException e)
            {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
            }
            catch (com.rsa.common.DataNotFoundException e)
            {
                throw new com.rsa.command.exception.DataNotFoundException(e);
            }
        }

        private static void reusePasswordsFromExistingSlots(SlotAdministration slotAdmin,
                ConnectionInfo[] infosToTest, TestConnectionInfoCommand cmd)
                throws UnexpectedDataStoreException, InsufficientPrivilegeException,
                com.rsa.common.DataNotFoundException
        {
            // Stored infos for the named slot; an unknown slot's DataNotFoundException propagates
            // and is mapped in performExecute.
            ConnectionInfo[] existingInfos = slotAdmin.lookupConnectionInfo(cmd
                    .getSlotNameForPasswordReuse());

            for (ConnectionInfo infoToTest : infosToTest)
            {
                // Only infos flagged to ignore the password on update get a stored one; others
                // keep their own password.
                if (infoToTest.isIgnoringPasswordOnUpdate())
                {
                    infoToTest.setPassword(getPasswordForInstance(infoToTest.getInstanceGuid(),
                            existingInfos));
                }
            }
        }

        private static String getPasswordForInstance(String instanceGuid,
                ConnectionInfo[] infos)
        {
            // Linear search by instance GUID, where the first match wins: for GUID "a" against
            // stored infos [b, a, a], the password of the second entry is returned.
            for (ConnectionInfo info : infos)
            {
                if (instanceGuid.equals(info.getInstanceGuid()))
                {
                    return info.getPassword();
                }
            }
            // no matching instance: fall back to an empty password
            return "";
        }
    }
}
