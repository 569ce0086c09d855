/*
 * Manual smoke checks for CalendarTool. Each method builds a JSON request for one action and
 * passes it to execute with its own command id. The returned string is only logged, so nothing is
 * asserted, and an exception becomes an error log line. runAllTests runs query, add and recurring
 * add in that order. Update and delete are left out there because they need an event id from the
 * caller, for example one taken from an earlier add or query result.
 */
package tina.chat.toolscall;

import android.util.Log;

import org.json.JSONObject;

/**
 * CalendarTool 测试类
 */
public class CalendarToolTest {
    private static final String TAG = "CalendarToolTest";

    /**
     * 运行所有测试
     */
    public static void runAllTests() {
        // The query runs before the two adds, so its result shows the calendar as it was before
        // this run's additions.
        Log.d(TAG, "开始运行 CalendarTool 测试");
        
        // 测试查询日程
        testQueryEvents();
        
        // 测试添加日程
        testAddEvent();
        
        // 测试添加重复事件
        testAddRecurringEvent();
        
        Log.d(TAG, "CalendarTool 测试完成");
    }

    /**
     * 测试添加日程
     */
    public static void testAddEvent() {
        try {
            // Each test creates its own CalendarTool, so no tool instance carries over from one
            // test to the next.
            CalendarTool tool = new CalendarTool();
            
            JSONObject params = new JSONObject();
            params.put("action", "add");
            params.put("title", "测试会议");
            params.put("description", "这是一个测试日程");
            params.put("startTime", "2024-01-01 10:00:00");
            params.put("endTime", "2024-01-01 11:00:00");
            params.put("location", "测试地点");
            // Besides the plain fields and allDay set to false, this request also sets a daily
            // repeat with a count of seven.
            params.put("allDay", false);
            params.put("recurrence", "daily");  // 每日重复
            params.put("recurrenceCount", 7);   // 重复7次
            
            String result = tool.execute("android_tool_calendar-test1", params.toString());
            Log.d(TAG, "添加日程测试结果: " + result);
        } catch (Exception e) {
            Log.e(TAG, "添加日程测试失败", e);
        }
    }

    /**
     * 测试添加重复事件
     */
    public static void testAddRecurringEvent() {
        try {
            CalendarTool tool = new CalendarTool();
            
            JSONObject params = new JSONObject();
            params.put("action", "add");
            params.put("title", "每周例会");
            params.put("description", "每周重复的会议");
            params.put("startTime", "2024-01-01 14:00:00");
            params.put("endTime", "2024-01-01 15:00:00");
            params.put("location", "会议室C");
            // allDay is left out here, so this request tests how the tool handles that field being
            // absent.
            params.put("recurrence", "weekly");
            params.put("recurrenceCount", 10);  // 重复10次
            
            String result = tool.execute("android_tool_calendar-test5", params.toString());
            Log.d(TAG, "添加重复事件测试结果: " + result);
        } catch (Exception e) {
            Log.e(TAG, "添加重复事件测试失败", e);
        }
    }

    /**
     * 测试查询日程
     */
    public static void testQueryEvents() {
        try {
            CalendarTool tool = new CalendarTool();
            
            JSONObject params = new JSONObject();
            params.put("action", "query");
            // The range covers one whole day, from midnight to its last second, which is the start
            // day used by both add tests.
            params.put("queryStartTime", "2024-01-01 00:00:00");
            params.put("queryEndTime", "2024-01-01 23:59:59");
            
            String result = tool.execute("android_tool_calendar-test2", params.toString());
            Log.d(TAG, "查询日程测试结果: " + result);
        } catch (Exception e) {
            Log.e(TAG, "查询日程测试失败", e);
        }
    }

    /**
     * 测试修改日程
     * @param eventId 要修改的事件ID
     */
    public static void testUpdateEvent(long eventId) {
        try {
            CalendarTool tool = new CalendarTool();
            
            JSONObject params = new JSONObject();
            params.put("action", "update");
            // No times are sent, only title, description and location, so this checks an update of
            // text fields alone.
            params.put("eventId", eventId);
            params.put("title", "修改后的会议标题");
            params.put("description", "修改后的描述");
            params.put("location", "修改后的地点");
            
            String result = tool.execute("android_tool_calendar-test3", params.toString());
            Log.d(TAG, "修改日程测试结果: " + result);
        } catch (Exception e) {
            Log.e(TAG, "修改日程测试失败", e);
        }
    }

    /**
     * 测试删除日程
     * @param eventId 要删除的事件ID
     */
    public static void testDeleteEvent(long eventId) {
        try {
            CalendarTool tool = new CalendarTool();
            
            JSONObject params = new JSONObject();
            params.put("action", "delete");
            params.put("eventId", eventId);
            
            // Each test uses a different command id suffix, so its result can be told apart in the
            // logs.
            String result = tool.execute("android_tool_calendar-test4", params.toString());
            Log.d(TAG, "删除日程测试结果: " + result);
        } catch (Exception e) {
            Log.e(TAG, "删除日程测试失败", e);
        }
    }
}
