/*
 * Restyles the screens of the fusion auth SDK through its UI callbacks. The one-click number page
 * is configured through the model's builder and an injected placeholder layout. The SMS-code page
 * is cleared and rebuilt by hand as a phone page plus a hidden code container. The upstream-SMS
 * page gets layout and background tweaks. The SMS page's back and confirm buttons reach the
 * private handlers through the static onBackClick and onSendCodeClick, which switch between the
 * phone page and the code container. State is shared through FusionAuthManager: the phone number,
 * the code container, and weak references to the built views, which onSMSCodeVerifyUICustomView
 * must create before either handler can find them.
 */
package tina.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alicom.fusion.auth.AlicomFusionAuthUICallBack;
import com.alicom.fusion.auth.numberauth.FusionNumberAuthModel;
import com.alicom.fusion.auth.smsauth.AlicomFusionVerifyCodeView;
import com.alicom.fusion.auth.upsms.AlicomFusionUpSMSView;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;

class FusionAuthPageSwitcher implements AlicomFusionAuthUICallBack {
   /**
    * Owner of all state shared between the SDK callbacks and the click handlers; every
    * FusionAuthManager accessor call in this class is passed this instance.
    */
   final FusionAuthManager manager;

   public FusionAuthPageSwitcher(FusionAuthManager manager) {
      this.manager = manager;
   }

   /**
    * Static bridge for the back button's listener. The one-element arrays are holders that are
    * still empty when the listener is built and are filled afterwards, so the handler reads
    * whatever they contain at click time.
    */
   public static void onBackClick(FusionAuthPageSwitcher switcher, LinearLayout[] codePageHolder, LinearLayout[] phonePageHolder, TextView[] titleHolder, TextView[] subtitleHolder, RelativeLayout rootLayout, Activity activity, View clicked) {
      switcher.handleBackClick(codePageHolder, phonePageHolder, titleHolder, subtitleHolder, rootLayout, activity, clicked);
   }

   /**
    * Static bridge to the private send-code handler, taking the same values the confirm button's
    * listener is constructed with.
    */
   public static void onSendCodeClick(FusionAuthPageSwitcher switcher, EditText phoneInput, AlicomFusionVerifyCodeView verifyCodeView, float density, View clicked) {
      switcher.handleSendCodeClick(phoneInput, verifyCodeView, density, clicked);
   }

   /**
    * Two-level back. While the code container is visible, a back click only returns to the phone
    * page and restores its texts. Otherwise it is passed to the activity's own back press. Every
    * exception is swallowed, so a broken holder or a missing view makes the click do nothing.
    */
   private void handleBackClick(LinearLayout[] codePageHolder, LinearLayout[] phonePageHolder, TextView[] titleHolder, TextView[] subtitleHolder, RelativeLayout rootLayout, Activity activity, View clicked) {
      try {
         LinearLayout codePage = codePageHolder[0];
         // A null or hidden code page falls through to the activity's back press.
         if (codePage != null && codePage.getVisibility() == View.VISIBLE) {
            // Code page is showing: go back to the phone number page
            UmamiTracker.getInstance().trackCustomEvent("screen/Login", "Tina Android \u767b\u5f55\u9875", "an-home-oth_ph_login-code_popup-closed", null);
            // Hiding the code page before showing the phone page means at most one of the two is
            // visible whenever the phone page exists.
            codePageHolder[0].setVisibility(View.GONE);
            LinearLayout phonePage = phonePageHolder[0];
            if (phonePage != null) {
               phonePage.setVisibility(View.VISIBLE);
            }

            // The title and subtitle are restored to the same texts the phone page is built with,
            // because showing the code page overwrites both.
            TextView titleView = titleHolder[0];
            if (titleView != null) {
               titleView.setText("手机号登录");
            }

            TextView subtitleView = subtitleHolder[0];
            if (subtitleView != null) {
               subtitleView.setText("未注册的手机号登录成功后将自动注册");
            }

            // The code input and action views are detached from the shared container after the
            // reset. Removing a view that is not a child of the container does nothing in the
            // Android framework, so this is harmless when the code page was never built.
            FusionAuthManager.resetCodePage(this.manager);
            FusionAuthManager.getCodeContainer(this.manager).removeView(FusionAuthManager.getCodeInputView(this.manager));
            FusionAuthManager.getCodeContainer(this.manager).removeView(FusionAuthManager.getCodeActionView(this.manager));
            // The phone input is held weakly and may already be gone; focus and keyboard are then
            // skipped without error.
            EditText phoneInput = FusionAuthManager.getPhoneInputRef(this.manager).get();
            if (phoneInput != null) {
               FusionAuthManager.focusAndShowKeyboard(this.manager, phoneInput, rootLayout, activity);
            }

            // Returning here keeps the activity's back press from also running, which would close
            // the whole login screen instead of going back one page.
            return;
         }

         // With a null activity nothing happens and no closed event is tracked; otherwise the
         // event is tracked after the back press has run.
         if (activity != null) {
            activity.onBackPressed();
            UmamiTracker.getInstance().trackCustomEvent("screen/Login", "Tina Android \u767b\u5f55\u9875", "an-home-oth_ph_login-main_popup-closed", null);
         }
      } catch (Throwable e) {
      }
   }

   /**
    * Switches the SMS screen to the code page. It sets the title and a subtitle naming the target
    * number, hides the phone page and shows the shared code container. It builds that container's
    * content only once, then moves focus and the keyboard to the code input. Any failure is logged
    * and leaves the views as far as they got.
    */
   private void showSmsCodePage(TextView titleView, TextView subtitleView, LinearLayout phonePage, float density, AlicomFusionVerifyCodeView verifyCodeView, Activity activity) {
      try {
         titleView.setText("输入4位验证码");
         String phone = FusionAuthManager.getPhoneNumber(this.manager);
         // The stored phone number wins. The user info string is used only when it is empty. When
         // both are empty the subtitle ends with the prefix alone, since a null phone is turned
         // into an empty suffix.
         if (TextUtils.isEmpty(phone)) {
            String userInfo = GlobalInfoManager.getInstance().getUserInfo();
            if (!TextUtils.isEmpty(userInfo)) {
               phone = userInfo;
            }
         }

         subtitleView.setText("短信验证码已发至 +86 ".concat(phone == null ? "" : phone));
         phonePage.setVisibility(View.GONE);
         FusionAuthManager.getCodeContainer(this.manager).setVisibility(View.VISIBLE);
         // The "built" tag makes building idempotent across repeated visits. The tag is set only
         // after the build returns, so a build that throws leaves the tag unset and is tried again
         // on the next visit.
         if (!"built".equals(FusionAuthManager.getCodeContainer(this.manager).getTag())) {
            FusionAuthManager.buildCodePage(this.manager, FusionAuthManager.getCodeContainer(this.manager), density, verifyCodeView);
            FusionAuthManager.getCodeContainer(this.manager).setTag("built");
         }

         EditText codeInput = FusionAuthManager.getCodeInputRef(this.manager).get();
         if (codeInput != null) {
            // The keyboard request is anchored on the code container rather than the SMS root
            // layout.
            FusionAuthManager.focusAndShowKeyboard(this.manager, codeInput, FusionAuthManager.getCodeContainer(this.manager), activity);
         }
      } catch (Throwable e) {
         Log.e("FusionAuthManager", "切换到验证码页面失败", e);
      }
   }

   /**
    * The phone input text is trimmed. Null text becomes an empty string, which is still passed to
    * the SDK. An SDK failure tracks request-failed and leaves the button enabled and the code page
    * unbuilt. The request-sent event is tracked before any of this, so it fires even when sending
    * fails.
    */
   private void handleSendCodeClick(EditText phoneInput, AlicomFusionVerifyCodeView verifyCodeView, float density, View clicked) {
      // This pressed event sits outside the try, so it is tracked for every click, including ones
      // whose send fails.
      UmamiTracker.getInstance().trackCustomEvent("screen/Login", "Tina Android 登录", "an-home-oth_ph_login-get_verifi_btn-pressed", null);

      try {
         UmamiTracker.getInstance().trackCustomEvent("screen/Login", "Tina Android 登录", "an-home-oth_ph_login_code_request-sent", null);
         String phone;
         // Example: text " 13800000000 " is stored and sent as "13800000000".
         if (phoneInput.getText() != null) {
            phone = phoneInput.getText().toString().trim();
         } else {
            phone = "";
         }

         // The number is stored before the SDK call so that later steps can read it, such as the
         // code page's subtitle.
         FusionAuthManager.setPhoneNumber(this.manager, phone);

         // If the SDK call throws, the steps below are skipped: the button stays enabled and the
         // code page is not built.
         verifyCodeView.verifyCodeBtnClick(phone);

         // Disabling and dimming blocks a repeated send. The phone input's text watcher enables it
         // again on the next edit that leaves non-blank text.
         clicked.setEnabled(false);
         clicked.setAlpha(0.6F);
         // Builds into the shared code container without changing its visibility and without
         // reading or setting its "built" tag.
         FusionAuthManager.buildCodePage(this.manager, FusionAuthManager.getCodeContainer(this.manager), density, verifyCodeView);
      } catch (Throwable e) {
         UmamiTracker.getInstance().trackCustomEvent("screen/Login", "Tina Android 登录", "an-home-oth_ph_login_code_request-failed", null);
         Log.e("FusionAuthManager", "点击验证并登录失败", e);
      }

   }

   /**
    * Stores the model for every result code. Only the exact code "100001" customizes the page.
    * Most builder setters have their own try, so one failing setter does not skip the rest. A
    * throw from the few unguarded setters skips all later builder settings. The injected layout is
    * registered in a separate try and is still added.
    */
   @Override
   public void onPhoneNumberVerifyUICustomView(String code, String message, FusionNumberAuthModel model) {
      // Stored before the code check, so the manager holds the latest model even when no
      // customization happens.
      FusionAuthManager.setNumberAuthModel(this.manager, model);
      if (code.equals("100001")) {
         try {
            Log.d("FusionAuthManager", "onPhoneNumberVerifyUICustomView:" + code + ":" + message);
            FusionNumberAuthModel.Builder builder = model.getBuilder();

            try {
               builder.setNavReturnHidden(false);
            } catch (Throwable e) {
            }

            // Not individually guarded: a throw here ends the builder styling at the outer catch,
            // which logs it.
            builder.setStatusBarUIFlag(1);

            try {
               builder.setLogBtnText("一键登录");
            } catch (Throwable e) {
            }

            try {
               builder.setLogBtnTextSizeDp(17);
            } catch (Throwable e) {
            }

            // Default used for the privacy alert button's corner radius when the manager has no
            // context.
            float alertDensity = 1.0F;

            try {
               Context context = FusionAuthManager.getContext(this.manager);
               // Falls back to a density of 1, so the corner radius is then the raw dp value as
               // passed to dpToPxF.
               float density;
               if (context != null) {
                  density = context.getResources().getDisplayMetrics().density;
               } else {
                  density = 1.0F;
               }

               GradientDrawable enabledBackground = new GradientDrawable();
               enabledBackground.setColor(Color.parseColor("#04B4A2"));
               enabledBackground.setCornerRadius(FusionAuthManager.dpToPxF(density, 18));
               GradientDrawable disabledBackground = new GradientDrawable();
               disabledBackground.setColor(Color.parseColor("#C6D4FF"));
               disabledBackground.setCornerRadius(FusionAuthManager.dpToPxF(density, 18));
               // StateListDrawable uses the first entry whose states match. The disabled entry
               // must come first, because the empty state array matches every state; placed first,
               // it would make the enabled background win even when the button is disabled.
               StateListDrawable loginBtnBackground = new StateListDrawable();
               loginBtnBackground.addState(new int[]{-android.R.attr.state_enabled}, disabledBackground);
               loginBtnBackground.addState(new int[0], enabledBackground);
               builder.setLogBtnBackgroundDrawable(loginBtnBackground);
            } catch (Throwable e) {
            }

            try {
               builder.setPrivacyState(true);
            } catch (Throwable e) {
            }

            try {
               builder.setAppPrivacyColor(Color.parseColor("#666666"), Color.parseColor("#04B4A2"));
            } catch (Throwable e) {
            }

            try {
               // Three connector strings the SDK places between the privacy links.
               builder.setPrivacyConectTexts(new String[]{"\u548c", "\u3001", "\u53ca"});
            } catch (Throwable e) {
            }

            try {
               builder.setAppPrivacyOne(" 用户协议 ", ServerSetting.url("https://docs.example/new_mvp/version/memo/user_agreement.md"));
            } catch (Throwable e) {
            }

            try {
               builder.setAppPrivacyTwo(" 隐私政策 ", ServerSetting.url("https://docs.example/new_mvp/version/memo/privacy_policy.md"));
            } catch (Throwable e) {
            }

            try {
               builder.setPrivacyAlertIsNeedShow(true);
            } catch (Throwable e) {
            }

            try {
               builder.setPrivacyAlertIsNeedAutoLogin(true);
            } catch (Throwable e) {
            }

            // These two alert button sizes are unguarded like the status bar flag above; a throw
            // from either skips every later setting.
            builder.setPrivacyAlertBtnHeigth(40);
            builder.setPrivacyAlertBtnWidth(180);

            try {
               builder.setPrivacyAlertContentTextSize(16);
            } catch (Throwable e) {
            }

            try {
               builder.setPrivacyAlertContentColor(Color.parseColor("#333333"));
            } catch (Throwable e) {
            }

            try {
               builder.setPrivacyAlertContentBaseColor(Color.parseColor("#666666"));
            } catch (Throwable e) {
            }

            try {
               builder.setPrivacyAlertContentHorizontalMargin(20);
            } catch (Throwable e) {
            }

            try {
               builder.setPrivacyAlertContentVerticalMargin(16);
            } catch (Throwable e) {
            }

            try {
               builder.setPrivacyAlertOneColor(Color.parseColor("#04B4A2"));
            } catch (Throwable e) {
            }

            try {
               builder.setPrivacyAlertTwoColor(Color.parseColor("#04B4A2"));
            } catch (Throwable e) {
            }

            try {
               builder.setPrivacyAlertTitleContent("用户协议与隐私提示");
            } catch (Throwable e) {
            }

            try {
               builder.setPrivacyAlertTitleTextSize(18);
            } catch (Throwable e) {
            }

            try {
               builder.setPrivacyAlertTitleColor(Color.parseColor("#333333"));
            } catch (Throwable e) {
            }

            try {
               // Four radius values of 16, one per corner of the alert.
               builder.setPrivacyAlertCornerRadiusArray(new int[]{16, 16, 16, 16});
            } catch (Throwable e) {
            }

            try {
               builder.setTapPrivacyAlertMaskCloseAlert(false);
            } catch (Throwable e) {
            }

            try {
               builder.setPrivacyAlertBtnContent("同意并继续");
            } catch (Throwable e) {
            }

            try {
               builder.setPrivacyAlertBtnTextColor(Color.parseColor("#FFFFFF"));
            } catch (Throwable e) {
            }

            try {
               builder.setPrivacyAlertBtnTextSize(17);
            } catch (Throwable e) {
            }

            try {
               // Recomputes the density because the earlier value was local to the login button's
               // try block.
               Context context = FusionAuthManager.getContext(this.manager);
               if (context != null) {
                  alertDensity = context.getResources().getDisplayMetrics().density;
               }

               GradientDrawable alertBtnBackground = new GradientDrawable();
               alertBtnBackground.setColor(Color.parseColor("#04B4A2"));
               alertBtnBackground.setCornerRadius(FusionAuthManager.dpToPxF(alertDensity, 24));
               builder.setPrivacyAlertBtnBackgroundImgDrawable(alertBtnBackground);
            } catch (Throwable e) {
            }

            // The outer catch sees only failures from the first three setters. The logo path and
            // scale type setters below catch their own errors, and only the scale type failure is
            // logged.
            try {
               builder.setLogoHidden(true);
               builder.setLogoOffsetY(0);
               builder.setSloganHidden(false);

               try {
                  builder.setLogoImgPath("logo");
               } catch (Throwable e) {
               }

               try {
                  builder.setLogoScaleType(ImageView.ScaleType.CENTER_INSIDE);
               } catch (Throwable e) {
                  Log.w("FusionAuthManager", "setLogoScaleType failed", e);
               }
            } catch (Throwable e) {
               Log.w("FusionAuthManager", "setLogoImgPath failed", e);
            }
         } catch (Throwable e) {
            Log.w("FusionAuthManager", "自定义一键登录页失败", e);
         }

         try {
            // Registers a placeholder layout with the SDK. Its delegate posts a task 50 ms after
            // the injected view is created. On the UI thread, that task tracks the confirm and
            // request events, replaces the login text, and hides the SDK's "more login methods"
            // entry by walking the page's view tree. Failures at every level are swallowed.
            AuthRegisterXmlConfig xmlConfig = new AuthRegisterXmlConfig.Builder()
               .setLayout(R.layout.auth_inject_placeholder, new AbstractPnsViewDelegate() {
                  @Override
                  public void onViewCreated(final View injected) {
                     try {
                        injected.postDelayed(new Runnable() {
                           @Override
                           public void run() {
                              try {
                                 // Both events are tracked whenever the delayed task runs, before
                                 // any lookup and before the null-context check.
                                 UmamiTracker.getInstance().trackCustomEvent("screen/Login", "Tina Android 登录页", "android-home-oneclick_login_confirm-pressed", null);
                                 UmamiTracker.getInstance().trackCustomEvent("screen/Login", "Tina Android 登录页", "android-home-oneclick_login_request-sent", null);
                                 Context context = injected.getContext();
                                 if (context == null) {
                                    return;
                                 }

                                 // The id is resolved by name in the running package first and
                                 // then in "tina.chat". getIdentifier returns 0 when the name is
                                 // not found in either.
                                 int loginTextId = context.getResources().getIdentifier("tv_logintext", "id", context.getPackageName());
                                 if (loginTextId == 0) {
                                    loginTextId = context.getResources().getIdentifier("tv_logintext", "id", "tina.chat");
                                 }

                                 Log.d("FusionAuthManager", "delayed hide lookup id=" + loginTextId);
                                 // Without the login-text id only its text is left alone; the
                                 // search below still hides the "more login methods" entry.
                                 View rootView = injected.getRootView();
                                 // The search runs from the injected view's root, so it covers
                                 // views the SDK created outside the placeholder.
                                 View loginText;
                                 if (rootView != null && loginTextId != 0) {
                                    loginText = rootView.findViewById(loginTextId);
                                 } else {
                                    loginText = null;
                                 }
                                 Log.d("FusionAuthManager", "delayed hide found view=" + loginText);
                                 // The instanceof test already rejects null; a login-text id that
                                 // resolves to a view that is not a TextView is left untouched.
                                 if (loginText != null && loginText instanceof TextView) {
                                    ((TextView)loginText).setText(" 欢迎加入 Tina.Chat !");
                                 }

                                 // Hide the SDK's "more login methods" entry
                                 if (rootView != null) {
                                    // Iterative depth-first search over an explicit stack, which
                                    // avoids recursion on deep trees. Children are pushed in order
                                    // and popped in reverse: with a root holding A then B, B and
                                    // its subtree are searched before A. The return after the
                                    // first match hides only one view and ends the task.
                                    ArrayDeque<View> pending = new ArrayDeque<>();
                                    pending.push(rootView);

                                    while(!pending.isEmpty()) {
                                       View current = pending.pop();
                                       if (current instanceof TextView) {
                                          CharSequence text = ((TextView)current).getText();
                                          if (text != null && text.toString().contains("更多登录方式")) {
                                             current.setVisibility(View.GONE);
                                             return;
                                          }
                                       }

                                       if (current instanceof ViewGroup) {
                                          ViewGroup group = (ViewGroup)current;

                                          for(int i = 0; i < group.getChildCount(); ++i) {
                                             pending.push(group.getChildAt(i));
                                          }
                                       }
                                    }
                                 }
                              } catch (Throwable e) {
                              }

                           }
                        }, 50L);
                     } catch (Throwable e) {
                     }

                  }
               }).build();
            // The config is attached to the same model the builder styled; any failure while
            // building or attaching it is ignored.
            model.addAuthRegisterXmlConfig(xmlConfig);
         } catch (Throwable e) {
         }
      }

      // Logged for every result code, including ones that skipped customization.
      Log.d("FusionAuthManager", "显示一键登录授权页");
   }

   /**
    * Replaces the SDK's SMS page content with a hand-built phone-number page. It also creates an
    * empty, hidden code container that the send-code and back handlers later fill and toggle. The
    * views are published to the manager through weak references.
    */
   @Override
   public void onSMSCodeVerifyUICustomView(String code, String message, boolean verifyFlag, AlicomFusionVerifyCodeView verifyCodeView) {
      if (verifyCodeView == null) {
         return;
      }

      // Reading the root container is guarded separately, so a throw there takes the fallback
      // branch below instead of aborting.
      RelativeLayout rootLayout = null;

      try {
         rootLayout = verifyCodeView.getRootRl();
      } catch (Throwable e) {
      }

      try {
         // Without a root container the SDK's own page is kept, with only its title bar hidden.
         if (rootLayout == null) {
            if (verifyCodeView.getTitleRl() != null) {
               verifyCodeView.getTitleRl().setVisibility(View.GONE);
            }

            Log.w("FusionAuthManager", "未获取到根容器，使用回退样式");
            return;
         }

         // Clears the SDK's own views so only the custom layout is left in the root.
         rootLayout.removeAllViews();
         Activity activity = FusionAuthManager.findActivity(this.manager, rootLayout.getContext());
         // Density comes from the hosting activity when one is found, otherwise from the root
         // layout's own context.
         Context densitySource = activity;
         if (activity == null) {
            densitySource = rootLayout.getContext();
         }

         float density = densitySource.getResources().getDisplayMetrics().density;
         if (activity != null && activity.getWindow() != null) {
            try {
               // The keyboard opens with the window and the layout shrinks above it.
               activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            } catch (Throwable e) {
            }
         }

         LinearLayout contentLayout = new LinearLayout(rootLayout.getContext());
         contentLayout.setOrientation(LinearLayout.VERTICAL);
         contentLayout.setBackgroundColor(Color.WHITE);
         rootLayout.addView(contentLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
         int horizontalMargin = FusionAuthManager.dpToPx(density, 25);
         RelativeLayout topBar = new RelativeLayout(rootLayout.getContext());
         topBar.setBackgroundColor(Color.WHITE);
         topBar.setPadding(horizontalMargin, FusionAuthManager.dpToPx(density, 8), horizontalMargin, FusionAuthManager.dpToPx(density, 8));
         // The status bar height is the top bar's top margin, so the bar starts below the status
         // bar rather than under it.
         int statusBarHeight = FusionAuthManager.getStatusBarHeight(topBar.getContext());
         LinearLayout.LayoutParams topBarParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         topBarParams.topMargin = statusBarHeight;
         contentLayout.addView(topBar, topBarParams);
         // Filled further down as each view is created. The back listener is handed these arrays
         // before they hold anything and reads them only when clicked.
         LinearLayout[] phonePageHolder = new LinearLayout[1];
         LinearLayout[] codePageHolder = new LinearLayout[1];
         TextView[] titleHolder = new TextView[1];
         TextView[] subtitleHolder = new TextView[1];
         TextView backButton = new TextView(rootLayout.getContext());
         backButton.setText("‹");
         backButton.setTextColor(Color.parseColor("#353535"));
         backButton.setTextSize(26.0F);
         backButton.setPadding(0, 0, FusionAuthManager.dpToPx(density, 8), 0);
         backButton.setOnClickListener(new FusionAuthClickListener(this, codePageHolder, phonePageHolder, titleHolder, subtitleHolder, rootLayout, activity));
         RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_START);
         topBar.addView(backButton, backButtonParams);
         // Fixed 64 dp spacer between the top bar and the title.
         contentLayout.addView(new View(rootLayout.getContext()), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FusionAuthManager.dpToPx(density, 64)));
         TextView titleView = new TextView(rootLayout.getContext());
         titleView.setText("手机号登录");
         titleView.setTextColor(Color.parseColor("#353535"));
         titleView.setTextSize(22.0F);
         titleView.setEllipsize(TextUtils.TruncateAt.END);
         titleView.setSingleLine(true);
         titleView.setGravity(Gravity.CENTER_HORIZONTAL);
         LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         titleParams.leftMargin = horizontalMargin;
         titleParams.rightMargin = horizontalMargin;
         contentLayout.addView(titleView, titleParams);
         TextView subtitleView = new TextView(rootLayout.getContext());
         subtitleView.setText("未注册的手机号登录成功后将自动注册");
         subtitleView.setTextColor(Color.parseColor("#999999"));
         subtitleView.setTextSize(15.0F);
         LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         subtitleParams.leftMargin = horizontalMargin;
         subtitleParams.rightMargin = horizontalMargin;
         subtitleView.setGravity(Gravity.CENTER_HORIZONTAL);
         contentLayout.addView(subtitleView, subtitleParams);
         titleHolder[0] = titleView;
         subtitleHolder[0] = subtitleView;
         // Held weakly, so the manager's references do not keep these views alive after the SDK
         // page goes away.
         FusionAuthManager.setTitleViewRef(this.manager, new WeakReference<>(titleView));
         FusionAuthManager.setSubtitleViewRef(this.manager, new WeakReference<>(subtitleView));
         LinearLayout phonePage = new LinearLayout(rootLayout.getContext());
         phonePage.setOrientation(LinearLayout.VERTICAL);
         phonePage.setPadding(0, FusionAuthManager.dpToPx(density, 24), 0, 0);
         contentLayout.addView(phonePage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
         phonePageHolder[0] = phonePage;
         FusionAuthManager.setPhonePageRef(this.manager, new WeakReference<>(phonePage));
         RelativeLayout inputBox = new RelativeLayout(rootLayout.getContext());
         GradientDrawable inputBoxBackground = new GradientDrawable();
         inputBoxBackground.setColor(Color.WHITE);
         inputBoxBackground.setCornerRadius(FusionAuthManager.dpToPxF(density, 20));
         inputBoxBackground.setStroke(FusionAuthManager.dpToPx(density, 1), Color.parseColor("#D6D6D6"));
         inputBox.setBackground(inputBoxBackground);
         inputBox.setPadding(FusionAuthManager.dpToPx(density, 16), FusionAuthManager.dpToPx(density, 5), FusionAuthManager.dpToPx(density, 16), FusionAuthManager.dpToPx(density, 5));
         LinearLayout.LayoutParams inputBoxParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         inputBoxParams.leftMargin = horizontalMargin;
         inputBoxParams.rightMargin = horizontalMargin;
         phonePage.addView(inputBox, inputBoxParams);
         TextView countryCode = new TextView(rootLayout.getContext());
         // Each generated id is set before a later sibling's RIGHT_OF rule refers to it.
         countryCode.setId(View.generateViewId());
         countryCode.setText("+86");
         countryCode.setTextColor(Color.parseColor("#353535"));
         countryCode.setTextSize(17.0F);
         RelativeLayout.LayoutParams countryCodeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         countryCodeParams.addRule(RelativeLayout.ALIGN_PARENT_START);
         countryCodeParams.addRule(RelativeLayout.CENTER_VERTICAL);
         inputBox.addView(countryCode, countryCodeParams);
         TextView arrow = new TextView(rootLayout.getContext());
         arrow.setId(View.generateViewId());
         arrow.setText("›");
         arrow.setTextColor(Color.parseColor("#353535"));
         arrow.setTextSize(16.0F);
         RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         // The chain is: country code, then arrow, then input. Each anchor
         // needs the generated id set before it is referenced.
         arrowParams.addRule(RelativeLayout.RIGHT_OF, countryCode.getId());
         arrowParams.leftMargin = FusionAuthManager.dpToPx(density, 8);
         arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
         inputBox.addView(arrow, arrowParams);
         EditText phoneInput = new EditText(rootLayout.getContext());
         phoneInput.setId(View.generateViewId());
         phoneInput.setHint("请输入手机号");
         phoneInput.setTextColor(Color.parseColor("#353535"));
         phoneInput.setHintTextColor(Color.parseColor("#999999"));
         phoneInput.setTextSize(17.0F);
         phoneInput.setBackground(null);
         // Phone input type brings up the numeric phone keypad.
         phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
         RelativeLayout.LayoutParams phoneInputParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         phoneInputParams.addRule(RelativeLayout.RIGHT_OF, arrow.getId());
         phoneInputParams.leftMargin = FusionAuthManager.dpToPx(density, 16);
         phoneInputParams.addRule(RelativeLayout.CENTER_VERTICAL);
         inputBox.addView(phoneInput, phoneInputParams);
         FusionAuthManager.setPhoneInputRef(this.manager, new WeakReference<>(phoneInput));
         // The phone input gets focus and the keyboard as soon as the page is built.
         FusionAuthManager.focusAndShowKeyboard(this.manager, phoneInput, rootLayout, activity);
         final TextView confirmBtn = new TextView(rootLayout.getContext());
         confirmBtn.setText("验证并登录");
         confirmBtn.setTextColor(Color.WHITE);
         confirmBtn.setTextSize(17.0F);
         confirmBtn.setGravity(Gravity.CENTER);
         GradientDrawable confirmBackground = new GradientDrawable();
         confirmBackground.setColor(Color.parseColor("#04B4A2"));
         confirmBackground.setCornerRadius(FusionAuthManager.dpToPxF(density, 72));
         confirmBtn.setBackground(confirmBackground);
         LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FusionAuthManager.dpToPx(density, 48));
         confirmParams.leftMargin = horizontalMargin;
         confirmParams.rightMargin = horizontalMargin;
         confirmParams.topMargin = FusionAuthManager.dpToPx(density, 24);
         phonePage.addView(confirmBtn, confirmParams);
         // Starts disabled and dimmed; the text watcher below is the only thing here that enables
         // it.
         confirmBtn.setEnabled(false);
         confirmBtn.setAlpha(0.6F);
         phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
               boolean hasInput;
               // Whitespace-only text counts as empty. Example: "  " trims to length 0, so the
               // button stays disabled at alpha 0.6.
               if (editable != null && editable.toString().trim().length() > 0) {
                  hasInput = true;
               } else {
                  hasInput = false;
               }

               confirmBtn.setEnabled(hasInput);
               float alpha;
               if (hasInput) {
                  alpha = 1.0F;
               } else {
                  alpha = 0.6F;
               }

               confirmBtn.setAlpha(alpha);
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
               // Fires whenever the text length lands on 1 or 11, not once per session. Typing 11
               // digits tracks activated on the first and completed on the eleventh; deleting back
               // down to one digit tracks activated again.
               if (sequence.length() == 1) {
                  UmamiTracker.getInstance().trackCustomEvent("screen/Login", "Tina Android 登录页", "an-home-oth_ph_login-phone_input-activated", null);
               } else if (sequence.length() == 11) {
                  UmamiTracker.getInstance().trackCustomEvent("screen/Login", "Tina Android 登录页", "an-home-oth_ph_login-phone_input-completed", null);
               }

            }
         });
         // Each run of this callback puts a new container in the manager, replacing the one from
         // any earlier run.
         FusionAuthManager.setCodeContainer(this.manager, new LinearLayout(rootLayout.getContext()));
         FusionAuthManager.getCodeContainer(this.manager).setOrientation(LinearLayout.VERTICAL);
         FusionAuthManager.getCodeContainer(this.manager).setPadding(0, FusionAuthManager.dpToPx(density, 48), 0, 0);
         // Hidden until the code page is shown; the back handler uses its visibility to choose
         // between returning to the phone page and closing.
         FusionAuthManager.getCodeContainer(this.manager).setVisibility(View.GONE);
         contentLayout.addView(FusionAuthManager.getCodeContainer(this.manager), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
         // The back handler now sees the container through its holder.
         codePageHolder[0] = FusionAuthManager.getCodeContainer(this.manager);
         FusionAuthManager.setCodePageRef(this.manager, new WeakReference<>(FusionAuthManager.getCodeContainer(this.manager)));
         // Registered after the code container exists, so the send handler's build step always has
         // a container to fill.
         confirmBtn.setOnClickListener(new VerifyCodeClickListener(this, phoneInput, verifyCodeView, density));
         FusionAuthManager.setConfirmButtonRef(this.manager, new WeakReference<>(confirmBtn));
      } catch (Throwable e) {
         Log.w("FusionAuthManager", "自定义短信登录界面失败", e);
      }
   }

   /**
    * Adjusts the SDK's upstream-SMS page in place. The agreement reminder moves below the send
    * button, the reminder text is capped at two lines, and the receive-number row gets a rounded,
    * outlined white background. Any failure is logged and the remaining tweaks are skipped.
    */
   @Override
   public void onSMSSendVerifyUICustomView(String code, String message, AlicomFusionUpSMSView upSmsView, String receiveNumber, String smsContent) {
      if (upSmsView != null) {
         try {
            View sendSmsView = upSmsView.getSendSmsTV();
            View remindLayout = upSmsView.getRemindRl();
            TextView smsRemindView = upSmsView.getSmsRemindTV();
            Context context = FusionAuthManager.getContext(this.manager);
            // Density falls back from the manager's context to the send button's resources, then
            // to 1.
            final float density;
            if (context != null) {
               density = context.getResources().getDisplayMetrics().density;
            } else if (sendSmsView != null) {
               density = sendSmsView.getResources().getDisplayMetrics().density;
            } else {
               density = 1.0F;
            }

            // Place the agreement reminder below the send button
            if (sendSmsView != null && remindLayout != null) {
               ViewGroup.LayoutParams layoutParams = remindLayout.getLayoutParams();
               if (layoutParams instanceof RelativeLayout.LayoutParams) {
                  RelativeLayout.LayoutParams remindParams = (RelativeLayout.LayoutParams)layoutParams;
                  // The layout params are changed only when they are
                  // RelativeLayout params; in every case the reminder is still brought to the
                  // front.
                  remindParams.addRule(RelativeLayout.BELOW, sendSmsView.getId());
                  // Rounds to the nearest pixel: density 3 gives (int)(36.5) = 36 px, and density
                  // 2.75 gives (int)(33.5) = 33 px.
                  remindParams.topMargin = (int)(12.0F * density + 0.5F);
                  remindLayout.setLayoutParams(remindParams);
               }

               // Bringing the reminder to the front keeps it above overlapping siblings in the
               // container's drawing order.
               remindLayout.bringToFront();
            }

            if (smsRemindView != null) {
               smsRemindView.setMaxLines(2);
            }

            View receiveNumberLayout = upSmsView.getReceiveSmsNumberRl();
            if (receiveNumberLayout != null) {
               int strokeColor = Color.parseColor("#DDDDDD");
               int fillColor = Color.parseColor("#FFFFFFFF");
               GradientDrawable background = new GradientDrawable();
               background.setColor(fillColor);
               background.setCornerRadius(8.0F * density);
               // The stroke rounds like the margin above, so density 3 gives a 3 px line; the
               // corner radius keeps its fractional value.
               background.setStroke((int)(1.0F * density + 0.5F), strokeColor);
               receiveNumberLayout.setBackground(background);
               // Padding is truncated, not rounded: density 2.75 gives 33 px horizontally and 22
               // px vertically.
               int horizontalPadding = (int)(density * 12.0F);
               int verticalPadding = (int)(8.0F * density);
               receiveNumberLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            }
         } catch (Throwable e) {
            Log.w("FusionAuthManager", "调整上行短信页协议提醒/输入框样式失败", e);
         }
      }

   }
}
