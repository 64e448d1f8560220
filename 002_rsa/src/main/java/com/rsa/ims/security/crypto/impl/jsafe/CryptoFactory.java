/*
 * Implements the crypto factory service on top of the JSAFE library: each method takes a
 * configuration definition and returns a digest, secure random source or key backed by a JSAFE
 * class in this package. The construct methods wrap key material the caller already has, and the
 * generate methods create fresh key material. constructKey and generateKey do not name a class;
 * they read the implementation class from the definition and call its constructor by reflection.
 * The factory's only instance state is the provider definition stored by setProviderDef.
 */
package com.rsa.ims.security.crypto.impl.jsafe;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.DataEnciphermentKey;
import com.rsa.ims.security.crypto.HMACKey;
import com.rsa.ims.security.crypto.Key;
import com.rsa.ims.security.crypto.KeyPair;
import com.rsa.ims.security.crypto.MessageDigest;
import com.rsa.ims.security.crypto.PBEKey;
import com.rsa.ims.security.crypto.PrivateKey;
import com.rsa.ims.security.crypto.PublicKey;
import com.rsa.ims.security.crypto.config.CryptoDef;
import com.rsa.ims.security.crypto.config.CryptoProviderDef;
import com.rsa.ims.security.crypto.config.DataEnciphermentKeyDef;
import com.rsa.ims.security.crypto.config.HMACKeyDef;
import com.rsa.ims.security.crypto.config.KeyPairDef;
import com.rsa.ims.security.crypto.config.MessageDigestDef;
import com.rsa.ims.security.crypto.config.PBEKeyDef;
import com.rsa.ims.security.crypto.config.PrivateKeyDef;
import com.rsa.ims.security.crypto.config.PublicKeyDef;
import com.rsa.ims.security.crypto.config.SecureRandomDef;
import com.rsa.ims.security.crypto.impl.SeedGenerator;
import com.rsa.ims.security.crypto.spi.CryptoFactorySpi;
import com.rsa.jsafe.JSAFE_SecureRandom;

import java.lang.reflect.Constructor;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

public class CryptoFactory implements CryptoFactorySpi {
   /**
    * One static trace logger shared by all factories; failures are logged here before being
    * rethrown as CryptoException.
    */
   private static TraceLog debug = TraceLog.getTraceLogger(CryptoFactory.class);

   private CryptoProviderDef providerDef = null;

   public MessageDigest getMessageDigest(MessageDigestDef messageDigestDef) 
   throws CryptoException {
      return new MessageDigestImpl(messageDigestDef.getAlgorithm());
   }

   public void setProviderDef(CryptoProviderDef providerDef) {
      this.providerDef = providerDef;
   }

   public SecureRandom getSecureRandom(SecureRandomDef secureRandomDef)
   throws CryptoException {
      try {
         // JSAFE looks up the algorithm named in the definition from its "Java" provider. A
         // GeneralSecurityException here, such as an unknown algorithm name, is caught below and
         // rethrown as CryptoException.
         SecureRandom sr = JSAFE_SecureRandom.getInstance(secureRandomDef
               .getAlgorithm(), "Java");

         byte[] seed = null;

         try {
            // Asks for the configured number of seed bytes. Any exception from the seed generator
            // is caught, so it never fails the call; the fallback below runs instead.
            seed = SeedGenerator.generateSeed(secureRandomDef
                  .getSeedLength());
         }
         catch (Exception e) {
            // If seed generation fails, settle for a trivial seed to be
            // able to construct the object.
            seed = Long.toString(System.currentTimeMillis()).getBytes();
            sr.nextInt();
         }

         // setSeed runs on both paths, so the returned generator has received either the generated
         // seed or the bytes of the current time in milliseconds written as decimal text.
         sr.setSeed(seed);
         return sr;
      }
      catch (GeneralSecurityException gs) {
         String msg = "exception getting SecureRandom instance";

         debug.log(Level.WARN, msg, gs);
         throw new CryptoException(msg, gs);
      }
   }

   public DataEnciphermentKey constructDataEnciphermentKey(
         byte[] keyBytes, DataEnciphermentKeyDef keyDef)
   throws CryptoException {
      return new DataEnciphermentKeyImpl(keyBytes, keyDef);
   }

   public HMACKey constructHMACKey(byte[] keyBytes, HMACKeyDef keyDef)
   throws CryptoException {
      return new HMACKeyImpl(keyBytes, keyDef);
   }

   public Key constructKey(byte[] keyBytes, CryptoDef keyDef) 
   throws CryptoException {
      // The definition supplies the concrete class, which must declare a (byte[], CryptoDef)
      // constructor. getDeclaredConstructor also finds non-public constructors, such as the
      // protected ones in this package.
      Class c = keyDef.getCryptoImplementation();

      try {
         Class[] parms = { byte[].class, CryptoDef.class };
         Constructor cons = c.getDeclaredConstructor(parms);
         Object[] args = { keyBytes, keyDef };
         return (Key) cons.newInstance(args);
      }
      catch (Exception e) {
         String msg = "failed to construct Key for " + c.getName();
         debug.log(Level.VERBOSE, msg, e);
         throw new CryptoException(msg, e);
      }
   }

   public PBEKey constructPbeKey(byte[] keyBytes, PBEKeyDef pbeKeyDef)
   throws CryptoException {
      // Wraps existing PBE key bytes; generatePbeKey below derives the key from a char array
      // instead.
      return new PBEKeyImpl(keyBytes, pbeKeyDef);
   }

   public PrivateKey constructPrivateKey(byte[] keyBytes, PrivateKeyDef keyDef)
   throws CryptoException {
      return new PrivateKeyImpl(keyBytes, keyDef);
   }

   public PublicKey constructPublicKey(byte[] keyBytes, PublicKeyDef keyDef)
   throws CryptoException {
      return new PublicKeyImpl(keyBytes, keyDef);
   }

   /**
    * Nothing to release; the factory holds no resources of its own.
    */
   public void destroy() {
   }

   public DataEnciphermentKey generateDataEnciphermentKey(
         DataEnciphermentKeyDef keyDef) throws CryptoException {
      return new DataEnciphermentKeyImpl(keyDef);
   }

   public HMACKey generateHmacKey(HMACKeyDef keyDef)
   throws CryptoException {
      return new HMACKeyImpl(keyDef);
   }

   public Key generateKey(CryptoDef keyDef) throws CryptoException {
      // Same reflective pattern as constructKey, but it looks for a single-argument (CryptoDef)
      // constructor. In the key classes shown here, that constructor generates new key material.
      Class c = keyDef.getCryptoImplementation();

      try {
         Class[] parms = { CryptoDef.class };
         Constructor cons = c.getDeclaredConstructor(parms);
         Object[] args = { keyDef };
         return (Key) cons.newInstance(args);
      }
      catch (Exception e) {
         String msg = "failed to construct Key for " + c.getName();
         debug.log(Level.VERBOSE, msg, e);
         throw new CryptoException(msg, e);
      }
   }

   public KeyPair generateKeyPair(KeyPairDef keyPairDef)
   throws CryptoException {                                    
      // KeyPairImpl receives only the definition, so it must produce the key pair itself.
      return new KeyPairImpl(keyPairDef);
   }

   public PBEKey generatePbeKey(char[] chars, PBEKeyDef pbeKeyDef)
   throws CryptoException {
      return new PBEKeyImpl(chars, pbeKeyDef);
   }
}
