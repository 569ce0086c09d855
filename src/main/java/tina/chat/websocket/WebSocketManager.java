/*
 * Keeps one token-authenticated WebSocket connection to the server open, answers server commands
 * through ToolsCallManager, and recovers from dropped links. setUserToken stores the token and
 * calls connect, which builds a client with a Bearer header, applies TLS for wss URLs and starts
 * connecting. onOpen marks the link up and starts two self-reposting main-looper loops: one sends
 * pings and one checks for missing pongs. Remote closes, socket errors and three missed pongs in a
 * row each schedule a reconnect 15 seconds later. After cleanup, no new connection is made and the
 * loops stop. The state flags are plain fields shared by the client callbacks and the main-looper
 * runnables.
 */
package tina.chat.websocket;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.java_websocket.handshake.ServerHandshake;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONException;
import org.json.JSONObject;

import tina.chat.toolscall.ToolsCallManager;

/**
 * WebSocket连接管理器，负责与服务器建立和维护WebSocket长连接
 * 实现功能：连接、心跳(15秒)、消息接收、重连机制
 */
public class WebSocketManager {

    private static final String TAG = "WebSocketManager";


    // WebSocket服务器地址
    private static final String WS_SERVER_URL = tina.chat.ServerSetting.url("https://gateway-test.example/gateway").replace("https://","wss://").replace("http://","ws://")+"/emotionmind/ws";
    // 心跳间隔(毫秒) - 15秒
    private static final long HEARTBEAT_INTERVAL = 15000;
    // 重连间隔(毫秒) - 15秒
    private static final long RECONNECT_INTERVAL = 15000;
    // 最大心跳超时次数
    private static final int HEARTBEAT_TIMEOUT_THRESHOLD = 3;


    private WebSocketClient webSocketClient;
    private String userToken;
    /**
     * Set true only in onOpen; disconnect, onClose of the current client and cleanup set it back
     * to false.
     */
    private boolean isConnected = false;
    /**
     * True while a connect attempt is in flight; connect sets it, and onOpen, onError, a URI
     * failure, disconnect and cleanup clear it.
     */
    private boolean isReconnecting = false;
    /**
     * Only cleanup sets this, and nothing resets it, so the manager cannot be reused afterwards.
     */
    private boolean isCleanedUp = false; // 标记是否已清理
    
    // 心跳超时检测相关
    private int heartbeatTimeoutCount = 0; // 心跳超时次数计数
    /**
     * Seeded when heartbeats start and refreshed on every pong; the timeout check measures elapsed
     * time from here.
     */
    private long lastHeartbeatResponseTime = 0; // 最后一次心跳响应时间
    private boolean isCheckingHeartbeatTimeout = false; // 防止重复检测
    
    // 主线程Handler，用于UI操作
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    
    // 工具调用管理器
    private ToolsCallManager toolsCallManager;
    
    // 后台线程，用于耗时操作
    private final HandlerThread backgroundThread = new HandlerThread("WebSocketBackground");
    private final Handler backgroundHandler;


    public WebSocketManager() {
        // 初始化工具调用管理器
        toolsCallManager = ToolsCallManager.getInstance();
        
        // 初始化后台线程
        backgroundThread.start();
        // getLooper needs the thread started first, which is why start() runs on the line above.
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }




    /**
     * 心跳任务，定时发送心跳消息
     */
    private final Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop keeps going only by reposting itself here; once the link is down or cleaned
            // up it stops, and only startHeartbeat restarts it.
            if (isConnected&&!isCleanedUp) {
                sendHeartbeat();
                // 在主线程中调度下一次心跳
                mainHandler.postDelayed(this, HEARTBEAT_INTERVAL);
            } else {
                Log.d(TAG, "心跳已停止: isConnected=" + isConnected + ", isCleanedUp=" + isCleanedUp);
            }
        }
    };

    /**
     * 心跳超时检测任务
     */
    private final Runnable heartbeatTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs every 15 s but starts 7.5 s after the ping loop, so with pings at 15 s, 30 s
            // and 45 s the checks fall at 22.5 s, 37.5 s and 52.5 s, between pings.
            if (isConnected && !isCleanedUp) {
                checkHeartbeatTimeout();
                // 在主线程中调度下一次检测
                mainHandler.postDelayed(this, HEARTBEAT_INTERVAL);
            } else {
                Log.d(TAG, "心跳超时检测已停止: isConnected=" + isConnected + ", isCleanedUp=" + isCleanedUp);
            }
        }
    };

    /**
     * 重连任务
     */
    private final Runnable reconnectRunnable = () -> {
        // A delayed reconnect is skipped if the link came back, another attempt is running, or the
        // manager was cleaned up in the meantime.
        if (!isConnected && !isReconnecting && !isCleanedUp) {
            connect();
        }
    };


    /**
     * 连接WebSocket服务器
     */
    public void connect() {
        if (isCleanedUp) {
            Log.w(TAG, "WebSocket管理器已清理，无法连接");
            return;
        }
        
        // The token is required because it is sent as the Authorization header; connecting without
        // it is refused rather than attempted.
        if (userToken == null || userToken.isEmpty()) {
            Log.e(TAG, "无法连接WebSocket：用户Token为空");
            return;
        }

        // Prevents a second client from being opened alongside a live or pending one.
        if (isConnected || isReconnecting) {
            return;
        }
        
        // 确保旧的WebSocket实例被完全清理
        if (webSocketClient != null) {
            try {
                Log.d(TAG, "清理旧的 WebSocketClient 实例");
                // The old client's later onClose is ignored by the stale-client check in onClose,
                // so closing it here does not reset state or reconnect.
                webSocketClient.close();
            } catch (Exception e) {
                Log.e(TAG, "关闭旧 WebSocketClient 失败: " + e.getMessage());
            } finally {
                webSocketClient = null;
            }
        }

        // Set before the client exists so that repeated connect calls and the reconnect task
        // return early until onOpen or onError resolves the attempt.
        isReconnecting = true;

        try {
            // 通过请求头携带Token
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", "Bearer " + userToken);

            String url =WS_SERVER_URL;
            Log.d(TAG, "WebSocket连接URL: " + url);
            URI uri = new URI(url);

            // 创建WebSocket客户端
            webSocketClient = new WebSocketClient(uri,headerMap) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    Log.d(TAG, "WebSocket连接成功");
                    isConnected = true;
                    isReconnecting = false;

                    // 启动心跳
                    startHeartbeat();
                }

                @Override
                public void onMessage(String message) {
                    // Also logs whether the callback is running on the main looper.
                    Log.d(TAG, "收到WebSocket消息: " + message + (Looper.myLooper() == Looper.getMainLooper()));
                    try {
                        JSONObject messageObj = new JSONObject(message);
                        
                        // 检查是否有必要的字段
                        if (!messageObj.has("cmd_id") || !messageObj.has("type")) {
                            return;
                        }

                        String cmdId = messageObj.getString("cmd_id");
                        String type = messageObj.getString("type");
                        // When content is absent this is null, and the tool then receives an empty
                        // string.
                        Object content = messageObj.opt("content"); // 使用opt而不是get，避免异常
                        
                        // 处理心跳响应
                        if ("pong".equals(type) && "heartbeat".equals(cmdId)) {
                            Log.d(TAG, "收到心跳响应");
                            // 更新最后心跳响应时间，重置超时检测
                            lastHeartbeatResponseTime = System.currentTimeMillis();
                            heartbeatTimeoutCount = 0;
                            return;
                        }

                        // 只处理带-的消息
                        if (!cmdId.contains("-")) {
                            return;
                        }

                        // 使用统一工具调用管理器处理消息
                        try {
                            String contentStr = content != null ? content.toString() : "";
                            String toolResult = toolsCallManager.exec(cmdId, contentStr);
                            
                            // A null result means the tool has nothing to reply; a non-null result
                            // is sent back under the same cmd_id with type "response".
                            if (toolResult != null) {
                                Log.d(TAG, "本地工具调用结果: " + toolResult);
                                // 本地工具返回了结果，按约定发送回服务器
                                sendCommandMessage(cmdId, "response", toolResult);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "工具调用失败: " + e.getMessage(), e);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "解析WebSocket消息失败: " + e.getMessage());
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Log.d(TAG, "WebSocket连接关闭: code=" + code + ", reason=" + reason + ", remote=" + remote);
                    // 旧连接（重连或换Token后已被替换）的关闭不影响当前连接
                    if (webSocketClient != this) {
                        return;
                    }
                    isConnected = false;

                    // 停止心跳
                    stopHeartbeat();

                    // 如果是远程关闭，则尝试重连
                    if (remote) {
                        Log.e(TAG, "WebSocket连接被远程关闭");
                        scheduleReconnect();
                    }
                }

                @Override
                public void onError(Exception ex) {
                    Log.e(TAG, "WebSocket错误: " + ex.getMessage());
                    // Clears the in-flight flag so that the reconnect task's guard lets the next
                    // attempt through.
                    isReconnecting = false;
                    scheduleReconnect();
                }
            };

            // 根据URL协议决定是否需要配置SSL
            configureSSL(url);

            // 连接服务器
            webSocketClient.connect();
            Log.d(TAG, "正在连接WebSocket...");

        } catch (URISyntaxException e) {
            Log.e(TAG, "WebSocket URI语法错误: " + e.getMessage());
            isReconnecting = false;
        }
    }

    /**
     * 配置SSL（如果需要）
     * @param url 连接的URL
     */
    private void configureSSL(String url) {
        // 检查URL是否使用安全连接（wss://）
        if (!url.startsWith("wss")) {
            return;
        }

        try {
            // 初始化SSLContext，使用系统默认的证书校验
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key and trust managers make the context use the platform defaults.
            sslContext.init(null, null, new java.security.SecureRandom());

            // 创建SSLSocketFactory并直接应用到WebSocketClient
            SSLSocketFactory factory = sslContext.getSocketFactory();
            webSocketClient.setSocketFactory(factory);

        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            Log.e(TAG, "SSL配置失败: " + e.getMessage());
        }
    }

    /**
     * 断开WebSocket连接
     */
    public void disconnect() {
        Log.d(TAG, "断开WebSocket连接");
        if (webSocketClient != null) {
            webSocketClient.close();
            webSocketClient = null;
        }

        isConnected = false;
        isReconnecting = false;

        // 停止心跳
        stopHeartbeat();

        // 移除重连任务
        mainHandler.removeCallbacks(reconnectRunnable);
    }

    /**
     * 清理WebSocket管理器，停止所有任务并重置状态
     */
    public void cleanup() {
        Log.d(TAG, "清理WebSocket管理器");

        // 断开连接
        disconnect();

        // 移除所有Handler任务
        mainHandler.removeCallbacks(heartbeatRunnable);
        mainHandler.removeCallbacks(heartbeatTimeoutRunnable);
        mainHandler.removeCallbacks(reconnectRunnable);

        // 关闭后台线程
        if (backgroundThread != null) {
            // quitSafely lets already-due messages on the background looper finish before the
            // thread exits.
            backgroundThread.quitSafely();
        }

        // 重置Token和状态
        userToken = null;
        isReconnecting = false;
        isCleanedUp = true;

        // 重置心跳检测状态
        heartbeatTimeoutCount = 0;
        lastHeartbeatResponseTime = 0;
        isCheckingHeartbeatTimeout = false;

        Log.d(TAG, "WebSocket管理器清理完成");
    }

    /**
     * 发送WebSocket消息
     *
     * @param message 要发送的消息
     */
    public void sendMessage(String message) {
        try {
            // Messages sent while the link is not open are logged and discarded, not queued.
            if (isConnected && webSocketClient != null && webSocketClient.isOpen()) {
                Log.d(TAG, "发送消息: " + message);
                webSocketClient.send(message);
            } else {
                Log.e(TAG, "WebSocket未连接");
            }
        }catch (Exception e ){
            Log.e(TAG, "WebSocket sendMessage" );
        }
    }



    /**
     * 检查心跳超时
     */
    private void checkHeartbeatTimeout() {
        if (!isConnected || isCleanedUp) {
            return;
        }
        
        // 防止重复检测
        if (isCheckingHeartbeatTimeout) {
            return;
        }
        
        isCheckingHeartbeatTimeout = true;
        
        try {
            long currentTime = System.currentTimeMillis();
            // Example: last pong at 0 ms and a check at 22500 ms gives 22500 > 15000, so one miss;
            // three consecutive failing checks (22.5 s, 37.5 s, 52.5 s) trigger a reconnect.
            long timeSinceLastResponse = currentTime - lastHeartbeatResponseTime;
            
            // 如果距离上次心跳响应超过心跳间隔，认为超时
            if (timeSinceLastResponse > HEARTBEAT_INTERVAL) {
                heartbeatTimeoutCount++;
                Log.w(TAG, "心跳超时，当前超时次数: " + heartbeatTimeoutCount + "/" + HEARTBEAT_TIMEOUT_THRESHOLD);
                
                if (heartbeatTimeoutCount >= HEARTBEAT_TIMEOUT_THRESHOLD) {
                    Log.e(TAG, "心跳连续超时" + HEARTBEAT_TIMEOUT_THRESHOLD + "次，触发重连");
                    // 触发重连
                    disconnect();
                    scheduleReconnect();
                }
            } else {
                // 心跳正常，重置超时计数
                heartbeatTimeoutCount = 0;
            }
        } finally {
            // Released in finally so that an exception cannot leave later checks permanently
            // skipped.
            isCheckingHeartbeatTimeout = false;
        }
    }

    /**
     * 发送心跳消息
     */
    private void sendHeartbeat() {
        Log.d(TAG,"发送心跳 isConnected: "+isConnected);
        if (isConnected) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("cmd_id", "heartbeat");
                    json.put("type", "ping");
                    // 使用万能字段content放置时间戳
                    json.put("content", System.currentTimeMillis());

                    sendMessage(json.toString());
                    Log.d(TAG, "发送心跳");
                } catch (JSONException e) {
                    Log.e(TAG, "创建心跳消息失败: " + e.getMessage());
                }
        }
    }

    /**
     * 启动心跳
     */
    private void startHeartbeat() {
        // 先停止可能存在的心跳任务
        stopHeartbeat();
        
        // 初始化心跳状态
        lastHeartbeatResponseTime = System.currentTimeMillis();
        heartbeatTimeoutCount = 0;
        isCheckingHeartbeatTimeout = false;

        // 启动新的心跳任务
        mainHandler.postDelayed(heartbeatRunnable, HEARTBEAT_INTERVAL);
        // 启动超时检测任务（延迟1.5个心跳间隔开始）
        mainHandler.postDelayed(heartbeatTimeoutRunnable, (long) (HEARTBEAT_INTERVAL * 1.5));
    }

    /**
     * 停止心跳
     */
    private void stopHeartbeat() {
        mainHandler.removeCallbacks(heartbeatRunnable);
        mainHandler.removeCallbacks(heartbeatTimeoutRunnable);
        // 重置超时检测状态
        isCheckingHeartbeatTimeout = false;
    }

    /**
     * 计划重连
     */
    private void scheduleReconnect() {
        // 在主线程中执行重连逻辑
        mainHandler.removeCallbacks(reconnectRunnable);
        mainHandler.postDelayed(reconnectRunnable, RECONNECT_INTERVAL);
    }

    /**
     * 检查连接状态
     *
     * @return 连接状态
     */
    public boolean isConnected() {
        return isConnected;
    }




    /**
     * 设置用户Token并尝试连接
     *
     * @param token 用户Token
     */
    public void setUserToken(String token) {
        // An identical token is a no-op; a null token with no stored token passes through, and
        // connect then rejects it.
        if(userToken!=null&&userToken.equals(token)){
            Log.d(TAG,"用户Token未变化，WebSocket不进行重连,检查为什么会反复setUserToken");
            return;
        }
        this.userToken = token;
        Log.d(TAG,"设置用户Token");

        // 如果未连接，则尝试连接
        if (!isConnected && !isReconnecting) {
            // Both branches end in connect; in the else branch disconnect clears both flags first,
            // so the new token is used for a fresh connection.
            connect();
        } else {
            // 如果已连接或正在连接，则断开后重新连接
            disconnect();
            connect();
        }
    }


    /**
     * 发送WebSocket命令消息
     *
     * @param cmdId 命令ID
     * @param type 消息类型 (response 或 notification)
     * @param content 消息内容 (万能字段)
     */
    public void sendCommandMessage(String cmdId, String type, Object content) {
        try {
            JSONObject messageObj = new JSONObject();
            messageObj.put("cmd_id", cmdId);
            messageObj.put("type", type);
            // content may be any value JSONObject accepts; tool replies arrive here as strings.
            messageObj.put("content", content);
            
            sendMessage(messageObj.toString());
        } catch (JSONException e) {
            Log.e(TAG, "创建命令消息失败: " + e.getMessage());
        }
    }

}
