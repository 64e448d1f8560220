/*
 * Fetches one license by its GUID string and returns it as a LicenseDTO holding the license
 * fields, its strategies and its features. A caller sets the GUID through the constructor or
 * setGuid, then calls execute. isReadyToCallExecute requires that GUID to be non-null, and
 * performExecute hands the command to the nested Executive. Executive asks the LicenseService bean
 * for the license, copies every field into transfer objects and stores the result back on the
 * command through setLicense. copyResult takes that result from another instance of this command,
 * and service-layer exceptions are rethrown as their command-side counterparts.
 */
package com.rsa.license;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.license.Feature;
import com.rsa.ims.license.License;
import com.rsa.ims.license.LicenseService;
import com.rsa.ims.license.Strategy;

import java.util.Collection;
import java.util.List;

/**
 * Looks up the license with a given license GUID.
 *
 * @see LicenseDTO
 */
public final class LookupLicenseCommand
extends TargetableCommand
{
    private static final long serialVersionUID = -5736542275745881400L;
    /**
     * Output of the lookup: null until Executive finishes successfully, and cleared again by
     * reset.
     */
    private LicenseDTO        license          = null;
    /**
     * Input license GUID in string form; its format is only tested when Executive passes it to
     * GUID.parse.
     */
    private String            guid             = null;

    public LookupLicenseCommand()
    {
        
    }
    
    /**
     * Accepts License ID
     */
    public LookupLicenseCommand(String licenseID)
    {
        // Stored as given; nothing is validated until the command runs.
        this.guid = licenseID;
    }
    
    
    
    /**
     * @see com.rsa.command.TargetableCommand#getCmdCategory()
     */
    protected byte getCmdCategory()
    {
        // Same category code that PreviewLicenseCommand and SearchLicenseCommand return.
        return 66;
    }
    
    public void setGuid(String licenseGuid)
    {
        this.guid = licenseGuid;
    }
    
    public String getGuid()
    {
        return guid;
    }
    
    public void setLicense(LicenseDTO license)
    {
        this.license = license;
    }
    
    public LicenseDTO getLicense()
    {
        return this.license;
    }
    
    /**
     * Executes the command.
     * 
     * @see com.rsa.command.TargetableCommand#execute()
     * @throws CommandException Generic <code>CommandException</code>.
     */
    public void execute()
    throws DataNotFoundException,
    InvalidArgumentException,
    InvalidLicenseException,
    InsufficientPrivilegeException,
    CommandException,
    SystemException
    {
        // Adds no behaviour of its own; it redeclares the checked exceptions, including
        // InvalidLicenseException, that callers of this class must handle.
        super.execute();
    }
    
    /**
     * Executes the command.
     * 
     * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
     * @throws CommandException Generic <code>CommandException</code>.
     */
    public void execute(CommandTarget cmdTarget)
    throws DataNotFoundException,
    InvalidArgumentException,
    InvalidLicenseException,
    InsufficientPrivilegeException,
    CommandException,
    SystemException
    {
        super.execute(cmdTarget);
    }
    
    /**
     * @see com.rsa.command.Command#reset()
     */
    public void reset()
    {
        // Clears input and result together, so isReadyToCallExecute returns false until a new GUID
        // is set.
        this.guid    = null;
        this.license = null;
    }
    
    /**
     * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
     */
    protected boolean isReadyToCallExecute()
    {
        // Checks presence only: any non-null string, including an empty one, passes here.
        if(this.guid != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * @see com.rsa.command.TargetableCommand#getTxOption()
     */
    protected byte getTxOption()
    {
        // Transaction option 0, the same as PreviewLicenseCommand; SearchLicenseCommand returns 1.
        return 0;
    }
    
    protected void copyResult(TargetableCommand tc)
    {
        // Takes the other command's LicenseDTO reference, not a copy; tc must be a
        // LookupLicenseCommand or the cast throws ClassCastException.
        license = ((LookupLicenseCommand)tc).license;
    }
    
    /**
     * @see com.rsa.command.TargetableCommand#hasReturnResult()
     */
    protected boolean hasReturnResult()
    {
        // Reports that this command produces a result, which is held in the license field.
        return true;
    }
    
    /**
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute()
    throws CommandException, SystemException
    {
        // All lookup work is done by the stateless Executive, which writes its result back through
        // cmd.setLicense.
        Executive.execute(this);
    }
    
    /**
     * Stateless class that carries out the work of getting the
     * license data for a given license GUID.
     */
    private static final class Executive
    {
        /**
         * Builds the whole LicenseDTO before calling setLicense, so if any step throws, the
         * command keeps whatever license value it held before.
         */
        public static void execute(LookupLicenseCommand cmd)
        throws CommandException, SystemException
        {
            // The service is fetched by bean name on every execution rather than being cached.
            LicenseService bizTier = (LicenseService)ComponentUtils.getBean("LicenseService");
            
            try
            {
                // GUID.parse can throw UnknownGUIDTypeException, which is caught below and
                // reported with the key INVALID_GUID.
                License bizDTO = bizTier.lookupLicense(GUID.parse(cmd.getGuid()));
                LicenseDTO license   = new LicenseDTO();
                license.setId(bizDTO.getId());
                license.setCreationDate(bizDTO.getCreationDate().getTime());
                license.setDeployment(bizDTO.getDeployment());
                license.setNode(bizDTO.getNode());
                license.setCategory(bizDTO.getCategory());
                license.setVersion(bizDTO.getVersion());
                license.setCustomer(bizDTO.getCustomer());
                license.setCustomerAccountId(bizDTO.getCustomerAccountId());
                license.setProduct(bizDTO.getProduct());
                license.setProductId(bizDTO.getProductId());
                license.setProductVersion(bizDTO.getProductVersion());
                // The product data map is converted to NameValuePair form, as each strategy's data
                // map is below.
                license.setProductData(NameValuePair.fromMap(bizDTO.getProductData()));
                license.setInstallDate(bizDTO.getInstallDate());
                
                Collection<Strategy> bizStrats = bizDTO.getStrategies();
                // Stays null when the license has no strategy collection, so the DTO gets null for
                // a missing collection but a zero-length array for an empty one.
                StrategyDTO [] strategies = (StrategyDTO [])null;
                if(bizStrats != null)
                {
                    // Sized exactly from the collection; for example, 3 strategies give an array
                    // of length 3 whose slots 0 to 2 are filled in iteration order by i++.
                    strategies = new StrategyDTO[bizStrats.size()];
                    StrategyDTO cmdStrat = null;
                    int i = 0;
                    for(Strategy bizStrat : bizStrats)
                    {
                        cmdStrat = new StrategyDTO();
                        cmdStrat.setId(bizStrat.getId());
                        cmdStrat.setName(bizStrat.getName());
                        cmdStrat.setClassName(bizStrat.getClassName());
                        cmdStrat.setClassVersion(bizStrat.getClassVersion());
                        cmdStrat.setData(NameValuePair.fromMap(bizStrat.getData()));
                        strategies[i++] = cmdStrat;
                    }
                }
                
                license.setStrategies(strategies);
                
                Collection<Feature> bizFeats = bizDTO.getFeatures();
                // Follows the same rule as the strategies: null for a missing collection, an
                // exact-size array otherwise.
                FeatureDTO [] features = (FeatureDTO [])null;
                if(bizFeats != null)
                {
                    features = new FeatureDTO[bizFeats.size()];
                    FeatureDTO cmdFeat = null;
                    StrategyDTO cmdStrat;
                    int i = 0;
                    for(Feature bizFeat : bizFeats)
                    {
                        cmdFeat = new FeatureDTO();
                        cmdFeat.setId(bizFeat.getId());
                        cmdFeat.setName(bizFeat.getName());
                        cmdFeat.setVersion(bizFeat.getVersion());
                        // Each feature carries its own strategy list, converted with the same
                        // field mapping as the license-level strategies into a separate array.
                        List<Strategy> strats = bizFeat.getStrategies();
                        StrategyDTO [] featStrats = (StrategyDTO [])null;
                        if(strats != null)
                        {
                            featStrats = new StrategyDTO[strats.size()];
                            int x = 0;
                            for(Strategy bizStrat : strats)
                            {
                                cmdStrat = new StrategyDTO();
                                cmdStrat.setId(bizStrat.getId());
                                cmdStrat.setName(bizStrat.getName());
                                cmdStrat.setClassName(bizStrat.getClassName());
                                cmdStrat.setClassVersion(bizStrat.getClassVersion());
                                cmdStrat.setData(NameValuePair.fromMap(bizStrat.getData()));
                                featStrats[x++] = cmdStrat;
                            }
                        }
                        // featStrats is null when the feature's strategy list is null.
                        cmdFeat.setStrategies(featStrats);
                        features[i++] = cmdFeat;
                    }
                }
                license.setFeatures(features);
                
                // Reached only after every conversion step succeeds, so this is the single point
                // where the result becomes visible on the command.
                cmd.setLicense(license);
            }
            catch(com.rsa.common.DataNotFoundException e)
            {
                // Each service-layer exception is wrapped in the same-named command-side exception
                // that execute declares.
                throw new DataNotFoundException(e);
            }
            catch (com.rsa.common.InvalidArgumentException e)
            {
                throw new InvalidArgumentException(e);
            }
            catch (com.rsa.ims.license.InvalidLicenseException e)
            {
                throw new InvalidLicenseException(e);
            }
            catch (GUID.UnknownGUIDTypeException e)
            {
                // The parse exception is not chained; callers get only this fixed message and the
                // key INVALID_GUID.
                throw new InvalidArgumentException("Bad InstanceID","INVALID_GUID");
            }
            catch (com.rsa.common.InsufficientPrivilegeException e)
            {
                throw new InsufficientPrivilegeException(e);
            }
        }
    }
    
}
