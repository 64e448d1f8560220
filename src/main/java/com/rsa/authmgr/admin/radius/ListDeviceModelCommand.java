package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.admin.radius.data.DeviceModelDTO;
import com.rsa.authmgr.internal.admin.radius.RadiusClientAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import java.util.List;

/**
 * Simple class used for return the list of vendors and its associated device models.
 */
public class ListDeviceModelCommand extends TargetableCommand
{
   /**
    * Class UID.
    */

   private static final long serialVersionUID = -3431207712251564272L;
   /**
    * sdGuid is the only input; dtos holds the device models loaded for it.
    */
   private String sdGuid;
   private List<DeviceModelDTO> dtos;

   @Override
   protected byte getCmdCategory()
   {
      // Same category code as the other RADIUS list commands in this package.
      return 66;
   }

   /**
    * @return the dtos
    */
   public List<DeviceModelDTO> getModels()
   {
      return this.dtos;
   }

   /**
    * @param models
    *           the dtos to set
    */
   public void setModels(List<DeviceModelDTO> models)
   {
      this.dtos = models;
   }

   /**
    * This method invokes Executive class for the actual work of listing the device models.
    */
   @Override
   protected void performExecute() throws
      CommandException,
      SystemException
   {
      Executive.execute(this);
   }

   /**
    * Adds this result of this command to this target's parameter object.
    * @param tc
    *           - command containing the result.
    */
   @Override
   protected void copyResult(TargetableCommand tc)
   {
      final ListDeviceModelCommand result = (ListDeviceModelCommand) tc;
      // The list reference from the executed command is shared, not copied.
      this.dtos = result.getModels();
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
    * Overriding <code>reset</code> method.
    */
   @Override
   public void reset()
   {
      // Only the result is cleared; sdGuid survives reset and is reused on the next run unless it
      // is set again.
      this.dtos = null;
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
    * Ready to call command framework's execute method if this method returns true.
    */
   @Override
   protected boolean isReadyToCallExecute()
   {
      // Only a null sdGuid is rejected here; a malformed value fails at parse time in Executive.
      if (this.sdGuid == null)
      {
         return false;
      }
      return true;
   }

   /**
    * <code>ListDeviceModelCommand.Executive</code> performs the actual work for the
    * <code>ListDeviceModelCommand</code>.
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
       * Loads all device models of the command's security domain.
       * @param cmd
       *           - the command object
       * @throws InvalidArgumentException
       *            - if the security domain GUID cannot be parsed.
       */
      public static void execute(ListDeviceModelCommand cmd) throws InvalidArgumentException
      {
         RadiusClientAdministration admin =
            (RadiusClientAdministration) ComponentUtils.getBean("RadiusClientAdministration");
         try
         {
            // If the parse fails, dtos keeps its earlier value.
            cmd.dtos = admin.getAllDeviceModels(GUID.parse2(cmd.sdGuid));
         }
         catch(GUID.UnknownGUIDTypeException exp)
         {
            // The rejected string is passed on with the error for the caller.
            throw new InvalidArgumentException(exp.getMessage(), "RADIUS_INVALID_GUIDS", cmd.sdGuid);
         }
      }
   }
}
