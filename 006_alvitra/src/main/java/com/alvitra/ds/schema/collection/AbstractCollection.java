package com.alvitra.ds.schema.collection;

import com.alvitra.cli.ds.DataCollection;
import com.alvitra.ds.persist.TableTypesValidator;

/**
 * What the collections of every type share: the checks of their stored data.
 */
public abstract class AbstractCollection implements Collection, DataCollection {
    public abstract void validate(boolean withLobs, int level);

    public abstract TableTypesValidator.InvalidTypes validateTypes(int level, TableTypesValidator.NormalizeScope scope);
}
