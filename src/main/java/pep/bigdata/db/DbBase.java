/*
 * Base class for SQLite stores: a subclass supplies its create and upgrade statements, and the
 * constructor hands them to an inner SQLiteOpenHelper that runs them when the database file is
 * first created or its version rises. The db field starts null, and a subclass must open it
 * through helper before query runs any SQL. query turns each result row into a map of column name
 * to value.
 */
package pep.bigdata.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DbBase {

    public SQLiteDatabase db;
    public DbOpenHelper helper = null;
    public String[] createSqls = null; //创建数据库的sql
    public String[] upgradeSqls = null; //更新数据库的sql
    public int version = 1; //数据库版本号
    public String dbName = "bigdata.db";

    /**
     * getCreateSql and getUpgradeSql run here, before the subclass constructor body, so
     * implementations must not read the subclass's own instance fields.
     */
    public DbBase(Context context) {
        createSqls = getCreateSql(context);
        upgradeSqls = getUpgradeSql(context);
        helper = new DbOpenHelper(context, dbName, null, version);
    }

    /**
     * Rows come back in cursor order. INTEGER columns are read with getInt and FLOAT columns with
     * getFloat, while a BLOB column matches no case and is left out of the map. An empty result
     * gives an empty list.
     */
    public List<Map> query(String sql, String[] params) {
        List<Map> list = new ArrayList<Map>();
        Cursor cursor = db.rawQuery(sql, params);
        int count = cursor.getColumnCount();
        while(cursor.moveToNext()) {
            Map map = new HashMap();
            for(int i = 0; i < count; i++) {
                switch(cursor.getType(i)){
                    case Cursor.FIELD_TYPE_NULL:
                        map.put(cursor.getColumnName(i), null);
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                        map.put(cursor.getColumnName(i), cursor.getInt(i));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        map.put(cursor.getColumnName(i), cursor.getFloat(i));
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        map.put(cursor.getColumnName(i), cursor.getString(i));
                        break;
                }
            }
            list.add(map);
        }
        cursor.close();
        return list;
    }

    public abstract String[] getCreateSql(Context context);

    public abstract String[] getUpgradeSql(Context context);

    public class DbOpenHelper extends SQLiteOpenHelper {

        public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // Runs only when the file does not exist yet, on the first getWritableDatabase call,
            // and executes the statements in array order.
            String[] sqls = createSqls;
            for(int i = 0; i < sqls.length; i++) {
                sqLiteDatabase.execSQL(sqls[i]);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            // Runs when the stored schema version is lower than version; an empty upgrade array
            // leaves the schema unchanged.
            String[] sqls = upgradeSqls;
            for(int j = 0; j < sqls.length; j++) {
                sqLiteDatabase.execSQL(sqls[j]);
            }
        }
    }
}
