package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.admin.radius.data.RadiusAttributeDTO;
import com.rsa.authmgr.internal.admin.radius.RadiusProfileAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import java.util.List;

/**
 * Command that loads the RADIUS return-list attributes for one security domain. Only sdGuid is
 * input; dtos carries the result back to the caller.
 */
public class GetReturnListAttsCommand extends TargetableCommand
{
   /**
    * Class UID.
    */
   private static final long serialVersionUID = 8292586801410237176L;

   private String sdGuid;

   private List<RadiusAttributeDTO> dtos;

   @Override
   protected byte getCmdCategory()
   {
      // Category code used by the command framework; ListAgentsForProfileCommand and
      // ListDeviceModelCommand return the same value.
      return 66;
   }

   /**
    * Invokes <code>Executive</code> for this command.
    */
   @Override
   protected void performExecute() throws CommandException, SystemException
   {
      // Any work happens in Executive; this object only carries the input and the result.
      Executive.execute(this);
   }

   /**
    * Adds this result of this command to this target's parameter object.
    * 
    * @param tc
    *           - command containing the result.
    */
   @Override
   protected void copyResult(TargetableCommand tc)
   {
      // The framework passes the command that ran on the target, so the cast holds only when tc is
      // of this same class.
      final GetReturnListAttsCommand result = (GetReturnListAttsCommand) tc;
      // The list reference is shared with the executed command, not copied.
      this.dtos = result.getDto();
   }

   /**
    * Overriding <code>hasReturnResult()</code> method.
    * @return - true, if the command has the result to be returned false, otherwise.
    */
   @Override
   protected boolean hasReturnResult()
   {
      return true;
   }

   /**
    * Overriding <code>reset()</code> method.
    */
   @Override
   public void reset()
   {
      this.dtos = null;
      // Both the input and the result are cleared, so the command must be given a new sdGuid
      // before it is run again.
      this.sdGuid = null;
   }

   /**
    * Ready to call command framework's execute method if this method returns true.
    */
   @Override
   protected boolean isReadyToCallExecute()
   {
      // A null sdGuid makes the command not ready; an empty or malformed string passes here and
      // fails later when parsed.
      if (this.sdGuid == null)
      {
         return false;
      }
      return true;
   }

   /**
    * Returns the dto.
    * @return Returns the dto.
    */
   public List<RadiusAttributeDTO> getDto()
   {
      return this.dtos;
   }

   /**
    * Sets the dto.
    * @param dto
    *           The dto to set.
    */
   public void setDto(List<RadiusAttributeDTO> dto)
   {
      this.dtos = dto;
   }

   /**
    * Returns the sdGuid.
    * @return Returns the sdGuid.
    */
   public String getSdGuid()
   {
      return this.sdGuid;
   }

   /**
    * Sets the sdGuid.
    * @param sdGuid
    *           The sdGuid to set.
    */
   public void setSdGuid(String sdGuid)
   {
      this.sdGuid = sdGuid;
   }

   /**
    * <code>GetReturnListAttsCommand.Executive</code> performs the actual work for the
    * <code>GetReturnListAttsCommand</code>.
    */
   private static final class Executive
   {
      /**
       * Constructor for this class.
       */
      protected Executive()
      {
      }

      /**
       * Executes a command object and access different components if required.
       * @param cmd
       *           - the command object
       * @throws InvalidArgumentException
       *            - if any arguments passed fails validation will throw this exception.
       */
      public static void execute(GetReturnListAttsCommand cmd)
         throws
            InvalidArgumentException,
            InsufficientPrivilegeException
      {
         RadiusProfileAdministration admin = (RadiusProfileAdministration) ComponentUtils.getBean("RadiusProfileAdministration");
         try
         {
            // A parse failure here leaves dtos unchanged from its previous value.
            cmd.dtos = admin.getReturnListAttributes(GUID.parse2(cmd.sdGuid));
         }
         catch (com.rsa.common.InsufficientPrivilegeException privException)
         {
            throw new InsufficientPrivilegeException(privException);
         }
         catch (GUID.UnknownGUIDTypeException exp)
         {
            // An unparsable GUID becomes an argument error carrying the raw string, so the caller
            // can see which value was rejected.
            throw new InvalidArgumentException(exp.getMessage(), "RADIUS_INVALID_GUIDS", cmd.sdGuid);
         }
      }
   }
}
