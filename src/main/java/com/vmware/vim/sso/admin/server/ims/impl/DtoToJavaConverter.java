/*
 * Turns IMS principal and group DTOs into the admin API's PersonUser, SolutionUser and Group
 * values. Person users and groups find their domain by looking up the DTO's identity source GUID
 * in DomainLookup. Each gets a PrincipalId under the domain name and, when the domain has an
 * alias, a second one under that alias. Solution users are always placed in the system domain from
 * ServerConstants. Each single converter maps null to null, and each array converter maps null to
 * an empty set and otherwise collects the per-element results into a HashSet.
 */
package com.vmware.vim.sso.admin.server.ims.impl;

import com.rsa.admin.data.GroupDTO;
import com.rsa.admin.data.PrincipalDTO;
import com.rsa.riat.admin.data.SolutionDTO;
import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.admin.Group;
import com.vmware.vim.sso.admin.GroupDetails;
import com.vmware.vim.sso.admin.PersonDetails;
import com.vmware.vim.sso.admin.PersonUser;
import com.vmware.vim.sso.admin.SolutionDetails;
import com.vmware.vim.sso.admin.SolutionUser;
import com.vmware.vim.sso.admin.exception.DomainNotFoundException;
import com.vmware.vim.sso.admin.exception.ExceptionHolder;
import com.vmware.vim.sso.admin.exception.SystemException;
import com.vmware.vim.sso.admin.impl.util.ValidateUtil;
import com.vmware.vim.sso.admin.server.ims.impl.lookup.DomainLookup;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Converts various DTO objects returned from IMS to Java objects.
 */
public final class DtoToJavaConverter {

    /**
     * _serverInfo is used only for the solution users' domain name; _domains resolves identity
     * source GUIDs for persons and groups.
     */
    private final ServerConstants _serverInfo;
    private final DomainLookup _domains;

    public DtoToJavaConverter(ServerConstants serverInfo, DomainLookup domains) {
        assert serverInfo != null;
        assert domains != null;
        _serverInfo = serverInfo;
        _domains = domains;
    }

    public PersonUser toPersonUser(PrincipalDTO principalDTO) throws SystemException {

        PersonUser personUser = null;

        if (principalDTO != null) {

            String identitySourceGuid = principalDTO.getIdentitySourceGuid();
            // Throws ExceptionHolder if the GUID maps to no domain, which aborts the whole
            // conversion.
            DomainLookup.Domain userDomain = getDomainWrapError(identitySourceGuid);

            PrincipalId id = new PrincipalId(principalDTO.getUserID(), userDomain.getName());
            // Example: user jdoe in a domain named D with alias A gives the id (jdoe, D) and the
            // alias (jdoe, A); without a domain alias the alias is null.
            PrincipalId alias = (userDomain.getAlias() != null) ? new PrincipalId(principalDTO.getUserID(), userDomain.getAlias()) : null;

            PersonDetails.Builder details = new PersonDetails.Builder();
            details.setDescription(principalDTO.getIdSourceDescription());
            details.setEmailAddress(principalDTO.getEmail());
            details.setFirstName(principalDTO.getFirstName());
            details.setLastName(principalDTO.getLastName());

            // IMS returns whether the user is *enabled* so convert it to
            // whether it is disabled
            personUser = new PersonUser(id, alias, details.createPersonDetails(), !principalDTO.isEnabled(), principalDTO.isLockoutStatus());
        }

        return personUser;
    }

    /**
     * Wraps the checked DomainNotFoundException in ExceptionHolder. Since this method declares no
     * throws clause, ExceptionHolder must be unchecked, and it passes through the public
     * converters despite their SystemException-only signatures.
     */
    private DomainLookup.Domain getDomainWrapError(String identitySourceGuid) {
        DomainLookup.Domain userDomain;

        try {
            userDomain = _domains.getDomain(identitySourceGuid);
        } catch (DomainNotFoundException e) {
            throw new ExceptionHolder(e);
        }
        return userDomain;
    }

    public Set<PersonUser> toPersonUsers(PrincipalDTO[] principalDTO) throws SystemException {

        // Null input returns Collections.emptySet(), which is immutable, while non-null input
        // returns a mutable HashSet.
        Set<PersonUser> personUsers = Collections.emptySet();

        if (principalDTO != null) {
            // Sized to the input length. A null element adds a null member, and users that compare
            // equal are kept once, so the set can be smaller than the array.
            personUsers = new HashSet<PersonUser>(principalDTO.length);

            for (PrincipalDTO dto : principalDTO) {
                personUsers.add(toPersonUser(dto));
            }
        }

        return personUsers;
    }

    public SolutionUser toSolutionUser(SolutionDTO solutionDTO) throws SystemException {

        SolutionUser solutionUser = null;

        if (solutionDTO != null) {

            String description = solutionDTO.getDescription();
            // A null description selects the certificate-only SolutionDetails constructor; any
            // other value, including an empty string, is passed along.
            SolutionDetails details = (description != null) ? new SolutionDetails(solutionDTO.getCertificate(), description) : new SolutionDetails(solutionDTO.getCertificate());

            // No identity source lookup and no alias here, unlike persons and groups: the solution
            // ID is always paired with the system domain name.
            PrincipalId id = new PrincipalId(solutionDTO.getSolutionID(), _serverInfo.getSystemDomainName());

            // IMS sets the "enabled" flag of the principal while the Java Admin API uses a "disabled" flag
            // so negate the value stored in the DTO.
            solutionUser = new SolutionUser(id, details, !solutionDTO.isEnabled());
        }

        return solutionUser;
    }

    public Set<SolutionUser> toSolutionUsers(SolutionDTO[] solutionDTOs) throws SystemException {

        Set<SolutionUser> solutionUsers = Collections.emptySet();

        if (solutionDTOs != null) {
            // Same null-to-empty-set and duplicate handling as toPersonUsers.
            solutionUsers = new HashSet<SolutionUser>(solutionDTOs.length);

            for (SolutionDTO obj : solutionDTOs) {
                solutionUsers.add(toSolutionUser(obj));
            }
        }

        return solutionUsers;
    }

    public Group toGroup(GroupDTO groupDTO) throws SystemException {
        Group group = null;

        if (groupDTO != null) {

            String identitySourceGuid = groupDTO.getIdentitySourceGuid();
            DomainLookup.Domain groupDomain = getDomainWrapError(identitySourceGuid);

            PrincipalId id = new PrincipalId(groupDTO.getName(), groupDomain.getName());
            PrincipalId alias = (groupDomain.getAlias() != null) ? new PrincipalId(groupDTO.getName(), groupDomain.getAlias()) : null;

            String description = groupDTO.getIdSourceDescription();
            // Unlike toSolutionUser, any description that ValidateUtil.isEmpty reports as empty
            // falls back to GroupDetails with no description.
            GroupDetails details = ValidateUtil.isEmpty(description) ? new GroupDetails() : new GroupDetails(description);

            group = new Group(id, alias, details);
        }

        return group;
    }

    public Set<Group> toGroups(GroupDTO[] groupDTOs) throws SystemException {
        Set<Group> groups = Collections.emptySet();

        if (groupDTOs != null) {
            // Same null-to-empty-set and duplicate handling as toPersonUsers.
            groups = new HashSet<Group>(groupDTOs.length);

            for (GroupDTO dto : groupDTOs) {
                groups.add(toGroup(dto));
            }
        }

        return groups;
    }
}
