/*
 * Reads and writes the STS configuration row of an instance in the IMS_STS_CONFIG table through
 * JDBC. update builds its UPDATE statement from only the set fields of the given configuration,
 * calls lookup first to read the stored signing chain, and moves the replaced end certificate into
 * the old-certificates column. Both methods take a connection from the inherited helpers and
 * release statement and connection in finally blocks. The signing certificate is stored as a
 * Base64 end certificate and the old ones as a Base64 CertPath, and both are rebuilt into chains
 * through the injected CertificateManager.
 */
package com.rsa.riat.authn.dal.sql;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.InvalidCertificateException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.dal.sql.GenericAccessSQL;
import com.rsa.ims.common.Base64;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.security.certmanager.CertificateManager;
import com.rsa.riat.authn.STSConfiguration;
import com.rsa.riat.authn.SignatureAlgorithm;
import com.rsa.riat.authn.dal.STSConfigurationAccess;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.CertPath;
import java.security.cert.CertPathBuilderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * SQL implementation of the <code>STSConfigurationAccess</code> interface. Stores customer certificate details used by STS Service to sign
 * security tokens in the database.
 */
public class STSConfigurationAccessSQL extends GenericAccessSQL implements STSConfigurationAccess {

	/**
	 * Injected through setCertificateManager; update uses it to validate and add a new chain, and
	 * lookup uses it to rebuild full chains from stored end certificates.
	 */
	private CertificateManager certificateManager;
		
	/**
	 * Column names of IMS_STS_CONFIG, shared by the SELECT in lookup and the UPDATE built in
	 * update.
	 */
	private static final String ID = "ID";
	private static final String INSTANCE_ID = "INSTANCE_ID";
	private static final String ROW_VERSION = "ROW_VERSION";
	private static final String ISSUER = "ISSUER";
	private static final String TOLERANCE_FACTOR = "TOLERANCE_FACTOR";
	private static final String SIGNATURE_ALGO = "SIGNATURE_ALGO";
	private static final String SIGNING_KEY = "SIGNING_KEY";
	private static final String SIGNING_CERTIFICATE = "SIGNING_CERTIFICATE";
	private static final String OLD_SIGNING_CERTIFICATES = "OLD_SIGNING_CERTIFICATES";
	
	/**
	 * Certificate type passed to CertificateFactory.getInstance when encoding and decoding stored
	 * certificates.
	 */
	private static final String DEFAULT_CERTIFICATE_TYPE = "X509";

	/**
	 * Optimistic update: the statement matches ID, current row version and instance ID and writes
	 * row version plus one, so a stale row version updates no row and raises
	 * ConcurrentUpdateException.
	 */
	public void update(STSConfiguration stsConfigurationDTO) throws UnexpectedDataStoreException,
	InvalidArgumentException, ConcurrentUpdateException, InsufficientPrivilegeException, InvalidCertificateException {
		Connection conn = getConnection();
		PreparedStatement stmt = null;
		try {
			// The SET clause grows in the same order as the parameters are bound below; both
			// sequences of conditions must stay in step or values are bound to the wrong columns.
			StringBuilder updateSql = new StringBuilder("UPDATE IMS_STS_CONFIG SET ROW_VERSION =?");
			String issuerURI = stsConfigurationDTO.getIssuer();
			if (null != issuerURI) {
				updateSql.append(" ," + ISSUER + " =?");
			}
			long toleranceFactor = stsConfigurationDTO.getToleranceFactor();
			// A tolerance factor of 0 leaves the stored value unchanged, so 0 cannot be written
			// through this method.
			if (0L != toleranceFactor) {
				updateSql.append(" ," + TOLERANCE_FACTOR + " =?");
			}
			
			String encryptedSigningPrivateKey = stsConfigurationDTO.getEncryptedSigningPrivateKey();
			if (null != encryptedSigningPrivateKey) {
				updateSql.append(" ," + SIGNING_KEY + " =?");
			}
			Certificate[] signingCertificateChain = stsConfigurationDTO.getSigningCertificateChain();
			if (null != signingCertificateChain) {
				updateSql.append(" ," + SIGNING_CERTIFICATE + " =?");
			}
			// A null SignatureAlgorithm, or one whose getAlgo returns null, leaves the column
			// unchanged.
			String signatureAlgorithm = null;
			if(stsConfigurationDTO.getSigAlg() != null){
				signatureAlgorithm = stsConfigurationDTO.getSigAlg().getAlgo();
				if(null != signatureAlgorithm){
					updateSql.append(" ," + SIGNATURE_ALGO + " =?");
				}
			}
			
			// Reads the current row before writing; a missing row raises DataNotFoundException,
			// which is wrapped below as UnexpectedDataStoreException.
			STSConfiguration oldStsConfigurationDTO = lookup(new IMSGUID(stsConfigurationDTO.getInstanceId()));
			Certificate[] oldCertificateSigningChain = oldStsConfigurationDTO.getSigningCertificateChain();
			
			// The old-certificates column is rewritten only when a new chain is given and a
			// non-empty chain is already stored.
			if(null != signingCertificateChain && null != oldCertificateSigningChain && 0 != oldCertificateSigningChain.length){
				updateSql.append(" ," + OLD_SIGNING_CERTIFICATES + " =?");
			}
			
			updateSql.append(" WHERE " + ID + " =? AND " + ROW_VERSION + " =? AND " + INSTANCE_ID + "=?");

			stmt = conn.prepareStatement(updateSql.toString());

			int parameterIndex = 1;
			// New row version; for example a configuration read at version 4 writes 5 and matches
			// WHERE ROW_VERSION = 4.
			stmt.setInt(parameterIndex++, (1 + (int) stsConfigurationDTO.getRowVersion()));
			if(null != issuerURI){
				stmt.setString(parameterIndex++, issuerURI);
			}
			if(0L != toleranceFactor){
				stmt.setLong(parameterIndex++, toleranceFactor);
			}
			if(null != encryptedSigningPrivateKey){
				stmt.setString(parameterIndex++, encryptedSigningPrivateKey);
			}
			if(null != signingCertificateChain){
				// Null entries in the given chain are dropped; the first non-null entry becomes
				// the stored end certificate.
				List<X509Certificate> certList = new ArrayList<>();
				for(int index=0; index < signingCertificateChain.length; index++){
					if(null != signingCertificateChain[index]){
						certList.add((X509Certificate)signingCertificateChain[index]);
					}
				}
				// The chain is validated and added before the row is written; a
				// GeneralSecurityException or DuplicateDataException raised in this try block
				// becomes InvalidArgumentException below.
				certificateManager.trustedValidateAndAddCertChain(certList);
				// Only the end certificate is stored; lookup rebuilds the rest of the chain
				// through the certificate manager.
				stmt.setString(parameterIndex++, Base64.encode(certList.get(0).getEncoded()));
			}
			if(null != signatureAlgorithm){
				stmt.setString(parameterIndex++, signatureAlgorithm);
			}
			
			// keep the replaced signing certificate and the earlier old ones, without duplicating it
			if(null != signingCertificateChain && null != oldCertificateSigningChain && 0 != oldCertificateSigningChain.length){
				// The stored end certificate goes first, then the first certificate of each stored
				// old chain that differs from it; for example stored end certificate A with old
				// chains starting B and A gives the list A, B.
				Certificate oldSigningCertificate = oldCertificateSigningChain[0];
				List<Certificate[]> oldSigningCertificateChain=
						oldStsConfigurationDTO.getOldSTSCertificates();
				List<Certificate>	oldCertList = new ArrayList<>();
				oldCertList.add(oldSigningCertificate);
				if(null != oldSigningCertificateChain && 0 != oldSigningCertificateChain.size()){
					for (Certificate[] certificates : oldSigningCertificateChain) {
						if(!certificates[0].equals(oldSigningCertificate)){
							oldCertList.add(certificates[0]);
						}
					}
				}
				// The list is packed into one CertPath encoding so lookup can split it back into
				// separate certificates with generateCertPath.
				CertificateFactory certificateFactory = CertificateFactory.getInstance(DEFAULT_CERTIFICATE_TYPE);
				CertPath oldCertPath = certificateFactory.generateCertPath(oldCertList);
				stmt.setString(parameterIndex++,Base64.encode(oldCertPath.getEncoded()));
			}
			
			// WHERE parameters are bound last, in the order the WHERE clause was appended.
			stmt.setString(parameterIndex++, stsConfigurationDTO.getGuid());
			stmt.setInt(parameterIndex++, (int) stsConfigurationDTO.getRowVersion());
			stmt.setString(parameterIndex++, stsConfigurationDTO.getInstanceId());

			// No updated row means the row version or IDs no longer match, which is reported as a
			// concurrent change.
			if (stmt.executeUpdate() != 1) {
				logUnexpectedSQLUpdateResult(SystemActionKey.UPDATE_STS_CONFIGURATION, new String[] {});
				throw new ConcurrentUpdateException("Multiple administrators attempting to update data at the same time.",
						"CONCURRENT_UPDATE_ROW_VERSION", new Object[] { "updateSTSConfiguration", stsConfigurationDTO.getGuid() }); //$NON-NLS-1$
			}
		} catch (SQLException e) {
			// The analyzed code decides the exception: 3 is audited and becomes
			// ConcurrentUpdateException, 4 becomes InvalidArgumentException with key
			// DATA_TOO_LONG, and any other code is logged and wrapped.
			switch (errorHelper.analyzeSQLException(e)) {
			case 3:
				AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_STS_CONFIGURATION, Result.FAIL, ReasonKey.CONCURRENT_UPDATE_FKEY, e, new String[] {});
				throw new ConcurrentUpdateException("STS configuration cannot be updated by multiple administrators",
						"CONCURRENT_UPDATE_ROW_VERSION"); //$NON-NLS-1$

			case 4:
				throw new InvalidArgumentException(e.getMessage(), "DATA_TOO_LONG"); //$NON-NLS-1$

			default:
				logUnexpectedSQLException(e, SystemActionKey.UPDATE_STS_CONFIGURATION, new String[] {});
				throw new UnexpectedDataStoreException(e);
			}
		}catch(GeneralSecurityException e){
			throw new InvalidArgumentException("Invalid Certificate in certificate chain: " + e.getMessage(), "INVALID_ARGUMENT"); //$NON-NLS-1$
		}catch (DuplicateDataException e) {
			throw new InvalidArgumentException("Invalid Certificate in certificate chain: " + e.getMessage(), "INVALID_ARGUMENT"); //$NON-NLS-1$
		} catch (DataNotFoundException e) {
			// A DataNotFoundException, such as the one lookup raises when the instance has no row,
			// is reported as a data store error.
			throw new UnexpectedDataStoreException(e);
		}finally {
			releaseStatement(stmt);
			releaseConnection(conn);
		}
	}

	/**
	 * Builds the configuration from the row matching the instance ID, rebuilding the signing chain
	 * and each old certificate chain; throws DataNotFoundException when no row exists.
	 */
	public STSConfiguration lookup(GUID instanceID) throws DataNotFoundException, UnexpectedDataStoreException,
	InsufficientPrivilegeException {
		Connection conn = getConnection();
		PreparedStatement stmt = null;
		STSConfiguration stsConfigurationDTO=new STSConfiguration();
		ResultSet rs = null;

		try {
		
			stmt = conn
					.prepareStatement("SELECT " + ID + ", " + INSTANCE_ID + ", " + ROW_VERSION + ", "+ ISSUER +", "+ TOLERANCE_FACTOR +", "+ SIGNING_KEY +", "+ SIGNING_CERTIFICATE +", "+ SIGNATURE_ALGO +" ,"+OLD_SIGNING_CERTIFICATES+" FROM IMS_STS_CONFIG WHERE "+INSTANCE_ID+" = ?"); 				

			stmt.setString(1, instanceID.getId());
			// Only the first matching row is read if several share the instance ID.
			stmt.setMaxRows(1);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new DataNotFoundException("STS Configuration Data not found", "DATA_NOT_FOUND_1"); //$NON-NLS-1$
			}
			stsConfigurationDTO.setGuid(rs.getString(ID));
			stsConfigurationDTO.setInstanceId(rs.getString(INSTANCE_ID));
			// The row version read here is what a later update matches on.
			stsConfigurationDTO.setRowVersion(rs.getInt(ROW_VERSION));
			stsConfigurationDTO.setIssuer(rs.getString(ISSUER));
			stsConfigurationDTO.setToleranceFactor(rs.getLong(TOLERANCE_FACTOR));
			String sigAlg = rs.getString(SIGNATURE_ALGO);
			stsConfigurationDTO.setSigAlg(SignatureAlgorithm.findByAlgo(sigAlg));
			String encryptedSigningPrivateKey = rs.getString(SIGNING_KEY);
			// A null or empty key leaves the configuration field unset.
			if(null != encryptedSigningPrivateKey && 0 != encryptedSigningPrivateKey.length()){
				stsConfigurationDTO.setEncryptedSigningPrivateKey(encryptedSigningPrivateKey);
			}
			String signingCertificateStr = rs.getString(SIGNING_CERTIFICATE);
			if(null != signingCertificateStr && 0 != signingCertificateStr.length()){
				// The column holds only the Base64 end certificate written by update.
				byte[] bytes = Base64.decode(signingCertificateStr);
				CertificateFactory certificateFactory = CertificateFactory.getInstance(DEFAULT_CERTIFICATE_TYPE);
				X509Certificate endCertificate = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(bytes));
				List<X509Certificate> certificates;
				try {
					certificates = new ArrayList<>();
					certificates.add(endCertificate);
					// The certificate manager extends the end certificate to a partial or complete
					// chain; an empty result falls back to the end certificate alone.
					certificates = certificateManager.trustedValidatePartialOrCompleteChain(certificates);
					if (0 == certificates.size()) {
						certificates.add(endCertificate);
					}
				} catch (CertPathBuilderException e) {
					certificates = new ArrayList<>();
				} 
				Certificate[] certificateArray = new Certificate[certificates.size()];
				certificates.toArray(certificateArray);
				stsConfigurationDTO.setSigningCertificateChain(certificateArray);
			}
			String oldStsCertificates=rs.getString(OLD_SIGNING_CERTIFICATES);
			List<Certificate[]> oldCertificateList=new ArrayList<Certificate[]>();
			// The column holds the CertPath of end certificates written by update; each is rebuilt
			// into its own chain.
			if(null != oldStsCertificates){
				byte[] bytes = Base64.decode(oldStsCertificates);
				CertificateFactory certificateFactory = CertificateFactory.getInstance(DEFAULT_CERTIFICATE_TYPE);
				CertPath certPath = certificateFactory.generateCertPath(new ByteArrayInputStream(bytes));
				List<? extends Certificate> oldSTSCertificates = certPath.getCertificates();
				for(Certificate certificate: oldSTSCertificates){
					try {
						List<X509Certificate> certificates = new ArrayList<>();
						certificates.add((X509Certificate)certificate);
						certificates = certificateManager.trustedValidatePartialOrCompleteChain(certificates);
						if (0 == certificates.size()) {
							certificates.add((X509Certificate)certificate);
						}
						Certificate[] certificateArray = new Certificate[certificates.size()];
						certificates.toArray(certificateArray);
						oldCertificateList.add(certificateArray);
					}catch (GeneralSecurityException e) {
						// certificates whose chain cannot be validated are skipped
					}
				}
			}
			// Set even when the column is null, so the configuration receives an empty list in
			// that case.
			stsConfigurationDTO.setOldSTSCertificates(oldCertificateList);
		} catch (SQLException e) {
			logUnexpectedSQLException(e, SystemActionKey.READ_STS_CONFIGURATION, new String[] {});
			throw new UnexpectedDataStoreException(e);
		}
		catch (IOException e) {
			// IOException, GeneralSecurityException and InvalidArgumentException from decoding
			// stored data are all wrapped as UnexpectedDataStoreException.
			throw new UnexpectedDataStoreException(e);
		} catch (GeneralSecurityException e) {
			throw new UnexpectedDataStoreException(e);
		}
		catch (InvalidArgumentException e) {
			throw new UnexpectedDataStoreException(e);
		} finally {
			releaseResultSet(rs);
			releaseStatement(stmt);
			releaseConnection(conn);
		}
		return stsConfigurationDTO;
	}

	/**
	 * Must be called before update stores a chain or lookup reads a stored certificate, since both
	 * call methods on this field.
	 */
	public void setCertificateManager(CertificateManager certificateManager) {
		this.certificateManager = certificateManager;
	}

}
