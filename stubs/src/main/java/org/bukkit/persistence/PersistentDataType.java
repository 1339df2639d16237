// Paper API stand-in (stubs/): the kind of a value kept in a PersistentDataContainer.
package org.bukkit.persistence;

public final class PersistentDataType<P, C> {

    public static final PersistentDataType<Integer, Integer> INTEGER = new PersistentDataType<>(Integer.class);

    private final Class<C> complexType;

    private PersistentDataType(Class<C> complexType) {
        this.complexType = complexType;
    }

    public Class<C> getComplexType() {
        return complexType;
    }
}
