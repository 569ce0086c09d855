/*
 * Persists values through a ContentResolver in one of two modes fixed at construction. In mode 0,
 * insert turns a JSONObject into text, encrypts it with two fresh random strings and
 * Base64-encodes it, then writes a row with a delay flag and a timestamp. In that mode, queryBatch
 * reads back up to 100 of the oldest rows, decrypts them and returns their ids together with a
 * JSON array text. Before each mode-0 write, trimIfFull checks the on-disk database size and
 * deletes one batch of the oldest rows when it is too large. In every other mode, the URI path
 * names a single column: insert writes the "value" field into it, and queryBatch returns the first
 * column of the first row as text.
 */
package app.valnoro;

import app.sdk.AppContext;
import log.SdkLogger;
import app.util.Base64Codec;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.SdkHelpers;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public final class SqliteDataStore {

    /**
     * Zero selects encrypted event rows; any other value selects single-column storage keyed by
     * the URI path. Both insert and queryBatch branch on this field first.
     */
    public final int mode;
    public final Context context;
    public final ContentResolver resolver;
    /**
     * Resolved lazily to context.getDatabasePath("yusdb") on the first trimIfFull call. Only its
     * length is read, so the size check measures that file whatever authority the Uri names.
     */
    public File databaseFile;
    public String tag;

    public SqliteDataStore(Context context, int mode) {
        this.mode = mode;
        this.tag = "BaseDataManager";
        this.context = context;
        this.resolver = context.getContentResolver();
    }

    /**
     * Returns 0 when the file is absent, when it is below the threshold, or when rows remain after
     * trimming. Returns -2 when the batch query returns null, or when countRows reports 0 or less
     * after deletion. Only one batch is removed per call. For example, a 40000000-byte file
     * holding rows with ids 1..250 gets rows with _id <= 100 deleted, 150 rows remain, and the
     * method returns 0; the next insert checks the size again.
     */
    public final int trimIfFull(Uri paramUri) {
        if (databaseFile == null) {
            this.databaseFile = this.context.getDatabasePath("yusdb");
        }
        String[] arrayOfString;
        if (databaseFile.exists()) {
            long length = this.databaseFile.length();
            try {
                // Any exception from this lookup is only logged; the size check below runs either
                // way.
                AppContext.getInstance().config.getClass();
            } catch (Exception e) {
                SdkLogger.logException(e);
            }
            if (length >= 33554432L) {
                //sqlite存储空间不足，将删除最老的100条数据
                SdkLogger.logMessage(this.tag, "sqlite存储空间不足，将删除最老的100条数据");
                // true selects rows with delay "1" (as insert writes them), oldest first, at most 100.
                arrayOfString = queryBatch(paramUri, true);
                if (arrayOfString == null) {
                    //获取需要删除的数据失败
                    return -2;
                }
                // Element 0 is the comma-joined list of _id values from queryBatch; rows up to its
                // last (largest) id are deleted.
                deleteUpTo(paramUri, arrayOfString[0].substring(arrayOfString[0].lastIndexOf(',') + 1));
                // An empty table after trimming yields -2, and insert then skips writing its row.
                if (countRows(paramUri) <= 0) {
                    return -2;
                }
            }
        }
        return 0;
    }

    /**
     * Returns -1 only in the non-zero mode, for a null uri or a path name that matches no case.
     * Returns -2 only in mode 0, when trimIfFull fails; nothing is written then. In all other
     * cases it returns 0, including when the path is empty (nothing is written) and when the write
     * throws (the exception is logged).
     */
    public final int insert(Uri uri, JSONObject data) {
        if (this.mode != 0) {
            if (uri == null) {
                return -1;
            }
            ContentValues values = null;
            String path;
            try {
                values = new ContentValues();
                path = uri.getPath();
                if (!TextUtils.isEmpty(path)) {
                    // Drops the leading "/" of the path, so "/app_start_time" becomes
                    // "app_start_time".
                    String column = path.substring(1);
                    int i = -1;

                    // Maps the path name to an index for the next switch. A name that matches no
                    // case leaves -1, and the default branch below then returns -1 before any
                    // write.
                    switch (column) {
                        case "activity_started_count":
                            i = 0;
                            break;
                        case "app_start_time":
                            i = 1;
                            break;
                        case "app_end_time":
                            i = 2;
                            break;
                        case "app_first_start":
                            i = 3;
                            break;
                        case "app_end_data":
                            i = 4;
                            break;
                        case "yus_data_imei":
                            i = 5;
                            break;
                        case "yus_data_imsi":
                            i = 6;
                            break;
                        case "yus_data_iccid":
                            i = 7;
                            break;
                        case "yus_data_meid":
                            i = 8;
                            break;
                        case "yus_data_sn":
                            i = 9;
                            break;
                        case "yus_data_mac":
                            i = 10;
                            break;
                        case "yus_data_androidid":
                            i = 11;
                            break;
                        case "yus_data_oaid":
                            i = 12;
                            break;
                        case "yus_data_lat":
                            i = 13;
                            break;
                        case "yus_data_lon":
                            i = 14;
                            break;
                        case "yus_data_carrier":
                            i = 15;
                            break;
                        case "yus_data_nettype":
                            i = 16;
                            break;
                        case "yus_data_installApp":
                            i = 17;
                            break;
                        case "yus_data_loginid":
                            i = 18;
                            break;
                        case "yus_data_thirdid":
                            i = 19;
                            break;
                        case "yus_data_sessionid":
                            i = 20;
                            break;
                        case "yus_data_pubinfomd5":
                            i = 21;
                            break;
                        case "yus_data_remote_config":
                            i = 22;
                            break;
                        case "sub_process_flush_data":
                            i = 23;
                            break;
                    }

                    // Each case reads "value" with optInt, optLong, optString or optBoolean. A
                    // missing key therefore stores 0, 0L, "" or false instead of failing.
                    switch (i) {
                        case 0: //activity_started_count
                            values.put("activity_started_count", Integer.valueOf(data.optInt("value")));
                            break;
                        case 1: //app_start_time
                            values.put("app_start_time", data.optLong("value"));
                            break;
                        case 2: //app_end_time
                            values.put("app_end_time", data.optLong("value"));
                            break;
                        case 3: //app_first_start
                            values.put("app_first_start", data.optLong("value"));
                            break;
                        case 4: //app_end_data
                            values.put("app_end_data", data.optString("value"));
                            break;
                        case 5: //yus_data_imei
                            values.put("yus_data_imei", data.optString("value"));
                            break;
                        case 6: //yus_data_imsi
                            values.put("yus_data_imsi", data.optString("value"));
                            break;
                        case 7: //yus_data_iccid
                            values.put("yus_data_iccid", data.optString("value"));
                            break;
                        case 8: //yus_data_meid
                            values.put("yus_data_meid", data.optString("value"));
                            break;
                        case 9: //yus_data_sn
                            values.put("yus_data_sn", data.optString("value"));
                            break;
                        case 10: //yus_data_mac
                            values.put("yus_data_mac", data.optString("value"));
                            break;
                        case 11: //yus_data_androidid
                            values.put("yus_data_androidid", data.optString("value"));
                            break;
                        case 12: //yus_data_oaid
                            values.put("yus_data_oaid", data.optString("value"));
                            break;
                        case 13: //yus_data_lat
                            values.put("yus_data_lat", data.optString("value"));
                            break;
                        case 14: //yus_data_lon
                            values.put("yus_data_lon", data.optString("value"));
                            break;
                        case 15: //yus_data_carrier
                            values.put("yus_data_carrier", data.optString("value"));
                            break;
                        case 16: //yus_data_nettype
                            values.put("yus_data_nettype", data.optString("value"));
                            break;
                        case 17: //yus_data_installApp
                            values.put("yus_data_installApp", data.optString("value"));
                            break;
                        case 18: //yus_data_loginid
                            values.put("yus_data_loginid", data.optString("value"));
                            break;
                        case 19: //yus_data_thirdid
                            values.put("yus_data_thirdid", data.optString("value"));
                            break;
                        case 20: //yus_data_sessionid
                            values.put("yus_data_sessionid", data.optString("value"));
                            break;
                        case 21: //yus_data_pubinfomd5
                            values.put("yus_data_pubinfomd5", data.optString("value"));
                            break;
                        case 22: //yus_data_remote_config
                            values.put("yus_data_remote_config", data.optString("value"));
                            break;
                        case 23: //sub_process_flush_data
                            values.put("sub_process_flush_data", Boolean.valueOf(data.optBoolean("value")));
                            break;
                        default:
                            //URI 无效
                            return -1;
                    }
                    // The ContentValues holds exactly one column, named after the path. The
                    // insert's returned Uri is not checked.
                    this.resolver.insert(uri, values);
                }
            } catch (Exception e2) {
                SdkLogger.logException(e2);
            }
            return 0;
        }

        // Mode-0 branch: one encrypted row per call, checked against the size limit first.
        int result = 0;
        try {
            if (trimIfFull(uri) != 0) {
                result = -2;
            } else {
                ContentValues value = new ContentValues();
                // A null data throws here; the Throwable catch logs it, and the method still
                // returns 0.
                String datajson = data.toString();
                // Both generated strings are stored in the same row as aeskey and aesiv.
                // queryBatch passes them back to SdkHelpers.aesDecrypt to turn data into JSON again.
                String uuid = SdkHelpers.randomKey();
                String uuid2 = SdkHelpers.randomKey();
                // The bytes come from the platform default charset, and queryBatch rebuilds the
                // text with new String(dout), which uses the same default.
                byte[] out = SdkHelpers.aesEncrypt(uuid, uuid2, datajson.getBytes());

                String base64Data = new String(Base64Codec.encode(out, 0));
                // Removes whitespace and '*' characters from the encoded text, so the data column
                // holds one unbroken string that queryBatch Base64-decodes as a whole.
                base64Data = base64Data.replaceAll("[\\s*\t\n\r]", "");

                value.put("data", base64Data);
                value.put("delay", Boolean.TRUE);
                // created_time is the sort key that queryBatch uses to return the oldest rows
                // first.
                value.put("created_time", Long.valueOf(System.currentTimeMillis()));
                value.put("aeskey", uuid);
                value.put("aesiv", uuid2);
                // The resolver's result is ignored, so a rejected insert still yields result 0.
                this.resolver.insert(uri, value);
            }
        } catch (Throwable t) {
            SdkLogger.logMessage(this.tag, t.getMessage());
        }
        return result;
    }

    /**
     * The sentinel "DB_DELETE_ALL" deletes with a null selection, which removes every row. Any
     * other string is bound as the upper _id limit, so "100" removes rows whose _id <= 100.
     * Exceptions are logged and not rethrown.
     */
    public void deleteUpTo(Uri paramUri, String paramString) {
        try {
            if ("DB_DELETE_ALL".equals(paramString)) {
                this.resolver.delete(paramUri,
                        null,
                        null);
                return;
            }
            this.resolver.delete(paramUri,
                    "_id <= ?",
                    new String[]{paramString});
        } catch (Exception exception) {
            SdkLogger.logException(exception);
        }
    }

    /**
     * Deletes every row under the uri.
     */
    public void reset(Uri uri) {
        deleteUpTo(uri, "DB_DELETE_ALL");
    }

    /**
     * Mode 0: returns {id list, JSON array} for up to 100 oldest rows matching the delay flag,
     * or null. Other modes: returns a one-element array holding the stored value as text, or null.
     */
    public final String[] queryBatch(Uri uri, boolean delayed) {
        String charSequence;
        Cursor query = null;
        StringBuilder builder = null;
        if (this.mode != 0) {
            if (uri == null) {
                return null;
            }
            charSequence = uri.getPath();
            if (TextUtils.isEmpty(charSequence)) {
                return null;
            }
            String[] result = null;
            try {
                String column = charSequence.substring(1);
                // sub_process_flush_data keeps this initial value and is read as an int
                int i = 1;

                // No projection, selection or sort is given, so the provider's default row order
                // decides which row is first.
                query = this.resolver.query(uri, null, null, null, null);
                if (query != null && query.getCount() > 0) {
                    // Only the first row is read, and every case below reads column 0 of it.
                    query.moveToNext();
                    // Uses its own numbering, which differs from insert's. Each number here
                    // selects how column 0 is read in the next switch. For example, app_start_time
                    // maps to 22, which is read with getLong, and activity_started_count maps to
                    // 0, read with getInt.
                    switch (column) {
                        case "activity_started_count":
                            i = 0;
                            break;
                        case "app_start_time":
                            i = 22;
                            break;
                        case "app_end_time":
                            i = 23;
                            break;
                        case "app_first_start":
                            i = 2;
                            break;
                        case "app_end_data":
                            i = 3;
                            break;
                        case "sub_process_flush_data":
                            break;
                        case "yus_data_imei":
                            i = 4;
                            break;
                        case "yus_data_imsi":
                            i = 5;
                            break;
                        case "yus_data_iccid":
                            i = 7;
                            break;
                        case "yus_data_meid":
                            i = 6;
                            break;
                        case "yus_data_sn":
                            i = 9;
                            break;
                        case "yus_data_mac":
                            i = 8;
                            break;
                        case "yus_data_androidid":
                            i = 10;
                            break;
                        case "yus_data_oaid":
                            i = 11;
                            break;
                        case "yus_data_lat":
                            i = 12;
                            break;
                        case "yus_data_lon":
                            i = 13;
                            break;
                        case "yus_data_carrier":
                            i = 14;
                            break;
                        case "yus_data_nettype":
                            i = 15;
                            break;
                        case "yus_data_installApp":
                            i = 16;
                            break;
                        case "yus_data_loginid":
                            i = 17;
                            break;
                        case "yus_data_thirdid":
                            i = 18;
                            break;
                        case "yus_data_sessionid":
                            i = 19;
                            break;
                        case "yus_data_pubinfomd5":
                            i = 20;
                            break;
                        case "yus_data_remote_config":
                            i = 21;
                            break;
                        default:
                            // An unknown name returns null below; the finally block still closes
                            // the cursor.
                            i = -1;
                            break;
                    }
                    String value;
                    // Numbers 0 to 2 are read as int, 3 to 21 as string, and 22 to 23 as long.
                    // Each value is returned as text, so a stored activity_started_count of 5
                    // comes back as {"5"}.
                    switch (i) {
                        case 0: //activity_started_count
                        case 1: //sub_process_flush_data
                        case 2: //app_first_start
                            value = String.valueOf(query.getInt(0));
                            break;
                        case 3: //app_end_data
                        case 4: //yus_data_imei
                        case 5: //yus_data_imsi
                        case 6: //yus_data_meid
                        case 7: //yus_data_iccid
                        case 8: //yus_data_mac
                        case 9: //yus_data_sn
                        case 10: //yus_data_androidid
                        case 11: //yus_data_oaid
                        case 12: //yus_data_lat
                        case 13: //yus_data_lon
                        case 14: //yus_data_carrier
                        case 15: //yus_data_nettype
                        case 16: //yus_data_installApp
                        case 17: //yus_data_loginid
                        case 18: //yus_data_thirdid
                        case 19: //yus_data_sessionid
                        case 20: //yus_data_pubinfomd5
                        case 21: //yus_data_remote_config
                            value = String.valueOf(query.getString(0));
                            break;
                        case 22: //app_start_time
                        case 23: //app_end_time
                            value = String.valueOf(query.getLong(0));
                            break;
                        default:
                            return null;
                    }
                    result = new String[]{value};
                }
            } catch (Exception e) {
                SdkLogger.logException(e);
            } finally {
                if (query != null) {
                    query.close();
                }
            }
            // Stays null when the cursor is null or has no rows.
            return result;
        }
        StringBuilder items;
        try {
            // Mode 0: the flag chooses "1" or "0" for the delay match. The LIMIT clause rides
            // inside the sort-order string, so at most 100 rows come back, oldest created_time
            // first.
            query = this.resolver.query(uri,
                    null,
                    "delay = ?",
                    new String[]{delayed ? "1" : "0"},
                    "created_time ASC LIMIT 100");
            String headdata = null;
            String flushData = null;
            if (query != null) {
                items = new StringBuilder();
                builder = new StringBuilder();
                // The JSON array text opens with "[". Every decrypted object is followed by ",",
                // except the last row's, which is followed by "]". For example, rows with ids 4, 5
                // and 7 give the id list "4,5,7" and the array text "[{...},{...},{...}]".
                items.append("[");
                charSequence = ",";
                String idSeparator = ",";
                while (query.moveToNext()) {
                    // The separators are switched before the last row is appended, so neither list
                    // ends with a trailing comma.
                    if (query.isLast()) {
                        charSequence = "]";
                        idSeparator = "";
                    }
                    try {
                        String sequence = query.getString(query.getColumnIndexOrThrow("_id"));
                        String data = query.getString(query.getColumnIndexOrThrow("data"));
                        String aeskey = query.getString(query.getColumnIndexOrThrow("aeskey"));
                        String aesinv = query.getString(query.getColumnIndexOrThrow("aesiv"));
                        // An id is added only when it is non-empty, and it is added before
                        // decryption. A row that fails to decode stays in the id list, so
                        // trimIfFull's deletion still covers it, but it adds nothing to the array.
                        if (!TextUtils.isEmpty(sequence)) {
                            builder.append(sequence).append(idSeparator);
                        }
                        if (!TextUtils.isEmpty(data)) {
                            byte[] decode;
                            try {
                                decode = Base64Codec.decode(data.getBytes("UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                throw new AssertionError(e);
                            }
                            // Uses the per-row key and iv strings that insert stored beside the
                            // data.
                            byte[] dout = SdkHelpers.aesDecrypt(aeskey, aesinv, decode);
                            JSONObject json = new JSONObject(new String(dout));
                            // Each object gains its row _id as "sequence" and the current time as
                            // "flushTime".
                            json.put("sequence", sequence);
                            json.put("flushTime", System.currentTimeMillis());
                            items.append(json).append(charSequence);
                        }
                    } catch (Exception e) {
                        SdkLogger.logException(e);
                    }
                }
                headdata = builder.toString();
                flushData = items.toString();
            }
            // Null when no id was gathered; otherwise {comma-joined ids, JSON array text}.
            return (headdata == null || TextUtils.isEmpty(headdata)) ? null : new String[]{headdata, flushData};
        } catch (SQLiteException e) {
            SdkLogger.logException(e);
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return null;
    }

    /**
     * Counts every row the resolver returns for the uri, with no selection. Returns 0 on a null
     * cursor or on any exception, which is logged.
     */
    public final int countRows(Uri uri) {
        Cursor query = null;
        try {
            query = this.resolver.query(uri, null, null, null, null);
            return query != null ? query.getCount() : 0;
        } catch (Exception e) {
            SdkLogger.logException(e);
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return 0;
    }
}
