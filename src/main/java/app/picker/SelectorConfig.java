/*
 * Holds the settings and shared lists for one media selection screen as a single mutable object.
 * Most options are fixed at construction by field initializers or the constructor, while plain
 * fields such as selectionMode, columnCount, showCamera, isOriginal, showGrid, customTitle and the
 * engine and callback references can be reassigned later. Field initializers run in declaration
 * order before the constructor body, so isFullScreen reads selectionMode's initial value 1 and is
 * true; changing selectionMode afterwards leaves it unchanged. getSelectionList is the only
 * accessor and returns the live selection list.
 */
package app.picker;

import crop.CropInterceptor;

import loader.LoaderEngine;

import log.SdkLogger;

import media.CompressStartListener;

import media.ResultCallback;

import style.SelectorStyle;

import java.util.ArrayList;

import tina.chat.GlideEngine;

/**
 * Configuration for resource selection.
 * <p>
 * 资源选择配置
 */
public final class SelectorConfig {
    /**
     * The four list fields are final, so their references stay fixed while their contents change;
     * they are raw ArrayLists, so element types are not checked at compile time.
     */
    public final ArrayList selectionList = new ArrayList<>();
    public final ArrayList previewList = new ArrayList<>();
    public final ArrayList cutList = new ArrayList<>();
    public final ArrayList resultList = new ArrayList<>();
    public int selectionMode = 1;
    public int columnCount = 2;
    public SelectorStyle styleConfig = new SelectorStyle();
    public int maxSelectable = 9;
    public int minSelectable = 1;
    public LoaderEngine loaderEngine;
    public ResultCallback resultCallback;
    public CropInterceptor cropInterceptor;
    public GlideEngine imageEngine;
    public CompressStartListener uiConfig;
    public final int firstPage = 1;
    public final int defaultRequestCode = -2;
    public final int invalidRequestCode = -1;
    public final int maxDurationSeconds = 60;
    public final int maxVideoCount = 4;
    public boolean showCamera = true;
    public final boolean enablePreview = true;
    public final boolean enableCrop = true;
    public final boolean enableCompress = true;
    public boolean isOriginal = false;
    public final boolean enableGif;
    public final boolean enableSound;
    public final boolean enableRotate;
    public final String imageSuffix = ".jpeg";
    public final String videoSuffix = ".mp4";
    public final String imageMimeType = "image/jpeg";
    public final String videoMimeType = "video/mp4";
    public final String cameraPath = "";
    public final String storagePath = "";
    public final String cropPath = "";
    public final ArrayList albumList = new ArrayList<>();
    public final ArrayList folderList = new ArrayList<>();
    public final ArrayList extraList = new ArrayList<>();
    public final String filePrefix;
    public final String fileName;
    public final String cropFileName;
    public String customTitle = "";
    public final int compressQuality;
    public final boolean enableFilter;
    public final int maxFileSize;
    public final boolean enableCheck;
    public final boolean enableClick;
    public final boolean enableRecord;
    public final boolean supportsLandscape;
    public final int minFileSize;
    public boolean showGrid = true;
    public boolean isLoading;
    public final boolean enableZoom;
    /**
     * Full-screen unless the selection mode is 3.
     * <p>
     * 选择模式为 3 时不全屏
     */
    public final boolean isFullScreen = selectionMode != 3;
    public final boolean enableDrag;
    public final String themeName = "";
    public final boolean enablePreviewAll = true;
    public final String appLabel = "";
    public final boolean enableTitle = true;
    public final boolean enableDone = true;
    public final boolean enableBackPress = true;
    public final boolean enableSwipe = true;

    /**
     * Every blank final field, from enableGif through enableDrag, must be assigned exactly once
     * here, so a new blank final field needs an assignment in this constructor or the class will
     * not compile.
     */
    public SelectorConfig() {
        enableGif = true;
        enableSound = true;
        enableRotate = true;
        filePrefix = "";
        fileName = "";
        cropFileName = "";
        compressQuality = 60;
        enableFilter = true;
        maxFileSize = -1;
        enableCheck = true;
        enableClick = true;
        enableRecord = true;
        // Landscape support is the inverse of SdkLogger.isEnabled(), read once when the object is
        // built.
        supportsLandscape = !SdkLogger.isEnabled();
        minFileSize = -1;
        isLoading = false;
        enableZoom = true;
        enableDrag = true;
        new ArrayList<>();
    }

    /**
     * Holds this instance's lock only while reading the reference; the returned list is the field
     * itself, not a copy, so any later reads or writes on it happen outside the lock.
     */
    public final synchronized ArrayList getSelectionList() {
        return selectionList;
    }
}
