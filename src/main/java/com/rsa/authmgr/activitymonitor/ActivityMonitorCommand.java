package com.rsa.authmgr.activitymonitor;

import com.rsa.authmgr.activitymonitor.data.ActivityRecordDTO;
import com.rsa.authmgr.internal.activitymonitor.ActivityMonitorAdministration;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.components.ComponentUtils;

import java.util.Locale;

/**
 * Fetches a page of activity records for one log type, reading records past lastLogTime up to
 * maxFetchSize.
 */
public final class ActivityMonitorCommand extends TargetableCommand {

    /**
     * Used to identify the administration type as the admin log.
     */
    public static final int LOG_TYPE_ADM = 0;
    /**
     * Used to identify the administration type as the runtime log.
     */
    public static final int LOG_TYPE_RT = 1;
    /**
     * Used to identify the administration type as the system log.
     */
    public static final int LOG_TYPE_SYSTEM = 2;

    /**
     * The serial version UID
     */
    static final long serialVersionUID = 5326010258469813668L;
    /**
     * Max number of messages to fetch.
     */
    private int maxFetchSize;
    /**
     * The resulting array of activity records.
     */
    private ActivityRecordDTO[] msgDTO = null;
    /**
     * Contains which log type this should be collecting - Admin, RT or System.
     */
    private int logType;
    /**
     * This is a variable to be set to whatever time is being used as the
     * boundary threshold.
     */
    private String lastLogTime;
    /**
     * Starts as Filter.empty(), so a command built with the no-argument constructor passes a
     * non-null filter to getActivityRecords.
     */
    private Filter filter = Filter.empty();
    /**
     * Can be used to identify the realm guid whose audit logs are to be searched.
     */
    private String realmGuid;
    /**
     * The property in which the language will be placed from the <code>Locale</code>.
     */
    private String localeLanguage;
    /**
     * The property in which the country will be placed from the <code>Locale</code>.
     */
    private String localeCountry;
    /**
     * The property in which the variant will be placed from the <code>Locale</code>.
     */
    private String localeVariant;

    /**
     * Default lower bound in the yyyy-MM-dd HH:mm:ss.S format so a fresh command starts from the
     * earliest records.
     */
    private static final String START_TIME = "2000-01-01 01:00:00.0";

    /**
     * Creates an instance of the command object.
     */
    public ActivityMonitorCommand() {
        super();
        // Defaults: 100 records per fetch from the admin log, starting at START_TIME.
        setMaxFetchSize(100);
        setLogType(LOG_TYPE_ADM);
        setLastLogTime(START_TIME);
    }

    /**
     * Creates an instance of the command
     * @param filter the <code>Filter</code>
     * @param limit the number of records limit
     */
    public ActivityMonitorCommand(final Filter filter, final int limit) {
        // The limit is stored as given, so zero or a negative value reaches getActivityRecords
        // unchanged.
        super();
        // A null filter is stored as given and replaces the Filter.empty() default.
        setFilter(filter);
        setMaxFetchSize(limit);
        setLastLogTime(START_TIME);
        setLogType(LOG_TYPE_ADM);
    }

    @Override
    protected byte getCmdCategory() {
        // Both activity commands report the same category value, 66.
        return 66;
    }

    /**
     * Returns the array of msgDTO
     * @return the array of msgDTO
     */
    public ActivityRecordDTO[] getMessageDTO() {
        // Null before execution and after reset. When no records are found, nothing is assigned,
        // so the array keeps its previous value, which is null on a fresh or reset command.
        return msgDTO;
    }

    /**
     * Sets the array of msgDTO
     * @param msgDTO the array of <code>ActivityRecordDTO</code>
     */
    public void setMessageDTO(final ActivityRecordDTO[] msgDTO) {
        // The caller's array is kept as the result, not copied.
        this.msgDTO = msgDTO;
    }

    /**
     * No field is checked before execution, so the command is always ready to run. A null realm
     * guid or time bound is passed on as it is.
     */
    @Override
    protected boolean isReadyToCallExecute() {
        return true;
    }

    @Override
    protected void performExecute()
            throws SystemException, InsufficientPrivilegeException, InvalidArgumentException {
        // Work lives in the static nested Executive so the serialized command carries only its
        // fields.
        Executive.execute(this);
    }

    @Override
    protected void copyResult(final TargetableCommand tc) {
        // The cast throws ClassCastException if the executed command is of another type.
        final ActivityMonitorCommand cmd = (ActivityMonitorCommand) tc;
        // Only the result array is copied back from the executed command; inputs stay as set on
        // this instance.
        msgDTO = cmd.msgDTO;
    }

    @Override
    public void reset() {
        // Clears only the result; filter, log type, time bound and fetch size are kept for a
        // repeat fetch.
        msgDTO = null;
    }

    /**
     * Returns the filter
     * @return the <code>Filter</code>
     */
    public Filter getFilter() {
        return filter;
    }

    /**
     * Sets the filter
     * @param aFilter the <code>Filter</code>
     */
    public void setFilter(final Filter aFilter) {
        this.filter = aFilter;
    }

    /**
     * Get realm guid
     * @return realm guid
     */
    public String getRealmGuid() {
        return realmGuid;
    }

    /**
     * Set realm guid
     * @param realmGuid String
     */
    public void setRealmGuid(final String realmGuid) {
        this.realmGuid = realmGuid;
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
        // Country and variant are used only when a language is set; without a language the JVM
        // default locale wins.
        if (localeLanguage == null) {
            return Locale.getDefault();
        }
        // An unset country or variant is passed to the Locale constructor as an empty string.
        return new Locale(localeLanguage, localeCountry == null ? "" : localeCountry,
                localeVariant == null ? "" : localeVariant);
    }

    /**
     * The date of the most recent record read from the database.
     * Format: yyyy-MM-dd HH:mm:ss.S
     * @return the date of the most recent record read from the database.
     */
    public String getLastLogTime() {
        return lastLogTime;
    }

    /**
     * The date of the most recent record read from the database.
     * Format: yyyy-MM-dd HH:mm:ss.S
     * @param value the date of the most recent record read from the database.
     * Format: yyyy-MM-dd HH:mm:ss.S
     */
    public void setLastLogTime(final String value) {
        // The value is not parsed or checked here; it reaches getActivityRecords as given and
        // should follow the yyyy-MM-dd HH:mm:ss.S form of START_TIME.
        this.lastLogTime = value;
    }

    /**
     * The maximum number of records to fetch.
     * @return the maximum number of records to respond with.
     */
    public int getMaxFetchSize() {
        return maxFetchSize;
    }

    /**
     * The maximum number of records to fetch.
     * @param maxFetchSize the maximum number of records to respond with.
     */
    public void setMaxFetchSize(final int maxFetchSize) {
        this.maxFetchSize = maxFetchSize;
    }

    /**
     * This identifies which log should participate in the activity - Admin, Runtime or System.
     * @return int where 0 means the activity log, 1 is runtime, and 2 is System.
     */
    public int getLogType() {
        return logType;
    }

    /**
     * This identifies which log should participate in the activity - Admin, Runtime or System.
     * @param logType int where 0 means the activity log, 1 is runtime, and 2 is System.
     */
    public void setLogType(final int logType) {
        // Values other than 0, 1 and 2 are stored as well; nothing here limits the range.
        this.logType = logType;
    }

    /**
     * Holder of the implementation logic that will happen for this command.
     */
    private static final class Executive {

        /**
         * Reads every input from the command and writes only msgDTO. A not-found result returns
         * normally and leaves msgDTO untouched.
         */
        public static void execute(final ActivityMonitorCommand cmd)
                throws SystemException, InsufficientPrivilegeException, InvalidArgumentException {
            // The bean is looked up by name on every execution. The cast fails with
            // ClassCastException if the bean under this name is of another type.
            final ActivityMonitorAdministration activityMonitorAdmin =
                    (ActivityMonitorAdministration) ComponentUtils.getBean("ActivityMonitorAdministration");
            try {
                // The log type int is passed through unchecked; 0, 1 and 2 are the known values.
                cmd.msgDTO = activityMonitorAdmin.getActivityRecords(cmd.logType, cmd.lastLogTime, cmd.maxFetchSize,
                        cmd.filter, cmd.realmGuid, cmd.retrieveLocale());
            } catch (final com.rsa.common.InvalidArgumentException argException) {
                // Converts the common layer's exceptions into the command layer's types that
                // performExecute declares.
                throw new InvalidArgumentException(argException);
            } catch (final com.rsa.common.InsufficientPrivilegeException e) {
                // The original exception is passed to the wrapper so the caller still sees the
                // common layer's failure.
                throw new InsufficientPrivilegeException(e);
            } catch (final com.rsa.common.DataNotFoundException e) {
                // no records found: not treated as an error
            }
        }
    }
}
