package com.rsa.reportframework.common;

import com.rsa.batchjob.common.BatchJob;
import com.rsa.batchjob.common.BatchJobRunner;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.reportframework.ReportAdministration;
import com.rsa.license.LicenseException;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.io.Serializable;
import java.security.PrivilegedExceptionAction;
import java.util.Locale;

import javax.security.auth.Subject;

/**
 * Batch job that runs a report query.
 */
public final class ReportDTO extends BatchJob implements Serializable {

    private static final long serialVersionUID = 6526836032491972056L;

    /**
     * Accepted values for notificationFormat; the setter does not check against them.
     */
    public static final String EXPORT_FILE_TYPE_CSV = "CSV";
    public static final String EXPORT_FILE_TYPE_XML = "XML";
    public static final String EXPORT_FILE_TYPE_HTML = "HTML";

    /**
     * Each successful lookup in createBatchJobRunner overwrites this from the query's template, so
     * a value set beforehand does not survive that call.
     */
    private String batchJobRunnerClassName;

    //With null the validation runs as the current caller
    private GUID runAsID = null;

    // The locale definition to be used during execution. Null will use defaults
    private String localeLanguage = null;
    /**
     * Country and variant are used only when localeLanguage is set.
     */
    private String localeCountry = null;
    private String localeVariant = null;
    /**
     * Stored only; retrieveLocale builds the locale from the three locale fields and does not read
     * it.
     */
    private String timeZone=null;
    
	private GUID queryID;
	private String queryName;
	private String principalName;
	private String url;
	/**
	 * Notification output defaults to HTML unless another export type is set.
	 */
	private String notificationFormat=EXPORT_FILE_TYPE_HTML;
	/**
	 * Stored and returned by reference, so changes a caller makes to the array show in this job.
	 */
	private ParameterValue params[];
	
	
	
	public ReportDTO() {
		super();
		// The category is fixed to REPORT through the superclass, because this class's own
		// setCategory ignores its argument.
		super.setCategory("REPORT");
	} // constructor
	public String getNotificationFormat() {
		return notificationFormat;
	}

	public void setNotificationFormat(String notificationFormat) {
		this.notificationFormat = notificationFormat;
	}

    /**
     * @return Returns the timeZone.
     */
    public String getTimeZone() {
        return timeZone;
    }
    /**
     * @param timeZone The timeZone to set.
     */
    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }


	/**
	 * Deliberately a no-op so the category set in the constructor cannot be changed.
	 */
	public void setCategory(String category){}
	/**
     * The function used to create and validate an instance of the batch job runner.
     * @param validate set true for a full validate of the job or false to just create
     * @return a BatchJobRunner instance
     */
    public BatchJobRunner createBatchJobRunner(boolean validate)
    throws com.rsa.common.InsufficientPrivilegeException,com.rsa.common.InvalidArgumentException {
        //Lookup report query to fill out the BatchJobRunnerClassName
        ReportAdministration admin = (ReportAdministration)ComponentUtils.getBean("ReportAdministration");
        ReportQuery query;
        try {
            // The runner class name is always refreshed from the query's template, replacing any
            // value set earlier; any failure other than a privilege error becomes a
            // SystemException.
            query = admin.lookupReportQuery(queryID, retrieveLocale());
            // If either lookup returns null, the resulting NullPointerException is wrapped in a
            // SystemException by the catch below.
            ReportTemplate template = admin.lookupReportTemplate(query.getTemplateID(), retrieveLocale());
            this.setBatchJobRunnerClassName(template.getReportClass());
        } catch (com.rsa.common.InsufficientPrivilegeException ie) {
            // Must stay ahead of the Exception catch, which would otherwise wrap the privilege
            // error in a SystemException.
            throw ie;
        } catch (Exception e) {
            throw new SystemException(e);
        }
        // A registered runner instance is preferred; a new instance is made by reflection only
        // when none is registered for the class name.
        BatchJobRunner runner = ((ReportExtensionManager)admin).getReportInstanceByName(getBatchJobRunnerClassName());
    
        try {
        	
        	// The named class needs a public no-argument constructor and must implement
        	// BatchJobRunner; a missing class or failed cast becomes a SystemException.
        	if (runner == null) {
	            // no registered instance, so load and instantiate the class
	            runner = (BatchJobRunner) Class.forName(
	                retrieveBatchJobRunnerClassName(), true,
	                Thread.currentThread().getContextClassLoader()).newInstance();
        	}
        	
            // The runner must be bound to this job before validate is called.
            runner.setBatchJob(this);
            // A final copy is needed because runner is reassigned above and so cannot be captured
            // by the anonymous class.
            final BatchJobRunner fRunner = runner;
            if (validate) {
                if (runAsID == null) 
                	// run as current thread
                    runner.validate();
                else {
                	// run the validation as another RSAPrincipal
                    Subject sub = SecurityContext.getSubject(new RSAPrincipal(getPrincipalUid(), runAsID, null, null));
                    // Validation runs inside a subject built from runAsID so its privilege checks
                    // apply to that principal.
                    SecurityContext.doAs(sub, new PrivilegedExceptionAction<Object>() {
                        @Override
						public Object run() throws Exception {
                            fRunner.validate();
                            return null;
                        } // run
                    }); // doAs
                } // runAsID null else
            } // validate TRUE
            return runner;
        } catch (InsufficientPrivilegeException ipe) {
            // These rethrows, with the LicenseException one, must stay ahead of the Exception
            // catch so they reach the caller unwrapped.
            throw ipe;
        } catch (InvalidArgumentException iae) {
            throw iae;
        } catch (LicenseException le) {
            // not checked exception
            throw le;
        } catch (Exception e) {
            // Any other failure, including class loading, instantiation and errors from doAs, is
            // wrapped in a SystemException.
            throw new SystemException(e);
        }
    } // createBatchJobRunner


    /**
     * Returns the BatchJobRunner's class name.
     * @return String with the batch job runner class name, this class must implement the <code>BatchJobRunner</code> interface.
     */
    public String retrieveBatchJobRunnerClassName() {
        return batchJobRunnerClassName;
    }

	/**
	 * @return Returns the batchJobRunnerClassName.
	 */
	public String getBatchJobRunnerClassName() {
		return batchJobRunnerClassName;
	}
	/**
	 * @param batchJobRunnerClassName The batchJobRunnerClassName to set.
	 */
	public void setBatchJobRunnerClassName(String batchJobRunnerClassName) {
		this.batchJobRunnerClassName = batchJobRunnerClassName;
	}
	/**
	 * @return Returns the queryID.
	 */
	public GUID getQueryID() {
		return queryID;
	}
	/**
	 * @param queryID The queryID to set.
	 */
	public void setQueryID(GUID queryID) {
		this.queryID = queryID;
	}
	/**
	 * @return Returns the url for the reporting interface.
	 */
	public String getUrl() {
		return url;
	}
	/**
	 * @param url The url for the reporting interface.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the array of ParameterValue objects
	 */
	public ParameterValue[] getParams() {
		return params;
	}

	/**
	 * @param params  the array of ParameterValue objects
	 */
	public void setParams(ParameterValue[] params) {
		this.params = params;
	}	
	
	/**
	 * Throws NullPointerException if queryID has not been set.
	 */
	public String retrieveKey1() {
		return getQueryID().getId();
	} 
	
	/**
	 * Key 2 is the query name and key 3 the principal name; both are null until set.
	 */
	public String retrieveKey2() {
		return getQueryName();
	} 
	
	public String retrieveKey3() {
		return getPrincipalName(); 
	}
	/**
	 * @return Returns the localeLanguage.
	 */
	public String getLocaleLanguage() {
		return localeLanguage;
	}
	/**
	 * @param localeLanguage The localeLanguage to set.
	 */
	public void setLocaleLanguage(String localeLanguage) {
		this.localeLanguage = localeLanguage;
	}
	/**
	 * @return Returns the localeCountry.
	 */
	public String getLocaleCountry() {
		return localeCountry;
	}
	/**
	 * @param localeCountry The localeCountry to set.
	 */
	public void setLocaleCountry(String localeCountry) {
		this.localeCountry = localeCountry;
	}
	/**
	 * @return Returns the localeVariant.
	 */
	public String getLocaleVariant() {
		return localeVariant;
	}
	/**
	 * @param localeVariant The localeVariant to set.
	 */
	public void setLocaleVariant(String localeVariant) {
		this.localeVariant = localeVariant;
	}
	/**
	 * @return Returns the queryName.
	 */
	public String getQueryName() {
		return queryName;
	}
	/**
	 * @param queryName The queryName to set.
	 */
	public void setQueryName(String queryName) {
		this.queryName = queryName;
	}
	/**
	 * @return Returns the principalName.
	 */
	public String getPrincipalName() {
		return principalName;
	}
	/**
	 * @param principalName The principalName to set.
	 */
	public void setPrincipalName(String principalName) {
		this.principalName = principalName;
	}
    /**
     * @return the locale
     */
    public Locale retrieveLocale() {
        // Without a language the JVM default locale is used; country and variant are ignored in
        // that case.
        if (localeLanguage == null) return Locale.getDefault();
        // For example language "en", country "US" and no variant gives new Locale("en", "US", "");
        // a null country or variant becomes "".
        return new Locale(localeLanguage, localeCountry == null ? "" : localeCountry, localeVariant == null ? "" : localeVariant);
    }
    
    /**
     * Returns the security principal that should run/simulate the job, this is used in the createBatchJobRunner
     * @return the principal GUID
     */
    public GUID getRunAsID() {
        return runAsID;
    }
    
    public void setRunAsID(GUID runAsID) {
        this.runAsID = runAsID;
    }
	/* (non-Javadoc)
	 * @see com.rsa.batchjob.common.BatchJob#getInstanceRestriction()
	 */
	@Override
	public InstanceRestriction getInstanceRestriction() {
        // Runs of this job are restricted to the primary instance.
        return BatchJob.InstanceRestriction.ALLOW_ON_PRIMARY_ONLY;
	}
    
      
    
} // ReportDTO
