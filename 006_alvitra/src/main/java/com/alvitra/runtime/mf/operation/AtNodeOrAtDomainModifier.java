package com.alvitra.runtime.mf.operation;

import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.modifier.ChoiceModifier;
import com.alvitra.slex.lang.modifier.Modifier;
import com.alvitra.slex.lang.parameter.IdentifierParameter;

/**
 * "AT NODE &lt;NodeName&gt;" or "AT DOMAIN" (every node of the domain): where a command runs.
 */
public class AtNodeOrAtDomainModifier extends ChoiceModifier {

    public AtNodeOrAtDomainModifier() {
        super(false);
        addModifier(new Modifier("AT NODE").addParameter(new IdentifierParameter("NodeName")));
        addModifier(new Modifier("AT DOMAIN"));
    }

    /** The node the command names, "*" for the domain, or null for the node it runs on. */
    public static String getValue(DSLStatement statement) {
        if (statement.existsModifier("AT DOMAIN")) {
            return "*";
        }
        return statement.getParameter("NodeName").getValue();
    }
}
