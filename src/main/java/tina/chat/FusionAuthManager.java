/*
 * Runs one shared object that starts the fusion-auth SDK's login scene and builds the four-box
 * verification-code entry used inside it. getInstance creates the object once from the application
 * context and keeps a weak reference to the latest Activity. init must succeed before performAuth
 * can start the scene with uiCallback, and continueScene later reports a verification result back
 * to that scene. The helper classes in this package get this manager as a parameter and reach its
 * private state through the static accessors at the end. Through those accessors they share the
 * phone number, the code boxes, the resend countdown and weak references to the page views.
 */
package tina.chat;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alicom.fusion.auth.AlicomFusionAuthCallBack;
import com.alicom.fusion.auth.AlicomFusionAuthUICallBack;
import com.alicom.fusion.auth.AlicomFusionBusiness;
import com.alicom.fusion.auth.AlicomFusionLog;
import com.alicom.fusion.auth.numberauth.FusionNumberAuthModel;
import com.alicom.fusion.auth.smsauth.AlicomFusionVerifyCodeView;
import com.alicom.fusion.auth.token.AlicomFusionAuthToken;

import java.lang.ref.WeakReference;

public class FusionAuthManager {
    
    private static final String TAG = "FusionAuthManager";
    
    // 阿里云融合认证SDK相关
    private AlicomFusionBusiness mAlicomFusionBusiness;
    /**
     * Created by setupCallBack during init and registered with the SDK only after initWithToken
     * succeeds.
     */
    private AlicomFusionAuthCallBack mAlicomFusionAuthCallBack;
    
    // 单例实例
    private static FusionAuthManager instance;
    
    // Context和Activity引用
    private Context appContext;
    /**
     * Weak, so the shared instance does not keep a finished Activity alive; requireActivity falls
     * back to MainActivity when this is unset or cleared.
     */
    private WeakReference<Activity> activityRef;
    
    // UI 回调
    private final AlicomFusionAuthUICallBack uiCallback = new FusionAuthPageSwitcher(this);
    /**
     * Stored through setNumberAuthModel and read through getCurrentAuthConfig; nothing else in
     * this class uses it.
     */
    private FusionNumberAuthModel currentAuthConfig;
    /**
     * Volatile because helper classes write it and the code-box watchers read it; a null value is
     * sent to the SDK as an empty string.
     */
    private volatile String currentPhoneNumber; // 保存当前手机号
    /**
     * Written only through setLastSendCodeFailedAtMs; this class never reads it.
     */
    private volatile long lastSendCodeFailedAtMs = 0L; // 最近一次发送验证码失败的时间
    /**
     * Holds the timer from the most recent startResendCountdown; cancelCountdown stops it and sets
     * this back to null.
     */
    private CountDownTimer currentCountdownTimer;
    /**
     * Replaced by every buildOtpArea call, and the key and text listeners index into this field
     * rather than a captured array, so they act on whichever array is current.
     */
    private EditText[] currentBoxes; // 保存当前的验证码输入框数组
    private TextView currentResend; // 保存当前的重新获取按钮
    /**
     * These weak references start out pointing to null rather than being null, so callers of the
     * getters can call get() without a null check on the reference itself.
     */
    private WeakReference<LinearLayout> phoneContentRef = new WeakReference<>(null);
    private WeakReference<LinearLayout> otpContentRef = new WeakReference<>(null);
    private LinearLayout currentBoxesRow;
    private WeakReference<TextView> titleViewRef = new WeakReference<>(null);
    private WeakReference<TextView> subTitleViewRef = new WeakReference<>(null);
    private WeakReference<TextView> confirmBtnRef = new WeakReference<>(null);
    private WeakReference<EditText> phoneInputRef = new WeakReference<>(null);
    private WeakReference<EditText> otpFirstBoxRef = new WeakReference<>(null);
    private LinearLayout otpContent;
    /**
     * Only true inside the loop that spreads a four-digit code; the per-box branch checks it so
     * the same code is not submitted twice.
     */
    private boolean spreadingCode; // box 0 is spreading a whole code over the four boxes
    /**
     * Passed to FusionAuthResendCountdown as the total duration, with a 1000 ms tick.
     */
    private long total = 60000;  // 倒计时总时长（以毫秒为单位）60s
    // Umami统计器
    private UmamiTracker umamiTracker;
    
    // 一键登录验证成功标志
    private volatile boolean verifySuccess = false;
    
    /**
     * Keeps only the application context, so the shared instance cannot hold an Activity through
     * this field.
     */
    private FusionAuthManager(Context context) {
        // 使用ApplicationContext
        this.appContext = context.getApplicationContext();
    }
    
    /**
     * 获取FusionAuthManager单例实例
     */
    public static FusionAuthManager getInstance(Context context) {
        // The first call creates the instance; later calls never change appContext, whatever
        // context they pass.
        if (instance == null) {
            synchronized (FusionAuthManager.class) {
                if (instance == null) {
                    instance = new FusionAuthManager(context);
                }
            }
        }
        // 始终使用最新的Activity
        if (context instanceof Activity) {
            instance.setActivity((Activity) context);
        }
        return instance;
    }
    
    /**
     * 初始化SDK
     */
    public void init() {
        // The order matters: the callback must exist before it is registered, and the token from
        // GlobalInfoManager must be set before initWithToken. Any exception is only logged.
        try {
            Log.d(TAG, "初始化融合认证SDK");
            
            // 使用SDK内置的友盟SDK
            AlicomFusionBusiness.useSDKSupplyUMSDK(true, "ymeng");
            
            // 关闭日志
            AlicomFusionLog.setLogEnable(false);
            
            // 初始化
            mAlicomFusionBusiness = new AlicomFusionBusiness();
            setupCallBack();
            
            // 设置授权token
            AlicomFusionAuthToken alicomFusionAuthToken = new AlicomFusionAuthToken();
            alicomFusionAuthToken.setAuthToken(GlobalInfoManager.getInstance().getToken());
            Activity hostActivity = requireActivity();
            // Without an Activity the SDK object is dropped, so isAvailable returns false and
            // performAuth starts nothing.
            if (hostActivity == null) {
                Log.e(TAG, "init 失败：Activity 不可用");
                mAlicomFusionBusiness = null;
                return;
            }
            // The scheme code and token go to the SDK together with the host Activity, which
            // initWithToken needs.
            mAlicomFusionBusiness.initWithToken(hostActivity, "YOUR_SCHEME_CODE", alicomFusionAuthToken);

            // 设置回调
            mAlicomFusionBusiness.setAlicomFusionAuthCallBack(mAlicomFusionAuthCallBack);
            
            Log.d(TAG, "融合认证SDK初始化完成");
            
        } catch (Exception e) {
            Log.e(TAG, "初始化融合认证SDK失败", e);
        }
    }

    /**
     * Appends a row of four code boxes and a resend label to otpContent, wires their key and text
     * listeners, and then starts the resend countdown; helper classes reach it through
     * buildCodePage.
     */
    private void buildOtpArea(LinearLayout otpContent, float density, AlicomFusionVerifyCodeView view) {
        // 验证码输入框
        currentBoxesRow = new LinearLayout(otpContent.getContext());
        currentBoxesRow.setOrientation(LinearLayout.HORIZONTAL);
        currentBoxesRow.setPadding(dp(density, 35), dp(density, 16), dp(density, 35), dp(density, 16));
        // The boxes are laid out with width 0 and weight 1, so they share the row width equally;
        // size only fixes their height.
        int size = dp(density, 56);
        int gap = dp(density, 12);
        currentBoxes = new EditText[4];
        for (int i = 0; i < 4; i++) {
            final EditText et = new EditText(otpContent.getContext());
            et.setEms(1);

            // Box 0 accepts four characters so a whole pasted or auto-filled code can land in it;
            // the other boxes take one digit each.
            if (i == 0) {
                et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            } else {
                et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            }

            // 1. 输入类型：数字键盘
            et.setInputType(InputType.TYPE_CLASS_NUMBER);

            // 2. 样式
            et.setTextSize(20f);
            et.setGravity(Gravity.CENTER);
            et.setBackground(makeOtpBoxBg(density, 16, false));

            // Kept so keyboard-focus helpers can target the first box of the most recent page.
            if (i == 0) {
                otpFirstBoxRef = new WeakReference<>(et);
            }


            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, size, 1f);
            if (i > 0) lp.leftMargin = gap;
            currentBoxesRow.addView(et, lp);

            // 使用 final 变量来确保闭包正确捕获索引值
            final int idx = i;
            // On a delete key-down in an empty box, focus moves to the previous box with the caret
            // at its end, and returning true consumes the key. For example, with "1","2","" and
            // the third box focused, one delete moves focus to the second box and a second delete
            // removes "2". In a non-empty box, or in box 0, the key is passed on to normal
            // editing.
            et.setOnKeyListener((v, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_DEL &&
                        event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 删除键事件
                    if (currentBoxes[idx].getText() == null || currentBoxes[idx].getText().length() == 0) {
                        // 当前框为空，焦点移到前一个框
                        if (idx > 0) {
                            currentBoxes[idx - 1].requestFocus();
                            // 让前一个框光标到末尾
                            EditText prev = currentBoxes[idx - 1];
                            int pos = Math.max(0, prev.getText() == null ? 0 : prev.getText().length());
                            prev.setSelection(pos);
                            return true;
                        }
                    }
                }
                return false;
            });


            currentBoxes[i] = et;
        }


        // 添加到otpContent
        LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The horizontal margins add to the row's own 35dp padding.
        rowLp.leftMargin = dp(density, 25);
        rowLp.rightMargin = dp(density, 25);
        otpContent.addView(currentBoxesRow, rowLp);

        // 重新获取
        currentResend = new TextView(otpContent.getContext());
        // Styled here; its enabled state and text are left to startResendCountdown and the
        // countdown class.
        currentResend.setTextColor(Color.parseColor("#507CFC"));
        currentResend.setTextSize(15);
        currentResend.setPadding(0, dp(density, 16), 0, 0);
        currentResend.setGravity(Gravity.CENTER_HORIZONTAL);
        otpContent.addView(currentResend, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // 4. 输入监听：对 box0 支持长文本分发，其它框正常监听
        for (int i = 0; i < 4; i++) {
            final int idx = i;
            // One watcher per box; all of them share the same submit logic, which reads the text
            // of all four boxes.
            currentBoxes[i].addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override public void afterTextChanged(Editable s) {
                    // Box 0 accepts up to four characters so that a full code pasted or
                    // auto-filled into it arrives here in one piece. This branch spreads it one
                    // digit per box and submits it directly. Each setText call re-enters these
                    // watchers with a one-character value, so the per-box branch below also runs
                    // for every box, but submits nothing while the code is being spread.
                    if (idx == 0 && s != null && s.length() == 4) {
                        // 单框自动填充：直接填充到4个框，然后提交
                        String code = s.toString();
                        // Example: when "4821" arrives in box 0, setting box 0 to "4" re-enters
                        // the watchers. With the other boxes empty, the total is one character, so
                        // the activation event fires. Box 3 then brings the total to four, but no
                        // submit happens until the explicit submit below.
                        spreadingCode = true;
                        for (int k = 0; k < 4 && k < code.length(); k++) {
                            currentBoxes[k].setText(String.valueOf(code.charAt(k)));
                            currentBoxes[k].setBackground(makeOtpBoxBg(density, 16, true));
                        }
                        spreadingCode = false;
                        // 最后一个框获得焦点
                        currentBoxes[3].requestFocus();
                        int pos = 0;
                        if (currentBoxes[3].getText() != null) {
                            pos = currentBoxes[3].getText().length();
                        }
                        currentBoxes[3].setSelection(pos);
                        // 提交验证码
                        try {
                            // A missing phone number is submitted as an empty string rather than
                            // null.
                            String phone = currentPhoneNumber != null ? currentPhoneNumber : "";
                            view.submitVerifyCodeBtnClick(phone, code);
                        } catch (Throwable t) {
                            Log.e(TAG, "提交验证码失败", t);
                        }
                        // Returns so the four-character text of box 0 does not also run the
                        // per-box branch below.
                        return;
                    }

                    // 其它框：控制选中底色 + 自动跳转
                    boolean filled = s != null && s.length() > 0;
                    currentBoxes[idx].setBackground(makeOtpBoxBg(density, 16, filled));
                    // Focus moves forward only from boxes 0–2; box 3 keeps focus once filled.
                    if (filled && idx < 3) {
                        currentBoxes[idx + 1].requestFocus();
                        if (currentBoxes[idx + 1].getText() != null) {
                            currentBoxes[idx + 1].setSelection(currentBoxes[idx + 1].getText().length());
                        }
                    }

                    // 提交验证码
                    StringBuilder codeBuilder = new StringBuilder();
                    for (EditText box : currentBoxes) {
                        codeBuilder.append(box.getText() == null ? "" : box.getText().toString());
                    }
                    String code = codeBuilder.toString();
                    // One character marks input as started. Four characters, outside spreading,
                    // record the completion event, submit, and then record the submitted event. If
                    // the submit throws, the submitted event is skipped. Each later edit that
                    // again leaves four characters submits again.
                    if (codeBuilder.length() == 1) {
                        UmamiTracker.getInstance().trackCustomEvent("screen/Login", "Tina Android 登录页", "an-home-oth_ph_login_input-activated", null);
                    } else if (codeBuilder.length() == 4 && !spreadingCode) {
                        try {
                            UmamiTracker.getInstance().trackCustomEvent("screen/Login", "Tina Android 登录页", "an-home-oth_ph_login_code_input-completed", null);
                            String phone = currentPhoneNumber != null ? currentPhoneNumber : "";
                            view.submitVerifyCodeBtnClick(phone, code);
                            UmamiTracker.getInstance().trackCustomEvent("screen/Login", "Tina Android 登录页", "an-home-oth_ph_login-verifi_code-submitted", null);

                        } catch (Throwable t) {
                            Log.e(TAG, "提交验证码失败", t);
                        }
                    }
                }
            });
        }

        // The countdown starts as soon as the area is built, so the resend label is disabled at
        // first.
        startResendCountdown(currentResend, density, view);
    }


    // 动态生成文字logo Drawable
    private Drawable buildTextLogoDrawable(Context ctx, String text) {
        // Draws the text centred on a transparent 240×64dp bitmap and returns null if drawing
        // fails.
        try {
            float density = ctx.getResources().getDisplayMetrics().density;
            int w = dp(density, 240);
            int h = dp(density, 64);
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            // 透明背景
            canvas.drawColor(Color.TRANSPARENT);

            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(Color.parseColor("#222222"));
            p.setTextSize(dpF(density, 24));
            p.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

            Paint.FontMetrics fm = p.getFontMetrics();
            float textWidth = p.measureText(text);
            float x = (w - textWidth) / 2f;
            // Centres the font's top-to-bottom box vertically, since top is negative. For example,
            // with h=128, top=-44 and bottom=12, the baseline is at (128-12+44)/2=80, so the text
            // spans 36 to 92 around the middle at 64.
            float y = (h - fm.bottom - fm.top) / 2f;
            canvas.drawText(text, x, y, p);
            return new BitmapDrawable(ctx.getResources(), bmp);
        } catch (Throwable t) {
            Log.w(TAG, "buildTextLogoDrawable failed", t);
            return null;
        }
    }


    /**
     * Safe to call repeatedly; after the first call the field is null and later calls do nothing.
     */
    private void cancelCountdown(){
        if(currentCountdownTimer != null){
            currentCountdownTimer.cancel();
            currentCountdownTimer = null;
        }

    }

    // 启动重新获取验证码的倒计时
    private void startResendCountdown(TextView resend, float density, AlicomFusionVerifyCodeView view) {
        // The label is disabled before the timer starts. The timer is built with the manager, the
        // label, the SDK view and the density, so FusionAuthResendCountdown controls the label
        // from then on.
        resend.setEnabled(false);
        currentCountdownTimer = new FusionAuthResendCountdown(this, total, 1000L, resend, view, density);
        currentCountdownTimer.start();
    }

    private static int dp(float density, int value) {
        // Rounds to the nearest pixel; for example, 35dp at density 1.5 gives 52.5 + 0.5 = 53.
        return (int) (value * density + 0.5f);
    }

    private static float dpF(float density, int value) {
        // Unrounded, for text sizes and corner radii that accept fractional pixels.
        return value * density;
    }

    static int getStatusBarHeight(Context ctx) {
        try {
            int result = 0;
            // Looks up the platform's own status_bar_height dimension by name; the result is 0 if
            // that dimension is absent.
            int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = ctx.getResources().getDimensionPixelSize(resourceId);
            }
            // A missing or non-positive value, like an exception, falls back to 24dp.
            if (result <= 0) {
                // 兜底 24dp
                result = dp(ctx.getResources().getDisplayMetrics().density, 24);
            }
            return result;
        } catch (Throwable e) {
            return dp(ctx.getResources().getDisplayMetrics().density, 24);
        }
    }

    /**
     * Returns the Activity when the context is one, or when it is found by unwrapping the
     * ContextWrapper chain. For a null context, a chain that ends without an Activity, or an
     * exception, it returns requireActivity, which may itself be null.
     */
    private Activity findActivityFromContext(Context context) {
        try {
            Context ctx = context;
            if (ctx == null) {
                return requireActivity();
            }
            // 直接就是 Activity
            if (ctx instanceof Activity) {
                return (Activity) ctx;
            }
            // 通过 ContextWrapper 链向上找
            while (ctx instanceof ContextWrapper) {
                // The loop ends when a base context is not a ContextWrapper, which includes a null
                // base.
                ctx = ((ContextWrapper) ctx).getBaseContext();
                if (ctx instanceof Activity) {
                    return (Activity) ctx;
                }
            }
            return requireActivity();
        } catch (Throwable ignored) {
            return requireActivity();
        }
    }

    /**
     * Tries several triggers that all run the same tryFocus: a post on the root, the first global
     * layout, the root attaching, the window gaining focus, and a final post on the box. tryFocus
     * stops once the box is focused and the window has focus. Otherwise it reschedules itself with
     * growing delays.
     */
    private void focusAndShowKeyboardWhenReady(final EditText et, final View rootForAttachState, final Activity activity) {
        try {
            Activity hostActivity = activity != null ? activity : requireActivity();
            if (hostActivity == null) {
                return;
            }
            et.setFocusable(true);
            et.setFocusableInTouchMode(true);

            // An array, so the anonymous Runnable can update the count; every trigger shares this
            // one counter.
            final int[] tryCount = {0};
            final int maxTries = 30;
            final Runnable tryFocus = new Runnable() {
                @Override
                public void run() {
                    try {
                        et.requestFocus();

                        // 显示键盘
                        InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
                        }
                        // 若已获得焦点，则停止重试
                        if (et.isFocused() && et.hasFocus() && hostActivity.hasWindowFocus()) {
                            return;
                        }
                    } catch (Throwable ignored) {}
                    // The old value is compared, so there are at most 30 reschedules in all. Tries
                    // 1–4 wait 50 ms, 5–9 wait 100 ms, 10–19 wait 200 ms and 20–30 wait 300 ms, so
                    // a single chain gives up after about 6 seconds.
                    if (tryCount[0]++ < maxTries) {
                        long delay;
                        if (tryCount[0] < 5) {
                            delay = 50;
                        } else if (tryCount[0] < 10) {
                            delay = 100;
                        } else if (tryCount[0] < 20) {
                            delay = 200;
                        } else {
                            delay = 300;
                        }
                        et.postDelayed(this, delay);
                    }
                }
            };

            // 1) 监听 root 的全局布局
            if (rootForAttachState != null) {
                rootForAttachState.post(tryFocus);
                // The done flag makes it run tryFocus once even if more layouts happen before
                // removal takes effect.
                rootForAttachState.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    boolean done = false;
                    @Override public void onGlobalLayout() {
                        if (!done) {
                            done = true;
                            tryFocus.run();
                        }
                        try { rootForAttachState.getViewTreeObserver().removeOnGlobalLayoutListener(this); } catch (Throwable ignored) {}
                    }
                });
                // 2) 监听 root attach 事件，attach 时立即尝试
                rootForAttachState.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override public void onViewAttachedToWindow(View v) {
                        tryFocus.run();
                        try { rootForAttachState.removeOnAttachStateChangeListener(this); } catch (Throwable ignored) {}
                    }
                    @Override public void onViewDetachedFromWindow(View v) {}
                });
            }

            // 3) Activity/Window focus 监听
            if (!hostActivity.hasWindowFocus()) {
                View decor = hostActivity.getWindow() != null ? hostActivity.getWindow().getDecorView() : null;
                if (decor != null) {
                    final View decorView = decor;
                    final ViewTreeObserver.OnWindowFocusChangeListener wfl = new ViewTreeObserver.OnWindowFocusChangeListener() {
                        @Override public void onWindowFocusChanged(boolean hasFocus) {
                            if (hasFocus) {
                                tryFocus.run();
                                try { decorView.getViewTreeObserver().removeOnWindowFocusChangeListener(this); } catch (Throwable ignored) {}
                            }
                        }
                    };
                    decor.getViewTreeObserver().addOnWindowFocusChangeListener(wfl);
                }
            }

            // 兜底：再post一次
            et.post(tryFocus);
        } catch (Throwable ignored) {}
    }


    /**
     * A new drawable is built for every call, so no two boxes share one background instance; the
     * selected flag only changes the 1dp stroke colour.
     */
    private GradientDrawable makeOtpBoxBg(float density, int radiusDp, boolean selected) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.WHITE);
        gd.setCornerRadius(dpF(density, radiusDp));
        int stroke = selected ? Color.parseColor("#04B4A2") : Color.parseColor("#D6D6D6");
        gd.setStroke(dp(density, 1), stroke);
        return gd;
    }

    /**
     * Prefers the weakly held Activity and falls back to MainActivity.getMainActivity; the result
     * can still be null, and every caller here checks for it.
     */
    private Activity requireActivity() {
        Activity activity = activityRef != null ? activityRef.get() : null;
        if (activity == null) {
            try {
                activity = MainActivity.getMainActivity();
            } catch (Throwable ignored) {}
        }
        return activity;
    }


    /**
     * 设置Activity引用
     */
    public void setActivity(Activity activity) {
        // Always wraps in a new reference; passing null leaves requireActivity with only its
        // MainActivity fallback.
        this.activityRef = new WeakReference<>(activity);
    }
    
    /**
     * 设置登陆回调
     */
    private void setupCallBack() {
        mAlicomFusionAuthCallBack = new FusionAuthCallback(this);
    }
    
    /**
     * 执行融合认证
     */
    public void performAuth() {
        // Starts the scene only when init left an SDK object and an Activity is available;
        // otherwise, or on an exception, it only logs.
        try {
            Log.d(TAG, "执行融合认证");
            Activity activity = requireActivity();
            
            if (mAlicomFusionBusiness != null && activity != null) {
                Log.d(TAG, "开始执行融合认证，verifySuccess=" + verifySuccess);

                mAlicomFusionBusiness.startSceneWithTemplateId(activity, "100001", uiCallback);
            } else {
                Log.e(TAG, "SDK未初始化或Activity不可用，mAlicomFusionBusiness=" + (mAlicomFusionBusiness != null) + ", act=" + (activity != null));
            }
        } catch (Exception e) {
            Log.e(TAG, "执行融合认证失败", e);
        }
    }

    /**
     * 继续场景
     * callbackResult - 验证结果
     */
    public void continueScene(boolean callbackResult) {
        try {
            if (mAlicomFusionBusiness != null) {
                // Uses the same template id as performAuth, so it continues the scene that
                // performAuth started.
                mAlicomFusionBusiness.continueSceneWithTemplateId("100001", callbackResult);
                Log.d(TAG, "继续场景，验证结果: " + callbackResult);
            } else {
                Log.e(TAG, "SDK未初始化");
            }
        } catch (Exception e) {
            Log.e(TAG, "继续场景失败", e);
        }
    }
    
    /**
     * 销毁SDK
     */
    public void destroy() {
        // Clears the field after the SDK's destory call, so isAvailable returns false and
        // performAuth refuses to start until init runs again.
        try {
            if (mAlicomFusionBusiness != null) {
                mAlicomFusionBusiness.destory();
                mAlicomFusionBusiness = null;
            }
            Log.d(TAG, "融合认证SDK已销毁");
        } catch (Exception e) {
            Log.e(TAG, "销毁融合认证SDK失败", e);
        }
    }
    
    /**
     * 检查SDK是否可用
     */
    public boolean isAvailable() {
        // Availability depends only on the SDK object existing; verifySuccess is logged but does
        // not affect the result.
        try {
            boolean init = mAlicomFusionBusiness != null;
            Log.d(TAG, "SDK available? " + init + ", verifySuccess=" + verifySuccess + ", hasBiz=" + (mAlicomFusionBusiness != null));
            return init;
        } catch (Exception e) {
            Log.e(TAG, "检查融合认证SDK可用性失败", e);
            return false;
        }
    }

    // 供回调类、页面切换类访问的静态入口
    static Context getAppContext(FusionAuthManager m) { return m.appContext; }
    /**
     * Several accessors are aliases of one another for the same field or method: getContext and
     * getAppContext, getCodeInputRef and getOtpFirstBoxRef, getPhoneNumber and
     * getCurrentPhoneNumber, and findActivity and invokeFindActivityFromContext.
     */
    static Context getContext(FusionAuthManager m) { return m.appContext; }
    static Activity invokeRequireActivity(FusionAuthManager m) { return m.requireActivity(); }
    static AlicomFusionBusiness getAlicomFusionBusiness(FusionAuthManager m) { return m.mAlicomFusionBusiness; }
    /**
     * Only ever sets the flag to true; nothing in this class resets it.
     */
    static void markVerifySuccess(FusionAuthManager m) { m.verifySuccess = true; }
    static void setLastSendCodeFailedAtMs(FusionAuthManager m, long t) { m.lastSendCodeFailedAtMs = t; }
    static WeakReference<TextView> getConfirmBtnRef(FusionAuthManager m) { return m.confirmBtnRef; }
    /**
     * The setters replace the whole WeakReference, so callers supply a new reference rather than
     * changing the target of the old one.
     */
    static void setConfirmButtonRef(FusionAuthManager m, WeakReference<TextView> r) { m.confirmBtnRef = r; }
    static WeakReference<LinearLayout> getOtpContentRef(FusionAuthManager m) { return m.otpContentRef; }
    /**
     * Writes otpContentRef, which is separate from the otpContent field that setCodeContainer
     * sets.
     */
    static void setCodePageRef(FusionAuthManager m, WeakReference<LinearLayout> r) { m.otpContentRef = r; }
    static WeakReference<LinearLayout> getPhoneContentRef(FusionAuthManager m) { return m.phoneContentRef; }
    static void setPhonePageRef(FusionAuthManager m, WeakReference<LinearLayout> r) { m.phoneContentRef = r; }
    static WeakReference<TextView> getTitleViewRef(FusionAuthManager m) { return m.titleViewRef; }
    static void setTitleViewRef(FusionAuthManager m, WeakReference<TextView> r) { m.titleViewRef = r; }
    static WeakReference<TextView> getSubTitleViewRef(FusionAuthManager m) { return m.subTitleViewRef; }
    static void setSubtitleViewRef(FusionAuthManager m, WeakReference<TextView> r) { m.subTitleViewRef = r; }
    static WeakReference<EditText> getOtpFirstBoxRef(FusionAuthManager m) { return m.otpFirstBoxRef; }
    static WeakReference<EditText> getCodeInputRef(FusionAuthManager m) { return m.otpFirstBoxRef; }
    static WeakReference<EditText> getPhoneInputRef(FusionAuthManager m) { return m.phoneInputRef; }
    static void setPhoneInputRef(FusionAuthManager m, WeakReference<EditText> r) { m.phoneInputRef = r; }
    static String getCurrentPhoneNumber(FusionAuthManager m) { return m.currentPhoneNumber; }
    static String getPhoneNumber(FusionAuthManager m) { return m.currentPhoneNumber; }
    static void setPhoneNumber(FusionAuthManager m, String phone) { m.currentPhoneNumber = phone; }
    static FusionNumberAuthModel getCurrentAuthConfig(FusionAuthManager m) { return m.currentAuthConfig; }
    static void setNumberAuthModel(FusionAuthManager m, FusionNumberAuthModel model) { m.currentAuthConfig = model; }
    static LinearLayout getCodeContainer(FusionAuthManager m) { return m.otpContent; }
    static void setCodeContainer(FusionAuthManager m, LinearLayout l) { m.otpContent = l; }
    /**
     * Both views come from the most recent buildOtpArea and are null before the first build.
     */
    static View getCodeInputView(FusionAuthManager m) { return m.currentBoxesRow; }
    static View getCodeActionView(FusionAuthManager m) { return m.currentResend; }
    static void buildCodePage(FusionAuthManager m, LinearLayout l, float density, AlicomFusionVerifyCodeView v) { m.buildOtpArea(l, density, v); }
    /**
     * Only stops the resend timer; the boxes, their text and the view references stay as they are.
     */
    static void resetCodePage(FusionAuthManager m) { m.cancelCountdown(); }
    static void invokeStartResendCountdown(FusionAuthManager m, TextView t, float density, AlicomFusionVerifyCodeView v) { m.startResendCountdown(t, density, v); }
    static Activity findActivity(FusionAuthManager m, Context c) { return m.findActivityFromContext(c); }
    static Activity invokeFindActivityFromContext(FusionAuthManager m, Context c) { return m.findActivityFromContext(c); }
    static void invokeFocusAndShowKeyboardWhenReady(FusionAuthManager m, EditText et, View root, Activity a) { m.focusAndShowKeyboardWhenReady(et, root, a); }
    static int dpToPx(float density, int value) { return dp(density, value); }
    static float dpToPxF(float density, int value) { return dpF(density, value); }

    /**
     * A lighter variant: it hands the retrying to FusionAuthKeyboardHelper with a fresh counter,
     * posted on root so it runs after the pending layout. root is used without a null check, so it
     * must not be null.
     */
    static void focusAndShowKeyboard(FusionAuthManager m, EditText et, View root, Activity a) {
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        Activity host = a != null ? a : m.requireActivity();
        if (host != null) {
            // Nothing is posted when no Activity can be found, so the box is made focusable but
            // not focused.
            root.post(new FusionAuthKeyboardHelper(m, et, host, new int[]{0}));
        }
    }
}
