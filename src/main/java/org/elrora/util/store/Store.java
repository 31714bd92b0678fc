package org.elrora.util.store;

import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps streams under names of its own choosing.
 */
public interface Store
{
    StoreItem write(InputStream stream) throws IOException;

    /**
     * Returns null for a name this store did not give out.
     */
    InputStream read(String name) throws IOException;
}
