package com.rsa.ims.util.packaging.impl;

import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.util.packaging.SecurePackageException;
import com.rsa.ims.util.packaging.encryption.SecureStreamFactoryHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import javax.crypto.CipherOutputStream;

import org.apache.commons.lang.ArrayUtils;

/**
 * Secure package writer. Implements methods that write data into the secure
 * package. The secure package is created as a symmetrically encrypted zip file,
 * with the zip data being encrypted on the fly by the underlying
 * CipherOutputStream built from the password (aka secret).
 * <p/>
 *
 */
class SecurePackageWriter {

    /**
     * Size of the copy buffer used by insertStreamData; each read moves at most this many bytes
     * into the current zip entry.
     */
    private static final int BUFFER_SIZE = 4096;

    /**
     * Innermost stream of the chain. Opening it in init creates or empties the package file.
     */
    protected FileOutputStream packageOutputStream = null;

    /**
     * Wraps cipherOutputStream, so everything written to the zip is encrypted before it reaches
     * packageOutputStream.
     */
    protected ZipOutputStream packageData = null;

    protected String packageFilename = null;

    /**
     * Rewrites storage names in insertStreamData before they become entry names.
     */
    protected FilenameHelper fnHelper = new FilenameHelper();

    /**
     * Sits between packageData and packageOutputStream. Closing it is what lets the cipher write
     * its final block.
     */
    protected CipherOutputStream cipherOutputStream = null;

    private SecureStreamFactoryHelper secureStreamFactoryHelper = null;

    /**
     * Returns the secure stream factory helper for this class.
     * @return The secure stream factory helper for this class.
     */
    public SecureStreamFactoryHelper getSecureStreamFactoryHelper() {
        return secureStreamFactoryHelper;
    }

    /**
     * Sets the secure stream factory helper for this class.
     * @param secureStreamFactoryHelper The secure stream factory helper for
     *            this class.
     */
    public void setSecureStreamFactoryHelper(SecureStreamFactoryHelper secureStreamFactoryHelper) {
        this.secureStreamFactoryHelper = secureStreamFactoryHelper;
    }

    /**
     * Initializes the secure package writer. Creates the actual package file
     * based on the filename, and encrypts the package data with a key generated
     * from the specified secret.
     * <p/>
     * Please note, if the filename provided does not exist, it will be created.
     * If the filename provided exists, it will be overwritten.
     *
     * @param filename Filename of the package to create/overwrite
     * @param secret The secret used to generate the encryption key
     * @throws SecurePackageException Filename is invalid/not provided, the
     *             crypto algorithm could not be initialized, or the secret
     *             failed to produce an acceptable key
     */
    public void init(String filename, byte[] secret) throws SecurePackageException {

        // Names made only of spaces are rejected as well as empty ones.
        if (filename == null || filename.trim().length() == 0) {
            throw new SecurePackageException("No filename provided.");
        }
        if (secret == null || ArrayUtils.isEmpty(secret)) {
            throw new SecurePackageException("No secret provided.");
        }

        this.packageFilename = filename;

        // The streams are chained file, then cipher, then zip, so zip output is encrypted on its
        // way to disk. init must run before any insert or finish call, because those use
        // packageData without a null check.
        try {
            File f = new File(this.packageFilename);
            // The file is created or truncated here, so if the cipher setup below throws, an empty
            // package file remains on disk.
            packageOutputStream = new FileOutputStream(f);
            // secureStreamFactoryHelper must be set before init; when it is null this line throws
            // NullPointerException, and that is not turned into SecurePackageException.
            cipherOutputStream = secureStreamFactoryHelper.buildOutputStream(packageOutputStream, secret);
            packageData = new ZipOutputStream(cipherOutputStream);

        } catch (CryptoException ce) {
            throw new SecurePackageException("Failed to initialize crypto.", ce);
        } catch (InvalidKeyException ike) {
            throw new SecurePackageException("Failed to generate acceptable key from provided secret", ike);
        } catch (IOException ioe) {
            throw new SecurePackageException("Unexpected IO Exception.", ioe);
        }

    }

    /**
     * Completes creation of the secure package.
     *
     * @throws SecurePackageException something went bad
     */
    public void finish() throws SecurePackageException {

        // finish writes the zip trailer through the cipher before the streams close. The closes go
        // from outermost to innermost so each layer can flush into the one below it.
        try {
            packageData.finish();
            packageData.flush();
            // Closing packageData also closes the cipher and file streams beneath it. The closes
            // in finally matter when finish or flush threw before this close ran.
            packageData.close();
        } catch (ZipException ze) {
            throw new SecurePackageException("Unexpected Zip Exception.", ze);
        } catch (IOException ioe) {
            throw new SecurePackageException("Unexpected IO Exception.", ioe);
        } finally {
            // Close failures are ignored so that one failing close does not skip the others or
            // hide the first exception.
            try {
                if (packageData != null) {
                    packageData.close();
                }
            } catch (IOException ioe2) {
            }
            try {
                if (cipherOutputStream != null) {
                    cipherOutputStream.close();
                }
            } catch (IOException ioe2) {
            }
            try {
                if (packageOutputStream != null) {
                    packageOutputStream.close();
                }
            } catch (IOException ioe2) {
            }
        }

    }

    /**
     * Inserts the contents of the specified file into the package. Note: The
     * data is inserted using the specified storage filename (if provided) and
     * not the source filename.
     *
     * @param filename Filename of the file to be packaged.
     * @param storageFilename name of the file in the package. If this parameter
     *            is null, filename is used instead.
     * @throws SecurePackageException Filename is invalid/not provided,
     *             storageFilename is an empty String, or the file does not
     *             exist
     */
    public void insertFile(String filename, String storageFilename) throws SecurePackageException {

        // Only existence is checked below. A directory or unreadable file fails when the stream
        // opens and surfaces as an IO exception.
        if (filename == null || filename.trim().length() == 0) {
            throw new SecurePackageException("No filename provided.");
        }

        // A null storage name means the source filename is used, but an empty or blank one is
        // refused.
        if (storageFilename != null && storageFilename.trim().length() == 0) {
            throw new SecurePackageException("Empty storage filename provided.");
        }

        InputStream inStream = null;

        try {
            File in = new File(filename);
            // A missing file is reported as SecurePackageException rather than as the
            // FileNotFoundException the stream constructor would throw.
            if (!in.exists()) {
                throw new SecurePackageException("File " + filename + " does not exist");
            }
            inStream = new FileInputStream(in);

            // With no storage name the source path is used as given, before canonicalFilename
            // rewrites it.
            insertStreamData(inStream, (storageFilename != null) ? storageFilename : filename);

        } catch (IOException ioe) {
            throw new SecurePackageException("Unexpected IO Exception.", ioe);
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException ioe2) {
            }
        }
    }

    /**
     * Inserts data from the specified InputStream into the package. The data is
     * inserted using the specified storage filename.
     *
     * @param in InputStream with the data to be inserted
     * @param storageFilename Filename to use when storing the data in the
     *            package.
     * @throws SecurePackageException in is null, storageFilename is empty or
     *             null, a Zip Exception occurred, or an IO Exception occurred
     */
    public void insertStreamData(InputStream in, String storageFilename) throws SecurePackageException {

        // The caller keeps ownership of in. It is read to the end but never closed here.
        if (in == null) {
            throw new SecurePackageException("No input stream provided.");
        }
        if (storageFilename == null || storageFilename.trim().length() == 0) {
            throw new SecurePackageException("No storage filename provided.");
        }

        // A repeated entry name, after canonicalFilename, makes putNextEntry throw ZipException,
        // which is reported as SecurePackageException with nothing written for that entry.
        try {

            // Entry names go through fnHelper.canonicalFilename, so the stored name may differ
            // from the name passed in.
            packageData.putNextEntry(new ZipEntry(fnHelper.canonicalFilename(storageFilename)));

            // A zero-byte stream still produces an entry, just with no data.
            byte[] buf = new byte[BUFFER_SIZE];
            int nbytes;

            // Copying continues until read reports the end of the stream.
            while ((nbytes = in.read(buf)) > -1) {
                // A read of -1 means end of stream, and nothing is written for it.
                if (nbytes > -1) {
                    packageData.write(buf, 0, nbytes);
                }
            }

        } catch (ZipException ze) {
            throw new SecurePackageException("Unexpected Zip Exception.", ze);
        } catch (IOException ioe) {
            throw new SecurePackageException("Unexpected IO Exception.", ioe);
        } finally {
            // The entry is closed even after a failure, so the next insert can start a new entry.
            try {
                // If putNextEntry itself failed there is no open entry, and closeEntry does
                // nothing.
                packageData.closeEntry();
            } catch (IOException ioe2) {
            }
        }

    }

}
