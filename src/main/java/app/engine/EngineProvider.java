package app.engine;

import compat.ModernImageEngine;

import device.SdkLevel;

/**
 * Holds global static instances of the task runner and the engine for direct use.
 * <p>
 * 管理全局静态实例，包括任务调度器和引擎，以便直接使用
 */
public abstract class EngineProvider {
	/**
	 * The global task scheduler instance, shared across the entire system.
	 * <p>
	 * 全局共享的任务调度器实例
	 */
	public static final TaskRunner taskRunner = new TaskRunner();

	/**
	 * Engine chosen by API level: the legacy one below 34.
	 * <p>
	 * 按 API 级别选择的引擎：低于 34 时使用旧版实现
	 */
	public static final ImageEngine imageEngine;

	static {
		// apiLevel may be null, and null selects ModernImageEngine. For example, 33 selects
		// LegacyImageEngine, while 34 or null selects ModernImageEngine.
		Integer apiLevel = SdkLevel.apiLevel;
		imageEngine = (apiLevel != null && apiLevel < 34) ? new LegacyImageEngine() : new ModernImageEngine();
	}
}
