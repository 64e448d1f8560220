package com.rsa.authmgr.activitymonitor;

import com.rsa.authmgr.activitymonitor.data.ActivityRecordDTO;
import com.rsa.authmgr.internal.activitymonitor.ActivityMonitorAdministration;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import java.util.Locale;

/**
 * Looks up the activity records for a single guid in one log type, with messages rendered in the
 * requested locale.
 */
public class LookupActivityCommand extends TargetableCommand {

    /**
     * The serial version UID
     */
    static final long serialVersionUID = 5326010258469813669L;
    /**
     * The resulting message.
     */
    private ActivityRecordDTO[] msgDTO = null;
    /**
     * The guid of the activity message.
     */
    private String guid = null;
    /**
     * This identifies which log should participate in the activity - Admin, Runtime or System.
     */
    private int logType;
    /**
     * The property in which the language will be placed from the {@link java.util.Locale}.
     */
    private String localeLanguage;
    /**
     * The property in which the country will be placed from the {@link java.util.Locale}.
     */
    private String localeCountry;
    /**
     * The property in which the variant will be placed from the {@link java.util.Locale}.
     */
    private String localeVariant;

    /**
     * Creates an instance of the command object.
     */
    public LookupActivityCommand() {
        // logType starts at 0, the int default, which equals ActivityMonitorCommand.LOG_TYPE_ADM.
        // A new command and a reset one therefore both read the admin log.
        super();
    }

    @Override
    protected byte getCmdCategory() {
        // Same category value, 66, as ActivityMonitorCommand.
        return 66;
    }

    /**
     * Returns the message
     * @return the <code>ActivityRecordDTO</code>s.
     */
    public ActivityRecordDTO[] getMessageDTO() {
        // Null until the command has run successfully and after reset. A not-found lookup throws
        // instead of setting it.
        return msgDTO;
    }

    /**
     * Sets the message
     * @param msgDTO the message
     */
    public void setMessageDTO(final ActivityRecordDTO[] msgDTO) {
        // The caller's array is kept as the result, not copied.
        this.msgDTO = msgDTO;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // Always ready: the guid is not required to be set before execution.
        return true;
    }

    @Override
    protected void performExecute()
            throws SystemException, InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
        // Unlike ActivityMonitorCommand, a missing record is passed to the caller as
        // DataNotFoundException.
        Executive.execute(this);
    }

    @Override
    public void reset() {
        // Clears inputs as well as the result, unlike ActivityMonitorCommand, and sets the log
        // type back to the admin log.
        msgDTO = null;
        guid = null;
        localeLanguage = null;
        localeCountry = null;
        localeVariant = null;
        logType = ActivityMonitorCommand.LOG_TYPE_ADM;
    }

    @Override
    protected void copyResult(final TargetableCommand tc) {
        // The cast throws ClassCastException if the executed command is of another type.
        final LookupActivityCommand cmd = (LookupActivityCommand) tc;
        // Only the result array is copied back; the guid and locale on this instance are left
        // alone.
        msgDTO = cmd.msgDTO;
    }

    /**
     * Get the activity guid.
     * @return the activity guid.
     */
    public String getGuid() {
        return guid;
    }

    /**
     * Sets the activity guid.
     * @param guid the guid of the activity message.
     */
    public void setGuid(final String guid) {
        this.guid = guid;
    }

    /**
     * This identifies which log should participate in the activity - Admin, Runtime or System.
     * @return the log type - admin is 0, runtime is 1, and system is 2.
     */
    public int getLogType() {
        return logType;
    }

    /**
     * This identifies which log should participate in the activity - Admin, Runtime or System.
     * @param logType the log type - admin is 0, runtime is 1, and system is 2.
     */
    public void setLogType(final int logType) {
        // Any int is accepted; 0, 1 and 2 are the values named by ActivityMonitorCommand.
        this.logType = logType;
    }

    /**
     * Returns the locale language.
     * @return the language, or null if not set.
     */
    public String getLocaleLanguage() {
        return localeLanguage;
    }

    /**
     * Set the localeLanguage local field.
     * @param language the language. If null, the default locale is used.
     */
    public void setLocaleLanguage(final String language) {
        localeLanguage = language;
    }

    /**
     * Returns the locale country.
     * @return the country, or null if not set.
     */
    public String getLocaleCountry() {
        return localeCountry;
    }

    /**
     * Set the localeCountry local field.
     * @param country the country.
     */
    public void setLocaleCountry(final String country) {
        localeCountry = country;
    }

    /**
     * Returns the locale variant.
     * @return the variant, or null if not set.
     */
    public String getLocaleVariant() {
        return localeVariant;
    }

    /**
     * Set the localeVariant local field.
     * @param variant the variant.
     */
    public void setLocaleVariant(final String variant) {
        localeVariant = variant;
    }

    /**
     * Retrieve the Locale object.
     * @return the Locale object
     */
    public Locale retrieveLocale() {
        // Without a language the JVM default locale is used and country and variant are ignored.
        if (localeLanguage == null) {
            return Locale.getDefault();
        } else {
            // Locale rejects null arguments, so an unset country or variant is passed as empty.
            return new Locale(localeLanguage, localeCountry == null ? "" : localeCountry,
                    localeVariant == null ? "" : localeVariant);
        }
    }

    /**
     * Holder of the implementation logic that will happen for this command.
     */
    private static final class Executive {

        /**
         * Writes only msgDTO on success. On any of the three mapped failures msgDTO is left as it
         * was and the wrapped exception propagates.
         */
        public static void execute(final LookupActivityCommand cmd)
                throws SystemException, InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
            // The bean is fetched by name on every execution. The cast fails with
            // ClassCastException if the bean under this name is of another type.
            final ActivityMonitorAdministration activityMonitorAdmin =
                    (ActivityMonitorAdministration) ComponentUtils.getBean("ActivityMonitorAdministration");

            try {
                // The guid is passed as set; a null guid is not checked here.
                cmd.msgDTO = activityMonitorAdmin.lookupActivityByID(cmd.logType, cmd.guid, cmd.retrieveLocale());
            } catch (final com.rsa.common.DataNotFoundException e) {
                // Every common layer exception is rethrown as its command layer counterpart; none
                // is swallowed.
                throw new DataNotFoundException(e);
            } catch (final com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            } catch (final com.rsa.common.InvalidArgumentException argException) {
                throw new InvalidArgumentException(argException);
            }
        }
    }
}
