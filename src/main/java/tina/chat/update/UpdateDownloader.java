/*
 * Fetches a JSON version description over HTTP and downloads the update package it names into an
 * updates folder under the app cache directory. fetchVersionInfo reads the whole body and parses
 * it into a VersionInfo. downloadUpdate then takes that object's download URL, file name and size,
 * streams the body into a new temp file and reports percentages to the optional listener. Both
 * public methods signal any failure by returning null rather than throwing, so callers must check
 * the result.
 */
package tina.chat.update;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 更新下载器
 * 使用原生HttpURLConnection下载文件
 */
public class UpdateDownloader {
    private static final String TAG = "UpdateDownloader";
    
    // 下载配置参数
    private static final int CONNECT_TIMEOUT = 10000; // 10秒连接超时
    /**
     * Read timeout limits each blocking read, not the whole transfer, so a slow but steady
     * download can run well past 30 seconds.
     */
    private static final int READ_TIMEOUT = 30000; // 30秒读取超时
    private static final int BUFFER_SIZE = 8192; // 8KB缓冲区
    
    private final Context context;
    
    /**
     * 下载进度监听器
     */
    public interface ProgressListener {
        void onProgress(int progress);
    }
    
    /**
     * Set through setProgressListener; while it is null, notifyProgress drops every report.
     */
    private ProgressListener progressListener;
    
    public UpdateDownloader(Context context) {
        this.context = context;
    }
    
    /**
     * 设置进度监听器
     */
    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }
    
    /**
     * 获取远程版本信息
     */
    public VersionInfo fetchVersionInfo(String versionUrl) {
        // Declared outside the try so the finally block can disconnect on every path, including
        // exceptions thrown before a response arrives.
        HttpURLConnection connection = null;
        try {
            Log.d(TAG, "Fetching version info from: " + versionUrl);
            
            URL url = new URL(versionUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestProperty("User-Agent", "TinaChat-Android");
            connection.setRequestProperty("Accept", "application/json");
            
            // Only status 200 counts as success; any other code returns null. A malformed URL or
            // I/O error also returns null, and so does a parse failure, because parseVersionInfo
            // returns null.
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                String response = readResponse(inputStream);
                
                Log.d(TAG, "Version info response: " + response);
                return parseVersionInfo(response);
            } else {
                Log.e(TAG, "HTTP error: " + responseCode);
                return null;
            }
            
        } catch (Exception e) {
            Log.e(TAG, "Failed to fetch version info", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
    
    /**
     * 下载更新包
     */
    public File downloadUpdate(VersionInfo versionInfo) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        
        try {
            Log.d(TAG, "Downloading update: " + versionInfo.getDownloadUrl());
            
            // 创建临时文件
            File tempFile = createTempFile(versionInfo.getFileName());
            
            // 下载文件
            URL url = new URL(versionInfo.getDownloadUrl());
            // The temp name is chosen before the connection opens, so an invalid file name aborts
            // with null before any network traffic; the file appears on disk only when the output
            // stream opens.
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestProperty("User-Agent", "TinaChat-Android");
            
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // Content length is -1 when the server omits it; the size from the version JSON is
                // used instead, and if that is also 0 no intermediate progress is reported.
                long fileSize = connection.getContentLengthLong();
                if (fileSize <= 0) {
                    fileSize = versionInfo.getFileSize();
                }
                
                Log.d(TAG, "Download file size: " + fileSize + " bytes");
                
                inputStream = connection.getInputStream();
                outputStream = new FileOutputStream(tempFile);
                
                byte[] buffer = new byte[BUFFER_SIZE];
                int bytesRead;
                long totalBytesRead = 0;
                int lastProgress = 0;
                
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                    totalBytesRead += bytesRead;
                    
                    // 减少进度回调频率
                    if (fileSize > 0) {
                        // Whole percentage of bytes received, e.g. 409600 of 1000000 bytes gives
                        // 40; the product is computed in long so large files don't overflow int.
                        int progress = (int) (totalBytesRead * 100 / fileSize);
                        // 每5%才回调一次，减少UI更新频率
                        if (progress != lastProgress && (progress % 5 == 0)) {
                            // A multiple of 5 is reported only when some read ends exactly on it.
                            // With full 8192-byte reads of a 100000-byte file the percentages run
                            // 8, 16, 24, 32, 40, so only 40 and later qualifying steps are sent.
                            notifyProgress(progress);
                            lastProgress = progress;
                        }
                    }
                }
                
                outputStream.flush();
                // 100 is sent unconditionally after the stream ends, so a listener may receive 100
                // twice if the loop already reported it.
                notifyProgress(100);
                
                Log.d(TAG, "Download completed: " + tempFile.getAbsolutePath() + " (" + totalBytesRead + " bytes)");
                return tempFile;
                
            } else {
                Log.e(TAG, "Download HTTP error: " + responseCode);
                return null;
            }
            
        } catch (Exception e) {
            Log.e(TAG, "Download failed", e);
            return null;
        } finally {
            // 清理资源
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
                if (connection != null) connection.disconnect();
            } catch (IOException e) {
                Log.w(TAG, "Failed to close resources", e);
            }
        }
    }
    
    /**
     * 读取响应内容
     */
    private String readResponse(InputStream inputStream) throws IOException {
        // readLine drops the line terminators, so a multi-line body becomes one line; line breaks
        // between JSON tokens don't affect parsing.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        StringBuilder responseBuilder = new StringBuilder();
        String line;
        
        while ((line = reader.readLine()) != null) {
            responseBuilder.append(line);
        }
        
        return responseBuilder.toString();
    }
    
    /**
     * 解析版本信息JSON
     */
    private VersionInfo parseVersionInfo(String jsonString) {
        // Missing keys take the opt defaults: empty strings, 0 for fileSize and buildNumber, false
        // for mandatory, so a sparse document still yields a VersionInfo.
        try {
            JSONObject json = new JSONObject(jsonString);
            
            VersionInfo versionInfo = new VersionInfo();
            versionInfo.setVersion(json.optString("version"));
            versionInfo.setDownloadUrl(json.optString("downloadUrl"));
            versionInfo.setHash(json.optString("hash"));
            versionInfo.setFileSize(json.optLong("fileSize"));
            versionInfo.setFileName(json.optString("fileName"));
            versionInfo.setBuildTime(json.optString("buildTime"));
            versionInfo.setReleaseNotes(json.optString("releaseNotes"));
            versionInfo.setMandatory(json.optBoolean("mandatory", false));
            versionInfo.setMinAppVersion(json.optString("minAppVersion"));
            versionInfo.setBuildNumber(json.optInt("buildNumber"));
            
            // 解析Git提交信息
            if (json.has("gitCommit")) {
                // has() is true even when the value is not an object; getJSONObject then throws
                // and the whole parse returns null instead of skipping this block.
                JSONObject gitCommitJson = json.getJSONObject("gitCommit");
                VersionInfo.GitCommit gitCommit = new VersionInfo.GitCommit();
                gitCommit.setHash(gitCommitJson.optString("hash"));
                gitCommit.setBranch(gitCommitJson.optString("branch"));
                gitCommit.setShortHash(gitCommitJson.optString("shortHash"));
                versionInfo.setGitCommit(gitCommit);
            }
            
            // 解析构建环境信息
            if (json.has("buildEnvironment")) {
                JSONObject buildEnvJson = json.getJSONObject("buildEnvironment");
                VersionInfo.BuildEnvironment buildEnv = new VersionInfo.BuildEnvironment();
                buildEnv.setNodeVersion(buildEnvJson.optString("nodeVersion"));
                buildEnv.setPlatform(buildEnvJson.optString("platform"));
                buildEnv.setArch(buildEnvJson.optString("arch"));
                versionInfo.setBuildEnvironment(buildEnv);
            }
            
            return versionInfo;
            
        } catch (Exception e) {
            Log.e(TAG, "Failed to parse version info JSON", e);
            return null;
        }
    }
    
    /**
     * 创建临时文件
     */
    private File createTempFile(String fileName) throws IOException {
        File cacheDir = new File(context.getCacheDir(), "updates");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        
        // 清理之前的临时文件
        cleanupTempFiles(cacheDir);
        
        // 创建新的临时文件
        String baseName = fileName == null ? null : new File(fileName).getName();
        // getName above strips any directory part from the server-supplied name, and the
        // millisecond stamp keeps successive downloads apart; a null name ends the result in the
        // text null.
        String tempFileName = "temp_" + System.currentTimeMillis() + "_" + baseName;
        File tempFile = new File(cacheDir, tempFileName);
        // If the resolved file doesn't lie inside the updates folder, the IOException makes
        // downloadUpdate return null.
        if (!tempFile.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
            throw new IOException("Invalid update file name: " + fileName);
        }
        return tempFile;
    }
    
    /**
     * 清理临时文件
     */
    private void cleanupTempFiles(File cacheDir) {
        try {
            File[] files = cacheDir.listFiles();
            if (files != null) {
                long currentTime = System.currentTimeMillis();
                for (File file : files) {
                    // 删除超过1小时的临时文件
                    if (currentTime - file.lastModified() > 3600000) {
                        // 3600000 ms is one hour. Any entry older than that is deleted, not only
                        // temp_ files, while newer ones such as a download still in progress are
                        // kept.
                        file.delete();
                        Log.d(TAG, "Cleaned up temp file: " + file.getName());
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Failed to cleanup temp files", e);
        }
    }
    
    /**
     * 通知进度更新
     */
    private void notifyProgress(int progress) {
        // Runs on whatever thread called downloadUpdate, so a listener that touches UI must switch
        // threads itself.
        if (progressListener != null) {
            progressListener.onProgress(progress);
        }
    }
}
