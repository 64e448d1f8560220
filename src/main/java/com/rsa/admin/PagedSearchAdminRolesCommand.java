/*
 * Searches one page of admin roles in a security domain and returns them as DTOs, together with a
 * count of all matches. A caller sets a domain GUID, a filter (Filter.empty() by default) and a
 * PagedSearchRequest with a positive page size. performExecute hands the command to the nested
 * Executive, which counts only on the first page, runs the paged search, converts each role and
 * fills in its security domain name. copyResult copies roles and total from another instance of
 * this command, and reset clears the inputs and outputs for reuse.
 */
package com.rsa.admin;

import com.rsa.admin.data.AdminRoleDTOBase;
import com.rsa.admin.data.search.PagedSearchRequest;
import com.rsa.admin.data.search.PagedSearchResult;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.AdminRoleAdministration;
import com.rsa.ims.admin.AdminRoleBase;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;

import java.util.ArrayList;

public class PagedSearchAdminRolesCommand extends TargetableCommand {

    private static final long serialVersionUID = -5861197890290928609L;

    private PagedSearchRequest request;

    /**
     * Holds the count from the last search made at offset 0; later pages leave it unchanged, so
     * the first page is where callers get the total.
     */
    private int total = 0;

    /**
     * 如果为true，角色搜索响应将不包括系统块，
     * 这是默认的设定
     */
    private boolean excludeSpecialRoles = true;
    
    /**
     * 这里表示返回给客户端的管理角色（AdminRole）的集合
     */
    private AdminRoleDTOBase[] adminRoles = null;

    /**
     * 将与所有管理员角色相匹配的过滤器。如果该选项被忽略，默认为：Filter.empty()
     */
    private Filter filter = Filter.empty();

    /**
     * 安全区块的guid
     */
    private String securityDomainGuid = null;

    @Override
    protected byte getTxOption() {
        return 1;
    }

    @Override
    protected byte getCmdCategory() {
        return 66;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() throws InvalidArgumentException, CommandException,
            SystemException {

        super.execute();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(CommandTarget cmdTarget)
            throws InvalidArgumentException, CommandException, SystemException {

        super.execute(cmdTarget);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void performExecute() throws InvalidArgumentException {

        // All search logic lives in the static nested Executive, which writes its results back
        // through this command's fields and setters.
        Executive.performExecute(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void copyResult(TargetableCommand tc) {

        // The cast requires tc to be this same command type; any other TargetableCommand throws
        // ClassCastException. Only the outputs, adminRoles and total, are copied.
        PagedSearchAdminRolesCommand search = (PagedSearchAdminRolesCommand) tc;
        adminRoles = search.adminRoles;
        total = search.total;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {

        // The filter is reset to the empty filter rather than null, so after reuse the filter test
        // in isReadyToCallExecute still passes unless a caller sets null.
        filter = Filter.empty();
        adminRoles = null;
        securityDomainGuid = null;
        total = 0;
        request = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isReadyToCallExecute() {

        // All four conditions must hold. For example, a request whose page size is 0 leaves the
        // command not ready even when a domain and filter are set.
        if (securityDomainGuid != null && filter != null
                && request != null && request.getPageSize() > 0) {
            return true;
        }

        return false;
    }

    /**
     * 设定将管理员角色相匹配的过滤器。如果该选项被忽略，默认为：Filter.empty()
     * @param filter the filter
     */
    public void setFilter(Filter filter) {

        this.filter = filter;
    }

    /**
     * 管理员将与匹配的筛选器角色。如果该选项被忽略，默认为：Filter.empty()
     *
     * @return the filter
     */
    @NullValidator
    public Filter getFilter() {

        return filter;
    }

    /**
     * 创建或返回的管理角色。
     *
     * @return the adminRoles
     */
    public AdminRoleDTOBase[] getAdminRoles() {

        return adminRoles;
    }

    /**
     * 创建或返回的管理角色。
     *
     * @param roles
     */
    public void setAdminRoles(AdminRoleDTOBase[] roles) {

    	adminRoles = roles;
    }

    /**
     * 将管理员的安全域guid产生角色。
     *
     * @return the securityDomain
     */
    @GUIDValidator
    public String getSecurityDomainGuid() {

        return securityDomainGuid;
    }

    /**
     * 将管理员的安全域guid产生角色。
     *
     * @param domain
     */
    public void setSecurityDomainGuid(String domain) {

    	securityDomainGuid = domain;
    }

    /**
     * 分页请求
     *
     * @return the paged search request
     */
    public PagedSearchRequest getRequest() {

        return request;
    }

    /**
     * 分页请求
     *
     * @param request
     *            the request
     */
    public void setRequest(PagedSearchRequest request) {

        this.request = request;
    }

    /**
     * 结果搜索的总数。
     *
     * @return the total
     */
    public int getTotal() {

        return total;
    }

    /**
     * 结果搜索的总数。
     *
     * @param total
     *            the total to set
     */
    public void setTotal(int total) {

        this.total = total;
    }

    /**
     * 如果为true，角色搜索响应将不包括系统块，
     * 这是默认的。
     *
     * @return the excludeSpecialRoles
     */
    public boolean isExcludeSpecialRoles() {

        return excludeSpecialRoles;
    }

    /**
     * 如果为true，角色搜索响应将不包括系统块，
     * 这是默认的。
     *
     * @param excludeSpecialRoles
     *            the excludeSpecialRoles to set
     */
    public void setExcludeSpecialRoles(boolean excludeSpecialRoles) {

        this.excludeSpecialRoles = excludeSpecialRoles;
    }

    /**
     * 搜索管理员角色的具体逻辑
     */
    private static final class Executive {

        /**
         * Takes its inputs from searchCmd's getters and stores total and adminRoles on it
         * directly, so the command must already have passed its readiness check.
         */
        public static void performExecute(
        		PagedSearchAdminRolesCommand searchCmd
        		) throws InvalidArgumentException {

            try {
                // 得到了AdminRoleAdministration对象
                AdminRoleAdministration roleAdmin = (AdminRoleAdministration) ComponentUtils
                        .getBean("AdminRoleAdministration");
                
                // Used only to resolve each converted role's security domain name.
                SecurityDomainAdministration sdAdmin = (SecurityDomainAdministration) ComponentUtils
                        .getBean("SecurityDomainAdministration");
                // 管理员角色集合
                AdminRoleBase[] roles = (AdminRoleBase[]) null;
                // 只在第一页时统计总数
                if (searchCmd.getRequest().getOffset() == 0) 
                    searchCmd.total = roleAdmin.count(
                        GUID.parse(searchCmd.getSecurityDomainGuid()),
                        searchCmd.getFilter(), -1);
                
                // Total was set above only at offset 0, with -1 passed as the third argument of
                // count. At offset 20, for example, total keeps its previous value, which is 0 on
                // a fresh command.
                PagedSearchResult searchResult;
                
                searchResult = 
                    roleAdmin.pagedSearch(GUID.parse(searchCmd
                        .getSecurityDomainGuid()),
                        searchCmd.getFilter(), searchCmd.getRequest());
                
                // A non-null but empty page ends the search early with an empty array, so the
                // caller sees length 0 rather than null.
                if(searchResult.getPagedResult() != null &&
                        searchResult.getPagedResult().length == 0){
                    searchCmd.setAdminRoles(new AdminRoleDTOBase[0]);
                    return;
                }
                
                Object[] tmpResult = searchResult.getPagedResult();
                // Every element must be an AdminRoleBase; any other type fails the cast, and the
                // outer catch turns that into a SystemException.
                if (tmpResult != null && tmpResult.length > 0) {
                    roles =
                        new AdminRoleBase[tmpResult.length];
                    for (int i = 0; i < tmpResult.length; i++) {
                        roles[i] = (AdminRoleBase) tmpResult[i];
                    }
                }

                ArrayList<AdminRoleDTOBase> result =
                    new ArrayList<AdminRoleDTOBase>(roles.length);

                // Walks the page from first to last, so the output keeps the page order. For
                // example, a page of A, B, C stays A, B, C.
                for (int i = 0; i < roles.length; i++) {
                    // A role whose conversion or domain-name lookup throws DataNotFoundException
                    // is left out, so the output can be shorter than the page: a page of A, B, C
                    // in which B's domain cannot be found yields A, C.
                    try {
                        // 将AdminRole对象转换成AdminRoleDTO对象
                    	AdminRoleDTOBase object = Converter.convert(roles[i]);

                        // The name is looked up only when the role has a domain with a non-null
                        // id; in every other case it stays null.
                        object.setSecurityDomainName(
                        		roles[i].getSecurityDomain()!=null && 
                                roles[i].getSecurityDomain().getId() != null ? 
                        		sdAdmin.getSecurityDomainName(
                        				roles[i].getSecurityDomain()) : null);
                        result.add(object);
                    } catch (DataNotFoundException e) {
                    }
                }
                // Converting with a zero-length array yields an array sized exactly to the roles
                // kept.
                searchCmd.setAdminRoles(
                		result.toArray(new AdminRoleDTOBase[0]));

            } catch (GUID.UnknownGUIDTypeException ugte) {
                // Only this parse failure keeps its message, and it is reported under the key
                // INVALID_GUID.
                throw new InvalidArgumentException(ugte.getMessage(),
                        "INVALID_GUID");
            } catch (Exception e) {
                // Every other exception, including those from count, pagedSearch and the bean
                // lookups, is wrapped in a SystemException.
                throw new SystemException(e);
            }
        }
    }

}
