/*
 * Checks FileSystemStore against a fresh temp directory with a 10-byte capacity. Writes of 6 and 4
 * bytes get distinct names and read back correctly, a third write of one byte is refused, and read
 * ignores names the store did not give out.
 */
package org.elrora.util.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class FileSystemStoreTest
{
    @Test
    public void keepsEachWriteUnderANewNameWithinItsCapacity() throws Exception
    {
        File directory = Files.createTempDirectory("store").toFile();
        FileSystemStore store = new FileSystemStore();
        store.setDirectory(directory);
        store.setMaxCapacity(10);

        StoreItem first = store.write(new ByteArrayInputStream("123456".getBytes("UTF-8")));
        StoreItem second = store.write(new ByteArrayInputStream("7890".getBytes("UTF-8")));
        assertFalse(first.getName().equals(second.getName()));
        assertEquals("123456", IOUtils.toString(store.read(first.getName()), "UTF-8"));
        try
        {
            store.write(new ByteArrayInputStream("x".getBytes("UTF-8")));
            fail("The store took more than its capacity");
        }
        catch (IOException x)
        {
        }
        // The refused write left no file behind: only the two stored files remain.
        assertEquals(2, directory.list().length);

        new File(directory, "other").createNewFile();
        assertNull(store.read("other"));
        // A path that resolves to a stored file is still unknown as a name, so read returns null.
        assertNull(store.read("../" + directory.getName() + "/" + first.getName()));
    }
}
