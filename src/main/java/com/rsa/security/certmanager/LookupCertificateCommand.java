/*
 * Fetches one certificate with its metadata by typed GUID through the CertManager bean and exposes
 * it as a CertificateSearchResultDTO. The caller sets guid and runs execute; performExecute parses
 * the GUID, calls lookupAndReturnMetadata, converts the result with Converter and stores it in
 * certificate for getCertificate. Parsing and service failures become command-layer exceptions.
 */
package com.rsa.security.certmanager;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.security.certmanager.CertificateManager;
import com.rsa.ims.security.certmanager.CertificateSearchResult;

import java.security.cert.CertificateException;

public class LookupCertificateCommand extends TargetableCommand {
  private static final long serialVersionUID = 5200119582123611667L;

  private CertificateSearchResultDTO certificate;
  /**
   * Empty string on a fresh instance; reset sets it to null instead.
   */
  private String guid = "";

  public LookupCertificateCommand() {
  }

  public LookupCertificateCommand(String guid) {
    this.guid = guid;
  }

  /**
   * Delegates to the superclass; the override adds InvalidCertificateException to the declared
   * exceptions, since a lookup can fail to encode the stored certificate.
   */
  @Override
  public void execute() throws InsufficientPrivilegeException, InvalidArgumentException,
    InvalidCertificateException, CommandException, SystemException {
    super.execute();
  }

  @Override
  public void execute(CommandTarget cmdTarget) throws InsufficientPrivilegeException,
    InvalidArgumentException, InvalidCertificateException, CommandException, SystemException {
    super.execute(cmdTarget);
  }

  @Override
  protected void performExecute() throws CommandException, SystemException {
    CertificateManager certManager = (CertificateManager) ComponentUtils.getBean("CertManager");

    try {
      CertificateSearchResult result = certManager.lookupAndReturnMetadata(GUID.parse(guid));
      // Stored only after both the lookup and the conversion succeed, so on any exception the
      // field keeps its earlier value.
      this.certificate = Converter.convert(result);
    } catch (GUID.UnknownGUIDTypeException e) {
      throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
    } catch (com.rsa.common.InvalidArgumentException e) {
      throw new InvalidArgumentException(e);
    } catch (com.rsa.common.InsufficientPrivilegeException e) {
      throw new InsufficientPrivilegeException(e);
    } catch (DataNotFoundException e) {
      throw new com.rsa.command.exception.DataNotFoundException(e);
    } catch (CertificateException e) {
      throw new InvalidCertificateException(e.getMessage(), "CERT_ENCODING_FAILURE");
    }
  }

  public void reset() {
    this.certificate = null;
    this.guid = null;
  }

  /**
   * Reports a fixed command category value.
   */
  @Override
  protected byte getCmdCategory() {
    return 66;
  }

  public CertificateSearchResultDTO getCertificate() {
    return certificate;
  }

  public void setCertificate(CertificateSearchResultDTO certificate) {
    this.certificate = certificate;
  }

  public String getGuid() {
    return guid;
  }

  public void setGuid(String guid) {
    this.guid = guid;
  }
}
