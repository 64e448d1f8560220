/*
 * Orders principals by full security domain name, then identity source name, then user ID,
 * comparing each with the supplied Collator and looking up names through the supplied
 * ReportHelper.
 */
package com.rsa.ims.report;

import com.rsa.common.GUID;
import com.rsa.ims.admin.Principal;
import com.rsa.reportframework.common.ReportHelper;

import java.text.Collator;
import java.util.Comparator;

public class PrincipalComparator implements Comparator<Principal> {
  ReportHelper reportHelper = null;
  Collator collator = null;

  public PrincipalComparator(ReportHelper reportHelper, Collator collator) {
    this.reportHelper = reportHelper;
    this.collator = collator;
  }

  /**
   * Names are looked up only when the two GUIDs differ. If two different domains or sources have
   * names the collator calls equal, the result is 0 and the later keys are not compared.
   */
  public int compare(Principal o1, Principal o2)
  {
    GUID domainId1 = o1.getSecurityDomain();
    GUID domainId2 = o2.getSecurityDomain();
    if( ! domainId1.equals(domainId2) ) {
      String domain1 = reportHelper.getFullSecurityDomainNameByGUID(domainId1);
      String domain2 = reportHelper.getFullSecurityDomainNameByGUID(domainId2);
      return collator.compare(domain1,domain2);
    }
    GUID sourceId1 = o1.getIdentitySource();
    GUID sourceId2 = o2.getIdentitySource();
    if( ! sourceId1.equals(sourceId2) ) {
      String source1 = reportHelper.getIdentitySourceNameByGUID(sourceId1);
      String source2 = reportHelper.getIdentitySourceNameByGUID(sourceId2);
      return collator.compare(source1,source2);
    }
    return collator.compare(o1.getUserID(),o2.getUserID());
  }

}
