/*
 * Holds the configuration key names for the orphaned-entity cleanup batch job, the resolution
 * state strings passed to trustedDeleteOrphanedPrincipal, and a fixed GUID that stands for all
 * identity sources.
 */
package com.rsa.ims.admin.iscleanup;

import com.rsa.common.GUID;
import com.rsa.ims.common.IMSGUID;

public class IdentitySourceCleanupConstants {

    /**
     * Every configuration key below is this prefix plus a suffix; for example, enableTag is
     * sectionTag followed by ".enabled".
     */
    public static final String sectionTag = "ims.batchjob.identitySrcOrphanedEntityCleanup";
    public static final String enableTag = sectionTag + ".enabled";
    public static final String scheduleTag = sectionTag + ".scheduleId";
    public static final String maxPrincipalsTag = sectionTag + ".maxPrincipals";
    public static final String principalGracePeriodDaysTag = sectionTag + ".principalGracePeriodDays";

    public static final String RESOLUTION_UNKNOWN = "RESOLUTION_UNKNOWN";
    public static final String RESOLUTION_REQUIRES_UPDATE = "RESOLUTION_REQUIRES_UPDATE";
    public static final String RESOLUTION_SUCCESSFUL = "RESOLUTION_SUCCESSFUL";
    public static final String RESOLUTION_IN_GRACE_PERIOD = "RESOLUTION_IN_GRACE_PERIOD";

    public static GUID ALL_IDENTITY_SOURCES_GUID = new IMSGUID("0000-AllIdentitySources-0000");
}
