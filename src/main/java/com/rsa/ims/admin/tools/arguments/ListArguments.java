/*
 * Holds the list command's two options: a flag for printing IDs only and a comma-separated list of
 * identity source types. addOptions must register both options on the parser before parse reads
 * them. validate then turns the type string into a set of integers that filterIdentitySources
 * matches against each source's type, with an empty set meaning no filtering.
 */
package com.rsa.ims.admin.tools.arguments;

import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.admin.data.IdentitySourceTypes;
import com.rsa.admin.idsrc.action.ArgumentsBase;

import jargs.gnu.CmdLineParser;

import java.util.Collection;
import java.util.HashSet;

import org.apache.commons.lang.StringUtils;

public class ListArguments extends ArgumentsBase
{
    /**
     * Static, so one registration is shared by every instance and the most recent addOptions call
     * wins.
     */
    private static CmdLineParser.Option idListingOnlyOpt;
    private static CmdLineParser.Option listTypesOpt;

    private boolean idListingOnly;
    private String listTypesString;
    private final Collection<Integer> listTypesFilter = new HashSet<Integer>();

    /**
     *
     * @param parser
     *            The command line parser.
     * @param interactive
     *            true if the user will be prompted for arguments.
     */
    public ListArguments(CmdLineParser parser, boolean interactive)
    {
        super(parser, interactive);
    }

    @Override
    public void parse() throws IllegalArgumentException
    {
        // Defaults give false and an empty string when the options are absent.
        idListingOnly = (Boolean) getParser().getOptionValue(idListingOnlyOpt, false);
        listTypesString = (String) getParser().getOptionValue(listTypesOpt, "");
    }

    @Override
    public void validate() throws IllegalArgumentException
    {
        // A blank string skips parsing and leaves the filter empty, which lets every source
        // through.
        if (StringUtils.isNotBlank(listTypesString))
        {
            // Parts are not trimmed, so "3, 10" fails because " 10" throws NumberFormatException.
            final String[] types = listTypesString.split(",");
            for (final String type : types)
            {
                try
                {
                    final int iType = Integer.parseInt(type);
                    if (IdentitySourceTypes.isValid(iType))
                    {
                        // Kept in a HashSet, so "3,3" is the same filter as "3".
                        listTypesFilter.add(iType);
                        // The continue skips the throw; non-numeric parts and numbers rejected by
                        // IdentitySourceTypes both reach the same error.
                        continue;
                    }
                }
                catch (final NumberFormatException e)
                {
                }
                throw new IllegalArgumentException(type + " is not a valid identity source type for --"
                        + listTypesOpt.longForm());
            }
        }
    }

    public static void addOptions(CmdLineParser parser)
    {
        idListingOnlyOpt = parser.addBooleanOption("id-listing-only");
        listTypesOpt = parser.addStringOption("list-types");
    }

    public boolean idListingOnly()
    {
        return idListingOnly;
    }

    public boolean filterIdentitySources(IdentitySourceDTO ids)
    {
        // The int type is boxed for the lookup in the Integer set.
        return listTypesFilter.isEmpty() || listTypesFilter.contains(ids.getSrcType());
    }
}
