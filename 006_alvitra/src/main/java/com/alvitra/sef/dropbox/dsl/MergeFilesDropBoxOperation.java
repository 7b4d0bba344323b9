package com.alvitra.sef.dropbox.dsl;

import com.alvitra.lib.fs.client.FileCodec;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.modifier.AbstractModifier;
import com.alvitra.slex.lang.modifier.ChoiceModifier;
import com.alvitra.slex.lang.modifier.CompoundModifier;
import com.alvitra.slex.lang.modifier.Modifier;

/**
 * The codec part of the merge commands: CODEC {BINARY | AUDIO}.
 */
public class MergeFilesDropBoxOperation {

    /** The codec and its arguments given to a merge command. */
    public static class CodecCompound {
        public final FileCodec.FileCodecType codecType;
        /** The codec's arguments; the syntax takes none, so null. */
        public final String args;

        CodecCompound(FileCodec.FileCodecType codecType, String args) {
            this.codecType = codecType;
            this.args = args;
        }
    }

    public static AbstractModifier createCodecCompound() {
        return new CompoundModifier("codec").addModifier(new Modifier("CODEC"))
                .addModifier(new ChoiceModifier().addPossibleValues("BINARY", "AUDIO")).setRequired(true);
    }

    public static CodecCompound parseCodecCompound(DSLStatement statement) {
        return new CodecCompound(statement.existsModifier("AUDIO") ? FileCodec.FileCodecType.AUDIO : FileCodec.FileCodecType.BINARY, null);
    }
}
