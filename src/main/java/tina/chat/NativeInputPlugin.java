/*
 * Exposes a native chat input bar and a native multi-image picker to a Capacitor web layer. Public
 * plugin methods post runnable objects to the UI thread, and static dispatch* entry points expose
 * the private do* and notify* members to other classes. The do* members resolve or reject each
 * PluginCall. The input view lives in a static field, while isNativeInputVisible and
 * permanentlyDisabled gate showing and hiding; hiding only sets GONE and keeps the view attached.
 * View, keyboard and picker activity reaches the web side through notifyListeners events, and
 * picked images are sent together as base64 data URIs in one image_selected event.
 */
package tina.chat;

import com.luck.picture.lib.basic.CompressResultCollector;
import com.luck.picture.lib.basic.PictureSelectionModel;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.BottomNavBarStyle;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.style.SelectMainStyle;
import com.luck.picture.lib.style.TitleBarStyle;
import com.luck.picture.lib.utils.DensityUtil;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;

import top.zibin.luban.CompressJob;
import top.zibin.luban.FileStreamProvider;
import top.zibin.luban.InputStreamProvider;
import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;
import top.zibin.luban.UriStreamProvider;

/**
 * 原生输入框插件 - 控制MainActivity中的原生APP输入框
 */
@CapacitorPlugin(name = "NativeInputPlugin")
public class NativeInputPlugin extends Plugin {
    private static final String TAG = "NativeInputPlugin";
    
    /**
     * Static, so it outlives a plugin instance: load treats a non-null value as an already created
     * view. handleOnDestroy drops the reference without removing the view from its parent.
     */
    private static NativeInputView nativeInputView;
    /**
     * Whether this plugin counts the bar as shown. It is never re-read from the view, so
     * doSetNativeInputVisibility can hide the view while this stays true.
     */
    private boolean isNativeInputVisible = false;
    /**
     * Once doDisableNativeInputPermanently sets this, nothing in this class clears it, and both
     * show paths check it first.
     */
    private boolean permanentlyDisabled = false; // 是否被永久禁用

    
    /**
     * 移除输入框焦点
     */
    @PluginMethod
    public void blurInput(PluginCall call) {
        // The integer tells NativeInputPluginCallRunnable which action to run. View work is posted
        // because Android views may only be touched on the UI thread.
        getActivity().runOnUiThread(new NativeInputPluginCallRunnable(this, call, 2));
    }
    
    /**
     * 清空输入框
     */
    @PluginMethod
    public void clearInput(PluginCall call) {
        getActivity().runOnUiThread(new NativeInputPluginCallRunnable(this, call, 5));
    }
    
    /**
     * 永久禁用原生输入框（不再显示）
     */
    @PluginMethod
    public void disableNativeInputPermanently(PluginCall call) {
        getActivity().runOnUiThread(new NativeInputPluginCallRunnable(this, call, 8));
    }
    
    /**
     * 设置输入框焦点
     */
    @PluginMethod
    public void focusInput(PluginCall call) {
        getActivity().runOnUiThread(new NativeInputPluginCallRunnable(this, call, 0));
    }
    
    /**
     * 获取输入框内容
     */
    @PluginMethod
    public void getInputText(PluginCall call) {
        // Uses PluginCallTask with only the call, since doGetInputText is static and reads nothing
        // but the static view.
        getActivity().runOnUiThread(new PluginCallTask(call, 0));
    }
    
    /**
     * Activity销毁时调用
     */
    @Override
    public void handleOnDestroy() {
        super.handleOnDestroy();
        
        // 移除键盘监听器
        if (keyboardLayoutListener != null) {
            // This is the same content view that setupKeyboardListener registered on, so the
            // removal targets the observer that holds the listener.
            final View nativeInputContainer = getActivity().findViewById(android.R.id.content);
            nativeInputContainer.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
        
        // 重置状态
        isNativeInputVisible = false;
        
        // 在UI线程中隐藏视图
        try {
            // Anything thrown while posting is swallowed, so the state reset and the clearing of
            // the reference still run.
            getActivity().runOnUiThread(new androidx.camera.core.processing.DispatchRunnable(1));
        } catch (Throwable ignored) {
        }
        
        // 清理引用，但不移除视图，保持常驻
        nativeInputView = null;
        
        Log.d(TAG, "NativeInputPlugin资源清理完成");
    }
    
    /**
     * 隐藏原生输入框
     */
    @PluginMethod
    public void hideNativeInput(PluginCall call) {
        getActivity().runOnUiThread(new NativeInputPluginCallRunnable(this, call, 4));
    }
    
    /**
     * 初始化插件
     * 注意：NativeInputView已在MainActivity中初始化，这里只做备用初始化
     */
    @Override
    public void load() {
        Log.d(TAG, "NativeInputPlugin正在加载...");
        Log.d(TAG, "当前Activity: " + getActivity());
        Log.d(TAG, "当前Context: " + getContext());
        Log.d(TAG, "当前nativeInputView: " + nativeInputView);
        
        // 重置可见状态
        isNativeInputVisible = false;
        
        // A null static view means nothing has created it yet, so only one runnable is posted.
        // Otherwise two different runnables are posted, and they run on the UI thread in the order
        // posted.
        if (nativeInputView == null) {
            Log.w(TAG, "NativeInputView未在MainActivity中初始化，使用插件内部初始化");
            // 只有在MainActivity中没有初始化时才在这里初始化
            getActivity().runOnUiThread(new NativeInputPluginRunnable(this, 0));
        } else {
            Log.d(TAG, "NativeInputView已在MainActivity中初始化");
            getActivity().runOnUiThread(new NativeInputPluginRunnable(this, 1));
            getActivity().runOnUiThread(new NativeInputPluginRunnable(this, 2));
        }
        
        Log.d(TAG, "NativeInputPlugin加载完成");
    }
    
    /**
     * 设置输入框文本
     */
    @PluginMethod
    public void setInputText(PluginCall call) {
        getActivity().runOnUiThread(new NativeInputPluginCallRunnable(this, call, 1));
    }
    
    /**
     * 设置原生输入框的可见性
     */
    @PluginMethod
    public void setNativeInputVisibility(PluginCall call) {
        // Read before posting, so the runnable carries the flag; a missing visible key counts as
        // true.
        boolean visible = call.getBoolean("visible", true);
        
        getActivity().runOnUiThread(new PluginCallRunnable(this, call, visible));
    }
    
    /**
     * 设置发送按钮状态
     */
    @PluginMethod
    public void setSendButtonEnabled(PluginCall call) {
        getActivity().runOnUiThread(new NativeInputPluginCallRunnable(this, call, 3));
    }
    
    /**
     * 显示原生输入框
     */
    @PluginMethod
    public void showNativeInput(PluginCall call) {
        Log.d(TAG, "showNativeInput 方法被调用");
        Log.d(TAG, "参数: " + call.getData().toString());
        
        getActivity().runOnUiThread(new NativeInputPluginCallRunnable(this, call, 7));
    }
    
    /**
     * 无需PluginCall的直接显示原生输入框方法
     */
    public void showNativeInputDirect() {
        // Uses the same guards as doShowNativeInput but takes no PluginCall and no initial text.
        // It touches views directly, so the caller must already be on the UI thread.
        if (permanentlyDisabled) {
            Log.d(TAG, "已永久禁用原生输入框，忽略显示请求（直接调用）");
            return;
        }
        
        if (isNativeInputVisible) {
            Log.d(TAG, "原生输入框已经显示");
            return;
        }
        
        // The flag is set only after addNativeInputToActivity returns, so a throw there leaves the
        // bar counted as hidden.
        addNativeInputToActivity();
        isNativeInputVisible = true;
        Log.d(TAG, "原生输入框显示成功（直接调用）");
    }

    private void doBlurInput(PluginCall call) {
        try {
            // When the static view is null, each view-backed action rejects with the same message
            // instead of creating it. Only the show paths create the view.
            if (nativeInputView != null) {
                nativeInputView.clearInputFocus();
                Log.d(TAG, "移除输入框焦点成功");
                call.resolve(createSuccessResult("移除输入框焦点成功"));
            } else {
                call.reject("原生输入框未初始化");
            }
        } catch (Exception e) {
            Log.e(TAG, "移除输入框焦点失败: " + e.getMessage(), e);
            call.reject("移除输入框焦点失败: " + e.getMessage());
        }
    }

    private void doClearInput(PluginCall call) {
        try {
            if (nativeInputView != null) {
                nativeInputView.clearInput();
                Log.d(TAG, "清空输入框成功");
                call.resolve(createSuccessResult("清空输入框成功"));
            } else {
                call.reject("原生输入框未初始化");
            }
        } catch (Exception e) {
            Log.e(TAG, "清空输入框失败: " + e.getMessage(), e);
            call.reject("清空输入框失败: " + e.getMessage());
        }
    }

    private void doDisableNativeInputPermanently(PluginCall call) {
        try {
            // The flag is set first, so even if removal throws and the call is rejected, later
            // show requests stay ignored.
            permanentlyDisabled = true;
            if (isNativeInputVisible) {
                removeNativeInputFromActivity();
                isNativeInputVisible = false;
            }
            Log.d(TAG, "已永久禁用原生输入框");
            call.resolve(createSuccessResult("已永久禁用原生输入框"));
        } catch (Exception e) {
            Log.e(TAG, "永久禁用失败: " + e.getMessage(), e);
            call.reject("永久禁用失败: " + e.getMessage());
        }
    }

    private void doFocusInput(PluginCall call) {
        try {
            if (nativeInputView != null) {
                nativeInputView.requestInputFocus();
                Log.d(TAG, "设置输入框焦点成功");
                call.resolve(createSuccessResult("设置输入框焦点成功"));
            } else {
                call.reject("原生输入框未初始化");
            }
        } catch (Exception e) {
            Log.e(TAG, "设置输入框焦点失败: " + e.getMessage(), e);
            call.reject("设置输入框焦点失败: " + e.getMessage());
        }
    }

    /**
     * Static because it needs only the call and the static view.
     */
    private static void doGetInputText(PluginCall call) {
        try {
            if (nativeInputView != null) {
                String text = nativeInputView.getText();
                JSObject ret = new JSObject();
                ret.put("text", text);
                call.resolve(ret);
                Log.d(TAG, "获取输入框文本成功: " + text);
            } else {
                call.reject("原生输入框未初始化");
            }
        } catch (Exception e) {
            Log.e(TAG, "获取输入框文本失败: " + e.getMessage(), e);
            call.reject("获取输入框文本失败: " + e.getMessage());
        }
    }

    private static void hideOnDestroy() {
        // Hides without detaching, and does nothing when no view exists.
        if (nativeInputView != null) {
            nativeInputView.setVisibility(View.GONE);
        }
    }

    private void doHideNativeInput(PluginCall call) {
        try {
            // An already hidden bar resolves as success, so repeated hide calls also resolve.
            if (!isNativeInputVisible) {
                call.resolve(createSuccessResult("原生输入框已经隐藏"));
                return;
            }
            // removeNativeInputFromActivity only sets GONE, so a later show finds the view still
            // attached and just makes it visible again.
            removeNativeInputFromActivity();
            isNativeInputVisible = false;
            Log.d(TAG, "原生输入框隐藏成功");
            call.resolve(createSuccessResult("原生输入框隐藏成功"));
        } catch (Exception e) {
            Log.e(TAG, "隐藏原生输入框失败: " + e.getMessage(), e);
            call.reject("隐藏原生输入框失败: " + e.getMessage());
        }
    }

    private void doOpenPictureSelector(PluginCall call) {
        try {
            Log.d(TAG, "Web端请求调用原生图片选择器");
            // Resolves as soon as the flow starts. Permission denial, cancellation and the picked
            // images arrive later only as image_selected events and never through this call.
            openPictureSelector();
            call.resolve(createSuccessResult("原生图片选择器已启动"));
        } catch (Exception e) {
            Log.e(TAG, "调用原生图片选择器失败: " + e.getMessage(), e);
            call.reject("调用原生图片选择器失败: " + e.getMessage());
        }
    }

    private void doSetInputText(PluginCall call) {
        try {
            // A missing text key passes an empty string to the view.
            String text = call.getString("text", "");
            if (nativeInputView != null) {
                nativeInputView.setText(text);
                Log.d(TAG, "设置输入框文本成功: " + text);
                call.resolve(createSuccessResult("设置输入框文本成功"));
            } else {
                call.reject("原生输入框未初始化");
            }
        } catch (Exception e) {
            Log.e(TAG, "设置输入框文本失败: " + e.getMessage(), e);
            call.reject("设置输入框文本失败: " + e.getMessage());
        }
    }

    private void doSetNativeInputVisibility(PluginCall call, boolean visible) {
        try {
            // Acts only while the bar counts as shown; otherwise it resolves success and changes
            // nothing.
            if (!isNativeInputVisible) {
                call.resolve(createSuccessResult("原生输入框未显示，无法设置可见性"));
                return;
            }
            // Finds the view by the tag that initializeNativeInput assigns, searching under the
            // content view. A view without that tag, or outside that tree, leads to rejection.
            View view = ((ViewGroup) getActivity().findViewById(android.R.id.content))
                    .findViewWithTag("native_input_container");
            if (view != null) {
                // Changes only the view and not isNativeInputVisible, so after hiding this way a
                // show call still returns early as already shown.
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
                Log.d(TAG, "原生输入框可见性设置为: " + (visible ? "显示" : "隐藏"));
                call.resolve(createSuccessResult("原生输入框可见性设置成功"));
            } else {
                call.reject("未找到原生输入框视图");
            }
        } catch (Exception e) {
            Log.e(TAG, "设置原生输入框可见性失败: " + e.getMessage(), e);
            call.reject("设置原生输入框可见性失败: " + e.getMessage());
        }
    }

    private void doSetSendButtonEnabled(PluginCall call) {
        try {
            // A missing enabled key enables the button.
            boolean enabled = call.getBoolean("enabled", true);
            if (nativeInputView != null) {
                nativeInputView.setSendButtonEnabled(enabled);
                Log.d(TAG, "设置发送按钮状态成功: " + enabled);
                call.resolve(createSuccessResult("设置发送按钮状态成功"));
            } else {
                call.reject("原生输入框未初始化");
            }
        } catch (Exception e) {
            Log.e(TAG, "设置发送按钮状态失败: " + e.getMessage(), e);
            call.reject("设置发送按钮状态失败: " + e.getMessage());
        }
    }

    /**
     * The notify* helpers turn view callbacks into Capacitor events. The event names and data keys
     * are what the web listeners must match.
     */
    private void notifyTextChanged(String text, int length) {
        JSObject data = new JSObject();
        data.put("text", text);
        data.put("length", length);
        notifyListeners("input_text_changed", data);
    }

    private void notifySendClicked(String text) {
        JSObject data = new JSObject();
        data.put("text", text);
        notifyListeners("input_send_clicked", data);
    }

    private void notifyFocusChanged(boolean focused) {
        JSObject data = new JSObject();
        data.put("focused", focused);
        notifyListeners("input_focus_changed", data);
    }

    private void notifyHeightChanged(int height) {
        JSObject data = new JSObject();
        data.put("height", height);
        notifyListeners("input_height_changed", data);
    }

    private void notifyVoiceModeToggle(boolean isVoiceMode) {
        JSObject data = new JSObject();
        data.put("isVoiceMode", isVoiceMode);
        notifyListeners("voice_mode_toggle", data);
        Log.d(TAG, "语音模式切换: " + isVoiceMode);
    }

    /**
     * There is no PluginCall here, so results reach the web side only through image_selected
     * events.
     */
    private void onAddButtonClick() {
        Log.d(TAG, "添加按钮点击，启动图片选择");
        openPictureSelector();
    }

    private void doShowNativeInput(PluginCall call) {
        try {
            Log.d(TAG, "开始执行 showNativeInput");
            if (permanentlyDisabled) {
                Log.d(TAG, "原生输入框已永久禁用");
                call.resolve(createSuccessResult("原生输入框已永久禁用"));
                return;
            }
            // An already shown bar resolves success without applying initialText.
            if (isNativeInputVisible) {
                Log.d(TAG, "原生输入框已经显示");
                call.resolve(createSuccessResult("原生输入框已经显示"));
                return;
            }
            call.getString("placeholder", "输入消息...");
            String initialText = call.getString("initialText", "");
            Log.d(TAG, "添加原生输入框到根布局");
            // Creates the view when the static field is null.
            addNativeInputToActivity();
            // Initial text is applied only when it is non-empty, so omitting it keeps whatever
            // text the view already holds. It is set after addNativeInputToActivity has made the
            // view.
            if (!initialText.isEmpty()) {
                nativeInputView.setText(initialText);
            }
            // Set only after the view is attached and the text applied, so a failure leaves the
            // flag false and the call rejected.
            isNativeInputVisible = true;
            Log.d(TAG, "原生输入框显示成功");
            call.resolve(createSuccessResult("原生输入框显示成功"));
        } catch (Exception e) {
            Log.e(TAG, "显示原生输入框失败: " + e.getMessage(), e);
            call.reject("显示原生输入框失败: " + e.getMessage());
        }
    }

    /**
     * Shared resolve payload: success is always true and message carries a readable note.
     */
    private JSObject createSuccessResult(String message) {
        JSObject ret = new JSObject();
        ret.put("success", true);
        ret.put("message", message);
        return ret;
    }


    
    /**
     * Set by setupKeyboardListener and removed from the content view's observer in
     * handleOnDestroy. It stays null while no listener has been set up.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;




    /**
     * The order matters: create the view if needed, detach it from any other parent, attach it to
     * the content view if it is detached, then make it VISIBLE. That last step also undoes the
     * GONE set by hiding.
     */
    private void addNativeInputToActivity() {
        final ViewGroup rootView = (ViewGroup) getActivity().findViewById(android.R.id.content);
        Log.d(TAG, "addNativeInputToActivity: rootView: " + rootView);
        Log.d(TAG, "addNativeInputToActivity: nativeInputView: " + nativeInputView);
        if (nativeInputView != null) {
            Log.d(TAG, "addNativeInputToActivity: nativeInputView.getParent(): " + nativeInputView.getParent());
            Log.d(TAG, "addNativeInputToActivity: nativeInputView.getVisibility(): " + nativeInputView.getVisibility());
        }
        if (nativeInputView == null) {
            // initializeNativeInput logs and swallows its own failures. A failed creation leaves
            // the field null, so the getParent call below throws, and doShowNativeInput turns that
            // into a rejection.
            initializeNativeInput();
        }

        // 如果之前附着在某个旧容器，先安全移除
        android.view.ViewParent oldParent = nativeInputView.getParent();
        // A parent that is already the content view is kept. A failed removal is only logged, and
        // the view then stays where it was, because the add below needs a null parent.
        if (oldParent != null && oldParent != rootView) {
            try {
                ((ViewGroup) oldParent).removeView(nativeInputView);
                Log.d(TAG, "已从旧父容器移除 nativeInputView");
            } catch (Exception e) {
                Log.w(TAG, "切换父容器失败（从旧父移除）", e);
            }
        }
        
        // 设置为固定在底部的FrameLayout
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        ((FrameLayout.LayoutParams) layoutParams).gravity = android.view.Gravity.BOTTOM;
        
        // 设置较高的elevation
        nativeInputView.setElevation(1000f);
        
        // 将原生输入框添加到根布局的顶层
        if (nativeInputView.getParent() == null) {
            // The view is added only when detached, since addView throws for a child that still
            // has a parent. The params give full width, content height and bottom gravity, and the
            // large elevation draws the view above siblings with lower elevation.
            rootView.addView(nativeInputView, layoutParams);
        }
        // 直接显示
        nativeInputView.setVisibility(View.VISIBLE);
    }
    
    private void removeNativeInputFromActivity() {
        Log.d(TAG, "removeNativeInputFromActivity: nativeInputView: " + nativeInputView);
        // Hides without detaching, so the view, its listeners and its state survive until the next
        // show.
        if (nativeInputView == null) return;
        Log.d(TAG, "removeNativeInputFromActivity: nativeInputView.getParent(): " + nativeInputView.getParent());
        Log.d(TAG, "removeNativeInputFromActivity: nativeInputView.getVisibility(): " + nativeInputView.getVisibility());
        nativeInputView.setVisibility(View.GONE);
    }
    
    private void initializeNativeInput() {
        try {
            // 创建原生输入框组件
            nativeInputView = new NativeInputView(getContext());
            // doSetNativeInputVisibility finds the view by this tag.
            nativeInputView.setTag("native_input_container");
            
            // 设置事件监听器
            setupNativeInputListeners();
            
            // The keyboard listener is registered here together with view creation, and
            // handleOnDestroy removes it.
            setupKeyboardListener();
            
            Log.d(TAG, "原生输入框初始化成功");
        } catch (Exception e) {
            Log.e(TAG, "初始化原生输入框失败: " + e.getMessage(), e);
        }
    }
    
    private void setupNativeInputListeners() {
        // Guards calls through dispatchSetupNativeInputListeners made before a view exists.
        if (nativeInputView == null) {
            Log.e(TAG, "NativeInputView未初始化，无法设置监听器");
            return;
        }
        
        // A separate NativeInputViewListener, each bound to this plugin, is passed to every
        // setter.
        nativeInputView.setOnTextChangedListener(new NativeInputViewListener(this));
        nativeInputView.setOnSendClickListener(new NativeInputViewListener(this));
        nativeInputView.setOnFocusChangedListener(new NativeInputViewListener(this));
        nativeInputView.setOnHeightChangedListener(new NativeInputViewListener(this));
        nativeInputView.setOnVoiceModeToggleListener(new NativeInputViewListener(this));
        nativeInputView.setOnAddButtonClickListener(new NativeInputViewListener(this));
        
        // 设置语音录制监听器
        nativeInputView.setOnVoiceRecordListener(new NativeInputView.OnVoiceRecordListener() {
            @Override
            public void onVoiceRecordStart() {
                JSObject data = new JSObject();
                notifyListeners("voice_record_start", data);
                Log.d(TAG, "触发Web端语音录制开始");
            }
            
            @Override
            public void onVoiceRecordEnd() {
                JSObject data = new JSObject();
                notifyListeners("voice_record_end", data);
                Log.d(TAG, "触发Web端语音录制结束");
            }
            
            @Override
            public void onVoiceRecordMove(float x, float y) {
                JSObject data = new JSObject();
                data.put("x", x);
                data.put("y", y);
                notifyListeners("voice_record_move", data);
                Log.d(TAG, "触发Web端语音滑动: x=" + x + ", y=" + y);
            }
            
            @Override
            public void onVoiceRecordMovePercent(float xPercent, float yPercent) {
                JSObject data = new JSObject();
                data.put("xPercent", xPercent);
                data.put("yPercent", yPercent);
                notifyListeners("voice_record_move_percent", data);
                Log.d(TAG, "触发Web端语音滑动百分比: xPercent=" + xPercent + ", yPercent=" + yPercent);
            }
        });
    }
    
    
    /**
     * Keyboard height is the root view height minus the bottom of the visible window frame. With a
     * 2400 px root and a frame bottom of 1500, the height is 900, above 15% of 2400 (360), so
     * visible is true. A frame bottom of 2280 gives 120, which is reported with visible false.
     */
    private void setupKeyboardListener() {
        final View nativeInputContainer = getActivity().findViewById(android.R.id.content);
        
        keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Kept per listener instance, so a newly created listener starts again from hidden
            // with height 0.
            private boolean wasKeyboardVisible = false;
            private int lastKeyboardHeight = 0;
            
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                nativeInputContainer.getWindowVisibleDisplayFrame(r);
                
                int screenHeight = nativeInputContainer.getRootView().getHeight();
                int keyboardHeight = screenHeight - r.bottom;
                
                // 检测键盘是否可见（键盘高度大于屏幕高度的15%）
                boolean keyboardVisible = keyboardHeight > screenHeight * 0.15;
                
                // 只有当键盘状态或高度发生变化时才通知
                boolean stateChanged = keyboardVisible != wasKeyboardVisible;
                boolean heightChanged = keyboardHeight != lastKeyboardHeight;
                
                // Emits only on a change. A first layout with height 0 and no keyboard emits
                // nothing, while a height change within the same visibility state still emits.
                if (stateChanged || heightChanged) {
                    wasKeyboardVisible = keyboardVisible;
                    lastKeyboardHeight = keyboardHeight;
                    
                    // 通知JavaScript层
                    JSObject data = new JSObject();
                    data.put("visible", keyboardVisible);
                    data.put("height", keyboardHeight);
                    notifyListeners("keyboard_visibility_changed", data);
                    
                    Log.d(TAG, "键盘状态变化: visible=" + keyboardVisible + ", height=" + keyboardHeight);
                }
            }
        };
        
        nativeInputContainer.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }


  private String convertToBase64(String imagePath) {
    try {
      InputStream inputStream = null;
      
      // 检查是否是 content:// URI
      if (imagePath.startsWith("content://")) {
        // 使用 ContentResolver 打开 content URI
        Uri uri = Uri.parse(imagePath);
        inputStream = getActivity().getContentResolver().openInputStream(uri);
        Log.d(TAG, "Opening content URI: " + imagePath);
      } else {
        // 传统文件路径
        File imageFile = new File(imagePath);
        if (!imageFile.exists()) {
          Log.e(TAG, "File does not exist: " + imagePath);
          return null;
        }
        inputStream = new FileInputStream(imageFile);
        Log.d(TAG, "Opening file path: " + imagePath);
      }
      
      // openInputStream may return null, so the stream is checked before reading.
      if (inputStream == null) {
        Log.e(TAG, "Failed to open input stream for: " + imagePath);
        return null;
      }
      
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      
      byte[] buffer = new byte[1024];
      int bytesRead;
      try {
        while ((bytesRead = inputStream.read(buffer)) != -1) {
          byteArrayOutputStream.write(buffer, 0, bytesRead);
        }
      } finally {
        // Closed in finally, so a failed read still releases the stream. The IOException then
        // reaches the outer catch, and null is returned.
        inputStream.close();
      }
      byte[] imageBytes = byteArrayOutputStream.toByteArray();
      byteArrayOutputStream.close();
      
      Log.d(TAG, "Successfully converted to base64, size: " + imageBytes.length + " bytes");
      
      return Base64.encodeToString(imageBytes, Base64.NO_WRAP);
    } catch (IOException e) {
      Log.e(TAG, "Error converting to base64: " + e.getMessage(), e);
      return null;
    } catch (SecurityException e) {
      Log.e(TAG, "Security exception when accessing: " + imagePath, e);
      return null;
    }
  }

  @com.getcapacitor.PluginMethod
  public void openPictureSelector(PluginCall call) {
    // Posted to the UI thread like the other web methods; picked images come back as
    // image_selected events.
    getActivity().runOnUiThread(new NativeInputPluginCallRunnable(this, call, 6));
  }

  /**
   * Colors are resolved from app resources through getContext, and sizes are converted from dp to
   * px, so the result depends on the current context.
   */
  private PictureSelectorStyle createPictureSelectorStyle() {
    PictureSelectorStyle pictureStyle = new PictureSelectorStyle();
    
    SelectMainStyle selectMainStyle = new SelectMainStyle();
    selectMainStyle.isSelectNumberStyle = true;
    selectMainStyle.isPreviewDisplaySelectGallery = true;
    selectMainStyle.selectBackground = R.drawable.ps_default_num_selector;
    selectMainStyle.previewSelectBackground = R.drawable.ps_preview_checkbox_selector;
    selectMainStyle.selectNormalBackgroundResources = R.drawable.ps_select_complete_normal_bg;
    selectMainStyle.selectNormalTextColor = ContextCompat.getColor(getContext(), R.color.ps_color_53575e);
    selectMainStyle.adapterPreviewGalleryBackgroundResource = R.drawable.ps_preview_gallery_bg;
    // 52 dp is converted to pixels for the gallery item size; the pixel count depends on screen
    // density.
    selectMainStyle.adapterPreviewGalleryItemSize = DensityUtil.dip2px(getContext(), 52.0F);
    selectMainStyle.previewSelectTextSize = 14;
    selectMainStyle.previewSelectTextColor = ContextCompat.getColor(getContext(), R.color.ps_color_white);
    selectMainStyle.previewSelectMarginRight = DensityUtil.dip2px(getContext(), 6.0F);
    selectMainStyle.selectBackgroundResources = R.drawable.ps_select_complete_bg;
    selectMainStyle.selectTextColor = ContextCompat.getColor(getContext(), R.color.ps_color_white);
    selectMainStyle.mainListBackgroundColor = ContextCompat.getColor(getContext(), R.color.ps_color_black);
    selectMainStyle.isCompleteSelectRelativeTop = true;
    selectMainStyle.isPreviewSelectRelativeBottom = true;
    
    TitleBarStyle titleBarStyle = new TitleBarStyle(0);
    titleBarStyle.b = true;
    titleBarStyle.titleAlbumBackgroundResource = R.drawable.ps_album_bg;
    
    BottomNavBarStyle bottomNavBarStyle = new BottomNavBarStyle();
    bottomNavBarStyle.bottomPreviewNavBarBackgroundColor = ContextCompat.getColor(getContext(), R.color.ps_color_half_grey);
    bottomNavBarStyle.bottomPreviewNormalTextColor = ContextCompat.getColor(getContext(), R.color.ps_color_9b);
    bottomNavBarStyle.bottomPreviewNormalTextSize = 16;
    bottomNavBarStyle.isCompleteCountTips = false;
    bottomNavBarStyle.bottomPreviewSelectTextColor = ContextCompat.getColor(getContext(), R.color.ps_color_white);
    
    pictureStyle.titleBarStyle = titleBarStyle;
    pictureStyle.bottomBarStyle = bottomNavBarStyle;
    pictureStyle.selectMainStyle = selectMainStyle;
    
    return pictureStyle;
  }

  /**
   * The failure payload shares the image_selected event with success results, so web code tells
   * them apart by success.
   */
  private void notifyImageSelectionError(String errorMessage) {
    JSObject ret = new JSObject();
    ret.put("success", false);
    ret.put("error", errorMessage);
    
    notifyListeners("image_selected", ret);
  }

    private void openPictureSelector() {
        AppCompatActivity activity = getActivity();
        // A missing activity is reported as an image_selected error instead of being thrown.
        if (activity == null) {
          Log.e(TAG, "Activity not available for picture selection");
          notifyImageSelectionError("Activity 不可用");
          return;
        }

        // 显式请求相册权限
        requestPhotoLibraryPermission(activity, grantedPermission -> {
          // Runs immediately when permission is already held, or later on the UI thread after the
          // system prompt.
          if (grantedPermission) {
            // 权限已授予，启动图片选择器
            openPictureSelectorWithPermission(activity);
          } else {
            // 权限被拒绝，通知Web组件
            notifyImageSelectionError("相册权限被拒绝");
          }
        });
    }

  /**
   * Builds the selector configuration directly, then starts it with forResult. Any exception
   * during setup is sent as an image_selected error.
   */
  private void openPictureSelectorWithPermission(android.app.Activity activity) {
    try {
      // 配置图片选择器样式
      PictureSelectorStyle pictureStyle = createPictureSelectorStyle();

      PictureSelector selector = new PictureSelector(activity);

      PictureSelectionModel requester = new PictureSelectionModel(selector);
      // Cast to SelectorConfig so its fields can be set directly on the model's config.
      SelectorConfig config = (SelectorConfig) requester.selectionConfig;
      config.imageEngine = new GlideEngine();
      config.selectionMode = 2;
      // Caps a single selection at 9 items.
      config.maxSelectNum = 9;
      if (pictureStyle != null) {
        config.selectorStyle = pictureStyle;
      }
      config.compressFileEngine = new CompressFileEngine() {
        @Override
        public void onStartCompress(Context context, ArrayList<Uri> list, OnKeyValueResultCallbackListener listener) {
          Luban.Builder builder = new Luban.Builder(24, false);
          builder.context = context;
          builder.streamProviders = new ArrayList<>();
          Iterator<Uri> iterator = list.iterator();
          // Starts at -1 and is incremented before use, so providers are numbered 0, 1, 2 in list
          // order.
          int index = -1;
          while (iterator.hasNext()) {
            Object source = iterator.next();
            index++;
            ArrayList providers = (ArrayList) builder.streamProviders;
            if (source instanceof String) {
              providers.add(new FileStreamProvider((String) source, index, 1));
              continue;
            }
            if (source instanceof File) {
              providers.add(new FileStreamProvider((File) source, index, 0));
              continue;
            }
            if (!(source instanceof Uri)) {
              // Any element that is not a String, File or Uri aborts the whole compression with
              // this exception.
              throw new IllegalArgumentException("Incoming data type exception, it must be String, File, Uri or Bitmap");
            }
            providers.add(new UriStreamProvider(builder, (Uri) source, index));
          }

          // 压缩结果回传给选择器，失败时回传空路径
          OnNewCompressListener compressListener = new OnNewCompressListener() {
            @Override
            public void onError(String sourcePath, Throwable error) {
              // The listener is cast to CompressResultCollector, so a listener of any other type
              // throws ClassCastException here. An error reports null as the compressed path.
              if (listener != null) {
                ((CompressResultCollector) listener).onCallback(sourcePath, null);
              }
            }

            @Override
            public void onStart() {}

            @Override
            public void onSuccess(String sourcePath, File compressedFile) {
              if (listener != null) {
                // Success reports the compressed file's absolute path for its source.
                String absolutePath = compressedFile.getAbsolutePath();
                ((CompressResultCollector) listener).onCallback(sourcePath, absolutePath);
              }
            }
          };

          Luban launcher = new Luban();
          launcher.targetDir = null;
          ArrayList providers = (ArrayList) builder.streamProviders;
          launcher.compressListener = compressListener;
          launcher.leastCompressSize = 100;
          // The handler is bound to the main looper, with launcher as its callback.
          launcher.handler = new Handler(Looper.getMainLooper(), launcher);
          if (providers != null && providers.size() != 0) {
            // 逐个提交压缩任务
            Iterator providerIterator = providers.iterator();
            while (providerIterator.hasNext()) {
              InputStreamProvider provider = (InputStreamProvider) providerIterator.next();
              // SERIAL_EXECUTOR runs jobs one after another in submission order. Each provider is
              // removed right after submission, so the loop drains the list.
              AsyncTask.SERIAL_EXECUTOR.execute(new CompressJob(launcher, (Context) builder.context, provider, 0));
              providerIterator.remove();
            }
          } else {
            // An empty provider list reports a single error with an empty source path.
            compressListener.onError("", new NullPointerException("image file cannot be null"));
          }
        }
      };
      config.isDisplayCamera = true;
      config.isEnablePreviewImage = true;

      // 启动图片选择器
      requester.forResult(new OnResultCallbackListener() {
        @Override
        public void onCancel() {
          // Cancelling sends an image_selected event with success false, the same shape that
          // notifyImageSelectionError produces.
          Log.d(TAG, "用户取消图片选择");
          JSObject ret = new JSObject();
          ret.put("success", false);
          ret.put("error", "用户取消选择");
          notifyListeners("image_selected", ret);
        }

        @Override
        public void onResult(ArrayList<LocalMedia> result) {
          handlePictureResult(result);
        }
      });

    } catch (Exception e) {
      Log.e(TAG, "Error opening picture selector: " + e.getMessage(), e);
      notifyImageSelectionError("打开图片选择器失败: " + e.getMessage());
    }
  }

  private void handlePictureResult(java.util.ArrayList<LocalMedia> result) {
    // Takes one path per image, checks it, base64 encodes it and collects a JSObject for it.
    // Images that fail are logged and skipped, and the error event is sent only when none succeed.
    if (result == null || result.isEmpty()) {
      Log.w(TAG, "Picture selection result is empty");
      notifyImageSelectionError("图片选择结果为空");
      return;
    }
    
    Log.d(TAG, "开始处理 " + result.size() + " 张图片");
    
    // 创建图片数组来存储所有图片信息
    java.util.ArrayList<JSObject> imagesList = new java.util.ArrayList<>();
    
    // 遍历所有选择的图片
    for (int i = 0; i < result.size(); i++) {
      LocalMedia pageInfo = result.get(i);
      
      try {
        // 优先级顺序：裁剪路径 > 压缩路径 > 沙盒路径 > 可用路径 > 原始路径
        String imagePath = null;
        
        // 1. 最高优先级 - 裁剪后的图片
        if (pageInfo.cutPath != null && !pageInfo.cutPath.isEmpty()) {
          imagePath = pageInfo.cutPath;
          Log.d(TAG, "Image " + (i+1) + ": Using cut path: " + imagePath);
        }
        // 2. 第二优先级 - 压缩后的图片
        else if (pageInfo.compressPath != null && !pageInfo.compressPath.isEmpty()) {
          imagePath = pageInfo.compressPath;
          Log.d(TAG, "Image " + (i+1) + ": Using compress path: " + imagePath);
        }
        // 3. 第三优先级 - 沙盒路径
        else if (pageInfo.sandboxPath != null && !pageInfo.sandboxPath.isEmpty()) {
          imagePath = pageInfo.sandboxPath;
          Log.d(TAG, "Image " + (i+1) + ": Using sandbox path: " + imagePath);
        }
        // 4. 第四优先级 - 获取可用路径
        else if (pageInfo.getAvailablePath() != null && !pageInfo.getAvailablePath().isEmpty()) {
          imagePath = pageInfo.getAvailablePath();
          Log.d(TAG, "Image " + (i+1) + ": Using available path: " + imagePath);
        }
        // 5. 最后备选 - 原始路径
        else {
          imagePath = pageInfo.path;
          Log.d(TAG, "Image " + (i+1) + ": Using original path: " + imagePath);
        }
        
        // Only the final fallback can leave the path null or empty here.
        if (imagePath == null || imagePath.isEmpty()) {
          Log.e(TAG, "Image " + (i+1) + ": All image paths are null or empty");
          continue;
        }
        
        Log.d(TAG, "Image " + (i+1) + ": Final selected image path: " + imagePath);
        
        // 检查文件是否存在
        File imageFile = new File(imagePath);
        if (!imageFile.exists() && !imagePath.startsWith("content://")) {
          Log.e(TAG, "Image " + (i+1) + ": Selected image file does not exist: " + imagePath);
          continue;
        }
        
        // 将图片转换为base64格式
        String base64Image = convertToBase64(imagePath);
        
        if (base64Image != null) {
          // 创建单个图片的JSONObject
          JSObject imageObj = new JSObject();
          imageObj.put("path", imagePath);
          // The data URI joins the media's mimeType and the encoded bytes, for example
          // data:image/jpeg;base64, followed by the encoded data.
          imageObj.put("base64", "data:" + pageInfo.mimeType + ";base64," + base64Image);
          imageObj.put("width", pageInfo.width);
          imageObj.put("height", pageInfo.height);
          imageObj.put("size", pageInfo.size);
          imageObj.put("mimeType", pageInfo.mimeType);
          imageObj.put("isCameraSource", pageInfo.isCameraSource);
          
          imagesList.add(imageObj);
          Log.d(TAG, "Image " + (i+1) + "/" + result.size() + " processed successfully");
        } else {
          Log.e(TAG, "Image " + (i+1) + ": Failed to convert image to base64");
        }
        
      } catch (Exception e) {
        // An exception on one image is logged, and the loop continues with the next image.
        Log.e(TAG, "Error handling image " + (i+1) + ": " + e.getMessage(), e);
      }
    }
    
    if (imagesList.isEmpty()) {
      Log.e(TAG, "No valid images processed");
      notifyImageSelectionError("没有有效的图片");
      return;
    }
    
    // 发送批量图片选择事件
    try {
      JSObject ret = new JSObject();
      ret.put("success", true);
      // 将图片列表放到images字段中
      JSONArray imagesArray = new JSONArray();
      for (JSObject img : imagesList) {
          imagesArray.put(img);
      }
      ret.put("images", imagesArray);
      // total counts only processed images, so it can be lower than the number picked when some
      // were skipped.
      ret.put("total", imagesList.size());
      
      notifyListeners("image_selected", ret);
      Log.d(TAG, "所有图片处理完成，共 " + imagesList.size() + " 张图片，已一次性通知 Web 端");
    } catch (Exception e) {
      Log.e(TAG, "Error sending image selection event: " + e.getMessage(), e);
      // If building the event fails, the web side still receives an error event.
      notifyImageSelectionError("发送图片选择事件失败: " + e.getMessage());
    }
  }

  /**
   * If the permission is already granted, this calls back synchronously. Otherwise the result
   * arrives through NativeInputPermissionListener on the UI thread.
   */
  private void requestPhotoLibraryPermission(android.app.Activity activity, PermissionCallback callback) {
    // 统一使用相册权限
    Log.d(TAG, "请求相册权限，使用 READ_MEDIA_IMAGES 权限");

    // When permission is already granted, this calls back at once on the current thread and
    // requests nothing.
    if (permission.PermissionRequest.hasPermissions(activity, CameraPlugin.photosPermission())) {
      callback.onPermissionResult(true);
      return;
    }

    // 请求相册权限
    permission.PermissionRequest requester = new permission.PermissionRequest(activity);
    requester.permission(CameraPlugin.photosPermission());
    // The listener routes grant and denial back to callback on the UI thread; a denial also shows
    // the settings alert.
    requester.request(new NativeInputPermissionListener(this, activity, callback));
  }

  private void showPermissionDeniedAlert(android.app.Activity activity) {
    // 统一使用相册权限的检查
    if (permission.PermissionRequest.hasPermissions(activity, CameraPlugin.photosPermission())) {
      // Re-checks the permission so that no alert appears once access exists.
      Log.d(TAG, "权限已授予，不显示提示对话框");
      return;
    }

    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
    // The dialog cannot be cancelled by back or outside taps. The positive button opens this app's
    // details page in system settings, and the negative one only closes the dialog.
    builder.setTitle("权限被拒绝")
      .setMessage("需要相册权限才能选择图片，请前往设置页面开启权限。")
      .setCancelable(false)
      .setNegativeButton("取消", (dialog, which) -> {
      })
      .setPositiveButton("前往设置", (dialog, which) -> {
        // 打开应用设置页面
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package URI built from this app's package name points the settings page at this app.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
      });

    android.app.AlertDialog dialog = builder.create();
    dialog.show();
  }

  // 以下静态入口供 UI 线程任务类、输入框监听器类和权限回调类调用

  public static void dispatchPermissionDeniedAlert(NativeInputPlugin plugin, Activity activity) {
    // Each static entry point only forwards to the matching private member and adds no checks of
    // its own.
    plugin.showPermissionDeniedAlert(activity);
  }

  public static void dispatchTextChanged(NativeInputPlugin plugin, String text, int length) {
    plugin.notifyTextChanged(text, length);
  }

  public static void dispatchGetInputText(PluginCall call) {
    doGetInputText(call);
  }

  public static void dispatchHeightChanged(NativeInputPlugin plugin, int height) {
    plugin.notifyHeightChanged(height);
  }

  public static void dispatchSetupNativeInputListeners(NativeInputPlugin plugin) {
    plugin.setupNativeInputListeners();
  }

  public static void dispatchSendClicked(NativeInputPlugin plugin, String text) {
    plugin.notifySendClicked(text);
  }

  public static void dispatchSetNativeInputVisibility(NativeInputPlugin plugin, PluginCall call, boolean visible) {
    plugin.doSetNativeInputVisibility(call, visible);
  }

  public static void dispatchShowNativeInput(NativeInputPlugin plugin, PluginCall call) {
    plugin.doShowNativeInput(call);
  }

  public static void dispatchSetInputText(NativeInputPlugin plugin, PluginCall call) {
    plugin.doSetInputText(call);
  }

  public static void dispatchSetupKeyboardListener(NativeInputPlugin plugin) {
    plugin.setupKeyboardListener();
  }

  public static void dispatchBlurInput(NativeInputPlugin plugin, PluginCall call) {
    plugin.doBlurInput(call);
  }

  public static void dispatchDisableNativeInputPermanently(NativeInputPlugin plugin, PluginCall call) {
    plugin.doDisableNativeInputPermanently(call);
  }

  public static void dispatchHideOnDestroy() {
    hideOnDestroy();
  }

  public static void dispatchClearInput(NativeInputPlugin plugin, PluginCall call) {
    plugin.doClearInput(call);
  }

  public static void dispatchAddButtonClick(NativeInputPlugin plugin) {
    plugin.onAddButtonClick();
  }

  public static void dispatchFocusInput(NativeInputPlugin plugin, PluginCall call) {
    plugin.doFocusInput(call);
  }

  public static void dispatchSetSendButtonEnabled(NativeInputPlugin plugin, PluginCall call) {
    plugin.doSetSendButtonEnabled(call);
  }

  public static void dispatchVoiceModeToggle(NativeInputPlugin plugin, boolean isVoiceMode) {
    plugin.notifyVoiceModeToggle(isVoiceMode);
  }

  /**
   * Does nothing; the dialog is left to close through its default button handling.
   */
  public static void dispatchDialogDismiss(android.content.DialogInterface dialog, int which) {
  }

  public static void dispatchOpenAppSettings(Activity activity, android.content.DialogInterface dialog, int which) {
    // Delegates to LocationTool's settings opener with the same arguments.
    tina.chat.toolscall.LocationTool.openAppSettings(activity, dialog, which);
  }

  public static void dispatchOpenPictureSelector(NativeInputPlugin plugin, PluginCall call) {
    plugin.doOpenPictureSelector(call);
  }

  public static void dispatchInitializeNativeInput(NativeInputPlugin plugin) {
    plugin.initializeNativeInput();
  }

  public static void dispatchFocusChanged(NativeInputPlugin plugin, boolean focused) {
    plugin.notifyFocusChanged(focused);
  }

  public static void dispatchHideNativeInput(NativeInputPlugin plugin, PluginCall call) {
    plugin.doHideNativeInput(call);
  }

  // 权限被拒绝时的处理入口（NativeInputPermissionListener 实现）
  public interface PermissionRequestHandler {
    /**
     * Implemented by NativeInputPermissionListener, which runs the denial path: alert first, then
     * a false result.
     */
    void dispatchOnDenied(Activity activity, PermissionCallback callback);
  }

  // 权限回调接口
  public interface PermissionCallback {
    /**
     * granted is the only result passed. Through NativeInputPermissionListener, a partial grant
     * arrives as false.
     */
    void onPermissionResult(boolean granted);
  }

}
