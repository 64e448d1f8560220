package com.rsa.riat.replication.internal.resolvers;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.dal.PrincipalAccess;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.PrincipalAccessDtoFactory;
import com.rsa.ims.admin.dal.PrincipalAccessReplication;
import com.rsa.ims.admin.dal.PrincipalDataAccessDTO;
import com.rsa.ims.admin.dal.SystemISPrincipalAccess;
import com.rsa.ims.admin.dal.sql.PrincipalAccessSQL;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.replication.exceptions.ReplicationAbortException;
import com.rsa.riat.replication.exceptions.ReplicationFailureException;
import com.rsa.riat.replication.internal.ReplicatedAction;
import com.rsa.riat.replication.internal.ReplicationConflict;
import com.rsa.riat.replication.internal.action.ReflectionReplicatedAction;
import com.rsa.riat.replication.internal.auditlog.ReplicationSystemActionKey;
import com.rsa.riat.replication.internal.dal.FieldLevelUpdateDTO;
import com.rsa.riat.replication.internal.dal.FieldLevelUpdatesAccess;
import com.rsa.riat.replication.internal.exceptions.FieldLevelUpdatesAccessException;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Required;

/**
 * This class fixes conflicts from calls to the {@link PrincipalAccessSQL} class. In order for this class to
 * successfully fix a problem, it must be a {@link ReflectionReplicatedAction} and it must be associated with
 * a {@link PrincipalAccessSQL} class.
 */
public class PrincipalAccessConflictResolver
    extends AbstractBaseConflictResolver
{
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(PrincipalAccessConflictResolver.class);
    private static final AuditLog AUDIT_LOG =
            AuditLogFactory.getLog(PrincipalAccessConflictResolver.class);

    /** New Line Separator */
    private static final String NL = System.getProperty("line.separator");
    
    /** The {@link PrincipalAccess} being wrapped */
    private PrincipalAccess principalAccess;

    /** The {@link PrincipalAccessReplication} being wrapped */
    private PrincipalAccessReplication  principalAccessReplication;

    /** The {@link SystemISPrincipalAccess} being wrapped */
    private SystemISPrincipalAccess systemISPrincipalAccess;

    /** The {@link FieldLevelUpdatesAccess} being wrapped */
    private FieldLevelUpdatesAccess fieldLevelUpdatesAccess;
    
    /** Used to create instances of {@link PrincipalAccessDTO} */
    private PrincipalAccessDtoFactory dtoFactory;
    
    /*
     * (non-Javadoc)
     * @see com.rsa.riat.replication.internal.resolvers.AbstractBaseConflictResolver#canHandleConflict(com.rsa.riat.replication.internal.ReplicationConflict)
     */
    @Override
    public boolean canHandleConflict(final ReplicationConflict conflict)
    {
        // Only reflection-based actions whose target class name is exactly PrincipalAccessSQL's
        // fully qualified name are claimed. Any other action type, or any other target, makes this
        // return false.
        boolean canHandleConflict = false;
        final ReplicatedAction action = conflict.getFailedAction();

        if (action instanceof ReflectionReplicatedAction)
        {
            final ReflectionReplicatedAction reflectionAction = (ReflectionReplicatedAction)action;

            if (reflectionAction.getTargetClassName().equals(PrincipalAccessSQL.class.getName()))
            {
                canHandleConflict = true;
            }
        }

        return canHandleConflict;
    }

    /*
     * (non-Javadoc)
     * @see com.rsa.riat.replication.internal.resolvers.AbstractBaseConflictResolver#resolveConflict(com.rsa.riat.replication.internal.ReplicationConflict)
     */
    @Override
    public void resolveConflict(final ReplicationConflict conflict)
        throws ReplicationFailureException,
        ReplicationAbortException
    {
        // The cast holds only because canHandleConflict accepts nothing but
        // ReflectionReplicatedAction. Calling this without that check first can throw
        // ClassCastException.
        final ReflectionReplicatedAction action = (ReflectionReplicatedAction)conflict.getFailedAction();
        final String method = action.getMethodName();

        // Dispatch is by exact, case-sensitive method name. Renaming a method on
        // PrincipalAccessSQL sends its conflicts to the unhandled branch below.
        if (method.equals("addPrincipal"))
        {
            resolveAddPrincipal(conflict);
        }
        else if (method.equals("addPrincipalData"))
        {
            resolveAddPrincipalData(conflict);
        }
        else if (method.equals("updatePrincipal"))
        {
            resolveUpdatePrincipal(conflict);
        }
        else if (method.equals("updatePrincipalData"))
        {
            resolveUpdatePrincipalData(conflict);
        }
        else if (method.equals("updateAuthenticators"))
        {
            resolveUpdateAuthenticators(conflict);
        }
        else if (method.equals("updateLastUsedSecondaryAuth"))
        {
            resolveUpdateLastUsedSecondaryAuth(conflict);
        }
        else if (method.equals("updateLoginFailureCountAndLockoutStatus"))
        {
            resolveRecordLoginFailure(conflict);
        }
        else if (method.equals("resetPrincipalFailedAuthenticationCount"))
        {
            resolveRecordLoginSuccess(conflict);
        }
        else if (method.equals("clearLockoutFlag"))
        {
            resolveClearLockoutFlag(conflict);
        }
        else if (method.equals("batchUpdatePrincipals"))
        {
            resolveBatchUpdatePrincipals(conflict);
        }
        else if (method.equals("deletePrincipal"))
        {
            resolveDeletePrincipal(conflict);
        }
        else if (method.equals("deletePrincipalData"))
        {
            resolveDeletePrincipalData(conflict);
        }
        else if (method.equals("unassignPrincipalRoles"))
        {
            resolveUnassignPrincipalRoles(conflict);
        }
        else if (method.equals("setAdministratorFlag"))
        {
            resolveSetAdministratorFlag(conflict);
        }
        else
        {
            // An unknown method is reported as a failure rather than deferred, so every new
            // replicated method on PrincipalAccessSQL needs its own branch here.
            throw new ReplicationFailureException(
                    "Unhandled conflict for method on PrincipalAccessSQL: " + method);
        }
    }

    /**
     * Resolves the add principal conflict.
     * 
     * @param conflict - The original conflict notification
     * @throws ReplicationFailureException - If the conflict can not be resolved because of a system error
     * @throws ReplicationAbortException - If the conflict was resolved by aborting the replicated action
     */
    private void resolveAddPrincipal(final ReplicationConflict conflict)
        throws ReplicationFailureException,
        ReplicationAbortException
    {
        final ReflectionReplicatedAction action = (ReflectionReplicatedAction)conflict.getFailedAction();
        Throwable t = conflict.getReplicationFailureException().getCause();

        // The parameter positions follow the addPrincipal signature: index 0 is the identity
        // source and index 1 is the DTO being added.
        IdentitySource is = (IdentitySource)action.getParameters()[0];
        PrincipalAccessDTO replicatedDto = (PrincipalAccessDTO)action.getParameters()[1];

        //Only duplicate or invalid data conflicts are resolved here; any other failure is rethrown.
        if ((t instanceof DuplicateDataException) || (t instanceof InvalidArgumentException))
        {
            // The stored record is matched by login id first, and by certificate DN only when no
            // login id match is found.
            PrincipalAccessDTO principal =
                    principalAccessReplication.findPrincipalByLoginUid(replicatedDto.getUserID(), is);

            if (principal == null) //Try to search based on cert DN.
            {
                principal = 
                        principalAccessReplication.findPrincipalByCertDN(replicatedDto.getCertDN(), is);
            }

            if (principal == null)
            {
                if (TRACE_LOG.isEnabled(Level.VERBOSE))
                {
                    TRACE_LOG.log(Level.VERBOSE, NL + "Attempt to resolve addPrincipal() conflict failed "
                                + "as the conflicting record could not be located");
                }

                // If no matching record exists, the duplicate cannot be explained by an existing
                // principal, so the original failure is rethrown unchanged.
                throw conflict.getReplicationFailureException();
            }
            else
            {
                //If the conflict was generated because of an attempt to add a principal which already
                //exists in the datastore, find the latest record and apply it to the datastore. This is done
                //in three steps: (1) extract primary key of a matching principal, (2) delete its record 
                //and (3) add a new record with its data.
                if (principal.getTimestamp() > replicatedDto.getTimestamp())
                {
                    //If replicated DTO has timestamp value less than the existing one, don't replicate it
                    if (TRACE_LOG.isEnabled(Level.VERBOSE))
                    {
                        TRACE_LOG.log(Level.VERBOSE, NL
                                + "Replicated Principal has a timestamp value less than existing one, "
                                + "ignoring replicated data: " + NL + replicatedDto);
                    }
                    //Write system event
                    AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.
                            RIAT_REPLICATION_CONFLICT_KEEP_SYSTEM_OBJECT,
                            Result.WARN, ReasonKey.REPLICATION_CONFLICT, new String[]
                            {this.getClass().getName()+".resolveAddPrincipal"});
                    throw new ReplicationAbortException();
                }
                else if ((principal.getTimestamp() == replicatedDto.getTimestamp()) &&
                        (principal.getGuid().compareTo(replicatedDto.getGuid())>0))
                {
                    //If timestamps are same, but have different guid values, pick the one with lesser guid
                    //value to be replicated, while the one with higher guid value will be ignored.
                    if (TRACE_LOG.isEnabled(Level.VERBOSE))
                    {
                        TRACE_LOG.log(Level.VERBOSE, NL
                                + "Replicated Principal has the same timestamp value but a lesser GUID, "
                                + "ignoring replicated data: " + NL + replicatedDto);
                    }

                    //Write system event
                    AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.
                            RIAT_REPLICATION_CONFLICT_KEEP_SYSTEM_OBJECT,
                            Result.WARN, ReasonKey.REPLICATION_CONFLICT, new String[]
                            {this.getClass().getName()+".resolveAddPrincipal"});
                    throw new ReplicationAbortException();
                }
                else
                {
                    try
                    {
                        // The delete must run before the add. Adding first would hit the same
                        // duplicate key that caused this conflict. If the add then fails, the
                        // stored record is already deleted.
                        principalAccess.deletePrincipal(is, principal.getGuid());
                        principalAccess.addPrincipal(is, replicatedDto);

                        //Write system event
                        AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.
                                RIAT_REPLICATION_CONFLICT_KEEP_REPLICATED_OBJECT, Result.WARN,
                                ReasonKey.REPLICATION_CONFLICT, new String[]
                                {this.getClass().getName()+".resolveAddPrincipal"});
                    }
                    catch (UnexpectedDataStoreException e)
                    {
                        // Each datastore failure during the replace becomes a
                        // ReplicationFailureException. It carries the new message, but the cause
                        // is the original conflict's cause, not e.
                        throw new ReplicationFailureException(e.getMessage(),
                                conflict.getReplicationFailureException().getCause());
                    }
                    catch (DataNotFoundException e)
                    {
                        throw new ReplicationFailureException(e.getMessage(),
                                conflict.getReplicationFailureException().getCause());
                    }
                    catch (InvalidArgumentException e)
                    {
                        throw new ReplicationFailureException(e.getMessage(),
                                conflict.getReplicationFailureException().getCause());
                    }
                    catch (DuplicateDataException e)
                    {
                        throw new ReplicationFailureException(e.getMessage(),
                                conflict.getReplicationFailureException().getCause());
                    }
                }
            }
        }
        else
        {
            if (TRACE_LOG.isEnabled(Level.WARN))
            {
                // Failures other than duplicate or invalid data are rethrown as-is here, unlike
                // the data path, which calls deferConflictResolution.
                TRACE_LOG.log(Level.WARN,"Call to resolve add principal deferred: " + t); //$NON-NLS-1$
            }

            throw conflict.getReplicationFailureException();
        }
    }

    /**
     * Resolves the add principal data conflict. The existing principal data is looked up by its
     * identity source key, or failing that by its login id, and the row with the latest last update
     * time is kept.
     * 
     * @param conflict - The original conflict notification
     * @throws ReplicationFailureException - If the conflict can not be resolved because of a system error
     * @throws ReplicationAbortException - If the conflict was resolved by aborting the replicated action
     */
    private void resolveAddPrincipalData(final ReplicationConflict conflict) 
        throws ReplicationFailureException,
        ReplicationAbortException 
    {
        final ReflectionReplicatedAction action = (ReflectionReplicatedAction)conflict.getFailedAction();
        final Throwable t = conflict.getReplicationFailureException().getCause();

        // Index 0 of the addPrincipalData parameters is the principal data DTO being added.
        PrincipalDataAccessDTO replicatedDto = (PrincipalDataAccessDTO)action.getParameters()[0];
        List<PrincipalDataAccessDTO> existingDtos = null;

        //Only duplicate or invalid data conflicts are resolved here; any other failure is deferred.
        if ((t instanceof DuplicateDataException) || (t instanceof InvalidArgumentException))
        {
            //Look up the existing row by its identity source key first, then by its login id.
            final Filter externalIdentifierUniqueKeyFilter = Filter.and(
                    Filter.equal("IDENTITY_SRC_ID", replicatedDto.getIdentitySourceId()),
                    Filter.equal("IDENTITY_SRC_KEY", replicatedDto.getIdentitySourceKey()));
             // Asks for a single row matching the identity source id plus its external key.
             // Anything other than exactly one result falls back to the login id search.
             existingDtos = systemISPrincipalAccess.searchPrincipalData(externalIdentifierUniqueKeyFilter,
                     1, null);
             if(existingDtos.size() != 1){
                 final Filter loginIDUniqueKeyFilter = Filter.and(
                         Filter.equal("IDENTITY_SRC_ID", replicatedDto.getIdentitySourceId()),
                         Filter.equal("LOGINUID", replicatedDto.getUserID()));
                 existingDtos = systemISPrincipalAccess.searchPrincipalData(loginIDUniqueKeyFilter,
                         1, null);
             }
             // If neither lookup yields exactly one row, the conflict is audited with the row
             // count and the original failure is rethrown.
             if(existingDtos.size() != 1)
             {
                 AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_SAMETIMESTAMP,
                         Result.WARN, ReasonKey.NOT_FOUND,
                         new String[] {"add principal data conflict existingDtos size not 1"
                         + existingDtos.size()});
                 throw conflict.getReplicationFailureException();
             }
             else
             {
                 //Now we need to decide to move ahead with the incoming replicated data based on the time
                 //of last update on which ever row exists.
                 if (existingDtos.get(0).getLastUpdatedOn().after(
                         replicatedDto.getLastUpdatedOn()))
                 {
                     //If replicated DTO has lastUpdatedOn value less than the existing one, don't replicate it
                     if (TRACE_LOG.isEnabled(Level.VERBOSE))
                     {
                         TRACE_LOG.log(Level.VERBOSE, NL
                                 + "Replicated Principal Data has a lastModifiedOn value less than "
                                 + "existing one, ignoring replicated data: " + NL + replicatedDto);
                     }
                     //Write system event
                     AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.
                             RIAT_REPLICATION_CONFLICT_KEEP_SYSTEM_OBJECT,
                             Result.WARN, ReasonKey.REPLICATION_CONFLICT, new String[]
                             {this.getClass().getName()+".resolveAddPrincipalData"});
                     throw new ReplicationAbortException();
                 }
                 else
                     if ((existingDtos.get(0).getLastUpdatedOn().equals(
                           replicatedDto.getLastUpdatedOn())) &&
                         (existingDtos.get(0).getGuid().compareTo(replicatedDto.getGuid())>0))
                       {
                           //If both timestamps are equal but the row with higher guid is existing, we will
                           //avoid replicating the incoming data.
                            if (TRACE_LOG.isEnabled(Level.VERBOSE))
                            {
                                TRACE_LOG.log(Level.VERBOSE, NL
                                        + "Replicated Principal Data has the same lastModifiedOn value "
                                        + "but a lesser GUID, ignoring replicated data: " + NL + replicatedDto);
                            }                       
                            //Write system event
                            AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.
                                    RIAT_REPLICATION_CONFLICT_KEEP_SYSTEM_OBJECT,
                                    Result.WARN, ReasonKey.REPLICATION_CONFLICT, new String[]
                                    {this.getClass().getName()+".resolveAddPrincipalData"});
                            throw new ReplicationAbortException();
                        }
                      else
                      {
                          //If either we have a row having earlier timestamp value or lower guid value, we
                          //will delete the existing one and replicate the incoming data
                            try
                            {                    
                                // Delete-then-add, as in resolveAddPrincipal, so the re-add does
                                // not collide with the row being replaced. It is keyed by the
                                // stored row's GUID, not the replicated one.
                                systemISPrincipalAccess.deletePrincipalData(existingDtos.get(0).getGuid());
                                systemISPrincipalAccess.addPrincipalData(replicatedDto);

                                //Write system event
                                AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.
                                        RIAT_REPLICATION_CONFLICT_KEEP_REPLICATED_OBJECT, Result.WARN,
                                        ReasonKey.REPLICATION_CONFLICT, new String[]
                                        {this.getClass().getName()+".resolveAddPrincipalData"});
                            }
                            catch (UnexpectedDataStoreException e)
                            {
                                throw new ReplicationFailureException(e.getMessage(),
                                        conflict.getReplicationFailureException().getCause());
                            }
                            catch (DataNotFoundException e)
                            {
                                throw new ReplicationFailureException(e.getMessage(),
                                        conflict.getReplicationFailureException().getCause());
                            }
                            catch (ObjectInUseException e)
                            {
                                throw new ReplicationFailureException(e.getMessage(),
                                        conflict.getReplicationFailureException().getCause());
                            }
                            catch (DuplicateDataException e)
                            {
                                throw new ReplicationFailureException(e.getMessage(),
                                        conflict.getReplicationFailureException().getCause());
                            }
                            catch (InvalidArgumentException e)
                            {
                                throw new ReplicationFailureException(e.getMessage(),
                                        conflict.getReplicationFailureException().getCause());
                            }
                      }
             }            
        }
        else
        {
            if (TRACE_LOG.isEnabled(Level.WARN))
            {
                TRACE_LOG.log(Level.WARN,"Call to resolve add principal data deferred: " + t);
            }
            // Unlike resolveAddPrincipal, other failure causes here are passed to
            // deferConflictResolution rather than rethrown directly.
            deferConflictResolution(
                    "call to resolve add principal data deferred",
                    conflict.getReplicationFailureException());
        }
    }

    /**
     * Resolves the update principal conflict.
     * 
     * @param conflict - The original conflict notification
     * @throws ReplicationFailureException - If the conflict can not be resolved because of a system error
     */
    private void resolveUpdatePrincipal(final ReplicationConflict conflict)
        throws ReplicationFailureException
    {
        // Only optimistic-lock failures are merged field by field. Every other cause is deferred
        // in the else branch.
        final Throwable t = conflict.getReplicationFailureException().getCause();
        
        if (t instanceof ConcurrentUpdateException)
        {
            final ReflectionReplicatedAction action = (ReflectionReplicatedAction)conflict.getFailedAction();
            
            // The parameter layout follows updatePrincipal: identity source, GUID, core
            // modifications, extended modifications, and the update time as a Date.
            final IdentitySource is = (IdentitySource)action.getParameters()[0];
            final GUID guid = (GUID)action.getParameters()[1];
            final Modification [] core = (Modification[])action.getParameters()[2];
            final Modification [] extended = (Modification[])action.getParameters()[3];
            final long incomingTimestamp = ((Date)action.getParameters()[4]).getTime();
            
            if (TRACE_LOG.isEnabled(Level.VERBOSE))
            {
                TRACE_LOG.log(Level.VERBOSE, "Resolving concurrent update conflict in UpdatePrincipal " 
                        + "for GUID: " + guid);
            }
            
            // A DTO carrying only the GUID is built as the lookup key. Its timestamp is later used
            // for fields that have no tracking row yet.
            final PrincipalAccessDTO dto = dtoFactory.createPrincipalAccessDTO();
            dto.setGuid(guid);            
            PrincipalAccessDTO searchedPrincipal =  null;
            try 
            {
                searchedPrincipal = lookupPrincipalOnGuid(is, dto);
            } 
            catch (DataNotFoundException e1) 
            {
                 TRACE_LOG.log(Level.VERBOSE, "Call to find the principal to update failed ");
                 // If the principal is gone, there is nothing to merge into, so the original
                 // failure is rethrown for the caller to handle.
                 throw conflict.getReplicationFailureException();
            }
             
            try
            {
                // The map is keyed by modification name and holds the last applied timestamp per
                // field of this principal. Each field is decided on its own, so one update can be
                // partly applied.
                Map<String, FieldLevelUpdateDTO> modifications = fieldLevelUpdatesAccess
                        .lookupFieldLevelUpdate("RIAT_REPLICATION_MP", guid);
                if (core != null)
                {
                    // Each core modification is replayed alone as a one-element array. This keeps
                    // fields that lost the timestamp comparison from being written.
                    for (final Modification mod : core)
                    {
                        final FieldLevelUpdateDTO existingFieldLevelUpdate = 
                                modifications.get(mod.getName());
                        if (existingFieldLevelUpdate != null)
                        {
                            //replay the operation if the incoming update is later than the change applied
                            if (incomingTimestamp > existingFieldLevelUpdate.getTimeStamp())
                            {
                                //create a new FieldLevelUpdateDTO
                                final FieldLevelUpdateDTO fieldDTO = 
                                        new FieldLevelUpdateDTO(guid, mod.getName() , incomingTimestamp);
                                //replay the update
                                systemISPrincipalAccess.updatePrincipal(is, guid, new Modification[]{mod}, 
                                        null, new Date (incomingTimestamp), false);
                                //insert the latest row of field level update table
                                fieldLevelUpdatesAccess.updateFieldLevelUpdate(
                                        "RIAT_REPLICATION_MP", fieldDTO);
                                //write system event
                                AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.
                                        RIAT_REPLICATION_CONFLICT_KEEP_REPLICATED_OBJECT, Result.WARN,
                                        ReasonKey.REPLICATION_CONFLICT, new String[]
                                        {this.getClass().getName()+".resolveUpdatePrincipal at field level"});                        
                            }
                            //same timestamp: the update is not replayed, only recorded
                            else if (incomingTimestamp == existingFieldLevelUpdate.getTimeStamp())
                            {
                                //write system event for information about the case
                                AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey
                                                .RIAT_REPLICATION_CONFLICT_SAMETIMESTAMP, Result.WARN,
                                                ReasonKey.REPLICATION_SAME_TIMESTAMP, new String[]
                                                {"Update Principal on Field level run into same time stamp!"});
                            }
                        }
                        else
                        {
                            //if the incoming field level doesn't exist, we will add to tracking table 
                            //using the principal record time instead of the incoming timestamp
                            long timestampToUse = searchedPrincipal.getTimestamp(); 
                            //create a new FieldLevelUpdateDTO
                            final FieldLevelUpdateDTO fieldDTO = new FieldLevelUpdateDTO(guid, mod.getName(), timestampToUse );
                            //replay the update
                            systemISPrincipalAccess.updatePrincipal(is, guid, new Modification[]{mod}, 
                                    null, new Date (timestampToUse), false);
                            //insert the latest row of field level update table
                            fieldLevelUpdatesAccess.updateFieldLevelUpdate("RIAT_REPLICATION_MP", fieldDTO);   
                            //write system event
                            AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.
                                    RIAT_REPLICATION_CONFLICT_KEEP_REPLICATED_OBJECT, Result.WARN,
                                    ReasonKey.REPLICATION_CONFLICT, new String[]
                                    {this.getClass().getName()+".resolveUpdatePrincipal at field level"});
                        }
                    }
                }
                // Extended modifications follow the same per-field rules as core. The only
                // difference is that they are passed in the extended slot, with core set to null.
                if (extended != null)
                {
                    for (final Modification mod : extended)
                    {
                        final FieldLevelUpdateDTO existingFieldLevelUpdate = 
                                modifications.get(mod.getName());
                        if (existingFieldLevelUpdate != null)
                        {
                            //replay the operation if the incoming update is later than the change
                            //applied
                            if (incomingTimestamp > existingFieldLevelUpdate.getTimeStamp())
                            {
                                //create a new FieldLevelUpdateDTO
                                final FieldLevelUpdateDTO fieldDTO = new FieldLevelUpdateDTO(guid, 
                                        mod.getName() , incomingTimestamp);
                                //replay the update
                                systemISPrincipalAccess.updatePrincipal(is, guid, null, 
                                        new Modification[]{mod}, new Date (incomingTimestamp), false);
                                //insert the latest row of field level update table
                                fieldLevelUpdatesAccess.updateFieldLevelUpdate("RIAT_REPLICATION_MP", 
                                        fieldDTO);                        
                                //write system event
                                AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.
                                        RIAT_REPLICATION_CONFLICT_KEEP_REPLICATED_OBJECT, Result.WARN,
                                        ReasonKey.REPLICATION_CONFLICT, new String[]
                                        {this.getClass().getName()+".resolveUpdatePrincipal at field level"});
                            }
                            //same timestamp: the update is not replayed, only recorded
                            else if (incomingTimestamp == 
                                    existingFieldLevelUpdate.getTimeStamp())
                            {
                                //write system event for information about the case
                                AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey
                                        .RIAT_REPLICATION_CONFLICT_SAMETIMESTAMP, Result.WARN,
                                        ReasonKey.REPLICATION_SAME_TIMESTAMP, new String[]
                                        {"Update Principal on Field level run into same time stamp!"});
                            }
                        }
                        else
                        {
                            //if the incoming field level doesn't exist, we will add to tracking table 
                            //using the principal record time instead of the incoming timestamp
                            long timestampToUse = searchedPrincipal.getTimestamp();
                            //create a new FieldLevelUpdateDTO
                            final FieldLevelUpdateDTO fieldDTO = new FieldLevelUpdateDTO(guid, 
                                    mod.getName() , timestampToUse );
                            //replay the update
                            systemISPrincipalAccess.updatePrincipal(is, guid, null, new Modification[]{mod},
                                    new Date (timestampToUse), false);
                            //insert the latest row of field level update table
                            fieldLevelUpdatesAccess.updateFieldLevelUpdate("RIAT_REPLICATION_MP", fieldDTO); 
                            //write system event
                            AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.
                                    RIAT_REPLICATION_CONFLICT_KEEP_REPLICATED_OBJECT, Result.WARN,
                                    ReasonKey.REPLICATION_CONFLICT, new String[]
                                    {this.getClass().getName()+".resolveUpdatePrincipal at field level"});
                        }
                    }
                }
            }
            catch (final FieldLevelUpdatesAccessException e)
            {
                // Each resolution failure below rethrows the original conflict exception instead
                // of e, so the caller sees the same failure it started with. Field updates already
                // replayed in the loop are not undone.
                if (TRACE_LOG.isEnabled(Level.VERBOSE))
                {
                    TRACE_LOG.log(Level.VERBOSE,"Call to resolve update principal deferred: " + e);
                }
                throw conflict.getReplicationFailureException();
            }
            catch (final ConcurrentUpdateException e)
            {
                if (TRACE_LOG.isEnabled(Level.VERBOSE))
                {
                   TRACE_LOG.log(Level.VERBOSE,"Call to resolve update principal deferred: " + e);
                }
                throw conflict.getReplicationFailureException();
            }
            catch (final InvalidArgumentException e)
            {
                if (TRACE_LOG.isEnabled(Level.VERBOSE))
                {
                    TRACE_LOG.log(Level.VERBOSE,"Call to resolve update principal deferred: " + e);
                }
                throw conflict.getReplicationFailureException();
            }
        }
        
        else
        {
            if (TRACE_LOG.isEnabled(Level.WARN))
            {
                TRACE_LOG.log(Level.WARN,"Call to resolve update principal deferred: " + t);
            }
            deferConflictResolution(
                    "Call to resolve update principal deferred", conflict.getReplicationFailureException());
        }
    }
    
    /**
     * Used to lookup the principal so as to get the timestamp
     * 
     * @param dto - the dto object to be looked up
     * @param is - The {@link IdentitySource} to use for the lookup; can not be <code>null</code>
     * @return - the found dto object
     * @throws DataNotFoundException - If a the data was not found
     */
    private PrincipalAccessDTO lookupPrincipalOnGuid(final IdentitySource is, final PrincipalAccessDTO dto) 
        throws DataNotFoundException
    {
        // Two lookups are made because the update may have changed the login id. The record is
        // first read by GUID to get the current login id, and then re-found by that login id.
        PrincipalAccessDTO principal = null;
        try
        {
            //Update principal could change the external id, we will first find the latest record given the guid
            principal = systemISPrincipalAccess.lookupPrincipal(is, dto);
            //With updated external id, we can find out the matching existing record
            principal = principalAccessReplication.findPrincipalByLoginUid(principal.getUserID(), is);
            return principal;
        }
        catch (UnexpectedDataStoreException e)
        {
            if (TRACE_LOG.isEnabled(Level.VERBOSE))
            {
                TRACE_LOG.log(Level.VERBOSE,
                    "Call to lookup the updated principal failed with upexpected datastore exception: " + e);
            }
            // Both checked failures are logged and rethrown unchanged. The caller only catches
            // DataNotFoundException.
            throw e;
        }
        catch (DataNotFoundException e)
        {
            if (TRACE_LOG.isEnabled(Level.VERBOSE))
            {
                TRACE_LOG.log(Level.VERBOSE,
                        "Can not find the updated principal, it might be deleted : " + e);
            }
            throw e;
        }
    }

    /**
     * Resolves the update principal data conflict.
     * 
     * @param conflict - The original conflict notification
     * @throws ReplicationFailureException - If the conflict can not be resolved because of a system error
     */
    @SuppressWarnings("deprecation")
    private void resolveUpdatePrincipalData(final ReplicationConflict conflict)
        throws ReplicationFailureException
    {
        final Throwable t = conflict.getReplicationFailureException().getCause();
        if (t instanceof ConcurrentUpdateException)
        {
            // The parameter layout follows updatePrincipalData: GUID, system modifications,
            // extended modifications, update time, updated-by, and row version as a Long. Unboxing
            // a null row version would throw NullPointerException.
            final ReflectionReplicatedAction action = (ReflectionReplicatedAction)conflict.getFailedAction();
            final GUID principalGuid = (GUID)action.getParameters()[0];
            final Modification [] system = (Modification[])action.getParameters()[1];
            final Modification [] extended = (Modification[])action.getParameters()[2];
            final Date incomingUpdateTime = (Date)action.getParameters()[3];
            final String incomingLastUpdatedBy = (String)action.getParameters()[4];
            final long incomingRowVersion = (Long)action.getParameters()[5];
            
            if (TRACE_LOG.isEnabled(Level.VERBOSE))
            {
                TRACE_LOG.log(Level.VERBOSE, "Resolving concurrent update conflict in UpdatePrincipalData " 
                        + "for GUID: " + principalGuid);
            }
            
            try
            {
                PrincipalDataAccessDTO existingDto =
                    systemISPrincipalAccess.lookupPrincipalData(principalGuid, null);

                //Row version will be the bigger version so as to ensure optimistic lock at later updates
                long rowVersionToUse = 0;
                if (existingDto.getRowVersion() > incomingRowVersion){
                    rowVersionToUse = existingDto.getRowVersion();
                }else {
                    rowVersionToUse = incomingRowVersion;
                }
                
                //Now we need to decide whether to move ahead with the incoming replicated data based on the 
                //time of last update on which  row exists.
                Date lastModifiedDateToUse = null;
                // The later of the stored and incoming update times is used for fields with no
                // tracking row. Equal times use the incoming one.
                if (existingDto.getLastUpdatedOn().after(
                        incomingUpdateTime))//compare existing system timestamp with the replicated time, keep the later time value
                {
                    //If replicated DTO has lastUpdated earlier than the existing one, use the existing time.
                    lastModifiedDateToUse = existingDto.getLastUpdatedOn();
                } else {    //If replicated DTO has lastUpdated later than the existing one, use that.
                    lastModifiedDateToUse = incomingUpdateTime;
                }
                
                // The incoming time is compared as epoch milliseconds against the tracked
                // timestamps, which are stored as longs.
                long incomingTimeStamp = incomingUpdateTime.getTime();
                
                final Map<String, FieldLevelUpdateDTO> modifications =
                    fieldLevelUpdatesAccess.lookupFieldLevelUpdate(
                            "RIAT_REPLICATION_MPD",principalGuid);
                if (system != null)
                {
                    for (final Modification mod : system)
                    {
                        final FieldLevelUpdateDTO existingFieldLevelUpdate = 
                                modifications.get(mod.getName());
                        // Same per-field rule as resolveUpdatePrincipal: a newer incoming update
                        // replays the field with the incoming time, an equal one is only audited,
                        // and an older one is skipped with no entry.
                        if (existingFieldLevelUpdate != null)
                        {
                            //replay the operation if the incoming update is later than the 
                            //change applied
                            if (incomingTimeStamp > existingFieldLevelUpdate.getTimeStamp()){
                                //create a new FieldLevelUpdateDTO
                                final FieldLevelUpdateDTO fieldDTO = new FieldLevelUpdateDTO(
                                        principalGuid, mod.getName() , incomingTimeStamp);
                                //replay the update
                                systemISPrincipalAccess.updatePrincipalData(
                                        principalGuid, new Modification[]{mod}, null, 
                                        incomingUpdateTime, incomingLastUpdatedBy, rowVersionToUse, false);
                                //insert the latest row of field level update table
                                fieldLevelUpdatesAccess.updateFieldLevelUpdate(
                                        "RIAT_REPLICATION_MPD", fieldDTO); 
                                //write system event
                                AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.
                                        RIAT_REPLICATION_CONFLICT_KEEP_REPLICATED_OBJECT, Result.WARN,
                                        ReasonKey.REPLICATION_CONFLICT, new String[]
                                        {this.getClass().getName()+".resolveUpdatePrincipalData at field level"});
                            }
                            //same timestamp: the update is not replayed, only recorded
                            else if (incomingTimeStamp == 
                                    existingFieldLevelUpdate.getTimeStamp())
                            {
                                //write system event for information about the case
                                AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey
                                        .RIAT_REPLICATION_CONFLICT_SAMETIMESTAMP,
                                        Result.WARN,
                                        ReasonKey.REPLICATION_SAME_TIMESTAMP,
                                        new String[] {"Update Principal Data run into same "
                                        + "time stamp!"});
                            }
                        }
                        else
                        {
                            //create a new FieldLevelUpdateDTO
                            final FieldLevelUpdateDTO fieldDTO = new FieldLevelUpdateDTO(
                                    principalGuid, mod.getName(), lastModifiedDateToUse.getTime());
                            //replay the update
                            systemISPrincipalAccess.updatePrincipalData(principalGuid, 
                                    new Modification[]{mod}, null, lastModifiedDateToUse, 
                                    incomingLastUpdatedBy, rowVersionToUse, false);
                            //insert the latest row of field level update table
                            fieldLevelUpdatesAccess.updateFieldLevelUpdate(
                                    "RIAT_REPLICATION_MPD", fieldDTO);
                            //write system event
                            AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.
                                    RIAT_REPLICATION_CONFLICT_KEEP_SYSTEM_OBJECT, Result.WARN,
                                    ReasonKey.REPLICATION_CONFLICT, new String[]
                                    {this.getClass().getName()+".resolveUpdatePrincipalData"});
                        }
                    }
                }
                if (extended != null)
                {
                    for (final Modification mod : extended)
                    {
                        final FieldLevelUpdateDTO existingFieldLevelUpdate = 
                                modifications.get(mod.getName());
                        if (existingFieldLevelUpdate != null)
                        {
                            //replay the operation if the incoming update is later than 
                            //the change applied; same as for the system modifications above
                              if (incomingTimeStamp > existingFieldLevelUpdate.getTimeStamp())
                              {
                                //create a new FieldLevelUpdateDTO
                                final FieldLevelUpdateDTO fieldDTO = 
                                        new FieldLevelUpdateDTO(principalGuid, mod.getName(), 
                                                incomingTimeStamp);
                                //replay the update
                                systemISPrincipalAccess.updatePrincipalData(principalGuid, 
                                        null, new Modification[]{mod}, incomingUpdateTime, 
                                        incomingLastUpdatedBy, rowVersionToUse, false);
                                //insert the latest row of field level update table
                                fieldLevelUpdatesAccess.updateFieldLevelUpdate(
                                        "RIAT_REPLICATION_MPD", fieldDTO);       
                                //write system event
                                AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.
                                        RIAT_REPLICATION_CONFLICT_KEEP_REPLICATED_OBJECT, Result.WARN,
                                        ReasonKey.REPLICATION_CONFLICT, new String[]
                                        {this.getClass().getName()+".resolveUpdatePrincipalData at field level"});
                              }
                              //same timestamp: the update is not replayed, only recorded
                              else if (incomingTimeStamp == 
                                      existingFieldLevelUpdate.getTimeStamp())
                              {
                                  AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.
                                          RIAT_REPLICATION_CONFLICT_SAMETIMESTAMP,
                                          Result.WARN,
                                          ReasonKey.REPLICATION_SAME_TIMESTAMP,
                                          new String[] {"Update Principal Data run into same time stamp!"});
                              }
                        }
                        else
                        {
                            // This mirrors the system-field branch: untracked extended fields take
                            // the later of the stored and incoming update times.
                            final FieldLevelUpdateDTO fieldDTO = 
                                    new FieldLevelUpdateDTO(principalGuid, mod.getName(), 
                                            lastModifiedDateToUse.getTime());
                            systemISPrincipalAccess.updatePrincipalData(
                                    principalGuid, null, new Modification[]{mod}, 
                                    lastModifiedDateToUse, incomingLastUpdatedBy, 
                                    rowVersionToUse, false);
                            fieldLevelUpdatesAccess.updateFieldLevelUpdate(
                                    "RIAT_REPLICATION_MPD", fieldDTO);
                            //write system event
                            AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.
                                    RIAT_REPLICATION_CONFLICT_KEEP_SYSTEM_OBJECT, Result.WARN,
                                    ReasonKey.REPLICATION_CONFLICT, new String[]
                                    {this.getClass().getName()+".resolveUpdatePrincipalData"});
                        }
                    }
                }
                //if both updates are empty, just go ahead and update the timestamp
                if ((system == null || system.length == 0) && (extended == null || extended.length == 0))
                {
                    systemISPrincipalAccess.updatePrincipalData(
                            principalGuid, null, null, lastModifiedDateToUse, 
                            incomingLastUpdatedBy, rowVersionToUse, false);
                }
            }
            catch (final FieldLevelUpdatesAccessException e)
            {
                if (TRACE_LOG.isEnabled(Level.VERBOSE))
                {
                    TRACE_LOG.log(Level.VERBOSE,"Call to resolve update principal deferred: " + e);
                }
                // The original failure is rethrown as in resolveUpdatePrincipal. Any fields
                // replayed before the error stay applied.
                throw conflict.getReplicationFailureException();
            }
            catch (final ConcurrentUpdateException e)
            {
                if (TRACE_LOG.isEnabled(Level.VERBOSE))
                {
                    TRACE_LOG.log(Level.VERBOSE,"Call to resolve update principal deferred: " + e);
                }
                throw conflict.getReplicationFailureException();
            }
            catch (final InvalidArgumentException e)
            {
                if (TRACE_LOG.isEnabled(Level.VERBOSE))
                {
                    TRACE_LOG.log(Level.VERBOSE,"Call to resolve update principal deferred: " + e);
                }
                throw conflict.getReplicationFailureException();
            }
            catch (DataNotFoundException e) 
            {
                if (TRACE_LOG.isEnabled(Level.VERBOSE))
                {
                    TRACE_LOG.log(Level.VERBOSE,"Call to resolve update principal data deferred: " + e);
                }
                throw conflict.getReplicationFailureException();
            }
        }
        else
        {
            if (TRACE_LOG.isEnabled(Level.WARN))
            {
                TRACE_LOG.log(Level.WARN,"Call to resolve update principal data deferred: " + t);
            }
            deferConflictResolution(
                    "Call to resolve update principal data deferred", conflict.getReplicationFailureException());
        }
    }

    /**
     * Resolves the update authenticators conflict.
     * 
     * @param conflict - The original conflict notification
     * @throws ReplicationFailureException - If the conflict can not be resolved because of a system error
     */
    private void resolveUpdateAuthenticators(final ReplicationConflict conflict)
        throws ReplicationFailureException
    {
        // Authenticator updates are never merged here. Every such conflict is deferred whatever
        // its cause.
        if (TRACE_LOG.isEnabled(Level.WARN))
        {
            TRACE_LOG.log(Level.WARN,
                    "Call to update authenticators deferred: " 
                        + conflict.getReplicationFailureException().getCause());
        }
        deferConflictResolution("Call to resolve update authenticators deferred", 
                conflict.getReplicationFailureException());
    }

    /**
     * Resolves the update last used secondary auth conflict.
     * 
     * @param conflict - The original conflict notification
     * @throws ReplicationFailureException - If the conflict can not be resolved because of a system error
     */
    private void resolveUpdateLastUsedSecondaryAuth(final ReplicationConflict conflict)
        throws ReplicationFailureException
    {
        if (TRACE_LOG.isEnabled(Level.WARN))
        {
            TRACE_LOG.log(Level.WARN,
                    "Call to update last used secondary auth deferred: " 
                        + conflict.getReplicationFailureException().getCause());
        }
        deferConflictResolution("Call to resolve update last used secondary auth deferred", 
                conflict.getReplicationFailureException());
    }

    /**
     * Resolves the record login failure conflict.
     * 
     * @param conflict - The original conflict notification
     * @throws ReplicationFailureException - If the conflict can not be resolved because of a system error
     */
    private void resolveRecordLoginFailure(final ReplicationConflict conflict)
        throws ReplicationFailureException
    {
        if (TRACE_LOG.isEnabled(Level.WARN))
        {
            TRACE_LOG.log(Level.WARN,
                    "Call to resolve record login failure deferred: " 
                        + conflict.getReplicationFailureException().getCause());
        }
        deferConflictResolution("Call to resolve record login failure deferred", 
                conflict.getReplicationFailureException());
    }

    /**
     * Resolves the record success conflict.
     * 
     * @param conflict - The original conflict notification
     * @throws ReplicationFailureException - If the conflict can not be resolved because of a system error
     */
    private void resolveRecordLoginSuccess(final ReplicationConflict conflict)
        throws ReplicationFailureException
    {
        if (TRACE_LOG.isEnabled(Level.WARN))
        {
            TRACE_LOG.log(Level.WARN,
                    "Call to resolve record login success deferred: " 
                        + conflict.getReplicationFailureException().getCause());
        }
        deferConflictResolution("Call to resolve record login success deferred", 
                conflict.getReplicationFailureException());
    }

    /**
     * Resolves the clear lockout flag conflict.
     * 
     * @param conflict - The original conflict notification
     * @throws ReplicationFailureException - If the conflict can not be resolved because of a system error
     */
    private void resolveClearLockoutFlag(final ReplicationConflict conflict)
        throws ReplicationFailureException
    {
        if (TRACE_LOG.isEnabled(Level.WARN))
        {
            TRACE_LOG.log(Level.WARN,
                    "Call to resolve clear lockout flag deferred: " 
                        + conflict.getReplicationFailureException().getCause());
        }
        deferConflictResolution("Call to resolve clear lockout flag deferred", 
                conflict.getReplicationFailureException());
    }

    /**
     * Resolves the batch update principals conflict.
     * 
     * @param conflict - The original conflict notification
     * @throws ReplicationFailureException - If the conflict can not be resolved because of a system error
     */
    private void resolveBatchUpdatePrincipals(final ReplicationConflict conflict)
        throws ReplicationFailureException
    {
        // Batch updates are always deferred.
        if (TRACE_LOG.isEnabled(Level.WARN))
        {
            TRACE_LOG.log(Level.WARN, "Call to resolve batch update principals deferred: " 
                                    + conflict.getReplicationFailureException().getCause());
        }

        // Unlike the other deferrals, this passes the cause of the replication failure rather than
        // the replication failure itself.
        deferConflictResolution("Failed to resolve batch update principals",
                                conflict.getReplicationFailureException().getCause());
    }

    /**
     * Resolves the delete principal conflict.
     * 
     * @param conflict - The original conflict notification
     * @throws ReplicationFailureException - If the conflict can not be resolved because of a system error
     */
    private void resolveDeletePrincipal(final ReplicationConflict conflict)
        throws ReplicationFailureException
    {
        // Deletes are always deferred. No timestamp or GUID comparison is made.
        if (TRACE_LOG.isEnabled(Level.WARN))
        {
            TRACE_LOG.log(Level.WARN, "Call to resolve delete principal deferred: " +
                    conflict.getReplicationFailureException().getCause());
        }

        deferConflictResolution("Failed to resolve delete principal",
                conflict.getReplicationFailureException());
    }

    /**
     * Resolves the delete principal data conflict.
     * 
     * @param conflict - The original conflict notification
     * @throws ReplicationFailureException - If the conflict can not be resolved because of a system error
     */
    private void resolveDeletePrincipalData(final ReplicationConflict conflict)
        throws ReplicationFailureException
    {
        if (TRACE_LOG.isEnabled(Level.WARN))
        {
            TRACE_LOG.log(Level.WARN, "Call to resolve delete principal data deferred: " +
                    conflict.getReplicationFailureException().getCause());
        }

        deferConflictResolution("Failed to resolve delete principal data",
                conflict.getReplicationFailureException());
    }

    /**
     * Resolves the unassign principal roles conflict.
     * 
     * @param conflict - The original conflict notification
     * @throws ReplicationFailureException - If the conflict can not be resolved because of a system error
     */
    private void resolveUnassignPrincipalRoles(final ReplicationConflict conflict)
        throws ReplicationFailureException
    {
        if (TRACE_LOG.isEnabled(Level.WARN))
        {
            TRACE_LOG.log(Level.WARN, "Call to resolve unassign principal roles deferred: " +
                    conflict.getReplicationFailureException().getCause());
        }

        deferConflictResolution("Failed to resolve unassign principal roles",
                conflict.getReplicationFailureException());
    }

    /**
     * Resolves the set administrator flag conflict.
     * 
     * @param conflict - The original conflict notification
     * @throws ReplicationFailureException - If the conflict can not be resolved because of a system error
     */
    private void resolveSetAdministratorFlag(final ReplicationConflict conflict)
        throws ReplicationFailureException
    {
        if (TRACE_LOG.isEnabled(Level.WARN))
        {
            TRACE_LOG.log(Level.WARN, "Call to resolve set administrator flag deferred: " +
                    conflict.getReplicationFailureException().getCause());
        }

        deferConflictResolution("Failed to resolve set Administrator flage",
                conflict.getReplicationFailureException());
    }
    
    /**
     * Sets the {@link PrincipalAccess} to use for the class.
     *
     * @param principalAccess Sets the {@link PrincipalAccess}; can not be null
     */
    @Required
    public void setPrincipalAccess(PrincipalAccess principalAccess)
    {
        this.principalAccess = principalAccess;
    }
    
    /**
     * Sets the {@link SystemISPrincipalAccess} to use for the class.
     *
     * @param systemISPrincipalAccess Sets the {@link SystemISPrincipalAccess}; can not be null
     */
    @Required
    public void setSystemISPrincipalAccess(SystemISPrincipalAccess systemISPrincipalAccess)
    {
        this.systemISPrincipalAccess = systemISPrincipalAccess;
    }

    /**
     * Sets the {@link FieldLevelUpdatesAccess} to use for the class.
     *
     * @param fieldLevelUpdatesAccess Sets the {@link FieldLevelUpdatesAccess}; can not be null
     */
    @Required
    public void setFieldLevelUpdatesAccess(FieldLevelUpdatesAccess fieldLevelUpdatesAccess)
    {
        this.fieldLevelUpdatesAccess = fieldLevelUpdatesAccess;
    }
    
    /**
     * Sets the {@link PrincipalAccessDtoFactory} to use for the class.
     *
     * @param dtoFactory Sets the dtoFactory; can not be null
     */
    @Required
    public void setDtoFactory(PrincipalAccessDtoFactory dtoFactory)
    {
        this.dtoFactory = dtoFactory;
    }
    
    /**
     * Sets the {@link PrincipalAccessReplication} to use for the class.
     *
     * @param principalreplicationAccess Sets the {@link PrincipalAccessReplication}; can not be null
     */
    @Required
    public void setPrincipalAccessReplication(
              PrincipalAccessReplication  principalreplicationAccess)
    {
        principalAccessReplication = principalreplicationAccess;
    }
}
