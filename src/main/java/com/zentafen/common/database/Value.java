/*
 * Holds one column value as its number, its java.sql.Types code and a Java object, where null
 * stands for SQL NULL. Record creates values in two ways: from an object given to setValue, or
 * read from the current ResultSet row by the second constructor. For UPDATE, INSERT, DELETE and
 * refresh, Record binds them as statement parameters in order. setPreparedStatementValue picks the
 * setter from the type code and converts the object through asBigDecimal, asBoolean or
 * asTimestamp. Any conversion failure comes back as a DataSetException naming the value, column
 * and type.
 */
package com.zentafen.common.database;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * One column value of a record or one statement parameter: the column number, its java.sql.Types
 * code and the Java object (null for SQL NULL). As a parameter the object is converted to the
 * column type, so a condition may give "42" for an INTEGER column.
 */
public class Value {

    private int columnNumber;
    /**
     * The type code picks the getter when a row is read, the setter when the value is bound, and
     * the SQL type passed to setNull.
     */
    private int type;
    private Object valueObject;

    public Value(int columnNumber, int type, Object value) {
        this.columnNumber = columnNumber;
        this.type = type;
        this.valueObject = value;
    }

    /**
     * Reads the column from the current row of rs.
     */
    Value(ResultSet rs, int columnNumber, int type) throws SQLException {
        this.columnNumber = columnNumber;
        this.type = type;
        // Dates, times, timestamps, binary and long text use their own getters, so their object
        // classes are known. Every other type goes through getObject and gets whatever class the
        // driver returns.
        switch (type) {
            case Types.DATE:
                valueObject = rs.getDate(columnNumber);
                break;
            case Types.TIME:
                valueObject = rs.getTime(columnNumber);
                break;
            case Types.TIMESTAMP:
                valueObject = rs.getTimestamp(columnNumber);
                break;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                valueObject = rs.getBytes(columnNumber);
                break;
            case Types.CLOB:
            case Types.NCLOB:
            case Types.LONGVARCHAR:
            case Types.LONGNVARCHAR:
                valueObject = rs.getString(columnNumber);
                break;
            default:
                valueObject = rs.getObject(columnNumber);
        }
        // Checked after every getter, so a SQL NULL always ends up as a null object and isNull
        // reports it.
        if (rs.wasNull()) {
            valueObject = null;
        }
    }

    public Object getValueObj() {
        return valueObject;
    }

    public boolean isNull() {
        return valueObject == null;
    }

    /**
     * Binds this value as parameter stmtNumber, converted to the column type; null binds SQL
     * NULL. A value that cannot be converted raises a DataSetException.
     */
    public void setPreparedStatementValue(PreparedStatement stmt, int stmtNumber)
        throws SQLException, DataSetException
    {
        if (valueObject == null) {
            // The column's type code goes along with the NULL, so the driver still learns the
            // parameter's SQL type without a value.
            stmt.setNull(stmtNumber, type);
            return;
        }
        try {
            switch (type) {
                case Types.CHAR:
                case Types.VARCHAR:
                case Types.LONGVARCHAR:
                case Types.NCHAR:
                case Types.NVARCHAR:
                case Types.LONGNVARCHAR:
                case Types.CLOB:
                case Types.NCLOB:
                    stmt.setString(stmtNumber, valueObject.toString());
                    break;
                case Types.BIT:
                case Types.BOOLEAN:
                    stmt.setBoolean(stmtNumber, asBoolean());
                    break;
                case Types.TINYINT:
                case Types.SMALLINT:
                case Types.INTEGER:
                    // intValueExact fails rather than truncating: "42" binds 42, while "4.5" or
                    // "3000000000" raise ArithmeticException, reported below as a
                    // DataSetException. TINYINT and SMALLINT are only checked against the int
                    // range here.
                    stmt.setInt(stmtNumber, asBigDecimal().intValueExact());
                    break;
                case Types.BIGINT:
                    stmt.setLong(stmtNumber, asBigDecimal().longValueExact());
                    break;
                case Types.REAL:
                    // floatValue and doubleValue round to the nearest value instead of failing, so
                    // no precision check happens for these types.
                    stmt.setFloat(stmtNumber, asBigDecimal().floatValue());
                    break;
                case Types.FLOAT:
                case Types.DOUBLE:
                    stmt.setDouble(stmtNumber, asBigDecimal().doubleValue());
                    break;
                case Types.NUMERIC:
                case Types.DECIMAL:
                    stmt.setBigDecimal(stmtNumber, asBigDecimal());
                    break;
                case Types.DATE:
                    // Any java.util.Date is converted through its milliseconds. Other objects are
                    // parsed from their trimmed text, and text Date.valueOf rejects raises
                    // IllegalArgumentException.
                    stmt.setDate(stmtNumber, valueObject instanceof java.util.Date
                        ? new java.sql.Date(((java.util.Date) valueObject).getTime())
                        : java.sql.Date.valueOf(valueObject.toString().trim()));
                    break;
                case Types.TIME:
                    stmt.setTime(stmtNumber, valueObject instanceof java.util.Date
                        ? new java.sql.Time(((java.util.Date) valueObject).getTime())
                        : java.sql.Time.valueOf(valueObject.toString().trim()));
                    break;
                case Types.TIMESTAMP:
                    stmt.setTimestamp(stmtNumber, asTimestamp());
                    break;
                case Types.BINARY:
                case Types.VARBINARY:
                case Types.LONGVARBINARY:
                case Types.BLOB:
                    // Byte arrays go to setBytes; any other object is left to the driver through
                    // setObject.
                    if (valueObject instanceof byte[]) {
                        stmt.setBytes(stmtNumber, (byte[]) valueObject);
                    } else {
                        stmt.setObject(stmtNumber, valueObject);
                    }
                    break;
                default:
                    stmt.setObject(stmtNumber, valueObject);
            }
        } catch (IllegalArgumentException e) {
            // NumberFormatException included
            throw new DataSetException("value '" + valueObject + "' does not fit column " + columnNumber
                + " of SQL type " + type, e);
        } catch (ArithmeticException e) {
            throw new DataSetException("value '" + valueObject + "' does not fit column " + columnNumber
                + " of SQL type " + type, e);
        }
    }

    public String toString() {
        return String.valueOf(valueObject);
    }

    private BigDecimal asBigDecimal() {
        if (valueObject instanceof BigDecimal) {
            return (BigDecimal) valueObject;
        }
        // A Boolean becomes 1 or 0, so a flag can be stored in a numeric column.
        if (valueObject instanceof Boolean) {
            return ((Boolean) valueObject).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        // Any other object is parsed from its trimmed text, so " 42 " gives 42. Non-numeric text
        // raises NumberFormatException, a subclass of IllegalArgumentException caught by the
        // caller.
        return new BigDecimal(valueObject.toString().trim());
    }

    private boolean asBoolean() {
        if (valueObject instanceof Boolean) {
            return ((Boolean) valueObject).booleanValue();
        }
        if (valueObject instanceof Number) {
            // intValue truncates before the test, so 0.5 counts as false and 2 as true.
            return ((Number) valueObject).intValue() != 0;
        }
        String s = valueObject.toString().trim();
        // Only "true" or "false" in any case and "1" or "0" are accepted; text such as "yes" falls
        // through to the exception below.
        if ("true".equalsIgnoreCase(s) || "1".equals(s)) {
            return true;
        }
        if ("false".equalsIgnoreCase(s) || "0".equals(s)) {
            return false;
        }
        throw new IllegalArgumentException("not a boolean: " + s);
    }

    private Timestamp asTimestamp() {
        if (valueObject instanceof Timestamp) {
            return (Timestamp) valueObject;
        }
        if (valueObject instanceof java.util.Date) {
            return new Timestamp(((java.util.Date) valueObject).getTime());
        }
        // Text must be in the form Timestamp.valueOf expects, date then time of day with optional
        // fraction; a date alone raises IllegalArgumentException.
        return Timestamp.valueOf(valueObject.toString().trim());
    }
}
