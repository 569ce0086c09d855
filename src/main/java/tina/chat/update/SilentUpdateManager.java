/*
 * Keeps the web app shown by the Android app current. It polls a version endpoint, downloads a
 * newer package, checks it against a hash, unzips it under the app's files directory and records
 * the installed version in SharedPreferences. Checks run on a single background thread; when the
 * fetched version is newer, the download task is queued on that same thread, so it starts only
 * after the check task returns. Installing, cleanup and rollback take the write side of one
 * read-write lock. getCurrentWebPath takes the read side while it resolves and caches the
 * installed index.html URL, returning null to mean the bundled copy.
 */
package tina.chat.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import tina.chat.ServerSetting;

/**
 * 静默更新管理器 - 核心控制器
 * 负责检查、下载、安装webapp版本更新
 */
public class SilentUpdateManager {
    
    private static final String TAG = "SilentUpdateManager";
    
    // API配置
    private static final String SERVER_BASE_URL = ServerSetting.url("https://update-server.example/new_mvp/version/webapp/");
    /**
     * The endpoint is the base URL plus latest.json; buildVersionCheckUrl appends query parameters
     * to this value and falls back to it bare if building them throws.
     */
    private static final String VERSION_CHECK_URL = SERVER_BASE_URL + "latest.json";
    
    // 当前内置版本
    private static final String CURRENT_VERSION = "1.10.244";
    
    // SharedPreferences键名
    private static final String PREFS_NAME = "silent_update_prefs";
    /**
     * Holds the version of the last package that installed completely; it also names the directory
     * under webapp_updates that holds that package, and its absence means the bundled version is
     * in use.
     */
    private static final String KEY_INSTALLED_VERSION = "installed_version";

    private static final String KEY_CURRENT_VERSION = "current_version";
    /**
     * Written only after a version fetch returns data, so a failed fetch leaves the old time in
     * place and the next startup check runs again.
     */
    private static final String KEY_LAST_CHECK_TIME = "last_check_time";
    /**
     * Read with a default of true, and the constructor writes true only when the key is absent, so
     * a stored false survives restarts.
     */
    private static final String KEY_UPDATE_ENABLED = "update_enabled";
    
    // 检查间隔（毫秒）
    private static final long CHECK_INTERVAL = 60 * 1000; // 1分钟
    
    // 单例实例
    private static SilentUpdateManager instance;
    
    // 上下文
    private final Context context;
    
    // 线程池
    private final ExecutorService executor;
    
    // 主线程Handler
    private final Handler mainHandler;
    
    // SharedPreferences
    private final SharedPreferences prefs;
    
    // 下载管理器
    private final UpdateDownloader downloader;
    
    // 本地文件验证工具
    private final FileVerifier verifier;
    
    // 版本路径缓存锁，保护cachedWebPath和cachedVersion的访问
    private final ReentrantReadWriteLock versionPathLock = new ReentrantReadWriteLock();
    // 缓存的版本路径，避免频繁读取SharedPreferences（使用锁保护）
    private volatile String cachedWebPath = null; // 使用volatile确保可见性
    /**
     * Together with cachedWebPath, a non-null value means the path was built for this version;
     * getCurrentWebPath reuses the path only while the stored installed version equals it.
     */
    private volatile String cachedVersion = null;  // 使用volatile确保可见性
    
    // 更新监听器
    private UpdateListener updateListener;
    
    // 更新状态
    private boolean isChecking = false;
    /**
     * Both flags are set before work is queued and cleared in the task's finally block, so a
     * second request made while one is pending or running returns early.
     */
    private boolean isDownloading = false;

    /**
     * 获取单例实例
     */
    public static synchronized SilentUpdateManager getInstance(Context context) {
        // Synchronized creation gives one manager per process; the context from the first call is
        // the one used, and later context arguments are ignored.
        if (instance == null) {
            instance = new SilentUpdateManager(context);
        }
        return instance;
    }
    
    private SilentUpdateManager(Context context) {
        // Keeping the application context rather than the passed one means the static instance
        // does not hold on to a shorter-lived context.
        this.context = context.getApplicationContext();
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A single worker thread runs checks and downloads strictly in submission order, which is
        // what lets startDownload queue its task behind the running check.
        this.executor = Executors.newSingleThreadExecutor();
        // Every listener callback is posted through this handler so listeners run on the main
        // thread whichever thread raised the event.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.downloader = new UpdateDownloader(context);
        this.verifier = new FileVerifier();
        
        // 设置下载监听器
        setupDownloaderListener();
        
        // 默认启用更新
        if (!prefs.contains(KEY_UPDATE_ENABLED)) {
            // apply writes to disk asynchronously, but the in-memory value is visible at once to
            // isUpdateEnabled.
            prefs.edit().putBoolean(KEY_UPDATE_ENABLED, true).apply();
        }
    }
    
    /**
     * 检查是否需要检查更新（应在应用启动时调用）
     */
    public void checkForUpdatesOnStartup() {
        // A disabled flag stops only this startup path; checkForUpdatesManually skips both this
        // test and the interval.
        if (!isUpdateEnabled()) {
            Log.d(TAG, "Update is disabled");
            return;
        }
        
        // A missing time reads as 0, so the first startup always checks; with CHECK_INTERVAL at
        // 60000 ms, a check recorded at time T makes later startups skip until more than 60000 ms
        // have passed.
        long lastCheckTime = prefs.getLong(KEY_LAST_CHECK_TIME, 0);
        long currentTime = System.currentTimeMillis();
        
        // 检查是否超过检查间隔
        if (currentTime - lastCheckTime > CHECK_INTERVAL) {
            Log.d(TAG, "Starting scheduled update check");
            checkForUpdates();
        } else {
            Log.d(TAG, "Skip update check, too soon since last check");
        }
    }
    
    /**
     * 手动检查更新
     */
    public void checkForUpdatesManually() {
        Log.d(TAG, "Manual update check requested");
        checkForUpdates();
    }
    
    /**
     * 检查更新（异步）
     */
    private void checkForUpdates() {
        // Tested and set on the calling thread and cleared on the worker thread, so the guard
        // refuses only calls made while an earlier check is still queued or running.
        if (isChecking) {
            Log.d(TAG, "Update check already in progress");
            return;
        }
        
        isChecking = true;
        // The started event is posted before the task is queued, so listeners see it even when the
        // check fails at once.
        notifyUpdateCheckStarted();
        
        executor.execute(this::performUpdateCheck);
    }
    
    /**
     * 执行更新检查（在后台线程）
     */
    private void performUpdateCheck() {
        try {
            Log.d(TAG, "Checking for updates...");
            
            // 获取当前版本（优先使用已安装的版本）
            String currentVersion = getCurrentVersion();
            Log.d(TAG, "Current version: " + currentVersion);
            
            // 构建版本检查URL（带版本比较参数）
            String versionCheckUrl = buildVersionCheckUrl(currentVersion);
            Log.d(TAG, "Version check URL: " + versionCheckUrl);
            
            // 获取最新版本信息
            VersionInfo latestVersion = downloader.fetchVersionInfo(versionCheckUrl);
            
            if (latestVersion != null) {
                Log.d(TAG, "Latest version: " + latestVersion.getVersion());
                
                // 比较版本
                if (isNewerVersion(latestVersion.getVersion(), currentVersion)) {
                    Log.d(TAG, "New version available: " + latestVersion.getVersion());
                    notifyUpdateAvailable(currentVersion, latestVersion.getVersion());
                    
                    // 开始下载更新
                    startDownload(latestVersion);
                } else {
                    Log.d(TAG, "No update available");
                    notifyNoUpdateAvailable();
                }
                
                // 更新检查时间
                prefs.edit().putLong(KEY_LAST_CHECK_TIME, System.currentTimeMillis()).apply();
            } else {
                // A null fetch result leaves the last check time unchanged, so the next startup
                // retries.
                notifyUpdateError("Failed to fetch version info");
            }
            
        } catch (Exception e) {
            Log.e(TAG, "Update check failed", e);
            notifyUpdateError("Update check failed: " + e.getMessage());
        } finally {
            // Reached on every outcome including exceptions, so a failed check does not block
            // later ones.
            isChecking = false;
        }
    }
    
    /**
     * 开始下载更新
     */
    private void startDownload(VersionInfo versionInfo) {
        if (isDownloading) {
            Log.d(TAG, "Download already in progress");
            return;
        }
        
        isDownloading = true;
        // Posted on the worker thread before the download task is queued, so the started event
        // always precedes any progress callbacks for it.
        notifyUpdateDownloadStarted(versionInfo.getVersion());
        
        executor.execute(() -> {
            try {
                Log.d(TAG, "Starting download for version: " + versionInfo.getVersion());
                
                // 下载更新包
                File downloadedFile = downloader.downloadUpdate(versionInfo);
                
                if (downloadedFile != null) {
                    Log.d(TAG, "Download completed: " + downloadedFile.getAbsolutePath());
                    notifyUpdateDownloadCompleted(versionInfo.getVersion());
                    
                    // 验证文件
                    if (verifier.verifyFile(downloadedFile, versionInfo.getHash())) {
                        Log.d(TAG, "File verification passed");
                        
                        // 安装更新
                        installUpdate(downloadedFile, versionInfo.getVersion());
                    } else {
                        Log.e(TAG, "File verification failed");
                        notifyUpdateError("File verification failed");
                        downloadedFile.delete();
                    }
                } else {
                    notifyUpdateError("Download failed");
                }
                
            } catch (Exception e) {
                Log.e(TAG, "Download failed", e);
                notifyUpdateError("Download failed: " + e.getMessage());
            } finally {
                isDownloading = false;
            }
        });
    }
    
    /**
     * 安装更新
     */
    private void installUpdate(File updateFile, String version) {
        // 获取写锁，确保更新过程的原子性
        versionPathLock.writeLock().lock();
        // The write lock keeps getCurrentWebPath, cleanupOldVersions and rollbackToDefault out
        // while the version directory and the stored version change together.
        try {
            Log.d(TAG, "Installing update version: " + version);
            
            File updateDir = getUpdateDirectory();
            // Each version unpacks into a directory named exactly by its version string, such as
            // webapp_updates/1.10.250, the same path getCurrentWebPath rebuilds later; the
            // previously recorded version is copied to a backup before extraction starts.
            File versionDir = new File(updateDir, version);
            
            // 备份当前版本（如果存在）
            backupCurrentVersion();
            
            // 解压到版本目录
            if (FileUtils.extractZip(updateFile, versionDir)) {
                // 验证index.html存在且可读
                File indexFile = new File(versionDir, "index.html");
                // An extracted package counts as valid only if index.html exists; otherwise the
                // whole version directory is removed so no partial directory stays under that
                // name.
                if (!indexFile.exists()) {
                    Log.e(TAG, "Invalid update package: missing index.html");
                    notifyUpdateError("Invalid update package");
                    FileUtils.deleteDirectory(versionDir);
                    return;
                }
                // The same readable and non-empty rule that getCurrentWebPath applies later is
                // enforced here, so a package that passes is one the loader will accept.
                if (!indexFile.canRead() || indexFile.length() == 0) {
                    Log.e(TAG, "Invalid update package: index.html is not readable or empty");
                    notifyUpdateError("Invalid update package");
                    FileUtils.deleteDirectory(versionDir);
                    return;
                }
                
                // 保存版本信息（使用commit确保同步写入）
                boolean commitSuccess = prefs.edit()
                        .putString(KEY_INSTALLED_VERSION, version)
                        .commit(); // 使用commit确保同步写入
                
                // commit writes synchronously and returns false on failure; because the version is
                // recorded only after the files are in place, a stop between extraction and this
                // write leaves the previous version recorded.
                if (!commitSuccess) {
                    Log.e(TAG, "Failed to save installed version");
                    notifyUpdateError("Failed to save version info");
                    FileUtils.deleteDirectory(versionDir);
                    return;
                }
                
                // 清除缓存的路径，强制重新获取
                cachedWebPath = null;
                // Clearing both cache fields makes the next getCurrentWebPath call resolve and
                // check the new directory instead of returning the previous path.
                cachedVersion = null;
                
                // 清理下载文件
                updateFile.delete();
                
                Log.d(TAG, "Update installed successfully: " + version);
                // The cleanup posted below runs on the main thread after one second and waits for
                // this write lock, released in the finally block; it keeps only the new version
                // and its own backup, so a backup just made of an earlier 1.10.245 while
                // installing 1.10.250 is removed then as well.
                notifyUpdateInstalled(version);
                
                // 延迟清理旧版本
                mainHandler.postDelayed(this::cleanupOldVersions, 1000);
                
            } else {
                // A false result from extractZip leaves the recorded version and the cache
                // unchanged.
                notifyUpdateError("Failed to extract update");
            }
            
        } catch (Exception e) {
            Log.e(TAG, "Install update failed", e);
            notifyUpdateError("Install failed: " + e.getMessage());
        } finally {
            // 释放写锁
            versionPathLock.writeLock().unlock();
        }
    }
    
    /**
     * 检查缓存的路径是否仍然有效
     */
    private boolean isCachedPathValid(String cachedPath) {
        try {
            // 解析文件路径
            String filePath = cachedPath.replace("file://", "");
            File file = new File(filePath);
            
            // 检查文件是否存在且可读
            return file.exists() && file.canRead() && file.length() > 0;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * 检查已安装的版本是否比应用内置版本更新
     * 使用语义化版本比较（major.minor.patch）
     */
    private boolean isInstalledVersionNewer(String installedVersion) {
        // Needs at least three dot-separated parts in both strings and ignores any beyond the
        // third; it compares major, then minor, then patch, with an equal patch counting as true.
        // Against the bundled 1.10.244, 1.11.0 is true at the minor step and 1.9.999 is false; a
        // non-numeric part throws and ends in false.
        try {
            String[] installedParts = installedVersion.split("\\.");
            String[] bundledParts = CURRENT_VERSION.split("\\.");
            
            if (installedParts.length < 3 || bundledParts.length < 3) {
                return false; // 版本号格式不正确
            }
            
            int installedMajor = Integer.parseInt(installedParts[0]);
            int bundledMajor = Integer.parseInt(bundledParts[0]);
            if (installedMajor < bundledMajor) {
                return false;
            } else if (installedMajor > bundledMajor) {
                return true;
            }
            
            int installedMinor = Integer.parseInt(installedParts[1]);
            int bundledMinor = Integer.parseInt(bundledParts[1]);
            if (installedMinor < bundledMinor) {
                return false;
            } else if (installedMinor > bundledMinor) {
                return true;
            }
            
            int installedPatch = Integer.parseInt(installedParts[2]);
            int bundledPatch = Integer.parseInt(bundledParts[2]);
            return installedPatch >= bundledPatch;
            
        } catch (Exception e) {
            Log.e(TAG, "Failed to compare versions", e);
            return false; // 出错时默认使用内置版本
        }
    }

    /**
     * 备份当前版本
     */
    private void backupCurrentVersion() {
        try {
            // Only the directory of the currently recorded version is copied, to a sibling with a
            // .backup suffix; an existing backup is never overwritten, and a failure is only
            // logged so installation goes on.
            String currentVersion = prefs.getString(KEY_INSTALLED_VERSION, null);
            if (currentVersion != null) {
                File updateDir = getUpdateDirectory();
                File currentDir = new File(updateDir, currentVersion);
                File backupDir = new File(updateDir, currentVersion + ".backup");
                
                if (currentDir.exists() && !backupDir.exists()) {
                    FileUtils.copyDirectory(currentDir, backupDir);
                    Log.d(TAG, "Backed up version: " + currentVersion);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Failed to backup current version", e);
        }
    }
    
    /**
     * 清理旧版本
     */
    public void cleanupOldVersions() {
        // 获取写锁，确保清理过程的原子性
        versionPathLock.writeLock().lock();
        // Usually runs from the delayed post in installUpdate on the main thread, and blocks there
        // while an install, rollback or getCurrentWebPath call holds the lock.
        try {
            File updateDir = getUpdateDirectory();
            if (!updateDir.exists()) {
                return;
            }
            
            // 获取当前安装的版本
            String installedVersion = prefs.getString(KEY_INSTALLED_VERSION, null);
            // Without a recorded version there is no directory to keep, so cleanup does nothing
            // rather than delete every entry.
            if (installedVersion == null) {
                Log.d(TAG, "No installed version, skipping cleanup");
                return;
            }
            
            // Only directories are examined; plain files in webapp_updates are left in place.
            File[] versions = updateDir.listFiles();
            if (versions != null) {
                for (File version : versions) {
                    if (version.isDirectory()) {
                        String versionName = version.getName();
                        // 跳过当前安装的版本和备份目录
                        if (!versionName.equals(installedVersion) && 
                            !versionName.equals(installedVersion + ".backup")) {
                            // 检查是否真的不是当前版本（通过检查index.html是否存在）
                            File indexFile = new File(version, "index.html");
                            // A directory with a readable index.html is kept when the cached web
                            // path contains its name as a substring; directories without a
                            // readable index.html are deleted outright.
                            if (indexFile.exists() && indexFile.canRead()) {
                                // 检查是否是当前缓存的路径（在锁保护下）
                                String currentPath = cachedWebPath;
                                if (currentPath != null && currentPath.contains(versionName)) {
                                    Log.d(TAG, "Skipping cleanup of potentially active version: " + versionName);
                                    continue;
                                }
                            }
                            
                            // 安全地删除旧版本
                            try {
                                // Each deletion is caught separately so one failing directory does
                                // not stop the rest.
                                FileUtils.deleteDirectory(version);
                                Log.d(TAG, "Cleaned up old version: " + versionName);
                            } catch (Exception e) {
                                Log.w(TAG, "Failed to delete version directory: " + versionName, e);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Failed to cleanup old versions", e);
        } finally {
            // 释放写锁
            versionPathLock.writeLock().unlock();
        }
    }
    
    /**
     * 回滚到默认版本
     */
    public void rollbackToDefault() {
        // 获取写锁，确保回滚过程的原子性
        versionPathLock.writeLock().lock();
        // Removes the record synchronously first, then clears the cache, then deletes
        // webapp_updates with every version and backup, so getCurrentWebPath returns null
        // afterwards. Exceptions from the deletion are not caught here, but the finally block
        // still releases the lock.
        try {
            Log.d(TAG, "Rolling back to default version");
            
            // 清除安装版本记录（使用commit确保同步）
            prefs.edit().remove(KEY_INSTALLED_VERSION).commit();
            
            // 清除缓存的路径
            cachedWebPath = null;
            cachedVersion = null;
            
            // 删除所有更新文件
            File updateDir = getUpdateDirectory();
            if (updateDir.exists()) {
                FileUtils.deleteDirectory(updateDir);
            }
            
            Log.d(TAG, "Rollback completed");
        } finally {
            // 释放写锁
            versionPathLock.writeLock().unlock();
        }
    }
    
    /**
     * 获取当前版本
     */
    private String getCurrentVersion() {
        // 优先使用已安装的版本
        String installedVersion = prefs.getString(KEY_INSTALLED_VERSION, null);
        // Feeds only the check request and comparison; getCurrentWebPath applies its own rules
        // about which version to load.
        if (installedVersion != null) {
            return installedVersion;
        }
        return CURRENT_VERSION;
    }
    
    /**
     * 构建版本检查URL（带查询参数）
     */
    private String buildVersionCheckUrl(String currentVersion) {
        try {
            // 构建URL，添加查询参数以便服务器端进行版本比较
            String platform = "android";
            // Platform, build number and mode are fixed values. webappVersion always sends the
            // bundled version while currentVersion sends the installed one when present, for
            // example
            // ?os=android&versionCode=288&webappVersion=1.10.244&mode=production&currentVersion=1.10.250,
            // and the millisecond timestamp makes each request URL distinct.
            int buildNumber = 288;
            String environment = "production";
            
            return VERSION_CHECK_URL + 
                "?os=" + platform + 
                "&versionCode=" + buildNumber + 
                "&webappVersion=" + CURRENT_VERSION +
                "&mode=" + environment + 
                "&currentVersion=" + currentVersion + 
                "&timestamp=" + System.currentTimeMillis();
        } catch (Exception e) {
            Log.w(TAG, "Failed to build version check URL, using default", e);
            return VERSION_CHECK_URL;
        }
    }
    
    /**
     * 比较版本号
     */
    private boolean isNewerVersion(String newVersion, String currentVersion) {
        try {
            // 解析版本号
            String[] newParts = newVersion.split("\\.");
            String[] currentParts = currentVersion.split("\\.");
            
            // 逐段比较，缺失的段按0处理
            int length = Math.max(newParts.length, currentParts.length);
            for (int i = 0; i < length; i++) {
                int newPart = i < newParts.length ? Integer.parseInt(newParts[i]) : 0;
                int currentPart = i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0;
                if (newPart > currentPart) {
                    return true;
                }
                if (newPart < currentPart) {
                    return false;
                }
            }
            return false;
            
        } catch (Exception e) {
            Log.e(TAG, "Failed to compare versions", e);
            return false;
        }
    }
    
    /**
     * 获取更新目录
     */
    private File getUpdateDirectory() {
        // Resolves webapp_updates under the app's internal files directory and creates it when
        // missing, so it exists again on the next call after rollbackToDefault deletes it.
        File updateDir = new File(context.getFilesDir(), "webapp_updates");
        if (!updateDir.exists()) {
            updateDir.mkdirs();
        }
        return updateDir;
    }
    
    /**
     * 是否启用更新
     */
    public boolean isUpdateEnabled() {
        return prefs.getBoolean(KEY_UPDATE_ENABLED, true);
    }
    
    /**
     * 设置是否启用更新
     */
    public void setUpdateEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_UPDATE_ENABLED, enabled).apply();
        Log.d(TAG, "Update enabled: " + enabled);
    }
    
    /**
     * Returns the file URL of the installed index.html, or null when the bundled web app should be
     * used. A cached path is reused only while its version matches the stored one and the file
     * still passes isCachedPathValid. Null comes back when no version is recorded, when it equals
     * the bundled 1.10.244, when isInstalledVersionNewer rejects it, or when index.html is
     * missing, empty, unreadable or fails verifyFileReadable; each of these also clears the cache.
     */
    public String getCurrentWebPath() {
        // 使用读锁，允许多个线程同时读取
        versionPathLock.readLock().lock();
        try {
            // Read on every call, so an install or rollback recorded under the write lock is seen
            // even while a cache is present.
            String installedVersion = prefs.getString(KEY_INSTALLED_VERSION, null);
            
            // 如果已缓存，验证缓存是否仍然有效
            if (cachedWebPath != null && 
                installedVersion != null && 
                installedVersion.equals(cachedVersion)) {
                // 验证缓存路径是否仍然存在且可读
                if (isCachedPathValid(cachedWebPath)) {
                    return cachedWebPath;
                } else {
                    // 缓存无效，清除缓存
                    cachedWebPath = null;
                    cachedVersion = null;
                }
            }
            
            if (installedVersion == null) {
                // 没有安装的版本，使用默认路径
                cachedWebPath = null;
                cachedVersion = null;
                return null;
            }
            
            // 如果是内置版本，直接返回null（使用默认路径）
            if (CURRENT_VERSION.equals(installedVersion)) {
                cachedWebPath = null;
                cachedVersion = null;
                return null;
            }
            
            // 如果已安装的版本比内置版本旧，使用内置版本
            if (!isInstalledVersionNewer(installedVersion)) {
                cachedWebPath = null;
                cachedVersion = null;
                return null;
            }
            
            // 构建webapp路径
            File updateDir = getUpdateDirectory();
            File versionDir = new File(updateDir, installedVersion);
            File indexFile = new File(versionDir, "index.html");
            
            if (!indexFile.exists()) {
                Log.w(TAG, "index.html does not exist for version: " + installedVersion);
                cachedWebPath = null;
                cachedVersion = null;
                return null;
            }
            
            // 检查文件大小和可读性
            if (!indexFile.canRead() || indexFile.length() == 0) {
                Log.w(TAG, "index.html is not readable or empty for version: " + installedVersion);
                cachedWebPath = null;
                cachedVersion = null;
                return null;
            }
            
            // 验证文件确实可读后再设置缓存
            if (verifyFileReadable(indexFile, installedVersion)) {
                String webPath = "file://" + indexFile.getAbsolutePath();
                cachedWebPath = webPath;
                cachedVersion = installedVersion;
                Log.d(TAG, "Using custom web path: " + webPath);
                return webPath;
            } else {
                // 文件不可读，清除缓存，返回null使用默认路径
                cachedWebPath = null;
                cachedVersion = null;
                return null;
            }
        } finally {
            // 释放读锁
            versionPathLock.readLock().unlock();
        }
    }
    
    /**
     * 验证文件是否可读（带重试机制）
     */
    private boolean verifyFileReadable(File file, String version) {
        // Tries up to three times to open the file and read one byte. An IOException on the first
        // two tries waits 50 ms and logs the next attempt number, 2 then 3, while the third only
        // logs. An empty file reads -1 without throwing, so it moves straight to the next try and
        // ends in false. An interrupt during the wait restores the flag and stops retrying.
        for (int retry = 0; retry < 3; retry++) {
            try (FileInputStream fis = new FileInputStream(file)) {
                // 尝试读取第一个字节，验证文件真的可读
                if (fis.read() >= 0) {
                    return true;
                }
            } catch (IOException e) {
                if (retry < 2) {
                    try {
                        // 等待一小段时间后重试
                        Thread.sleep(50);
                        Log.d(TAG, "Retrying file read for version " + version + ", attempt " + (retry + 2));
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                } else {
                    Log.w(TAG, "index.html not loadable after 3 attempts, fallback to default: " + e.getMessage());
                }
            }
        }
        return false;
    }
    
    /**
     * 设置下载监听器
     */
    private void setupDownloaderListener() {
        // Progress values arrive on whatever thread the downloader uses; each is reposted to the
        // main looper and dropped if no listener is set when the post runs.
        downloader.setProgressListener(progress -> {
            // 主线程回调
            mainHandler.post(() -> {
                if (updateListener != null) {
                    updateListener.onUpdateDownloadProgress(progress);
                }
            });
        });
    }
    
    /**
     * 设置更新监听器
     */
    public void setUpdateListener(UpdateListener listener) {
        // Only one listener is held, so setting another replaces it and null stops delivery; posts
        // already queued go to whichever listener is set when they run.
        this.updateListener = listener;
    }
    
    // 通知方法
    private void notifyUpdateCheckStarted() {
        // The listener field is read when the post runs, not when it is queued.
        mainHandler.post(() -> {
            if (updateListener != null) {
                updateListener.onUpdateCheckStarted();
            }
        });
    }
    
    private void notifyUpdateAvailable(String currentVersion, String latestVersion) {
        mainHandler.post(() -> {
            if (updateListener != null) {
                updateListener.onUpdateAvailable(currentVersion, latestVersion);
            }
        });
    }
    
    private void notifyNoUpdateAvailable() {
        mainHandler.post(() -> {
            if (updateListener != null) {
                updateListener.onNoUpdateAvailable();
            }
        });
    }
    
    private void notifyUpdateDownloadStarted(String version) {
        mainHandler.post(() -> {
            if (updateListener != null) {
                updateListener.onUpdateDownloadStarted(version);
            }
        });
    }
    
    private void notifyUpdateDownloadCompleted(String version) {
        mainHandler.post(() -> {
            if (updateListener != null) {
                updateListener.onUpdateDownloadCompleted(version);
            }
        });
    }
    
    private void notifyUpdateInstalled(String version) {
        mainHandler.post(() -> {
            if (updateListener != null) {
                updateListener.onUpdateInstalled(version);
            }
        });
    }
    
    private void notifyUpdateError(String error) {
        mainHandler.post(() -> {
            if (updateListener != null) {
                updateListener.onUpdateError(error);
            }
        });
    }
    
    /**
     * These package-level helpers do the same work directly on the caller's thread: runUpdateCheck
     * runs the check synchronously, bypassing the executor and the isChecking guard, and the
     * notify helpers call the listener without posting to the main looper.
     */
    static void runCleanupOldVersions(SilentUpdateManager m) { m.cleanupOldVersions(); }
    static void runUpdateCheck(SilentUpdateManager m) { m.performUpdateCheck(); }
    static void runNotifyUpdateCheckStarted(SilentUpdateManager m) { if (m.updateListener != null) m.updateListener.onUpdateCheckStarted(); }
    static void runNotifyNoUpdateAvailable(SilentUpdateManager m) { if (m.updateListener != null) m.updateListener.onNoUpdateAvailable(); }
    static void runNotifyUpdateInstalled(SilentUpdateManager m, String v) { if (m.updateListener != null) m.updateListener.onUpdateInstalled(v); }
    static void runNotifyDownloadStarted(SilentUpdateManager m, String v) { if (m.updateListener != null) m.updateListener.onUpdateDownloadStarted(v); }
    static void runNotifyDownloadCompleted(SilentUpdateManager m, String v) { if (m.updateListener != null) m.updateListener.onUpdateDownloadCompleted(v); }
    static void runNotifyUpdateError(SilentUpdateManager m, String e) { if (m.updateListener != null) m.updateListener.onUpdateError(e); }

    /**
     * 更新监听器接口
     */
    public interface UpdateListener {
        /**
         * Through the manager's own notify methods these arrive on the main thread; a successful
         * run delivers check started, available, download started, download completed and
         * installed in that order, and failures in the check, download or install steps are
         * reported through onUpdateError.
         */
        void onUpdateCheckStarted();
        void onUpdateAvailable(String currentVersion, String latestVersion);
        void onNoUpdateAvailable();
        void onUpdateDownloadStarted(String version);
        void onUpdateDownloadProgress(int progress);
        void onUpdateDownloadCompleted(String version);
        void onUpdateInstalled(String version);
        void onUpdateError(String error);
    }
}
