/*
 * Rewrites a hard-coded URL to point at the server named by the tina.server property, keeping
 * everything from the first slash after the host.
 */
package tina.chat;

/**
 * 远程地址设置：系统属性 tina.server（如 http://127.0.0.1:8080）存在时，把代码里写死的地址的协议、主机和端口换成它，路径不变；
 * ws/wss 跟随 http/https。未设置时原样返回。
 */
public final class ServerSetting {

    private ServerSetting() {
    }

    public static String url(String url) {
        String base = System.getProperty("tina.server");
        int schemeEnd = url == null ? -1 : url.indexOf("://");
        if (base == null || base.isEmpty() || schemeEnd < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', schemeEnd + 3);
        String path = pathStart < 0 ? "" : url.substring(pathStart);
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        if (url.startsWith("ws")) {
            base = base.replaceFirst("^http", "ws");
        }
        return base + path;
    }
}
