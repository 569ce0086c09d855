/*
 * Runs a two-stage scrape of a search results page inside BrowserView and hands the caller one
 * text result. handleBaiduBaikeSearch polls the page on the main looper until result links appear,
 * then reads up to ten title/summary/link entries through injected JavaScript. If no entries are
 * read, or the links never appear, the caller gets the page's plain text and a null list.
 * Otherwise the first three links are each loaded in a throwaway WebView on the main thread. A
 * background thread waits on a CountDownLatch for those loads, then posts a combined report back
 * to the main thread.
 */
package tina.chat.browser;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 特殊URL处理器
 * 处理需要特殊操作的URL（如百度百科搜索页面）
 */
public class SpecialUrlHandler {

    private static final String TAG = "SpecialUrlHandler";
    
    /**
     * 特殊URL前缀列表，用于快速判断是否需要特殊处理
     */
    private static final String[] SPECIAL_URL_PREFIXES = {
        tina.chat.ServerSetting.url("https://wapbaike.baidu.com/search/none?word=")
    };
    
    /**
     * 搜索项数据类
     */
    public static class SearchItem {
        public String title;
        public String content;
        public String url;
        /**
         * Set only on the copies that loadItemDetail creates; entries parsed from the list keep it
         * null.
         */
        public String detailedContent; // 详细内容

        public SearchItem(String title, String content, String url) {
            this.title = title;
            this.content = content;
            this.url = url;
        }
    }

    /**
     * 回调接口，用于返回处理结果
     */
    public interface SpecialUrlCallback {
        /**
         * items is null on every plain-text path; it is the list of detailed copies only when a
         * full report is delivered.
         */
        void onResult(String text, List<SearchItem> items);
    }

    /** 提取搜索列表结果的回调接口 */
    public interface ExtractListCallback {
        void onResult(List<SearchItem> items);
    }

    /** 提取单个搜索项内容的回调接口 */
    public interface ItemContentCallback {
        void onResult(SearchItem item);
    }

    /**
     * 判断URL是否需要特殊处理
     * @param url 要检查的URL
     * @return true 如果需要特殊处理，false 如果应该按正常流程处理
     */
    public static boolean needsSpecialHandling(String url) {
        // A null URL is never special, so the caller takes the normal path.
        if (url == null) {
            return false;
        }

        // Matching is by prefix only, so any search term after the query marker still matches. The
        // prefixes are computed once, when the class loads.
        for (String prefix : SPECIAL_URL_PREFIXES) {
            if (url.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 特殊处理百度百科搜索页面
     * @param view 浏览器视图
     * @param url URL
     * @param callback 处理结果回调
     */
    public static void handleBaiduBaikeSearch(final BrowserView view, final String url, final SpecialUrlCallback callback) {
        Log.d(TAG, "开始处理百度百科搜索页面: " + url);

        // 轮询等待 <ul class="search-list"> 内容就绪，最多5秒，每轮200ms
        final Handler handler = new Handler(Looper.getMainLooper());
        // Attempts are numbered 0 to 24, with 200 ms between them, so the page gets about five
        // seconds before the fallback.
        final int maxRetries = 25; // 200ms * 25 = 5s

        // Polling starts at attempt 0. Each later attempt is scheduled through handler, so every
        // probe starts from the main looper.
        probeAndProcess(view, callback, handler, 0, maxRetries, url);
    }

    private static void probeAndProcess(final BrowserView view, final SpecialUrlCallback callback, final Handler handler,
                                        final int attempt, final int maxRetries, final String url) {
        // The script returns only a count of anchors under the result list. It is a cheap
        // readiness check before the heavier extraction script runs.
        view.executeJavaScript(
            "(function(){" +
            "var links=document.querySelectorAll('ul.search-list li a');" +
            "return links?links.length:0;})();",
            new BrowserView.JsResultCallback() {
                @Override
                public void onResult(String result) {
                    int count = 0;
                    try {
                        // A null, empty or non-numeric result leaves count at 0, and the page is
                        // treated as not ready yet.
                        count = Integer.parseInt(result != null ? result.trim() : "0");
                    } catch (Throwable ignore) {}
                    Log.d(TAG, "probe attempt=" + attempt + "/" + maxRetries + ", count=" + count + ", url=" + url);

                    if (count > 0) {
                        // 开始提取
                        extractSearchItemsAsync(view, new ExtractListCallback() {
                            @Override
                            public void onResult(List<SearchItem> finalItems) {
                                Log.d(TAG, "提取到 " + finalItems.size() + " 个搜索项");
                                // Page text is fetched after the list is parsed, so the fallback
                                // and the report both see the page as it is at that moment.
                                view.getPageText(new BrowserView.PageTextCallback() {
                                    @Override
                                    public void onResult(String pageText) {
                                        continueAfterItemsFound(finalItems, callback, view, pageText);
                                    }
                                });
                            }
                        });
                        return;
                    }

                    // 未出现则继续等待
                    if (attempt + 1 < maxRetries) {
                        // The next probe is scheduled with the attempt number plus one. For
                        // example, a failed attempt 3 schedules attempt 4, and attempt 24 falls to
                        // the else branch instead.
                        handler.postDelayed(() -> probeAndProcess(view, callback, handler, attempt + 1, maxRetries, url), 200);
                    } else {
                        // 超时仍未就绪，退回全文
                        view.getPageText(new BrowserView.PageTextCallback() {
                            @Override
                            public void onResult(String pageText) {
                                // The list never appeared within the retry budget, so the whole
                                // page text is delivered with no items.
                                deliverRawText(callback, pageText);
                            }
                        });
                    }
                }
            });
    }
    
    /**
     * 继续处理搜索列表项：如果 items 为空则直接回调原始文本，否则在新WebView中打开详情并合并结果
     */
    static void continueAfterItemsFound(final List<SearchItem> items,
                                                final SpecialUrlCallback callback,
                                                final BrowserView view,
                                                final String pageText) {
        // An empty list covers two cases: links that lacked a span or p, and failed parsing. Both
        // get the page text rather than an empty report.
        if (items.isEmpty()) {
            deliverFallbackText(callback, pageText);
        } else {
            openAndExtractItems(view, items, pageText, callback);
        }
    }
    
    /**
     * 异步提取搜索列表的详细信息
     */
    private static void extractSearchItemsAsync(BrowserView view, final ExtractListCallback callback) {
        // The script reads at most 10 links, and keeps a link only if it has an href, a span title
        // and a p summary, all non-empty after trimming. Each link is flattened to
        // "title|summary|href". readyState, location and the list's innerHTML length are returned
        // for logging only.
        final String jsCode = "(function() {" +
                "var items = [];" +
                "var list = document.querySelector('ul.search-list');" +
                "if (list) {" +
                "  var links = list.querySelectorAll('li > a');" +
                "  for (var i = 0; i < Math.min(links.length, 10); i++) {" +
                "    var link = links[i];" +
                "    var href = link.href;" +
                "    var span = link.querySelector('span');" +
                "    var p = link.querySelector('p');" +
                "    if (href && span && p) {" +
                "      var title = (span.textContent || span.innerText || '').trim();" +
                "      var content = (p.textContent || p.innerText || '').trim();" +
                "      if (title && content) {" +
                "        items.push(title + '|' + content + '|' + href);" +
                "      }" +
                "    }" +
                "  }" +
                "}" +
                "var rs=document.readyState;var lc=location.href;var ih=list?list.innerHTML.length:0;" +
                "return JSON.stringify({items:items,ready:rs,url:lc,inner:ih});" +
                "})();";

        try {
            view.executeJavaScript(jsCode, new BrowserView.JsResultCallback() {
                @Override
                public void onResult(String result) {
                    parseSearchItemsJson(callback, result);
                }
            });
        } catch (Throwable t) {
            // Only a synchronous failure from executeJavaScript is caught here. The empty list
            // then sends the caller down the page-text fallback.
            Log.e(TAG, "提取搜索列表项失败", t);
            callback.onResult(new ArrayList<SearchItem>());
        }
    }

    static void parseSearchItemsJson(final ExtractListCallback callback, String result) {
        try {
            Log.d(TAG, "extractSearchItems js len=" + (result != null ? result.length() : 0) +
                    ", preview=" + (result != null ? result.substring(0, Math.min(200, result.length())) : ""));
            final List<SearchItem> items = new ArrayList<>();
            if (result != null && !result.isEmpty()) {
                // Any non-object or malformed result throws into the catch below, which reports an
                // empty list.
                JSONObject obj = new JSONObject(result);
                Log.d(TAG, "readyState=" + obj.optString("ready") + ", pageUrl=" + obj.optString("url") + ", searchList.innerHTML.length=" + obj.optInt("inner", -1));
                JSONArray arr = obj.optJSONArray("items");
                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        String s = arr.optString(i, "");
                        if (s.contains("|")) {
                            String[] parts = s.split("\\|", 3);
                            // Entries with fewer than three fields are dropped silently.
                            if (parts.length >= 3) {
                                items.add(new SearchItem(parts[0], parts[1], parts[2]));
                            }
                        }
                    }
                }
            }
            callback.onResult(items);
        } catch (Throwable t) {
            Log.e(TAG, "解析搜索列表JS结果失败", t);
            callback.onResult(new ArrayList<SearchItem>());
        }
    }

    /**
     * Both plain-text paths pass a null item list, which tells the caller that no structured
     * results exist.
     */
    static void deliverRawText(SpecialUrlCallback callback, String pageText) { callback.onResult(pageText, null); }

    static void deliverFallbackText(SpecialUrlCallback callback, String pageText) { callback.onResult(pageText, null); }

    static void deliverWithoutItems(SpecialUrlCallback callback, String pageText) { deliverRawText(callback, pageText); }
    
    /**
     * 在新WebView中打开搜索项目链接并提取内容
     */
    private static void openAndExtractItems(final BrowserView originalView,
                                           final List<SearchItem> items,
                                           final String originalPageText,
                                           final SpecialUrlCallback callback) {
        // 限制只处理前3个项目
        final int maxItems = Math.min(3, items.size());
        // This is a view over the first three entries, not a copy. The report still lists every
        // entry, but detail is fetched only for these.
        final List<SearchItem> itemsToProcess = items.subList(0, maxItems);
        
        final List<SearchItem> processedItems = new ArrayList<>();
        // The count equals the number of items fetched, and each fetch's done flag lets it report
        // at most once. Each item therefore counts the latch down exactly once.
        final CountDownLatch latch = new CountDownLatch(maxItems);
        
        for (SearchItem item : itemsToProcess) {
            extractItemContent(originalView, item, new ItemContentCallback() {
                @Override
                public void onResult(SearchItem processedItem) {
                    // Callbacks arrive on the main thread, while the waiter thread later reads
                    // this list. The latch release makes the writes visible to it.
                    synchronized (processedItems) {
                        processedItems.add(processedItem);
                    }
                    latch.countDown();
                }
            });
        }
        
        // 在后台线程等待所有项目处理完成
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // The wait must stay off the main thread. The detail loads themselves run on the main
        // looper, so blocking it would stall every load until the latch timed out.
        new Thread(new Runnable() {
            @Override
            public void run() {
                awaitAndBuildReport(latch, items, processedItems, mainHandler, callback, originalPageText);
            }
        }).start();
    }
    static void fetchItemContentOnMain(final BrowserView originalView,
                                               final SearchItem item,
                                               final ItemContentCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // These are single-element arrays so the anonymous classes in loadItemDetail can share and
        // change the flag and the timeout reference. All of them run on the main thread.
        final boolean[] done = {false};
        final Runnable[] timeoutRef = new Runnable[1];
        // 在主线程创建仅用于采样的 WebView，并设置页面加载完成回调
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // WebView must be created and used on the main thread, so the whole load is posted
                // there even when the caller runs on a worker thread.
                loadItemDetail(done, originalView, timeoutRef, mainHandler, item, callback);
            }
        });
    }
    static void awaitAndBuildReport(CountDownLatch latch, List<SearchItem> items, List<SearchItem> detailedItems, Handler mainHandler, SpecialUrlCallback callback, String originalPageText) {
        try {
            // Ten seconds leaves room after each load's own eight-second timeout. Normally every
            // item reports, even if only with a timeout message.
            boolean completed = latch.await(10, TimeUnit.SECONDS);
            
            if (completed) {
                // 构建报告
                StringBuilder builder = new StringBuilder();
                builder.append("=== 百度百科搜索结果 ===\n\n");
                
                builder.append("搜索列表:\n");
                // The list section covers every parsed entry, up to 10, in page order.
                for (int i = 0; i < items.size(); i++) {
                    SearchItem item = items.get(i);
                    builder.append((i + 1)).append(". ").append(item.title).append("\n");
                    builder.append("   链接: ").append(item.url).append("\n");
                    builder.append("   摘要: ").append(item.content).append("\n\n");
                }
                
                if (!detailedItems.isEmpty()) {
                    builder.append("\n=== 详细内容 ===\n\n");
                    // Detailed entries appear in completion order, not list order. There are at
                    // most three of them.
                    for (SearchItem detailedItem : detailedItems) {
                        builder.append("## ").append(detailedItem.title).append("\n");
                        builder.append("链接: ").append(detailedItem.url).append("\n\n");
                        builder.append(detailedItem.detailedContent).append("\n\n");
                        builder.append("---\n\n");
                    }
                }
                
                // 在主线程中回调
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The report goes to the caller on the main thread, together with the
                        // detailed copies.
                        deliverDetailedReport(callback, builder, detailedItems);
                    }
                });
                
            } else {
                // 超时，返回原始内容
                Log.w(TAG, "内容提取超时，返回原始内容");
                // If the latch times out, any partial details are dropped and the caller gets the
                // page text captured earlier.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliverFallbackText(callback, originalPageText);
                    }
                });
            }
            
        } catch (InterruptedException e) {
            Log.e(TAG, "等待内容提取被中断", e);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Interruption is handled like a timeout: the page text is delivered on the
                    // main thread.
                    deliverFallbackText(callback, originalPageText);
                }
            });
        }
    }

    static void deliverDetailedReport(SpecialUrlCallback callback, StringBuilder builder, List<SearchItem> detailedItems) { callback.onResult(builder.toString(), detailedItems); }
    /**
     * Loads one item's link in a temporary WebView and reports exactly one processed copy. Page
     * finish, load error, the eight-second timeout and an exception from loadUrl all race to
     * report. Whichever first sets done[0] wins, cancels the timeout and destroys the WebView.
     */
    static void loadItemDetail(final boolean[] done, final BrowserView originalView, final Runnable[] timeoutRef, final Handler mainHandler, final SearchItem item, final ItemContentCallback callback) {
        // If the timeout already fired before this posted task ran, nothing is created.
        if (done[0]) return;
        final WebView tempWebView = new WebView(originalView.getContext());
        WebSettings settings = tempWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        tempWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire more than once, for example after redirects. Once a
                // result is reported, later calls are ignored.
                if (done[0]) return;
                final WebView wv = tempWebView;
                // The script takes body text, or failing that document-element text, and returns a
                // fixed message when both are empty. A script error is returned as text rather
                // than thrown, so the callback still gets a value.
                final String js = "(function(){try{let t='';if(document.body){t=document.body.innerText||document.body.textContent||'';}if(!t&&document.documentElement){t=document.documentElement.innerText||document.documentElement.textContent||'';}return t||'页面内容获取失败';}catch(e){return 'JS执行错误:'+e.message;}})();";
                wv.evaluateJavascript(js, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // A late evaluation result after a timeout or error only destroys the
                        // view. The destroy call is wrapped in try because the winner may already
                        // have destroyed it.
                        if (done[0]) { try{wv.destroy();}catch(Throwable ignore){} return; }
                        done[0] = true;
                        if (timeoutRef[0] != null) mainHandler.removeCallbacks(timeoutRef[0]);
                         String extracted = value;
                         // evaluateJavascript returns the string JSON-encoded. Wrapping it in
                         // brackets and parsing it as a JSON array decodes the escapes: for
                         // example, "\"a\\nb\"" becomes a, a newline, then b. If decoding fails,
                         // the quoted form is kept.
                         if (extracted != null && extracted.length() >= 2 && extracted.startsWith("\"") && extracted.endsWith("\"")) {
                             try { extracted = new JSONArray("[" + extracted + "]").getString(0); } catch (Exception ignore) {}
                         }
                         // A fresh copy is reported, so the list entry itself never gains
                         // detailedContent.
                         SearchItem processedItem = new SearchItem(item.title, item.content, item.url);
                         processedItem.detailedContent = extracted != null ? extracted : "无法获取详细内容";
                        try { callback.onResult(processedItem); } catch (Throwable ignore) {}
                        try { wv.destroy(); } catch (Throwable ignore) {}
                    }
                });
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error reports its description as the detail and ends the race.
                if (done[0]) return;
                done[0] = true;
                if (timeoutRef[0] != null) mainHandler.removeCallbacks(timeoutRef[0]);
                SearchItem processedItem = new SearchItem(item.title, item.content, item.url);
                processedItem.detailedContent = "加载失败: " + description;
                try { callback.onResult(processedItem); } catch (Throwable ignore) {}
                try { tempWebView.destroy(); } catch (Throwable ignore) {}
            }
        });
        // 超时保护
        timeoutRef[0] = new Runnable() {
            @Override
            public void run() {
                // The timeout reports a fixed message. It does not remove itself, since it has
                // already run.
                if (done[0]) return;
                done[0] = true;
                SearchItem processedItem = new SearchItem(item.title, item.content, item.url);
                processedItem.detailedContent = "加载超时";
                try { callback.onResult(processedItem); } catch (Throwable ignore) {}
                try { tempWebView.destroy(); } catch (Throwable ignore) {}
            }
        };
        // This timer starts before loadUrl, so slow redirects count toward the eight seconds.
        mainHandler.postDelayed(timeoutRef[0], 8000);
        // 规范化URL
        String targetUrl = item.url;
        if (targetUrl != null) {
            if (targetUrl.startsWith("//")) targetUrl = "https:" + targetUrl;
            else if (targetUrl.startsWith("/")) {
                // A root-relative path is resolved against the value ServerSetting.url returns. If
                // resolution fails, the path is loaded unchanged.
                try { targetUrl = new URI(tina.chat.ServerSetting.url("https://baike.baidu.com")).resolve(targetUrl).toString(); } catch (Throwable ignore) {}
            }
        }
        Log.d(TAG, "detail load targetUrl=" + targetUrl);
        try {
            tempWebView.loadUrl(targetUrl);
        } catch (Throwable t) {
            // A synchronous load failure is reported as an error, unless another path already won
            // the race.
            if (!done[0]) {
                done[0] = true;
                if (timeoutRef[0] != null) mainHandler.removeCallbacks(timeoutRef[0]);
                SearchItem processedItem = new SearchItem(item.title, item.content, item.url);
                processedItem.detailedContent = "加载失败: " + (t.getMessage());
                try { callback.onResult(processedItem); } catch (Throwable ignore) {}
                try { tempWebView.destroy(); } catch (Throwable ignore) {}
            }
        }
    }
    private static void extractItemContent(BrowserView view, SearchItem item, ItemContentCallback callback) {
        // The new thread only calls fetchItemContentOnMain, which posts the work to the main
        // looper, so the thread ends almost at once.
        new Thread(() -> fetchItemContentOnMain(view, item, callback)).start();
    }
}
