/*
 * Lists the administrators assigned to one admin role. `validate` resolves the role either from a
 * given ROLE_ID or from a role name plus security domain. When it resolves from a name, it appends
 * the found id to the report parameters as ROLE_ID, which `generateReport` then reads.
 * `generateReport` fetches the role's user GUIDs, looks up each principal and writes a six-column
 * row. Principals that cannot be read or found are skipped.
 */
package com.rsa.ims.report;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.AdminRoleAdministration;
import com.rsa.ims.admin.AdminRoleBase;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.dal.AdminRoleAccess;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.reportframework.common.ParameterValue;
import com.rsa.reportframework.common.ReportDTO;
import com.rsa.reportframework.common.ReportHelper;
import com.rsa.reportframework.common.ReportKey;

import java.util.Iterator;
import java.util.List;

public class RoleAdministratorsReport extends AbstractLogReport
{
    private static final String TABLE_NAME = "IMS_REPORT_ROLE_ADMINS";

    private static final String ROLE_NAME = "ROLE_NAME";

    private static final String DOMAIN_ID = "ADMIN_ROLE_DOMAIN_ID";

    private static final String ROLE_ID = "ROLE_ID";

    public String getReportTableName()
    {
        return TABLE_NAME;
    }

    /**
     * A given ROLE_ID takes precedence and only needs to exist; otherwise a role name is required,
     * and a domain is required too unless the name is SuperAdminRole.
     */
    public void validate() throws InvalidArgumentException, InsufficientPrivilegeException
    {
        GUID roleID;
        String roleName;
        GUID domainID;

        try
        {
            roleID = (GUID) getParameterValue(ROLE_ID);
            roleName = (String) getParameterValue(ROLE_NAME);
            domainID = (GUID) getParameterValue(DOMAIN_ID);
        }
        catch (ClassCastException e)
        {
            throw new InvalidArgumentException("Invalid argument(s)", "INVALID_ARGUMENT");
        }

        // Holds the role id resolved from the name; it is written back as a parameter at the end
        // of the name branch.
        GUID knownRoleId = null;
        if (roleID != null)
        {
            AdminRoleAdministration admin = (AdminRoleAdministration) ComponentUtils.getBean("AdminRoleAdministration");
            try
            {
                admin.lookup(roleID);
            }
            catch (DataNotFoundException e)
            {
                throw new InvalidArgumentException(e);
            }
        }
        else
        {
            if (roleName == null || roleName.length() == 0)
            {
                throw new InvalidArgumentException("Role name is a required input argument", "RPT_ROLE_REQUIRED", null);
            }

            if (domainID == null && !"SuperAdminRole".equals(roleName))
            {
                throw new InvalidArgumentException("The security domain must be provided for non super admin role",
                        "RPT_DOMAIN_REQUIRED", null);
            }
            // SuperAdminRole without a domain resolves to a fixed id with no search.
            if (domainID == null && "SuperAdminRole".equals(roleName))
            {
                knownRoleId = new IMSGUID("000000000000000000001000e0031000");
            }
            else
            {
                AdminRoleAdministration roleAdministration = (AdminRoleAdministration) ComponentUtils
                        .getBean("AdminRoleAdministration");

                // Searches the given domain for roles whose NAME equals the input, with no
                // practical limit on results.
                AdminRoleBase[] roles = roleAdministration.lwSearch(domainID, Filter.equal("NAME",
                        roleName), Integer.MAX_VALUE);

                if (roles == null || roles.length == 0)
                {
                    throw new InvalidArgumentException("Role with name = " + roleName + " not found!",
                            "RPT_ROLE_NOT_FOUND", new String[] { roleName });
                }

                // With several matches, the one whose security domain equals `domainID` wins. For
                // example, of two roles named alike, the one in the given domain is taken, and if
                // none is in that domain the input is rejected.
                if (roles.length != 1)
                {
                    for (AdminRoleBase role : roles)
                    {
                        if (domainID.equals(role.getSecurityDomain()))
                        {
                            knownRoleId = role.getKey();
                            break;
                        }
                    }

                    if (knownRoleId == null)
                    {
                        throw new InvalidArgumentException("Multi roles found with name = " + roleName
                                + "in sub domains", "RPT_MULTI_ROLE_FOUND", new String[] { roleName });
                    }
                }
                else
                {
                    knownRoleId = roles[0].getKey();
                }
            }

            ReportDTO reportDTO = getReportDTO();

            ParameterValue[] paramValues = reportDTO.getParams();

            // A null parameter array counts as empty, so the new ROLE_ID entry lands at index 0.
            int oldCount = paramValues == null ? 0 : paramValues.length;
            if (roleID == null)
            {
                // The array is copied into a new one larger by one, so the resolved id is added
                // after the existing parameters, which keep their positions.
                ParameterValue[] params = new ParameterValue[oldCount + 1];
                for (int i = 0; i < oldCount; i++)
                {
                    params[i] = paramValues[i];
                }
                params[oldCount] = new ParameterValue();
                params[oldCount].setName(ROLE_ID);
                params[oldCount].setValue(knownRoleId);
                reportDTO.setParams(params);
            }
        }
    }

    /**
     * Relies on `validate` having run first, since ROLE_ID is read here and used as the role to
     * report on.
     */
    public byte generateReport() throws Exception
    {
        ReportHelper helper = new ReportHelper();
        ReportDTO reportInfo = getReportDTO();

        String roleName = (String) getParameterValue(ROLE_NAME);
        GUID roleID = (GUID) getParameterValue(ROLE_ID);
        GUID domainID = (GUID) getParameterValue(DOMAIN_ID);

        String tileStr = reportInfo.getName();
        String subTilte = getDefaultReportSubtitle();
        String descStr = reportInfo.getDescription();

        // The default description is used only when the report has none of its own; with no role
        // name, the role id is shown instead.
        if (descStr == null)
        {
            descStr = getI18NString(ReportKey.ROLE_ADMINISTRATORS_DESC.getName(),
                    (roleName == null ? roleID.getId() : roleName), helper.getFullSecurityDomainNameByGUID(domainID));
        }

        writeTitleSubTitleDescription(tileStr, subTilte, descStr);

        AdminRoleAccess roleAccess = (AdminRoleAccess) ComponentUtils.getBean("AdminRoleAccess");
        // The list is read as role user GUIDs, one per iteration below.
        List users = roleAccess.getRoleUsers(roleID);
        PrincipalAdministration principalAdmin = (PrincipalAdministration) ComponentUtils
                .getBean("PrincipalAdministration");

        // The total is the raw list size, so skipped principals leave the finished count below the
        // total.
        reportInfo.setTotalNumber(users.size());

        refreshProgress();

        // Stays 2 unless cancellation is seen, which sets 6.
        byte status = 2;
        int loop = 0;

        try
        {
            for (Iterator iter = users.iterator(); iter.hasNext();)
            {
                if (isJobCanceled())
                {
                    status = 6;
                    break;
                }

                GUID userID = (GUID) iter.next();
                // A principal whose lookup fails for lack of privilege or because it no longer
                // exists gets no row and is not counted as finished.
                try
                {
                    Principal ppl = principalAdmin.lookup(userID);

                    // Columns are user ID, first, middle and last name, full security domain name,
                    // then email.
                    String[] row = new String[6];
                    row[0] = ppl.getUserID();
                    row[1] = ppl.getFirstName();
                    row[2] = ppl.getMiddleName();
                    row[3] = ppl.getLastName();
                    row[4] = helper.getFullSecurityDomainNameByGUID(ppl.getSecurityDomain());
                    row[5] = ppl.getEmail();

                    writeToDB(row);

                    loop++;
                    reportInfo.setFinishedNumber(loop);

                    // Progress is pushed every 100 written rows, and once more after the loop for
                    // the remainder.
                    if (loop % 100 == 0)
                    {
                        refreshProgress();
                    }

                }
                catch (InsufficientPrivilegeException e1)
                {
                    // Skip principals that cannot be read.
                }
                catch (DataNotFoundException e2)
                {
                    // Ignore it.
                }
            }

            refreshProgress();
            // Runs after a cancel break as well, so the rows already written are finished off.
            finishWriteDB(false);

        }
        finally
        {
            // Runs even when writing throws, so connections opened for the report are released.
            closeConnections("Closing connections");
        }

        return status;

    }
}
