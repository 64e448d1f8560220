/*
 * Base for commands that validate themselves and then run through a CommandTarget: either the one
 * passed in or one chosen by CommandTargetPolicy. The target returns a result command; its
 * background flag, job id, schedule and bean properties are copied back onto this instance.
 * Validation rules come from a per-class XML file and are cached per class in
 * validatorLocalThreadMap. An optional properties file can switch validation off for a class.
 * Subclasses supply performExecute and may override the hooks for readiness, timeout, transaction
 * and category.
 */
package com.rsa.command;

import com.rsa.batchjob.common.Schedule;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ValidationException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;

import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.beanutils.BeanUtils;
import org.iscreen.ValidationFactoryConfig;

public abstract class TargetableCommand
  implements Command
{
  private static final long serialVersionUID = 2895406375347140627L;
  public static final byte TX_COMMAND_MANAGED = 0;
  public static final byte TX_FRAMEWORK_MANAGED = 1;
  public static final byte TX_NOT_SUPPORTED = 2;
  public static final byte CMD_CATEGORY_UNSPECIFIED = 0;
  public static final byte CMD_CATEGORY_RUNTIME = 65;
  public static final byte CMD_CATEGORY_READONLY = 66;
  public static final byte CMD_CATEGORY_SITE_LOCAL = 68;
  private static final String VALIDATION_EXCLUDE_FILE = "excludevalidations.properties";
  /**
   * Filled once by the static block; a class name mapped to "true" skips validation.
   */
  private static final Properties excludeProps = new Properties();

  private boolean backgroundCommand;
  private GUID commandJobId;
  private Schedule schedule;
  /**
   * Its get() is cast to a Map from command class to ValidatorEntry, which validate fills the
   * first time each class is seen.
   */
  private static ValidatorMap validatorLocalThreadMap;

  public void execute()
    throws CommandException, SystemException
  {
    execute(null);
  }

  public void execute(CommandTarget target)
    throws CommandException, SystemException
  {
    // Validation runs before dispatch, so a command that fails it never reaches a target.
    validate();
    TargetableCommand result;
    if (target == null)
      result = CommandTargetPolicy.getCommandTarget(this).executeCommand(this);
    else {
      result = target.executeCommand(this);
    }
    // When the target returns nothing, this command keeps its current state.
    if (result != null)
    {
      this.backgroundCommand = result.backgroundCommand;
      this.commandJobId = result.commandJobId;
      this.schedule = result.schedule;
      copyResult(result);
    }
  }

  protected boolean isReadyToCallExecute()
  {
    return true;
  }

  public void setBackgroundCommand(boolean background) {
    this.backgroundCommand = background;
  }

  public final boolean isBackgroundCommand()
  {
    return this.backgroundCommand;
  }

  public final void setCommandJobId(GUID commandJobId)
  {
    this.commandJobId = commandJobId;
  }

  public final GUID getCommandJobId()
  {
    return this.commandJobId;
  }

  public final void setSchedule(Schedule schedule)
  {
    this.schedule = schedule;
  }

  public final Schedule getSchedule()
  {
    return this.schedule;
  }

  protected abstract void performExecute()
    throws CommandException, SystemException;

  protected void prepareBackgroundExecute()
    throws CommandException, SystemException
  {
  }

  protected void copyResult(TargetableCommand result)
    throws SystemException
  {
    try
    {
      // Copies each readable property of result onto the matching writable one here; any
      // reflection failure becomes a SystemException that carries only the message.
      BeanUtils.copyProperties(this, result);
    } catch (Exception e) {
      throw new SystemException(e.getMessage());
    }
  }

  protected boolean hasReturnResult()
  {
    return true;
  }

  protected int getCommandTimeout() {
    return -1;
  }

  protected byte getTxOption() {
    return 1;
  }

  protected byte getCmdCategory() {
    return 0;
  }

  private void validate() throws ValidationException, InvalidArgumentException
  {
    // A command that already has a job id skips every check, including isReadyToCallExecute.
    if (this.commandJobId != null) {
      return;
    }
    if (!isReadyToCallExecute())
    {
      throw new InvalidArgumentException("Required data is missing from command", 
        "INSUFFICIENT_DATA");
    }

    Class cls = getClass();
    String clsName = cls.getName();

    Map localThreadClassMap = (Map)validatorLocalThreadMap.get();
    ValidatorEntry vEntry = (ValidatorEntry)localThreadClassMap.get(cls);

    if (vEntry != null)
    {
      vEntry.validate(this);
    }
    else {
      // Example: class com.rsa.admin.Foo looks for com/rsa/admin/Foo_validators.xml through its
      // own class loader.
      String vFile = clsName.replace('.', '/') + 
        "_validators.xml";

      // With no XML file, exclude stays true. With the file present, only an excludeProps value of
      // "true" excludes the class, because parseBoolean of a missing key gives false.
      boolean exclude = true;
      if (getClass().getClassLoader().getResource(vFile) != null)
      {
        exclude = Boolean.parseBoolean(excludeProps.getProperty(clsName));
      }

      if (exclude)
      {
        // Cached so that later calls for this class skip the resource lookup.
        localThreadClassMap.put(cls, new ValidatorEntry());
      } else
      {
        ValidationFactoryConfig vfc = new ValidationFactoryConfig(
          "FACTORY_OGNL_XML", vFile);
        vEntry = new ValidatorEntry(vfc);
        localThreadClassMap.put(cls, vEntry);
        // The first call for a class validates right after building and caching the entry.
        vEntry.validate(this);
      }
    }
  }

  static
  {
    try
    {
      URL vExFile = ClassLoader.getSystemResource(
        "excludevalidations.properties");
      if (vExFile != null)
      {
        // An IOException is ignored, which leaves excludeProps empty, so every class with an XML
        // file is validated.
        excludeProps.load(vExFile.openStream());
      }
    } catch (IOException ioe) {
    }
    validatorLocalThreadMap = new ValidatorMap();
  }
}
