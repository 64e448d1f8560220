package com.rsa.ims.security.lockbox.crypto;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Salted, iterated SHA-256 password hash in the manner of the SHA-256 crypt(3) scheme.
 */
public class SSHA256PasswordHash
{

    /**
     * Number of iterations.
     * <p/>
     * Defaults to 5000 and can be set through the system property
     * <tt>com.rsa.ims.security.ssha256.rounds</tt>.
     */
    public static final int ROUNDS = Integer.getInteger("com.rsa.ims.security.ssha256.rounds", 5000).intValue();

    private static final Charset UTF_8_CHARSET = Charset.forName("UTF-8");

    /**
     *
     * SHA-crypt the given password with the whole given salt.
     *
     * @param passwd
     * @param salt
     * @param rounds
     *
     * @return the raw SHA-256 hashed password, without salt.
     * @throws NoSuchAlgorithmException
     */
    public static byte[] crypt(char[] passwd, byte[] salt, Integer rounds) throws NoSuchAlgorithmException {

        return crypt(EncoderUtils.charsToBytes(passwd, UTF_8_CHARSET), salt, 0, salt.length, rounds);
    }

    /**
     * Generates an SHA-256 hashed password from a user-given password and a salt.
     *
     * @param passwd is the password array provided by user.
     * @param salt   array holding the salt
     * @param offset from which the salt begins in the array, normally 0.
     * @param length of the salt
     * @return byte [] containing the SHA-256 password hash
     * @throws NoSuchAlgorithmException
     *
     */
    public static byte[] crypt(char[] passwd, byte[] salt, int offset, int length, Integer rounds) throws NoSuchAlgorithmException
    {
        return crypt(EncoderUtils.charsToBytes(passwd, UTF_8_CHARSET), salt, offset, length, rounds);
    }

    /**
     * Generates an SHA-256 hashed password from the password bytes and a salt.
     *
     * @param passwd is the password as bytes.
     * @param salt   array holding the salt
     * @param offset from which the salt begins in the array, normally 0.
     * @param length of the salt
     * @return byte [] containing the SHA-256 password hash
     * @throws NoSuchAlgorithmException
     * @throws UnsupportedOperationException if the rounds are outside 5000 to 100000
     */
    public static byte[] crypt(byte[] passwd, byte[] salt, int offset, int length, Integer rounds) throws NoSuchAlgorithmException
    {
        assert salt != null;
        assert salt.length >= offset + length;

        MessageDigest mda = MessageDigest.getInstance("SHA-256");
        MessageDigest mdb = MessageDigest.getInstance("SHA-256");

        byte [] rndSaltSeq = null;
        byte [] password_bytes = null;
        final byte [] final_result;
        final int c; // rounds
        if (rounds == null) {
            c = 5000;
        } else {
            c = rounds.intValue();
        }
        if (c < 5000 || c > 100000) {
            throw new UnsupportedOperationException("The provided number of rounds " + c + " is not supported.");
        }

        // Now add the password and the salt.
        mda.reset();
        mda.update(passwd, 0, passwd.length);
        mda.update(salt, offset, length);

        // Now for the MDB digest:
        // MDB for password + salt + password

        mdb.reset();
        mdb.update(passwd, 0, passwd.length);
        mdb.update(salt, offset, length);
        mdb.update(passwd, 0, passwd.length);

        byte[] tmp_result = mdb.digest();


        int cnt;
        for (cnt = passwd.length; cnt > 32; cnt -= 32)
            mda.update(tmp_result, 0, 32);

        // Add the remaining bytes to MDA
        mda.update(tmp_result, 0, cnt);


        // For every bit in the binary representation of the password length:
        for (cnt = passwd.length; cnt > 0; cnt >>=1)
            if ((cnt & 1) != 0)
                mda.update(tmp_result, 0, 32);
            else
                mda.update(passwd, 0, passwd.length);

        tmp_result = mda.digest();

        // Now loop through producing a p_sequence of the password.
        mdb.reset();

       for (cnt = 0; cnt < passwd.length; ++cnt)
           mdb.update(passwd, 0, passwd.length);

       byte[] tempP = mdb.digest();

       password_bytes =  new byte[passwd.length];

        // Build the password sequence as long as the password.

       int idxTempP = 0;
       cnt = 0;
       for (cnt = password_bytes.length; cnt >=32 ; cnt -= 32) {
           System.arraycopy(tempP, 0, password_bytes, idxTempP, 32);
           idxTempP += 32;
       }

       // Add the leftover bytes.
       System.arraycopy(tempP, 0, password_bytes, idxTempP, cnt);

        // Digest the salt repeatedly to build rndSaltSeq

        mdb.reset();
        for (cnt = 0; cnt < (16 + ( tmp_result[0] & 0xff)); ++cnt)
            mdb.update(salt, offset, length);
        tempP = mdb.digest();

        mdb.reset();

        rndSaltSeq =  new byte[length];

        // Build the salt sequence as long as the salt.

        idxTempP = 0;
        cnt = 0;
        for (cnt = rndSaltSeq.length; cnt >=32 ; cnt -= 32) {
            System.arraycopy(tempP, 0, rndSaltSeq, idxTempP, 32);
            idxTempP += 32;
        }

        // Add the leftover bytes.
        System.arraycopy(tempP, 0, rndSaltSeq, idxTempP, cnt);


        for(cnt = 0; cnt < c; cnt ++) {

            mda.reset();
            if ((cnt & 1) != 0) {
                mda.update(password_bytes, 0, passwd.length);
            } else {
                mda.update(tmp_result, 0, 32);
            }

            // Add salt
            if (cnt % 3 != 0) {
                mda.update(rndSaltSeq, 0, length);
            }

            // Add p_seq_res
            if (cnt % 7 != 0) {
                mda.update(password_bytes, 0, passwd.length);
            }

            // Add previous result or password sequence
            if ((cnt & 1) != 0) {
                mda.update(tmp_result, 0, 32);
            }
            else {
                mda.update(password_bytes, 0, passwd.length);
            }

            tmp_result = mda.digest();
        }
        mda.reset();
        final_result = tmp_result;
        return final_result;
    }

}
