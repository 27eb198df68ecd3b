/*
 * Turns response bodies that are Lua chunks into DataTable trees, and walks those trees back into
 * lists or Lua source text. A chunk runs in a fresh environment with only the base library and the
 * compiler loaded. The result is the table the chunk leaves in the global data. The conversion
 * helpers treat numeric keys as 1-based array positions and all other keys as named fields,
 * mirroring how Lua tables mix the two.
 */
package com.midario.framework;

import android.util.Log;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LoadState;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.BaseLib;

import java.io.ByteArrayInputStream;
import java.util.Vector;

public class LuaTableUtil {
    /**
     * Content-type codes that ApiClient sets from X-HPContentType.
     */
    public static final byte Text = 0x03;
    public static final byte Binary = 0x02;
    public static final byte File = 0x04;

    /**
     * Creates new Globals on each call so chunks share no state. Any load or run error is logged
     * and gives null, as does a chunk that leaves no table in data. table is only the chunk name
     * used in Lua error messages.
     */
    private static DataTable extractDataTable(byte[] datas, boolean formatSet,
                                         String table) {

        Globals globalTable = new Globals();
        globalTable.load(new BaseLib());
        LoadState.install(globalTable);
        LuaC.install(globalTable);
        LuaValue f = null;
        DataTable dataTable = null;
        try {
            f = loadChunk(datas, formatSet, globalTable, table);
            f.call();
            dataTable = getSubTable(new DataTable(globalTable), "data");

        } catch (Exception e) {
            HpLogger.logErrorThrowable("LuaTable", "", e);

        }

        return dataTable;
    }

    public static DataTable parseLuaTableFormat(byte[] datas,
                                           boolean formatSet) {
        return extractDataTable(datas, formatSet, "stringToLuaTable");
    }

    private static LuaValue loadChunk(byte[] datas,
                                            boolean formatSet, Globals globalTable, String name) {
        // The chunk's environment is globalTable itself, so its global assignments land where
        // extractDataTable reads them.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(datas);
        // A binary chunk is precompiled bytecode; otherwise the data is Lua source.
        return globalTable.load(inputStream, name, formatSet ? "b" : "t", globalTable);
    }

    public static DataTable parseLuaTable(byte[] datas) {
        return parseLuaTableFormat(datas, false);
    }

    /**
     * Returns the value at key only when that value is itself a table; a null table, a missing key
     * or any other value type gives null.
     */
    public static DataTable getSubTable(DataTable table, Object key) {
        if (table == null) {
            return null;
        }

        Object subTable = null;
        subTable = table.get(key);
        if (subTable == null) {
            return null;
        }
        if (subTable instanceof DataTable) {
            return (DataTable) subTable;
        } else {
            return null;
        }
    }

    /**
     * Writes table back as a Lua table constructor. First come the non-numeric keys as key=value,
     * then the array part from toVector in index order, each item followed by a comma. A table
     * with name="a" and [1]="b" gives {name="a","b",}, and an empty one gives {}. Keys are written
     * bare, so they must be valid Lua names; nested tables recurse.
     */
    public static String toLuaString(DataTable table) {
        StringBuffer sb = new StringBuffer("{");
        Object key = null;
        while (true) {
            key = table.nextKey(key);
            if (key == null) {
                break;
            }
            // Numeric keys are skipped here and written by position below, so the array part
            // follows index order, not iteration order.
            if (!(key instanceof Double)) {
                sb.append(key).append("=");
                Object value = table.get(key);
                if (value instanceof DataTable) {
                    sb.append(toLuaString((DataTable) value));
                } else if (value instanceof String) {
                    sb.append(quote((String) value));
                } else {
                    sb.append(value);
                }
                sb.append(",");
            }
        }

        Vector<?> vector = toVector(table);
        for (int i = 0; i < vector.size(); i++) {
            Object value = vector.elementAt(i);
            if (value instanceof DataTable) {
                sb.append(toLuaString((DataTable) value));
            } else if (value instanceof String) {
                sb.append(quote((String) value));
            } else {
                sb.append(value);
            }
            sb.append(",");
        }
        sb.append("}");

        Log.d("LuaTable", sb.toString());

        return sb.toString();
    }


    /** A Lua string literal: quoted, with backslash, quote and newline escaped. */
    private static String quote(String value) {
        // Backslashes are escaped first so that the backslashes added for quotes and newlines are
        // not doubled; the text a"b becomes "a\"b".
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    /**
     * Collects entries with numeric keys into a 0-based Vector at key minus one and ignores all
     * other keys. Keys are truncated to int, so 2.5 lands at index 1, and keys below 1 are
     * dropped. The vector grows to the largest index and gaps stay null: keys 1 and 3 give size 3
     * with element 1 null. A null table gives null.
     */
    public static Vector<?> toVector(DataTable table) {
        if (table == null) {
            return null;
        }

        Object key = null;
        int index = 0;
        Vector<Object> vector = new Vector<Object>();

        while (true) {
            key = table.nextKey(key);
            if (key == null) {
                break;
            }
            if (key instanceof Double) {
                index = ((Double) key).intValue() - 1;
                Object value = table.get(key);
                if (value != null && index >= 0) {
                    if (vector.size() <= index) {
                        vector.setSize(index + 1);
                    }
                    vector.setElementAt(value, index);
                }

            }
        }

        return vector;
    }

    /**
     * Same layout as toVector, but only table values are placed; a numeric key holding any other
     * value leaves its slot null or absent.
     */
    public static Vector<DataTable> toTableVector(DataTable table) {
        if (table == null) {
            return null;
        }

        Object key = null;
        int index = 0;
        Vector<DataTable> vector = new Vector<DataTable>();

        while (true) {
            key = table.nextKey(key);
            if (key == null) {
                break;
            }
            if (key instanceof Double) {
                index = ((Double) key).intValue() - 1;
                DataTable value = getSubTable(table, key);
                if (value != null && index >= 0) {
                    if (vector.size() <= index) {
                        vector.setSize(index + 1);
                    }
                    vector.setElementAt(value, index);
                }

            }
        }

        return vector;
    }
}
