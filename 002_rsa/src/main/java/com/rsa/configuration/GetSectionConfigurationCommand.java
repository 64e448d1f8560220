package com.rsa.configuration;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.GUID;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;

import java.io.Serializable;
import java.util.Map;

/**
 * Reads configuration for one scope and returns it as a NameValuePair array rather than a map.
 */
public class GetSectionConfigurationCommand extends TargetableCommand implements Serializable {
    static final long serialVersionUID = 8011314815256930939L;

    private String scope;
    private String configurationSection;
    private NameValuePair[] configurationValues;

    public GetSectionConfigurationCommand() {
        this.scope = null;
        this.configurationSection = null;
        this.configurationValues = null;
    } //ctor

    protected byte getTxOption() { return 0; }

    protected byte getCmdCategory() { return 66; }

    public void execute()
        throws DataNotFoundException, InsufficientPrivilegeException,
               UnexpectedDataStoreException, CommandException, SystemException {
        super.execute();
    } //execute


    public void execute(CommandTarget aTarget)
        throws DataNotFoundException, InsufficientPrivilegeException,
               UnexpectedDataStoreException, CommandException, SystemException {
        super.execute(aTarget);
    } //execute


    /**
     * Unlike getSection's note, a null section would read the whole configuration here, but
     * isReadyToCallExecute rejects a null section first.
     */
    protected void performExecute() throws DataNotFoundException,
        InsufficientPrivilegeException, UnexpectedDataStoreException {
        ConfigurationService lsvc = (ConfigurationService) ComponentUtils.getBean("ConfigurationService");
        Map<String, Object> configurationValuesMap = null;
        // If the scope is a GUID, use its normalized String form.
        String uuid = null;
        try {
            uuid = GUID.parse(scope).toString();
        }
        catch (GUID.UnknownGUIDTypeException ude)
        {
            // Unknown type, not a GUID. Just set to the string value
            uuid = scope;
        }
        try {
          if (this.configurationSection == null)
            configurationValuesMap = lsvc.getConfiguration(uuid);
          else {
            configurationValuesMap = lsvc.getConfiguration(uuid, configurationSection);
          }
          // Map to a NVP array.
          this.configurationValues = NameValuePair.fromMap(configurationValuesMap);
        } catch (com.rsa.common.InsufficientPrivilegeException e)
        {
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.DataNotFoundException e)
        {
            throw new DataNotFoundException(e);
        }
    } //performExecute


    /**
     * The component whose config section will be read.
     */
    @Deprecated
    public String getInstance() { return this.scope; }
    /**
     * The component whose config section will be read.
     */
    public String getScope() { return this.scope; }

    /**
     * The section of config data that will be read.
     * If null the entire configuration is returned.
     * Must not be null!
     */
    public String getSection() { return this.configurationSection; }

    public void setSection(String aSection) {
        this.configurationSection = aSection;
    } //setSection


    /**
     * The component whose config section will be read.
     */
    @Deprecated
    public void setInstance(String aScope) { this.scope = aScope; }
    /**
     * The component whose config section will be read.
     */
    public void setScope(String aScope) { this.scope = aScope; }

    /**
     * The component configuration values found.
     */
    public NameValuePair[] getProperties() { return this.configurationValues; }

    /**
     * All three fields return to their constructor values, so the result is null again.
     */
    public void reset() {
        this.scope = null;
        this.configurationSection = null;
        this.configurationValues = null;
    } //reset

    /**
     * Copies the executed command's scope, section and values back; the array reference is shared.
     */
    protected void copyResult(TargetableCommand cmdFrom) {
        GetSectionConfigurationCommand cmd = (GetSectionConfigurationCommand) cmdFrom;

        this.scope = cmd.getScope();
        this.configurationValues = cmd.getProperties();
        this.configurationSection = cmd.getSection();
    } //copyResult

    /**
     * True so copyResult runs after execution.
     */
    protected boolean hasReturnResult() { return true; }

    public void setProperties(NameValuePair[] aValueArray) {
        this.configurationValues = aValueArray;
    } //setProperties

    /**
     * Execution only proceeds once a section is set; a null section means the command is not
     * ready.
     */
    protected boolean isReadyToCallExecute() {
      return (this.configurationSection != null);
    }
} //class GetSectionConfigurationCommand
