/*
 * Saves each written stream as a new temp file in one directory and serves it back by the name it
 * was given. write adds up the sizes of all files already in the directory, then copies the stream
 * in 8192-byte chunks, counting each chunk against maxCapacity. Only a copy that finishes has its
 * file name recorded, and read opens only recorded names.
 */
package org.elrora.util.store;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Writes each stream to a new file in one directory, as long as all the files there stay within
 * maxCapacity bytes.
 */
public class FileSystemStore implements Store
{
    private File directory;
    private long maxCapacity;
    /**
     * Names given out by this instance. read returns null for any other name, even one for a file
     * that is present in the directory.
     */
    private final Set names = new HashSet();

    public void setDirectory(File directory)
    {
        this.directory = directory;
    }

    public void setMaxCapacity(long maxCapacity)
    {
        this.maxCapacity = maxCapacity;
    }

    /**
     * A write that would take the directory past maxCapacity deletes its file and throws.
     */
    public synchronized StoreItem write(InputStream stream) throws IOException
    {
        long used = 0L;
        File[] files = directory.listFiles();
        for (int i = 0; i < files.length; ++i) used += files[i].length();

        File file = File.createTempFile("store", ".item", directory);
        OutputStream output = new FileOutputStream(file);
        boolean written = false;
        try
        {
            byte[] buffer = new byte[8192];
            for (int read = stream.read(buffer); read >= 0; read = stream.read(buffer))
            {
                used += read;
                // The check comes before the chunk is written. With 10 bytes already stored and
                // maxCapacity 10, a 1-byte chunk makes used 11 and throws.
                if (used > maxCapacity) throw new IOException("Store " + directory + " is full: it holds at most " + maxCapacity + " bytes");
                output.write(buffer, 0, read);
            }
            written = true;
        }
        finally
        {
            output.close();
            // Any exception from the copy leaves no partial file behind.
            if (!written) file.delete();
        }
        names.add(file.getName());
        return new StoreItem(file.getName());
    }

    public synchronized InputStream read(String name) throws IOException
    {
        if (!names.contains(name)) return null;
        return new FileInputStream(new File(directory, name));
    }
}
