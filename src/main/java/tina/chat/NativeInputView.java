/*
 * A chat input bar that switches between a hold-to-talk record button and a text field with a send
 * button. User actions on the inflated child views are turned into calls on the optional listener
 * fields: typing updates the cached currentText and picks which of send or add is shown, the
 * record button's touch stream becomes start, move and end callbacks, and global layout passes
 * report height changes. Voice mode is flipped in memory, written to SharedPreferences and then
 * drawn by updateVoiceKeyboardButton. The send button's touch target is widened through a
 * TouchDelegate on inputContainer, recomputed after layout because it needs real view sizes.
 */
package tina.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * Compound view whose children come from native_input_layout, attached to this view itself, so
 * every findViewById here needs init to have inflated first.
 */
public class NativeInputView extends LinearLayout {
    private static final String TAG = "NativeInputView";
    private static final String PREFS_NAME = "NativeInputPrefs";
    private static final String KEY_VOICE_MODE = "voice_mode";
    
    private EditText etInput;
    private ImageButton btnVoiceKeyboardToggle;
    private ImageButton btnSend;
    private ImageButton btnAdd;
    private Button btnVoiceRecord;
    private LinearLayout inputContainer;
    private LinearLayout textInputContainer;
    
    /**
     * Overwritten to true in init before any view reads it, so the false here is never seen by the
     * UI.
     */
    private boolean isVoiceMode = false;
    /**
     * Starts false, so the send button stays hidden whatever the text until
     * setSendButtonEnabled(true) is called.
     */
    private boolean isSendButtonEnabled = false;
    /**
     * Cached copy of the EditText content, kept in step by the TextWatcher; getText and the send
     * path read this value instead of the widget.
     */
    private String currentText = "";
    
    public interface OnAddButtonClickListener {
        void onAddButtonClick();
    }
    
    public interface OnFocusChangedListener {
        void onFocusChanged(boolean hasFocus);
    }
    
    public interface OnHeightChangedListener {
        void onHeightChanged(int height);
    }
    
    public interface OnSendClickListener {
        void onSendClick(String text);
    }
    
    public interface OnTextChangedListener {
        void onTextChanged(String text, int length);
    }
    
    public interface OnVoiceModeToggleListener {
        void onVoiceModeToggle(boolean isVoiceMode);
    }
    
    public interface OnVoiceRecordListener {
        void onVoiceRecordStart();
        void onVoiceRecordMove(float x, float y);
        void onVoiceRecordMovePercent(float percentX, float percentY);
        void onVoiceRecordEnd();
    }
    
    private OnAddButtonClickListener addButtonClickListener;
    
    private OnFocusChangedListener focusChangedListener;
    private OnHeightChangedListener heightChangedListener;
    
    private OnSendClickListener sendClickListener;
    private OnTextChangedListener textChangedListener;
    private OnVoiceModeToggleListener voiceModeToggleListener;
    private OnVoiceRecordListener voiceRecordListener;
    /**
     * Guards against a second ACTION_DOWN starting a new recording, and keeps MOVE and UP events
     * from reaching the listener when nothing was started.
     */
    private boolean isVoiceRecording = false;
    
    private SharedPreferences sharedPreferences;

    public NativeInputView(Context context) {
        super(context);
        init(context);
    }

    public NativeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NativeInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Order matters: preferences must exist before saveVoiceModeToPreferences (otherwise its null
     * check skips the write), the layout must be inflated before initViews looks up children, and
     * setupListeners needs the views that initViews assigns.
     */
    private void init(Context context) {
        // 初始化SharedPreferences
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
        // 设置默认值为语音模式
        isVoiceMode = true;
        // Every construction resets the stored mode to true; nothing in this class reads
        // KEY_VOICE_MODE back.
        saveVoiceModeToPreferences();
        
        LayoutInflater.from(context).inflate(R.layout.native_input_layout, this, true);
        
        initViews();
        setupListeners();
        Log.d(TAG, "NativeInputView initialized with voice mode: " + isVoiceMode);
    }

    private void initViews() {
        inputContainer = findViewById(R.id.native_input_container);
        textInputContainer = findViewById(R.id.text_input_container);
        etInput = findViewById(R.id.et_input);
        btnVoiceKeyboardToggle = findViewById(R.id.btn_voice_keyboard_toggle);
        btnSend = findViewById(R.id.btn_send);
        btnAdd = findViewById(R.id.btn_add);
        btnVoiceRecord = findViewById(R.id.btn_voice_record);
        
        // 设置标签
        setTag("native_input_container");
        
        // With currentText still empty this shows add and hides send, and because isVoiceMode is
        // true the next call hides the text container and shows the record button.
        updateButtonVisibility();
        updateVoiceKeyboardButton();
        
        // 延迟扩展发送按钮触控区域，确保布局完成
        post(new Runnable() {
            @Override
            public void run() {
                // Before the first layout the button has zero width and height, so the rect would
                // be empty; posting lets the layout pass finish first.
                expandTouchArea(inputContainer, btnSend, dpToPx(24));
            }
        });
    }

    private void setupListeners() {
        // Text input listener
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Assigned before updateButtonVisibility, which reads currentText to choose
                // between send and add.
                currentText = s.toString();
                updateButtonVisibility();
                if (textChangedListener != null) {
                    textChangedListener.onTextChanged(currentText, currentText.length());
                }
            }
            
            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Focus change listener
        etInput.setOnFocusChangeListener((v, hasFocus) -> {
            Log.d(TAG, "Input focus changed: " + hasFocus);
            if (focusChangedListener != null) {
                focusChangedListener.onFocusChanged(hasFocus);
            }
        });

        // Voice/Keyboard toggle button
        btnVoiceKeyboardToggle.setOnClickListener(this::onVoiceKeyboardToggleClick);

        // Send button
        btnSend.setOnClickListener(this::onSendClick);

        // Add button
        btnAdd.setOnClickListener(this::onAddClick);

        // Voice record button with move detection
        btnVoiceRecord.setOnTouchListener((v, event) -> {
            // Returning true from ACTION_DOWN is what makes the button receive the later MOVE, UP
            // and CANCEL events of the same gesture.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 开始录音
                    if (!isVoiceRecording) {
                        Log.d(TAG, "Voice record start");
                        isVoiceRecording = true;
                        btnVoiceRecord.setText("松开 结束");
                        if (voiceRecordListener != null) {
                            voiceRecordListener.onVoiceRecordStart();
                        }
                    } else {
                        Log.d(TAG, "Voice record already in progress, ignoring");
                    }
                    return true;
                    
                case MotionEvent.ACTION_MOVE:
                    // 检测移动
                    if (isVoiceRecording && voiceRecordListener != null) {
                        // These coordinates are relative to the button's top-left and go negative
                        // or past its size once the finger slides off it, which is how a drag away
                        // from the button can be tracked.
                        float x = event.getX();
                        float y = event.getY();
                        // 获取按钮在屏幕上的位置
                        int[] location = new int[2];
                        btnVoiceRecord.getLocationOnScreen(location);
                        float screenX = location[0] + x;
                        float screenY = location[1] + y;
                        
                        // 转换为CSS像素（除以device pixel ratio）
                        float dpr = getContext().getResources().getDisplayMetrics().density;
                        // For example a screen x of 550 px at density 2.75 gives 200.
                        float cssX = screenX / dpr;
                        float cssY = screenY / dpr;
                        
                        // 计算屏幕百分比
                        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
                        float screenWidth = dm.widthPixels;
                        float screenHeight = dm.heightPixels;
                        // Ratio against the full display size, e.g. 540 px on a 1080 px wide
                        // screen gives 0.5; the value is not clamped to 0 to 1.
                        float percentX = screenX / screenWidth;
                        float percentY = screenY / screenHeight;
                        
                        Log.d(TAG, "Voice record move: relativeX=" + x + ", relativeY=" + y 
                            + ", buttonLocation=[" + location[0] + "," + location[1] + "]"
                            + ", screenX=" + screenX + ", screenY=" + screenY 
                            + ", density=" + dpr + ", cssX=" + cssX + ", cssY=" + cssY
                            + ", screenSize=[" + screenWidth + "x" + screenHeight + "]"
                            + ", percent=[" + percentX + "," + percentY + "]");
                        voiceRecordListener.onVoiceRecordMove(cssX, cssY);
                        voiceRecordListener.onVoiceRecordMovePercent(percentX, percentY);
                    }
                    return true;
                    
                case MotionEvent.ACTION_UP:
                // CANCEL is handled like UP so the recording state and button label are reset even
                // when a parent takes over the gesture.
                case MotionEvent.ACTION_CANCEL:
                    // 结束录音
                    if (isVoiceRecording) {
                        Log.d(TAG, "Voice record end");
                        isVoiceRecording = false;
                        btnVoiceRecord.setText("按住 说话");
                        if (voiceRecordListener != null) {
                            voiceRecordListener.onVoiceRecordEnd();
                        }
                    } else {
                        Log.d(TAG, "Voice record not in progress, ignoring");
                    }
                    return true;
            }
            return false;
        });

        // Height change detection
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Kept inside the listener and starting at 0, so the first layout with a positive
            // height is always reported.
            private int lastHeight = 0;
            
            @Override
            public void onGlobalLayout() {
                int currentHeight = getHeight();
                // A height of 0 is neither reported nor stored, so returning to the same height as
                // before the collapse produces no callback.
                if (currentHeight != lastHeight && currentHeight > 0) {
                    lastHeight = currentHeight;
                    if (heightChangedListener != null) {
                        heightChangedListener.onHeightChanged(currentHeight);
                    }
                }
            }
        });
    }

    private void updateButtonVisibility() {
        // Show send button when user has text and send enabled
        // Show add button when no text or send disabled
        if (!currentText.trim().isEmpty() && isSendButtonEnabled) {
            btnSend.setVisibility(View.VISIBLE);
            btnAdd.setVisibility(View.GONE);
            // 延迟扩展发送按钮触控区域，确保布局完成
            post(new Runnable() {
                @Override
                public void run() {
                    // The send button was GONE with zero size until now, so the delegate rect is
                    // rebuilt every time this branch runs, including on each keystroke while send
                    // is visible.
                    expandTouchArea(inputContainer, btnSend, dpToPx(24));
                }
            });
        } else {
            btnSend.setVisibility(View.GONE);
            btnAdd.setVisibility(View.VISIBLE);
        }
    }

    private void updateVoiceKeyboardButton() {
        // The toggle icon shows the mode the user would switch to: keyboard while in voice mode,
        // microphone while typing.
        if (isVoiceMode) {
            btnVoiceKeyboardToggle.setImageResource(R.drawable.ic_keyboard);
            btnVoiceKeyboardToggle.setContentDescription("键盘输入");
            textInputContainer.setVisibility(View.GONE);
            btnVoiceRecord.setVisibility(View.VISIBLE);
            clearInputFocus();
        } else {
            btnVoiceKeyboardToggle.setImageResource(R.drawable.ic_mic);
            btnVoiceKeyboardToggle.setContentDescription("语音输入");
            textInputContainer.setVisibility(View.VISIBLE);
            btnVoiceRecord.setVisibility(View.GONE);
            requestInputFocus();
        }
    }

    private void onVoiceKeyboardToggleClick(View v) {
        isVoiceMode = !isVoiceMode;
        // Saving happens before the views and listener are updated, so the stored value is already
        // current when onVoiceModeToggle runs.
        saveVoiceModeToPreferences();
        updateVoiceKeyboardButton();
        
        if (voiceModeToggleListener != null) {
            voiceModeToggleListener.onVoiceModeToggle(isVoiceMode);
        }
    }

    // 先收起键盘，再在下一帧发送
    private void onSendClick(View v) {
        clearInputFocus();
        // currentText is read when the posted runnable runs, not at click time.
        v.post(this::onSendButtonClick);
    }

    private void onSendButtonClick() {
        // With no listener or blank text nothing is sent and the field keeps its content.
        if (sendClickListener != null && !currentText.trim().isEmpty()) {
            sendClickListener.onSendClick(currentText.trim());
            // setText("") inside clearInput fires the TextWatcher, so listeners see an empty
            // string and the send button is swapped back for add.
            clearInput();
        }
    }

    void onAddClick(View v) {
        Log.d(TAG, "Add button clicked");
        if (addButtonClickListener != null) {
            addButtonClickListener.onAddButtonClick();
        }
    }

    /**
     * Package-level entry points that let same-package code drive the private handlers.
     */
    void onVoiceModeToggleClick(View v) {
        onVoiceKeyboardToggleClick(v);
    }

    void onClearFocusClick(View v) {
        clearInputFocus();
    }

    /**
     * Like initViews, this still goes through expandTouchArea, so the delegate is applied one post
     * later, not during this call.
     */
    static void postSendTouchExpansion(NativeInputView view) {
        view.expandTouchArea(view.inputContainer, view.btnSend, view.dpToPx(24));
    }

    static void expandSendTouchArea(NativeInputView view) {
        view.expandTouchArea(view.inputContainer, view.btnSend, view.dpToPx(24));
    }

    static void onSendButtonClick(NativeInputView view) {
        view.onSendButtonClick();
    }

    private int dpToPx(int dp) {
        // Adding 0.5 before the int cast rounds to nearest: 24 dp at density 2.75 is 66 px, and at
        // 1.33 it is 31.92 + 0.5, cast to 32.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public void clearInput() {
        etInput.setText("");
        currentText = "";
    }
    
    /**
     * Hiding uses the EditText's window token; before the view is attached to a window there is no
     * token and the keyboard is not hidden.
     */
    public void clearInputFocus() {
        etInput.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
        }
    }

    public String getText() {
        return currentText;
    }

    public boolean isVoiceMode() {
        return isVoiceMode;
    }

    public void requestInputFocus() {
        etInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT is only a request, so the keyboard may stay hidden, for example when
            // the view is not yet attached.
            imm.showSoftInput(etInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void setOnAddButtonClickListener(OnAddButtonClickListener listener) {
        this.addButtonClickListener = listener;
    }

    public void setOnFocusChangedListener(OnFocusChangedListener listener) {
        this.focusChangedListener = listener;
    }

    public void setOnHeightChangedListener(OnHeightChangedListener listener) {
        this.heightChangedListener = listener;
    }

    public void setOnSendClickListener(OnSendClickListener listener) {
        this.sendClickListener = listener;
    }

    public void setOnTextChangedListener(OnTextChangedListener listener) {
        this.textChangedListener = listener;
    }

    public void setOnVoiceModeToggleListener(OnVoiceModeToggleListener listener) {
        this.voiceModeToggleListener = listener;
    }
    
    public void setOnVoiceRecordListener(OnVoiceRecordListener listener) {
        this.voiceRecordListener = listener;
    }

    public void setSendButtonEnabled(boolean enabled) {
        this.isSendButtonEnabled = enabled;
        // Re-evaluated right away so toggling this shows or hides send for the text already typed.
        updateButtonVisibility();
    }

    public void setText(String text) {
        // This fires the TextWatcher, which already updates currentText, the send/add choice and
        // textChangedListener before the assignment below.
        etInput.setText(text);
        currentText = text;
    }

    public void setVoiceMode(boolean voiceMode) {
        // Setting the current mode again does nothing, not even a save or a listener call.
        if (this.isVoiceMode != voiceMode) {
            this.isVoiceMode = voiceMode;
            saveVoiceModeToPreferences();
            updateVoiceKeyboardButton();
            
            if (voiceModeToggleListener != null) {
                voiceModeToggleListener.onVoiceModeToggle(isVoiceMode);
            }
        }
    }
    
    /**
     * 将viewToExpand的触摸区域扩大到reference范围内
     * 确保扩大后的区域不会超出reference的边界
     */
    private void expandTouchArea(View reference, View viewToExpand, int desiredTotalPaddingPx) {
        // Both views must be non-null; otherwise the call is silently ignored.
        if (reference == null || viewToExpand == null) {
            return;
        }
        // Posting to the reference defers the rect calculation until its pending layout has run.
        reference.post(() -> applyTouchDelegate(viewToExpand, reference, desiredTotalPaddingPx));
    }

    private static void applyTouchDelegate(View viewToExpand,
                                           View reference,
                                           int desiredTotalPaddingPx) {
        // 在reference的坐标系中获取viewToExpand的矩形
        Rect targetRect = new Rect(0, 0, viewToExpand.getWidth(), viewToExpand.getHeight());
        // offsetDescendantRectToMyCoords turns the rect from the button's own coordinates into the
        // reference's, and throws if viewToExpand is not a descendant of reference.
        if (reference instanceof ViewGroup) {
            ((ViewGroup) reference).offsetDescendantRectToMyCoords(viewToExpand, targetRect);
        }

        // 将targetRect每侧扩展 desiredTotalPaddingPx
        targetRect.left -= desiredTotalPaddingPx;
        // For example a 48×48 button at (100, 10) with 66 px padding becomes (34, −56, 214, 124).
        targetRect.top -= desiredTotalPaddingPx;
        targetRect.right += desiredTotalPaddingPx;
        targetRect.bottom += desiredTotalPaddingPx;

        // 限制在reference的bounds内，避免溢出
        Rect referenceBounds = new Rect();
        reference.getHitRect(referenceBounds);
        // If the two rects do not overlap, intersect returns false and leaves targetRect
        // unchanged.
        targetRect.intersect(referenceBounds);

        // 在reference上为viewToExpand设置TouchDelegate
        reference.setTouchDelegate(new TouchDelegate(targetRect, viewToExpand));
    }

    private void saveVoiceModeToPreferences() {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(KEY_VOICE_MODE, isVoiceMode);
            // apply() writes to disk in the background, so a crash right after may lose the
            // change.
            editor.apply();
            Log.d(TAG, "Voice mode saved to preferences: " + isVoiceMode);
        }
    }
}
