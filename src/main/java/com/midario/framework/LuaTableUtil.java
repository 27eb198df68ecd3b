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
    public static final byte Text = 0x03;
    public static final byte Binary = 0x02;
    public static final byte File = 0x04;

    private static b.a.a.c.g extractDataTable(byte[] datas, boolean formatSet,
                                         String table) {

        Globals globalTable = new Globals();
        globalTable.load(new BaseLib());
        LoadState.install(globalTable);
        LuaC.install(globalTable);
        LuaValue f = null;
        b.a.a.c.g dataTable = null;
        try {
            f = loadChunk(datas, formatSet, globalTable, table);
            f.call();
            dataTable = getSubTable(new b.a.a.c.g(globalTable), "data");

        } catch (Exception e) {
            HpLogger.logErrorThrowable("LuaTable", "", e);

        }

        return dataTable;
    }

    public static b.a.a.c.g parseLuaTableFormat(byte[] datas,
                                           boolean formatSet) {
        return extractDataTable(datas, formatSet, "stringToLuaTable");
    }

    private static LuaValue loadChunk(byte[] datas,
                                            boolean formatSet, Globals globalTable, String name) {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(datas);
        // A binary chunk is precompiled bytecode; otherwise the data is Lua source.
        return globalTable.load(inputStream, name, formatSet ? "b" : "t", globalTable);
    }

    public static b.a.a.c.g parseLuaTable(byte[] datas) {
        return parseLuaTableFormat(datas, false);
    }

    public static b.a.a.c.g getSubTable(b.a.a.c.g table, Object key) {
        if (table == null) {
            return null;
        }

        Object subTable = null;
        subTable = table.a(key);
        if (subTable == null) {
            return null;
        }
        if (subTable instanceof b.a.a.c.g) {
            return (b.a.a.c.g) subTable;
        } else {
            return null;
        }
    }

    public static String toLuaString(b.a.a.c.g table) {
        StringBuffer sb = new StringBuffer("{");
        Object key = null;
        while (true) {
            key = table.b(key);
            if (key == null) {
                break;
            }
            if (!(key instanceof Double)) {
                sb.append(key).append("=");
                Object value = table.a(key);
                if (value instanceof b.a.a.c.g) {
                    sb.append(toLuaString((b.a.a.c.g) value));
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
            if (value instanceof b.a.a.c.g) {
                sb.append(toLuaString((b.a.a.c.g) value));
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
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    public static Vector<?> toVector(b.a.a.c.g table) {
        if (table == null) {
            return null;
        }

        Object key = null;
        int index = 0;
        Vector<Object> vector = new Vector<Object>();

        while (true) {
            key = table.b(key);
            if (key == null) {
                break;
            }
            if (key instanceof Double) {
                index = ((Double) key).intValue() - 1;
                Object value = table.a(key);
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

    public static Vector<b.a.a.c.g> toTableVector(b.a.a.c.g table) {
        if (table == null) {
            return null;
        }

        Object key = null;
        int index = 0;
        Vector<b.a.a.c.g> vector = new Vector<b.a.a.c.g>();

        while (true) {
            key = table.b(key);
            if (key == null) {
                break;
            }
            if (key instanceof Double) {
                index = ((Double) key).intValue() - 1;
                b.a.a.c.g value = getSubTable(table, key);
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
