package com.rsa.ims.security.lockbox;

import com.rsa.ims.security.keymanager.sys.InsufficientJDKEncryptionStrengthException;
import com.rsa.ims.security.keymanager.sys.SystemFingerprintException;
import com.rsa.ims.security.keymanager.sys.SystemModificationThresholdException;
import com.rsa.ims.security.lockbox.crypto.FingerprintKeyBase;
import com.rsa.ims.security.lockbox.crypto.SecureWipe;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Used to handle the FingerprintLockBox.
 * <p>
 * Seven lock boxes of 33 key bytes are each stored as 41 bytes: the key bytes
 * masked with digests derived from a system value, followed by 8 check bytes.
 * 
 */
class FingerprintLockBox extends FingerprintKeyBase
{
   /**
    * Encoded string constants.
    */
   private final static String[] encodedStrings =
   {
      xorDecode( toXorChars("") ), xorDecode( toXorChars("") ),
      xorDecode( toXorChars("") ), xorDecode( toXorChars("") )
   };

   /**
    * Inner digests of the system values, computed once.
    */
   private static List<byte[]> innerDigests = null;
   
   /**
    * Outer digests of the system values, computed once.
    */
   private static List<byte[]> outerDigests = null;

   /**
    * Creates instance of key store.
    * <p>Key store contains cipher key.
    * 
    * @param random         the secure RAND
    * @throws SystemFingerprintException problem with system fingerprint
    */
   public FingerprintLockBox( SecureRandom random )
      throws SystemFingerprintException
   {
      super( random );
   }

   /**
    * Create a lockbox instance holding the key.
    * 
    * @return CipherApi instance for the lockbox
    * @throws SystemFingerprintException problem with the system fingerprint
    */
   @Override
   public CipherApi createLockBox()
      throws SystemFingerprintException
   {
      ensureInitialized();
   
      return new LockBoxKey( random, DefaultFieldsManager.getLockBoxParameters() );
   }

   @Override
   protected int getThreshold()
   {
      return 5;
   }

   @Override
   protected int getRecoveryThreshold()
   {
      return 5;
   }

   @Override
   protected byte[] encodeLockBoxes( final byte[] keyBytes )
      throws SystemFingerprintException
   {
      loadDigests();

      try
      {
         final byte olockBoxes[] = new byte[ 41 * 7 ];

         for ( int i = 0; i < 7; i++ )
         {
            final byte[] inner = innerDigests.get( i );
            final byte[] outer = outerDigests.get( i );

            int o = i * 41;
            int k = i * 33;

            // mask key bytes with the inner digest

            for ( byte av : inner )
            {
               olockBoxes[o++] = (byte)( keyBytes[k++] ^ av );
            }

            // mask the next 12 key bytes with the start of the outer digest

            for ( int j = 0; j < 12; j++ )
            {
               olockBoxes[o++] = (byte)( keyBytes[k++] ^ outer[j] );
            }
            
            // last key byte is a literal copy
            
            olockBoxes[o++] = keyBytes[k++];
            
            // last 8 bytes of the outer digest serve as check bytes
            
            System.arraycopy( outer, outer.length - 8, olockBoxes, o, 8 );
         }
            
         return olockBoxes;
      }
      catch ( final Exception e )
      {
         throw new SystemFingerprintException( encodedStrings[3], e );
      }
      finally
      {
         SecureWipe.wipe( keyBytes );
      }
   }

   @Override
   protected byte[] decodeLockBoxes( final byte[] elockBoxes )
      throws SystemFingerprintException
   {
      loadDigests();

      byte[] lockBoxes = new byte[ 33 * 7 ];

      try
      {
         int count = 0;

         for ( int i = 0; i < 7; i++ )
         {
            final byte[] inner = innerDigests.get( i );
            final byte[] outer = outerDigests.get( i );

            boolean intact = true;

            // compare the check bytes with the end of the outer digest

            for ( int j = 0, p = 41 * i + 33; j < 8; j++ )
            {
               if ( elockBoxes[p + j] != outer[outer.length - 8 + j] )
               {
                  intact = false;
                  break;
               }
            }
            
            if ( intact )
            {
               int q = count * 33;
               int p = i * 41;
               
               // unmask with the inner digest

               for ( byte av : inner )
               {
                  lockBoxes[q++] = (byte)( av ^ elockBoxes[p++] );
               }

               // unmask with the start of the outer digest

               for ( int j = 0; j < 12; j++ )
               {
                  lockBoxes[q++] = (byte)( outer[j] ^ elockBoxes[p++] );
               }

               // copy the literal byte

               lockBoxes[q++] = elockBoxes[p++];
               
               count++;
            }
         }
         
         // too few consistent lock boxes

         if ( count < getThreshold() )
         {
            throw new SystemModificationThresholdException();
         }

         final byte lockBoxesTruncated[] = new byte[ count * 33 ];
         
         System.arraycopy( lockBoxes, 0, lockBoxesTruncated, 0, count * 33 );
         
         return lockBoxesTruncated;
      }
      catch ( final SystemFingerprintException e )
      {
         throw e;
      }
      catch ( final Exception e )
      {
         // failure to compute
         throw new SystemFingerprintException( encodedStrings[3], e );
      }
      finally
      {
         SecureWipe.wipe( lockBoxes );
      }
   }

   @Override
   protected String removeLocks( final Properties properties )
   {
      return (String)properties.remove( encodedStrings[0] );
   }

   @Override
   protected void storeLocks( final Properties properties, final String locks )
   {
      properties.setProperty( encodedStrings[0], locks );
   }
   
   /**
    * Computes the inner and outer digests of the system values once.
    * 
    * @throws SystemFingerprintException  problem with the system fingerprint
    */
   private void loadDigests()
      throws SystemFingerprintException
   {
      synchronized ( FingerprintLockBox.class )
      {
         if ( ( null == innerDigests ) || ( null == outerDigests ) )
         {
            final String   keys[] = getSystemValues( false );
            final MessageDigest digest;
            
            final List<byte[]> inner = new ArrayList<>( 7 );
            final List<byte[]> outer = new ArrayList<>( 7 );

            try
            {
               digest = MessageDigest.getInstance( encodedStrings[2] );
               
               final byte   hash0[] = new byte[ 20 ];
               final byte   hash1[] = new byte[ 20 ];
               
               for ( int i = 0; i < 7; i++ )
               {
                  final byte keyBytes[] = keys[i].getBytes( encodedStrings[1] );
                  
                  // outer digest covers the inner digest and the value again

                  digest.update( keyBytes );digest.digest( hash0, 0, hash0.length );digest.update( hash0 );
                  digest.update( keyBytes );digest.digest( hash1, 0, hash1.length );
                  
                  inner.add(i,hash0.clone());
                  outer.add(i,hash1.clone());
               }
            }
            catch ( final Exception e )
            {
               throw new InsufficientJDKEncryptionStrengthException( e );
            } 

            innerDigests = inner;
            outerDigests = outer;
         }
      }
   }
   
   private static char[] toXorChars( String d )
   {
      char[] chars;
      if ((chars = d.toCharArray()).length < 2)
        chars[0] ^= 0x20;
      return chars;
   }
   
   private static String xorDecode( char[] e )
   {
      char[] chars = e;
      for (int i = 0, l = chars.length; l > i; i++)
         chars[i] = (char) ( chars[i]  ^ (i % 5 == 0
                 ? '$'
                 : i % 5 == 1
                 ? 17
                 : i % 5 == 2
                 ? 'y'
                 : i % 5 == 3
                 ? 'P'
                 : 32));
      return new String(chars).intern();
   }
}
