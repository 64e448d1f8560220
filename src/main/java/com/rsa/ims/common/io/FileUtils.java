package com.rsa.ims.common.io;

import java.io.File;
import java.io.IOException;
import java.util.Random;

/**
 * File utils, as of now it has only one function related to creating a temporary directory.
 */
public class FileUtils
{
    /**
     * Creates a new directory under baseDir named prefix plus a random number from 0 to 99999,
     * e.g. "tmp4271". It retries with a fresh number while the name is already taken.
     */
    public static File createTempDir(File baseDir, String tempDirPrefix) throws IOException, SecurityException
    {
        Random random = new Random();
        // nextInt's bound is exclusive, so the suffix runs from 0 to 99999 and is not zero-padded,
        // e.g. "tmp7".
        int IdentifyNumberForDir = random.nextInt(100000);
        boolean created = false;

        if (tempDirPrefix == null)
        {
            // A null prefix gives names made of the number alone.
            tempDirPrefix = "";
        }

        File tmpDir;
        while (true)
        {
            tmpDir = new File(baseDir, tempDirPrefix + IdentifyNumberForDir);
            // mkdir returns false for an existing name, so an existing directory is never reused.
            created = tmpDir.mkdir();

            if (!created)
            {
                // mkdir also returns false when the parent is missing or not writable. Only a name
                // that now exists counts as a collision; any other failure throws at once.
                if (!tmpDir.exists())
                {
                    throw new IOException("Could not create directory " + tmpDir);
                }
                // Name could not be used, try another number
                IdentifyNumberForDir = random.nextInt(100000);
                continue;
            }
            else
            {
                break;
            }
        }
        return tmpDir;
    }
}
