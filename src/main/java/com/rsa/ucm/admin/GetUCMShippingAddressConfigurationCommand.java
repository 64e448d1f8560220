/*
 * Fetches all shipping address configurations from the UCMConfiguration bean, converts the array
 * with AdminConverter and stores it on the command. performExecute hands the command to Executive,
 * which writes the field directly. copyResult takes that array from another instance of this
 * command. Any exception during the fetch or the conversion becomes a SystemException that carries
 * the cause, and the field then keeps its previous value.
 */
package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ucm.admin.data.ShippingAddressConfigurationDTO;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.admin.data.ShippingAddressConfiguration;

public final class GetUCMShippingAddressConfigurationCommand extends TargetableCommand
{
    private static final long serialVersionUID = 3535304739483892006L;

    private ShippingAddressConfigurationDTO[] shippingAddrConfigurations;
    
	@Override
	protected void copyResult( TargetableCommand tc ) throws SystemException
	{
        GetUCMShippingAddressConfigurationCommand result = ( GetUCMShippingAddressConfigurationCommand ) tc;
        // Only the array reference is copied, so both command instances share the same DTO
        // objects.
        shippingAddrConfigurations = result.getShippingAddrConfiguration();
	}

    @Override
    protected void performExecute() throws CommandException, SystemException
    {
        Executive.execute( this );
    }

    public void reset()
    {
    	// Clearing the output keeps a reused instance from returning configurations left from an
    	// earlier run.
    	shippingAddrConfigurations = null;
    }

    public ShippingAddressConfigurationDTO[] getShippingAddrConfiguration() 
    {
    	return shippingAddrConfigurations;
    }

    public void setShippingAddrConfiguration( 
    	final ShippingAddressConfigurationDTO[] shippingAddrConfiguration )
    {
    	shippingAddrConfigurations = shippingAddrConfiguration;
    }
    
	private final static class Executive
	{
        public static void execute( 
        	final GetUCMShippingAddressConfigurationCommand cmd ) 
        	throws CommandException, SystemException
        {
            // The bean lookup sits inside the try, so a failure there also leaves as
            // SystemException.
            try 
            {
                // Get the ucm config bean
                UCMConfiguration ucmConfig = (UCMConfiguration)ComponentUtils
                    .getBean("UCMConfiguration");
        
                // Make the call to get the config values
        		ShippingAddressConfiguration[] shippingAddressConfigs = 
        				ucmConfig.getShippingAddressConfigurations();
                
                // Convert to DTO
                cmd.shippingAddrConfigurations = 
                	AdminConverter.convert( shippingAddressConfigs );
                
            } catch (Exception e) {
                throw new SystemException(e);
            }
        }
	}
	
}
