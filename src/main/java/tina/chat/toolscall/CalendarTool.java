/*
 * Runs calendar requests that arrive as JSON with an "action" field, adding, querying, updating or
 * deleting events and reminders through the CalendarContract content provider, and returns every
 * result as a JSON string with a "success" flag. execute is the single entry point: it checks for
 * the activity, obtains calendar permissions by blocking on an asynchronous callback, finds a
 * writable calendar once, and then dispatches to one handler per action. Times go in and out as
 * "yyyy-MM-dd HH:mm:ss" text in the device's default time zone, and recurrence choices are
 * converted to and from RRULE strings. The static permission flag, calendar ID cache and date
 * format are shared by every instance in the process. When the user refuses permission and asks
 * not to be asked again, a prompt is posted to the main thread, and static helpers build the
 * dialog and open the app settings page.
 */
package tina.chat.toolscall;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import callbacks.PermissionCallback;
import permissions.PermissionRequest;
import tasks.IndexedRunnable;
import tina.chat.DialogClickRouter;
import tina.chat.MainActivity;

/**
 * Instances keep no per-request state apart from the handler, so a result cached by one instance,
 * such as the calendar ID, is used by all the others.
 */
public class CalendarTool implements ToolInterface {
    private static final String TAG = "CalendarTool";
    /**
     * Identifier returned by getType.
     */
    private static final String TOOL_TYPE = "android_tool_calendar";
    /**
     * Process-wide record of a successful grant; once it is true, checkAndRequestPermissions
     * returns at once without asking again.
     */
    private static boolean permissionGranted = false;
    /**
     * -1 means not yet looked up or nothing found. execute fills it on first need and keeps it
     * afterwards, so the first writable calendar found stays the target for the rest of the
     * process.
     */
    private static long defaultCalendarId = -1;
    /**
     * Bound to the main looper, so work posted by showPermissionDeniedAlert runs on the UI thread
     * whichever thread execute was called on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // 查询结果数量上限
    private static final int MAX_QUERY_RESULTS = 20;

    @Override
    public String getType() {
        return TOOL_TYPE;
    }

    @Override
    public String getDescription() {
        return "管理系统日历，包括添加、查询、修改日程";
    }

    /**
     * The gates run in a fixed order (non-empty action, activity present, permissions, calendar
     * ID) before dispatch, and each failing gate returns error JSON instead of throwing. Content
     * that is not valid JSON makes the JSONObject constructor throw, so input such as "abc" ends
     * in the outer catch and returns {"success":false,"error":"日历操作失败: ..."}.
     */
    @Override
    public String execute(String toolName, String content) {
        Log.d(TAG, "执行日历操作: " + toolName + ", content: " + content);
        
        try {
            JSONObject contentJson = new JSONObject(content);
            // optString returns an empty string for a missing key, and the isEmpty test catches
            // that case.
            String action = contentJson.optString("action");
            
            if (action == null || action.isEmpty()) {
                return createErrorResponse("操作类型不能为空");
            }
            
            // 获取MainActivity实例
            MainActivity mainActivity = MainActivity.getMainActivity();
            if (mainActivity == null) {
                return createErrorResponse("无法获取MainActivity实例");
            }
            
            // 检查权限
            if (!checkAndRequestPermissions(mainActivity)) {
                return createErrorResponse("无法获取日历权限");
            }
            
            // 获取默认日历ID
            if (defaultCalendarId == -1) {
                defaultCalendarId = getDefaultCalendarId(mainActivity);
                if (defaultCalendarId == -1) {
                    return createErrorResponse("无法找到可用的日历账户");
                }
            }
            
            // Actions are matched case-sensitively, so "Add" falls through to the
            // unsupported-action error.
            switch (action) {
                case "add":
                    return addEvent(mainActivity, contentJson);
                case "query":
                    return queryEvents(mainActivity, contentJson);
                case "update":
                    return updateEvent(mainActivity, contentJson);
                case "delete":
                    return deleteEvent(mainActivity, contentJson);
                default:
                    return createErrorResponse("不支持的操作类型: " + action);
            }
        } catch (Exception e) {
            Log.e(TAG, "日历操作失败: " + e.getMessage(), e);
            return createErrorResponse("日历操作失败: " + e.getMessage());
        }
    }

    /**
     * 检查并请求权限
     */
    private boolean checkAndRequestPermissions(MainActivity activity) {
        if (permissionGranted) {
            return true;
        }
        
        final CountDownLatch latch = new CountDownLatch(1);
        // A one-element array is used because the anonymous callback can only capture effectively
        // final locals, yet it must write the result back.
        final boolean[] success = {false};
        
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean granted) {
                // A grant sets the static flag first, so later calls skip this whole request.
                if (granted) {
                    // 标记权限已获取
                    markPermissionGranted();
                    success[0] = true;
                }
                latch.countDown();
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                // The prompt is posted only when the user has asked not to be asked again; after a
                // plain denial the next execute call simply requests again.
                if (never) {
                    postPermissionAlert(CalendarTool.this, activity);
                }
                success[0] = false;
                latch.countDown();
            }
        };
        
        // 申请日历读写权限
        PermissionRequest request = new PermissionRequest(activity);
        // Read and write are requested together; the callback reports them as one result.
        request.addPermission(android.Manifest.permission.READ_CALENDAR);
        request.addPermission(android.Manifest.permission.WRITE_CALENDAR);
        request.request(callback);
        
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "权限请求超时", e);
        }
        
        return success[0];
    }

    /**
     * 显示权限被拒绝的提示
     */
    private void showPermissionDeniedAlert(MainActivity activity) {
        mainHandler.post(new IndexedRunnable(19, activity));
    }

    /**
     * 添加日程
     */
    private String addEvent(MainActivity activity, JSONObject params) {
        try {
            String title = params.optString("title");
            String description = params.optString("description", "");
            String startTimeStr = params.optString("startTime");
            String endTimeStr = params.optString("endTime");
            String location = params.optString("location", "");
            boolean allDay = params.optBoolean("allDay", false);
            
            // 重复相关参数
            String recurrence = params.optString("recurrence", "none"); // none/daily/weekly/monthly/yearly
            // A positive count takes precedence over recurrenceEndDate in generateRRule, so the
            // end date is used only when count is 0 or less.
            int recurrenceCount = params.optInt("recurrenceCount", 0); // 0表示无限重复
            String recurrenceEndDate = params.optString("recurrenceEndDate", ""); // 结束日期
            
            int reminderMinutes = params.optInt("reminderMinutes", 0); // 0=开始时间，>0=提前几分钟
            
            if (title.isEmpty() || startTimeStr.isEmpty() || endTimeStr.isEmpty()) {
                return createErrorResponse("标题、开始时间和结束时间不能为空");
            }
            
            long startTime = parseTimeString(startTimeStr);
            long endTime = parseTimeString(endTimeStr);
            
            // parseTimeString returns 0 for text it cannot parse, so 0 here means a bad format in
            // either field.
            if (startTime == 0 || endTime == 0) {
                return createErrorResponse("时间格式错误，请使用 '2024-01-01 01:00:00' 格式");
            }
            
            // 添加事件
            ContentResolver contentResolver = activity.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.DTSTART, startTime);
            values.put(CalendarContract.Events.DTEND, endTime);
            values.put(CalendarContract.Events.TITLE, title);
            // A fixed suffix is always appended, so an empty description stores only the suffix.
            values.put(CalendarContract.Events.DESCRIPTION, description+" by Tina");
            values.put(CalendarContract.Events.CALENDAR_ID, defaultCalendarId);
            values.put(CalendarContract.Events.EVENT_LOCATION, location);
            // The event time zone is a fixed string, whereas DTSTART and DTEND were computed with
            // DATE_FORMAT in the device's default zone.
            values.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");
            values.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);
            
            // 设置重复规则
            String rrule = generateRRule(recurrence, recurrenceCount, recurrenceEndDate);
            if (!rrule.isEmpty()) {
                values.put(CalendarContract.Events.RRULE, rrule);
            }
            
            Uri eventUri = contentResolver.insert(CalendarContract.Events.CONTENT_URI, values);
            if (eventUri != null) {
                // The provider returns the new row's URI, and its last path segment is the event
                // ID that is used for the reminder and the response.
                long eventId = Long.parseLong(eventUri.getLastPathSegment());
                
                // 添加提醒
                if (reminderMinutes >= 0) {
                    addReminder(contentResolver, eventId, reminderMinutes);
                }
                
                JSONObject result = new JSONObject();
                result.put("success", true);
                result.put("message", "日程添加成功");
                result.put("eventId", eventId);
                result.put("reminderMinutes", reminderMinutes);
                return result.toString();
            } else {
                return createErrorResponse("日程添加失败");
            }
            
        } catch (Exception e) {
            Log.e(TAG, "添加日程失败", e);
            return createErrorResponse("添加日程失败: " + e.getMessage());
        }
    }

    /**
     * 查询日程
     */
    private String queryEvents(MainActivity activity, JSONObject params) {
        try {
            String queryStartTimeStr = params.optString("queryStartTime", "");
            String queryEndTimeStr = params.optString("queryEndTime", "");
            
            long queryStartTime = 0;
            long queryEndTime = 0;
            
            if (!queryStartTimeStr.isEmpty()) {
                queryStartTime = parseTimeString(queryStartTimeStr);
            }
            
            if (!queryEndTimeStr.isEmpty()) {
                queryEndTime = parseTimeString(queryEndTimeStr);
            }
            
            // 查询事件
            ContentResolver contentResolver = activity.getContentResolver();
            String[] projection = {
                CalendarContract.Events._ID,
                CalendarContract.Events.TITLE,
                CalendarContract.Events.DESCRIPTION,
                CalendarContract.Events.DTSTART,
                CalendarContract.Events.DTEND,
                CalendarContract.Events.EVENT_LOCATION,
                CalendarContract.Events.ALL_DAY,
                CalendarContract.Events.RRULE
            };
            
            String selection = null;
            String[] selectionArgs = null;
            
            // The time filter applies only when both bounds parse to a positive value. A single
            // bound, or one that fails to parse, queries all events. With both bounds, only events
            // lying wholly inside the window match; a recurring event stored with a duration and no
            // DTEND is matched by its start.
            if (queryStartTime > 0 && queryEndTime > 0) {
                selection = CalendarContract.Events.DTSTART + " >= ? AND COALESCE(" + 
                           CalendarContract.Events.DTEND + ", " + CalendarContract.Events.DTSTART + ") <= ?";
                selectionArgs = new String[]{String.valueOf(queryStartTime), String.valueOf(queryEndTime)};
            }
            
            // Sorting by start time ascending means the cap keeps the earliest matching events.
            Cursor cursor = contentResolver.query(
                CalendarContract.Events.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                CalendarContract.Events.DTSTART + " ASC"
            );
            
            JSONArray eventsArray = new JSONArray();
            boolean hasMoreResults = false;
            
            if (cursor != null) {
                try {
                    int resultCount = 0;
                    // The count is tested before moveToNext so the loop stops without advancing
                    // the cursor. With exactly 20 rows, the probe below then finds nothing and
                    // hasMore stays false; with 25 rows, 20 are returned and the probe sees row
                    // 21.
                    while (resultCount < MAX_QUERY_RESULTS && cursor.moveToNext()) {
                        JSONObject event = new JSONObject();
                        event.put("eventId", cursor.getLong(0));
                        event.put("title", cursor.getString(1));
                        event.put("description", cursor.getString(2));
                        event.put("startTime", formatTimestamp(cursor.getLong(3)));
                        // A recurring event stored with a duration has no DTEND, so no end time.
                        event.put("endTime", cursor.isNull(4) ? "" : formatTimestamp(cursor.getLong(4)));
                        event.put("location", cursor.getString(5));
                        event.put("allDay", cursor.getInt(6) == 1);
                        // parseRRule turns the stored rule into Chinese text, and a null rule
                        // becomes "不重复".
                        event.put("recurrence", parseRRule(cursor.getString(7)));
                        
                        eventsArray.put(event);
                        resultCount++;
                    }
                    
                    // 检查是否还有更多结果
                    if (cursor.moveToNext()) {
                        hasMoreResults = true;
                    }
                } finally {
                    cursor.close();
                }
            }
            
            JSONObject result = new JSONObject();
            result.put("success", true);
            
            String message = hasMoreResults ? 
                "查询成功（已限制为前" + MAX_QUERY_RESULTS + "条记录）" : 
                "查询成功";
            result.put("message", message);
            result.put("events", eventsArray);
            result.put("count", eventsArray.length());
            result.put("hasMore", hasMoreResults);
            result.put("maxResults", MAX_QUERY_RESULTS);
            
            return result.toString();
            
        } catch (Exception e) {
            Log.e(TAG, "查询日程失败", e);
            return createErrorResponse("查询日程失败: " + e.getMessage());
        }
    }

    /**
     * 修改日程
     */
    private String updateEvent(MainActivity activity, JSONObject params) {
        try {
            // optLong yields 0 when the key is missing or not numeric, so 0 is treated as no ID.
            long eventId = params.optLong("eventId");
            if (eventId == 0) {
                return createErrorResponse("事件ID不能为空");
            }
            
            ContentResolver contentResolver = activity.getContentResolver();
            ContentValues values = new ContentValues();
            
            // 可更新的字段
            if (params.has("title")) {
                // A value the JSON getters cannot read throws, and the catch below turns that into
                // an error response.
                values.put(CalendarContract.Events.TITLE, params.getString("title"));
            }
            if (params.has("description")) {
                values.put(CalendarContract.Events.DESCRIPTION, params.getString("description"));
            }
            if (params.has("startTime")) {
                String startTimeStr = params.getString("startTime");
                long startTime = parseTimeString(startTimeStr);
                if (startTime == 0) {
                    return createErrorResponse("开始时间格式错误，请使用 '2024-01-01 01:00:00' 格式");
                }
                values.put(CalendarContract.Events.DTSTART, startTime);
            }
            if (params.has("endTime")) {
                String endTimeStr = params.getString("endTime");
                long endTime = parseTimeString(endTimeStr);
                if (endTime == 0) {
                    return createErrorResponse("结束时间格式错误，请使用 '2024-01-01 01:00:00' 格式");
                }
                values.put(CalendarContract.Events.DTEND, endTime);
            }
            if (params.has("location")) {
                values.put(CalendarContract.Events.EVENT_LOCATION, params.getString("location"));
            }
            if (params.has("allDay")) {
                values.put(CalendarContract.Events.ALL_DAY, params.getBoolean("allDay") ? 1 : 0);
            }
            
            // 更新重复规则
            if (params.has("recurrence")) {
                String recurrence = params.getString("recurrence");
                int recurrenceCount = params.optInt("recurrenceCount", 0);
                String recurrenceEndDate = params.optString("recurrenceEndDate", "");
                
                String rrule = generateRRule(recurrence, recurrenceCount, recurrenceEndDate);
                if (recurrence.equals("none")) {
                    values.putNull(CalendarContract.Events.RRULE);
                } else {
                    values.put(CalendarContract.Events.RRULE, rrule);
                }
            }
            
            Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
            // The ID is part of the URI, so no selection is needed; 0 rows means no event with
            // that ID was updated.
            int updatedRows = contentResolver.update(eventUri, values, null, null);
            
            if (updatedRows > 0) {
                // 更新提醒
                if (params.has("reminderMinutes")) {
                    int reminderMinutes = params.optInt("reminderMinutes", 0);
                    updateReminder(contentResolver, eventId, reminderMinutes);
                }
                
                JSONObject result = new JSONObject();
                result.put("success", true);
                result.put("message", "日程修改成功");
                result.put("eventId", eventId);
                return result.toString();
            } else {
                return createErrorResponse("日程修改失败，可能事件不存在");
            }
            
        } catch (Exception e) {
            Log.e(TAG, "修改日程失败", e);
            return createErrorResponse("修改日程失败: " + e.getMessage());
        }
    }

    /**
     * 生成RRULE规则
     */
    private String generateRRule(String recurrence, int count, String endDate) {
        if (recurrence == null || recurrence.equals("none")) {
            return "";
        }
        
        StringBuilder rrule = new StringBuilder();
        rrule.append("FREQ=");
        
        switch (recurrence.toLowerCase()) {
            case "daily":
                rrule.append("DAILY");
                break;
            case "weekly":
                rrule.append("WEEKLY");
                break;
            case "monthly":
                rrule.append("MONTHLY");
                break;
            case "yearly":
                rrule.append("YEARLY");
                break;
            default:
                return "";
        }
        
        if (count > 0) {
            rrule.append(";COUNT=").append(count);
        } else if (!endDate.isEmpty()) {
            // The end date is read as local time with DATE_FORMAT, then written in UTC with a
            // trailing Z, the form an RRULE UNTIL value takes. An unparsable end date drops UNTIL
            // and leaves the rule without a limit.
            long endTimeMillis = parseTimeString(endDate);
            if (endTimeMillis > 0) {
                // 转换为UTC格式
                SimpleDateFormat utcFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
                utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String endDateStr = utcFormat.format(new Date(endTimeMillis));
                rrule.append(";UNTIL=").append(endDateStr);
            }
        }
        
        return rrule.toString();
    }

    /**
     * 解析RRULE规则为可读格式
     */
    private String parseRRule(String rrule) {
        if (rrule == null || rrule.isEmpty()) {
            return "不重复";
        }
        
        try {
            String[] parts = rrule.split(";");
            String freq = "";
            String count = "";
            String until = "";
            
            for (String part : parts) {
                if (part.startsWith("FREQ=")) {
                    freq = part.substring(5);
                    // An unknown frequency such as "HOURLY" has no case here and stays as the raw
                    // value.
                    switch (freq) {
                        case "DAILY":
                            freq = "每天";
                            break;
                        case "WEEKLY":
                            freq = "每周";
                            break;
                        case "MONTHLY":
                            freq = "每月";
                            break;
                        case "YEARLY":
                            freq = "每年";
                            break;
                    }
                } else if (part.startsWith("COUNT=")) {
                    count = "，共" + part.substring(6) + "次";
                } else if (part.startsWith("UNTIL=")) {
                    until = "，直到" + part.substring(6);
                    // 尝试格式化日期
                    try {
                        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
                        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date date = utcFormat.parse(part.substring(6));
                        until = "，直到" + formatTimestamp(date.getTime());
                    } catch (ParseException e) {
                        // 保持原格式
                    }
                }
            }
            
            return freq + count + until;
        } catch (Exception e) {
            Log.e(TAG, "解析RRULE失败: " + rrule, e);
            return rrule;
        }
    }
    
    /**
     * 查找事件的提醒
     */
    private boolean hasReminder(ContentResolver contentResolver, long eventId) {
        String[] projection = {CalendarContract.Reminders._ID};
        String selection = CalendarContract.Reminders.EVENT_ID + " = ?";
        String[] selectionArgs = {String.valueOf(eventId)};
        
        Cursor cursor = contentResolver.query(
            CalendarContract.Reminders.CONTENT_URI,
            projection,
            selection,
            selectionArgs,
            null
        );
        
        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                cursor.close();
            }
        }
        
        return false;
    }
    
    /**
     * 更新提醒时间
     */
    private void updateReminder(ContentResolver contentResolver, long eventId, int reminderMinutes) {
        try {
            // 删除现有提醒
            String deleteSelection = CalendarContract.Reminders.EVENT_ID + " = ?";
            String[] deleteSelectionArgs = {String.valueOf(eventId)};
            contentResolver.delete(CalendarContract.Reminders.CONTENT_URI, deleteSelection, deleteSelectionArgs);
            
            // 添加新提醒
            if (reminderMinutes >= 0) {
                ContentValues reminderValues = new ContentValues();
                reminderValues.put(CalendarContract.Reminders.EVENT_ID, eventId);
                reminderValues.put(CalendarContract.Reminders.MINUTES, reminderMinutes);
                reminderValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                
                Uri reminderUri = contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, reminderValues);
                if (reminderUri != null) {
                    Log.d(TAG, "提醒时间更新成功，事件ID: " + eventId + ", " + 
                          (reminderMinutes == 0 ? "开始时间提醒" : "提前" + reminderMinutes + "分钟提醒"));
                } else {
                    Log.w(TAG, "提醒时间更新失败，事件ID: " + eventId + ", 提醒时间: " + reminderMinutes + "分钟");
                }
            } else {
                Log.d(TAG, "已删除事件提醒，事件ID: " + eventId);
            }
        } catch (Exception e) {
            Log.e(TAG, "更新提醒时间失败", e);
        }
    }

    /**
     * 添加提醒
     */
    private void addReminder(ContentResolver contentResolver, long eventId, int reminderMinutes) {
        try {
            ContentValues reminderValues = new ContentValues();
            reminderValues.put(CalendarContract.Reminders.EVENT_ID, eventId);
            reminderValues.put(CalendarContract.Reminders.MINUTES, reminderMinutes);
            reminderValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            
            Uri reminderUri = contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, reminderValues);
            if (reminderUri != null) {
                Log.d(TAG, "添加提醒成功，事件ID: " + eventId + ", 提醒时间: " + reminderMinutes + "分钟");
            } else {
                Log.w(TAG, "添加提醒失败，事件ID: " + eventId);
            }
        } catch (Exception e) {
            Log.e(TAG, "添加提醒失败", e);
        }
    }

    /**
     * 删除日程
     */
    private String deleteEvent(MainActivity activity, JSONObject params) {
        try {
            long eventId = params.optLong("eventId");
            if (eventId == 0) {
                return createErrorResponse("事件ID不能为空");
            }
            
            ContentResolver contentResolver = activity.getContentResolver();
            Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
            int deletedRows = contentResolver.delete(eventUri, null, null);
            
            if (deletedRows > 0) {
                JSONObject result = new JSONObject();
                result.put("success", true);
                result.put("message", "日程删除成功");
                result.put("eventId", eventId);
                return result.toString();
            } else {
                return createErrorResponse("日程删除失败，可能事件不存在");
            }
            
        } catch (Exception e) {
            Log.e(TAG, "删除日程失败", e);
            return createErrorResponse("删除日程失败: " + e.getMessage());
        }
    }

    /**
     * 获取默认日历ID
     */
    private long getDefaultCalendarId(MainActivity activity) {
        ContentResolver contentResolver = activity.getContentResolver();
        String[] projection = {
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.ACCOUNT_NAME,
            CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL
        };
        
        Cursor cursor = contentResolver.query(
            CalendarContract.Calendars.CONTENT_URI,
            projection,
            null,
            null,
            null
        );
        
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    long calendarId = cursor.getLong(0);
                    int accessLevel = cursor.getInt(3);
                    // 选择有写权限的日历
                    if (accessLevel >= CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR) {
                        return calendarId;
                    }
                }
            } finally {
                cursor.close();
            }
        }
        
        return -1;
    }

    /**
     * 解析时间字符串
     */
    private long parseTimeString(String timeStr) {
        if (timeStr == null || timeStr.isEmpty()) {
            return 0;
        }
        
        try {
            Date date = DATE_FORMAT.parse(timeStr);
            return date.getTime();
        } catch (ParseException e) {
            Log.e(TAG, "时间格式解析失败: " + timeStr, e);
            return 0;
        }
    }

    /**
     * 格式化时间戳
     */
    private String formatTimestamp(long timestamp) {
        try {
            Date date = new Date(timestamp);
            return DATE_FORMAT.format(date);
        } catch (Exception e) {
            Log.e(TAG, "时间戳格式化失败: " + timestamp, e);
            return "";
        }
    }

    /**
     * 供权限请求回调成功时调用，
     * 以标记全局权限已获取，避免重复申请。
     */
    public static void markPermissionGranted() {
        permissionGranted = true;
    }

    /**
     * Builds {"success":false,"error":message}; if building it throws, a fixed literal of the same
     * shape is returned instead.
     */
    private String createErrorResponse(String message) {
        try {
            JSONObject error = new JSONObject();
            error.put("success", false);
            error.put("error", message);
            return error.toString();
        } catch (Exception e) {
            return "{\"success\":false,\"error\":\"创建错误响应失败\"}";
        }
    }

    /**
     * Declared after its users, but as a static field it is set when the class loads, before any
     * instance method can run.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    
    /**
     * Handler for the ignore choice: it takes no action, and closing the dialog is left to the
     * dialog itself.
     */
    public static void onIgnoreClick(DialogInterface dialog, int which) {
        doNothing(dialog, which);
    }

    private static void doNothing(DialogInterface dialog, int which) {
        // 用户选择忽略
    }

    /**
     * Public entry that takes the activity together with the dialog click arguments and forwards
     * them unchanged.
     */
    public static void openAppSettings(MainActivity activity, DialogInterface dialog, int which) {
        launchAppSettings(activity, dialog, which);
    }

    private static void launchAppSettings(MainActivity activity, DialogInterface dialog, int which) {
        // 跳转到应用设置页面
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * Static bridge that lets the permission callback, holding CalendarTool.this, reach the
     * private instance method.
     */
    public static void postPermissionAlert(CalendarTool tool, MainActivity activity) {
        tool.showPermissionDeniedAlert(activity);
    }

    /**
     * Builds and shows the dialog directly, so the caller has to be on the UI thread, which
     * AlertDialog requires.
     */
    public static void showPermissionDialog(MainActivity activity) {
        buildPermissionDeniedDialog(activity);
    }

    private static void buildPermissionDeniedDialog(MainActivity activity) {
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        // The dialog is not cancelable, so the back key or a tap outside cannot dismiss it and the
        // user must press one of the two buttons.
        b.setTitle("权限被拒绝")
         .setMessage("需要日历权限才能管理您的日程，请前往设置页面开启权限。")
         .setCancelable(false)
         .setNegativeButton("取消", new DialogClickRouter(3))
         .setPositiveButton("前往设置", new DialogClickListener(activity, 0));
        b.create().show();
    }
    
}
