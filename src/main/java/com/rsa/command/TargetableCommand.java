package com.rsa.command;

import com.rsa.batchjob.common.Schedule;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ValidationException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.beanutils.BeanUtils;
import org.iscreen.ValidationFactoryConfig;

/**
 * Abstract implementation of Command that provides support for applying
 * CommandTargets.
 */
public abstract class TargetableCommand implements Command, Cloneable
{

    private static final long serialVersionUID = 2895406375347140627L;

    /** indicate Command controls transaction */
    public static final byte TX_COMMAND_MANAGED = 0;
    /** indicate Framework controls transaction */
    public static final byte TX_FRAMEWORK_MANAGED = 1;

    /**
     * Command categories, see getCmdCategory()
     */
    public static final byte CMD_CATEGORY_UNSPECIFIED = 0;
    /**
     * Categories are stored as single ASCII letters in a byte.
     */
    public static final byte CMD_CATEGORY_RUNTIME = 'A';
    /**
     * Only this category matches the 0x42 read-only mask in LocalTarget.
     */
    public static final byte CMD_CATEGORY_READONLY = 'B';
    public static final byte CMD_CATEGORY_SITE_LOCAL = 'D';

    private final static String VALIDATION_EXCLUDE_FILE = "excludevalidations.properties";

    /**
     * Class names mapped to "true" here skip XML validation; loaded once for all commands.
     */
    private static final Properties excludeProps = new Properties();
    private boolean backgroundCommand;
    private GUID commandJobId;
    private Schedule schedule;

    /**
     * One map per thread, so validators built for one thread are never shared with another.
     */
    private static ValidatorMap validatorLocalThreadMap;

    /**
     * Runs once when the class loads, before any command is validated.
     */
    static
    {
        try
        {
            // A missing file gives null and leaves excludeProps empty, so no class is excluded.
            URL url = ClassLoader.getSystemResource(VALIDATION_EXCLUDE_FILE);
            if (url != null)
            {
                // The file is read from the system class loader, so it must be on the system
                // classpath to take effect.
                excludeProps.load(url.openStream());
            }
        }
        catch (IOException ignore)
        {
            // no exclusions are used
        }

        // Created even when reading the exclusion file failed.
        validatorLocalThreadMap = new ValidatorMap();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.Command#execute()
     */
    public void execute() throws CommandException, SystemException
    {
        // A null target makes CommandTargetPolicy choose where the command runs.
        execute(null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.Command#execute(com.rsa.command.CommandTarget)
     */
    public void execute(CommandTarget target) throws CommandException, SystemException
    {
        // Validation runs on the caller's side before the command is sent to any target.
        validate();

        TargetableCommand ret;
        if (target == null)
        {
            ret = CommandTargetPolicy.getCommandTarget(this).executeCommand(this); 
        }
        else
        {
            ret = target.executeCommand(this);
        }
        // The executed copy may be another instance, such as one returned from a remote target;
        // its job fields and properties are copied back so the caller sees the results.
        if (ret != null)
        {
            // Set directly so that these fields are kept even when a subclass overrides
            // copyResult.
            backgroundCommand = ret.backgroundCommand;
            commandJobId = ret.commandJobId;
            schedule = ret.schedule;
            copyResult(ret);
        }
    }

    /**
     * A shallow copy of this command, as sent to a local command server so that
     * the caller's object is not changed there.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Shallow, so the clone shares the GUID, the Schedule and any mutable fields with this
        // command.
        return super.clone();
    }

    /**
     * Overriding methods must call super and return the result if the return is
     * false
     * 
     * @return true if preconditions are good, false otherwise
     */
    protected boolean isReadyToCallExecute()
    {
        return true;
    }

    public void setBackgroundCommand(boolean backgroundCommand)
    {
        this.backgroundCommand = backgroundCommand;
    }

    public final boolean isBackgroundCommand()
    {
        return backgroundCommand;
    }

    public final void setCommandJobId(GUID commandJobId)
    {
        this.commandJobId = commandJobId;
    }

    public final GUID getCommandJobId()
    {
        return commandJobId;
    }
    
    public final void setSchedule(Schedule schedule)
    {
        this.schedule = schedule;
    }

    public final Schedule getSchedule()
    {
        return schedule;
    }
    /**
     * Code to handle the execution of the command. Commands that do not override
     * it are handed to their executive bean, named after the command class with
     * "Executive" appended (see {@link TargetableCommandExecutive}).
     * 
     * @throws CommandException
     * @throws SystemException
     */
    @SuppressWarnings("unchecked")
    protected void performExecute() throws CommandException, SystemException
    {
        // For com.x.FooCommand the bean name is FooCommandExecutive. The package is left out, so
        // two command classes with the same simple name resolve to one bean.
        String beanName = getClass().getSimpleName() + "Executive";
        Object executive = ComponentUtils.getBean(beanName);
        // instanceof is also false for null, so a missing bean and a bean of the wrong type both
        // end in SystemException.
        if (!(executive instanceof TargetableCommandExecutive))
        {
            throw new SystemException("No command executive " + beanName + " for " + getClass().getName());
        }
        ((TargetableCommandExecutive<TargetableCommand>) executive).performExecute(this);
    }

    /**
     * Override if needed.
     * 
     * @throws CommandException
     * @throws SystemException
     */
    protected void prepareBackgroundExecute() throws CommandException, SystemException
    {
        // noop
    }

    /**
     * Default implementation copies properties from a specific instance.
     * 
     * @param tc
     * @throws SystemException
     */
    protected void copyResult(TargetableCommand tc) throws SystemException
    {
        // Any failure, checked or unchecked, becomes a SystemException that carries only the
        // message, without the original exception as cause.
        try
        {
            // Copies every readable property of the executed copy onto this one, overwriting any
            // input values with the same names.
            BeanUtils.copyProperties(this, tc);
        }
        catch (Exception e)
        {
            // this is the worst case scenario, we can't really do anything in
            // here to unwind anyway
            // and we will be throwing a system exception
            throw new SystemException(e.getMessage());
        }
    }

    /**
     * Does the command have a return object?
     * 
     * @return boolean
     */
    protected boolean hasReturnResult()
    {
        // Because this is true, LocalTarget returns every command by default, and execute copies
        // its properties back.
        return true;
    }

    /**
     * Returns the command timeout
     * 
     * @return timeout
     */
    protected int getCommandTimeout()
    {
        return -1;
    }

    /**
     * Returns the transaction option for this command. Specify the value of TX_FRAMEWORK_MANAGED to indicate
     * the framework should manage the transaction. Or, specify the value of TX_COMMAND_MANAGED to indicate
     * the Command should manage the transaction.
     * 
     * @return byte
     */
    protected byte getTxOption()
    {
        // LocalTarget treats this value (1) as requiring a transaction.
        return TX_FRAMEWORK_MANAGED;
    }

    /**
     * Returns the Command Category for this command. see CMD_CATEGORY_*
     * 
     * @return byte
     */
    protected byte getCmdCategory()
    {
        return CMD_CATEGORY_UNSPECIFIED;
    }

    /**
     * Client-side checks of the command's fields, run before the command is sent
     * to its target. Override if needed.
     * 
     * @throws ValidationException if a field holds an invalid value
     */
    protected void doValidate() throws ValidationException
    {
        // no field checks
    }

    /**
     * Validate method for use by executeable Commands
     * 
     * @throws ValidationException
     * @throws InvalidArgumentException
     */
    private void validate() throws ValidationException, InvalidArgumentException
    {
        /*
         * Check to see if job ID is set. If so this is a background command and validation is skipped.
         */
        if (commandJobId != null)
        {
            // Commands with a job id already passed validation when they were first submitted in
            // the background.
            return;
        }

        /* Check the command's preconditions */
        if (!isReadyToCallExecute())
        {
            // Thrown before doValidate and the XML rules, so those never run for a command that
            // fails its preconditions.
            throw new InvalidArgumentException("Required data is missing from command", "INSUFFICIENT_DATA");
        }

        /* The command's own field checks */
        doValidate();

        Class<? extends TargetableCommand> claz = getClass();
        String className = claz.getName();

        // Each thread has its own map, so every thread builds or caches its entry for a class
        // once.
        Map<Class<? extends TargetableCommand>, ValidatorEntry> validatorMap = validatorLocalThreadMap.get();
        // Keyed by runtime class, so a subclass gets its own entry, separate from its parent's.
        ValidatorEntry validator = validatorMap.get(claz);
        if (validator != null)
        {
            validator.validate(this);
        }
        else
        {
            // For a class a.b.C the rules are read from a/b/C_validators.xml.
            String fileName = className.replace('.', '/') + "_validators.xml";

            // Without a rules file, validation is skipped and an empty entry is cached so the
            // lookup is not repeated.
            boolean ignoreValidation = true;
            // Resolved by the command class's own loader, while the exclusion file is resolved by
            // the system loader.
            URL fileUrl = getClass().getClassLoader().getResource(fileName);
            // When a rules file exists, it is skipped only if excludeProps maps the class name to
            // "true". A missing or other value keeps validation on.
            if (fileUrl != null)
                ignoreValidation = Boolean.parseBoolean(excludeProps.getProperty(className));

            if (ignoreValidation)
            {
                // An empty entry is cached for skipped classes, so the next call goes through the
                // validator != null branch.
                validatorMap.put(claz, new ValidatorEntry());
            }
            else
            {
                // The rules file is parsed here at most once per thread and class, and later calls
                // reuse the cached entry.
                ValidationFactoryConfig fact = new ValidationFactoryConfig("FACTORY_OGNL_XML", fileName);
                validator = new ValidatorEntry(fact);
                validatorMap.put(claz, validator);
                // The validator is cached before use, so a validation failure still leaves it
                // cached for later calls.
                validator.validate(this);
            }
        }
    }
}
