package com.alvitra.tools.slang.model;

import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.rowset.RowSet;
import com.alvitra.slex.lang.AbstractDSLOperation;

import java.util.Map;
import java.util.TreeMap;

/**
 * The answer of "describe mlm": a model's information read by {@link MlmUtils}, as name and value
 * rows, or one of its texts (readme, license, configuration).
 */
public class DescribeMlmSessionOperation {

    public static SLResponse doInvoke(Map<String, Object> info, boolean conf, boolean license, boolean readme) {
        String text = conf ? MlmUtils.STTEXT_PROPERTY_CONF : license ? MlmUtils.COMMON_PROPERTY_LICENSE : readme ? MlmUtils.STTEXT_PROPERTY_README : null;
        if (text != null) {
            Object value = info.get(text);
            return new SLResponse(value == null ? "The model has no " + text + "." : String.valueOf(value));
        }
        RowSet rowSet = new RowSet(AbstractDSLOperation.createSimpleResultDescriptor());
        for (Map.Entry<String, Object> entry : new TreeMap<>(info).entrySet()) {
            if (!entry.getKey().equals(MlmUtils.STTEXT_PROPERTY_CONF) && !entry.getKey().equals(MlmUtils.STTEXT_PROPERTY_README)) {
                AbstractDSLOperation.addValues(rowSet, entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return new SLResponse(rowSet);
    }
}
