/*
 * Serializes a RowSet as its metadata followed by its rows, with each part in a protected helper
 * that RowSetProxySerialSupport reuses. The metadata holds the capacity, the row-id flag and the
 * column count, then each column's name, type name and nullable flag. The row section is a row
 * count followed by every row's column values, written through the factory. instantiate must read
 * the metadata first, because instantiateRows takes the number of values per row from its column
 * count.
 */
package com.alvitra.omf.java.defaults;

import com.alvitra.lib.utils.SQLType;
import com.alvitra.omf.java.AbstractSerialSupport;
import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerException;
import com.alvitra.omf.java.Utils;
import com.alvitra.sdo.rowset.ColumnDescriptor;
import com.alvitra.sdo.rowset.MetaDataException;
import com.alvitra.sdo.rowset.Row;
import com.alvitra.sdo.rowset.RowException;
import com.alvitra.sdo.rowset.RowMetaData;
import com.alvitra.sdo.rowset.RowSet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;

@SuppressWarnings("unchecked")
public class RowSetSerialSupport extends AbstractSerialSupport {

    @Override
    public void deserialize(Object obj, DataInputStream in, JSerializer factory)
            throws JSerializerException {
    }
    
    @Override
    public Object instantiate(DataInputStream in, JSerializer factory)
            throws JSerializerException {
    	RowSet rowset = new RowSet(instantiateRowMetaData(in));
		instantiateRows(rowset, in, factory);
        return rowset;
    }

    @Override
    public void serialize(final Object obj, final DataOutputStream out, final JSerializer factory)
        throws JSerializerException {
        try {
        	RowSet rowset = (RowSet)obj;
			serializeRowMetaData(rowset, out);
			serializeRows(rowset, out, factory);
        } catch (MetaDataException | SQLException 
        		| IOException | RowException e) {
            throw new JSerializerException(3014, e);
        }
    }

    protected RowMetaData instantiateRowMetaData(DataInputStream in) 
    		throws JSerializerException {
    	try {
	    	// MetaData
	        int capacity = in.readInt();
	        boolean rowIdEnabled = in.readBoolean();
	        int columnsCount = in.readInt();
	        RowMetaData meta = new RowMetaData(capacity);
            meta.enableRowId(rowIdEnabled);
	        // The counter runs from 1 to columnsCount only to repeat the read columnsCount times;
	        // its value is never used.
	        for (int i=1; i<=columnsCount; i++) {
	            String name = Utils.deserialize(in);
	            SQLType sqlType = SQLType.valueOf(Utils.deserialize(in));
	            boolean nullable = in.readBoolean();
	            meta.addColumn(name, sqlType, nullable);
	        }
	        return meta;
    	} catch (IOException | MetaDataException e) {
    		throw new JSerializerException(3015, e);
    	}
    }

    protected void serializeRowMetaData(RowSet rowset, DataOutputStream out)
    		throws JSerializerException, IOException, MetaDataException {
        RowMetaData meta = rowset.getMeta();
        out.writeInt(meta.getCapacity());
        out.writeBoolean(meta.isRowIdEnabled());
        // This count must equal the number of descriptors the iterator yields, or the reader's
        // column loop falls out of step with the stream.
        out.writeInt(meta.getColumnCount());
        Iterator<ColumnDescriptor> iter = meta.iterator();
        while (iter.hasNext()) {
            ColumnDescriptor descriptor = iter.next();
            Utils.serialize(descriptor.getName(), out);
            Utils.serialize(descriptor.getType().name(), out);
            out.writeBoolean(descriptor.isNullable());
        }
    }
    
    protected void serializeRows(RowSet rowset, DataOutputStream out, JSerializer factory) 
    		throws JSerializerException, SQLException, IOException, RowException {
        // getRowAt is 1-based, so index i writes row i+1; with 2 rows of 3 columns, for example,
        // the section is the count 2 followed by 6 values, row by row.
        out.writeInt(rowset.getRowCount());
        for (int i=0; i<rowset.getRowCount(); i++) {
            Row row = rowset.getRowAt(i+1);
        	for (int j=1; j<=rowset.getMeta().getColumnCount(); j++) {
        		serialize(factory, row.getColumn(j), out);
        	}
        }
    }
    
    protected void instantiateRows(RowSet rowset, DataInputStream in, JSerializer factory) 
    		throws JSerializerException {
        try {
	        int numColumns = rowset.getMeta().getColumnCount();
	        // Rows data
	        int rowCount = in.readInt();
	        for (int i=0; i<rowCount; i++) {
	            Object[] rowData = new Object[numColumns];
	            // Index j holds column j+1, as serializeRows wrote it.
	            for (int j=0; j<numColumns; j++) {
	                rowData[j]=deserialize(factory, in);
	            }
	            // Rows are appended with addToRowSet in stream order.
	            Row row = rowset.newRow();
	            row.setRawData(rowData);
	            rowset.addToRowSet(row);
	        }

        } catch (SQLException | RowException | IOException e) {
            // Read failures map to code 3015, while serialize maps write failures to 3014.
            throw new JSerializerException(3015, e);
        }
    }
}
