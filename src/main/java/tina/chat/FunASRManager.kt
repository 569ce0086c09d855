/*
 * Connects a WebView page to a streaming speech-recognition server over a WebSocket. The page
 * calls the @JavascriptInterface methods to connect, start and stop recording, and the manager
 * answers by posting JavaScript to the WebView on the main thread. While recording, one background
 * thread reads 16 kHz mono 16-bit microphone audio, sends it to the socket as 960-sample
 * little-endian binary frames, and sends 15 level bars per read to the page. Text messages from
 * the server go to the page's result callback. connect must succeed before startRecording.
 * isRecording, isConnected, webSocket and audioRecord are shared by the page's calls, OkHttp's
 * listener thread and the recording thread.
 */
package tina.chat

import callback.PermissionCallback
import permission.PermissionRequest
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.webkit.JavascriptInterface
import android.webkit.WebView

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Holds at most one socket and one recorder at a time. After cleanup, both the recording executor
 * and OkHttp's dispatcher are shut down, so this instance cannot record or open a new connection
 * again.
 */
class FunASRManager(private val context: Context, private val webView: WebView) {
    // Volatile: stopRecording clears it on another thread while the recording loop reads it.
    @Volatile private var isRecording = false
    /**
     * Set in onOpen and cleared by onClosed, onFailure, disconnect and cleanup. startRecording
     * checks it, and so does every audio send.
     */
    private var isConnected = false
    private var webSocket: WebSocket? = null
    private var audioRecord: AudioRecord? = null
    /**
     * Runs the recording loop and the recorder release queued by stopRecording in order on one
     * thread, so the release only runs after recordAudio has returned.
     */
    private val recordingExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private val httpClient = OkHttpClient()
    /**
     * Every script evaluation is posted here because a WebView may only be used on its UI thread.
     * JavascriptInterface calls and OkHttp callbacks arrive on other threads.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Stops recording before closing the socket, so the stop command is sent while the connection
     * is still marked as open.
     */
    fun cleanup() {
        if (isRecording) {
            stopRecording(null)
        }
        // An open connection is closed too, so the server session ends with the screen.
        webSocket?.close(1000, "用户断开连接")
        webSocket = null
        isConnected = false
        if (!recordingExecutor.isShutdown) {
            recordingExecutor.shutdown()
        }
        // Shuts down OkHttp's dispatcher threads. Any later connect on this client fails.
        httpClient.dispatcher.executorService.shutdown()
    }

    @JavascriptInterface
    fun startRecording(hotwords: String?, callbackName: String?) {
        // A second start while recording ends the running session and reports failure, so the page
        // has to start again afterwards.
        if (isRecording) {
            stopRecording(null)
            executeCallback(callbackName, "{ \"success\": false, \"message\": \"正在录音中\" }")
            return
        }
        if (!isConnected) {
            executeCallback(callbackName, "{ \"success\": false, \"message\": \"未连接到服务器\" }")
            return
        }
        if (!PermissionRequest.hasPermissions(
                this.context,
                "android.permission.RECORD_AUDIO"
            )
        ) {
            val permissionRequest = PermissionRequest(this.context)
            permissionRequest.permission("android.permission.RECORD_AUDIO")
            permissionRequest.request(object : PermissionCallback {
                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                    if (allGranted) {
                        tryStartRecording(hotwords, callbackName)
                    }
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    showPermissionDeniedAlert()
                    executeCallback(callbackName, "{ \"success\": false, \"message\": \"麦克风权限未授权\" }")
                }
            })
        } else {
            tryStartRecording(hotwords, callbackName)
        }
    }

    @JavascriptInterface
    fun stopRecording(callbackName: String?) {
        try {
            isRecording = false
            if (audioRecord != null) {
                val record = audioRecord!!
                audioRecord = null
                record.stop()
                // Released on the recording thread, once its loop has left read.
                recordingExecutor.execute { record.release() }
            }
            // The stop command is only sent over an open connection. When there is none, the
            // server is not told.
            if (webSocket != null && isConnected) {
                val stopData = JSONObject()
                stopData.put("command", "stop")
                webSocket!!.send(stopData.toString())
            }
            // Reports "stopped" even when nothing was recording, for example when the page calls
            // this directly.
            executeStatusCallback("stopped")
            executeCallback(callbackName, "{ \"success\": true, \"message\": \"停止录音\" }")
        } catch (e: Exception) {
            NativeErrorReporter.getInstance().reportError("FunASR", "stopRecording", "停止录音失败", e)
            executeStatusCallback("stopped")
            executeCallback(
                callbackName,
                failureJson("停止录音失败: " + e.message)
            )
        }
    }

    @JavascriptInterface
    fun connect(url: String?, callbackName: String?) {
        if (isConnected) {
            executeCallback(callbackName, "{ \"success\": true, \"message\": \"已连接\" }")
            return
        }
        val request = Request.Builder().url(url!!).build()
        // Listener methods run on OkHttp's thread. Each one reaches the page only through
        // callbacks posted to the main handler.
        webSocket = httpClient.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                isConnected = true
                executeCallback(callbackName, "{ \"success\": true, \"message\": \"连接成功\" }")
                executeStatusCallback("connected")
            }

            // Only text frames are forwarded. The server's text is passed to the page as an object
            // when it parses as JSON.
            override fun onMessage(webSocket: WebSocket, text: String) {
                executeResultCallback(text)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                isConnected = false
                if (isRecording) stopRecording(null)
                executeStatusCallback("disconnected")
            }

            // Also invokes callbackName. If the socket fails after a successful open, the same
            // connect callback is invoked a second time, now with success false.
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                isConnected = false
                if (isRecording) stopRecording(null)
                NativeErrorReporter.getInstance()
                    .reportError("FunASR", "connect", "WebSocket连接失败", t)
                executeErrorCallback("WebSocket连接失败: " + t.message)
                executeCallback(
                    callbackName,
                    failureJson("连接失败: " + t.message)
                )
            }
        })
    }

    @JavascriptInterface
    fun disconnect(callbackName: String?) {
        try {
            if (isRecording) {
                stopRecording(null)
            }
            if (webSocket != null) {
                webSocket!!.close(1000, "用户断开连接")
                webSocket = null
            }
            isConnected = false
            executeStatusCallback("disconnected")
            executeCallback(callbackName, "{ \"success\": true, \"message\": \"已断开连接\" }")
        } catch (e: Exception) {
            executeCallback(
                callbackName,
                failureJson("断开连接失败: " + e.message)
            )
        }
    }

    @JavascriptInterface
    fun getStatus(callbackName: String?) {
        val status = ("{ "
                + "\"isRecording\": " + isRecording + ", "
                + "\"isConnected\": " + isConnected + ", "
                + "\"hasPermission\": "
                + PermissionRequest.hasPermissions(this.context, "android.permission.RECORD_AUDIO")
                + " }")
        executeCallback(callbackName, status)
    }

    /**
     * Sends the start command before the microphone opens. JSONObject.put with a null hotwords
     * removes the key, so the server receives only the command.
     */
    private fun tryStartRecording(hotwords: String?, callbackName: String?) {
        try {
            val startData = JSONObject()
            startData.put("command", "start")
            startData.put("hotwords", hotwords)
            webSocket!!.send(startData.toString())
            // getMinBufferSize returns bytes, or a negative error code. Taking the max with
            // FIRST_BUFFER_SIZE (3840 bytes = 1920 samples = 120 ms at 16 kHz) guarantees at least
            // that size, even when an error code comes back.
            val bufferSize = AudioRecord.getMinBufferSize(
                SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT
            )
            val recordBufferSize = max(bufferSize, FIRST_BUFFER_SIZE)
            audioRecord = AudioRecord(
                MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL_CONFIG,
                AUDIO_FORMAT, recordBufferSize
            )
            // The constructor does not throw when the microphone is unavailable, so only the state
            // tells whether the recorder can be used.
            if (audioRecord!!.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord!!.release()
                audioRecord = null
                executeCallback(
                    callbackName,
                    "{ \"success\": false, \"message\": \"音频录制初始化失败\" }"
                )
                return
            }
            // The flag is set before the loop is queued, so the loop's while condition holds when
            // it starts.
            isRecording = true
            audioRecord!!.startRecording()
            executeStatusCallback("recording")
            recordingExecutor.execute(Runnable { this.recordAudio() })
            executeCallback(callbackName, "{ \"success\": true, \"message\": \"开始录音\" }")
        } catch (e: Exception) {
            isRecording = false
            audioRecord?.release()
            audioRecord = null
            NativeErrorReporter.getInstance()
                .reportError("FunASR", "startRecording", "启动录音失败", e)
            executeCallback(
                callbackName,
                failureJson("启动录音失败: " + e.message)
            )
        }
    }

    /**
     * The dialog needs an Activity. With any other context, a denial only produces the failure
     * callback.
     */
    private fun showPermissionDeniedAlert() {
        if (this.context is Activity) {
            val activity = this.context
            val builder = AlertDialog.Builder(activity)
            builder.setTitle("权限被拒绝")
                .setMessage("需要麦克风权限才能进行语音识别，请前往设置页面开启权限。")
                .setCancelable(false)
                .setNegativeButton(
                    "取消",
                    DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int -> })
                .setPositiveButton("前往设置") { dialog: DialogInterface?, which: Int ->
                    val intent =
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    // Opens this app's own details page in system settings.
                    intent.setData(Uri.fromParts("package", this.context.getPackageName(), null))
                    activity.startActivity(intent)
                }
            builder.create().show()
        }
    }

    /**
     * Each read asks for 1920 bytes (960 samples, 60 ms). The bytes are decoded into shorts and
     * collected in audioChunk, and every full 960 samples are sent as one frame.
     */
    private fun recordAudio() {
        val audioChunk = ShortArray(CHUNK_SIZE * 4)
        var chunkIndex = 0
        var audioFeedBuffer = ByteArray(2 * CHUNK_SIZE)

        while (isRecording) {
            // Ends the loop once stopRecording has taken the recorder, even if the flag change has
            // not been seen yet.
            val record = audioRecord ?: break
            // A negative result is an error code. It is skipped and the loop reads again while
            // isRecording holds.
            val bytesRead = record.read(audioFeedBuffer, 0, audioFeedBuffer.size)
            if (bytesRead > 0) {
                var i = 0
                while (i < bytesRead / 2) {
                    // Little-endian pair: bytes 0x34, 0x12 give 0x1234 = 4660, and 0xFF, 0xFF give
                    // -1 after toShort.
                    val sample = ((audioFeedBuffer[i * 2].toInt() and 0xFF)
                            or ((audioFeedBuffer[i * 2 + 1].toInt() and 0xFF) shl 8)).toShort()
                    if (chunkIndex < audioChunk.size) {
                        audioChunk[chunkIndex++] = sample
                    }
                    // Send every full chunk and move the remainder to the front
                    if (chunkIndex >= CHUNK_SIZE) {
                        sendAudioChunk(audioChunk, CHUNK_SIZE)
                        chunkIndex -= CHUNK_SIZE
                        if (chunkIndex > 0) {
                            System.arraycopy(
                                audioChunk, CHUNK_SIZE, audioChunk, 0,
                                chunkIndex
                            )
                        }
                    }
                    i++
                }
                // The level bars are computed on this thread from the raw bytes of each read,
                // independently of the chunking.
                processAudioForWaveform(audioFeedBuffer, bytesRead)
            }
        }
        // Sends any samples left over after the loop ends, as a shorter final frame.
        if (chunkIndex > 0) {
            sendAudioChunk(audioChunk, chunkIndex)
        }
    }

    /**
     * Re-encodes length samples as length*2 little-endian bytes. When there is no open connection
     * the audio is dropped without notice.
     */
    private fun sendAudioChunk(audioData: ShortArray?, length: Int) {
        if (webSocket != null && isConnected) {
            val buffer =
                ByteBuffer.allocate(length * 2).order(ByteOrder.LITTLE_ENDIAN)
            for (i in 0..<length) {
                buffer.putShort(audioData!![i])
            }
            webSocket!!.send(ByteString.of(*buffer.array()))
        }
    }

    // Builds 15 bar heights (20..100) from the RMS level of each segment of the PCM data
    private fun processAudioForWaveform(audioData: ByteArray, length: Int) {
        val points = 15
        val samplesPerPoint = length / 2 / points
        val wave = StringBuilder("[")

        for (i in 0..<points) {
            val start = i * samplesPerPoint * 2
            val end = min(start + samplesPerPoint * 2, length - 1)
            var sum = 0.0
            var count = 0
            for (j in start..<end step 2) {
                if (j + 1 < length) {
                    val sample =
                        ((audioData[j].toInt() and 0xFF) or ((audioData[j + 1].toInt() and 0xFF) shl 8)).toShort()
                    val normalizedSample = sample / 32768.0
                    sum += normalizedSample * normalizedSample
                    count++
                }
            }
            val rms = if (count > 0) sqrt(sum / count) else 0.0
            val height = min(100.0, max(20.0, rms * 3000)).toInt()
            wave.append(height)
            if (i < points - 1) {
                wave.append(",")
            }
        }
        wave.append("]")
        // Posted because this runs on the recording thread and WebView calls must happen on the
        // main thread.
        mainHandler.post { dispatchAudioData(wave) }
    }

    private fun executeCallback(callbackName: String?, data: String?) {
        if (callbackName != null) {
            // callbackName is passed as a quoted property name, not pasted into the script, and data
            // must already be a valid JS expression. A null name means no callback.
            val name = JSONObject.quote(callbackName)
            val js = "if(window[" + name + "]) { window[" + name + "](" + data + "); }"
            mainHandler.post { evaluateCallbackScript(js) }
        }
    }

    /**
     * Builds the message through JSONObject, so quotes or newlines in an exception message are
     * escaped and the result stays a valid object literal.
     */
    private fun failureJson(message: String): String {
        return JSONObject().put("success", false).put("message", message).toString()
    }

    /**
     * Example: '{"text":"hi"}' comes back as the same object text, while 'hi', '42' and an empty
     * or malformed string each become a quoted JS string.
     */
    private fun toScriptValue(text: String?): String {
        if (text == null) return "null"
        return try {
            when (val value = JSONTokener(text).nextValue()) {
                is JSONObject, is JSONArray -> value.toString()
                else -> JSONObject.quote(text)
            }
        } catch (e: JSONException) {
            JSONObject.quote(text)
        }
    }

    /**
     * Server results go to the fixed global androidFunASRResultCallback, if the page defines it.
     */
    private fun executeResultCallback(data: String?) {
        val js = "if(window.androidFunASRResultCallback) { window.androidFunASRResultCallback(" +
            toScriptValue(data) + "); }"
        mainHandler.post { evaluateResultScript(js) }
    }

    /**
     * A null error becomes the quoted text "null".
     */
    private fun executeErrorCallback(error: String?) {
        val js =
            "if(window.androidFunASRErrorCallback) { window.androidFunASRErrorCallback(" +
                JSONObject.quote(error.toString()) + "); }"
        mainHandler.post { evaluateErrorScript(js) }
    }

    /**
     * status is placed between quotes without escaping. Only fixed words without quotes are passed
     * here.
     */
    private fun executeStatusCallback(status: String?) {
        val js = "if(window.androidFunASRStatusCallback) { window.androidFunASRStatusCallback(\"" +
            status + "\"); }"
        mainHandler.post { evaluateStatusScript(js) }
    }

    /**
     * Evaluates without posting, so it must be called on the main thread. It is reached only
     * through the mainHandler post in processAudioForWaveform.
     */
    private fun executeAudioDataCallback(data: String?) {
        val js =
            "if(window.androidFunASRAudioDataCallback) { window.androidFunASRAudioDataCallback(" +
                data + "); }"
        webView.evaluateJavascript(js, null)
    }

    private fun evaluateStatusScript(script: String) {
        webView.evaluateJavascript(script, null)
    }

    private fun evaluateResultScript(script: String) {
        webView.evaluateJavascript(script, null)
    }

    private fun evaluateErrorScript(script: String) {
        webView.evaluateJavascript(script, null)
    }

    private fun evaluateCallbackScript(script: String) {
        webView.evaluateJavascript(script, null)
    }

    private fun dispatchAudioData(wave: StringBuilder?) {
        executeAudioDataCallback(wave.toString())
    }

    companion object {
        /**
         * 960 samples at 16000 Hz is 60 ms of audio per frame, or 1920 bytes at 16 bits each.
         */
        private const val SAMPLE_RATE = 16000
        private const val CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO
        private const val AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT
        private const val CHUNK_SIZE = 960
        private const val FIRST_BUFFER_SIZE = CHUNK_SIZE * 4

        /**
         * Static forwarders that call the matching private member on the given instance.
         * ignoreDialogClick does nothing.
         */
        @JvmStatic fun invokeRecordAudio(m: FunASRManager) = m.recordAudio()
        @JvmStatic fun dispatchAudioData(m: FunASRManager, wave: StringBuilder?) = m.dispatchAudioData(wave)
        @JvmStatic fun ignoreDialogClick(dialog: DialogInterface?, which: Int) {}
        @JvmStatic fun evaluateErrorScript(m: FunASRManager, script: String) = m.evaluateErrorScript(script)
        @JvmStatic fun evaluateCallbackScript(m: FunASRManager, script: String) = m.evaluateCallbackScript(script)
        @JvmStatic fun evaluateResultScript(m: FunASRManager, script: String) = m.evaluateResultScript(script)
        @JvmStatic fun evaluateStatusScript(m: FunASRManager, script: String) = m.evaluateStatusScript(script)
    }
}
