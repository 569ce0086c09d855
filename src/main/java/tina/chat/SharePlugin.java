/*
 * Exposes a Capacitor plugin method that sends text, a link and/or an image straight to a chosen
 * messaging app's share screen through an explicit ACTION_SEND intent. share checks the call's
 * arguments, keeps the call alive and starts a thread running a SharePluginTask built from them.
 * runShareStep is a static entry into shareStep, which turns the image argument into a Uri
 * (downloading http/https images into the cache first) and then switches to the UI thread. There
 * it checks that the target package is installed, builds the intent for the share type and
 * resolves or rejects the call. One-slot arrays carry the image Uri and cache file across the
 * thread and lambda, and each reject or resolve path turns keep-alive off.
 */
package tina.chat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Registered with Capacitor under the name SharePlugin, which the web side uses to reach share.
 */
@CapacitorPlugin(name = "SharePlugin")
public class SharePlugin extends Plugin {
    private static final String TAG = "SharePlugin";
    private static final String PACKAGE_WECHAT = "com.tencent.mm"; // 微信包名
    private static final String PACKAGE_QQ = "com.tencent.mobileqq"; // QQ包名
    private static final String WECHAT_FRIEND_COMPONENT = "com.tencent.mm.ui.tools.ShareImgUI"; // 微信好友
    private static final String WECHAT_TIMELINE_COMPONENT = "com.tencent.mm.ui.tools.ShareToTimeLineUI"; // 微信朋友圈
    private static final String QQ_SHARE_COMPONENT = "com.tencent.mobileqq.activity.JumpActivity"; // QQ分享
    /**
     * The placeholder is swapped for the running app's package name in shareStep, so package a.b
     * yields a.b.fileprovider; getUriForFile needs a FileProvider registered under that authority,
     * and if none matches, its exception is caught and the call is rejected.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "${applicationId}.fileprovider";
    /**
     * Subfolder of the app cache directory that downloaded share images are written to.
     */
    static final String IMAGE_CACHE_DIR = "share_cache";

    private Context context;

    /**
     * 核心分享主方法（网络图片在独立线程下载到本地缓存）
     */
    @PluginMethod
    public void share(PluginCall call) {
        // 保持PluginCall存活（子线程中使用）
        call.setKeepAlive(true);

        // 1. 接收核心参数
        String title = call.getString("title", "分享");
        String text = call.getString("text");
        String url = call.getString("url");
        String imageUri = call.getString("imageUri");
        String shareType = call.getString("shareType");
        String installUrl = call.getString("installUrl");

        // 基础校验（参数合法性）
        boolean hasText = (text != null && !text.trim().isEmpty()) || (url != null && !url.trim().isEmpty());
        // Blank strings count as absent: text of only spaces with no url and no imageUri fails
        // both checks and is rejected below.
        boolean hasImage = imageUri != null && !imageUri.trim().isEmpty();

        if (!hasText && !hasImage) {
            call.reject("分享内容不能为空，请传入文本（text/url）或图片（imageUri）");
            call.setKeepAlive(false);
            return;
        }
        if (shareType == null || shareType.trim().isEmpty()) {
            call.reject("请指定分享类型（wechat/wechatTimeline/qq）");
            call.setKeepAlive(false);
            return;
        }
        // Lower-casing lets callers pass wechatTimeline while the switches match wechattimeline;
        // an unknown value passes here and is rejected later on the UI thread as an app that is
        // not installed.
        shareType = shareType.toLowerCase().trim();

        // 2. 预处理核心文本
        String finalText = combineTextContent(text, url);
        // The worker thread and the UI-thread step use the application context for cache, package
        // and activity calls.
        Context appContext = getContext().getApplicationContext();
        // Single-slot arrays act as writable holders: shareStep fills them and its lambda reads
        // them, which plain locals cannot allow because lambdas need effectively final variables.
        Uri[] targetImageUri = new Uri[]{null};
        final File[] imageCacheFile = new File[]{null};

        // ====================== 独立线程下载网络图片 ======================
        Runnable downloadRunnable = new SharePluginTask(this,hasImage,imageUri,imageCacheFile,appContext,call,targetImageUri,shareType,installUrl,title,finalText,hasText);
        // 3. 启动子线程执行下载
        new Thread(downloadRunnable).start();
        // =========================================================================
    }

    /**
     * 跳转到安装应用WEBVIEW
     */
    public void toInstallWebview(String installUrl ){
        // Opens installUrl with whatever app handles ACTION_VIEW for it; shareStep calls it on the
        // UI thread when the target package is missing.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        //指定要跳转的网址
        intent.setData(Uri.parse(installUrl));
        //启动浏览器
        getContext().startActivity(intent);
    }

    /**
     * 工具方法：网络图片下载到本地缓存
     */
    static File downloadNetworkImageToCache(Context context, String imageUrl) throws IOException {
        // 初始化缓存目录
        File cacheDir = new File(context.getCacheDir(), IMAGE_CACHE_DIR);
        // If the directory does not exist and mkdirs fails, the method throws before any network
        // work.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new IOException("创建缓存目录失败");
        }

        // The name is share_img_ plus the current milliseconds; the .jpg suffix is fixed whatever
        // format the server sends.
        String imageName = "share_img_" + System.currentTimeMillis() + ".jpg";
        File imageFile = new File(cacheDir, imageName);

        // 下载网络图片
        URL url = new URL(imageUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Connect gives up after 8 s and each read after 15 s of silence, so a stalled server ends
        // in an IOException that shareStep turns into a rejection.
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(15000);
        connection.setRequestMethod("GET");
        connection.setDoInput(true);

        // Any status other than 200 throws before the file is created, so an error body is never
        // written to the cache.
        int responseCode = connection.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("图片下载失败，响应码：" + responseCode);
        }

        // 写入缓存文件（try-with-resources保障流正确关闭）
        try (InputStream is = connection.getInputStream();
             FileOutputStream fos = new FileOutputStream(imageFile)) {
            // Copies in 2 KB chunks until read returns -1; the finally block disconnects even if
            // the copy throws.
            byte[] buffer = new byte[2048];
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
        } finally {
            connection.disconnect();
        }

        // 校验下载的文件是否为有效图片
        if (!isImageFileValid(imageFile)) {
            // A body that does not decode to dimensions is deleted so it does not stay in the
            // cache.
            imageFile.delete(); // 删除无效文件
            throw new IOException("下载的文件不是有效图片");
        }

        return imageFile;
    }

    /**
     * 组合文本+链接
     */
    private String combineTextContent(String text, String url) {
        // Keeps only the non-blank parts, joined by a newline: text Hi and url U give Hi, newline,
        // U; a blank text gives just U; both blank give an empty string.
        StringBuilder sb = new StringBuilder();
        if (text != null && !text.trim().isEmpty()) sb.append(text);
        if (url != null && !url.trim().isEmpty()) {
            if (sb.length() > 0) sb.append("\n");
            sb.append(url);
        }
        return sb.toString();
    }

    /**
     * 判断是否为网络图片
     */
    private boolean isNetworkImage(String imagePath) {
        return imagePath != null && (imagePath.startsWith("http://") || imagePath.startsWith("https://"));
    }

    /**
     * 校验图片文件是否有效（辅助方法）
     */
    static boolean isImageFileValid(File file) {
        try {
            // inJustDecodeBounds reads only the header for width and height, so no pixel memory is
            // allocated; if decoding fails, the bounds are not positive and the method returns
            // false.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            return options.outWidth > 0 && options.outHeight > 0;
        } catch (Exception e) {
            Log.w(TAG, "无效图片文件：" + file.getPath(), e);
            return false;
        }
    }

    /**
     * 校验本地图片URI是否有效
     */
    private boolean isLocalUriValid(Context context, Uri uri) {
        // The image must open for reading, and some app must be able to view images.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) return false;
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, "image/*");
            List<ResolveInfo> appList = packageManager.queryIntentActivities(intent, 0);
            return !appList.isEmpty();
        } catch (Exception e) {
            Log.w(TAG, "本地图片Uri无效：" + uri, e);
            return false;
        }
    }

    /**
     * True when at least one activity matches the intent; with a component set, this checks for
     * that exact activity.
     */
    private boolean isIntentResolvableOptimized(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
        return !activities.isEmpty();
    }

    /**
     * 工具方法：获取目标应用包名
     */
    private String getTargetPackageByShareType(String shareType) {
        // wechat and wechattimeline share one package; any other type yields null, which
        // isAppInstalled reads as not installed.
        switch (shareType) {
            case "wechat":
            case "wechattimeline":
                return PACKAGE_WECHAT;
            case "qq":
                return PACKAGE_QQ;
            default:
                return null;
        }
    }

    /**
     * 工具方法：获取应用名称
     */
    private String getAppNameByShareType(String shareType) {
        // These labels appear in both the not-installed rejection and the success message.
        switch (shareType) {
            case "wechat":
                return "微信好友";
            case "wechattimeline":
                return "微信朋友圈";
            case "qq":
                return "QQ";
            default:
                return "未知应用";
        }
    }

    /**
     * 工具方法：判断应用是否安装
     */
    private boolean isAppInstalled(Context context, String packageName) {
        // A null or blank name returns false without asking PackageManager.
        if (packageName == null || packageName.trim().isEmpty()) {
            return false;
        }
        try {
            // A missing package makes getPackageInfo throw NameNotFoundException, so the catch is
            // the usual not-installed path.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "应用未安装：" + packageName);
            return false;
        }
    }

    /**
     * 工具方法：获取分享模式描述
     */
    private String getShareModeDesc(boolean hasText, boolean hasImage) {
        // share requires text or an image before this is reached, so the last branch means image
        // only.
        if (hasText && hasImage) return "文本+图片";
        else if (hasText) return "纯文本";
        else return "纯图片";
    }

    /**
     * Builds an explicit ACTION_SEND intent for one share type; it returns null for an unknown
     * type, for wechattimeline without an image Uri, or when no activity resolves.
     */
    private Intent createAdaptableExplicitIntent(String shareType, String title, String finalText, boolean hasText, boolean hasImage, Uri targetImageUri, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(hasImage ? "image/*" : "text/plain");
        ComponentName componentName;
        // 按分享类型配置目标组件和Extra
        switch (shareType) {
            case "wechat":
                componentName = new ComponentName(PACKAGE_WECHAT, WECHAT_FRIEND_COMPONENT);
                if (hasText) {
                    intent.putExtra(Intent.EXTRA_TEXT, finalText);
                    intent.putExtra(Intent.EXTRA_TITLE, title);
                }
                if (hasImage && targetImageUri != null) {
                    intent.putExtra(Intent.EXTRA_STREAM, targetImageUri);
                }
                break;
            case "wechattimeline":
                componentName = new ComponentName(PACKAGE_WECHAT, WECHAT_TIMELINE_COMPONENT);
                if (hasImage && targetImageUri != null) {
                    // 核心：朋友圈仅支持图片分享，补全必要Extra
                    intent.putExtra(Intent.EXTRA_STREAM, targetImageUri);
                    // 朋友圈专属文案Extra（微信特有）
                    intent.putExtra("Kdescription", hasText ? finalText : title);
                    intent.putExtra("snsregid", "");
                } else {
                    Log.w(TAG, "微信朋友圈不支持纯文本分享，请传入有效图片Uri");
                    return null;
                }
                break;
            case "qq":
                componentName = new ComponentName(PACKAGE_QQ, QQ_SHARE_COMPONENT);
                // qq gets the combined text under both EXTRA_TEXT and msg_text, and gets msg_type
                // image when a Uri is attached.
                if (hasText) {
                    intent.putExtra(Intent.EXTRA_TEXT, finalText);
                    intent.putExtra(Intent.EXTRA_TITLE, title);
                    intent.putExtra("msg_text", finalText);
                }
                if (hasImage && targetImageUri != null) {
                    intent.putExtra(Intent.EXTRA_STREAM, targetImageUri);
                    intent.putExtra("msg_type", "image");
                }
                break;
            default:
                return null;
        }

        // 适配处理
        intent.setComponent(componentName);
        intent.setPackage(getTargetPackageByShareType(shareType));

        // 校验Intent是否可解析
        if (!isIntentResolvableOptimized(context, intent)) {
            Log.w(TAG, "Intent无法解析，组件可能不存在：" + componentName);
            return null;
        }

        return intent;
    }

    // 供后台下载任务调用的入口
    public static void runShareStep(SharePlugin plugin,boolean hasImage,String imageUri,File[] imageCacheFile,Context appContext,PluginCall call,Uri[] targetImageUri,String shareType,String installUrl,String title,String finalText,boolean hasText){
        // Static bridge that runs shareStep on the given plugin instance and adds no logic.
        plugin.shareStep(hasImage,imageUri,imageCacheFile,appContext,call,targetImageUri,shareType,installUrl,title,finalText,hasText);
    }

    /**
     * Runs off the main thread and resolves the image argument into targetImageUri[0]; each early
     * failure rejects the call and drops keep-alive itself because the UI step will not run.
     */
    private void shareStep(boolean hasImage,String imageUri,File[] imageCacheFile,Context appContext,PluginCall call,Uri[] targetImageUri,String shareType,String installUrl,String title,String finalText,boolean hasText){
        // 3. 图片预处理
        if (hasImage) {
            try {
                // http/https strings are downloaded and wrapped in a FileProvider content Uri so
                // other apps can read the cached file; any other string is parsed as an existing
                // Uri and only checked.
                if (isNetworkImage(imageUri)) {
                    // 网络图片下载到本地缓存（已在独立线程）
                    imageCacheFile[0] = downloadNetworkImageToCache(appContext, imageUri);
                    if (imageCacheFile[0] != null && imageCacheFile[0].exists()) {
                        targetImageUri[0] = FileProvider.getUriForFile(
                                appContext,
                                FILE_PROVIDER_AUTHORITY.replace("${applicationId}", appContext.getPackageName()),
                                imageCacheFile[0]
                        );
                    } else {
                        call.reject("网络图片下载失败，请检查网络或图片链接");
                        call.setKeepAlive(false);
                        return;
                    }
                } else {
                    // 本地图片校验
                    Uri localUri = Uri.parse(imageUri);
                    // A local Uri is passed on unchanged once it opens and some app can view it as
                    // an image.
                    if (!isLocalUriValid(appContext, localUri)) {
                        call.reject("本地图片Uri无效或无法访问");
                        call.setKeepAlive(false);
                        return;
                    }
                    targetImageUri[0] = localUri;
                }
            } catch (Exception e) {
                Log.e(TAG, "图片处理异常: ", e);
                call.reject("图片处理失败：" + e.getMessage());
                call.setKeepAlive(false);
                return;
            }
        }

        // 4. 主线程执行UI操作（调起应用/跳转）
        getActivity().runOnUiThread(() -> {
            try {

                String targetPackage = getTargetPackageByShareType(shareType);

                // 5. 校验应用是否安装
                if (!isAppInstalled(appContext, targetPackage)) {
                    // With a non-empty installUrl, the viewer opens but the call is still
                    // rejected; the finally block also drops keep-alive on this return.
                    String appName = getAppNameByShareType(shareType);
                    if (installUrl != null && !installUrl.isEmpty()) {
                        toInstallWebview(installUrl);
                    }
                    call.reject("未安装" + appName + "（包名：" + targetPackage + "）");
                    return;
                }

                // 6. 组装Intent
                Intent shareIntent = createAdaptableExplicitIntent(shareType, title, finalText, hasText, hasImage, targetImageUri[0], appContext);
                // Unknown types were already rejected as not installed, so null here means
                // wechattimeline without an image or a component that does not resolve.
                if (shareIntent == null) {
                    call.reject("不支持的分享类型或组件不存在");
                    return;
                }

                // 7. 启动应用分享
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // NEW_TASK is needed because the launch goes through the application context
                // rather than an activity; qq also gets CLEAR_TOP.
                if(shareType.equals("qq")){
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                if (hasImage) {
                    // The read grant lets the target app open the FileProvider Uri that points
                    // into this app's cache.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (targetImageUri[0] != null) {
                        shareIntent.setPackage(targetPackage);
                    }
                }
                appContext.startActivity(shareIntent);

                // 8. 分享成功响应
                String shareModeDesc = getShareModeDesc(hasText, hasImage);
                JSObject result = new JSObject();
                result.put("success", true);
                result.put("message", "已直接调起" + getAppNameByShareType(shareType) + "（" + shareModeDesc + "）分享");
                // Resolves with success true and a message naming the app label and the mode from
                // getShareModeDesc.
                call.resolve(result);

            } catch (Exception e) {
                Log.e(TAG, "调起分享异常: ", e);
                // Launch failures are reported with the exception's message; keep-alive is still
                // dropped in finally.
                call.reject("调起失败：" + e.getMessage() + "，请检查应用版本或组件是否存在");
            } finally {
                    // 关闭PluginCall的存活，避免资源泄漏
                    call.setKeepAlive(false);
                    if (imageCacheFile[0] != null) {
                        imageCacheFile[0].exists();
                    }
            }
        });
    }
}
