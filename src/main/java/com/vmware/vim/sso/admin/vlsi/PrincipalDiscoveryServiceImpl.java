/*
 * Serves principal lookups as asynchronous server methods: person and solution users, groups,
 * group membership, parent groups, and locked or disabled users. Each public method builds an
 * anonymous VmodlMethod and hands it, with the caller's future and the class logger, to
 * VmodlEnhancer.invokeVmodlMethod. The VmodlMethod supplies an audit text and a call that converts
 * the wire-format arguments to internal types, asks the PrincipalDiscovery delegate, and converts
 * the answer back. The only state is the two final collaborators set in the constructor. findUsers
 * and findUsersInGroup share one limit between a solution-user search and a person-user search,
 * and ask DomainManagement whether the first search applies.
 */
package com.vmware.vim.sso.admin.vlsi;

import com.vmware.vim.binding.sso.PrincipalId;
import com.vmware.vim.binding.sso.admin.Group;
import com.vmware.vim.binding.sso.admin.PersonUser;
import com.vmware.vim.binding.sso.admin.PrincipalDiscoveryService;
import com.vmware.vim.binding.sso.admin.SolutionUser;
import com.vmware.vim.binding.sso.admin.User;
import com.vmware.vim.sso.admin.DomainManagement;
import com.vmware.vim.sso.admin.PrincipalDiscovery;
import com.vmware.vim.sso.admin.exception.InvalidPrincipalException;
import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.SystemException;
import com.vmware.vim.sso.admin.impl.util.VmodlTypeConversions;
import com.vmware.vim.sso.admin.vlsi.util.VmodlEnhancer;
import com.vmware.vim.sso.admin.vlsi.util.VmodlEnhancer.VmodlMethod;
import com.vmware.vim.sso.admin.vlsi.util.VmodlTypeConvertions;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.ManagedObjectBase;

import java.util.Collections;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PrincipalDiscoveryServiceImpl extends ManagedObjectBase implements
        PrincipalDiscoveryService {
    /**
     * A single static logger shared by every method and passed to each invokeVmodlMethod call.
     */
    private static final Log log = LogFactory.getLog(PrincipalDiscoveryServiceImpl.class);
    /**
     * Does every actual lookup; this class only converts types and builds audit text around its
     * calls.
     */
    private final PrincipalDiscovery _delegate;
    /**
     * Read only by isSystemDomain, to learn the system domain name that decides whether solution
     * users are searched.
     */
    private final DomainManagement _dm;

    /**
     * The assertions reject null collaborators only when the JVM runs with assertions enabled;
     * otherwise the values are stored as given.
     */
    public PrincipalDiscoveryServiceImpl(
            final String moId,
            final AdapterServer server,
            final PrincipalDiscovery delegate,
            final DomainManagement dm) {
        super(moId, server);
        assert (delegate != null);
        assert (dm != null);
        this._delegate = delegate;
        this._dm = dm;
    }

    @Override
    public void findPersonUser(final PrincipalId userId, final Future<PersonUser> future) {
        // The audit text converts userId on its own, separately from the conversion inside call,
        // so both see the same wire-format id.
        VmodlEnhancer.invokeVmodlMethod(new VmodlMethod<PersonUser>() {
            @Override
            public String getAuditLog() {
                return "Find person user " + VmodlTypeConversions.fromVmodl(userId);
            }

            @Override
            public PersonUser call() throws NotAuthenticatedException {
                // The delegate's PersonUser is converted back to the wire type; a missing user is
                // passed to toVmodl as whatever the delegate returns.
                return VmodlTypeConvertions.toVmodl(PrincipalDiscoveryServiceImpl.this._delegate
                        .findPersonUser(VmodlTypeConversions.fromVmodl(userId)));
            }
        }, future, log);
    }

    @Override
    public void findSolutionUser(final String userName, final Future<SolutionUser> future) {
        // Solution users are looked up by plain name here, with no domain part.
        VmodlEnhancer.invokeVmodlMethod(new VmodlMethod<SolutionUser>() {
            @Override
            public String getAuditLog() {
                return String.format("Find solution user '%s'", userName);
            }

            @Override
            public SolutionUser call() throws NotAuthenticatedException {
                return VmodlTypeConvertions
                        .toVmodl(PrincipalDiscoveryServiceImpl.this._delegate
                                .findSolutionUser(userName));
            }
        }, future, log);
    }

    @Override
    public void findSolutionUserByCertDN(final String certDN, final Future<SolutionUser> future) {
        // The certificate DN is placed verbatim in the audit text and passed unchanged to the
        // delegate.
        VmodlEnhancer.invokeVmodlMethod(new VmodlMethod<SolutionUser>() {
            @Override
            public String getAuditLog() {
                return String.format("Find solution user by cert DN '%s'", certDN);
            }

            @Override
            public SolutionUser call() throws NotAuthenticatedException {
                return VmodlTypeConvertions.toVmodl(PrincipalDiscoveryServiceImpl.this._delegate.findSolutionUserByCertDN(certDN));
            }
        }, future, log);
    }

    @Override
    public void findUser(final PrincipalId userId, final Future<User> future) {
        // Answers with either kind of user under the common User type, trying person users first.
        VmodlEnhancer.invokeVmodlMethod(new VmodlMethod<User>() {
            @Override
            public String getAuditLog() {
                return "Find user " + VmodlTypeConversions.fromVmodl(userId);
            }

            @Override
            public User call() throws NotAuthenticatedException {
                // Converted once and reused for both lookups below.
                final com.vmware.vim.sso.PrincipalId _userId = VmodlTypeConversions
                        .fromVmodl(userId);

                final com.vmware.vim.sso.admin.PersonUser personUser =
                        PrincipalDiscoveryServiceImpl.this._delegate
                        .findPersonUser(_userId);

                // A person user wins; the solution-user lookup runs only when this one finds
                // nothing.
                if (personUser != null) {
                    return VmodlTypeConvertions.toVmodlUser(personUser);
                }

                // Only the name part of the id is used, so the domain is ignored for the fallback.
                // Example: an id with name "svc" that matches no person user is then looked up as
                // solution user "svc", whatever domain the id named.
                final com.vmware.vim.sso.admin.SolutionUser solutionUser =
                        PrincipalDiscoveryServiceImpl.this._delegate
                        .findSolutionUser(_userId.getName());
                // Null when neither lookup matches.
                return solutionUser != null ? VmodlTypeConvertions.toVmodlUser(solutionUser)
                        : null;
            }
        }, future, log);
    }

    @Override
    public void findGroup(final PrincipalId groupId, final Future<Group> future) {
        VmodlEnhancer.invokeVmodlMethod(new VmodlMethod<Group>() {
            @Override
            public String getAuditLog() {
                return "Find group " + VmodlTypeConversions.fromVmodl(groupId);
            }

            @Override
            public Group call() throws NotAuthenticatedException, InvalidPrincipalException {
                return VmodlTypeConvertions.toVmodl(PrincipalDiscoveryServiceImpl.this._delegate
                        .findGroup(VmodlTypeConversions.fromVmodl(groupId)));
            }
        }, future, log);
    }

    @Override
    public void findUsers(final SearchCriteria criteria, final int limit,
            final Future<User[]> future) {
        VmodlEnhancer.invokeVmodlMethod(new VmodlMethod<User[]>() {
            @Override
            public String getAuditLog() {
                return String.format("Find at most %d users by criteria %s",
                        limit, VmodlTypeConvertions.fromVmodl(criteria));
            }

            @Override
            public User[] call() throws NotAuthenticatedException {
                // Converted criteria supply both the domain test and the person search; the
                // solution search uses only the search string.
                final PrincipalDiscovery.SearchCriteria _criteria = VmodlTypeConvertions
                        .fromVmodl(criteria);

                // Counts the slots still free after the solution-user search.
                int _limitSlots = limit;

                // Stays empty when the criteria name a domain other than the system domain, so
                // that search is skipped entirely.
                Set<com.vmware.vim.sso.admin.SolutionUser> solutionUsers = Collections.emptySet();

                // The domain comparison ignores case; a domain that does not match means only
                // person users are searched, with the full limit.
                if (PrincipalDiscoveryServiceImpl.this.isSystemDomain(_criteria.getDomain())) {
                    solutionUsers = PrincipalDiscoveryServiceImpl.this._delegate
                            .findSolutionUsers(_criteria.getSearchString(),
                                    _limitSlots);
                    // Example: limit 10 and 3 solution users found leaves 7 slots for person
                    // users; 10 found leaves 0.
                    _limitSlots -= solutionUsers.size();
                }

                Set<com.vmware.vim.sso.admin.PersonUser> personUsers = Collections.emptySet();
                // Only an exact zero skips the person search; any other value, including a
                // negative one, is passed on to the delegate unchanged.
                if (_limitSlots != 0) {
                    personUsers = PrincipalDiscoveryServiceImpl.this._delegate
                            .findPersonUsers(_criteria,
                                    _limitSlots);
                }

                // Combines both sets into one User array for the caller.
                return VmodlTypeConvertions.toVmodl(personUsers, solutionUsers);
            }
        }, future, log);
    }

    @Override
    public void findPersonUsers(final SearchCriteria criteria, final int limit,
            final Future<PersonUser[]> future) {
        // Passes criteria and limit straight through; unlike findUsers, no solution users are
        // included.
        VmodlEnhancer.invokeVmodlMethod(new VmodlMethod<PersonUser[]>() {
            @Override
            public String getAuditLog() {
                return String.format("Find at most %d person users by criteria %s",
                        limit, VmodlTypeConvertions.fromVmodl(criteria));
            }

            @Override
            public PersonUser[] call() throws NotAuthenticatedException {
                return VmodlTypeConvertions
                        .toVmodlPersonUser(PrincipalDiscoveryServiceImpl.this._delegate.findPersonUsers(
                                VmodlTypeConvertions.fromVmodl(criteria), limit));
            }
        }, future, log);
    }

    @Override
    public void findSolutionUsers(final String searchString, final int limit,
            final Future<SolutionUser[]> future) {
        // The search string goes to the delegate unchanged, with no domain filtering.
        VmodlEnhancer.invokeVmodlMethod(new VmodlMethod<SolutionUser[]>() {
            @Override
            public String getAuditLog() {
                return String.format("Find at most %d solution users by criteria by string '%s'",
                        limit, searchString);
            }

            @Override
            public SolutionUser[] call() throws NotAuthenticatedException {
                return VmodlTypeConvertions
                        .toVmodlSolutionUser(PrincipalDiscoveryServiceImpl.this._delegate.findSolutionUsers(
                                searchString, limit));
            }
        }, future, log);
    }

    @Override
    public void findGroups(final SearchCriteria criteria, final int limit,
            final Future<Group[]> future) {
        // groupsToVmodl converts the delegate's group collection into the wire-format array.
        VmodlEnhancer.invokeVmodlMethod(new VmodlMethod<Group[]>() {
            @Override
            public String getAuditLog() {
                return String.format("Find at most %d groups by criteria %s",
                        limit, VmodlTypeConvertions.fromVmodl(criteria));
            }

            @Override
            public Group[] call() throws NotAuthenticatedException {
                return VmodlTypeConvertions.groupsToVmodl(PrincipalDiscoveryServiceImpl.this._delegate.findGroups(
                        VmodlTypeConvertions.fromVmodl(criteria), limit));
            }
        }, future, log);
    }

    @Override
    public void find(final SearchCriteria criteria, final int limit,
            final Future<PrincipalDiscoveryService.SearchResult> future) {
        // Returns the delegate's mixed principal result converted into a single SearchResult.
        VmodlEnhancer.invokeVmodlMethod(new VmodlMethod<PrincipalDiscoveryService.SearchResult>() {
            @Override
            public String getAuditLog() {
                return String.format("Find at most %d principals by criteria %s",
                        limit, VmodlTypeConvertions.fromVmodl(criteria));
            }

            @Override
            public PrincipalDiscoveryService.SearchResult call() throws NotAuthenticatedException {
                return VmodlTypeConvertions.toVmodl(
                        PrincipalDiscoveryServiceImpl.this._delegate.find(
                        VmodlTypeConvertions.fromVmodl(criteria), limit));
            }
        }, future, log);
    }

    @Override
    public void findUsersInGroup(final PrincipalId groupId,
            final String searchString, final int limit,
            final Future<User[]> future) {
        VmodlEnhancer.invokeVmodlMethod(new VmodlMethod<User[]>() {
            @Override
            public String getAuditLog() {
                return String.format("Find at most %d users in group %s by matching '%s'",
                        limit, VmodlTypeConversions.fromVmodl(groupId), searchString);
            }

            @Override
            public User[] call() throws InvalidPrincipalException, NotAuthenticatedException {
                // Converted once; the solution search uses only its name, the person search the
                // whole id.
                final com.vmware.vim.sso.PrincipalId _groupId = VmodlTypeConversions
                        .fromVmodl(groupId);

                int _limitSlots = limit;

                Set<com.vmware.vim.sso.admin.SolutionUser> solutionUsers =
                        Collections.emptySet();

                // Solution users are searched only when the group lives in the system domain,
                // compared without regard to case.
                if (PrincipalDiscoveryServiceImpl.this.isSystemDomain(_groupId.getDomain())) {
                    solutionUsers = PrincipalDiscoveryServiceImpl.this._delegate.findSolutionUsersInGroup(
                            _groupId.getName(), searchString, _limitSlots);
                    // Example: limit 5 and 2 solution members found leaves 3 slots for person
                    // members.
                    _limitSlots -= solutionUsers.size();
                }

                Set<com.vmware.vim.sso.admin.PersonUser> personUsers = Collections.emptySet();
                // A zero here means the solution search already filled the limit, so the person
                // search is skipped.
                if (_limitSlots != 0) {
                    personUsers = PrincipalDiscoveryServiceImpl.this._delegate.findPersonUsersInGroup(
                            _groupId, searchString, _limitSlots);
                }

                // Merges both member sets into one User array, as findUsers does.
                return VmodlTypeConvertions.toVmodl(personUsers, solutionUsers);
            }
        }, future, log);

    }

    @Override
    public void findPersonUsersInGroup(final PrincipalId groupId,
            final String searchString, final int limit,
            final Future<PersonUser[]> future) {
        VmodlEnhancer.invokeVmodlMethod(new VmodlMethod<PersonUser[]>() {
            @Override
            public String getAuditLog() {
                return String.format("Find first %d person users in group %s matching '%s'",
                        limit, VmodlTypeConversions.fromVmodl(groupId), searchString);
            }

            @Override
            public PersonUser[] call() throws InvalidPrincipalException, NotAuthenticatedException {
                // Takes the full group id, unlike findSolutionUsersInGroup below, which takes only
                // a group name.
                return VmodlTypeConvertions.toVmodlPersonUser(PrincipalDiscoveryServiceImpl.this._delegate
                        .findPersonUsersInGroup(VmodlTypeConversions.fromVmodl(groupId), searchString, limit));
            }
        }, future, log);

    }

    @Override
    public void findSolutionUsersInGroup(final String groupName,
            final String searchString, final int limit,
            final Future<SolutionUser[]> future) {
        VmodlEnhancer.invokeVmodlMethod(new VmodlMethod<SolutionUser[]>() {
            @Override
            public String getAuditLog() {
                return String.format("Find at most %d solution users in group %s matching '%s'",
                        limit, groupName, searchString);
            }

            // Declares the widest set of checked exceptions among these calls; whatever the
            // delegate throws leaves call unchanged.
            @Override
            public SolutionUser[] call() throws InvalidPrincipalException, SystemException,
                    NotAuthenticatedException, NoPermissionException {
                return VmodlTypeConvertions.toVmodlSolutionUser(PrincipalDiscoveryServiceImpl.this._delegate
                        .findSolutionUsersInGroup(groupName, searchString, limit));
            }
        }, future, log);
    }

    @Override
    public void findGroupsInGroup(final PrincipalId groupId,
            final String searchString, final int limit,
            final Future<Group[]> future) {
        VmodlEnhancer.invokeVmodlMethod(new VmodlMethod<Group[]>() {
            @Override
            public String getAuditLog() {
                return String.format("Find at most %d groups in group %s matching '%s'",
                        limit, VmodlTypeConversions.fromVmodl(groupId), searchString);
            }

            // The declared exceptions, IllegalArgumentException included, come from the delegate
            // call; this method adds no checks of its own.
            @Override
            public Group[] call() throws InvalidPrincipalException, SystemException,
                    IllegalArgumentException, NotAuthenticatedException, NoPermissionException {
                return VmodlTypeConvertions.groupsToVmodl(PrincipalDiscoveryServiceImpl.this._delegate
                        .findGroupsInGroup(VmodlTypeConversions.fromVmodl(groupId), searchString,
                                limit));
            }
        }, future, log);
    }

    @Override
    public void findDirectParentGroups(final PrincipalId principalId,
            final Future<Group[]> future) {
        VmodlEnhancer.invokeVmodlMethod(new VmodlMethod<Group[]>() {
            @Override
            public String getAuditLog() {
                return String.format("Find direct parent groupd for principal %s",
                        VmodlTypeConversions.fromVmodl(principalId));
            }

            @Override
            public Group[] call() throws InvalidPrincipalException,
                    NotAuthenticatedException, NoPermissionException {
                return VmodlTypeConvertions.groupsToVmodl(PrincipalDiscoveryServiceImpl.this._delegate
                                .findDirectParentGroups(VmodlTypeConversions.fromVmodl(principalId)));
            }
        }, future, log);
    }

    @Override
    public void findNestedParentGroups(final PrincipalId userId, final Future<Group[]> future) {
        VmodlEnhancer.invokeVmodlMethod(new VmodlMethod<Group[]>() {
            @Override
            public String getAuditLog() {
                return String.format("Find nested parent groups for user %s",
                        VmodlTypeConversions.fromVmodl(userId));
            }

            @Override
            public Group[] call() throws InvalidPrincipalException, NotAuthenticatedException {
                return VmodlTypeConvertions.groupsToVmodl(PrincipalDiscoveryServiceImpl.this._delegate
                                .findNestedParentGroups(VmodlTypeConversions.fromVmodl(userId)));
            }
        }, future, log);
    }

    @Override
    public void findLockedUsers(final String searchString, final int limit,
            final Future<PersonUser[]> future) {
        VmodlEnhancer.invokeVmodlMethod(new VmodlMethod<PersonUser[]>() {
            @Override
            public String getAuditLog() {
                return String.format("Find at most %d locked users by string '%s'", limit,
                        searchString);
            }

            @Override
            public PersonUser[] call() throws NotAuthenticatedException, NoPermissionException {
                return VmodlTypeConvertions.toVmodlPersonUser(PrincipalDiscoveryServiceImpl.this._delegate.findLockedUsers(
                                searchString, limit));
            }
        }, future, log);
    }

    @Override
    public void findDisabledPersonUsers(final String searchString, final int limit,
            final Future<PersonUser[]> future) {
        VmodlEnhancer.invokeVmodlMethod(new VmodlMethod<PersonUser[]>() {
            @Override
            public String getAuditLog() {
                return String.format("Find at most %d disabled person users by string '%s'",
                        limit, searchString);
            }

            @Override
            public PersonUser[] call() throws NotAuthenticatedException, NoPermissionException {
                return VmodlTypeConvertions.toVmodlPersonUser(PrincipalDiscoveryServiceImpl.this._delegate.findDisabledPersonUsers(
                                searchString, limit));
            }
        }, future, log);

    }

    @Override
    public void findDisabledSolutionUsers(final String searchString,
            final Future<SolutionUser[]> future) {
        VmodlEnhancer.invokeVmodlMethod(new VmodlMethod<SolutionUser[]>() {
            @Override
            public String getAuditLog() {
                return String.format("Find solution users by string '%s'", searchString);
            }

            @Override
            public SolutionUser[] call() throws NotAuthenticatedException, NoPermissionException {
                return VmodlTypeConvertions
                        .toVmodlSolutionUser(PrincipalDiscoveryServiceImpl.this._delegate.findDisabledSolutionUsers(searchString));
            }
        }, future, log);
    }

    /**
     * Compares case-insensitively with the name that DomainManagement reports, fetched anew on
     * every call; a null domain gives false. Example: system domain "Local" matches "local" and
     * "LOCAL". Exceptions from getSystemDomainName propagate out of the calling VmodlMethod's
     * call.
     */
    private boolean isSystemDomain(final String domain) throws NotAuthenticatedException,
            NoPermissionException {
        return this._dm.getSystemDomainName().equalsIgnoreCase(domain);
    }
}
