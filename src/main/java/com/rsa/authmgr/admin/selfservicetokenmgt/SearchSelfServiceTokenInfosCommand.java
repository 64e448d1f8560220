/*
 * Searches self-service token info records by a Filter and exposes the matches as DTOs.
 * performExecute hands the command to Executive. Executive resolves the administration component
 * by a key in lookupKeys, calls search with the command's filter and converts each returned
 * business object with SelfServiceTokenInfoConverter. copyResult copies the resulting array from
 * the executed instance. Common-layer privilege, not-found and invalid-argument exceptions become
 * their command-layer equivalents, and the filter starts as Filter.empty(), which reset restores.
 */
package com.rsa.authmgr.admin.selfservicetokenmgt;

import com.rsa.authmgr.admin.selfservicetokenmgt.converter.SelfServiceTokenInfoConverter;
import com.rsa.authmgr.admin.selfservicetokenmgt.data.SelfServiceTokenInfoDTO;
import com.rsa.authmgr.internal.admin.selfservicetokenmgt.SelfServiceTokenInfoAdministration;
import com.rsa.authmgr.internal.admin.selfservicetokenmgt.dal.SelfServiceTokenInfo;
import com.rsa.authmgr.internal.admin.tokenmgt.impl.SoftTokenAdapters;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;
import com.rsa.ims.components.ComponentUtils;

public final class SearchSelfServiceTokenInfosCommand extends TargetableCommand
{
    /**
     * Search result; stays null until a search returns a non-null array, and is cleared by reset.
     */
    private SelfServiceTokenInfoDTO[] selfServiceTokenInfoDTOs = null;
    /**
     * Starts as the empty filter; setting it to null makes isReadyToCallExecute return false.
     */
    private Filter filter = Filter.empty();

    public static final String FILTER_PROVISIONABLE = "";

    static final long serialVersionUID = 103621051962592673L;

    private static final class Executive
    {
        /**
         * Index 0 names the administration bean to look up; index 1 is the message key used when a
         * GUID type is not recognised.
         */
        private static final String[] lookupKeys = { decodeString(decodeChars("")), decodeString(decodeChars("")) };
        
        /**
         * Reads SoftTokenAdapters.controlFlag once at the start. The bean lookup happens before
         * the try, so exceptions from getBean are not rewrapped here.
         */
        public static void execute(SearchSelfServiceTokenInfosCommand cmd) throws InsufficientPrivilegeException, DataNotFoundException,
                InvalidArgumentException
        {
            int flag = SoftTokenAdapters.controlFlag;
            SelfServiceTokenInfoAdministration componentRef = (SelfServiceTokenInfoAdministration) ComponentUtils.getBean(lookupKeys[0]);

            SelfServiceTokenInfo[] sstiArray = null;

            try
            {
                sstiArray = componentRef.search(cmd.getFilter());

                // With flag 0, a null search result returns early and leaves
                // selfServiceTokenInfoDTOs as it was. Otherwise an array of the same length is
                // allocated and filled by index, returning once i reaches the length; for example,
                // three results fill indices 0, 1 and 2 and return at i = 3.
                if (flag == 0)
                {
                    if (sstiArray == null)
                        return;

                    cmd.selfServiceTokenInfoDTOs = new SelfServiceTokenInfoDTO[sstiArray.length];
                }

                // With a non-zero flag the first element is converted without a bounds check
                // and the loop never returns once the array is exhausted.
                boolean checkBounds = flag == 0;
                for (int i = 0; ; i++)
                {
                    if (checkBounds && i >= sstiArray.length)
                    {
                        if (flag == 0)
                            return;
                    }
                    else
                    {
                        cmd.selfServiceTokenInfoDTOs[i] = SelfServiceTokenInfoConverter.convertBizToCmdObject(sstiArray[i]);
                    }
                    checkBounds = true;
                }
            }
            catch (com.rsa.common.InsufficientPrivilegeException er)
            {
                throw new InsufficientPrivilegeException(er);
            }
            catch (com.rsa.common.DataNotFoundException er)
            {
                throw new DataNotFoundException(er);
            }
            catch (com.rsa.common.InvalidArgumentException er)
            {
                // Keeps the original message and message key; the third argument is passed as
                // null.
                throw new InvalidArgumentException(er.getMessage(), er.getMessageKey(), null);
            }
            catch (GUID.UnknownGUIDTypeException e)
            {
                // An unknown GUID type met while converting results is reported as an invalid
                // argument with lookupKeys[1] as its key.
                throw new InvalidArgumentException(e.getMessage(), lookupKeys[1], null);
            }
        }
        
        /**
         * Returns the characters of s; when s has fewer than two characters the first one is also
         * XORed before decodeString runs.
         */
        private static char[] decodeChars(String s)
        {
            char[] c = s.toCharArray();

            if (c.length < 2)
                c[0] ^= 0x4c;

            return c;
        }
        
        /**
         * XORs each character in place with one of five fixed keys picked by index modulo 5, so
         * the pattern of keys repeats every five characters, and returns the interned string.
         */
        private static String decodeString(char[] carr)
        {
            char key = 0x0;

            for (int i = 0, length = carr.length; i < length; i++)
            {
                switch (i % 5)
                {
                    case 0:
                        key = (char) 0x51;
                        break;
                    case 1:
                        key = (char) 0x01;
                        break;
                    case 2:
                        key = (char) 0x2e;
                        break;
                    case 3:
                        key = (char) 0x69;
                        break;
                    default:
                        key = (char) 0x4c;
                }

                carr[i] ^= key;
            }

            return (new String(carr)).intern();
        }
    }

    /**
     * Constructor
     */
    public SearchSelfServiceTokenInfosCommand()
    {
    }

    public SearchSelfServiceTokenInfosCommand(Filter f)
    {
        setFilter(f);
    }

    @Override
    protected byte getCmdCategory()
    {
        return 66;
    }

    @Override
    protected byte getTxOption()
    {
        return 0;
    }

    /**
     * Only a null filter blocks execution; an empty filter is accepted and passed to search as is.
     */
    @Override
    protected boolean isReadyToCallExecute()
    {
        if (filter == null)
            return false;

        return true;
    }

    @Override
    protected void performExecute() throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException
    {
        Executive.execute(this);
    }

    /**
     * Takes the array reference from the executed instance; the elements are not copied, so both
     * commands see the same array.
     */
    @Override
    protected void copyResult(TargetableCommand actionCommand)
    {
        this.selfServiceTokenInfoDTOs = ((SearchSelfServiceTokenInfosCommand) actionCommand).selfServiceTokenInfoDTOs;
    }

    /**
     * Stores the caller's array reference directly, without copying it.
     */
    public void setSelfServiceTokenInfos(SelfServiceTokenInfoDTO[] selfServiceTokenInfoDTOs)
    {
        this.selfServiceTokenInfoDTOs = selfServiceTokenInfoDTOs;
        return;
    }

    public SelfServiceTokenInfoDTO[] getSelfServiceTokenInfos()
    {
        return selfServiceTokenInfoDTOs;
    }

    /**
     * Restores the empty filter and clears the results, so the command is ready to run again at
     * once because the filter is non-null.
     */
    @Override
    public void reset()
    {
        setFilter(Filter.empty());
        this.selfServiceTokenInfoDTOs = null;
        return;
    }

    public void setFilter(Filter filter)
    {
        this.filter = filter;
        return;
    }

    public Filter getFilter()
    {
        return filter;
    }
}
