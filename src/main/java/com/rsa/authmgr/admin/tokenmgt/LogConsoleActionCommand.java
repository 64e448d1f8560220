/*
 * Writes an audit event for an administrator action performed on a token in the console. The
 * command carries a token GUID string and an action key string. Executive resolves the token
 * through the TokenAdministration bean and runs the emergency-access-code authorization check
 * against it. Only after that does it log, and only the action key
 * DOWNLOADED_EA_ONE_TIME_TOKENCODE_TO_FILE maps to an audit key. Any other key passes the checks
 * but writes nothing, and the command returns no result.
 */
package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.authmgr.internal.admin.tokenmgt.impl.GenerateEmergencyAccessCodeImpl;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;

public class LogConsoleActionCommand extends TargetableCommand {

  private static final long serialVersionUID = 7784399524303744743L;
  /**
   * String matched against known action names in Executive; null means the command is not ready to
   * run.
   */
  private String adminActionKey;
  /** Token GUID to search */
  private String tokenGuid;

  public LogConsoleActionCommand(String tokenGuid, String actionName) {
    this.adminActionKey = actionName;
    this.tokenGuid = tokenGuid;
  }

  public LogConsoleActionCommand() {
  }

  protected void performExecute() throws CommandException, SystemException {
    Executive.execute(this);
  }

  /**
   * Clears only the action key; tokenGuid keeps its value across a reset.
   */
  public void reset() {
    adminActionKey = null;
  }

  /**
   * Readiness depends on the action key alone, so a command with a null tokenGuid is ready yet
   * logs nothing.
   */
  protected boolean isReadyToCallExecute() {
    return adminActionKey != null;
  }

  protected boolean hasReturnResult() {
    return false;
  }
  
  private final static class Executive {

    private static AuditLog audit = AuditLogFactory.getLog(LogConsoleActionCommand.class);

    public static void execute(LogConsoleActionCommand cmd) throws CommandException, SystemException {

       AdminActionKey logKey = null;
       Token token = null;
       try {
         
         // With no GUID the whole block is skipped and execution returns without any check or log
         // entry.
         if (cmd.getTokenGuid() != null) {
           TokenAdministration tokenAdmin = (TokenAdministration) ComponentUtils.getBean("TokenAdministration");

           GUID tknGuid = GUID.parse(cmd.getTokenGuid());
           token = tokenAdmin.lookupToken(tknGuid);
           
           Authorization authz = (Authorization) ComponentUtils.getBean("Authorization");
           
           GenerateEmergencyAccessCodeImpl generateEmergencyAccessCodeImpl = new GenerateEmergencyAccessCodeImpl();
           generateEmergencyAccessCodeImpl.setAuthorization(authz);
           // Runs before the action key is inspected, so a caller who fails this check gets an
           // exception and no audit entry is written; the token lookup must succeed first because
           // the check takes the token.
           generateEmergencyAccessCodeImpl.authzCheck(token);
                     
           if ("DOWNLOADED_EA_ONE_TIME_TOKENCODE_TO_FILE".equals(cmd.getAdminActionKey())) {
             logKey = AMAdminActionKey.DOWNLOADED_EA_ONE_TIME_TOKENCODE_TO_FILE;
           }
           
           // Null here means the action key was not recognized, and the event is skipped rather
           // than treated as an error.
           if (logKey != null) {
             audit.logAdminEvent(logKey, token.getSimpleDomainObjectDetails(), new String[] {});
           }
         }

        }
         catch (InsufficientPrivilegeException e) {
          // Business-layer exceptions are rewrapped as their command-layer counterparts; an
          // unparseable GUID becomes InvalidArgumentException with code INVALID_GUID.
          throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
        }

        catch(GUID.UnknownGUIDTypeException e) {
          throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID", (Object[])null);
        }
        catch(DataNotFoundException e) {
          throw new com.rsa.command.exception.DataNotFoundException(e);
        }
     
     }
  }

  public String getAdminActionKey() {
    return adminActionKey;
  }

  public void setAdminActionKey(String adminActionKey) {
    this.adminActionKey = adminActionKey;
  }

  public String getTokenGuid() {
    return tokenGuid;
  }

  public void setTokenGuid(String tokenGuid) {
    this.tokenGuid = tokenGuid;
  }
  
}
