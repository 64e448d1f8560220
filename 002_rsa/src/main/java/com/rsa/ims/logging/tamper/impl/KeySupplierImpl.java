/*
 * Derives a per-event HMAC-SHA256 key for tamper-evident log signing by chaining SHA-256 digests
 * from a random seed, and keeps signing-key records in the database through LogKeyManagerDAO. The
 * setters configure the bean, init builds the crypto objects and the first key, get serves each
 * event, and destroy records the final serials. Rotation runs run() under
 * SecurityContext.doAsSystem; it replaces the current key and keeps one previous key for events
 * timestamped before the new one starts. The lock serializes access to the serial counter, both
 * keys, the digest and lastLogTime. When the ims.clu property is true, get neither rotates keys
 * nor advances serials.
 */
package com.rsa.ims.logging.tamper.impl;

import com.rsa.common.GUID;
import com.rsa.common.Global;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.common.MapThreadLocal;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.LogType;
import com.rsa.ims.logging.tamper.KeyMaterial;
import com.rsa.ims.logging.tamper.KeySupplier;
import com.rsa.ims.logging.tamper.LogSigningException;
import com.rsa.ims.logging.tamper.SigningKey;
import com.rsa.ims.logging.tamper.dal.LogKeyManagerDAO;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.CryptoFactory;
import com.rsa.ims.security.crypto.DataEnciphermentKey;
import com.rsa.ims.security.keymanager.KeyManager;
import com.rsa.ims.security.keymanager.ManagedKey;
import com.rsa.ims.security.keymanager.utils.KeyManagerUtils;
import com.rsa.ims.security.utils.DatabaseCryptoKey;
import com.rsa.security.SecurityContext;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedAction;
import java.security.SecureRandom;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.beans.factory.DisposableBean;

public final class KeySupplierImpl implements KeySupplier, DisposableBean, PrivilegedAction<Object>
{
	/**
	 * Address of this node; every signing key is stored and looked up by it.
	 */
	private static String NODE_IP;
	private static final GUID INSTANCE_ID;
	/**
	 * True when the ims.clu system property equals "true", ignoring case.
	 */
	private static final boolean CLU;
	// Number of milliseconds from logStart to regard a backwards jump in the system clock as a malicious attempt at
	// modifying
	// a past element of a log, as opposed to a normal occurrence because of someone adjusting the system clock.
	private static final long TAMPER_WINDOW = 60 * 60 * 1000L; // 60 minutes
	
	private TraceLog traceLog = TraceLog.getTraceLogger(KeySupplierImpl.class);
	private long rotationFrequency;
	private DatabaseCryptoKey dck;
	private LogType type;
	/**
	 * Time of the last get call outside CLU mode; while it is zero, run() takes the new key's
	 * start time from the database instead.
	 */
	private long lastLogTime;
	/**
	 * Long.MIN_VALUE marks that no serial has been loaded yet, which run() uses to detect its
	 * first call.
	 */
	private long serial = Long.MIN_VALUE;
	private CryptoFactory cryptoFactory;
	private KeyManager keyManager;
	private MessageDigest md;
	private SecureRandom random;
	private SigningKey signingKey;
	/**
	 * Kept so events whose timestamp falls before the current key's start time can still be
	 * signed; only one generation back is held.
	 */
	private SigningKey previousSigningKey;
	private LogKeyManagerDAO logKeyManager;
	private HMACThreadLocal hmacThreadLocal;
	private boolean signingEnabled;
	
	private Lock lock = new ReentrantLock();
	
	// Set by "destroy" method to indicate that all final signing key information
	// should be propagated to the database on the next "get" call if applicable.
	private boolean shutdown;
	
	/**
	 * Gives each thread its own Mac, since a Mac holds state between init and use and is
	 * reinitialised with a new key for every event.
	 */
	private class HMACThreadLocal extends MapThreadLocal<Mac>
	{
		@Override
		protected Mac initialValue()
		{
			try
			{
				return Mac.getInstance("HmacSHA256");
			}
			catch( NoSuchAlgorithmException e )
			{
				traceLog.log(Level.FATAL, "Unable to construct log signing HMAC key", e);
				throw new LogSigningException(e);
			}
		}
	}
	
	static
	{
		NODE_IP = Global.NODE_IP;
		String clu = System.getProperty("ims.clu");
		INSTANCE_ID = HomeInstanceID.get();
		CLU = "true".equalsIgnoreCase(clu);
		try
		{
			// Initialize this class with the IP Address of the server the application resides on
			if( Global.NODE_IP == null )
			{
				// Falls back to the local host address; any failure aborts class initialisation,
				// so the class cannot be used without a node identity.
				NODE_IP = java.net.InetAddress.getLocalHost().getHostAddress();
			}
		}
		catch( Exception e )
		{
			throw new RuntimeException("Unable to establish server identity for auditing", e);
		}
	}
	
	public void setType(int typeOrdinal)
	{
		// Picks the LogType whose ordinal matches; an unknown ordinal leaves type unchanged.
		for( LogType type : LogType.values() )
		{
			if( type.ordinal() == typeOrdinal )
			{
				this.type = type;
				break;
			}
		}
	}
	
	public void setKeyManager(KeyManager keyManager)
	{
		this.keyManager = keyManager;
	}
	
	public void setLogKeyManager(LogKeyManagerDAO logKeyManager)
	{
		this.logKeyManager = logKeyManager;
	}
	
	public void setRotationFrequency(long rotationFrequency)
	{
		// Converts minutes to milliseconds, e.g. 60 becomes 3,600,000.
		this.rotationFrequency = rotationFrequency * 60000;
	}
	
	public void setSigningEnabled(boolean signingEnabled)
	{
		this.signingEnabled = signingEnabled;
	}
	
	public void init() throws CryptoException, NoSuchAlgorithmException, UnknownHostException
	{
		if( traceLog.isEnabled(Level.VERBOSE) )
		{
			traceLog.log(Level.VERBOSE, "Initializing key supplier of type: " + type);
		}
		
		if( !signingEnabled )
		{
			if( traceLog.isEnabled(Level.VERBOSE) )
			{
				traceLog.log(Level.VERBOSE, "Log signing is not enabled for: " + type);
			}
			return;
		}
		
		cryptoFactory = CryptoFactory.getInstance();
		random = cryptoFactory.getSecureRandom();
		shutdown = false;
		
		md = MessageDigest.getInstance("SHA-256");
		
		hmacThreadLocal = new HMACThreadLocal();
		
		ManagedKey key = KeyManagerUtils.getKey("com.ims.configuration", null, keyManager,
		        DataEnciphermentKey.class.getName());
		DataEnciphermentKey dek = cryptoFactory.constructDataEnciphermentKey(key.getKey());
		dck = new DatabaseCryptoKey(dek, dek);
		
		// A zero or negative frequency is replaced so the modulo arithmetic in get never divides
		// by zero.
		if( rotationFrequency < 1 )
		{
			// Default to one day
			rotationFrequency = 86400000L;
		}
		
		if( traceLog.isEnabled(Level.VERBOSE) )
		{
			traceLog.log(Level.VERBOSE, "Initializing signing key supplier of type: " + type + ", rotation frequency: "
			        + rotationFrequency);
		}
		
		rotateSigningKey();
	}
	
	public void destroy() throws InsufficientPrivilegeException
	{
		
		if( traceLog.isEnabled(Level.VERBOSE) )
		{
			traceLog.log(Level.VERBOSE, "Destroying key supplier of type: " + type);
		}
		
		if( !signingEnabled )
		{
			if( traceLog.isEnabled(Level.VERBOSE) )
			{
				traceLog.log(Level.VERBOSE, "Log signing is not enabled for: " + type);
			}
			return;
		}
		
		// CLU log types do not persist the last serial.
		if( type.ordinal() >= LogType.CLU_ADMIN.ordinal() )
		{
			traceLog.log(Level.VERBOSE, "No need to set the last serial for CLU log type");
			return;
		}
		
		// Setting shutdown under the lock makes every later get write the key's serial to the
		// database right after each event.
		lock.lock();
		shutdown = true;
		try
		{
			if( previousSigningKey != null )
			{
				logKeyManager.setLastSerial(previousSigningKey);
			}
			logKeyManager.setLastSerial(signingKey);
		}
		finally
		{
			lock.unlock();
		}
	}
	
	public KeyMaterial get(byte[] event, long timestamp)
	{
		KeyMaterial material = new KeyMaterial();
		// The Mac is fetched before locking since it belongs to the calling thread alone.
		material.hmac = hmacThreadLocal.get();
		
		lock.lock();
		try
		{
			if( !CLU )
			{
				// Check if it is time to rotate
				long time = System.currentTimeMillis();
				// A rotation boundary has been crossed when the remainder within the period drops;
				// with a one-day period, a previous remainder of 86,000,000 ms and a current one
				// of 500,000 ms trigger rotation. On the first call lastLogTime is zero, so no
				// rotation happens.
				if( (time % rotationFrequency) < (lastLogTime % rotationFrequency) )
				{
					rotateSigningKey();
				}
				lastLogTime = time;
			}
			
			// Check to see if we are dealing with the current signing key or
			// a previous signing key
			if( timestamp >= signingKey.getStartTime() )
			{
				return getKeyMaterial(event, material, signingKey);
			}
			else if( previousSigningKey == null )
			{
				// An older timestamp with no previous key cannot be signed, so the event is
				// rejected.
				traceLog.log(Level.FATAL, "Clock has been set back. There is no log signing key for time period: "
				        + timestamp);
				throw new LogSigningException("There is no log signing key for time period: " + timestamp);
			}
			else
			{
				// We are dealing with the previous signing key
				return getKeyMaterial(event, material, previousSigningKey);
			}
		}
		catch( InvalidKeyException e )
		{
			throw new LogSigningException("Error initializing Hmac object", e);
		}
		finally
		{
			lock.unlock();
		}
	}
	
	private KeyMaterial getKeyMaterial(byte[] event, KeyMaterial material, final SigningKey sk)
	        throws InvalidKeyException
	{
		// The new key is SHA-256 of the event bytes followed by the prior key, so each key depends
		// on every earlier event since the seed.
		md.update(event);
		material.key = md.digest(sk.getLastKey());
		material.hmac.init(new SecretKeySpec(material.key, "HmacSHA256"));
		
		if( CLU )
		{
			material.serial = serial;
		}
		else
		{
			// Outside CLU mode each event consumes one serial, and the chain state and end serial
			// are recorded on the key so they can be persisted.
			material.serial = serial++;
			
			sk.setLastKey(material.key);
			sk.setEndSerial(material.serial);
			
			// If we are shutting down, immediately update values in db
			if( shutdown )
			{
				// Runs with system rights; a privilege failure is ignored so logging continues.
				SecurityContext.doAsSystem(new PrivilegedAction<Object>()
				{
					
					@Override
					public Object run()
					{
						try
						{
							logKeyManager.setLastSerial(sk);
						}
						catch( InsufficientPrivilegeException e )
						{
							// Nothing can be done here; the error is ignored.
						}
						return null;
					}
				});
			}
		}
		
		return material;
		
	}
	
	private void rotateSigningKey()
	{
		if( traceLog.isEnabled(Level.VERBOSE) )
		{
			traceLog.log(Level.VERBOSE, "Rotating signing key for supplier: " + type);
		}
		SecurityContext.doAsSystem(this);
	}
	
	public Object run()
	{
		try
		{
			// On the first call outside CLU mode, numbering resumes one past the last serial
			// stored for this type and node; then a key already stored at that serial is looked
			// for and reused.
			if( serial == Long.MIN_VALUE )
			{
				if( !CLU )
				{
					serial = logKeyManager.getLastSerial(type, NODE_IP) + 1;
					
					if( traceLog.isEnabled(Level.VERBOSE) )
					{
						traceLog.log(Level.VERBOSE, "Retrieved last used serial for log table type: " + type
						        + ", last serial: " + serial);
					}
				}
				// Look for an existing signing key at the serial point.
				SigningKey[] skArray = logKeyManager.getSigningKeys(NODE_IP, type.ordinal(), serial, serial - 1, null,
				        null);
				
				if( skArray.length > 0 )
				{
					signingKey = skArray[0];
					// The chain restarts from the decrypted stored seed rather than from the last
					// derived key.
					signingKey.setLastKey(dck.decrypt(signingKey.getSeedData()));
					
					if( traceLog.isEnabled(Level.VERBOSE) )
					{
						traceLog.log(Level.VERBOSE, "Successfully retrieved last signing key with serial number: "
						        + serial + ", type: " + type + ", start date: " + signingKey.getStartTime()
						        + ", node IP: " + NODE_IP);
					}
					
					return null;
				}
			}
			
			// If no serial was used since the current key was made, the key is kept instead of
			// creating an unused one.
			if( signingKey != null && signingKey.getStartSerial() == serial )
			{
				traceLog.log(Level.VERBOSE, "Nothing logged since last signing key rotation");
				return null;
			}
			
			// Need to update the current signing key and create a new signing key
			byte[] seedData = new byte[32];
			random.nextBytes(seedData);
			
			long startTime;
			long lastLogEntryTime = 0L;
			if( lastLogTime != 0 )
			{
				// If we have a non-zero lastLogTime value then just use it.
				startTime = (lastLogTime / rotationFrequency + 1) * rotationFrequency;
			}
			else
			{
				// With no log time in memory, the start goes back at most one tamper window, or to
				// just after the last stored entry if that is later: a last entry ten minutes ago
				// gives that time plus 1 ms, while one two hours ago gives now minus 60 minutes.
				lastLogEntryTime = logKeyManager.getLastLogEntryTime(type, NODE_IP);
				startTime = System.currentTimeMillis() - TAMPER_WINDOW;
				// If we are within the tamper window, reuse lastLogEntryTime + 1 value.
				if( lastLogEntryTime >= startTime )
				{
					startTime = lastLogEntryTime + 1;
				}
			}
			
			// Immediately update the previous signing key in db
			if( previousSigningKey != null )
			{
				// Stores the end serial of the key about to be dropped before previousSigningKey
				// is overwritten.
				logKeyManager.setLastSerial(previousSigningKey);
			}
			
			previousSigningKey = signingKey;
			
			// Only the encrypted seed is stored; the plain seed becomes the first link of the
			// chain in memory.
			signingKey = new SigningKey(type, startTime, serial, dck.encrypt(seedData), NODE_IP, INSTANCE_ID);
			signingKey.setLastKey(seedData);
			logKeyManager.addSigningKey(signingKey);
			if( traceLog.isEnabled(Level.VERBOSE) )
			{
				traceLog.log(Level.VERBOSE, "Successfully added signing key with serial number: " + serial + ", type: "
				        + type + ", start date: " + signingKey.getStartTime() + ", node IP: " + NODE_IP);
			}
		}
		catch( Exception e )
		{
			traceLog.log(Level.FATAL, "Error rotating signing key", e);
			// Any failure is wrapped, so init and get fail rather than go on without a key.
			throw new LogSigningException("Error rotating signing key", e);
		}
		
		return null;
	}
}
