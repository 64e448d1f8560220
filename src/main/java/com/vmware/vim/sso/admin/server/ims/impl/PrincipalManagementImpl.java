/*
 * Implements administration of local principals and search across all principals by turning each
 * call into commands run through a CommandExecutor. Most public methods first build a fresh
 * DomainLookup. They use it to map a PrincipalId's domain name to an identity-source GUID, fetch
 * DTOs through PrincipalDtoLookup, then build and run the command. Results go through a
 * DtoToJavaConverter tied to that same lookup. Command exceptions become API exceptions in execute
 * and executeAddUserCommand, and checked exceptions a command cannot raise are wrapped as
 * InternalError. Updates send the row version of the DTO just fetched.
 */
package com.vmware.vim.sso.admin.server.ims.impl;

import com.rsa.admin.AddGroupCommand;
import com.rsa.admin.AddPrincipalsCommand;
import com.rsa.admin.DeleteGroupCommand;
import com.rsa.admin.DeletePrincipalsCommand;
import com.rsa.admin.GetGroupParentsCommand;
import com.rsa.admin.GetPrincipalGroupsCommand;
import com.rsa.admin.GetPrincipalNestedGroupsCommand;
import com.rsa.admin.LinkGroupGroupsCommand;
import com.rsa.admin.LinkGroupPrincipalsCommand;
import com.rsa.admin.UnlinkGroupGroupsCommand;
import com.rsa.admin.UnlinkGroupPrincipalsCommand;
import com.rsa.admin.UpdateGroupCommand;
import com.rsa.admin.UpdatePrincipalCommand;
import com.rsa.admin.data.GroupDTO;
import com.rsa.admin.data.ModificationDTO;
import com.rsa.admin.data.PrincipalDTO;
import com.rsa.admin.data.UpdateGroupDTO;
import com.rsa.admin.data.UpdatePrincipalDTO;
import com.rsa.authn.ChangePasswordCommand;
import com.rsa.authn.ChangePasswordCommandException;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.CyclicGroupDependencyException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ValidationException;
import com.rsa.common.dto.CommonDTO;
import com.rsa.riat.admin.AddSolutionsCommand;
import com.rsa.riat.admin.DeleteSolutionsCommand;
import com.rsa.riat.admin.UpdateSolutionCommand;
import com.rsa.riat.admin.data.SolutionDTO;
import com.rsa.riat.admin.data.UpdateSolutionDTO;
import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.admin.Group;
import com.vmware.vim.sso.admin.GroupDetails;
import com.vmware.vim.sso.admin.PersonDetails;
import com.vmware.vim.sso.admin.PersonUser;
import com.vmware.vim.sso.admin.Principal;
import com.vmware.vim.sso.admin.PrincipalDiscovery;
import com.vmware.vim.sso.admin.PrincipalManagement;
import com.vmware.vim.sso.admin.SolutionDetails;
import com.vmware.vim.sso.admin.SolutionUser;
import com.vmware.vim.sso.admin.exception.DuplicateSolutionCertificateException;
import com.vmware.vim.sso.admin.exception.GroupCyclicDependencyException;
import com.vmware.vim.sso.admin.exception.InternalError;
import com.vmware.vim.sso.admin.exception.InvalidPrincipalException;
import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.admin.exception.PasswordPolicyViolationException;
import com.vmware.vim.sso.admin.exception.ServiceException;
import com.vmware.vim.sso.admin.impl.util.ValidateUtil;
import com.vmware.vim.sso.admin.server.ims.InvalidCredentialsException;
import com.vmware.vim.sso.admin.server.ims.impl.lookup.DomainLookup;
import com.vmware.vim.sso.admin.server.ims.impl.lookup.DomainLookup.Domain;
import com.vmware.vim.sso.admin.server.ims.impl.lookup.DomainLookupCacheImpl;
import com.vmware.vim.sso.admin.server.ims.impl.lookup.DomainLookupImpl;
import com.vmware.vim.sso.admin.server.ims.impl.lookup.IdentitySourceDtoLookupImpl;
import com.vmware.vim.sso.admin.server.ims.impl.lookup.principal.PrincipalDtoLookup;

import java.util.Collections;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements both the management and the discovery interface over one set of final fields assigned
 * in the constructor. No mutable state lives in the instance, because each call builds its own
 * domain lookup and converter.
 */
final class PrincipalManagementImpl
    implements PrincipalManagement, PrincipalDiscovery {

    /**
     * Shared logger, used for trace output in findNestedParentGroups and for debug output when a
     * required principal is missing.
     */
    private static final Log log = LogFactory.getLog(PrincipalManagementImpl.class);

    /**
     * Supplies the system domain name, the internal identity source and the default security
     * domain used by lookups, creation and updates.
     */
    private final ServerConstants _serverConst;
    /**
     * Runs every command, both directly and through the execute and executeAddUserCommand wrappers
     * that map exceptions.
     */
    private final CommandExecutor _exec;
    /**
     * DTO lookup by name, certificate DN or search string, built on the same executor.
     */
    private final PrincipalDtoLookup _ims;
    /**
     * Shared domain resolver, wrapped by a new DomainLookupCacheImpl in every public call.
     */
    private final DomainLookup _domainLookup;

    /**
     * Holds the two user sets produced by findUsers, so that find can count them against its limit
     * before searching groups.
     */
    public interface Users {

        Set<SolutionUser> getSolutionUsers();

        Set<PersonUser> getPersonUsers();
    }


    @Override
    public PersonUser findPersonUser(PrincipalId userId) {
        ValidateUtil.validateNotNull(userId, "userId");
        DomainLookup domains =  createDomainCache();
        final PrincipalDTO pDTO;
        try {
            pDTO = findPersonUserDTO(userId, domains, false);
        } catch (InvalidPrincipalException e) {
            return null;
        }
        return createConverter(domains).toPersonUser(pDTO);
    }


    @Override
    public SolutionUser findSolutionUser(String userName) {
        ValidateUtil.validateNotNull(userName, "userName");
        DomainLookup domains =  createDomainCache();
        SolutionDTO solutionDTO = _ims.findSolutionUser(userName);
        return createConverter(domains).toSolutionUser(solutionDTO);
    }


    @Override
    public SolutionUser findSolutionUserByCertDN(String certDN) {
        // Unlike the name lookups, an empty DN is rejected here and not only a null one.
        ValidateUtil.validateNotEmpty(certDN, "certificate DN");

        DomainLookup domains =  createDomainCache();
        SolutionDTO solutionDTO = _ims.findSolutionUserByCertDN(certDN);
        return createConverter(domains).toSolutionUser(solutionDTO);
    }

    @Override
    public Group findGroup(PrincipalId groupId) {
        ValidateUtil.validateNotNull(groupId, "groupId");
        DomainLookup domains =  createDomainCache();
        final GroupDTO groupDTO;
        try {
            groupDTO = findGroupDTO(groupId, domains, false);
        } catch (InvalidPrincipalException e) {
            return null;
        }
        return createConverter(domains).toGroup(groupDTO);
    }


    /**
     * The asserts only run when assertions are enabled, so the callers must pass non-null
     * arguments. Both lookups are built on the same executor, so searches and commands go through
     * one channel.
     */
    PrincipalManagementImpl(ServerConstants serverConst, CommandExecutor exec) {
        assert serverConst != null;
        assert exec != null;

        _serverConst = serverConst;
        _exec = exec;
        _ims = new PrincipalDtoLookup(_serverConst, _exec);
        _domainLookup = new DomainLookupImpl(new IdentitySourceDtoLookupImpl(_exec));
    }

    @Override
    public Set<PersonUser> findPersonUsers(SearchCriteria criteria, int limit) {
        ValidateUtil.validateNotNull(criteria, "criteria");

        DomainLookup domains =  createDomainCache();
        Set<PersonUser> personUsers = Collections.emptySet();
        DomainLookup.Domain domain = domains.getDomainByName(criteria.getDomain());
        if (domain != null) {
            PrincipalDTO[] userDTOs =
                _ims.findPersonUsers(criteria.getSearchString(), domain.getIdentitySourceGuid(), limit);
            personUsers = createConverter(domains).toPersonUsers(userDTOs);
        }
        return personUsers;
    }

    @Override
    public Set<SolutionUser> findSolutionUsers(String searchString, int limit) {
        ValidateUtil.validateNotNull(searchString, "searchString");

        DomainLookup domains =  createDomainCache();
        SolutionDTO[] userDTOs = _ims.findSolutionUsers(searchString, limit);
        return createConverter(domains).toSolutionUsers(userDTOs);
    }

    /**
     * Shares one result budget between solution users and person users. Example: with limit 10 in
     * the system domain, 3 solution users found leave 7 for person users. In any other domain,
     * solution users are skipped and all 10 go to person users.
     */
    public Users findUsers(SearchCriteria criteria, int limit) {
        ValidateUtil.validateNotNull(criteria, "criteria");

        Set<SolutionUser> solutionUsers = Collections.emptySet();
        if (isSystemDomain(criteria)) {
            solutionUsers = findSolutionUsers(criteria.getSearchString(), limit);
            // The assertion holds only if the solution-user search returns no more than the limit
            // it was given.
            limit -= solutionUsers.size();
            assert limit >= 0 : limit;
        }
        Set<PersonUser> personUsers = Collections.emptySet();
        // A remaining budget of 0 means solution users filled the limit, so the person search is
        // skipped.
        if (limit != 0) {
            personUsers = findPersonUsers(criteria, limit);
        }
        return new DefaultUsers(personUsers, solutionUsers);
    }

    @Override
    public Set<Group> findGroups(SearchCriteria criteria, int limit) {
        ValidateUtil.validateNotNull(criteria, "criteria");

        DomainLookup domains =  createDomainCache();
        Set<Group> groups = Collections.emptySet();
        DomainLookup.Domain domain = domains.getDomainByName(criteria.getDomain());
        if (domain != null) {
            GroupDTO[] groupDTOs =
                _ims.findGroups(criteria.getSearchString(), domain.getIdentitySourceGuid(), limit);
            groups = createConverter(domains).toGroups(groupDTOs);
        }
        return groups;
    }

    @Override
    public SearchResult find(SearchCriteria criteria, int limit) {
        ValidateUtil.validateNotNull(criteria, "criteria");

        Users users = findUsers(criteria, limit);
        limit -= users.getPersonUsers().size() + users.getSolutionUsers().size();
        assert limit >= 0 : limit;
        Set<Group> groups = Collections.emptySet();
        if (limit != 0) {
            groups = findGroups(criteria, limit);
        }
        return new DefaultSearchResult(users, groups);
    }


    @Override
    public Set<PersonUser> findPersonUsersInGroup(
            PrincipalId groupId, String searchString, int limit) throws InvalidPrincipalException {
        ValidateUtil.validateNotNull(groupId, "groupId");
        ValidateUtil.validateNotNull(searchString, "searchString");

        DomainLookup domains = createDomainCache();
        GroupDTO groupDTO = findGroupDTO(groupId, domains, true);

        PrincipalDTO[] principalDTOs = _ims.findPersonUsers(searchString, groupDTO, limit);

        return createConverter(domains).toPersonUsers(principalDTOs);
    }


    @Override
    public Set<SolutionUser> findSolutionUsersInGroup(
            String groupName, String searchString, int limit) throws InvalidPrincipalException {
        ValidateUtil.validateNotNull(groupName, "groupName");
        ValidateUtil.validateNotNull(searchString, "searchString");

        DomainLookup domains = createDomainCache();
        PrincipalId groupId = new PrincipalId(groupName, getSolutionDomainName());
        GroupDTO groupDTO = findGroupDTO(groupId, domains, true);

        SolutionDTO[] solutionDTOs = _ims.findSolutionUsers(searchString, groupDTO, limit);

        return createConverter(domains).toSolutionUsers(solutionDTOs);
    }


    @Override
    public Set<Group> findGroupsInGroup(PrincipalId groupId, String searchString, int limit)
    throws InvalidPrincipalException {
        ValidateUtil.validateNotNull(groupId, "groupId");

        DomainLookup domains = createDomainCache();
        GroupDTO groupDTO = findGroupDTO(groupId, domains, true);

        GroupDTO[] groupDTOs = _ims.findGroups(searchString, groupDTO, limit);
        return createConverter(domains).toGroups(groupDTOs);
    }

    @Override
    public Set<Group> findNestedParentGroups(PrincipalId userId) throws InvalidPrincipalException {
        ValidateUtil.validateNotNull(userId, "userId");

        final GroupDTO[] groupDTOs;
        final PrincipalId userIdAsStr = userId;
        log.trace("Finding nested parent froups for userId=" + userIdAsStr);

        DomainLookup domains = createDomainCache();
        String userGuid = findUserGuid(userId, domains, true);
        log.trace("GUID of userId " + userIdAsStr + " is " + userGuid);
        Domain userDomain = domains.getDomainByName(userId.getDomain());
        // Holds because findUserGuid with shouldExist true would already have thrown if this
        // domain name did not resolve in the same lookup.
        assert userDomain != null;
        log.trace(userGuid + " is member of " + userDomain);

        log.trace("Getting nested groups for principal " + userGuid);
        GetPrincipalNestedGroupsCommand cmd = new GetPrincipalNestedGroupsCommand();
        cmd.setGuid(userGuid);
        cmd.setIdentitySourceGuid(userDomain.getIdentitySourceGuid());
        // execute declares the checked PasswordPolicyViolationException, so it must be caught even
        // though a group query cannot violate a password policy.
        try {
            execute(cmd);
            log.trace("Getting nested groups DONE.");
        } catch (PasswordPolicyViolationException e) {
            /* should not be thrown */
            throwInternalError(e);
        }

        log.trace("Converting nested group DTOs to Groups...");
        groupDTOs = ValidateUtil.notNullValueOf(GroupDTO.class, cmd.getGroups());
        Set<Group> groups = createConverter(domains).toGroups(groupDTOs);
        log.trace("Converting DONE. Nested groups are :" + groups);
        return groups;
    }


    @Override
    public Set<Group> findDirectParentGroups(PrincipalId principalId)
    throws InvalidPrincipalException {
        ValidateUtil.validateNotNull(principalId, "principalId");

        DomainLookup domains = createDomainCache();
        DomainLookup.Domain pDomain = domains.getDomainByName(principalId.getDomain());
        // An unknown domain is rejected up front, since the GUID lookups below would just return
        // null for it.
        if (pDomain == null) {
            throw new InvalidPrincipalException(principalId + "");
        }

        String pGuid;
        final GroupDTO[] parentGroups;
        // Both lookups use shouldExist false, so the final else branch is the only not-found path.
        if ((pGuid = findUserGuid(principalId, domains, false)) != null) {
            parentGroups = findDirectParentGroupsForUser(pGuid, pDomain.getIdentitySourceGuid());
        } else if ((pGuid = findGroupGuid(principalId, domains, false)) != null) {
            parentGroups = findDirectParentGroupsForGroup(pGuid, pDomain.getIdentitySourceGuid());
        } else {
            throw new InvalidPrincipalException(principalId + "");
        }
        return createConverter(domains).toGroups(parentGroups);
    }


    @Override
    public Set<PersonUser> findLockedUsers(String searchString, int limit) {
        ValidateUtil.validateNotNull(searchString, "search string");

        PrincipalDTO[] principalDTOs = _ims.findLockedUsers(searchString, limit);
        return createConverter(createDomainCache()).toPersonUsers(principalDTOs);
    }


    @Override
    public PrincipalId createLocalPersonUser(String userName, PersonDetails userDetails, char[] password)
    throws InvalidPrincipalException, PasswordPolicyViolationException {
        ValidateUtil.validateNotEmpty(userName, "userName");
        ValidateUtil.validateNotNull(userDetails, "userDetails");
        ValidateUtil.validateNotEmpty(password, "password");

        PrincipalDTO principalDTO = new PrincipalDTO();
        principalDTO.setUserID(userName);
        principalDTO.setPassword(String.valueOf(password));
        principalDTO.setIdSourceDescription(userDetails.getDescription());
        principalDTO.setFirstName(userDetails.getFirstName());
        principalDTO.setLastName(userDetails.getLastName());
        principalDTO.setEmail(userDetails.getEmailAddress());
        principalDTO.setEnabled(true);
        principalDTO.setSecurityDomainGuid(_serverConst.getDefaultSecurityDomain());
        principalDTO.setIdentitySourceGuid(_serverConst.getInternalIdentitySource());

        AddPrincipalsCommand cmd = new AddPrincipalsCommand();
        cmd.setPrincipals(new PrincipalDTO[] {principalDTO});

        // The clash check runs after the command is built but before it executes, so a clash
        // leaves nothing created.
        PrincipalId id = newSystemId(userName);
        if (findGroup(id) != null) {
            throw new InvalidPrincipalException(
                            "Cannot create person user as group with the same ID '" + id + "' does already exist.");
        }

        try {
            executeAddUserCommand(cmd, userName);
        } catch (DuplicateSolutionCertificateException e) {
            // AddPrincipalsCommand cannot throw DuplicateSolutionCertificateException
            throwInternalError(e);
        }

        // The returned id always uses the system domain, matching where the user was created.
        return newSystemId(principalDTO.getUserID());
    }

    @Override
    public PrincipalId createLocalSolutionUser(String userName, SolutionDetails details)
            throws InvalidPrincipalException, IllegalArgumentException, DuplicateSolutionCertificateException {
        ValidateUtil.validateNotEmpty(userName, "userName");
        ValidateUtil.validateNotNull(details, "details");

        SolutionDTO solutionDTO = new SolutionDTO();
        solutionDTO.setSolutionID(userName);
        solutionDTO.setDescription(details.getDescription());
        solutionDTO.setCertificate(details.getCertificate());
        solutionDTO.setEnabled(true);

        AddSolutionsCommand cmd = new AddSolutionsCommand();
        cmd.setSolutions(new SolutionDTO[] {solutionDTO});

        PrincipalId id = newSystemId(userName);
        if (findGroup(id) != null) {
            throw new InvalidPrincipalException(
                            "Cannot create solution user as group with the same ID '" + id + "' does already exist.");
        }

        try {
            executeAddUserCommand(cmd, userName);
        } catch (PasswordPolicyViolationException e) {
            // AddSolutionsCommand cannot throw PasswordPolicyViolationException
            throwInternalError(e);
        }
        return newSystemId(solutionDTO.getSolutionID());
    }

    @Override
    public PrincipalId createLocalGroup(String groupName, GroupDetails groupDetails) throws InvalidPrincipalException {

        GroupDTO groupDTO = new GroupDTO();
        groupDTO.setName(groupName);
        groupDTO.setIdSourceDescription(groupDetails.getDescription());
        groupDTO.setSecurityDomainGuid(_serverConst.getDefaultSecurityDomain());
        groupDTO.setIdentitySourceGuid(_serverConst.getInternalIdentitySource());

        AddGroupCommand cmd = new AddGroupCommand();
        cmd.setGroup(groupDTO);

        PrincipalId id = newSystemId(groupName);
        // Passing shouldExist false makes a missing user yield null, so only an existing user
        // stops creation.
        if (findPersonOrSolutionUser(id, createDomainCache(), false) != null) {
            throw new InvalidPrincipalException(
                            "Cannot create group as user with the same ID '" + id + "' does already exist.");
        }
        try {
            _exec.execute(cmd);
        } catch (DuplicateDataException e) {
            throw new InvalidPrincipalException(e, groupName);
        } catch (ValidationException e) {
            throw new IllegalArgumentException(e.toString());
        } catch (CommandException e) {
            throw new InternalError(String.format(
                            "Failed creating local group '%s'", groupName), e);
        }

        return newSystemId(groupDTO.getName());
    }

    @Override
    public void deleteLocalPrincipal(String principalName) throws InvalidPrincipalException {
        ValidateUtil.validateNotEmpty(principalName, "principal name");

        final TargetableCommand cmd;
        final Class<? extends Principal> type;
        SolutionDTO solutionDTO;
        // Read once so that the person lookup, the group lookup and the delete command all target
        // the same identity source.
        final String internalIS = _serverConst.getInternalIdentitySource();
        if ((solutionDTO = _ims.findSolutionUser(principalName)) != null) {
            DeleteSolutionsCommand c = new DeleteSolutionsCommand();
            c.setGuids(new String[] { solutionDTO.getGuid() });
            cmd = c;
            type = SolutionUser.class;
        } else {
            CommonDTO principalDTO;
            if ((principalDTO = _ims.findPersonUser(principalName, internalIS)) != null) {
                DeletePrincipalsCommand c = new DeletePrincipalsCommand();
                c.setGuids(new String[] { principalDTO.getGuid() });
                c.setIdentitySourceGuid(internalIS);
                cmd = c;
                type = PersonUser.class;
            } else if ((principalDTO = _ims.findGroup(principalName, internalIS)) != null) {
                DeleteGroupCommand c = new DeleteGroupCommand();
                c.setGuids(new String[] { principalDTO.getGuid() });
                c.setIdentitySourceGuid(internalIS);
                cmd = c;
                type = Group.class;
            } else {
                throw new InvalidPrincipalException(principalName);
            }
        }
        // Any command failure is reported as InternalError naming the principal type chosen above.
        try {
            _exec.execute(cmd);
        } catch (CommandException e) {
            throw new InternalError(String.format(
                            "Failed to delete local %s '%s'", type.getSimpleName(), principalName));
        }
    }

    @Override
    public boolean removeFromLocalGroup(PrincipalId principalId, String localGroupName)
    throws InvalidPrincipalException {

        // Delegates to the array form with a single-element array and returns its only result.
        return removeFromLocalGroup(new PrincipalId[] { principalId }, localGroupName)[0];
    }

    @Override
    public boolean[] removeFromLocalGroup(PrincipalId[] principalIds, String localGroupName)
    throws InvalidPrincipalException, NoPermissionException {

        DomainLookup domains = createDomainCache();
        String groupGuid = findGroupGuid(localGroupName, domains, true);

        final int size = principalIds.length;
        final boolean[] result = new boolean[size];
        for (int i = 0; i < size; ++i) {
            PrincipalId pId = principalIds[i];
            String principalGuid;
            if ((principalGuid = findUserGuid(pId, domains, false)) != null) {
                // True when the link was removed, false when the unlink reports
                // DataNotFoundException.
                result[i] = removeUserFromGroup(principalGuid, groupGuid);
            } else if ((principalGuid = findGroupGuid(pId, domains, false)) != null) {
                result[i] = removeGroupFromGroup(principalGuid, groupGuid);
            } else {
                throw new InvalidPrincipalException(pId + "");
            }
        }
        return result;
    }

    @Override
    public boolean addUserToLocalGroup(PrincipalId userId, String localGroupName)
    throws InvalidPrincipalException {

        // Delegates to the array form with one id. The result is false when the link already
        // existed.
        return addUsersToLocalGroup(new PrincipalId[] {userId}, localGroupName)[0];
    }

    @Override
    public boolean[] addUsersToLocalGroup(PrincipalId[] userIds, String localGroupName)
    throws InvalidPrincipalException, NoPermissionException {

        DomainLookup domains = createDomainCache();
        final PrincipalId localGroupId = new PrincipalId(localGroupName, _serverConst.getSystemDomainName());
        final GroupDTO localGroupDTO = findGroupDTO(localGroupId, domains, true);
        final String localGroupGuid = localGroupDTO.getGuid();
        final String localGroupIdSrcGuid = localGroupDTO.getIdentitySourceGuid();

        final int size = userIds.length;
        final boolean[] result = new boolean[size];
        for (int i = 0; i < size; ++i) {
            // Each user may come from any domain the lookup knows, not only the system domain.
            final String userGuid = findUserGuid(userIds[i], domains, true);

            LinkGroupPrincipalsCommand cmd = new LinkGroupPrincipalsCommand();
            cmd.setPrincipalGuids(new String[] {userGuid});
            cmd.setGroupGuids(new String[] {localGroupGuid});
            cmd.setIdentitySourceGuid(localGroupIdSrcGuid);
            // With duplicates not ignored, an existing link comes back as DuplicateDataException,
            // which is what lets the result record false for that entry.
            cmd.setIgnoreDuplicateLink(false);

            try {
                _exec.execute(cmd);
                result[i] = true;
            } catch (DataNotFoundException e) {
                throw new InvalidPrincipalException(e, userIds[i] + " => " + userGuid);
            } catch (DuplicateDataException e) {
            	/* We know that the fact that the link exist does not mean that the
            	 * operation failed. Therefore we do not throw and exception */
                result[i] = false;
            } catch (CommandException e) {
                    throw new InternalError("Cannot add user to group", e);
            }
        }
        return result;
    }

    @Override
    public boolean addGroupToLocalGroup(PrincipalId groupId, String localGroupName)
    throws InvalidPrincipalException, GroupCyclicDependencyException {

        // Single-group wrapper over addGroupsToLocalGroup.
        return addGroupsToLocalGroup(new PrincipalId[] {groupId}, localGroupName)[0];
    }

    @Override
    public boolean[] addGroupsToLocalGroup(PrincipalId[] groupIds, String localGroupName)
    throws InvalidPrincipalException, GroupCyclicDependencyException, NoPermissionException {

        DomainLookup domains = createDomainCache();
        final PrincipalId localGroupId = new PrincipalId(localGroupName, _serverConst.getSystemDomainName());
        final GroupDTO localGroupDTO = findGroupDTO(localGroupId, domains, true);
        final String localGroupGuid = localGroupDTO.getGuid();
        final String localGroupIdSrcGuid = localGroupDTO.getIdentitySourceGuid();

        final int size = groupIds.length;
        final boolean[] result = new boolean[size];
        for (int i = 0; i < size; ++i) {
            final String subGroupGuid = findGroupGuid(groupIds[i], domains, true);

            LinkGroupGroupsCommand cmd = new LinkGroupGroupsCommand();
            cmd.setParentGroupGuids(new String[] {localGroupGuid});
            cmd.setSubGroupGuids(new String[] {subGroupGuid});
            cmd.setIdentitySourceGuid(localGroupIdSrcGuid);
            cmd.setIgnoreDuplicateLink(false);

            try {
                _exec.execute(cmd);
                result[i] = true;
            } catch (DuplicateDataException e) {
            	/* We know that the fact that the link exist does not mean that the
            	 * operation failed. Therefore we do not throw and exception */
                result[i] = false;
            } catch (CyclicGroupDependencyException e) {
                // Reports the sub-group id and the local group name so the caller can see which
                // pair would form the cycle.
                throw new GroupCyclicDependencyException(e, groupIds[i] + "", localGroupName);
            } catch (CommandException e) {
                throw new InternalError("Cannot add sub group", e);
            }
        }
        return result;
    }

    @Override
    public PrincipalId updateLocalPersonUserDetails(String userName, PersonDetails userDetails)
            throws InvalidPrincipalException {
        ValidateUtil.validateNotEmpty(userName, "userName");
        ValidateUtil.validateNotNull(userDetails, "userDetails");

        PrincipalDTO principalDTO = findPersonUserDTO(userName, true);
        try {
            updatePrincipal(principalDTO, createModifications(userDetails));
        } catch (PasswordPolicyViolationException e) {
            // Its not expected the PasswordPolicyViolationException
            // is thrown when **not** resetting password
            throwInternalError(e);
        }

        return newSystemId(principalDTO.getUserID());
    }

    @Override
    public PrincipalId updateLocalSolutionUserDetails(String userName, SolutionDetails userDetails)
            throws InvalidPrincipalException {
        ValidateUtil.validateNotEmpty(userName, "userName");
        ValidateUtil.validateNotNull(userDetails, "userDetails");

        SolutionDTO solutionDTO = findSolutionDTO(userName, true);
        // Update certificate first
        ModificationDTO[] certUpdate = { createModification("CERTIFICATE", userDetails.getCertificate()) };
        updateLocalSolutionUser(solutionDTO, certUpdate);
        // Refetch DTO to get the current row version
        solutionDTO = findSolutionDTO(userName, true);
        // Then update notes
        ModificationDTO[] descUpdate = { createModification("NOTES", userDetails.getDescription()) };
        updateLocalSolutionUser(solutionDTO, descUpdate);

        // Built from the refetched DTO, which reflects the state after the certificate update.
        return newSystemId(solutionDTO.getSolutionID());
    }

    @Override
    public PrincipalId updateLocalGroupDetails(String groupName, GroupDetails groupDetails)
            throws InvalidPrincipalException {
        ValidateUtil.validateNotEmpty(groupName, "groupName");
        ValidateUtil.validateNotNull(groupDetails, "groupDetails");

        GroupDTO groupDTO = _ims.findGroup(groupName, _serverConst.getInternalIdentitySource());
        validateNotNullPrincipal(groupDTO, Group.class, groupName, _serverConst.getDefaultSecurityDomain());
        // A null description deletes GROUP_IS_DESCRIPTION and does not set it to empty.
        updateLocalGroup(groupDTO, createModifications(groupDetails));
        return newSystemId(groupDTO.getName());
    }

    @Override
    public void resetLocalPersonUserPassword(String userName, char[] newPassword)
    throws InvalidPrincipalException, PasswordPolicyViolationException {

        PrincipalDTO principalDTO = findPersonUserDTO(userName, true);
        ModificationDTO[] modifications = { createModification("PASSWORD", String.valueOf(newPassword)) };
        updatePrincipal(principalDTO, modifications);
    }

    @Override
    public void resetLocalPersonUserPassword(String userName, char[] oldPassword, char[] newPassword)
    throws InvalidPrincipalException, PasswordPolicyViolationException {
        ValidateUtil.validateNotNull(userName, "username");
        ValidateUtil.validateNotEmpty(oldPassword, "oldPassword");
        ValidateUtil.validateNotEmpty(newPassword, "newPassword");

        PrincipalDTO principalDTO = findPersonUserDTO(userName, true);

        ChangePasswordCommand cmd = new ChangePasswordCommand();
        cmd.setIdentitySourceGuid(_serverConst.getInternalIdentitySource());
        // The login id comes from the stored DTO rather than the caller's string, so the command
        // uses the name as the store holds it.
        cmd.setLoginuid(principalDTO.getUserID());
        cmd.setNewPassword(String.valueOf(newPassword));
        cmd.setOldPassword(String.valueOf(oldPassword));
        execute(cmd);
    }

    @Override
    public boolean unlockUserAccount(PrincipalId userId) throws InvalidPrincipalException {
        ValidateUtil.validateNotNull(userId, "userId");

        DomainLookup domains = createDomainCache();
        PrincipalDTO principalDTO = findPersonUserDTO(userId, domains, true);
        if (!principalDTO.isLockoutStatus()) {
            return false;
        }

        ModificationDTO[] modifications = { createModification("LOCKOUT_FLAG", false) };
        try {
            updatePrincipal(principalDTO, modifications);
        } catch (PasswordPolicyViolationException e) {
            throwInternalError(e);
        }
        return true;
    }

    @Override
    public Set<PersonUser> findDisabledPersonUsers(String searchString, int limit) {
        ValidateUtil.validateNotNull(searchString, "search string");

        PrincipalDTO[] principalDTOs = _ims.findDisabledPersonUsers(searchString, limit);
        return createConverter(createDomainCache()).toPersonUsers(principalDTOs);
    }

    @Override
    public Set<SolutionUser> findDisabledSolutionUsers(String searchString) {
        ValidateUtil.validateNotNull(searchString, "search string");

        SolutionDTO[] solutionDTOs = _ims.findDisabledSolutionUsers(searchString, Integer.MAX_VALUE);
        return createConverter(createDomainCache()).toSolutionUsers(solutionDTOs);
    }

    @Override
    public boolean disableUserAccount(PrincipalId userId) throws InvalidPrincipalException {
        ValidateUtil.validateNotNull(userId, "userId");
        return updateEnabledFlag(userId, false);
    }

    @Override
    public boolean enableUserAccount(PrincipalId userId) throws InvalidPrincipalException {
        ValidateUtil.validateNotNull(userId, "userId");
        return updateEnabledFlag(userId, true);
    }

    /**
     * Returns only the groups the user belongs to directly. The identity source must be the user's
     * own.
     */
    private GroupDTO[] findDirectParentGroupsForUser(String principalGuid, String principalIdentitySourceGuid) {
        GetPrincipalGroupsCommand cmd = new GetPrincipalGroupsCommand();
        cmd.setGuid(principalGuid);
        cmd.setIdentitySourceGuid(principalIdentitySourceGuid);

        try {
            execute(cmd);
        } catch (PasswordPolicyViolationException e) {
            /* should not be thrown */
            throwInternalError(e);
        }
        return ValidateUtil.notNullValueOf(GroupDTO.class, cmd.getGroups());
    }

    /**
     * Groups need GetGroupParentsCommand, whose result is read through getParentGroups and not
     * getGroups.
     */
    private GroupDTO[] findDirectParentGroupsForGroup(String groupGuid, String groupIdentitySourceGuid) {

        GetGroupParentsCommand cmd = new GetGroupParentsCommand();
        cmd.setGuid(groupGuid);
        cmd.setIdentitySourceGuid(groupIdentitySourceGuid);

        try {
            execute(cmd);
        } catch (PasswordPolicyViolationException e) {
            /* should not be thrown */
            throwInternalError(e);
        }
        return ValidateUtil.notNullValueOf(GroupDTO.class, cmd.getParentGroups());
    }

    /**
     * Always targets the internal identity source. With not-linked cases not ignored, a missing
     * link surfaces as DataNotFoundException and yields false, while other failures become
     * InternalError.
     */
    private boolean removeUserFromGroup(String userGuid, String groupGuid) {
        UnlinkGroupPrincipalsCommand cmd = new UnlinkGroupPrincipalsCommand();
        cmd.setPrincipalGuids(new String[] {userGuid});
        cmd.setGroupGuids(new String[] {groupGuid});
        cmd.setIdentitySourceGuid(_serverConst.getInternalIdentitySource());
        cmd.setIgnoreNotLinked(false);

        try {
            _exec.execute(cmd);
            return true;
        } catch (DataNotFoundException e) {
            return false;
        } catch (CommandException e) {
            throw new InternalError("Cannot remove user from group", e);
        }
    }

    /**
     * Same pattern as removeUserFromGroup for a sub-group link. False means the sub-group was not
     * linked.
     */
    private boolean removeGroupFromGroup(String groupGuidToRemove, String groupGuid) {
        UnlinkGroupGroupsCommand cmd = new UnlinkGroupGroupsCommand();
        cmd.setSubGroupGuids(new String[] {groupGuidToRemove});
        cmd.setParentGroupGuids(new String[] {groupGuid});
        cmd.setIdentitySourceGuid(_serverConst.getInternalIdentitySource());
        cmd.setIgnoreNotLinked(false);

        try {
            _exec.execute(cmd);
            return true;
        } catch (DataNotFoundException e) {
            return false;
        } catch (CommandException e) {
            throw new InternalError("Cannot remove group from group", e);
        }
    }

    /**
     * Treats a bare name as a group in the system domain.
     */
    private String findGroupGuid(String localGroupName, DomainLookup domains, boolean shouldExist)
            throws InvalidPrincipalException {
        PrincipalId localGroupId = new PrincipalId(localGroupName, _serverConst.getSystemDomainName());
        return findGroupGuid(localGroupId, domains, shouldExist);
    }

    /**
     * Returns null only when shouldExist is false and the group or its domain is missing.
     */
    private String findGroupGuid(PrincipalId groupId, DomainLookup domains, boolean shouldExist)
            throws InvalidPrincipalException {
        GroupDTO groupDTO = findGroupDTO(groupId, domains, shouldExist);
        return groupDTO != null ? groupDTO.getGuid() : null;
    }

    /**
     * An unknown domain and an unknown group name both produce a null DTO. Example: ("admins",
     * "nosuch") gives a null domain, so no lookup runs. With shouldExist true, either case throws
     * InvalidPrincipalException.
     */
    private GroupDTO findGroupDTO(PrincipalId groupId, DomainLookup domains, boolean shouldExist)
            throws InvalidPrincipalException {
        String grName = groupId.getName();
        Domain grDomain = domains.getDomainByName(groupId.getDomain());
        GroupDTO groupDTO = grDomain != null ? _ims.findGroup(grName, grDomain.getIdentitySourceGuid()) : null;
        if (shouldExist) {
            validateNotNullPrincipal(groupDTO, Group.class, grName, groupId.getDomain());
        }
        return groupDTO;
    }

    /**
     * Resolves a bare name in the system domain through a fresh domain lookup.
     */
    private PrincipalDTO findPersonUserDTO(String localUserName, boolean shouldExist) throws InvalidPrincipalException {
        PrincipalId localUserId = new PrincipalId(localUserName, _serverConst.getSystemDomainName());
        return findPersonUserDTO(localUserId, createDomainCache(), shouldExist);
    }

    /**
     * Same null-or-throw contract as findGroupDTO, applied to person users.
     */
    private PrincipalDTO findPersonUserDTO(PrincipalId userId, DomainLookup domains, boolean shouldExist)
            throws InvalidPrincipalException {
        String userName = userId.getName();
        Domain userDomain = domains.getDomainByName(userId.getDomain());
        PrincipalDTO principalDTO = userDomain != null ? _ims.findPersonUser(userName, userDomain
                .getIdentitySourceGuid()) : null;
        if (shouldExist) {
        	validateNotNullPrincipal(principalDTO, PersonUser.class, userName, userId.getDomain());
        }
        return principalDTO;
    }

    /**
     * Solution users are found by name alone. The system domain appears only in the not-found
     * exception.
     */
    private SolutionDTO findSolutionDTO(String userName, boolean shouldExist) throws InvalidPrincipalException {
        SolutionDTO found = _ims.findSolutionUser(userName);
        if (shouldExist) {
            validateNotNullPrincipal(found, SolutionUser.class, userName, getSolutionDomainName());
        }
        return found;
    }

    /**
     * Solution users are always addressed in the system domain.
     */
    private String getSolutionDomainName() {
        return _serverConst.getSystemDomainName();
    }

    /**
     * Extracts the GUID with DtoUtil, or returns null when the user is missing and not required.
     */
    private String findUserGuid(PrincipalId userId, DomainLookup domains, boolean shouldExist)
            throws InvalidPrincipalException {
        final PrincipalDTO personOrSolutionUser = findPersonOrSolutionUser(userId, domains, shouldExist);
        return personOrSolutionUser != null ? DtoUtil.getGuid(personOrSolutionUser) : null;
    }

    /**
     * Throws directly when the user is required and missing, without the debug log that
     * validateNotNullPrincipal writes. Callers that pass false must handle a null result.
     */
    private PrincipalDTO findPersonOrSolutionUser(PrincipalId userId, DomainLookup domains, boolean shouldExist)
            throws InvalidPrincipalException {
        String userName = userId.getName();
        Domain userDomain = domains.getDomainByName(userId.getDomain());
        PrincipalDTO personOrSolutionUser = userDomain != null ? _ims.findUserGuid(userName, userDomain
                .getIdentitySourceGuid()) : null;
        if (shouldExist && personOrSolutionUser == null) {
            throw new InvalidPrincipalException(userId + "");
        }
        return personOrSolutionUser;
    }

    /**
     * Maps command exceptions to API ones: validation to IllegalArgumentException, policy breach
     * to PasswordPolicyViolationException, wrong old password to InvalidCredentialsException, and
     * anything else to InternalError. CommandException is caught last so the specific mappings
     * win.
     */
    private void execute(TargetableCommand command) throws PasswordPolicyViolationException,
            InvalidCredentialsException {
        assert command != null;
        try {
            _exec.execute(command);
        } catch (ValidationException e) {
            throw new IllegalArgumentException(e.toString(), e);
        } catch (com.rsa.command.exception.PasswordPolicyViolationException e) {
            throw new PasswordPolicyViolationException("Password policy violated", e);
        } catch (ChangePasswordCommandException e) {
            throw new InvalidCredentialsException("The provided system person user credentials are not valid.", e);
        } catch (CommandException e) {
            throw new InternalError(e.getMessage(), e);
        }
    }

    /**
     * Sends the modifications together with the GUID and row version taken from the given DTO. The
     * update goes to the DTO's own identity source, which may not be the internal one.
     */
    private void updatePrincipal(PrincipalDTO principalDTO, ModificationDTO... modifications)
            throws PasswordPolicyViolationException {
        UpdatePrincipalDTO principalUpdate = new UpdatePrincipalDTO();
        principalUpdate.setGuid(principalDTO.getGuid());
        principalUpdate.setModifications(modifications);
        principalUpdate.setRowVersion(principalDTO.getRowVersion());

        UpdatePrincipalCommand updatePrincipalCommand = new UpdatePrincipalCommand();
        updatePrincipalCommand.setIdentitySourceGuid(principalDTO.getIdentitySourceGuid());
        updatePrincipalCommand.setPrincipalModification(principalUpdate);

        execute(updatePrincipalCommand);
    }

    /**
     * Unlike the principal and group updates, no identity source is set on this command.
     */
    private void updateLocalSolutionUser(SolutionDTO solutionDTO, ModificationDTO... modifications) {
        UpdateSolutionDTO updateDTO = new UpdateSolutionDTO();
        updateDTO.setGuid(solutionDTO.getGuid());
        updateDTO.setModifications(modifications);
        updateDTO.setRowVersion(solutionDTO.getRowVersion());

        UpdateSolutionCommand cmd = new UpdateSolutionCommand();
        cmd.setSolutionModification(updateDTO);
        try {
            execute(cmd);
        } catch (PasswordPolicyViolationException e) {
            // UpdateSolutionCommand cannot throw PasswordPolicyViolationException
            throwInternalError(e);
        }
    }

    /**
     * Applies the modifications using the group DTO's GUID, row version and identity source.
     */
    private void updateLocalGroup(GroupDTO groupDTO, ModificationDTO... modifications) {
        UpdateGroupDTO updateDTO = new UpdateGroupDTO();
        updateDTO.setGuid(groupDTO.getGuid());
        updateDTO.setModifications(modifications);
        updateDTO.setRowVersion(groupDTO.getRowVersion());

        UpdateGroupCommand cmd = new UpdateGroupCommand();
        cmd.setIdentitySourceGuid(groupDTO.getIdentitySourceGuid());
        cmd.setGroupModification(updateDTO);
        try {
            execute(cmd);
        } catch (PasswordPolicyViolationException e) {
            // UpdateGroupCommand cannot throw PasswordPolicyViolationException
            throwInternalError(e);
        }
    }

    /**
     * Works for any user found by findPersonOrSolutionUser and requires it to exist. Example:
     * enabling an already enabled user returns false and sends no command, while changing the flag
     * writes ENABLE_FLAG and returns true.
     */
    private boolean updateEnabledFlag(PrincipalId userId, boolean enabled) throws InvalidPrincipalException {
        DomainLookup domains = createDomainCache();
        PrincipalDTO principalDTO = findPersonOrSolutionUser(userId, domains, true);
        if (principalDTO.isEnabled() == enabled) {
            return false;
        }
        ModificationDTO[] modifications = {
            createModification("ENABLE_FLAG", enabled) };
        try {
            updatePrincipal(principalDTO, modifications);
        } catch (PasswordPolicyViolationException e) {
            // disable / enable operations should not result to PasswordPolicyViolationException
            throwInternalError(e);
        }
        return true;
    }

    /**
     * <p>
     * Used when adding a user to IMS Server, either a person or a solution user.
     * </p>
     *
     * @param cmd - command to be execute
     * @param userName - name of the user to be added (reported when the user already exists)
     */
    private void executeAddUserCommand(TargetableCommand cmd, String userName) throws InvalidPrincipalException,
            PasswordPolicyViolationException, DuplicateSolutionCertificateException {
        // These asserts run only when assertions are enabled. They limit callers to the two
        // add-user commands.
        assert cmd != null;
        assert userName != null;
        assert cmd.getClass() == AddPrincipalsCommand.class || cmd.getClass() == AddSolutionsCommand.class : cmd
                .getClass().getSimpleName();

        // The certificate clash is handled before the general duplicate case, so it reaches
        // callers as its own exception. A duplicate name becomes InvalidPrincipalException
        // carrying the user name.
        try {
            _exec.execute(cmd);
        } catch (com.rsa.riat.admin.DuplicateSolutionCertificateException e) {
            // the exception is not expected to be thrown by AddPrincipalsCommand
            assert cmd.getClass() == AddSolutionsCommand.class;
            throw new DuplicateSolutionCertificateException("A solution user with same subject DN is already registered", e);
        } catch (DuplicateDataException e) {
            throw new InvalidPrincipalException(e, userName);
        } catch (com.rsa.command.exception.PasswordPolicyViolationException e) {
            throw new PasswordPolicyViolationException("Password policy violated", e);
        } catch (ValidationException e) {
            throw new IllegalArgumentException(e.toString(), e);
        } catch (InvalidArgumentException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        } catch (CommandException e) {
            throw new InternalError("Command execution error", e);
        }
    }

    /**
     * A new instance per public call wraps the shared resolver, so anything it holds lasts only
     * for that one call.
     */
    private DomainLookup createDomainCache() {
        return new DomainLookupCacheImpl(_serverConst, _domainLookup);
    }

    /**
     * Uses the same domain lookup that resolved the ids, so the DTOs are converted against the
     * same domain data.
     */
    private DtoToJavaConverter createConverter(DomainLookup domains) {
        return new DtoToJavaConverter(_serverConst, domains);
    }

    /**
     * Compares case-insensitively. A null domain in the criteria yields false.
     */
    private boolean isSystemDomain(SearchCriteria criteria) {
        return _serverConst.getSystemDomainName().equalsIgnoreCase(criteria.getDomain());
    }

    /**
     * Every locally created or updated principal is reported under the system domain.
     */
    private PrincipalId newSystemId(String principalName) {
        return new PrincipalId(principalName, _serverConst.getSystemDomainName());
    }

    @SuppressWarnings("deprecation")
	private static ModificationDTO createModification(String modificationType, Object value) {
        ModificationDTO modification = new ModificationDTO();
        modification.setName(modificationType);
        if (value == null) {
            // delete the attribute
            modification.setOperation(3);
        } else {
            // set the attribute
            modification.setOperation(2);
            modification.setValues(new Object[] { value });
        }
        return modification;
    }

    /**
     * Sends all four person attributes every time, so any null field in the details deletes that
     * attribute.
     */
    private static ModificationDTO[] createModifications(PersonDetails details) {
        return new ModificationDTO[] { createModification("PRINCIPAL_IS_DESCRIPTION", details.getDescription()),
                createModification("FIRST_NAME", details.getFirstName()),
                createModification("LAST_NAME", details.getLastName()),
                createModification("EMAIL", details.getEmailAddress()) };
    }

    /**
     * Pairs the certificate and the notes in one array, each following createModification's null
     * rule.
     */
    private static ModificationDTO[] createModifications(SolutionDetails details) {
        return new ModificationDTO[] { createModification("CERTIFICATE", details.getCertificate()),
                createModification("NOTES", details.getDescription()) };
    }

    /**
     * The group update carries only the description attribute.
     */
    private static ModificationDTO[] createModifications(GroupDetails details) {
        return new ModificationDTO[] { createModification("GROUP_IS_DESCRIPTION", details.getDescription()) };
    }

    /**
     * Does nothing for a non-null DTO. Otherwise it builds the exception from the name and domain,
     * with a null name or domain appearing as "null". It logs at debug level with the exception
     * attached before throwing.
     */
    private static void validateNotNullPrincipal(Object principalDTO, Class<? extends Principal> type, String pName, String pDomain)
    throws InvalidPrincipalException {
        assert type != null;
        if (principalDTO != null) { return; }
        InvalidPrincipalException exc = new InvalidPrincipalException(new PrincipalId(pName + "", pDomain + "")
                .toString());
        if (log.isDebugEnabled()) {
            log.debug(String.format("There is no %s %s in domain %s",
                    type.getSimpleName(), pName, pDomain), exc);
        }
        throw exc;
    }

    /**
     * Always throws, naming the unexpected exception class. Callers use it in catch blocks for
     * checked exceptions their command cannot raise.
     */
    private static void throwInternalError(ServiceException e) throws InternalError {
        throw new InternalError(e.getClass().getSimpleName() + " not expected here.", e);
    }

    /**
     * Combines a Users result with the group set, exposing the groups as an unmodifiable view.
     */
    private static class DefaultSearchResult
        implements SearchResult {
        private final Set<Group> _groups;
        private final Users _users;

        private DefaultSearchResult(Users users, Set<Group> groups) {
            assert users != null;
            assert groups != null;

            _users = users;
            _groups = Collections.unmodifiableSet(groups);
        }

        @Override
        public Set<SolutionUser> getSolutionUsers() {
            return _users.getSolutionUsers();
        }

        @Override
        public Set<PersonUser> getPersonUsers() {
            return _users.getPersonUsers();
        }

        @Override
        public Set<Group> getGroups() {
            return _groups;
        }
    }

    /**
     * Keeps both sets as unmodifiable views of the sets passed in, not as copies.
     */
    private static class DefaultUsers
    implements Users {

    private final Set<PersonUser> _personUsers;
    private final Set<SolutionUser> _solutionUsers;

    private DefaultUsers(Set<PersonUser> personUsers, Set<SolutionUser> solutionUsers) {
        assert personUsers != null;
        assert solutionUsers != null;

        _personUsers = Collections.unmodifiableSet(personUsers);
        _solutionUsers = Collections.unmodifiableSet(solutionUsers);
    }

    @Override
    public Set<PersonUser> getPersonUsers() {
        return _personUsers;
    }

    @Override
    public Set<SolutionUser> getSolutionUsers() {
        return _solutionUsers;
    }
}
}
