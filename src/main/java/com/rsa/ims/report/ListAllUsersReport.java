package com.rsa.ims.report;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.dal.PrincipalAccess;
import com.rsa.ims.admin.dal.PrincipalAccessAttributeMask;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.PrincipalDataAccessDTO;
import com.rsa.ims.admin.dal.ldap.PrincipalAccessLDAP;
import com.rsa.ims.admin.dal.sql.PrincipalAccessSQL;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.DNGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.reportframework.common.ReportDTO;
import com.rsa.reportframework.common.ReportHelper;
import com.rsa.reportframework.common.SecurityDomainGUID2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Implementation of the report that lists all users with their last login date, enabled and
 * lockout flags and the groups they belong to.
 *
 * Note that Principal.getSecurityDomain() and IdentitySource.getSecurityDomainGuid() may return NULL
 * for runtime only identity sources.
 */
public class ListAllUsersReport extends AbstractLogReport {
    private static final AuditLog auditLog = AuditLogFactory.getLog(ListAllUsersReport.class);
    private static final TraceLog traceLog = TraceLog.getTraceLogger(ListAllUsersReport.class);   
       
    //Number of principals loaded from the identity source at once
    private static final int       CHUNK_SIZE               =  100;
    
    //Corresponding table  in the IMS_REPORT_ALL_USERS
    private static final String    TABLE_NAME               =  "IMS_REPORT_ALL_USERS";

    //Names of the report parameters
    private static final String    DOMAIN_ID                =  "USER_DOMAIN_ID";
    private static final String    IDENTITYSRC_ID           =  "IDENTITYSRC_ID";
    private static final String    GROUP_NAME               =  "GROUP_NAME"; 
    
    /**
     * These are the attributes read in the second pass for every source. IDENTITY_SRC_KEY is
     * needed because insertPrincipal reads it from the DTO for sources that are not LDAP.
     */
    private static final String[] ALL_ATTR_MASK = 
    {
        "LOGINUID", 
        "FIRST_NAME", 
        "MIDDLE_NAME", 
        "LAST_NAME", 
        "OWNER_ID", 
        "EMAIL", 
        "IDENTITY_SOURCE", 
        "ENABLE_FLAG", 
        "LOGIN_DATE", 
        "IDENTITY_SRC_KEY"
    }; 
    
    //Resources that the report can be used to get interesting object
    private final Authorization authz;
    private final GroupAdministration groupAdmin;
    private final IdentitySourceAdministration idSourceAdmin;
    private final SecurityDomainAdministration securityDomainAdmin;
    private final PrincipalAccessLDAP  accessLDAP;
    private final PrincipalAccessSQL accessSQL;
    private final ReportHelper reportHelper;
    
    /**
     * Default constructor for this class. Initializes all necessary resources.
     */
    public ListAllUsersReport() {
        // Beans are fetched by name once per report object. A bean of another type fails its cast
        // when the report is created.
        this.authz = (Authorization) ComponentUtils.getBean("Authorization");
        this.groupAdmin = (GroupAdministration) ComponentUtils.getBean("GroupAdministration");
        this.idSourceAdmin = (IdentitySourceAdministration) ComponentUtils.getBean("IdentitySourceAdministration");
        this.securityDomainAdmin = (SecurityDomainAdministration) ComponentUtils.getBean("SecurityDomainAdministration");
        this.accessLDAP = (PrincipalAccessLDAP) ComponentUtils.getBean("PrincipalAccessLDAP");
        this.accessSQL = (PrincipalAccessSQL) ComponentUtils.getBean("PrincipalAccessSQL");
        this.reportHelper = new ReportHelper();
        // Field initializers run before this body, so these assignments keep the zero values.
        // generateReport resets both again.
        counter = 0;
        total = 0;
    } 
    
   
    /**
     * Returns the table name in the repository, which information is retrieved and processed by this class.
     * @return String name of the repository table used by this report. 
     */
    @Override
    public String getReportTableName() {
        return TABLE_NAME;
    }

    /**
     * Checks the values of the report parameters. 
     * @throws  InvalidArgumentException In case of invalid values of the parameters.
     * @throws  InsufficientPrivilegeException In case of lack of privileges to invoke the report. 
     */
    @Override
    public void validate()throws  InvalidArgumentException,  InsufficientPrivilegeException {
        // validate does not read GROUP_NAME. Its type is checked only by the cast in
        // generateReport.
        SecurityDomainGUID2 secDomId = null;
        GUID idSrcID = null;
        
        try {
            secDomId = (SecurityDomainGUID2)getParameterValue(DOMAIN_ID);
            idSrcID = (GUID) getParameterValue(IDENTITYSRC_ID);
        } catch(ClassCastException e) {
            // A parameter of the wrong type is reported as an invalid argument, not as a cast
            // failure.
            throw new InvalidArgumentException("Invalid argument(s)", "INVALID_ARGUMENT");
        }

        //If secDomId is not specified, use the current security domain
        if( ((secDomId == null) && (getBatchJob().getRealmId() == null))) {
            throw new InvalidArgumentException("Must be logged on to a realm or specify a realm.",
                    "NO_SECURITY_DOMAIN_SPECIFIED");
        }

        try {
            // The domain that is looked up is discarded. The call only proves that the domain
            // exists, because DataNotFoundException is turned into an invalid argument.
            if (secDomId == null)
                securityDomainAdmin.lookup(getBatchJob().getRealmId());
            else
                securityDomainAdmin.lookup(secDomId.getSecurityDomainID());
        } catch (DataNotFoundException e) {
            throw new InvalidArgumentException(e);
        }
        
        try {
             // A runtime only source is rejected because it has no security domain, and the all
             // users pass would skip it anyway.
             if ((idSrcID !=null)&&(idSourceAdmin.lookup(idSrcID).isRuntimeOnly()))  {            
                    throw new InvalidArgumentException("Invalid runtime identity source specified.",
                    "ORPHAN_IDENTITYSRC_RPT_INVLD_RT_IDENTSRC_SPECIFIED");
              }
        } catch(DataNotFoundException e) {
             throw new InvalidArgumentException(e);
        }
    }   
   
    /**
     * Main routine of the report. Collects all users and groups (if specified in the report parameters) 
     * and gets all necessary information from the specified identity sources.
     * 
     * @return byte status code of the report generation.
     * @throws Exception
     */
    @Override
    public byte generateReport() throws Exception {
        ReportDTO rd =getReportDTO(); 
        writeTitleSubTitleDescription(rd.getName(),getDefaultReportSubtitle(),rd.getDescription());
        
        counter = 0;
        // total starts at 1 so progress never reads finished before the users are counted. The
        // placeholder is removed after generation, and each collected user raises total by one.
        total = 1; // one pending unit until the users are counted
        refreshProgress();
        
        // If there is neither a domain parameter nor a realm id, getAllSecurityDomains works with
        // a null GUID. validate rejects that case.
        HashSet<GUID> set = getAllSecurityDomains();
        List<IdentitySource> identitySources = getAllIdentitySources();
        boolean canceled;
        try {
            // A non-null GROUP_NAME switches to group mode, where only members of matching groups
            // are listed. A value of another type throws ClassCastException here.
            String groupName = (String) getParameterValue(GROUP_NAME);
            if (groupName != null) {
                canceled = generateGroupUsersReport(identitySources, set, groupName);
            } else {
                canceled = generateAllUsersReport(identitySources, set);
            } 
            
            //decrement just for the refresh progress
            total--;
            refreshProgress();
            finishWriteDB(false);
            // Returns 6 when the job was canceled and 2 otherwise.
            return (canceled)? (byte)6: (byte)2;
        } finally {
            // Connections are closed even when generation throws.
            closeConnections("Closing connections");
        }
    }
    //counter/total counters
    private int counter = 0;
    private int total = 0;

    /**
     * Updates the running process information.
     */
    @Override
    protected void refreshProgress() {
        // The progress shown is the number of written rows over the number of collected users,
        // plus the placeholder of one while generation runs.
        ReportDTO reportDTO = getReportDTO();
        reportDTO.setFinishedNumber(counter);
        reportDTO.setTotalNumber(total);
        super.refreshProgress();
    }
    
    /**
     * Gets all identity sources registered in the IMS and stores it in the list.
     * @return List - list of <code>IdentitySource</code> objects.
     * @throws Exception if unable to get identity sources.
     */
    private List<IdentitySource> getAllIdentitySources() throws Exception {
        List<IdentitySource> identitySources = new ArrayList<IdentitySource>();
        // A given identity source replaces the full list, so only that source is searched.
        if (getParameterValue(IDENTITYSRC_ID) != null) {
            GUID identitysrcId = (GUID) getParameterValue(IDENTITYSRC_ID);

            identitySources.add(idSourceAdmin.trustedLookup(identitysrcId));
        } else {           
            // Each listed source is looked up again so that the list holds full source objects.
            for (IdentitySource idSource : idSourceAdmin.getIdentitySources(true)) {
                identitySources.add(idSourceAdmin.trustedLookup(idSource.getGuid()));
            }
        }
        return identitySources;
    }
    
    /**
     * Gets all security domains that are specified in the parameters of the report. 
     * If none of the domains specified, uses the realm of the batch job and its related domains.
     * @return HashSet containing security domains GUIDs.
     * @throws Exception
     */
    private HashSet<GUID> getAllSecurityDomains() throws Exception {
        HashSet<GUID> secDomains = new HashSet<GUID>();
        SecurityDomainGUID2 parameterSecDom = (SecurityDomainGUID2) getParameterValue(DOMAIN_ID);
        GUID secDomGuid = null;
        if (parameterSecDom != null) {
            secDomGuid = parameterSecDom.getSecurityDomainID();
        } else {
            // The realm id is non-null here when validate ran first.
            secDomGuid = getBatchJob().getRealmId();
        }
        secDomains.add(secDomGuid);
        // Related domains are added when no domain parameter is given, or when the parameter asks
        // to include subdomains. The set always holds at least the base domain.
        if (parameterSecDom == null || parameterSecDom.isIncludeSubDomain()) {
            secDomains.addAll(securityDomainAdmin.trustedGetRelations(secDomGuid));
        }
        return secDomains;
    }

    /** 
     * Generates user report for users that belong to a given group from given identity source and we can get it's guids acording also with given security domains
     * @param identitySources specified identity sources list in which we search
     * @param secDomainGuids specified security domains guids in which we search  
     * @param groupName specified name of the group we search
     * @return true if the report generation was canceled
     * @throws Exception
     */
    private boolean generateGroupUsersReport(List<IdentitySource> identitySources, Set<GUID> secDomainGuids, String groupName) throws Exception {
        //map mapping identity sources to the set of groups
        Map<IdentitySource, Set<Group>> idSrcGroupMap = new HashMap<IdentitySource, Set<Group>>(); 
        // The group search runs once for each domain and source pair. For example, 3 domains and 4
        // sources give 12 searches.
        for (GUID secureDom : secDomainGuids) {
            for (IdentitySource source : identitySources) {
                try {
                    //trying to get all the groups from which we want to get users
                    Group[] groups;
                    // Every source gets a group set, even when the search fails or finds nothing,
                    // so the lookup in the second loop finds a set for each source.
                    Set<Group> groupsSet = idSrcGroupMap.get(source);
                    if (groupsSet == null){
                        groupsSet = new HashSet<Group>();
                        idSrcGroupMap.put(source,groupsSet);
                    }
                    // The same group can be found under several domains. The set keeps each group
                    // once.
                    groups = groupAdmin.search(secureDom, false, source.getGuid(), Filter.like("NAME", groupName), Integer.MAX_VALUE);
                    //fill them to the corresponding set
                    for (Group gr : groups) {
                        groupsSet.add(gr);
                    }
                } catch (InsufficientPrivilegeException e) {
                    //auditing
                    String []ids2 = new String[2];
                    ids2[0] = secureDom.getId();
                    ids2[1] = source.getGuid().getId();
                    // After the audit event the loop goes on, and the source keeps whatever groups
                    // other domains found.
                    auditLog.logAdminEvent(AdminActionKey.READ_GROUP, source.getDomainObjectDetails(), ids2);
                }                 
            }
        }
        
        //for each identity source and the sources groups we would search the corresponding users in the corresponding Security Domains(the
        // Security Domains the current admin has access to)                        
        for (IdentitySource identSrc : identitySources) {
            // A new map is made for each source, so one source's users are written before the next
            // source's groups are read.
            Map<IdSecDomKey, Map<String, PrincipalData>> idSecDomainMap = new HashMap<IdSecDomKey, Map<String, PrincipalData>>();   
            //search all the groups in the current identity sourse, we interested in
            Set<Group> currGroups = idSrcGroupMap.get(identSrc);
            // currGroups is never null here. The first loop put a set for every source, and the
            // domain set always holds at least one GUID.
            for (Group gr : currGroups) {
                //returns true if canceled was pressed during search
                if (isJobCanceled())
                    return true;
                
               //trying to get the corresponding  users from the identity source groups
                try {
                    // Members are fetched per group, so a user in two groups is seen twice and
                    // collectGuid keeps one entry. The key uses the member's own domain, so one
                    // group can feed several domain maps of the same source.
                    Principal[] members = groupAdmin.getPrincipals(identSrc.getGuid(), gr.getGuid());
                    //Collecting only those users that are located in the specified security domains
                    for (Principal prin : members) {            
                        if (isJobCanceled())
                            return true;
                        // Members whose security domain is null or outside the selected domains
                        // are left out.
                        if (secDomainGuids.contains(prin.getSecurityDomain())) {
                            //collect users for the current security domain, for the current identity source
                            collectGuid(prin, idSecDomainMap, new IdSecDomKey(prin.getSecurityDomain(), identSrc));
                        }                        
                    }
                } catch(InsufficientPrivilegeException ipe) { 
                    //audit                
                    String []ids = new String[1];
                    // A group whose members cannot be read is audited and skipped. The remaining
                    // groups are still processed.
                    ids[0] = gr.getIdentitySourceGuid().getId();
                    auditLog.logAdminEvent(AdminActionKey.READ_PRINCIPAL, gr.getDomainObjectDetails(), ids);
                }
            }       
            
            //now write the collected users into the report
            Set<Map.Entry<IdSecDomKey, Map<String, PrincipalData>>> set = idSecDomainMap.entrySet();
            for (Map.Entry<IdSecDomKey, Map<String, PrincipalData>> entry : set) {
                // Users are written per source and domain pair, after all of that source's groups
                // have been read.
                if (processIdSesSecDom(entry.getKey().idSource, entry.getKey().secDom,  entry.getValue()))
                    return true;
            }
        }      
        // false means every source finished without a cancel.
        return false;    
    }        
    
    /**
     * Gets all user, that are located in the specified security domains and 
     * identity sources. This is main routine, which collects all necessary information
     * about users and writes it into the report repository.
     * @param identitySources Identity sources where the report will search.
     * @param secDomainGuids Security domains where the report will search.
     * @return true if search process is canceled.
     * @throws Exception
     * 
     */
    private boolean generateAllUsersReport(List<IdentitySource> identitySources, Set<GUID> secDomainGuids) throws Exception {
    	
        // special mask for better performance this allows not to read unneeded attributes
        PrincipalAccessAttributeMask special = new PrincipalAccessAttributeMask(
                        new String[] { "IDENTITY_SRC_KEY",
                                        "LOGIN_DATE",
                                        "ENABLE_FLAG",
                                        "LOCKOUT_FLAG" });
        // Passing null selects the SQL access object. The first pass always reads the login date,
        // enabled flag and lockout flag from it, whatever the source type.
        PrincipalAccessSQL paIdmgr = (PrincipalAccessSQL) getPrincipalAccess(null);
        // An initial capacity of 101 leaves room for CHUNK_SIZE entries. The chunk is reused and
        // cleared after each flush.
        Map<String, PrincipalData> chunk = new HashMap<String, PrincipalData>(101);
        boolean canceled = false;      
                        
        // Domains form the outer loop, so each source is searched once per domain, filtered on
        // that domain's OWNER_ID.
        for (GUID secureDom : secDomainGuids) {
            for (IdentitySource identSrc : identitySources) {
                //checking the cancel button
                if (canceled) {
                    return true;
                }
                // check security domain
                Filter filter = Filter.and(Filter.equal("IDENTITY_SRC_ID", identSrc.getGuid().getId()), // Ident. src. ID
                                Filter.equal("OWNER_ID", secureDom.getId())); // Sec. dom. ID

                // Sources with no security domain GUID, such as runtime only sources, are skipped.
                // So are domains the caller may not see principals in.
                if ((identSrc.getSecurityDomainGuid() != null) && checkPermission(secureDom, identSrc)) {
                    // The identity source keys returned here are what the second, full search of
                    // the source is filtered on.
                    List<PrincipalDataAccessDTO> dtos = paIdmgr.searchPrincipalData(filter, Integer.MAX_VALUE, special);
                    if (dtos.size() == 0)
                        continue; // Nothing to do
                    // One mask is built for each source, and only once the source has users.
                    PrincipalAccessAttributeMask am = makeAllAttrMask(identSrc);
                    for (PrincipalDataAccessDTO user : dtos) {
                        total++; // Count all collected principals
                        // Keys are lowercased so that they match the lookup key built in
                        // insertPrincipal. When two users share a key once lowercased, the later
                        // one replaces the earlier, but total is still counted for both.
                        chunk.put(user.getIdentitySourceKey().toLowerCase(), new PrincipalData(user.getLastLogin(), user.isEnabled(), user.isLockoutFlag())); // fill only the nedeed information. Lowercase identity key if the DN.					                        
                        // The chunk is flushed every 100 users. One full-data search per chunk
                        // keeps the OR filter bounded in size.
                        if (chunk.size() == CHUNK_SIZE) { // time to load all users
                        	// The cancel flag is only set when a chunk is flushed, so a cancel is
                        	// noticed at the next flush or at the next source.
                        	canceled = processChunk(chunk, identSrc, secureDom, am);
                            chunk.clear(); // clear for next turn
                        }
                        if (canceled)
                            return true;
                    }
                    // This flushes the last partial chunk, for example 250 users give chunks of
                    // 100, 100 and 50. The chunk is cleared so the next source starts empty.
                    if (chunk.size() > 0) { // remaining users
                    	// The cancel result of this last partial chunk is checked at the top of
                    	// the next source iteration.
                    	canceled = processChunk(chunk, identSrc, secureDom, am); 
                        chunk.clear(); 
                    }
                }                
            }
        }
        return false;    
    }
    

    /**
     * Loads the full user data for the given chunk of users from the identity source
     * and writes it to the report base.
     *    
     * @param chunk Map<UserKey(lower case id), PrincipalData>
     * @param identSrc Identity Source
     * @param secureDom Security domain
     * @param am attribute mask used to read the users
     * @return true if user canceled the report.
     */
    private boolean processChunk(Map<String, PrincipalData> chunk, IdentitySource identSrc, GUID secureDom, PrincipalAccessAttributeMask am) throws Exception {
        Filter fils = createFilter(chunk.keySet().iterator(), identSrc);
        
        // The second search uses the source's own access object and the full mask. Users the
        // source does not return are not written, so counter can end below total.
        List<PrincipalAccessDTO> users = getPrincipalAccess(identSrc).searchPrincipal(identSrc, true, fils, Integer.MAX_VALUE, am);
        // Cancel is checked only after every user of the chunk is written, so up to 100 more rows
        // can be written after a cancel.
        for (PrincipalAccessDTO user : users) {
        	insertPrincipal(user, identSrc, secureDom, chunk);
        }

        //refresh Gui
        refreshProgress();
        // check whether the job was canceled
        return isJobCanceled();
    }
            
    /**
     * Creates a filter for search of the users that should be displayed in the report.
     * @param iterator keys of the users
     * @param identSrc identity source of the users
     * @return filter matching any of the given users
     */
    private Filter createFilter(Iterator<String> iterator, IdentitySource identSrc) {
      	// SQL sources are matched on their ID and all other sources on their DN, so the keys in
      	// the chunk must be in the same form the source stores for that attribute.
      	String id = (identSrc.isSQL()) ? "ID" : "DN";
    	
    	// The iterator must hold at least one key, because next() is called here with no hasNext()
    	// check. Callers only pass non-empty chunks.
    	Filter f1 = Filter.equal(id, iterator.next());    	
    	// This builds a left-nested OR chain, one equality per key. A full chunk of 100 keys gives
    	// 99 nested OR nodes.
    	while(iterator.hasNext()) {
    		Filter f2 = Filter.or(f1, Filter.equal(id, iterator.next()));
    		f1 = f2;    		
    	}    	
    	return f1;    	
    }
  
    /**
     * This method initializes all necessary variables and reads a complete information about one user.
     * @param user PrincipalAccessDTO
     * @param identSrc Identity Source
     * @param secureDom Security domain     
     * @param chunk collected data of the users keyed by the lower case user key
     * @throws Exception
     */
    private void insertPrincipal(PrincipalAccessDTO user, IdentitySource identSrc, GUID secureDom, Map<String, PrincipalData> chunk) throws Exception {
        // i walks the 11 columns in table order: user id, first, middle and last name, domain,
        // email, source name, enabled, lockout, login date and groups. A new column needs a larger
        // array too.
        int i = 0;
       
        // fill rdd component
        String[] AllAtribut = new String[11];        

        PrincipalData pd = null;
        // A null user id is written as the text "not provided". Other null names are stored as
        // null.
        if (user.getUserID() == null)
            AllAtribut[i++] = "not provided";
        else
            AllAtribut[i++] = user.getUserID();

        //the first,last middle name
        AllAtribut[i++] = user.getFirstName();
        AllAtribut[i++] = user.getMiddleName();
        AllAtribut[i++] = user.getLastName();
        
        //security domain
        AllAtribut[i++] = reportHelper.getFullSecurityDomainNameByGUID(secureDom);
        //The user email
        AllAtribut[i++] = user.getEmail();
        // Identity name
        AllAtribut[i++] = identSrc.getName();


        GUID[] memofgrrouresult = null;

        
        String key = null;
        
        //Search for the key that is used to get last login date and enabled flag
        // for current user.
        //It must be generated in the same way as it was generated in the process chunk,
        // for which it was fetched
        if (identSrc.isLDAP()) {
        	// This lookup key must be built the same way as the chunk keys. For LDAP sources the
        	// normalized DN from the user GUID has to equal the lowercased identity source key
        	// stored in the chunk, or the lookup below misses.
        	key = DNGUID.normalize(user.getGuid().getId());
        } else {
        	// For sources that are not LDAP, the DTO must be a PrincipalDataAccessDTO, or this
        	// cast throws ClassCastException.
        	key = ((PrincipalDataAccessDTO) user).getIdentitySourceKey().toLowerCase();
        }
        pd = chunk.get(key);
        
        // A principal returned by the search that is not in the chunk means the two key forms did
        // not match. The whole report fails instead of writing a row without login or flag data.
        if (pd == null) {
            //Logging key searching error            
            traceLog.log(Level.VERBOSE, "PrincipalData not found for: " + key + " in " + identSrc.getName());
            throw new SystemException("PrincipalData not found for: " + key + " in " + identSrc.getName());
        }     
        // storing the said enabled flag
        if (identSrc.isNativeEnable()){
            //Takes 'Enabled' flag of the account from the user's account.
            AllAtribut[i++] = Boolean.toString(user.isNativeEnabled());
        } else {
            //Takes 'Enabled' flag of the account from the IMS DB.
            AllAtribut[i++] = Boolean.toString(pd.enabledFlag);
        }
        
        //Storing the lockout flag
        AllAtribut[i++] = Boolean.toString(pd.lockoutFlag);      
        //adding the latest login date
        if (pd.lastLoginDate == null) {
            AllAtribut[i++] = "";
        } else {
            // A null login date is written as an empty string. Other dates use a fixed 24-hour
            // format, for example "2010-03-05 14:07:00".
            AllAtribut[i++] = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(pd.lastLoginDate);
        }
        
        StringBuffer sb = null;
        
        
        //obtaining users groups        
        memofgrrouresult = groupAdmin.getMemberOfGroupsForPrincipal(identSrc.getGuid(), user.getGuid(), false);

        sb = new StringBuffer(); 

        //collecting groups names list into component aray
        if (memofgrrouresult.length == 0) { //No any groups
            AllAtribut[i++] = "";
        } else { //One or more groups
          
           // Each group name costs one more lookup, so a user in 5 groups needs 6 calls including
           // the membership call. Names are joined in the order that call returns them, for
           // example "Admins, Users".
           for (int j = 0; j < memofgrrouresult.length; j++) {
                sb.append(
                   groupAdmin.lookup(identSrc.getGuid(), memofgrrouresult[j]).getName()                   
                   ).append(", ");                
            }
           // This drops the trailing ", " left after the last group name. It is safe only because
           // this branch has at least one group.
           sb.setLength(sb.length() - 2); 
           AllAtribut[i++] = sb.toString();
        }
    
        //write components one report raw to the report base      
        writeToDB(AllAtribut);      
        //increment the number of parsed(write to repository) users
        counter++;            
     
    }   

    /**
     * Returns the object providing access to the Identity source attributes info. 
     * @param identSrc Identity source.
     * @return PrincipalAccess representing Identity source.
     */
    private PrincipalAccess getPrincipalAccess(final IdentitySource identSrc) {
    	PrincipalAccess result = null;
    	
		if (identSrc == null || identSrc.isSQL()) {
			result = accessSQL;
		} else {
			result = accessLDAP;
		}
    	
    	return result;
	}
    
    /**
     * Checks if the visibility of the security domains are allowed. 
     * @param secDomain GUID of the security domain.
     * @param identSrc Identity source.
     * @return <code>true</code> if the security domain is allowed to be viewed, <code>false</code> otherwise.
     * @throws Exception In case of security domain lookup error.
     */
    private boolean checkPermission(GUID secDomain, IdentitySource identSrc) throws Exception {
        // The domain is visible only if the filtered result still holds the one domain that was
        // passed in.
        GUID[] digs = authz.filterVisibleDomains("PRINCIPAL", identSrc.getGuid(), new GUID[] { secDomain });
        // Only the count is checked. An empty array means the domain is hidden for this source.
        return (digs.length == 1);
    }
    
    /**
     * Collects the user data into the map of the given identity source and security domain.
     * @param us Principal
     * @param idSecDomMap map of the collected users
     * @param key - IdSecDomKey
     */
    @SuppressWarnings("unchecked")
	private void collectGuid(Principal us, Map<IdSecDomKey, Map<String, PrincipalData>> idSecDomMap, IdSecDomKey key) {
        // Each key gets its own map on first use. In this class, collectGuid is the only place
        // that adds users to these maps.
        Map<String, PrincipalData> chunk = idSecDomMap.get(key);
        if (chunk == null) {
            chunk = new HashMap<String, PrincipalData>();
            idSecDomMap.put(key, chunk);
        }        
        
        // The lowercased key has the same form as the first-pass chunk keys, and insertPrincipal
        // builds its lookup key the same way.
        String id = us.getIdentitySourceKey().toLowerCase();
        // A user in several matching groups is counted and written only once per source and
        // domain.
        if (!chunk.containsKey(id)) { // deduplication
            total++;
            chunk.put(id, new PrincipalData(us.getLastLogin(), us.isEnabled(), us.isLockoutFlag()));
        }
    }

    /**
     * Collects the groups names where the current user belongs.
     * @param groupGuids Set of the group GUIDs
     * @return String containing group names.
     * @throws InsufficientPrivilegeException if privileges are not enough
     * @throws DataNotFoundException if the specified data are not found.
     */
    private String parseGroupGuids(Set<GUID> groupGuids) throws InsufficientPrivilegeException,
            DataNotFoundException {
    
    	// An empty set returns early, which also keeps setLength from getting a negative length.
    	if (groupGuids.size() == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer();

        for (GUID grguid : groupGuids) {
        	// Groups are looked up by GUID alone, without an identity source.
        	sb.append(groupAdmin.lookup(grguid).getName()).append(", ");
        }
        sb.setLength(sb.length() - 2); //cuts the trailing ','
        
    	return sb.toString();
    }
    
    /**
     * Processes the user data (fill component) and generates a report raw and writes it in the report repository.
     * @param map map <UserId, PrincipalData>, where the <UserId> is users DN or GUID depending on the indentity source type LDAP/SQL.
     * @param identSrc Identity source.
     * @param secureDom Security domain.
     * @return true if user canceled the report.
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
	private boolean processIdSesSecDom(IdentitySource identSrc, GUID secureDom, Map<String, PrincipalData> map) throws Exception {
        boolean store = false;
        // The mask is built once per map and shared by all of its chunks.
        PrincipalAccessAttributeMask am = makeAllAttrMask(identSrc);
        
        // Maps of up to 100 users are sent in one search. Larger maps are split into chunks of
        // 100.
        if (map.size() <= CHUNK_SIZE) {
            return processChunk( map, identSrc, secureDom, am);
        } else {
            //Divide the users into chunks of CHUNK_SIZE records
            Map<String, PrincipalData> chunk = new HashMap<String, PrincipalData>(101);
            Set<Map.Entry<String, PrincipalData>> set = map.entrySet();

            for (Map.Entry<String, PrincipalData> entry : set) {
                chunk.put(entry.getKey(), entry.getValue());
                if (chunk.size() == CHUNK_SIZE) { // time to load all users
                    store = processChunk( chunk, identSrc, secureDom, am);
                    chunk.clear(); // clear for next turn
                    // Stops at the first chunk that sees a cancel, and reports it to the caller.
                    if (store)
                        return true;
                }
            }
            if (chunk.size() > 0) { // remaining users
                store = processChunk( chunk, identSrc, secureDom, am);
                chunk.clear();
            }
            // Returns the cancel result of the last partial chunk. If there was none, store still
            // holds false from the last full chunk.
            return store;
        }
    }

    /**
     * Creates a mask of the attributes that must be read from the identity source
     * to put it into the report.
     * 
     * @param identSrc IdentitySource
     * @return PrincipalAccessAttributeMask
     */
    private PrincipalAccessAttributeMask makeAllAttrMask(IdentitySource identSrc) {
        // The same column set is used for every source. The identity source argument does not
        // change the mask.
        return new PrincipalAccessAttributeMask(ALL_ATTR_MASK);
    }    
    
    /**
     * Private class to keep identity source and security domain keys.
     */
    private class IdSecDomKey {
        /**
         * Used as a HashMap key. The fields are not final and must not change after a key is put,
         * because both feed hashCode and equals.
         */
        GUID secDom;
        IdentitySource idSource;

        IdSecDomKey(GUID secDom, IdentitySource idSource) {
            this.secDom = secDom;
            this.idSource = idSource;
        }

        @Override
        public int hashCode() {
            final int PRIME = 31;
            int result = 1;
            // Keys with the same source and domain always give the same hash, because equals
            // compares exactly these two fields.
            result = PRIME * result + ((idSource == null) ? 0 : idSource.hashCode());
            result = PRIME * result + ((secDom == null) ? 0 : secDom.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (!(obj instanceof IdSecDomKey))
                return false;
            final IdSecDomKey other = (IdSecDomKey) obj;
            if (idSource == null) {
                if (other.idSource != null)
                    return false;
            } else if (!idSource.equals(other.idSource))
                return false;
            if (secDom == null) {
                if (other.secDom != null)
                    return false;
            } else if (!secDom.equals(other.secDom))
                return false;
            return true;
        }        
    }

    /**
     * Holds the values taken from the first pass, keyed by the lowercased user key, for use when
     * the full record is written.
     */
    private class PrincipalData {       
        /**
         * lastLoginDate may be null. When it is set, it is formatted in the default time zone of
         * the JVM.
         */
        Date lastLoginDate;
        boolean enabledFlag;
        boolean lockoutFlag;

        PrincipalData(Date lastLoginDate, boolean enabledFlag, boolean lockoutFlag) {
            this.lastLoginDate = lastLoginDate;
            this.enabledFlag = enabledFlag;
            this.lockoutFlag = lockoutFlag;
        }
        
    }
}
