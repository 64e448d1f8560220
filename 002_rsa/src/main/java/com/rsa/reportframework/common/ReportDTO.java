package com.rsa.reportframework.common;

import com.rsa.batchjob.common.BatchJob;
import com.rsa.batchjob.common.BatchJobRunner;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.reportframework.ReportAdministration;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.io.Serializable;
import java.security.PrivilegedExceptionAction;
import java.util.Locale;

/**
 * The BatchJob which will run the report
 */
public final class ReportDTO extends BatchJob implements Serializable {

    /**
     * Batch job that holds the data needed to build and run one report.
     */
    private static final long serialVersionUID = 6526836032491972056L;

    public static final String EXPORT_FILE_TYPE_CSV = "CSV";
    public static final String EXPORT_FILE_TYPE_XML = "XML";
    public static final String EXPORT_FILE_TYPE_HTML = "HTML";
    /**
     * Holds the name of a class which extends {@link com.rsa.batchjob.common.BatchJobRunner
     * BatchJobRunner}
     */
    private String batchJobRunnerClassName;

    /**
     * The identity performing the action
     */
    private GUID    runAsID = null;

    /**
     * The language for the locale
     */
    private String  localeLanguage = null;

    /**
     * The country for the locale
     */
    private String  localeCountry = null;

    /**
     * The variant for the locale
     */
    private String  localeVariant = null;

    /**
     * The timezone
     */
    private String timeZone = null;

    /**
     * query ID
     */
    private GUID queryID;

    /**
     * Report Query name
     */
    private String queryName;

    /**
     * Principal Name
     */
    private String principalName;

    /**
     * URL
     */
    private String url;

    /*
     * Report Summary Parameters with values
     * @see  com.rsa.reportframework.common.ParameterValue
     */
    private ParameterValue[] params;

    /**
     * Creates a new <code>ReportDTO</code> object and sets the category to "REPORT"
     */
    public ReportDTO() {
        // The category is fixed to "REPORT"; super is called because this class's own setCategory
        // ignores its argument.
        super.setCategory("REPORT"); //$NON-NLS-1$
    }

    /**
     * Returns the time zone for this report
     *
     * @return String
     */
    public String getTimeZone() {
        return timeZone;
    }

    /**
     * Sets the time zone
     *
     * @param timeZone
     */
    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * The category is fixed; this setter is ignored.
     */
    public void setCategory(String cat) {
    }

    /**
     * Creates a new instance of {@link com.rsa.batchjob.common.BatchJobRunner BatchJobRunner}
     * using the instance properties to set the state of the new
     * BatchJobRunner object. The new object should implement the
     * run() method and when it is called it should have all
     * necessary information to asynchronously process the batch job.
     * 
     * @param validate whether the runner is validated before it is returned
     * @return The <code>BatchJobRunner</code> object
     * @throws InsufficientPrivilegeException If the user does not have sufficient privileges
     * @throws InvalidArgumentException If invalid parameters or values are provided
     */
    public BatchJobRunner createBatchJobRunner(boolean validate) throws InsufficientPrivilegeException, 
    InvalidArgumentException {
        BatchJobRunner runner;
        final BatchJobRunner fRunner;
        // The runner class is resolved from the template of the stored query, so queryID must be
        // set before this call.
        ReportAdministration reportAdmin = (ReportAdministration) ComponentUtils.getBean("ReportAdministration");

        // get the report query
        try {
            // The query and the template are looked up with the same stored locale.
            ReportQuery rq = reportAdmin.lookupReportQuery(queryID, retrieveLocale());
            ReportTemplate rt = reportAdmin.lookupReportTemplate(rq.getTemplateID(), retrieveLocale());
            // sets report runner class name
            setBatchJobRunnerClassName(rt.getReportClass());
        }
        catch ( InsufficientPrivilegeException e ) {
            // Privilege failures pass through unchanged; any other lookup failure, including a
            // null queryID or template id, becomes a SystemException.
            throw e;
        }
        catch ( Exception e2 ) {
            throw new SystemException(e2); // something must be wrong
        }

        /*
         * Check the
         * report instance pool to get the
         * appropriate class instance. If the instance doesn't exist in the pool,
         * then creates a new instance with the appropriate class
         */
        ReportExtensionManager manager = (ReportExtensionManager) reportAdmin;
        // A pooled runner is used when the manager has one under this class name; the cast assumes
        // the administration bean also implements ReportExtensionManager.
        runner = manager.getReportInstanceByName(getBatchJobRunnerClassName());
            /** 
             * If runner was not found in the cache, then create a new one
             */
            try {
            if (null == runner) {
                // Otherwise the runner is created through the context class loader, so the class
                // must be visible to the current thread.
                runner = (BatchJobRunner) Class.forName(this.retrieveBatchJobRunnerClassName(), true,
                        Thread.currentThread().getContextClassLoader()).newInstance();
            }

            // The runner is bound to this job before validation so validate sees the job's fields.
            runner.setBatchJob(this);
            // The final copy is needed because the anonymous action can only capture final locals.
            fRunner = runner;

            if(validate)
            {
                if(runAsID == null)
                {
                    runner.validate();
                }
                else
                {
                    // With a runAsID set, validation runs as a principal built from the principal
                    // uid and that id instead of the current caller.
                    SecurityContext.doAs(
                            SecurityContext.getSubject(
                                    new RSAPrincipal(getPrincipalUid(), runAsID, null, null)),
                                    new PrivilegedExceptionAction<Object>() {
                                        public Object run() throws Exception {
                                            fRunner.validate();
                                            return null;
                                        }
                                    }
                    );
                }
            }


            return runner;
        } 
        catch ( InsufficientPrivilegeException e ) {
            // Privilege and argument failures pass through unchanged; other failures, including
            // class loading and the doAs wrapper, become SystemException.
            throw e; // this is expected behavior
        }
        catch ( InvalidArgumentException e ) {
            throw e;
        }
        catch ( Exception e ) {
            throw new SystemException(e);
        }
    }

    /**
     * Retrieves the name of the class implementing {@link BatchJobRunner}
     * 
     * @return String The class name
     */
    public String retrieveBatchJobRunnerClassName() {
        return batchJobRunnerClassName;
    }

    /**
     * @return the batchJobRunnerClassName
     */
    public String getBatchJobRunnerClassName() {
        return batchJobRunnerClassName;
    }

    /**
     * @param batchJobRunnerClassName the batchJobRunnerClassName to set
     */
    public void setBatchJobRunnerClassName(String batchJobRunnerClassName) {
        this.batchJobRunnerClassName = batchJobRunnerClassName;
    }

    /**
     * @return the queryID
     */
    public GUID getQueryID() {
        return queryID;
    }

    /**
     * @param queryID the queryID to set
     */
    public void setQueryID(GUID queryID) {
        this.queryID = queryID;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the params
     */
    public ParameterValue[] getParams() {
        return params;
    }

    /**
     * @param params the params to set
     */
    public void setParams(ParameterValue[] params) {
        this.params = params;
    }

    /**
     *
     * @return String queryID
     */
    public String retrieveKey1() {
        // Throws NullPointerException when queryID is unset.
        return getQueryID().getId();
    }

    /**
     *
     * @return String queryName
     */
    public String retrieveKey2() {
        return getQueryName();
    }

    /**
     *
     * @return String principalName
     */
    public String retrieveKey3() {
        return getPrincipalName();
    }

    /**
     * @return the localeLanguage
     */
    public String getLocaleLanguage() {
        return localeLanguage;
    }

    /**
     * @param localeLanguage the localeLanguage to set
     */
    public void setLocaleLanguage(String localeLanguage) {
        this.localeLanguage = localeLanguage;
    }

    /**
     * @return the localeCountry
     */
    public String getLocaleCountry() {
        return localeCountry;
    }

    /**
     * @param localeCountry the localeCountry to set
     */
    public void setLocaleCountry(String localeCountry) {
        this.localeCountry = localeCountry;
    }

    /**
     * @return the localeVariant
     */
    public String getLocaleVariant() {
        return localeVariant;
    }

    /**
     * @param localeVariant the localeVariant to set
     */
    public void setLocaleVariant(String localeVariant) {
        this.localeVariant = localeVariant;
    }

    /**
     * @return the queryName
     */
    public String getQueryName() {
        return queryName;
    }

    /**
     * @param queryName the queryName to set
     */
    public void setQueryName(String queryName) {
        this.queryName = queryName;
    }

    /**
     * @return the principalName
     */
    public String getPrincipalName() {
        return principalName;
    }

    /**
     * @param principalName the principalName to set
     */
    public void setPrincipalName(String principalName) {
        this.principalName = principalName;
    }

    /**
     * Get the locale from the locale fields, or the default locale if no language is set
     * @return Locale
     */
    public Locale retrieveLocale() {
        // Without a language the JVM default locale is used, and any country or variant is
        // ignored.
        if (localeLanguage == null) {
            return Locale.getDefault();
        } else {
            // A null country or variant becomes "", the value Locale takes for an unset part.
            return new Locale(localeLanguage, localeCountry == null ? "" : localeCountry,
                    localeVariant == null ? "" : localeVariant);
        }
    }

   /**
    * Returns the identity under which the runner is validated. A null value means
    * the runner is validated in the current context.
    * @return GUID
    */
    public GUID getRunAsID() {
        return runAsID;
    }

    /**
     * Sets the identity under which the runner is validated.
     * @param id the identity
     */
    public void setRunAsID(GUID id) {
        this.runAsID = id;
    }

}
