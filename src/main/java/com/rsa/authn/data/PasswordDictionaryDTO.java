package com.rsa.authn.data;

import com.rsa.batchjob.common.BatchJob;
import com.rsa.common.GUID;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Batch job DTO for importing or exporting a password dictionary.
 */
public class PasswordDictionaryDTO extends BatchJob {

    /**
     * Serial Version ID.
     */
    private static final long serialVersionUID = -7296957962560386402L;

    /**
     * The batchjob runner class name.
     */
    private static final String JOB_RUNNER_CLASS_NAME = "PasswordDictionaryJobRunner";

    /**
     * Action is to import.
     */
    public static final int IMPORT = 1;

    /**
     * Action is to export.
     */
    public static final int EXPORT = 2;

    /**
     * Std name of all password dictionary batch jobs.
     */
    public static final String PASSWORD_DICTIONARY_JOB_NAME = "Password Dictionary Job";

    /**
     * The dictionary GUID.
     */
    private String guid;

    /**
     * Not read or written by any method of this class.
     */
    @Deprecated
    private GUID runAsID = null;

    /**
     * The path to the import or export file.
     */
    @Deprecated
    private String filePath = null;

    /**
     * The action we are performing.
     */
    private int action;

    /**
     * Content of the file to upload.
     */
    private byte[] passwordDictionaryContent = null;

    /**
     * A note regarding the import/export.
     */
    private String note = null;

    /**
     * Name of the dictionary.
     */
    private String dictionaryName = null;

    /**
     * Default constructor.
     */
    public PasswordDictionaryDTO() {
        // Category and name are set through super, which passes over this class's setName that
        // ignores changes.
        super.setCategory("Background Command");
        super.setName(PASSWORD_DICTIONARY_JOB_NAME);
    }

    /**
     * Restores the fixed job category and name after deserialization.
     *
     * @param in the stream to read from.
     * @throws IOException if cannot read.
     * @throws ClassNotFoundException if cannot deserialize.
     */
    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Reads the fields first, then puts back the fixed category and name, so whatever came
        // from the stream is replaced.
        in.defaultReadObject();
        // Set after defaultReadObject so it overwrites the value read from the stream.
        super.setCategory("Background Command");
        super.setName(PASSWORD_DICTIONARY_JOB_NAME);

    }

    /**
     * Overridden to do nothing, so callers cannot rename the job; only super.setName here sets the
     * name.
     */
    @Override
    public void setName(final String name) {
        // The job name is fixed; changes are ignored.
    }

    /**
     * Getter for guid.
     *
     * @return the guid
     */
    public String getGuid() {
        return guid;
    }

    /**
     * Setter for guid.
     *
     * @param newGuid the guid to set
     */
    public void setGuid(final String newGuid) {
        this.guid = newGuid;
    }

    /**
     * Getter for name.
     *
     * @return the name
     */
    public String getDictionaryName() {
        return dictionaryName;
    }

    /**
     * Setter for dictionary name.
     *
     * @param dictionaryName the name to set
     */
    public void setDictionaryName(final String dictionaryName) {
        this.dictionaryName = dictionaryName;
    }

    /**
     * Getter for action.
     *
     * @return the action
     */
    public int getAction() {
        return action;
    }

    /**
     * Setter for action.
     *
     * @param action the action to set
     */
    public void setAction(final int action) {
        // Any int is stored; IMPORT is 1 and EXPORT is 2.
        this.action = action;
    }

    @Override
    public String retrieveBatchJobRunnerClassName() {
        // Returns a simple class name, not a fully qualified one.
        return JOB_RUNNER_CLASS_NAME;

    }

    /**
     * Getter for passwordDictionaryContent.
     *
     * @return the passwordDictionaryContent
     */
    public byte[] getPasswordDictionaryContent() {
        return passwordDictionaryContent;
    }

    /**
     * Setter for passwordDictionaryContent.
     *
     * @param passwordDictionaryContent the passwordDictionaryContent to set
     */
    public void setPasswordDictionaryContent(final byte[] passwordDictionaryContent) {
        // The byte array is kept by reference, not copied.
        this.passwordDictionaryContent = passwordDictionaryContent;
    }

    /**
     * Getter for note.
     *
     * @return the note
     */
    public String getNote() {
        return note;
    }

    /**
     * Setter for note.
     *
     * @param note the note to set
     */
    public void setNote(final String note) {
        this.note = note;
    }

    @Override
    public BatchJob.InstanceRestriction getInstanceRestriction() {
        // Jobs of this type run only on the primary instance.
        return BatchJob.InstanceRestriction.ALLOW_ON_PRIMARY_ONLY;
    }
}
