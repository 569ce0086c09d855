package app.sdk;

import app.session.AppSession;
import log.SdkLogger;

import org.json.JSONObject;

/**
 * Init work by kind. 0: the SDK's start (first-start time kept once, rows left from earlier runs
 * scheduled for upload). 2: the utils' pre-load, which has nothing left to do.
 */
public final class AppInitTask implements Runnable {
    public final int kind;

    public AppInitTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 0) {
            return;
        }
        try {
            AppSession session = AppSession.getInstance();
            if (session.valueStore.queryBatch(session.uris.appFirstStartUri, true) == null) {
                session.valueStore.insert(session.uris.appFirstStartUri, new JSONObject().put("value", System.currentTimeMillis()));
            }
            AppContext.getInstance().uploader.schedule();
        } catch (Exception e) {
            SdkLogger.logException(e);
        }
    }
}
