/*
 * Extends RowSet serialization for RowSetProxy by appending the proxy's id (a long), its fetch
 * size (an int) and its scrollable flag (a boolean) after the metadata and rows. The parent's
 * instantiate builds a plain RowSet, so instantiate here calls the protected
 * instantiateRowMetaData and instantiateRows to read the same prefix into a RowSetProxy. It then
 * reads the three extra fields in the order serialize writes them.
 */
package com.alvitra.omf.java.defaults;

import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerException;
import com.alvitra.sdo.rowset.RowSetProxy;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.SQLException;

public class RowSetProxySerialSupport extends RowSetSerialSupport {

	@Override
	public void deserialize(Object obj, DataInputStream in, JSerializer factory)
		throws JSerializerException {
	}

	@Override
	public Object instantiate(DataInputStream in, JSerializer factory)
		throws JSerializerException {
		try {
			RowSetProxy rowset = new RowSetProxy(instantiateRowMetaData(in));
			instantiateRows(rowset, in, factory);
			rowset.setId(in.readLong());
			rowset.setFetchSize(in.readInt());
			rowset.setIsScrollable(in.readBoolean());
			return rowset;
		} catch (SQLException | IOException e) {
				throw new JSerializerException(3015, e);
		}
    }

    @Override
    public void serialize(final Object obj, final DataOutputStream out, final JSerializer factory)
        throws JSerializerException {
        try {
        	RowSetProxy rowset = (RowSetProxy)obj;
			super.serialize(obj, out, factory);
			out.writeLong(rowset.getId());
			out.writeInt(rowset.getFetchSize());
			out.writeBoolean(rowset.isScrollable());
        } catch (IOException | SQLException e) {
            throw new JSerializerException(3014, e);
        }
    }
}
