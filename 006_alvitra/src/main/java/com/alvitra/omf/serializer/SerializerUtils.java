package com.alvitra.omf.serializer;

import com.alvitra.omf.FactoryManagerException;

/**
 * Helpers shared by the serializer factories.
 */
public class SerializerUtils {

    /** Gives the class the alias; a null alias or class is refused. */
    public static void doAlias(AliasManager aliasManager, String alias, Class<?> clazz) throws FactoryManagerException {
        if (alias == null || clazz == null) {
            throw new FactoryManagerException(3001, new IllegalArgumentException("Alias '" + alias + "' for class " + clazz));
        }
        aliasManager.addAlias(alias, clazz);
    }
}
