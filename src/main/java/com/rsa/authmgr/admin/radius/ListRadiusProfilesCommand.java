/*
 * Lists the RADIUS profiles of one security domain, narrowed by a search Filter and capped by a
 * record limit. The domain is held as a string and only validated with RadiusValidators and parsed
 * to a GUID inside the nested Executive. Executive stores the admin bean's list as an array in
 * dto, and copyResult moves that array from the executed instance onto this one. The dto property
 * is listed as hidden for XML serialization, while the deprecated getDto/setDto read and write the
 * same array as getRadiusProfiles/setRadiusProfiles.
 */
package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.admin.radius.data.RadiusProfileDTO;
import com.rsa.authmgr.admin.radius.data.validator.RadiusValidators;
import com.rsa.authmgr.internal.admin.radius.RadiusProfileAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.webservice.encoding.XMLSerializerHiddenProperties;

import java.util.List;

/**
 * List RADIUS Profiles Command.
 */
@XMLSerializerHiddenProperties(hiddenProperties = { "dto" })
public class ListRadiusProfilesCommand extends TargetableCommand {
    /**
     * Serial UID.
     */
    private static final long serialVersionUID = -3732387677402616043L;

    /**
     * Security Domain GUID.
     */
    private String securityDomain = null;

    /**
     * The filter used for the search.
     */
    private Filter filter = Filter.empty();

    /**
     * The maximum number of records to retrieve.
     */
    private int limit = 0;

    /**
     * List of {@link RadiusProfileDTO}.
     */
    private RadiusProfileDTO[] dto = null;

    @Override
    protected byte getCmdCategory() {
        // Category 66, as in the other RADIUS listing commands.
        return 66;
    }

    @Override
    protected byte getTxOption() {
        // Transaction option 0, matching ListRadiusClientsCommand.
        return 0;
    }

    @Override
    protected void performExecute(
    ) throws CommandException,SystemException {
        // Executive writes the result straight into this instance's dto field.
        Executive.execute(this);
    }

    public String getSecurityDomain() {
        return this.securityDomain;
    }

    public void setSecurityDomain(
        final String securityDomain
    ) {
        this.securityDomain = securityDomain;
    }
    
    public Filter getFilter() {
        return this.filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public int getLimit() {
        return this.limit;
    }

    public void setLimit(int aLimit) {
        this.limit = aLimit;
    }

    @Override
    protected void copyResult(final TargetableCommand tc) {
        final ListRadiusProfilesCommand result = (ListRadiusProfilesCommand)tc;
        // Copies the result reference only; the cast fails if tc is another command type.
        this.dto = result.getRadiusProfiles();
    }

    @Override
    protected boolean hasReturnResult() {
        // Declares that a result exists, which copyResult carries over.
        return true;
    }

    public RadiusProfileDTO[] getRadiusProfiles() {
        return this.dto;
    }

    public void setRadiusProfiles(final RadiusProfileDTO[] dto) {
        this.dto = dto;
    }

    @Deprecated
    public void setDto(final RadiusProfileDTO[] dto) {
        // Writes the same field as setRadiusProfiles, so either setter replaces the other's value.
        this.dto = dto;
    }

    @Deprecated
    public RadiusProfileDTO[] getDto() {
        // Returns the same array as getRadiusProfiles.
        return this.dto;
    }

    @Override
    public void reset() {
        // Clears the result and restores the empty filter; limit and securityDomain keep their
        // values.
        this.dto = null;
        filter = Filter.empty();
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // Ready only with a non-null securityDomain and a non-negative limit.
        if(securityDomain == null || (securityDomain != null && securityDomain.trim().length() < 0)  || limit < 0) {
            return false;
        }
        
        return true;        
    }

    /**
     * Executive is the inner class that does the actual work.
     */
    private static final class Executive {
        protected Executive() {
        }

        public static void execute(
            final ListRadiusProfilesCommand cmd
        ) throws InvalidArgumentException, InsufficientPrivilegeException {
            // Resolved by name on every run; a bean of another type fails the cast.
            final RadiusProfileAdministration admin = (RadiusProfileAdministration)ComponentUtils.getBean("RadiusProfileAdministration");

            try {
                // Checked before GUID.parse so an invalid string is rejected before the admin bean
                // is called.
                RadiusValidators.validateGUIDs(cmd.securityDomain);
                
                // The filter and limit fields go to the admin bean exactly as set on the command.
                final List<RadiusProfileDTO> tmp = admin.getRadiusProfiles(GUID.parse(cmd.securityDomain), cmd.filter, cmd.limit);
                // For two profiles, toArray fills this length-2 array in place; an empty list
                // keeps the zero-length array, so the result is never null after success.
                cmd.dto = new RadiusProfileDTO[tmp.size()];
                if(!tmp.isEmpty()) {
                    cmd.dto = tmp.toArray(cmd.dto);
                }                
            } catch(com.rsa.common.InsufficientPrivilegeException privException) {
                throw new InsufficientPrivilegeException(privException);
            } catch (com.rsa.common.InvalidArgumentException invExp) {
                throw new InvalidArgumentException(invExp);
            } catch (GUID.UnknownGUIDTypeException exp) {
                // Keeps the parse message, adds RADIUS_INVALID_GUIDS, and passes null as the third
                // argument.
                throw new InvalidArgumentException(exp.getMessage(),
                                                   "RADIUS_INVALID_GUIDS",
                                                   null);
            }
        }
    }
}
