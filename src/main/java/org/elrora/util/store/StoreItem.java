package org.elrora.util.store;

/**
 * What a store gives back for a write: the name it is kept under.
 */
public class StoreItem
{
    private final String name;

    public StoreItem(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
