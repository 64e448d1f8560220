/*
 * Lists the groups and principals that the group and principal administration services return as
 * orphaned for one identity source, writing one report row per entity. validate requires the
 * IDENTITYSRC_ID parameter and rejects unknown or runtime-only sources. generateReport writes the
 * title and sets the total to the sum of both collection sizes. It then writes all group rows,
 * then all principal rows, with one progress counter shared by both loops. The *_OFFSET constants
 * fix each value's column within a row.
 */
package com.rsa.ims.report;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.reportframework.common.ReportDTO;
import com.rsa.reportframework.common.ReportHelper;
import com.rsa.reportframework.common.ReportKey;

import java.util.Collection;
import java.util.Iterator;

public class OrphanedIdentitySrcEntitiesReport extends AbstractLogReport
{
  private static final String TABLE_NAME       = "IMS_REPORT_CLEANUP_IDENTSRC";
  private static final String IDENTITYSRC_ID   = "IDENTITYSRC_ID";

  /**
   * The offsets run from 0 to 7, and NUM_RPT_COLUMNS, 8, is the length of each row array.
   */
  public static final int ENTITY_TYPE_OFFSET         = 0;
  public static final int ENTITY_ID_OFFSET           = ENTITY_TYPE_OFFSET + 1;
  public static final int IDENTSRC_KEY_OFFSET        = ENTITY_ID_OFFSET + 1;
  public static final int IDENTSRC_NAME_OFFSET       = IDENTSRC_KEY_OFFSET + 1;
  public static final int IDENTSRC_ID_OFFSET         = IDENTSRC_NAME_OFFSET + 1;
  public static final int ENTITY_DOMAIN_NAME_OFFSET  = IDENTSRC_ID_OFFSET + 1;
  public static final int ENTITY_DOMAIN_ID_OFFSET    = ENTITY_DOMAIN_NAME_OFFSET + 1;
  public static final int ENTITY_EXUID_OFFSET        = ENTITY_DOMAIN_ID_OFFSET + 1;
  public static final int NUM_RPT_COLUMNS            = ENTITY_EXUID_OFFSET + 1;

  public byte generateReport() throws Exception
  {

    // initialize helper classe
    ReportHelper reportHelper = new ReportHelper();

    ReportDTO reportDTO = this.getReportDTO();


    IdentitySourceAdministration identSrcAdmin = (IdentitySourceAdministration)ComponentUtils.getBean("IdentitySourceAdministration");
    GUID identSrcId           = (GUID)this.getParameterValue(IDENTITYSRC_ID);
    // The source's name is looked up once and reused in every row and in the description.
    String identSrcName       = identSrcAdmin.trustedLookup(identSrcId).getName();
    GroupAdministration gAdmin = (GroupAdministration)ComponentUtils.getBean("GroupAdministration");
    PrincipalAdministration pAdmin = (PrincipalAdministration)ComponentUtils.getBean("PrincipalAdministration");
    String sDomain            = reportDTO.getName();

    // Write title and subtitle
    String sDescription = this.getI18NString(ReportKey.ORPHANED_IDENTSRC_ENTITIES_DESC.getName(), identSrcName);
    this.writeTitleSubTitleDescription (sDomain, this.getDefaultReportSubtitle(), sDescription);

    Collection groups = gAdmin.findOrphanedGroups(identSrcId);
    Collection principals = pAdmin.findOrphanedPrincipals(identSrcId);
    // The total is fixed before any row is written; for example, 3 groups and 150 principals give
    // 153.
    Integer totalJob = Integer.valueOf(groups.size() + principals.size());
    reportDTO.setTotalNumber(totalJob.intValue());
    this.refreshProgress();

    // rptLong is not reset between the two loops, so principal rows continue the group count.
    int rptLong = 0;
    // job status 2 is success, 6 is canceled
    int runResultState = 2;
    // write data to the report table:
    try {
        for (Iterator it = groups.iterator(); it.hasNext();)
        {
          if (this.isJobCanceled()) {
            // On cancellation the method returns 6 at once, skipping the final progress refresh
            // and finishWriteDB; the finally block still closes connections.
            return 6;
          } // if cancelled -- stop
          Group groupValue = (Group)it.next();

          // write the text parts of the report:

          // conversion code:
          String[] row = new String[NUM_RPT_COLUMNS];
          row[ENTITY_TYPE_OFFSET]          = "GROUP";
          row[ENTITY_ID_OFFSET]            = groupValue.getGuid().getId();
          row[IDENTSRC_KEY_OFFSET]         = groupValue.getIdentitySourceKey();
          row[IDENTSRC_NAME_OFFSET]        = identSrcName;
          row[IDENTSRC_ID_OFFSET]          = identSrcId.getId();
          row[ENTITY_DOMAIN_NAME_OFFSET]   = reportHelper.getFullSecurityDomainNameByGUID(groupValue.getSecurityDomain());
          row[ENTITY_DOMAIN_ID_OFFSET]     = groupValue.getSecurityDomain().getId();
          // Groups carry no external user ID, so the column holds the literal "n/a".
          row[ENTITY_EXUID_OFFSET]         = "n/a";

          // conversion code done
          this.writeToDB(row); // log report

          rptLong++;
          reportDTO.setFinishedNumber(rptLong);
          // With 3 groups and 150 principals, the one mid-loop refresh happens on the 97th
          // principal, when rptLong reaches 100.
          if (0 == rptLong % 100)
            this.refreshProgress();
        }
        for (Iterator it = principals.iterator(); it.hasNext();)
        {
          if (this.isJobCanceled()) {
            return 6;
          } // if cancelled -- stop
          Principal principalValue = (Principal)it.next();

          // write the text parts of the report:

          // conversion code:
          String[] row = new String[NUM_RPT_COLUMNS];
          row[ENTITY_TYPE_OFFSET]          = "PRINCIPAL";
          row[ENTITY_ID_OFFSET]            = principalValue.getGuid().getId();
          row[IDENTSRC_KEY_OFFSET]         = principalValue.getIdentitySourceKey();
          row[IDENTSRC_NAME_OFFSET]        = identSrcName;
          row[IDENTSRC_ID_OFFSET]          = identSrcId.getId();
          row[ENTITY_DOMAIN_NAME_OFFSET]   = reportHelper.getFullSecurityDomainNameByGUID(principalValue.getSecurityDomain());
          row[ENTITY_DOMAIN_ID_OFFSET]     = principalValue.getSecurityDomain().getId();
          // Principals fill the external user ID column from getExuid.
          row[ENTITY_EXUID_OFFSET]         = principalValue.getExuid();

          // conversion code done
          this.writeToDB(row); // log report

          rptLong++;
          reportDTO.setFinishedNumber(rptLong);
          if (0 == rptLong % 100)
            this.refreshProgress();
        }
        this.refreshProgress();
        this.finishWriteDB(false);
        // Reached only when both loops finish without cancellation, so the result is 2.
        return (byte)runResultState;
    }
    finally
    {
      this.closeConnections("Closing connections");
    }
  }

  public String getReportTableName()
  {
    return TABLE_NAME;
  }

    /**
     * Runs before the report job, so generateReport can rely on a non-null source ID that refers
     * to a known, non-runtime source.
     */
    public void validate() throws InvalidArgumentException, InsufficientPrivilegeException
  {
    // param is required.
    GUID identSrcId = (GUID)this.getParameterValue(IDENTITYSRC_ID);
    IdentitySourceAdministration admin = (IdentitySourceAdministration)ComponentUtils.getBean("IdentitySourceAdministration");

    // The null check comes before lookup, so a missing parameter is reported with its own message
    // and code.
    if (null == identSrcId)
      throw new InvalidArgumentException("IDENTITYSRC_ID parameter required.", "INDENTITYSRC_PARAM_REQD");

    try {
      if (admin.lookup(identSrcId).isRuntimeOnly()) {
        throw new InvalidArgumentException("Invalid runtime identity source specified.", "ORPHAN_IDENTITYSRC_RPT_INVLD_RT_IDENTSRC_SPECIFIED");
      }
    } catch (DataNotFoundException ex) {
      // An unknown identity source surfaces as an InvalidArgumentException that wraps the lookup
      // failure.
      throw new InvalidArgumentException(ex);
    }
  }


}
