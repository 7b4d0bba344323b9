/*
 * Sends a RowArray as its metadata followed by its rows. The stream holds the capacity, the row-id
 * flag, the column count and the key column indices. Each column then adds its name, its type name
 * and its nullable flag. Last come the row count and each row's values in column order.
 * instantiate rebuilds RowMetaData and then RowArray from exactly this sequence, so serialize and
 * instantiate must change together. deserialize is empty because instantiate builds the whole
 * object.
 */
package com.alvitra.omf.java.defaults;

import com.alvitra.lib.utils.SQLType;
import com.alvitra.omf.java.AbstractSerialSupport;
import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerException;
import com.alvitra.omf.java.Utils;
import com.alvitra.sdo.rowset.ColumnDescriptor;
import com.alvitra.sdo.rowset.DataRow;
import com.alvitra.sdo.rowset.MetaDataException;
import com.alvitra.sdo.rowset.RowArray;
import com.alvitra.sdo.rowset.RowException;
import com.alvitra.sdo.rowset.RowMetaData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;

@SuppressWarnings("unchecked")
public class RowArraySerialSupport extends AbstractSerialSupport {

	@Override
	public void deserialize(Object obj, DataInputStream in, JSerializer factory)
			throws JSerializerException {
	}

	@Override
	public Object instantiate(DataInputStream in, JSerializer factory)
			throws JSerializerException {
	
	    try {
	        // RowMetaData data
	        int capacity = in.readInt();
	        boolean rowIdEnabled = in.readBoolean();
	        int columnsCount = in.readInt();
	        // Key indices travel through the factory, as in serialize, and are applied before any
	        // column is added.
	        int[] keyIndices = (int[])deserialize(factory, in);
	        RowMetaData meta = new RowMetaData(capacity);
            meta.enableRowId(rowIdEnabled);
            meta.setKeyColumnsIndices(keyIndices);
	        for (int i=0; i<columnsCount; i++) {
	            String name = Utils.deserialize(in);
	            // The type travels as its name string and is turned back into a type with valueOf.
	            SQLType sqlType = SQLType.valueOf(Utils.deserialize(in));
	            boolean nullable = in.readBoolean();
	            meta.addColumn(name, sqlType, nullable);
	        }
	        
	        // The array is created only after every column has been added, so it receives the
	        // complete metadata.
	        RowArray array = new RowArray(meta);
	        
	        // Rows data, set as raw column values
	        int rowCount = in.readInt();
	        for (int j=0; j<rowCount; j++) {
	            // Values go to 0-based index k, while serialize reads them with getColumn(1..n);
	            // with 3 columns, for example, column 1 lands in rowData[0] and column 3 in
	            // rowData[2].
	            Object[] rowData = new Object[columnsCount];
	            for (int k=0; k<columnsCount; k++) {
	                rowData[k]=deserialize(factory, in);
	            }
	            // Each row comes from newRow, takes all its values at once through setRawData, and
	            // is appended in stream order.
	            DataRow row = array.newRow();
	            row.setRawData(rowData);
	            array.addRow(row);
	        }
	        
	        // Return the row array
	        return array;
	        
	    } catch (RowException e) {
            // Row, metadata and I/O failures while reading all map to code 3015; serialize maps
            // them to 3014.
            throw new JSerializerException(3015, e);
        } catch (MetaDataException e) {
            throw new JSerializerException(3015, e);
        } catch (IOException e) {
            throw new JSerializerException(3015, e);
        }
	}

	@Override
	public void serialize(Object obj, DataOutputStream out, JSerializer factory)
			throws JSerializerException {

	    try {
	        RowArray array = (RowArray)obj;
    	    RowMetaData meta = array.getMetaData();
    
            // MetaData
            out.writeInt(meta.getCapacity());
            out.writeBoolean(meta.isRowIdEnabled());
            int columnCount = meta.getColumnCount();
            out.writeInt(columnCount);
            // Written through the factory, unlike the other metadata fields, which go to the raw
            // stream or through Utils.
            serialize(factory, meta.getKeyColumnsIndices(), out);
            Iterator<ColumnDescriptor> iter = meta.iterator();
            while (iter.hasNext()) {
                ColumnDescriptor descriptor = iter.next();
                Utils.serialize(descriptor.getName(), out);
                Utils.serialize(descriptor.getType().name(), out);
                out.writeBoolean(descriptor.isNullable());
            }
    
            // Row data
            out.writeInt(array.size());
            Iterator<DataRow> rowIter = array.iteratorByEntry();
            while (rowIter.hasNext()) {
                DataRow row = rowIter.next();
                // Columns are 1-based here, and every row writes exactly columnCount values, which
                // is the number instantiate reads per row.
                for (int i=1; i<=columnCount; i++)
                    serialize(factory, row.getColumn(i), out);
            }
	        
	    } catch (RowException e) {
	        throw new JSerializerException(3014, e);
	    } catch (MetaDataException e) {
            throw new JSerializerException(3014, e);
        } catch (IOException e) {
            throw new JSerializerException(3014, e);
        }
	}

}
