package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.admin.exception.InvalidPrincipalException;

import java.util.Set;

/**
 * Looks up users and groups. A search string matches principals whose names contain it; limit
 * caps the number of results.
 */
public interface PrincipalDiscovery {

   /** What to search for, and in which domain. */
   public static final class SearchCriteria {
      /**
       * Both parameters are Strings: the search string first, then the domain.
       */
      private final String _searchString;
      private final String _domain;

      public SearchCriteria(String searchString, String domain) {
         _searchString = searchString;
         _domain = domain;
      }

      public String getSearchString() {
         return _searchString;
      }

      public String getDomain() {
         return _domain;
      }

      @Override
      public String toString() {
         return String.format("searchString=%s, domain=%s", _searchString, _domain);
      }
   }

   /** Principals found by a search. */
   public interface SearchResult {
      /**
       * The results are Sets, so entries collapse by Principal.equals, which uses class and id.
       */
      Set<PersonUser> getPersonUsers();

      Set<SolutionUser> getSolutionUsers();

      Set<Group> getGroups();
   }

   PersonUser findPersonUser(PrincipalId userId);

   /**
    * Solution users are found by a plain name or a certificate DN, not by a PrincipalId as person
    * users and groups are.
    */
   SolutionUser findSolutionUser(String userName);

   SolutionUser findSolutionUserByCertDN(String certDN);

   Group findGroup(PrincipalId groupId);

   Set<PersonUser> findPersonUsers(SearchCriteria criteria, int limit);

   Set<SolutionUser> findSolutionUsers(String searchString, int limit);

   Set<Group> findGroups(SearchCriteria criteria, int limit);

   SearchResult find(SearchCriteria criteria, int limit);

   Set<PersonUser> findPersonUsersInGroup(PrincipalId groupId, String searchString, int limit)
      throws InvalidPrincipalException;

   Set<SolutionUser> findSolutionUsersInGroup(String groupName, String searchString, int limit)
      throws InvalidPrincipalException;

   Set<Group> findGroupsInGroup(PrincipalId groupId, String searchString, int limit)
      throws InvalidPrincipalException;

   /**
    * The nested search takes a user id, while the direct search takes any principal id.
    */
   Set<Group> findNestedParentGroups(PrincipalId userId) throws InvalidPrincipalException;

   Set<Group> findDirectParentGroups(PrincipalId principalId) throws InvalidPrincipalException;

   Set<PersonUser> findLockedUsers(String searchString, int limit);

   Set<PersonUser> findDisabledPersonUsers(String searchString, int limit);

   /**
    * Unlike the other searches, this one has no limit parameter, so the caller cannot cap the
    * result size.
    */
   Set<SolutionUser> findDisabledSolutionUsers(String searchString);
}
