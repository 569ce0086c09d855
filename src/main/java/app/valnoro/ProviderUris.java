package app.valnoro;

import android.net.Uri;

/**
 * Content URIs with authority packageName + ".ValnoRoContentProvider". Each path without its
 * leading "/" is the name SqliteDataStore switches on. So a path renamed here must also be renamed
 * in both of SqliteDataStore's switch tables, or insert returns -1 and queryBatch returns null for
 * it.
 */
public final class ProviderUris {
    /**
     * getInstance returns this shared value and throws IllegalStateException while it is null. So
     * it must be assigned before any code calls getInstance(); nothing in this class assigns it.
     */
    public static ProviderUris instance;
    public final Uri eventsUri;
    public final Uri activityStartedCountUri;
    public final Uri appStartTimeUri;
    public final Uri appEndTimeUri;
    public final Uri appFirstStartUri;
    public final Uri appEndDataUri;
    public final Uri subProcessFlushDataUri;
    public final Uri snUri;
    public final Uri androidIdUri;
    public final Uri oaidUri;
    public final Uri latUri;
    public final Uri lonUri;
    public final Uri carrierUri;
    public final Uri netTypeUri;
    public final Uri thirdIdUri;
    public final Uri sessionIdUri;
    public final Uri remoteConfigUri;

    /**
     * Every field is computed once here by string concatenation, and no field changes afterwards.
     * A packageName containing characters that are not valid in a URI authority still goes through
     * Uri.parse, which does not validate its input.
     */
    public ProviderUris(String packageName) {
        eventsUri = Uri.parse("content://" + packageName + ".ValnoRoContentProvider/events");
        activityStartedCountUri = Uri.parse("content://" + packageName + ".ValnoRoContentProvider/activity_started_count");
        appStartTimeUri = Uri.parse("content://" + packageName + ".ValnoRoContentProvider/app_start_time");
        appEndTimeUri = Uri.parse("content://" + packageName + ".ValnoRoContentProvider/app_end_time");
        appFirstStartUri = Uri.parse("content://" + packageName + ".ValnoRoContentProvider/app_first_start");
        appEndDataUri = Uri.parse("content://" + packageName + ".ValnoRoContentProvider/app_end_data");
        subProcessFlushDataUri = Uri.parse("content://" + packageName + ".ValnoRoContentProvider/sub_process_flush_data");
        Uri.parse("content://" + packageName + ".ValnoRoContentProvider/yus_data_imei");
        Uri.parse("content://" + packageName + ".ValnoRoContentProvider/yus_data_imsi");
        Uri.parse("content://" + packageName + ".ValnoRoContentProvider/yus_data_meid");
        Uri.parse("content://" + packageName + ".ValnoRoContentProvider/yus_data_iccid");
        Uri.parse("content://" + packageName + ".ValnoRoContentProvider/yus_data_mac");
        snUri = Uri.parse("content://" + packageName + ".ValnoRoContentProvider/yus_data_sn");
        androidIdUri = Uri.parse("content://" + packageName + ".ValnoRoContentProvider/yus_data_androidid");
        oaidUri = Uri.parse("content://" + packageName + ".ValnoRoContentProvider/yus_data_oaid");
        latUri = Uri.parse("content://" + packageName + ".ValnoRoContentProvider/yus_data_lat");
        lonUri = Uri.parse("content://" + packageName + ".ValnoRoContentProvider/yus_data_lon");
        carrierUri = Uri.parse("content://" + packageName + ".ValnoRoContentProvider/yus_data_carrier");
        netTypeUri = Uri.parse("content://" + packageName + ".ValnoRoContentProvider/yus_data_nettype");
        Uri.parse("content://" + packageName + ".ValnoRoContentProvider/yus_data_installApp");
        Uri.parse("content://" + packageName + ".ValnoRoContentProvider/yus_data_loginid");
        thirdIdUri = Uri.parse("content://" + packageName + ".ValnoRoContentProvider/yus_data_thirdid");
        sessionIdUri = Uri.parse("content://" + packageName + ".ValnoRoContentProvider/yus_data_sessionid");
        Uri.parse("content://" + packageName + ".ValnoRoContentProvider/yus_data_pubinfomd5");
        remoteConfigUri = Uri.parse("content://" + packageName + ".ValnoRoContentProvider/yus_data_remote_config");
    }

    /**
     * Performs no lazy creation: it only returns the existing value or throws.
     */
    public static ProviderUris getInstance() {
        if (instance == null) {
            throw new IllegalStateException("The static method getInstance(String packageName) should be called before calling getInstance()");
        }
        return instance;
    }
}
