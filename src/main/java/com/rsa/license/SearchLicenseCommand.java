/*
 * Searches licenses by instance GUID and product id, and returns them as an array of
 * LightweightLicenseDTO. Inputs come from the constructor or the setters, and execute delegates to
 * TargetableCommand. performExecute calls the LicenseService bean, then copies each lightweight
 * license field by field into a new array stored on the command. copyResult takes that array from
 * another instance, and reset clears inputs and result together.
 */
package com.rsa.license;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.license.LicenseService;
import com.rsa.ims.license.LightweightLicense;

import java.util.List;

/**
 * Command which returns the list of licenses matching the criteria passed.
 */
public final class SearchLicenseCommand extends TargetableCommand
{
	private static final long serialVersionUID = -7282106445717958657L;
    /**
     * Instance GUID as a string; it is parsed only when performExecute runs.
     */
    private String instanceGuid = null;
    /**
     * Passed to the service unchanged, alongside the parsed GUID.
     */
    private String productId    = null;
    /**
     * Search result with one entry per license the service returns; null before a run and after
     * reset.
     */
    private LightweightLicenseDTO[] licenses = null;

    public SearchLicenseCommand(){}

    public SearchLicenseCommand(String instanceGuid, String productId)
    {
        this.instanceGuid = instanceGuid;
        this.productId = productId;
    }

    /**
     * @see com.rsa.command.TargetableCommand#getTxOption()
     */
    @Override
	protected byte getTxOption()
    {
        // Transaction option 1, unlike the 0 returned by LookupLicenseCommand and
        // PreviewLicenseCommand.
        return 1;
    }

    @Override
	protected byte getCmdCategory()
    {
        return 66;
    }

    /**
     * Resets the command for reuse.
     * @see com.rsa.command.Command#reset()
     */
    @Override
	public void reset()
    {
        this.instanceGuid = null;
        this.productId = null;
        // The result is cleared with the inputs so a reused command does not expose an earlier
        // search.
        this.licenses = null;
    }

    /**
     * @param instance The instance to set.
     */
    public void setInstanceGuid(String instance)
    {
        this.instanceGuid = instance;
    }

    /**
     * @param id The productId to set.
     */
    public void setProductId(String id)
    {
        this.productId = id;
    }

      /**
       * Executes the command.
       *
       * @see com.rsa.command.TargetableCommand#execute()
       * @throws CommandException
       *             Generic <code>CommandException</code>.
       * @throws InvalidArgumentException
       * @throws InsufficientPrivilegeException 
       */
      @Override
	public void execute()
          throws InvalidArgumentException, 
          InsufficientPrivilegeException, CommandException,
          SystemException
      {
        // Only delegates; the override redeclares the checked exceptions callers must handle.
        super.execute();
      }

      /**
       * Executes the command.
       *
       * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
       * @throws InvalidArgumentException
       * @throws InsufficientPrivilegeException
       */
      @Override
	public void execute(CommandTarget cmdTarget)
          throws InvalidArgumentException,
          InsufficientPrivilegeException, CommandException, SystemException
      {
          super.execute(cmdTarget);
      }

      /**
       * Performs the guts of the execute operation.
       * @see com.rsa.command.TargetableCommand#performExecute()
       */
      @Override
	protected void performExecute()
      throws InvalidArgumentException, InsufficientPrivilegeException, 
      SystemException
      {
          // Bean fetched by name on every run; the cast assumes it is a LicenseService.
          LicenseService bizTier = 
            (LicenseService)ComponentUtils.getBean("LicenseService");
        
          try
        {
          // GUID.parse may throw UnknownGUIDTypeException, which is mapped below to
          // InvalidArgumentException.
          List<LightweightLicense> bizDTOs = bizTier.searchLicense(GUID.parse(this.instanceGuid),
        		  this.productId);
            // The field is assigned before the loop fills it; for example, two results give a
            // length-2 array whose slots 0 and 1 are set in list order.
            this.licenses = new LightweightLicenseDTO[bizDTOs.size()];
          LightweightLicenseDTO cmdDTO = null;
          int index = 0;
          for (LightweightLicense bizDTO : bizDTOs)
          {
            cmdDTO = new LightweightLicenseDTO();
            cmdDTO.setLicenseId(bizDTO.getLicenseId());
            cmdDTO.setCategory(bizDTO.getLicenseCategory());
            // The GUID object is stored in its typed string form.
            cmdDTO.setGuid(bizDTO.getGuid().getTypedGuid());
            cmdDTO.setCategory(bizDTO.getLicenseCategory());
            cmdDTO.setCreationDate(bizDTO.getCreationDate());
            cmdDTO.setProduct(bizDTO.getProduct());
            cmdDTO.setProductVersion(bizDTO.getProductVersion());
            cmdDTO.setInstance(bizDTO.getInstance());
            cmdDTO.setType(bizDTO.getType());
            cmdDTO.setInstallDate(bizDTO.getInstallDate());
            
            this.licenses[index++] = cmdDTO;
          }
        }
        catch (GUID.UnknownGUIDTypeException e)
        {
            // The parse exception is not chained; only the fixed message and the key INVALID_GUID
            // reach the caller.
            throw new InvalidArgumentException
            (
              "Bad InstanceID","INVALID_GUID"
            );
        }
        catch (com.rsa.common.InsufficientPrivilegeException e)
        {
          throw new InsufficientPrivilegeException(e);
        }
      }

      @Override
	protected void copyResult(TargetableCommand tc) throws SystemException
      {
        // Shares the other command's array reference; the cast requires tc to be a
        // SearchLicenseCommand.
        this.licenses = ((SearchLicenseCommand)tc).licenses;
      }

      /**
       * @see com.rsa.command.TargetableCommand#hasReturnResult()
       */
      @Override
	protected boolean hasReturnResult()
      {
          return true;
      }

    /**
     * @return Returns the instanceGuid.
     */
    public String getInstanceGuid()
    {
        return instanceGuid;
    }

    /**
     * @return Returns the productId.
     */
	public String getProductId()
    {
        return productId;
    }

    /**
     * @return Returns the licenses.
     */
    public LightweightLicenseDTO[] getLicenses()
    {
        // Returns the internal array itself, so a caller that changes its entries changes what the
        // command holds.
        return licenses;
    }

    /**
     * @param licenses The licenses to set.
     */
	public void setLicenses(LightweightLicenseDTO[] licenses)
    {
        this.licenses = licenses;
    }
}
