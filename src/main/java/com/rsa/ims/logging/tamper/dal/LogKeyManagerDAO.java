/*
 * Declares data-store operations for signing keys: adding and removing them, querying them by
 * node, category, serial range and time range, and reading or storing the last serial and times
 * per log type and node. Most methods declare both privilege and data-store exceptions;
 * getLastLogEntryTime declares only the data-store one, and getLogScanTime declares none.
 */
package com.rsa.ims.logging.tamper.dal;

import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.logging.LogType;
import com.rsa.ims.logging.tamper.SigningKey;

import java.util.Date;

/**
 * Interface to access log signing key information.
 */
public interface LogKeyManagerDAO
{
	final static String SPRING_ID = "LogKeyManager";

	void addSigningKey(SigningKey key) throws InsufficientPrivilegeException, UnexpectedDataStoreException;
	void removeSigningKey(SigningKey key) throws InsufficientPrivilegeException, UnexpectedDataStoreException;
	SigningKey[] getSigningKeys(String nodeIp, int category, long startSerial, long endSerial, Date startTime, Date endTime)
			throws InsufficientPrivilegeException, UnexpectedDataStoreException;
	long getLastSerial(LogType type, String nodeIp, boolean isLockRequired)
			throws InsufficientPrivilegeException, UnexpectedDataStoreException;
	long getLastLogEntryTime(LogType type, String nodeIp) throws UnexpectedDataStoreException;
	void setLastSerial(SigningKey key) throws InsufficientPrivilegeException, UnexpectedDataStoreException;
	long getLogScanTime();
}
