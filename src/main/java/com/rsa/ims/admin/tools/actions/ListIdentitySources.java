/*
 * Prints the external identity sources to standard output, either as bare GUIDs one per line or as
 * a multi-line block per source, depending on the parsed ListArguments. execute fetches every
 * source once through IdentitySourceUtils and turns any fetch failure into a CLUExitException
 * carrying the list-identity-sources exit code. It then hands the array to one of two listing
 * helpers. Both helpers apply the same type filter held by the arguments, so setArguments must run
 * before execute.
 */
package com.rsa.ims.admin.tools.actions;

import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.admin.util.IdentitySourceUtils;
import com.rsa.ims.admin.tools.arguments.ListArguments;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ldapslotmgt.ConnectionInfoDTO;
import com.rsa.tools.common.MessageUtils;
import com.rsa.tools.common.action.Arguments;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.OrderedAction;
import com.rsa.tools.common.action.exception.CLUExitException;

public class ListIdentitySources extends OrderedAction
{
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(ListIdentitySources.class);

    /**
     * Set only by setArguments through a cast, so passing an Arguments object that is not a
     * ListArguments fails there with a ClassCastException.
     */
    protected ListArguments arguments;

    @Override
    public void execute() throws CLUExitException
    {
        // In ID-only mode both the heading and the empty-list notice are suppressed, so the output
        // holds nothing but GUIDs.
        if (!arguments.idListingOnly())
        {
            System.out.format(MessageUtils.getString("external-is"));
        }

        IdentitySourceDTO[] isdtos;

        try
        {
            isdtos = IdentitySourceUtils.getExternalIdentitySources();
        }
        catch (Exception e)
        {
            TRACE_LOG.log(Level.ERROR, "Error retrieving identity sources", e);
            // The exception's localized message becomes the exit message and the original is kept
            // as the cause.
            throw new CLUExitException(e.getLocalizedMessage(), e, CLUExitCodes.LIST_IDENTITY_SOURCES_ERROR);
        }

        // A null result and an empty array are handled alike; in ID-only mode this branch prints
        // nothing at all.
        if (isdtos == null || isdtos.length == 0)
        {
            if (!arguments.idListingOnly())
            {
                System.out.format(MessageUtils.getString("no-external-is"));
            }
        }
        else if (arguments.idListingOnly())
        {
            idListing(isdtos);
        }
        else
        {
            fullListing(isdtos);
        }
    }

    private void idListing(IdentitySourceDTO[] isdtos)
    {
        for (IdentitySourceDTO ids : isdtos)
        {
            // With no --list-types filter every source passes; otherwise only sources whose type
            // was listed are printed.
            if (arguments.filterIdentitySources(ids))
            {
                System.out.println(ids.getGuid());
            }
        }
    }

    private void fullListing(IdentitySourceDTO[] isdtos)
    {
        for (IdentitySourceDTO ids : isdtos)
        {
            if (arguments.filterIdentitySources(ids))
            {
                System.out.format(MessageUtils.getString("list-name"), ids.getName());
                System.out.format(MessageUtils.getString("list-id"), ids.getGuid());
                printType(ids);
                // Connection infos may be null, in which case no URL lines appear; each entry
                // prints its primary and backup URL as a pair.
                if (ids.getConnectionInfos() != null)
                {
                    for (ConnectionInfoDTO info : ids.getConnectionInfos())
                    {
                        System.out.format(MessageUtils.getString("list-primary"), info.getPrimaryLdapUrl());
                        System.out.format(MessageUtils.getString("list-backup"), info.getSecondaryLdapUrl());
                    }
                }
                System.out.format(MessageUtils.getString("list-domain"), ids.getDomainName());
                // A null alias is printed as an empty string instead of the text "null".
                System.out.format(MessageUtils.getString("list-alias"), ids.getAlias() == null ? "" : ids.getAlias());
                // Base DNs are printed only for sources that are not internal and whose type is
                // not 5.
                if (!ids.isInternal() && ids.getSrcType() != 5)
                {
                    System.out.format(MessageUtils.getString("list-pdn"), ids.getPrincipalBaseDN());
                    System.out.format(MessageUtils.getString("list-gdn"), ids.getGroupBaseDN());
                }
                // The blank line separates one source's block from the next.
                System.out.println();
            }
        }
    }

    /**
     * Chooses the message key from the numeric type, for example type 3 prints "list-openldap";
     * any type without a case, such as 5, prints no type line.
     */
    private void printType(IdentitySourceDTO is)
    {
        switch (is.getSrcType())
        {
        case 0:
            System.out.format(MessageUtils.getString("list-ad"));
            break;

        case 3:
            System.out.format(MessageUtils.getString("list-openldap"));
            break;

        case 10:
            System.out.format(MessageUtils.getString("list-oracle"));
            break;

        case 11:
            System.out.format(MessageUtils.getString("list-sybase"));
            break;

        case 12:
            System.out.format(MessageUtils.getString("list-mssql"));
            break;

        case 15:
            System.out.format(MessageUtils.getString("list-hsql"));
            break;

        case 16:
            System.out.format(MessageUtils.getString("list-db2"));
            break;

        default:
        }
    }

    @Override
    public void setArguments(Arguments args)
    {
        arguments = (ListArguments) args;
    }
}
