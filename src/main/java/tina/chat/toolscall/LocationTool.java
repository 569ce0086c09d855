/*
 * Returns the device's position as a JSON string for a tool call, and blocks the calling thread
 * until an answer exists. execute sets the map SDK's privacy flags first. It then runs
 * checkAndRequestPermissions, which asks for location permission on the UI thread when needed and
 * waits up to 30 seconds, and then getLocationSync, which starts a one-shot fix on a worker thread
 * and waits for it. Each waiting step shares a lock object, a completed flag and a one-slot result
 * array with its callbacks, and whichever callback sets completed first decides the outcome. Every
 * path ends in either a success object carrying a data object or an error object with success
 * false.
 */
package tina.chat.toolscall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import amap.AmapClient;
import amap.AmapLocation;
import amap.LocationListener;
import amap.LocationOption;

import java.util.List;

import org.json.JSONObject;

import tina.chat.MainActivity;

/**
 * 地理位置获取工具
 * 使用高德地图定位SDK获取设备地理位置
 * 工具类型: android_tool_location
 */
public class LocationTool implements ToolInterface {
    
    /**
     * Key under which ToolsCallManager stores this tool; command IDs whose text before the first
     * dash equals this string are sent here.
     */
    private static final String TOOL_TYPE = "android_tool_location";
    private static final String TAG = "LocationTool";
    
    /**
     * Shared by the worker thread, the location callback and the timeout task; a new client is
     * created for each request, and cleanupLocationClient sets the field back to null after
     * stopping and destroying it.
     */
    private AmapClient mLocationClient;
    /**
     * Upper bound in milliseconds for one location fix; the waiting thread waits one second
     * longer, so the timeout task normally answers first.
     */
    private static final int LOCATION_TIMEOUT_MS = 30000;
    /**
     * Main-thread handler that runs the timeout task; the location callback clears all of its
     * pending work to cancel that task.
     */
    private Handler mMainHandler;
    
    @Override
    public String getType() {
        return TOOL_TYPE;
    }
    
    @Override
    public String getDescription() {
        return "获取设备地理位置信息";
    }
    
    @Override
    public String execute(String cmdId, String params) {
        Log.d(TAG, "执行高德地图位置信息获取: " + cmdId);
        
        // Any exception an inner step does not catch, including one from the permission or
        // location steps, becomes an error object in the outer catch.
        try {
            // Without an activity there is no context for the SDK or for the permission dialog, so
            // the call fails at once.
            MainActivity activity = MainActivity.getMainActivity();
            if (activity == null) {
                return createErrorResponse("无法获取MainActivity实例");
            }
            
            // 设置高德地图隐私合规
            try {
                // The privacy flags are set before any client is created; if either call throws,
                // no permission request or location attempt is made.
                AmapClient.updatePrivacyShow(activity.getApplicationContext());
                AmapClient.updatePrivacyAgree(activity.getApplicationContext());
                Log.d(TAG, "高德地图隐私合规设置完成");
            } catch (Exception e) {
                Log.e(TAG, "设置高德地图隐私合规失败: " + e.getMessage());
                return createErrorResponse("设置高德地图隐私合规失败: " + e.getMessage());
            }
            
            // 先检查并申请权限
            String permissionError = checkAndRequestPermissions(activity);
            // A non-null string means permission was refused, partly refused, timed out or
            // interrupted; that text becomes the error.
            if (permissionError != null) {
                return createErrorResponse(permissionError); // 返回权限相关的错误信息
            }
            
            // 同步获取位置信息
            return getLocationSync(activity);
            
        } catch (Exception e) {
            Log.e(TAG, "高德定位异常: " + e.getMessage(), e);
            return createErrorResponse("获取位置信息失败: " + e.getMessage());
        }
    }
    
    /**
     * 检查并申请位置权限
     * @param activity MainActivity实例
     * @return 如果成功返回null，失败返回错误信息
     */
    private String checkAndRequestPermissions(MainActivity activity) {
        // Checks both permissions together; when both are already held it returns null at once and
        // never touches the UI thread.
        if (permission.PermissionRequest.hasPermissions(activity, 
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            Log.d(TAG, "位置权限已授予");
            return null;
        }
        
        Log.d(TAG, "位置权限未授予，开始申请权限");
        // One-slot arrays let callbacks on another thread write back into these effectively final
        // locals; every read and write of them happens under lock.
        final String[] result = new String[1];
        final Object lock = new Object();
        final boolean[] completed = new boolean[1];
        
        // The request is built and started on the UI thread, while this thread blocks further down
        // until a callback fills result or the wait ends.
        activity.runOnUiThread(() -> {
            permission.PermissionRequest permissionRequest = new permission.PermissionRequest(activity);
            permissionRequest.permission(android.Manifest.permission.ACCESS_FINE_LOCATION);
            permissionRequest.permission(android.Manifest.permission.ACCESS_COARSE_LOCATION);
            permissionRequest.request(new callback.PermissionCallback() {
                    @Override
                    public void onGranted(List<String> granted, boolean allGranted) {
                        Log.d(TAG, "位置权限申请成功: " + granted);
                        synchronized (lock) {
                            // Only the first callback to arrive sets the result; any later one
                            // sees completed and leaves the result alone.
                            if (!completed[0]) {
                                completed[0] = true;
                                // A grant with allGranted false, for example fine location refused
                                // but coarse granted, is still reported as a failure.
                                result[0] = allGranted ? null : "部分权限被拒绝";
                                lock.notify();
                            }
                        }
                    }
                    
                    @Override
                    public void onDenied(List<String> denied, boolean permanentlyDenied) {
                        Log.w(TAG, "位置权限申请被拒绝: " + denied + ", 不再询问: " + permanentlyDenied);
                        synchronized (lock) {
                            if (!completed[0]) {
                                completed[0] = true;
                                // permanentlyDenied chooses between the message that points to
                                // settings and the message that asks the user to try again.
                                result[0] = permanentlyDenied ? 
                                    "权限被永久拒绝，请到设置中手动开启位置权限" : 
                                    "位置权限被拒绝，请重新尝试";
                                lock.notify();
                            }
                        }
                        
                        // 显示权限被拒绝的提示
                        showPermissionDeniedAlert(activity);
                    }
                });
        });
        
        // 等待权限申请结果
        synchronized (lock) {
            try {
                // If a callback finished before this thread took the lock, no wait happens;
                // otherwise the wait ends on notify or after 30 seconds.
                if (!completed[0]) {
                    lock.wait(30000); // 30秒超时
                }
                // completed, not result, tells the outcomes apart, because a full grant leaves
                // result null; a request still unfinished after the wait counts as a timeout.
                return completed[0] ? result[0] : "权限申请超时";
            } catch (InterruptedException e) {
                Log.e(TAG, "权限申请被中断: " + e.getMessage());
                return "权限申请被中断";
            }
        }
    }
    
    /**
     * 显示权限被拒绝的提示对话框
     * @param activity 上下文
     */
    private void showPermissionDeniedAlert(Activity activity) {
        // The dialog is not cancelable, so the user must choose one of the two buttons; it does
        // not change the result already handed to the waiting thread.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("权限被拒绝")
                .setMessage("需要位置权限才能获取您的位置信息。请前往设置页面开启权限。")
                .setCancelable(false)
                .setNegativeButton("取消", (dialog, which) -> doNothing(dialog, which))
                .setPositiveButton("前往设置", (dialog, which) -> openAppSettings(activity, dialog, which));
        builder.create().show();
    }

    /**
     * Handler for the cancel button; it does nothing, and the button's default dismissal closes
     * the dialog.
     */
    public static void doNothing(DialogInterface dialog, int which) {
    }

    /**
     * Opens this app's detail page in system settings, where the user can turn location on; the
     * package name is built into a package URI.
     */
    public static void openAppSettings(Activity activity, DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
    
    /**
     * 同步获取位置信息
     * @param activity MainActivity实例
     * @return 位置信息的JSON字符串
     */
    private String getLocationSync(MainActivity activity) {
        // Uses the same lock, flag and one-slot result pattern as the permission step; here three
        // writers compete: the location callback, the timeout task and the worker's catch block.
        final String[] result = new String[1];
        final Object lock = new Object();
        final boolean[] completed = new boolean[1];
        
        // 在新线程中执行定位
        new Thread(() -> {
            // The client, its options, the listener and the timeout are all set up on this new
            // thread; any exception during setup reaches the catch block at the end.
            try {
                // 在工作线程中初始化定位客户端
                mLocationClient = new AmapClient(activity.getApplicationContext());
                
                // 配置定位参数
                LocationOption option = new LocationOption();
                option.needAddress = true;
                // onceLocation asks for a single fix, and needAddress adds the address fields that
                // buildLocationResult reads.
                option.onceLocation = true;
                option.onceLocationLatest = false;
                option.interval = 2000;
                // httpTimeOut of 20000 ms is below LOCATION_TIMEOUT_MS of 30000, so a network
                // timeout inside the SDK can still reach the callback before the overall timeout
                // fires.
                option.httpTimeOut = 20000;
                option.locationMode = 3;
                mLocationClient.setLocationOption(option);
                
                // 主线程Handler，用于超时控制
                mMainHandler = new Handler(Looper.getMainLooper());
                
                mLocationClient.setLocationListener(new LocationListener() {
                    @Override
                    public void onLocationChanged(AmapLocation amapLocation) {
                        Log.d(TAG, "高德定位回调触发");
                        
                        synchronized (lock) {
                            // Claiming completed before any other work means a callback that
                            // arrives after the timeout, or a second callback, returns without
                            // touching result or the client.
                            if (completed[0]) {
                                return; // 已经处理过了，避免重复
                            }
                            completed[0] = true;
                        }
                        
                        // 取消超时任务
                        if (mMainHandler != null) {
                            // Passing null removes every pending task on this handler, which
                            // cancels the timeout task posted further down.
                            mMainHandler.removeCallbacksAndMessages(null);
                        }
                        
                        try {
                            // Only errorCode 0 is treated as success. Any other value is reported
                            // with the code and the text from getErrorInfo().
                            if (amapLocation != null && amapLocation.errorCode == 0) {
                                // 定位成功
                                result[0] = buildLocationResult(amapLocation);
                                Log.d(TAG, "定位成功: " + result[0]);
                            } else {
                                // 定位失败
                                String error = amapLocation != null ? 
                                    "定位失败，错误码: " + amapLocation.errorCode + ", 错误信息: " + amapLocation.getErrorInfo() :
                                    "定位结果为null";
                                Log.e(TAG, error);
                                result[0] = createErrorResponse(error);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "处理定位结果异常: " + e.getMessage(), e);
                            result[0] = createErrorResponse("处理定位结果异常: " + e.getMessage());
                        } finally {
                            // Cleanup and notify run whether building the result succeeded or
                            // threw, so the waiter is woken only after the client has been stopped
                            // and released.
                            cleanupLocationClient();
                            
                            // 资源清理完成后再通知
                            synchronized (lock) {
                                lock.notify();
                            }
                        }
                    }
                });
                
                // 设置总体超时
                mMainHandler.postDelayed(() -> {
                    // Runs on the main thread after 30000 ms unless the callback removed it; it
                    // claims completed the same way the callback does, so only one of the two
                    // writes result.
                    synchronized (lock) {
                        if (completed[0]) {
                            return; // 已经处理过了
                        }
                        completed[0] = true;
                    }
                    
                    Log.w(TAG, "定位超时");
                    result[0] = createErrorResponse("定位超时，请检查网络连接和GPS设置");
                    
                    cleanupLocationClient();
                    
                    // 资源清理完成后再通知
                    synchronized (lock) {
                        lock.notify();
                    }
                }, LOCATION_TIMEOUT_MS);
                
                // 启动定位
                Log.d(TAG, "启动高德定位");
                // Starting comes last, after the listener and the timeout are in place, so even an
                // immediate callback can cancel the timeout.
                mLocationClient.startLocation();
                
            } catch (Exception e) {
                Log.e(TAG, "定位线程异常: " + e.getMessage(), e);
                synchronized (lock) {
                    // Reports the setup failure only if neither the callback nor the timeout has
                    // already claimed the request.
                    if (!completed[0]) {
                        completed[0] = true;
                        result[0] = createErrorResponse("定位初始化失败: " + e.getMessage());
                        lock.notify();
                    }
                }
            }
        }).start();
        
        // 等待结果
        synchronized (lock) {
            try {
                // The callback and the timeout claim completed before they build the result and
                // notify, so the wait depends on the result itself.
                if (result[0] == null) {
                    // Waits 31000 ms, one second past the timeout task, so that task can finish
                    // cleanup and notify before this wait gives up.
                    lock.wait(LOCATION_TIMEOUT_MS + 1000); // 额外1秒缓冲
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "等待定位结果被中断: " + e.getMessage());
                return createErrorResponse("定位被中断");
            }
        }
        
        // A result still null after the wait, for example when no writer ran within 31 seconds,
        // becomes a generic failure.
        return result[0] != null ? result[0] : createErrorResponse("定位失败，未获取到结果");
    }
    
    /**
     * 安全地清理定位客户端资源
     */
    private void cleanupLocationClient() {
        // The null check makes a second call do nothing; the field is cleared only when both stop
        // and destroy succeed.
        if (mLocationClient != null) {
            try {
                // 停止定位
                mLocationClient.stopLocation();
                // 释放定位资源
                mLocationClient.onDestroy();
                mLocationClient = null;
                Log.d(TAG, "定位客户端资源已清理");
            } catch (Exception e) {
                Log.e(TAG, "清理定位客户端失败: " + e.getMessage());
            }
        }
    }
    
    /**
     * 构建高德定位结果
     * @param location 高德定位结果
     * @return JSON格式的位置信息
     */
    private String buildLocationResult(AmapLocation location) {
        try {
            // Success shape: success true plus a data object holding coordinates, accuracy,
            // altitude, speed, time and provider, followed by the address fields from the SDK
            // result.
            JSONObject response = new JSONObject();
            response.put("success", true);
            
            JSONObject locationData = new JSONObject();
            locationData.put("latitude", location.getLatitude());
            locationData.put("longitude", location.getLongitude());
            locationData.put("accuracy", location.getAccuracy());
            locationData.put("altitude", location.getAltitude());
            locationData.put("speed", location.getSpeed());
            locationData.put("time", location.getTime());
            locationData.put("provider", location.getProvider());
            // Address fields are read directly from the result; JSONObject.put with a null value
            // leaves that key out instead of storing it.
            locationData.put("address", location.address);
            locationData.put("country", location.country);
            locationData.put("province", location.province);
            locationData.put("city", location.city);
            locationData.put("district", location.district);
            locationData.put("street", location.street);
            locationData.put("streetNum", location.streetNum);
            locationData.put("cityCode", location.cityCode);
            locationData.put("adCode", location.adCode);
            
            response.put("data", locationData);
            return response.toString();
            
        } catch (Exception e) {
            String errorMsg = "构建定位结果失败: " + e.getMessage();
            Log.e(TAG, errorMsg, e);
            return createErrorResponse(errorMsg);
        }
    }
    
    /**
     * 创建错误响应
     */
    private String createErrorResponse(String error) {
        // Error shape shared by every failure path, success false plus the error text; if building
        // this object throws, a fixed JSON string is returned instead.
        try {
            JSONObject response = new JSONObject();
            response.put("success", false);
            response.put("error", error);
            return response.toString();
        } catch (Exception e) {
            return "{\"success\":false,\"error\":\"创建错误响应失败\"}";
        }
    }
}
