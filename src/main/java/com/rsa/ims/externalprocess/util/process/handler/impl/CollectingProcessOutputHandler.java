package com.rsa.ims.externalprocess.util.process.handler.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Collects everything an external process writes (its output and error
 * streams together), so that it can be read once the process ended.
 */
public class CollectingProcessOutputHandler
{
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    /**
     * Reads the process's output to its end.
     *
     * @param processOutput the output of the process
     * @throws IOException if the output cannot be read
     */
    public void handleOutput(InputStream processOutput) throws IOException
    {
        byte[] buf = new byte[4096];
        int n;
        // read returns -1 at end of stream; 0 would only come from an empty buffer.
        while ((n = processOutput.read(buf)) > 0)
        {
            // The lock lets getOutput be called from another thread while reading is still going
            // on.
            synchronized (output)
            {
                output.write(buf, 0, n);
            }
        }
    }

    /**
     * @return what the process wrote so far, in the platform's encoding
     */
    public String getOutput()
    {
        synchronized (output)
        {
            return output.toString();
        }
    }
}
