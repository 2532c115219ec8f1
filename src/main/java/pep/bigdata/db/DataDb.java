/*
 * Keeps one process-wide handle to the on-device log database, whose schema is a single datainfo
 * table of text messages with an auto id and an insert timestamp. getInstance builds the object,
 * opens the writable database through the inherited helper and then publishes it, so the shared db
 * field is ready for DbBase.query and for LogStore.
 */
package pep.bigdata.db;

import android.content.Context;

public class DataDb extends DbBase {

    /**
     * Volatile, so the unlocked null check in getInstance sees either null or a fully published
     * instance.
     */
    public static volatile DataDb instance = null;

    public DataDb(Context context) {
        super(context);
    }

    public static DataDb getInstance(Context context) {
        if(instance == null) {
            synchronized(DbBase.class) {
                if(instance == null) {
                    // Published only once its database is open, so no caller sees a null db.
                    DataDb dataDb = new DataDb(context);
                    if(dataDb.db == null || dataDb.db.isOpen() == false) {
                        dataDb.db = dataDb.helper.getWritableDatabase();
                    }
                    instance = dataDb;
                }
            }
        }
        return instance;
    }

    @Override
    public String[] getCreateSql(Context context) {
        String[] sqls = {
                "CREATE TABLE datainfo (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "message TEXT," +
                        "timestamp DATETIME DEFAULT CURRENT_TIMESTAMP)"
        };
        return sqls;
    }

    @Override
    public String[] getUpgradeSql(Context context) {
        String[] sqls = {
        };
        return sqls;
    }
}
