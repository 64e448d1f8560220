package com.rsa.registry;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.ims.registry.data.Component;

/**
 * The SearchComponentsCommand class represents a request to search for components in the registry
 * that match the given criteria.
 * 
 * This class defines two constructors. The first is the default constructor that enables application
 * to create the Component and set the values after creation. The second specifies all the values that
 * will be used to search for component.
 * 
 * @see com.rsa.command.TargetableCommand
 * @see ComponentDTO
 */
public final class SearchComponentsCommand extends TargetableCommand {

	/**
	 * Fixed so that commands serialized for remote execution stay compatible across builds.
	 */
	private static final long serialVersionUID = -2369530929358246391L;

	private String instanceGuid;

	private String componentCode;

	private String name;

	private String version;

	private ComponentDTO[] components;

	/**
	 * Creates an empty object.
	 */
	public SearchComponentsCommand() {
	}

	/**
	 * This creates a command object populated with the given search criteria.
	 * 
	 * @param instance
	 *            the GUID of the instance (can be null if no value is specified).
	 * @param component
	 *            the code of the component (can be null if no value is specified)
	 * @param componentName
	 *            the name of the component (can be null if no value is specified)
	 * @param componentVersion
	 *            the version of the component (can be null if no value is specified)
	 */
	public SearchComponentsCommand(String instance, String component, String componentName,
			String componentVersion) {
		instanceGuid = instance;
		componentCode = component;
		name = componentName;
		version = componentVersion;
	}

	/**
	 * Overrides the framework's transaction option with the value 1, which is shared with the
	 * instance search, the other read-only search here.
	 */
	@Override
	protected byte getTxOption() {
		return 1;
	}

	@Override
	protected byte getCmdCategory() {
		return 66;
	}

	/**
	 * Sets the GUID of the instance to search for in the Registry
	 * 
	 * @param instance
	 *            GUID of the instance of a component (can be null if no instance is specified).
	 */
	public void setInstanceGuid(String instance) {
		instanceGuid = instance;
	}

	/**
	 * Sets the code of the component to search for in the Registry<br>
	 * 
	 * @param component
	 *            code Component code (can be null if no component code is specified).
	 */
	public void setComponentCode(String component) {
		componentCode = component;
	}

	/**
	 * @param componentVersion
	 *            version of the component to search for.
	 */
	public void setVersion(String componentVersion) {
		version = componentVersion;
	}

	public void setName(String componentName) {
		name = componentName;
	}

	/**
	 * Retrieve the results (components matching the search criteria) from the
	 * SearchComponentsCommand object after it has been executed.
	 * 
	 * @return ComponentDTO array containing the matching components.
	 */
	public ComponentDTO[] getComponents() {
		return components;
	}

	/**
	 * Perform the operation specified by the given instance.
	 * 
	 * @throws InvalidArgumentException
	 *             bad instance GUID given.
	 * @throws CommandException
	 *             encountered specific error condition
	 * @throws SystemException
	 *             encountered general error, such as resource allocation failure
	 */
	@Override
	public void execute() throws InvalidArgumentException, CommandException, SystemException {
		super.execute();
	}

	/**
	 * Perform the operation specified by the given instance.
	 * 
	 * @param cmdTarget
	 *            Command Target.
	 * @throws InvalidArgumentException
	 *             bad instance GUID given.
	 * @throws CommandException
	 *             encountered specific error condition
	 * @throws SystemException
	 *             encountered general error, such as resource allocation failure
	 */
	@Override
	public void execute(CommandTarget cmdTarget) throws InvalidArgumentException,
			CommandException, SystemException {
		super.execute(cmdTarget);
	}

	@Override
	protected void performExecute() throws CommandException, SystemException {
		RegistrationService registry = (RegistrationService) ComponentUtils.getBean("Registry");
		try {
			// A null instance GUID is passed straight to GUID.parse; null name, code and version
			// are passed through as they are for the service to treat.
			Component[] cmps = registry.searchComponents(GUID.parse(instanceGuid), componentCode,
				name, version);
			// The result array always has exactly as many entries as the service returned, so no
			// matches give an empty array rather than null.
			components = new ComponentDTO[cmps.length];
			for (int i = 0; i < cmps.length; i++) {
				components[i] = Converter.convert(cmps[i]);
			}
		} catch (GUID.UnknownGUIDTypeException e) {
			throw new InvalidArgumentException("Bad InstanceID", "INVALID_GUID");
		}
	}

	@Override
	protected void copyResult(TargetableCommand targetableCommand) {
		// The array is shared by reference, not copied.
		this.components = ((SearchComponentsCommand) targetableCommand).components;
	}

	/**
	 * Clears both the criteria and the results, so a reused command starts with no filters.
	 */
	public void reset() {
		instanceGuid = null;
		componentCode = null;
		name = null;
		version = null;
		components = null;
	}

	/**
	 * The GUID of the instance for which the SearchComponents command is executed.
	 * 
	 * @return String representing the GUID of the instance.
	 */
	public String getInstanceGuid() {
		return instanceGuid;
	}

	/**
	 * The Component code that will be searched for.
	 * 
	 * @return String representing the Component code.
	 */
	public String getComponentCode() {
		return componentCode;
	}

	/**
	 * The Component name that will be searched for.
	 * 
	 * @return String representing the Component name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * The Component version that will be searched for.
	 * 
	 * @return String representing the Component version.
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Sets the ComponentDTO array corresponding to the components matching the search criteria.
	 * 
	 * @param componentsFound the found components
	 */
	public void setComponents(ComponentDTO[] componentsFound) {
		components = componentsFound;
	}
}
