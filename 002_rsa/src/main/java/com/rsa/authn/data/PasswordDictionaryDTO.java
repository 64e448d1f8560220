/*
 * Carries a password dictionary as a batch job: its guid, name, raw byte content, an action code
 * and a run-as identity. createBatchJobRunner loads the runner class named by
 * retrieveBatchJobRunnerClassName and binds it to this object. It then writes any content to a new
 * temp directory, which sets getFilePath. When asked, it validates the runner under a Subject
 * built for the run-as identity. Equality rests on guid and name only.
 */
package com.rsa.authn.data;

import com.rsa.batchjob.common.BatchJob;
import com.rsa.batchjob.common.BatchJobRunner;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Password Dictionary management object.
 */

public class PasswordDictionaryDTO extends BatchJob implements Serializable {

  static final long serialVersionUID = -7296957962560386402L;
  /**
   * Seed and multiplier for HashCodeBuilder, which requires both to be odd and non-zero; both
   * values here are odd.
   */
  private static final int HASH = 1901692589;
  private static final int MULTIPLIER = 1912974587;

  private String guid;
  private String name;

  /**
   * Loaded by name through the thread's context class loader in createBatchJobRunner, so a class
   * with this name and a public no-argument constructor must be reachable there.
   */
  private static String JOB_RUNNER_CLASS_NAME = "com.rsa.ims.authn.PasswordDictionaryJobRunner";
  public static int IMPORT = 1;
  public static int EXPORT = 2;
  private GUID runAsID = null;
  /**
   * Path of the temp directory last written by savePwdDictionary; stays null while no non-empty
   * content has been saved.
   */
  private String filePath = null;
  /**
   * Every save writes this name inside its own new directory under the temp directory.
   */
  public static final String PWD_DICT_FILE_NAME = "PasswordDictionary.txt";

  private int action;
  private byte[] passwordDictionaryContent = null;
  private String note = null;

  public String getGuid() {
    return guid;
  }

  public void setGuid(String guid) {
    this.guid = guid;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void setName(String name) {
    this.name = name;
  }

  @Override
  public boolean equals(Object aObj) {
    if (!(aObj instanceof PasswordDictionaryDTO))
      return false;

    PasswordDictionaryDTO obj = (PasswordDictionaryDTO)aObj;
    // EqualsBuilder compares guid and name null-safely; the instanceof check has already returned
    // false for null or other types.
    return new EqualsBuilder().append(this.guid, obj.guid).append(this.name, obj.name).isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder(HASH, MULTIPLIER).appendSuper(super.hashCode()).append(guid).append(name).toHashCode();
  }

  @Override
  public BatchJobRunner createBatchJobRunner(boolean bValidate) throws InsufficientPrivilegeException {
    BatchJobRunner batchJobRunner = null;

    try {
      this.setCategory("PASSWORD_DICTIONARY");

      // create job runner
      Class defined = Class.forName(this.retrieveBatchJobRunnerClassName(), true, Thread.currentThread()
          .getContextClassLoader());
      // newInstance needs a public no-argument constructor; any reflection failure falls to the
      // generic catch and surfaces as SystemException.
      batchJobRunner = (BatchJobRunner)defined.newInstance();
      batchJobRunner.setBatchJob(this);

      final BatchJobRunner finalRunner = batchJobRunner;

      // Runs before validation, so the dictionary file and filePath already exist when validate is
      // called; a write failure ends the method before any validation.
      savePwdDictionary();

      // validate password dictionary
      if (bValidate) {
        Subject runAsSubject = null;

        // The Subject is built from the principal uid and runAsID, with the last two principal
        // arguments left null.
        runAsSubject = SecurityContext.getSubject(new RSAPrincipal(getPrincipalUid(), runAsID, null, null));

        SecurityContext.doAs(runAsSubject, new PrivilegedExceptionAction<Object>() {

          public Object run() throws Exception {
            // validate password dictionary
            finalRunner.validate();
            return null;
          }

        });

      }
    }
    catch (InsufficientPrivilegeException ipe) {
      throw ipe;
    }
    catch (Exception e) {
      // Any other checked or runtime failure, including an IOException from saving the file, is
      // wrapped in SystemException.
      throw new SystemException(e);
    }

    return batchJobRunner;
  }

  /**
   * @return the action
   */
  public int getAction() {
    return action;
  }

  /**
   * @param action the action to set
   */
  public void setAction(int action) {
    this.action = action;
  }

  /**
   * @return the batchJobRunnerClassName
   */
  @Override
  public String retrieveBatchJobRunnerClassName() {
    return PasswordDictionaryDTO.JOB_RUNNER_CLASS_NAME;
  }

  public byte[] getPasswordDictionaryContent() {
    return passwordDictionaryContent;
  }

  public void setPasswordDictionaryContent(byte[] passwordDictionaryContent) {
    this.passwordDictionaryContent = passwordDictionaryContent;
  }

  /**
   * Null or empty content writes nothing and leaves filePath as it was.
   */
  private void savePwdDictionary()
      throws Exception {
    // save the pwd file
    if (this.passwordDictionaryContent != null && this.passwordDictionaryContent.length > 0) {
      // createTempFile reserves a unique name, for example pwddict123.tmp; deleting that file and
      // making a directory of the same name gives each save its own folder.
      File dir = File.createTempFile("pwddict", null);
      if (!dir.delete() || !dir.mkdir()) {
        throw new IOException("Unable to create directory " + dir.getPath());
      }
      // Set only after the directory exists; a path from an earlier save is overwritten here.
      filePath = dir.getPath();

      FileOutputStream file = null;

      try {
        file = new FileOutputStream(new File(filePath + File.separator + PWD_DICT_FILE_NAME));

        file.write(this.passwordDictionaryContent);
      }
      finally {
        if (file != null) {
          file.close();
          file.flush();
        }
      }
    }
  }

  public String getFilePath() {
    return filePath;
  }

  public GUID getRunAsID() {
    return runAsID;
  }

  public void setRunAsID(GUID uid) {
    this.runAsID = uid;
  }

  /**
   * @return the note
   */
  public String getNote() {
    return note;
  }

  /**
   * @param note the note to set
   */
  public void setNote(String note) {
    this.note = note;
  }

}
