package com.midario.framework;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

/**
 * The app's Lua table: a view of a luaj table in which Lua strings read as String, numbers as
 * Double, booleans as Boolean and sub-tables as DataTable.
 */
public class DataTable {
    private final LuaTable table;

    public DataTable(LuaTable table) {
        this.table = table;
    }

    /** The value under key, or null. */
    public Object get(Object key) {
        return toJava(table.get(toLua(key)));
    }

    /** The key after key (null starts), or null at the end. */
    public Object nextKey(Object key) {
        return toJava(table.next(key == null ? LuaValue.NIL : toLua(key)).arg1());
    }

    private static LuaValue toLua(Object key) {
        if (key instanceof Number) {
            return LuaValue.valueOf(((Number) key).doubleValue());
        }
        return LuaValue.valueOf(String.valueOf(key));
    }

    private static Object toJava(LuaValue v) {
        switch (v.type()) {
        case LuaValue.TSTRING:
            return v.tojstring();
        case LuaValue.TNUMBER:
            return Double.valueOf(v.todouble());
        case LuaValue.TBOOLEAN:
            return Boolean.valueOf(v.toboolean());
        case LuaValue.TTABLE:
            return new DataTable((LuaTable) v);
        default:
            return null;
        }
    }

    @Override
    public String toString() {
        return table.tojstring();
    }
}
