package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.sso.PrincipalId;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.faults;
import com.vmware.vim.binding.vmodl.list;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.name;
import com.vmware.vim.binding.vmodl.optional;
import com.vmware.vim.binding.vmodl.privilege;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

/**
 * Every operation here returns void and hands its result back through the trailing Future. For the
 * search calls, a limit of zero or less means all matches are returned, not none.
 */
@managed
@versionClass(version1.class)
@wsdlName("SsoAdminPrincipalDiscoveryService")
public interface PrincipalDiscoveryService
   extends ManagedObject {

   // Methods

   /**
    * Finds person with user principal id specified
    *
    * @param userId [in] .
    *    User principal id
    * @see PersonUser
    *
    * @throws SsoFaultNotAuthenticated [in]
    *    When an authentication error occurs.
    * @throws SsoFaultNoPermission [in]
    *    When the caller does not have permission to perform this
    *    operation.
    * @throws SsoFaultInvalidCredentials [in]
    *    When an invalid credentials error occurs.
    * @task The requesting user must have [System.Read] privilege {@size medium}
    */
   @wsdlName("FindPersonUser")
   @versionClass(version1.class)
   @privilege("System.Read")
   @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission", "SsoFaultInvalidCredentials"})
      void findPersonUser(
         @name("userId")
         @versionClass(version1.class)
         PrincipalId userId,

         @optional
         Future<PersonUser> returnTask
      );


   /**
    * Finds solution user with user name specified
    *
    * @param userName [in] .
    *    User name
    * @see SolutionUser
    *
    * @throws SsoFaultNotAuthenticated [in]
    *    When an authentication error occurs.
    * @throws SsoFaultNoPermission [in]
    *    When the caller does not have permission to perform this
    *    operation.
    * @throws SsoFaultInvalidCredentials [in]
    *    When an invalid credentials error occurs.
    * @task The requesting user must have [System.Read] privilege {@size medium}
    */
   @wsdlName("FindSolutionUser")
   @versionClass(version1.class)
   @privilege("System.Read")
   @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission", "SsoFaultInvalidCredentials"})
      void findSolutionUser(
         @name("userName")
         @versionClass(version1.class)
         String userName,

         @optional
         Future<SolutionUser> returnTask
      );


   /**
    * Finds solution user with certificate's distinguished name specified
    *
    * @param certDN [in] .
    *    Certificate's distinguished name specified
    * @see SolutionUser
    *
    * @throws SsoFaultNotAuthenticated [in]
    *    When an authentication error occurs.
    * @throws SsoFaultNoPermission [in]
    *    When the caller does not have permission to perform this
    *    operation.
    * @throws SsoFaultInvalidCredentials [in]
    *    When an invalid credentials error occurs.
    * @task The requesting user must have [Sso.AdminServer.Administer] privilege {@size medium}
    */
   @wsdlName("FindSolutionUserByCertDN")
   @versionClass(version1.class)
   @privilege("Sso.AdminServer.Administer")
   @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission", "SsoFaultInvalidCredentials"})
      void findSolutionUserByCertDN(
         @name("certDN")
         @versionClass(version1.class)
         String certDN,

         @optional
         Future<SolutionUser> returnTask
      );


   /**
    * Finds regular or person user with user principal id specified
    *
    * @param userId [in] .
    *    User principal id
    * @see User
    *
    * @throws SsoFaultNotAuthenticated [in]
    *    When an authentication error occurs.
    * @throws SsoFaultNoPermission [in]
    *    When the caller does not have permission to perform this
    *    operation.
    * @throws SsoFaultInvalidCredentials [in]
    *    When an invalid credentials error occurs.
    * @task The requesting user must have [System.Read] privilege {@size medium}
    */
   @wsdlName("FindUser")
   @versionClass(version1.class)
   @privilege("System.Read")
   @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission", "SsoFaultInvalidCredentials"})
      void findUser(
         @name("userId")
         @versionClass(version1.class)
         PrincipalId userId,

         @optional
         Future<User> returnTask
      );


   /**
    * Finds group with group principal id specified
    *
    * @param groupId [in] .
    *    Group principal id
    * @see Group
    *
    * @throws SsoFaultNotAuthenticated [in]
    *    When an authentication error occurs.
    * @throws SsoFaultNoPermission [in]
    *    When the caller does not have permission to perform this
    *    operation.
    * @throws SsoFaultInvalidCredentials [in]
    *    When an invalid credentials error occurs.
    * @task The requesting user must have [System.Read] privilege {@size medium}
    */
   @wsdlName("FindGroup")
   @versionClass(version1.class)
   @privilege("System.Read")
   @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission", "SsoFaultInvalidCredentials"})
      void findGroup(
         @name("groupId")
         @versionClass(version1.class)
         PrincipalId groupId,

         @optional
         Future<Group> returnTask
      );


   /**
    * Finds $limit$ person users which match $criteria$ or all matching person users when $limit$ less or equal to zero
    *
    * @param criteria [in] .
    *    $SearchCriteria$ object
    * @param limit [in] .
    *    number of matching users to looking for. When value is less or equal to zero then all matching users should be found
    * @see SearchCriteria
    * @see PersonUser
    *
    * @throws SsoFaultNotAuthenticated [in]
    *    When an authentication error occurs.
    * @throws SsoFaultNoPermission [in]
    *    When the caller does not have permission to perform this
    *    operation.
    * @throws SsoFaultInvalidCredentials [in]
    *    When an invalid credentials error occurs.
    * @task The requesting user must have [System.Read] privilege {@size medium}
    */
   @wsdlName("FindPersonUsers")
   @versionClass(version1.class)
   @privilege("System.Read")
   @list
   @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission", "SsoFaultInvalidCredentials"})
      void findPersonUsers(
         @name("criteria")
         @versionClass(version1.class)
         SearchCriteria criteria,

         @name("limit")
         @versionClass(version1.class)
         int limit,

         @optional
         @list
         Future<PersonUser[]> returnTask
      );


   /**
    * Finds $limit$ solution users which match $criteria$ or all matching solution users when $limit$ less or equal to zero
    *
    * @param searchString [in] .
    *    search string
    * @param limit [in] .
    *    number of matching users to looking for. When value is less or equal to zero then all matching users should be found
    * @param returnTask -
    *    array of corresponding solution users. An empty array is returned to indicate that no matching users exist
    * @see SolutionUser
    *
    * @throws SsoFaultNotAuthenticated [in]
    *    When an authentication error occurs.
    * @throws SsoFaultNoPermission [in]
    *    When the caller does not have permission to perform this
    *    operation.
    * @throws SsoFaultInvalidCredentials [in]
    *    When an invalid credentials error occurs.
    * @task The requesting user must have [System.Read] privilege {@size medium}
    */
   @wsdlName("FindSolutionUsers")
   @versionClass(version1.class)
   @privilege("System.Read")
   @list
   @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission", "SsoFaultInvalidCredentials"})
      void findSolutionUsers(
         @name("searchString")
         @versionClass(version1.class)
         String searchString,

         @name("limit")
         @versionClass(version1.class)
         int limit,

         @optional
         @list
         Future<SolutionUser[]> returnTask
      );


   /**
    * Finds $limit$ users which match $criteria$ or all matching users when $limit$ less or equal to zero
    *
    * @param criteria [in] .
    *    $SearchCriteria$ object
    * @param limit [in] .
    *    number of matching users to looking for. When value is less or equal to zero then all matching users should be found. Note, that only person users and solution users can be returned
    * @see SearchCriteria
    * @see User
    *
    * @throws SsoFaultNotAuthenticated [in]
    *    When an authentication error occurs.
    * @throws SsoFaultNoPermission [in]
    *    When the caller does not have permission to perform this
    *    operation.
    * @throws SsoFaultInvalidCredentials [in]
    *    When an invalid credentials error occurs.
    * @task The requesting user must have [System.Read] privilege {@size medium}
    */
   @wsdlName("FindUsers")
   @versionClass(version1.class)
   @privilege("System.Read")
   @list
   @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission", "SsoFaultInvalidCredentials"})
      void findUsers(
         @name("criteria")
         @versionClass(version1.class)
         SearchCriteria criteria,

         @name("limit")
         @versionClass(version1.class)
         int limit,

         @optional
         @list
         Future<User[]> returnTask
      );


   /**
    * Finds $limit$ groups which match $criteria$ or all matching groups when $limit$ less or equal to zero
    *
    * @param criteria [in] .
    *    $SearchCriteria$ object
    * @param limit [in] .
    *    number of matching groups to looking for. When value is less or equal to zero then all matching groups should be found
    * @see SearchCriteria
    * @see Group
    *
    * @throws SsoFaultNotAuthenticated [in]
    *    When an authentication error occurs.
    * @throws SsoFaultNoPermission [in]
    *    When the caller does not have permission to perform this
    *    operation.
    * @throws SsoFaultInvalidCredentials [in]
    *    When an invalid credentials error occurs.
    * @task The requesting user must have [System.Read] privilege {@size medium}
    */
   @wsdlName("FindGroups")
   @versionClass(version1.class)
   @privilege("System.Read")
   @list
   @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission", "SsoFaultInvalidCredentials"})
      void findGroups(
         @name("criteria")
         @versionClass(version1.class)
         SearchCriteria criteria,

         @name("limit")
         @versionClass(version1.class)
         int limit,

         @optional
         @list
         Future<Group[]> returnTask
      );


   /**
    * Finds $limit$ objects (personUsers, solutionUsers and groups) which match $criteria$ or all matching objects when $limit$ less or equal to zero
    *
    * @param criteria [in] .
    *    $SearchCriteria$ object
    * @param limit [in] .
    *    number of matching objects to looking for. When value is less or equal to zero then all matching objects should be found
    * @see SearchCriteria
    * @see SearchResult
    *
    * @throws SsoFaultNotAuthenticated [in]
    *    When an authentication error occurs.
    * @throws SsoFaultNoPermission [in]
    *    When the caller does not have permission to perform this
    *    operation.
    * @throws SsoFaultInvalidCredentials [in]
    *    When an invalid credentials error occurs.
    * @task The requesting user must have [System.Read] privilege {@size medium}
    */
   @wsdlName("Find")
   @versionClass(version1.class)
   @privilege("System.Read")
   @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission", "SsoFaultInvalidCredentials"})
      void find(
         @name("criteria")
         @versionClass(version1.class)
         SearchCriteria criteria,

         @name("limit")
         @versionClass(version1.class)
         int limit,

         Future<SearchResult> returnTask
      );


   /**
    * Finds $limit$ users in $group$ with name which match $searchString$ or all matching users when $limit$ less or equal to zero. Note, that only person users and solution users can be returned
    *
    * @param groupId [in] .
    *    group id
    * @param searchString [in] .
    *    search string
    * @param limit [in] .
    *    number of matching users to looking for. When value is less or equal to zero then all matching users should be found
    * @param returnTask -
    *    array of corresponding users. An empty array is returned to indicate that no matching users exist
    * @see User
    *
    * @throws SsoFaultInvalidPrincipalFault [in]
    *    When an invalid/unknown principal specified.
    * @throws SsoFaultNotAuthenticated [in]
    *    When an authentication error occurs.
    * @throws SsoFaultInvalidCredentials [in]
    *    When an invalid credentials error occurs.
    * @task The requesting user must have [System.Read] privilege {@size medium}
    */
   @wsdlName("FindUsersInGroup")
   @versionClass(version1.class)
   @privilege("System.Read")
   @list
   @faults({"SsoFaultInvalidPrincipalFault", "SsoFaultNotAuthenticated", "SsoFaultInvalidCredentials"})
      void findUsersInGroup(
         @name("groupId")
         @versionClass(version1.class)
         PrincipalId groupId,

         @name("searchString")
         @versionClass(version1.class)
         String searchString,

         @name("limit")
         @versionClass(version1.class)
         int limit,

         @optional
         @list
         Future<User[]> returnTask
      );


   /**
    * Finds $limit$ person users in $group$ with name which match $searchString$ or all matching users when $limit$ less or equal to zero
    *
    * @param groupId [in] .
    *    group principal id
    * @param searchString [in] .
    *    search string
    * @param limit [in] .
    *    number of matching users to looking for. When value is less or equal to zero then all matching users should be found
    * @param returnTask -
    *    array of corresponding users. An empty array is returned to indicate that no matching users exist
    * @see PersonUser
    *
    * @throws SsoFaultInvalidPrincipalFault [in]
    *    When an invalid/unknown principal specified.
    * @throws SsoFaultNotAuthenticated [in]
    *    When an authentication error occurs.
    * @throws SsoFaultNoPermission [in]
    *    When the caller does not have permission to perform this
    *    operation.
    * @throws SsoFaultInvalidCredentials [in]
    *    When an invalid credentials error occurs.
    * @task The requesting user must have [System.Read] privilege {@size medium}
    */
   @wsdlName("FindPersonUsersInGroup")
   @versionClass(version1.class)
   @privilege("System.Read")
   @list
   @faults({"SsoFaultInvalidPrincipalFault", "SsoFaultNotAuthenticated", "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials"})
      void findPersonUsersInGroup(
         @name("groupId")
         @versionClass(version1.class)
         PrincipalId groupId,

         @name("searchString")
         @versionClass(version1.class)
         String searchString,

         @name("limit")
         @versionClass(version1.class)
         int limit,

         @optional
         @list
         Future<PersonUser[]> returnTask
      );


   /**
    * Finds $limit$ solution users in $group$ with name which match $searchString$ or all matching users when $limit$ less or equal to zero
    *
    * @param groupName [in] .
    *    group name
    * @param searchString [in] .
    *    search string
    * @param limit [in] .
    *    number of matching users to looking for. When value is less or equal to zero then all matching users should be found
    * @param returnTask -
    *    array of corresponding users. An empty array is returned to indicate that no matching users exist
    * @see SolutionUser
    *
    * @throws SsoFaultInvalidPrincipalFault [in]
    *    When an invalid/unknown principal specified.
    * @throws SsoFaultNotAuthenticated [in]
    *    When an authentication error occurs.
    * @throws SsoFaultNoPermission [in]
    *    When the caller does not have permission to perform this
    *    operation.
    * @throws SsoFaultInvalidCredentials [in]
    *    When an invalid credentials error occurs.
    * @task The requesting user must have [System.Read] privilege {@size medium}
    */
   @wsdlName("FindSolutionUsersInGroup")
   @versionClass(version1.class)
   @privilege("System.Read")
   @list
   @faults({"SsoFaultInvalidPrincipalFault", "SsoFaultNotAuthenticated", "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials"})
      void findSolutionUsersInGroup(
         @name("groupName")
         @versionClass(version1.class)
         String groupName,

         @name("searchString")
         @versionClass(version1.class)
         String searchString,

         @name("limit")
         @versionClass(version1.class)
         int limit,

         @optional
         @list
         Future<SolutionUser[]> returnTask
      );


   /**
    * Finds $limit$ groups which are members of $group$
    *
    * @param groupId [in] .
    *    group principal id
    * @param searchString [in] .
    *    search string
    * @param limit [in] .
    *    number of matching users to looking for. When value is less or equal to zero then all matching users should be found
    * @param returnTask -
    *    array of corresponding groups. An empty array is returned to indicate that no matching groups exist
    * @see Group
    *
    * @throws SsoFaultInvalidPrincipalFault [in]
    *    When an invalid/unknown principal specified.
    * @throws SsoFaultNotAuthenticated [in]
    *    When an authentication error occurs.
    * @throws SsoFaultNoPermission [in]
    *    When the caller does not have permission to perform this
    *    operation.
    * @throws SsoFaultInvalidCredentials [in]
    *    When an invalid credentials error occurs.
    * @task The requesting user must have [System.Read] privilege {@size medium}
    */
   @wsdlName("FindGroupsInGroup")
   @versionClass(version1.class)
   @privilege("System.Read")
   @list
   @faults({"SsoFaultInvalidPrincipalFault", "SsoFaultNotAuthenticated", "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials"})
      void findGroupsInGroup(
         @name("groupId")
         @versionClass(version1.class)
         PrincipalId groupId,

         @name("searchString")
         @versionClass(version1.class)
         String searchString,

         @name("limit")
         @versionClass(version1.class)
         int limit,

         @optional
         @list
         Future<Group[]> returnTask
      );


   /**
    * Finds all groups in which this principal is direct member
    *
    * @param principalId [in] .
    *    principal id
    * @param returnTask -
    *    array of corresponding groups. An empty array is returned to indicate that no matching groups exist
    * @see Group
    *
    * @throws SsoFaultInvalidPrincipalFault [in]
    *    When an invalid/unknown principal specified.
    * @throws SsoFaultNotAuthenticated [in]
    *    When an authentication error occurs.
    * @throws SsoFaultNoPermission [in]
    *    When the caller does not have permission to perform this
    *    operation.
    * @throws SsoFaultInvalidCredentials [in]
    *    When an invalid credentials error occurs.
    * @task The requesting user must have [System.Read] privilege {@size medium}
    */
   @wsdlName("FindDirectParentGroups")
   @versionClass(version1.class)
   @privilege("System.Read")
   @list
   @faults({"SsoFaultInvalidPrincipalFault", "SsoFaultNotAuthenticated", "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials"})
      void findDirectParentGroups(
         @name("principalId")
         @versionClass(version1.class)
         PrincipalId principalId,

         @optional
         @list
         Future<Group[]> returnTask
      );


   /**
    * Finds all groups in which this principal belongs, directly or indirectly (via group membership)
    *
    * @param userId [in] .
    *    principal id
    * @param returnTask -
    *    array of corresponding groups. An empty array is returned to indicate that no matching groups exist
    * @see Group
    *
    * @throws SsoFaultInvalidPrincipalFault [in]
    *    When an invalid/unknown principal specified.
    * @throws SsoFaultNotAuthenticated [in]
    *    When an authentication error occurs.
    * @throws SsoFaultNoPermission [in]
    *    When the caller does not have permission to perform this
    *    operation.
    * @throws SsoFaultInvalidCredentials [in]
    *    When an invalid credentials error occurs.
    * @task The requesting user must have [System.Read] privilege {@size medium}
    */
   @wsdlName("FindNestedParentGroups")
   @versionClass(version1.class)
   @privilege("System.Read")
   @list
   @faults({"SsoFaultInvalidPrincipalFault", "SsoFaultNotAuthenticated", "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials"})
      void findNestedParentGroups(
         @name("userId")
         @versionClass(version1.class)
         PrincipalId userId,

         @optional
         @list
         Future<Group[]> returnTask
      );


   /**
    * Finds $limit$ locked users with name which match $searchString$ or all matching users when $limit$ less or equal to zero. Note, that only person users can be locked
    *
    * @param searchString [in] .
    *    search string
    * @param limit [in] .
    *    number of matching users to looking for. When value is less or equal to zero then all matching users should be found
    * @param returnTask -
    *    array of corresponding users. An empty array is returned to indicate that no matching users exist
    * @see PersonUser
    *
    * @throws SsoFaultNotAuthenticated [in]
    *    When an authentication error occurs.
    * @throws SsoFaultNoPermission [in]
    *    When the caller does not have permission to perform this
    *    operation.
    * @throws SsoFaultInvalidCredentials [in]
    *    When an invalid credentials error occurs.
    * @task The requesting user must have [System.Read] privilege {@size medium}
    */
   @wsdlName("FindLockedUsers")
   @versionClass(version1.class)
   @privilege("System.Read")
   @list
   @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission", "SsoFaultInvalidCredentials"})
      void findLockedUsers(
         @name("searchString")
         @versionClass(version1.class)
         String searchString,

         @name("limit")
         @versionClass(version1.class)
         int limit,

         @optional
         @list
         Future<PersonUser[]> returnTask
      );


   /**
    * Finds $limit$ disabled person users with name which match $searchString$ or all matching users when $limit$ less or equal to zero
    *
    * @param searchString [in] .
    *    search string
    * @param limit [in] .
    *    number of matching users to looking for. When value is less or equal to zero then all matching users should be found
    * @param returnTask -
    *    array of corresponding users. An empty array is returned to indicate that no matching users exist
    * @see PersonUser
    *
    * @throws SsoFaultNotAuthenticated [in]
    *    When an authentication error occurs.
    * @throws SsoFaultNoPermission [in]
    *    When the caller does not have permission to perform this
    *    operation.
    * @throws SsoFaultInvalidCredentials [in]
    *    When an invalid credentials error occurs.
    * @task The requesting user must have [System.Read] privilege {@size medium}
    */
   @wsdlName("FindDisabledPersonUsers")
   @versionClass(version1.class)
   @privilege("System.Read")
   @list
   @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission", "SsoFaultInvalidCredentials"})
      void findDisabledPersonUsers(
         @name("searchString")
         @versionClass(version1.class)
         String searchString,

         @name("limit")
         @versionClass(version1.class)
         int limit,

         @optional
         @list
         Future<PersonUser[]> returnTask
      );


   /**
    * Finds disabled solution users with name which match $searchString$. Note, that only person users can be disabled
    *
    * @param searchString [in] .
    *    search string
    * @param returnTask -
    *    array of corresponding users. An empty array is returned to indicate that no matching users exist
    * @see SolutionUser
    *
    * @throws SsoFaultNotAuthenticated [in]
    *    When an authentication error occurs.
    * @throws SsoFaultNoPermission [in]
    *    When the caller does not have permission to perform this
    *    operation.
    * @throws SsoFaultInvalidCredentials [in]
    *    When an invalid credentials error occurs.
    * @task The requesting user must have [System.Read] privilege {@size medium}
    */
   @wsdlName("FindDisabledSolutionUsers")
   @versionClass(version1.class)
   @privilege("System.Read")
   @list
   @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission", "SsoFaultInvalidCredentials"})
      void findDisabledSolutionUsers(
         @name("searchString")
         @versionClass(version1.class)
         String searchString,

         @optional
         @list
         Future<SolutionUser[]> returnTask
      );

   /**
    * The wsdlName, not the Java class name, is the type name on the wire, so renaming the class
    * leaves the protocol unchanged while editing this string does not.
    */
   @wsdlName("SsoAdminPrincipalDiscoveryServiceSearchCriteria")
   @versionClass(version1.class)
   @data
   @propertyOrder({"searchString", "domain"})
   public class SearchCriteria extends DynamicDataImpl {

   // The serial version stays fixed at 1; changing it makes previously serialized instances fail
   // to deserialize.
   private static final long serialVersionUID = 1L;


      // Fields are public and also have accessors; both paths read and write the same storage, so
      // neither one is the only place values are set.
      public String searchString;
      // The domain travels next to searchString in the order the property order declares.
      public String domain;

      // The no-argument constructor leaves both fields null until a setter or direct field write
      // fills them.
      public SearchCriteria() {
      }

      // Arguments are stored in declaration order, searchString first and then domain, matching
      // the property order.
      public SearchCriteria(
            String searchString,
            String domain) {
         this.searchString = searchString;
         this.domain = domain;
      }

      // The getter returns the field as is, including null when it was never set.
      @versionClass(version1.class)
      public String getSearchString() {
         return this.searchString;
      }

      // No check is made on the value; null and the empty string are stored as given.
      @versionClass(version1.class)
      public void setSearchString(String searchString) {
         this.searchString = searchString;
      }

      @versionClass(version1.class)
      public String getDomain() {
         return this.domain;
      }

      // No check is made on the value; null is stored as given.
      @versionClass(version1.class)
      public void setDomain(String domain) {
         this.domain = domain;
      }

      // The text lists each field on its own line and then appends the inherited text, so
      // subclasses and dynamic properties of the base show after the fields.
      public String toString() {
         // 80 is only the starting capacity; the builder grows if the combined text is longer.
         StringBuilder objString = new StringBuilder(80);
         objString.append("com.vmware.vim.binding.sso.admin.PrincipalDiscoveryService.SearchCriteria:\n");
         // A null searchString prints as "null" because StringBuilder appends null references that
         // way.
         objString.append("searchString = ").append(this.searchString).append(",\n");
         objString.append("domain = ").append(this.domain);
         // The base class text follows the marker line, so the output always contains at least the
         // class header, both fields and the inherited part.
         objString.append("\ninherited from ").append(super.toString());

         return objString.toString();
      }
   }

   /**
    * The wsdlName is the wire type name for the combined search result returned by find.
    */
   @wsdlName("SsoAdminPrincipalDiscoveryServiceSearchResult")
   @versionClass(version1.class)
   @data
   @propertyOrder({"personUsers", "solutionUsers", "groups"})
   public class SearchResult extends DynamicDataImpl {

   // Same fixed serial version rule as SearchCriteria.
   private static final long serialVersionUID = 1L;


      // Each array may be null, since the accessors are marked optional; callers must handle a
      // missing category as well as an empty one.
      public PersonUser[] personUsers;
      public SolutionUser[] solutionUsers;
      public Group[] groups;

      // The no-argument constructor leaves all three arrays null, which reads as no person users,
      // solution users or groups.
      public SearchResult() {
      }

      public SearchResult(
            PersonUser[] personUsers,
            SolutionUser[] solutionUsers,
            Group[] groups) {
         // The constructor stores the caller's array references as given, so later changes to
         // those arrays through the caller's reference show up in this result.
         this.personUsers = personUsers;
         this.solutionUsers = solutionUsers;
         this.groups = groups;
      }

      // The getter may return null when no person users were set, and it returns the stored array
      // itself rather than a copy.
      @list()
      @optional()
      @versionClass(version1.class)
      public PersonUser[] getPersonUsers() {
         return this.personUsers;
      }

      // The setter keeps the given array reference without copying, so edits to that array
      // afterwards change this result.
      @list()
      @optional()
      @versionClass(version1.class)
      public void setPersonUsers(PersonUser[] personUsers) {
         this.personUsers = personUsers;
      }

      // The getter may return null and returns the stored array itself.
      @list()
      @optional()
      @versionClass(version1.class)
      public SolutionUser[] getSolutionUsers() {
         return this.solutionUsers;
      }

      // The setter stores the given reference directly; null is allowed because the property is
      // optional.
      @list()
      @optional()
      @versionClass(version1.class)
      public void setSolutionUsers(SolutionUser[] solutionUsers) {
         this.solutionUsers = solutionUsers;
      }

      // The getter may return null and returns the stored array itself.
      @list()
      @optional()
      @versionClass(version1.class)
      public Group[] getGroups() {
         return this.groups;
      }

      // The setter stores the given reference directly; null is allowed because the property is
      // optional.
      @list()
      @optional()
      @versionClass(version1.class)
      public void setGroups(Group[] groups) {
         this.groups = groups;
      }

      public String toString() {
         // 120 is only the starting capacity for three field lines plus the header; the builder
         // grows when needed.
         StringBuilder objString = new StringBuilder(120);
         objString.append("com.vmware.vim.binding.sso.admin.PrincipalDiscoveryService.SearchResult:\n");
         // Appending an array to a StringBuilder uses the array's Object.toString, so this prints
         // the array type and identity hash rather than the users it holds; a null array prints as
         // "null".
         objString.append("personUsers = ").append(this.personUsers).append(",\n");
         // Same as above: the solution user array appears as a type and hash, not as its elements.
         objString.append("solutionUsers = ").append(this.solutionUsers).append(",\n");
         // Same as above for the group array.
         objString.append("groups = ").append(this.groups);
         objString.append("\ninherited from ").append(super.toString());

         return objString.toString();
      }
   }
}
