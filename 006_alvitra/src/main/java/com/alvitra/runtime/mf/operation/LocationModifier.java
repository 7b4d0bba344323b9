package com.alvitra.runtime.mf.operation;

import com.alvitra.slex.lang.completion.ScriptCompleter;
import com.alvitra.slex.lang.modifier.Modifier;
import com.alvitra.slex.lang.parameter.SLFilePathParameter;

/**
 * "AT '&lt;path&gt;'": the location of a file, kept as the parameter "Location", its path completed
 * by the given completer.
 */
public class LocationModifier extends Modifier {
    private final ScriptCompleter<?> completer;

    public LocationModifier(boolean required, ScriptCompleter<?> completer) {
        super("AT");
        addParameter(new SLFilePathParameter("Location"));
        setRequired(required);
        this.completer = completer;
    }

    public ScriptCompleter<?> getCompleter() {
        return completer;
    }
}
