/*
 * Queues device records in the datainfo table and hands them out in oldest-first batches for
 * upload. save inserts one row per record. readBatch reads up to the configured batch size, joins
 * the messages into one text and remembers how many rows it read, and deleteBatch then removes
 * that many of the oldest rows. The two batch calls must run as a pair, read then delete, on the
 * shared instance, because lastBatchSize carries the count between them.
 */
package pep.bigdata.db;

import app.device.AppConfig;
import app.device.Agent;
import app.device.DeviceInfo;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LogStore {
    public static LogStore instance = null;
    public Context context;
    /**
     * Re-read from the sp_batchCount preference on every readBatch; 300 is also the preference
     * default.
     */
    public int batchCount = 300;
    /**
     * Row count from the last readBatch; a value of 0 makes deleteBatch remove nothing.
     */
    public int lastBatchSize = 0;

    public LogStore(Context context) {
        this.context = context;
    }

    public synchronized static LogStore getInstance(Context context) {
        if (instance == null) {
            instance = new LogStore(context);
        }
        return instance;
    }

    /**
     * Each message is followed by Agent.lineSeparator, the last one included: rows "a" and "b"
     * give "a", separator, "b", separator. An empty string means either no rows or a failure, and
     * UploadThread treats both as nothing to send.
     */
    public String readBatch() {
        List readlist;
        StringBuilder builder = null;

        try {
            builder = new StringBuilder();
            batchCount = AppConfig.getInstance(context).prefsStore.prefs.getInt("sp_batchCount", 300);
            // limit 0,N takes the first N rows by timestamp, so with the default N = 300 a table
            // of 450 rows yields the oldest 300.
            String sql = "select * from datainfo order by timestamp asc limit 0," + batchCount;
            readlist = DataDb.getInstance(context).query(sql, null);
            lastBatchSize = 0;
        }catch(Exception exc) {
            exc.printStackTrace();
            return "";
        }

        try {
            ArrayList arrays = (ArrayList)readlist;
            lastBatchSize = arrays.size();
            Iterator iterator = arrays.iterator();
            while(iterator.hasNext()) {
                Map map = (Map)iterator.next();
                // A NULL message makes toString throw, and the whole batch is then returned as "".
                StringBuilder line = builder.append(map.get("message").toString());
                line.append(Agent.lineSeparator);
            }
            return builder.toString();

        }catch(Exception exc) {
            exc.printStackTrace();
            return "";
        }
    }

    /**
     * Only the message key is filled, from item.toString(), so of the type branches below only the
     * String one is taken. id and timestamp come from the column defaults.
     */
    public void save(DeviceInfo item) {
        Map map = new HashMap();
        map.put("message", item.toString());
        DataDb dataDb = DataDb.getInstance(context);
        ContentValues values = new ContentValues();
        Iterator<String> iterator = map.keySet().iterator();
        while(iterator.hasNext()){
            String key = iterator.next();
            Object object = map.get(key);
            if(object == null) {
                values.put(key, "");
            }
            else if(object.getClass().getName().equals("java.lang.String")) {
                values.put(key, object.toString());
            }
            else if(object.getClass().getName().equals("java.lang.Integer")) {
                values.put(key, Integer.valueOf(object.toString()));
            }
            else if(object.getClass().getName().equals("java.lang.Float")) {
                values.put(key, Float.valueOf(object.toString()));
            }
            else if(object.getClass().getName().equals("java.lang.Double")) {
                values.put(key, Double.valueOf(object.toString()));
            }
            else if(object.getClass().getName().equals("java.lang.Boolean")) {
                values.put(key, Boolean.valueOf(object.toString()));
            }
            else if(object.getClass().getName().equals("java.lang.Long")) {
                values.put(key, Long.valueOf(object.toString()));
            }
            else if(object.getClass().getName().equals("java.lang.Short")) {
                values.put(key, Short.valueOf(object.toString()));
            }
        }
        dataDb.db.insert("datainfo", null, values);
    }

    public void deleteBatch() {
        DataDb dataDb = DataDb.getInstance(context);
        // Uses the same timestamp order as readBatch and counts lastBatchSize rows, so after a
        // batch of 300 it removes the 300 oldest rows.
        String sql = "delete from datainfo where id in ( select id from datainfo order by timestamp asc limit 0," + lastBatchSize + ")";
        dataDb.db.execSQL(sql);
        lastBatchSize = 0;
    }
}
