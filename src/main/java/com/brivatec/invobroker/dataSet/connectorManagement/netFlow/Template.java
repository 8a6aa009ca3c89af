/*
 * Describes the layout of a NetFlow v9 record as an ordered list of fields, each with a type, a
 * byte length and a byte offset within the record. Offsets are cumulative: lengths 4, 4, 2 give
 * offsets 0, 4, 8 and a data length of 10. With that layout, the methods read and write field
 * values in any buffer at a given record start, join the chosen key fields into a string, and copy
 * a record into this layout from another template.
 */
package com.brivatec.invobroker.dataSet.connectorManagement.netFlow;

import com.brivatec.invobroker.dataSet.connectorManagement.netFlow.util.ByteUtil;

public class Template {
	public class Field {
		public int type;
		public int length;
		public int offset;
	}

	private int id = 255;
	private Field[] fields;
	private int[] keyFields;

	/**
	 * Parses a template record: id, field count, then one 4-byte type/length pair per field.
	 */
	public Template(byte[] data, int templateOffset) {
		this.id = ByteUtil.getUShort(data, templateOffset + 0);
		int fieldCount = ByteUtil.getUShort(data, templateOffset + 2);
		this.fields = new Field[fieldCount];
		int fieldOffset = 0;
		for (int i = 0, offset = templateOffset + 4; i < fieldCount; ++i, offset += 4) {
			this.fields[i] = new Field();
			this.fields[i].type = ByteUtil.getUShort(data, offset);
			this.fields[i].length = ByteUtil.getUShort(data, offset + 2);
			this.fields[i].offset = fieldOffset;
			fieldOffset += this.fields[i].length;
		}
	}

	/**
	 * Parses like the int-offset constructor, then writes back the offset just past the last field
	 * spec so the caller can continue from there.
	 */
	public Template(byte[] data, int[] templateOffset) {
		int offset = templateOffset[0];
		this.id = ByteUtil.getUShort(data, offset);
		int fieldCount = ByteUtil.getUShort(data, offset + 2);
		System.out.println("templateOffset: " + offset + " id: " + this.id + " fieldCount: " + fieldCount );
		this.fields = new Field[fieldCount];
		offset += 4;
		int fieldOffset = 0;
		for (int i = 0; i < fieldCount; ++i, offset += 4) {
			this.fields[i] = new Field();
			this.fields[i].type = ByteUtil.getUShort(data, offset);
			this.fields[i].length = ByteUtil.getUShort(data, offset + 2);
			this.fields[i].offset = fieldOffset;
			fieldOffset += this.fields[i].length;
		}
		templateOffset[0] = offset;
	}
	
	/**
	 * Builds a template from field types alone, taking each length from FieldType.
	 */
	public Template(int[] fields, int[] keyFields) {
		this.id = 0;
		this.fields = new Field[fields.length];
		int fieldOffset = 0;
		for(int i = 0; i < fields.length; ++i) {
			this.fields[i] = new Field();
			this.fields[i].type = fields[i];
			this.fields[i].length = FieldType.getLength(fields[i]);
			this.fields[i].offset = fieldOffset;
			fieldOffset += this.fields[i].length;
		}
		this.keyFields = keyFields;
	}
	
	/**
	 * Uses the given fields and their offsets as supplied, so getDataLength relies on them being
	 * cumulative.
	 */
	public Template(Field[] fields, int[] keyFields) {
		this.id = 0;
		this.fields = fields;
		this.keyFields = keyFields;
	}
	
	public Template(int[] keyFields) {
		this.id = 0;
		this.keyFields = keyFields;
	}

	public void setKeyFields(int[] keyFields) {
		this.keyFields = keyFields;
	}
	
	public int[] getKeyFields() {
		return this.keyFields;
	}

	public void setFields(Field[] fields) {
		this.fields = fields;
	}
	
	public Field[] getFields() {
		return fields;
	}
	
	public int getId() {
		return id;
	}
	
	/**
	 * Compares type and length in order and ignores offsets.
	 */
	public boolean fieldsEquals(Field[] fields) {
		if(fields.length != this.fields.length) {
			return false;
		}
		for(int i = 0; i < fields.length; ++i) {
			if(fields[i].type != this.fields[i].type) {
				return false;
			}
			if(fields[i].length != this.fields[i].length) {
				return false;
			}
		}
		return true;
	}

	public int getFieldOffset(int fieldType) {
		for (Field f : fields) {
			if (f.type == fieldType) {
				return f.offset;
			}
		}
		return -1;
	}

	/**
	 * Assumes the last field ends the record, which holds when offsets are cumulative.
	 */
	public int getDataLength() {
		if (fields.length == 0) {
			return 0;
		}
		Field lastField = fields[fields.length - 1];
		return lastField.offset + lastField.length;
	}

	public int getFieldCount() {
		return fields.length;
	}

	/**
	 * 4-byte header plus 4 bytes per field spec; 3 fields give 16.
	 */
	public int getTemplateLength() {
		return 4 + 4 * fields.length;
	}

	public Field getField(int fieldType) {
		for (Field f : fields) {
			if (f.type == fieldType) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Returns -1 when the type is absent. A matching field whose length is not 1, 2 or 4 is
	 * skipped, so that also gives -1 unless a later field with the same type has a readable
	 * length.
	 */
	public long getFieldValue(int fieldType, byte[] data, int offset) {
		for (Field f : fields) {
			if (f.type == fieldType) {
				switch (f.length) {
				case 1:
					return ByteUtil.getUByte(data, offset + f.offset);
				case 2:
					return ByteUtil.getUShort(data, offset + f.offset);
				case 4:
					return ByteUtil.getULong(data, offset + f.offset);
				}
			}
		}
		return -1;
	}

	private long getFieldValue(Field f, byte[] data, int offset) {
		switch (f.length) {
		case 1:
			return ByteUtil.getUByte(data, offset + f.offset);
		case 2:
			return ByteUtil.getUShort(data, offset + f.offset);
		case 4:
			return ByteUtil.getULong(data, offset + f.offset);
		default:
			return -1;
		}
	}

	/**
	 * The type must be present, because getField returns null otherwise. Lengths other than 1, 2
	 * or 4 write nothing.
	 */
	public void setFieldValue(int fieldType, long value, byte[] data, int offset) {
		Field f = getField(fieldType);
		switch (f.length) {
		case 1:
			ByteUtil.setUByte(data, offset + f.offset, (int) value);
			break;
		case 2:
			ByteUtil.setUShort(data, offset + f.offset, (int) value);
			break;
		case 4:
			ByteUtil.setULong(data, offset + f.offset, value);
			break;
		}
	}

	public void setFieldValue(Field f, long value, byte[] data, int offset) {
		switch (f.length) {
		case 1:
			ByteUtil.setUByte(data, offset + f.offset, (int) value);
			break;
		case 2:
			ByteUtil.setUShort(data, offset + f.offset, (int) value);
			break;
		case 4:
			ByteUtil.setULong(data, offset + f.offset, value);
			break;
		}
	}

	public String flow2String(byte[] data, int offset) {
		String rv = "";
		for (Field f : fields) {
			rv += f.type + ", ";
			rv += FieldType.getName(f.type) + ": " + getFieldValue(f, data, offset) + "\n";
		}
		return rv;
	}

	/**
	 * Appends values in field order, comma separated, with no trailing newline.
	 */
	public void flow2CSV(StringBuffer buff, byte[] data, int offset) {
		boolean firstField = true;
		for (Field f : fields) {
			if(firstField) {
				firstField = false;
			} else {
				buff.append(',');
			}
			buff.append(getFieldValue(f, data, offset));
		}
	}

	@Override
	public String toString() {
		String rv = "Template Id: " + this.id + "\n";
		if(fields != null) {
			rv += "Field Count: " + fields.length + "\n";
			for (Field f : fields) {
				rv += f.type + ", ";
				rv += FieldType.getName(f.type) + ", " + f.length + ", " + f.offset + "\n";
			}
		}
		if(keyFields != null) {
			rv += "Key Field Count: " + keyFields.length + "\n";
			for(int f : keyFields) {
				rv += f + ", ";
				rv += FieldType.getName(f) + "\n";
			}
		}
		return rv;
	}
	
	/**
	 * Scratch buffer shared by the key methods, so calls on one Template must not overlap.
	 */
	StringBuffer keyBuff = new StringBuffer();
	/**
	 * Appends each raw byte of every key field as a signed decimal with no separators: bytes 10
	 * and -1 give "10-1". Key types absent from the template add nothing.
	 */
	public String getKeyValueNoSeparator(byte[] data, int offset) {
		keyBuff.setLength(0);
		for(int k = 0; k < keyFields.length; ++k) {
			for(int i = 0; i < fields.length; ++i) {
				if(keyFields[k] == fields[i].type) {
					for(int j = 0; j < fields[i].length; ++j) {
						keyBuff.append(data[offset + fields[i].offset + j]);
					}
				}
			}
		}
		return keyBuff.toString();
	}
	
	/**
	 * Joins the key field values with '+': values 7 and 80 give "7+80". An absent key field
	 * contributes -1.
	 */
	public String getKeyValue(byte[] data, int offset) {
		keyBuff.setLength(0);
		boolean firstField = true;
		for(int k = 0; k < keyFields.length; ++k) {
			if(firstField) {
				firstField = false;
			} else {
				keyBuff.append('+');
			}
			keyBuff.append(getFieldValue(keyFields[k],data,offset));
		}
		return keyBuff.toString();
	}

	public String getKeyValue(int[] keyFields, byte[] data, int offset) {
		keyBuff.setLength(0);
		boolean firstField = true;
		for(int k = 0; k < keyFields.length; ++k) {
			if(firstField) {
				firstField = false;
			} else {
				keyBuff.append('+');
			}
			keyBuff.append(getFieldValue(keyFields[k],data,offset));
		}
		return keyBuff.toString();
	}
	
	public byte[] getData(byte[] data, int offset) {
		int len = getDataLength();
		byte[] copy = new byte[len];
		for (int i = 0; i < len; ++i) {
			copy[i] = data[offset + i];
		}
		return copy;
	}

	/**
	 * Builds a record in this template's layout by reading each field, by type, from the source
	 * layout. Fields the source lacks receive the -1 result.
	 */
	public byte[] getData(byte[] data, int offset, Template srcTemplate) {
		int len = getDataLength();
		byte[] copy = new byte[len];
		for (Field f : fields) {
			long value = srcTemplate.getFieldValue(f.type, data, offset);
			setFieldValue(f, value, copy, 0);
		}
		return copy;
	}

}
