/*
 * Exposes a Capacitor plugin named MultiWebView that owns one MultiWebViewContainer laid over the
 * activity's content view. load() records the plugin in a static field and queues container
 * creation on the UI thread. The JavaScript-callable methods initView, updatePosition and
 * destroyView each hop to the UI thread to show, move or hide that container, and handleOnDestroy
 * detaches it and cleans it up. updatePosition rejects until the posted creation has run, because
 * the container field is still null before then.
 */
package tina.chat;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import tina.chat.browser.MultiWebViewContainer;

@CapacitorPlugin(name = "MultiWebView")
public class MultiWebViewPlugin extends Plugin {

  private static final String TAG = "MultiWebViewPlugin";

  // ✅ 添加实例变量，用于外部访问容器
  private MultiWebViewContainer container;
  /**
   * Set in load(), so getContainer lets code outside the plugin reach the most recently loaded
   * plugin's container without holding a plugin reference.
   */
  private static MultiWebViewPlugin instance;

  /**
   * ✅ 获取当前实例的容器
   */
  public static MultiWebViewContainer getContainer() {
    if (instance != null) {
      return instance.container;
    }
    return null;
  }

  // =============================================================
  // 初始化容器 - 在插件加载时调用
  // =============================================================
  public void init() {
    Log.d(TAG, "[initView] 方法被调用");
    try {
      // Views must be created on the UI thread; this catch only covers failure to post the task,
      // since errors inside runInitView are caught there.
      getActivity().runOnUiThread(() -> runInitView());
    } catch (Exception e) {
      Log.e(TAG, "参数解析失败", e);
    }
  }

  private void runInitView() {
    try {
      // 如果已存在旧容器，先清理
      if (container != null) {
        // A repeated load would otherwise leave the old container attached to the root with its
        // resources still held, so it is detached before cleanup.
        removeContainerFromRoot();
        container.cleanup();
        container = null;
      }

      // 创建容器（使用默认尺寸，稍后会被调整）
      container = new MultiWebViewContainer(getActivity());

      // 设置初始尺寸（占位，实际尺寸由外部计算后传入）
      container.updatePosition(0, 0, 1080, 300);
      // Stays hidden until initView calls showContainer, so the placeholder 1080 by 300 box at 0,0
      // is not displayed on its own.
      container.setVisibility(View.GONE);

      // 添加到 Activity 根视图
      ViewGroup root = getActivity().findViewById(android.R.id.content);
      root.addView(container);

      Log.i(TAG, "✅ 容器初始化完成");
    } catch (Exception e) {
      Log.e(TAG, "初始化容器失败", e);
    }
  }

  // =============================================================
  // 显示容器
  // =============================================================
  @PluginMethod
  public void initView(PluginCall call) {
    Log.d(TAG, "[initView] 方法被调用");
    getActivity().runOnUiThread(() -> runInitView(call));
  }

  private void runInitView(PluginCall call) {
    try {
      // With no container the call still resolves, so JavaScript gets success even though nothing
      // is shown.
      if (container != null) {
        // 尝试应用最后记录的位置
        boolean restored = container.applyLastPosition();
        if (restored) {
          Log.d(TAG, "✅ 已应用最后记录的容器位置");
        } else {
          Log.d(TAG, "没有最后位置信息，保持当前设置");
        }

        // 显示容器
        container.showContainer();
      }

      call.resolve();
    } catch (Exception e) {
      Log.e(TAG, "initView", e);
      call.reject("initView: " + e.getMessage());
    }
  }

  // =============================================================
  // 更新容器位置
  // =============================================================
  @PluginMethod
  public void updatePosition(PluginCall call) {
    Log.d(TAG, "[updatePosition] 方法被调用");

    try {
      // Missing keys fall back to defaults, so a call with only {x: 20} moves the box to (20, 0)
      // with a 100 by 100 size.
      float x = call.getFloat("x", 0f);
      float y = call.getFloat("y", 0f);
      float width = call.getFloat("width", 100f);
      float height = call.getFloat("height", 100f);

      Log.d(TAG, "参数: x=" + x + ", y=" + y + ", width=" + width + ", height=" + height);

      getActivity().runOnUiThread(() -> runUpdatePosition(call, x, y, width, height));
    } catch (Exception e) {
      Log.e(TAG, "参数解析失败", e);
      call.reject("参数解析失败: " + e.getMessage());
    }
  }

  private void runUpdatePosition(PluginCall call, float x, float y, float width, float height) {
    try {
      if (container == null) {
        call.reject("容器未初始化，请先调用 initView");
        return;
      }

      container.updatePosition(x, y, width, height);
      Log.d(TAG, "✅ 容器位置已更新");
      call.resolve();
    } catch (Exception e) {
      Log.e(TAG, "更新位置失败", e);
      call.reject("更新位置失败: " + e.getMessage());
    }
  }

  // =============================================================
  // 销毁容器（只隐藏容器，不从视图树中移除）
  // =============================================================
  @PluginMethod
  public void destroyView(PluginCall call) {
    Log.d(TAG, "[destroyView] 方法被调用");
    getActivity().runOnUiThread(() -> runDestroyView(call));
  }

  private void runDestroyView(PluginCall call) {
    try {
      // Hiding keeps the container in the view tree with its state, so a later initView can show
      // it again; only handleOnDestroy tears it down.
      if (container != null) {
        // 隐藏容器
        container.hideContainer();
      }

      call.resolve();
    } catch (Exception e) {
      Log.e(TAG, "销毁容器失败", e);
      call.reject("销毁容器失败: " + e.getMessage());
    }
  }

  // =============================================================
  // 移除容器（从视图树中移除）
  // =============================================================
  private void removeContainerFromRoot() {
    if (container != null && container.getParent() != null) {
      ((ViewGroup) container.getParent()).removeView(container);
    }
  }

  /**
   * Package-level entry points that forward to the private bodies without posting to the UI
   * thread, so callers must already be on it.
   */
  static void runInit(MultiWebViewPlugin plugin) {
    plugin.runInitView();
  }

  static void runInitView(MultiWebViewPlugin plugin, PluginCall call) {
    plugin.runInitView(call);
  }

  static void runDestroyView(MultiWebViewPlugin plugin, PluginCall call) {
    plugin.runDestroyView(call);
  }

  @Override
  public void load() {
    super.load();
    instance = this;
    Log.d(TAG, "✅ MultiWebViewPlugin 加载完成");
    // init runs after instance is set, so getContainer returns null until the posted creation has
    // run.
    init();
  }

  @Override
  public void handleOnDestroy() {
    super.handleOnDestroy();
    // Same teardown order as runInitView: detach, clean up, then drop the reference so later
    // plugin calls see no container.
    if (container != null) {
      removeContainerFromRoot();
      container.cleanup();
      container = null;
      Log.d(TAG, "✅ MultiWebViewPlugin 资源已清理");
    }
  }

}
