/*
 * Resolves replication conflicts for failed reflective calls that target GroupAccessSQL, by
 * reading the method name and argument array of the failed call. Add conflicts caused by duplicate
 * or invalid-argument errors are settled by last-modified time with a GUID tie-break, and the
 * local record is replaced when the replicated side wins. Update conflicts caused by concurrent
 * updates are replayed one modification at a time, using per-field timestamps kept through
 * FieldLevelUpdatesAccess under a separate table key for groups and for group data. Delete, link
 * and unlink conflicts are always deferred, and a failure during resolution rethrows the original
 * replication failure. The four data-access collaborators are injected through setters and must be
 * set before resolveConflict runs.
 */
package com.rsa.riat.replication.internal.resolvers;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.dal.GroupAccess;
import com.rsa.ims.admin.dal.GroupAccessDTO;
import com.rsa.ims.admin.dal.GroupAccessReplication;
import com.rsa.ims.admin.dal.GroupDataAccessDTO;
import com.rsa.ims.admin.dal.SystemISGroupAccess;
import com.rsa.ims.admin.dal.sql.GroupAccessSQL;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.replication.exceptions.ReplicationFailureException;
import com.rsa.riat.replication.internal.ReplicatedAction;
import com.rsa.riat.replication.internal.ReplicationConflict;
import com.rsa.riat.replication.internal.action.ReflectionReplicatedAction;
import com.rsa.riat.replication.internal.auditlog.ReplicationSystemActionKey;
import com.rsa.riat.replication.internal.dal.FieldLevelUpdateDTO;
import com.rsa.riat.replication.internal.dal.FieldLevelUpdatesAccess;
import com.rsa.riat.replication.internal.exceptions.FieldLevelUpdatesAccessException;

import java.util.Map;

public class GroupAccessConflictResolver extends AbstractBaseConflictResolver
{
   private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(GroupAccessConflictResolver.class);
   private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(GroupAccessConflictResolver.class);
   /**
    * Platform line separator, used to start each verbose trace message and to put the dumped DTO
    * on its own line.
    */
   private static final String NL = System.getProperty("line.separator");
   /**
    * Group store that is addressed with an identity source; the add-group path uses it to search,
    * look up, delete and re-add, and the update-group path uses it to read the current record.
    */
   private GroupAccess groupAccess;
   /**
    * Group-data store that is called without an identity source argument; the add-group-data and
    * update-group-data paths use it.
    */
   private SystemISGroupAccess systemISGroupAccess;
   /**
    * Per-field replication times, read for a GUID as a map from field name to its last applied
    * update and written after each field is replayed.
    */
   private FieldLevelUpdatesAccess fieldLevelUpdatesAccess;
   /**
    * Applies a single modification with an explicit timestamp; only the two update resolvers use
    * it.
    */
   private GroupAccessReplication groupAccessReplication;
   
   @Override
   public boolean canHandleConflict(ReplicationConflict conflict)
   {
      // Starts at false, so a non-reflection action, or one aimed at any other class, is left for
      // other resolvers.
      boolean canHandleConflict = false;
      ReplicatedAction action = conflict.getFailedAction(); 
      
      if (action instanceof ReflectionReplicatedAction) {
        ReflectionReplicatedAction reflectionAction = (ReflectionReplicatedAction) conflict.getFailedAction(); 
        
        // Compares against the fully qualified class name, so only calls recorded against
        // GroupAccessSQL itself are claimed.
        if (reflectionAction.getTargetClassName().equals(GroupAccessSQL.class.getName())) {
          canHandleConflict = true; 
        }
      }
      
      return canHandleConflict;
   }
   
   @Override
   public void resolveConflict(ReplicationConflict conflict) throws ReplicationFailureException
   {
      // The cast is unchecked and relies on canHandleConflict having accepted this conflict first;
      // a non-reflection action would raise ClassCastException here.
      ReflectionReplicatedAction action = (ReflectionReplicatedAction) conflict.getFailedAction();
      
      // endsWith lets a prefixed method name still match. "addGroupData", "deleteGroupData" and
      // "updateGroupData" do not end with their shorter counterparts, so each data variant reaches
      // its own branch despite the order.
      if (action.getMethodName().endsWith("addGroup")) {
        resolveAddGroup(conflict); 
      } 
      else if (action.getMethodName().endsWith("addGroupData")) {
        resolveAddGroupData(conflict); 
      }
      else if (action.getMethodName().endsWith("deleteGroup")) {
         resolveDeleteGroup(conflict); 
      } 
      else if (action.getMethodName().endsWith("deleteGroupData")) {
         resolveDeleteGroupData(conflict); 
      } 
      else if (action.getMethodName().endsWith("updateGroup")) {
        resolveUpdateGroup(conflict); 
      } 
      else if (action.getMethodName().endsWith("updateGroupData")) {
        resolveUpdateGroupData(conflict); 
      } 
      // The unlink names also end with the link names, so they are checked first
      else if (action.getMethodName().endsWith("unlinkPrincipals")) {
         resolveUnlinkPrincipals(conflict); 
      }
      else if (action.getMethodName().endsWith("unlinkGroups")) {
         resolveUnlinkGroups(conflict); 
      }
      else if (action.getMethodName().endsWith("linkPrincipals")) {
         resolveLinkPrincipals(conflict); 
      }
      else if (action.getMethodName().endsWith("linkGroups")) {
         resolveLinkGroups(conflict); 
      }
      else {
        // Unlike the other deferrals, this one passes the cause of the failure rather than the
        // failure itself.
        deferConflictResolution("Unhandled conflict for method on GroupAccessSQL: " + action.getMethodName(), conflict.getReplicationFailureException().getCause()); 
      }  
   }
   
   /**
    * Parameters are [IdentitySource, GroupAccessDTO]. Only duplicate or invalid-argument causes
    * are worked on; any other cause rethrows the original failure.
    */
   private void resolveAddGroup(ReplicationConflict conflict) throws ReplicationFailureException {
     ReflectionReplicatedAction action = (ReflectionReplicatedAction) conflict.getFailedAction();  
     Throwable t = conflict.getReplicationFailureException().getCause(); 
     IdentitySource is = (IdentitySource) action.getParameters()[0]; 
     GroupAccessDTO replicatedDto = (GroupAccessDTO) action.getParameters()[1];
     
     // In this case, we should let the replicated data win since we are not expecting duplicates to 
     // be generated in the source data source when replicating
     if (t instanceof DuplicateDataException || t instanceof InvalidArgumentException) {
       try {  
         // Searches by exact name within the same identity source. Exactly one match is required,
         // because zero or several hits leave no single record to compare against.
         GroupAccessDTO[] existingDtos = groupAccess.searchGroup(is, Filter.equal("NAME", replicatedDto.getName()), 0); 
         
         if (existingDtos.length != 1) {
           throw conflict.getReplicationFailureException(); 
         }
         
         // Re-reads the full record using the search hit, and the comparison below uses the
         // lastModifiedOn of this looked-up record.
         GroupAccessDTO lookupGroup = groupAccess.lookupGroup(is, existingDtos[0]); 
         
         // Keep the one with the highest last modified date, we will keep the system information the same
         // So we will ignore information from replicated objects
         if (lookupGroup.getLastModifiedOn() > replicatedDto.getLastModifiedOn()) {
           // Returning here leaves the local group untouched and ends without an exception.
           AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_SYSTEM_OBJECT, 
                 Result.WARN, ReasonKey.REPLICATION_CONFLICT, new String[] { this.getClass().getName() + ".resolveAddGroup" });
           
           return;
         } else if (lookupGroup.getLastModifiedOn() == replicatedDto.getLastModifiedOn()) {
           // ...and then if the last modified time is the same, keep the one with the greater GUID
           if (lookupGroup.getGuid().compareTo(replicatedDto.getGuid()) > 0) {
             // Example: equal timestamps and a local GUID that orders above the replicated GUID
             // keep the local group. If the local GUID orders equal or below, control falls
             // through and the replicated group replaces the local one.
             if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
               TRACE_LOG.log(Level.VERBOSE, new StringBuilder().append(NL).append("Replicated Group has the same timestamp value but a lesser GUID, ")
                     .append("ignoring replicated data: ").append(NL).append(replicatedDto).toString());    
             }
             
             AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_SYSTEM_OBJECT, 
                   Result.WARN, ReasonKey.REPLICATION_CONFLICT, new String[] { this.getClass().getName() + ".resolveAddGroup" });
             
             return; 
           }
         }
         
         // Otherwise, we need to remove the current group record...
         groupAccess.deleteGroup(is, existingDtos[0].getGuid()); 
         
         // And add the replicated one
         groupAccess.addGroup(is, replicatedDto); 
         
         // Reached when the replicated group is newer, or ties on time without a lower GUID. By
         // this point the local record has been deleted by GUID and the replicated DTO added in
         // its place.
         AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_REPLICATED_OBJECT, 
               Result.WARN, 
               ReasonKey.REPLICATION_CONFLICT, 
               new String[] { this.getClass().getName() + ".resolveAddGroup" });
       }
       catch(Exception e) {
         // Catches every exception, including the failure thrown for a match count other than one,
         // so any error surfaces as the original failure. A delete that has already been done is
         // not reversed here.
         throw conflict.getReplicationFailureException(); 
       }
     }
     else {
       // Because erring on the side of caution on what we are planning to resolve, we re-throw the exception we received in the first place 
       throw conflict.getReplicationFailureException();
     }  
   }
      
   /**
    * Only parameter 0 (GroupDataAccessDTO) is used. If the cause is neither duplicate nor
    * invalid-argument, the original failure is rethrown.
    */
   private void resolveAddGroupData(ReplicationConflict conflict) throws ReplicationFailureException {
     ReflectionReplicatedAction action = (ReflectionReplicatedAction) conflict.getFailedAction();  
     Throwable t = conflict.getReplicationFailureException().getCause(); 
     
     // The replicated group data
     GroupDataAccessDTO replicatedDto = (GroupDataAccessDTO) action.getParameters()[0];
     
     // In this case, we should let the replicated data win since we are not expecting duplicates to 
     // be generated in the source data source when replicating
     if (t instanceof DuplicateDataException || t instanceof InvalidArgumentException) {
       try
       {
         // First tries the identity source GUID together with the key inside that source. If that
         // does not give exactly one hit, the search is repeated with the identity source GUID and
         // the name instead.
         GroupDataAccessDTO[] foundGroups = systemISGroupAccess.searchGroupData(Filter.and(Filter.equal("IDENTITY_SRC_ID", replicatedDto.getIdentitySourceGuid()), 
               Filter.equal("IDENTITY_SRC_KEY", replicatedDto.getIdentitySourceKey())), 0);
         
         if (foundGroups.length != 1) {
           foundGroups = systemISGroupAccess.searchGroupData(Filter.and(Filter.equal("IDENTITY_SRC_ID", replicatedDto.getIdentitySourceGuid()), 
               Filter.equal("NAME", replicatedDto.getName())), 0);
         }
         
         // If both searches give zero or several matches, nothing can be compared, so the original
         // failure is thrown and then rethrown again by the catch below.
         if (foundGroups.length != 1) {
           throw conflict.getReplicationFailureException(); 
         }
         
         // Group data is compared on Date values with after and equals, whereas groups are
         // compared numerically. A tie still goes to the existing record only when its GUID orders
         // higher.
         GroupDataAccessDTO existingDto = systemISGroupAccess.lookupGroupData(foundGroups[0].getGuid()); 
         
         // Same concept as above...
         if (existingDto.getLastModifiedOn().after(replicatedDto.getLastModifiedOn())) {
           AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_SYSTEM_OBJECT, 
                 Result.WARN, ReasonKey.REPLICATION_CONFLICT, new String[] { this.getClass().getName() + ".resolveAddGroupData" });
           
           return;
         } else if (existingDto.getLastModifiedOn().equals(replicatedDto.getLastModifiedOn())) {
           if (existingDto.getGuid().compareTo(replicatedDto.getGuid()) > 0) { 
             if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
               TRACE_LOG.log(Level.VERBOSE, new StringBuilder().append(NL).append("Replicated Group Data has the same timestamp value but a lesser GUID, ")
                     .append("ignoring replicated data: ").append(NL).append(replicatedDto).toString());    
             }
             
             AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_SYSTEM_OBJECT, 
                   Result.WARN, ReasonKey.REPLICATION_CONFLICT, new String[] { this.getClass().getName() + ".resolveAddGroupData" });
             
             return; 
           }
         }
         
         // Otherwise, we need to remove the current group record...
         systemISGroupAccess.deleteGroupData(existingDto.getGuid()); 
         
         // And add the replicated one
         systemISGroupAccess.addGroupData(replicatedDto); 
         
         // At this point the local group data has been deleted and the replicated DTO added.
         // Neither call takes an identity source, since the DTO carries its own identity source
         // GUID and key.
         AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_REPLICATED_OBJECT, 
               Result.WARN, 
               ReasonKey.REPLICATION_CONFLICT, 
               new String[] { this.getClass().getName() + ".resolveAddGroupData" });
       }
       catch(Exception e)
       {
         // As in resolveAddGroup, any exception, including the match-count failure, ends as the
         // original failure.
         throw conflict.getReplicationFailureException(); 
       }
     }
     else {
       // Causes other than a duplicate or an invalid argument are not resolved here and rethrow
       // the original failure directly.
       throw conflict.getReplicationFailureException();
     }
   }
   
   /**
    * Group deletes are never resolved here: the cause is traced at WARN and the whole failure is
    * passed to the inherited deferral.
    */
   private void resolveDeleteGroup(ReplicationConflict conflict) throws ReplicationFailureException {
     if (TRACE_LOG.isEnabled(Level.WARN)) {
       TRACE_LOG.log(Level.WARN, "Call to resolve delete group deferred: " + conflict.getReplicationFailureException().getCause());
     }
     
     deferConflictResolution("Delete Group was not resolved", conflict.getReplicationFailureException()); 
   }
  
   /**
    * Same deferral as resolveDeleteGroup, for group data.
    */
   private void resolveDeleteGroupData(ReplicationConflict conflict) throws ReplicationFailureException {
     if (TRACE_LOG.isEnabled(Level.WARN)) {
       TRACE_LOG.log(Level.WARN, "Call to resolve delete group data deferred: " + conflict.getReplicationFailureException().getCause());
     }
     
     deferConflictResolution("Delete Group Data was not resolved", conflict.getReplicationFailureException()); 
   }
   
   /**
    * Only ConcurrentUpdateException is worked on. Parameters are [IdentitySource, GUID,
    * Modification[], Long timestamp]. A successful pass returns without deferring; other causes
    * reach the deferral at the end.
    */
   private void resolveUpdateGroup(ReplicationConflict conflict) throws ReplicationFailureException {
     // Only a concurrent-update cause enters the field-level replay; every other cause skips to
     // the deferral at the end.
     Throwable t = conflict.getReplicationFailureException().getCause(); 
     
     if (t instanceof ConcurrentUpdateException) {
       ReflectionReplicatedAction action = (ReflectionReplicatedAction) conflict.getFailedAction(); 
       long incomingTimestamp = ((Long) action.getParameters()[3]).longValue();
       IdentitySource is = (IdentitySource) action.getParameters()[0]; 
       GUID guid = (GUID) action.getParameters()[1];
       Modification[] mods = (Modification[]) action.getParameters()[2];
       
       try
       {
         // Reads the current group first. A DataNotFoundException here ends in the original
         // failure. The group's lastModifiedOn is the floor for fields that have no stored time.
         GroupAccessDTO existingDTO = groupAccess.lookupGroup(is, guid);
         // Maps each field name to the time it was last replicated, for this GUID under the group
         // table key. Group data uses a separate key.
         Map<String, FieldLevelUpdateDTO> modifications = fieldLevelUpdatesAccess.lookupFieldLevelUpdate("RIAT_REPLICATION_MG", guid);
         

         // Each modification is judged and applied on its own, so one stale field does not block
         // the others. Example: stored {A: 1200}, incoming 1300 with mods A and B, group modified
         // at 1500: A is applied at 1300, and B, which has no stored time, is applied at 1500.
         for (Modification mod : mods)
         {
           FieldLevelUpdateDTO existingFieldLevelUpdate = modifications.get(mod.getName());
           if (existingFieldLevelUpdate != null)
           {
             // Only a strictly newer incoming time applies the field and records that time.
             // Example: stored 1200, incoming 1000: neither branch runs, and the field is skipped
             // with no audit event.
             if (incomingTimestamp > existingFieldLevelUpdate.getTimeStamp())
             {
               FieldLevelUpdateDTO fieldDTO = new FieldLevelUpdateDTO(guid, mod.getName(), incomingTimestamp);
               groupAccessReplication.updateGroupNoRowVersionNoTimestamp(is, guid, new Modification[] { mod }, incomingTimestamp);
               fieldLevelUpdatesAccess.updateFieldLevelUpdate("RIAT_REPLICATION_MG", fieldDTO);
               AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_REPLICATED_OBJECT, 
                 Result.WARN, ReasonKey.REPLICATION_CONFLICT, new String[] { this.getClass().getName() + ".resolveUpdateGroup on field level" });
             }
             else if (incomingTimestamp == existingFieldLevelUpdate.getTimeStamp())
             {

               // On an exact tie the field is not applied; only a same-timestamp event is logged.
               AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_SAMETIMESTAMP, 
                 Result.WARN, ReasonKey.REPLICATION_SAME_TIMESTAMP, new String[] { "Update Group on Field level run into same time stamp!" });
             }
           }
           else
           {
             // With no stored time, the modification is always applied, stamped with the later of
             // the incoming time and the group's last-modified time. That stamp is then recorded
             // as the field's baseline. Example: incoming 1000, group at 1500: applied and
             // recorded at 1500.
             long timeToUse;
             if (incomingTimestamp > existingDTO.getLastModifiedOn()) {
               timeToUse = incomingTimestamp;

             }
             else
             {

               timeToUse = existingDTO.getLastModifiedOn();
             }
             groupAccessReplication.updateGroupNoRowVersionNoTimestamp(is, guid, new Modification[] { mod }, timeToUse);
             fieldLevelUpdatesAccess.updateFieldLevelUpdate("RIAT_REPLICATION_MG", new FieldLevelUpdateDTO(guid, mod.getName(), timeToUse));
             
             AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_REPLICATED_OBJECT, 
               Result.WARN, ReasonKey.REPLICATION_CONFLICT, new String[] { this.getClass().getName() + ".resolveUpdateGroup" });
           }
         }
       }
       catch(DataNotFoundException dnfe) {
        // Every handler below traces the exception at VERBOSE and rethrows the original failure.
        // Fields applied by earlier loop passes stay applied.
        if (TRACE_LOG.isEnabled(Level.VERBOSE))
        {
          TRACE_LOG.log(Level.VERBOSE, "Call to resolve update group deferred: " + dnfe);
        }
        throw conflict.getReplicationFailureException();
       }
       catch (FieldLevelUpdatesAccessException e)
       {
         if (TRACE_LOG.isEnabled(Level.VERBOSE))
         {
           TRACE_LOG.log(Level.VERBOSE, "Call to resolve update group deferred: " + e);
         }
         throw conflict.getReplicationFailureException();
       }
       catch (DuplicateDataException dde) {
         if (TRACE_LOG.isEnabled(Level.VERBOSE))
         {
           TRACE_LOG.log(Level.VERBOSE, "Call to resolve update group deferred: " + dde);
         }
         throw conflict.getReplicationFailureException();
       }
       catch (ConcurrentUpdateException cue)
       {
         if (TRACE_LOG.isEnabled(Level.VERBOSE))
         {
           TRACE_LOG.log(Level.VERBOSE, "Call to resolve update group deferred: " + cue);
         }
         throw conflict.getReplicationFailureException();
       }
       catch (InvalidArgumentException iae) {
         if (TRACE_LOG.isEnabled(Level.VERBOSE))
         {
           TRACE_LOG.log(Level.VERBOSE, "Call to resolve update group deferred: " + iae);
         }
         throw conflict.getReplicationFailureException();
       }
       // Returns so that a completed replay does not fall through to the deferral.
       return;
     } else if (TRACE_LOG.isEnabled(Level.WARN)) {

       TRACE_LOG.log(Level.WARN, "Call to resolve update group deferred: " + conflict.getReplicationFailureException().getCause());
     }
    
     // Reached only when the cause is not a ConcurrentUpdateException. The WARN trace above
     // depends on the log level, but this deferral does not.
     deferConflictResolution("Call to resolve update group deferred: ", conflict.getReplicationFailureException()); 
   }
   
   /**
    * Same field-level scheme as updateGroup, but with parameters [GUID, Long rowVersion,
    * Modification[], Long timestamp] and field times kept under "RIAT_REPLICATION_MGD". Like
    * updateGroup, a successful pass returns without deferring.
    */
   private void resolveUpdateGroupData(ReplicationConflict conflict) throws ReplicationFailureException {
     Throwable t = conflict.getReplicationFailureException().getCause(); 
     
     if (t instanceof ConcurrentUpdateException) {
       ReflectionReplicatedAction action = (ReflectionReplicatedAction) conflict.getFailedAction(); 
       // Here the GUID is parameter 0. The timestamp, modifications and row version are read
       // inside the try block.
       GUID guid = (GUID) action.getParameters()[0];
       try
       {
         // Group data is looked up by GUID alone. Its Date lastModifiedOn is converted with
         // getTime before it is compared with the long incoming time.
         GroupDataAccessDTO existingDTO = systemISGroupAccess.lookupGroupData(guid);
         long incomingTimestamp = ((Long)action.getParameters()[3]).longValue();
         Modification[] mods = (Modification[])action.getParameters()[2];
         // Parameter 1 is the incoming row version, which decides the row version passed with each
         // applied modification.
         long incomingRowVersion = ((Long) action.getParameters()[1]).longValue();
         
         // Field times for group data are kept under their own table key, separate from those of
         // groups.
         Map<String, FieldLevelUpdateDTO> modifications = fieldLevelUpdatesAccess.lookupFieldLevelUpdate("RIAT_REPLICATION_MGD", guid);
 
 
         for (Modification mod : mods)
         {
           FieldLevelUpdateDTO existingFieldLevelUpdate = modifications.get(mod.getName());
           long rowVersionToUse;
           // Uses the larger of the incoming and existing row versions. existingDTO is not re-read
           // inside the loop, so every pass picks the same value. Example: incoming 7, existing 9:
           // 9 for every mod.
           if (incomingRowVersion > existingDTO.getRowVersion()) {
             rowVersionToUse = incomingRowVersion;
           }
           else
           {
 
             rowVersionToUse = existingDTO.getRowVersion();
           }
           
           if (existingFieldLevelUpdate != null)
           {
             
             // Same rule as for groups: a strictly newer time applies and records the field, an
             // equal time logs a tie, and an older time skips the field silently.
             if (incomingTimestamp > existingFieldLevelUpdate.getTimeStamp())
             {
               FieldLevelUpdateDTO fieldDTO = new FieldLevelUpdateDTO(guid, mod.getName(), incomingTimestamp);
               groupAccessReplication.updateGroupDataNoRowVersionNoTimestamp(guid, rowVersionToUse, new Modification[] { mod }, 
                 incomingTimestamp);
               fieldLevelUpdatesAccess.updateFieldLevelUpdate("RIAT_REPLICATION_MGD", fieldDTO);
               AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_REPLICATED_OBJECT, 
                 Result.WARN, ReasonKey.REPLICATION_CONFLICT, new String[] { this.getClass().getName() + ".resolveUpdateGroupData" });
             }
             else if (incomingTimestamp == existingFieldLevelUpdate.getTimeStamp())
             {

               AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_SAMETIMESTAMP, 
                 Result.WARN, ReasonKey.REPLICATION_SAME_TIMESTAMP, new String[] { "Update Group Data on Field level run into same time stamp!" });
             }
           }
           else
           {
             // Example: incoming 2000, group data last modified at 1800 ms: applied and recorded
             // at 2000.
             long timeToUse;
             if (incomingTimestamp > existingDTO.getLastModifiedOn().getTime()) {
               timeToUse = incomingTimestamp;

             }
             else
             {

               timeToUse = existingDTO.getLastModifiedOn().getTime();
             }
             groupAccessReplication.updateGroupDataNoRowVersionNoTimestamp(guid, rowVersionToUse, new Modification[] { mod }, timeToUse);
             fieldLevelUpdatesAccess.updateFieldLevelUpdate("RIAT_REPLICATION_MGD", new FieldLevelUpdateDTO(guid, mod.getName(), timeToUse));
             
             AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_REPLICATED_OBJECT, 
               Result.WARN, ReasonKey.REPLICATION_CONFLICT, new String[] { this.getClass().getName() + ".resolveUpdateGroupData" });
           }
         }
       }
       catch(DataNotFoundException dnfe) {
         // As in resolveUpdateGroup, each of these exceptions rethrows the original failure, and
         // modifications applied by earlier passes remain.
         if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
           TRACE_LOG.log(Level.VERBOSE, "Call to resolve update group data deferred: " + dnfe);
         }
         
         throw conflict.getReplicationFailureException();
       } catch (FieldLevelUpdatesAccessException e) {
         if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
           TRACE_LOG.log(Level.VERBOSE, "Call to resolve update group data deferred: " + e);
         }
         
         throw conflict.getReplicationFailureException();
       } catch (DuplicateDataException dde) {
         if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
           TRACE_LOG.log(Level.VERBOSE, "Call to resolve update group data deferred: " + dde);
         }
         
         throw conflict.getReplicationFailureException();
       } catch (ConcurrentUpdateException cue) {
         if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
           TRACE_LOG.log(Level.VERBOSE, "Call to resolve update group data deferred: " + cue);
         }
         
         throw conflict.getReplicationFailureException();
       }
       catch (InvalidArgumentException iae) {
         if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
           TRACE_LOG.log(Level.VERBOSE, "Call to resolve update group data deferred: " + iae);
         }
         
         throw conflict.getReplicationFailureException();
       }
     }
     else {
       if (TRACE_LOG.isEnabled(Level.WARN)) {
         TRACE_LOG.log(Level.WARN, "Call to resolve update group deferred: " + conflict.getReplicationFailureException().getCause());
       }
       
       // Only causes other than ConcurrentUpdateException reach this deferral; a completed replay
       // ends the method without deferring.
       deferConflictResolution("Call to resolve update group deferred", conflict.getReplicationFailureException()); 
     }
   }
   
   /**
    * Link and unlink conflicts for principals and groups are never resolved here. Each of these
    * four methods traces the cause at WARN and defers the whole failure.
    */
   private void resolveLinkPrincipals(ReplicationConflict conflict) throws ReplicationFailureException {
     if (TRACE_LOG.isEnabled(Level.WARN)) {
       TRACE_LOG.log(Level.WARN, "Call to resolve link principals deferred: " + conflict.getReplicationFailureException().getCause());
     }
     
     deferConflictResolution("Call to link principals deferred", conflict.getReplicationFailureException()); 
   }
   
   private void resolveLinkGroups(ReplicationConflict conflict) throws ReplicationFailureException {
     if (TRACE_LOG.isEnabled(Level.WARN)) {
       TRACE_LOG.log(Level.WARN, "Call to resolve link groups deferred: " + conflict.getReplicationFailureException().getCause());
     }
     
     deferConflictResolution("Call to link groups deferred.", conflict.getReplicationFailureException()); 
   }
   
   private void resolveUnlinkPrincipals(ReplicationConflict conflict) throws ReplicationFailureException {
     if (TRACE_LOG.isEnabled(Level.WARN)) {
       TRACE_LOG.log(Level.WARN, "Call to resolve unlink principals deferred: " + conflict.getReplicationFailureException().getCause());
     }
     
     deferConflictResolution("Call to unlink principals deferred.", conflict.getReplicationFailureException()); 
   }
   
   private void resolveUnlinkGroups(ReplicationConflict conflict) throws ReplicationFailureException {
     if (TRACE_LOG.isEnabled(Level.WARN)) {
       TRACE_LOG.log(Level.WARN, "Call to resolve unlink groups deferred: " + conflict.getReplicationFailureException().getCause());
     }
     
     deferConflictResolution("Call to unlink groups deferred.", conflict.getReplicationFailureException()); 
   }
   
   /**
    * Each collaborator is read only inside the resolver methods, so injection must be complete
    * before the first conflict is resolved.
    */
   public void setGroupAccess(GroupAccess groupAccess) {
     this.groupAccess = groupAccess; 
   }

  public void setSystemISGroupAccess(SystemISGroupAccess systemISGroupAccess) {
    this.systemISGroupAccess = systemISGroupAccess; 
  }
  public void setFieldLevelUpdatesAccess(FieldLevelUpdatesAccess fieldLevelUpdatesAccess) {
	  this.fieldLevelUpdatesAccess = fieldLevelUpdatesAccess; 
  }
  public void setGroupAccessReplication(GroupAccessReplication groupAccessReplication) {
	  this.groupAccessReplication = groupAccessReplication; 
  }
}
