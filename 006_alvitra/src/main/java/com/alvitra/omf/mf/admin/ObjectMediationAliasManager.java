package com.alvitra.omf.mf.admin;

import com.alvitra.omf.serializer.AliasManager;

/**
 * The alias manager of the object mediation framework: the short names its serializers write in
 * place of class names.
 */
public class ObjectMediationAliasManager extends AliasManager {
}
