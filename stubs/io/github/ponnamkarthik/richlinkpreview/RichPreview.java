/*
 * Stand-in for RichLinkPreview's RichPreview (io.github.ponnamkarthik:richlinkpreview, not served):
 * fetches a page with jsoup off the main thread and reads its title, description, image, site
 * name and favicon from the Open Graph / Twitter / HTML meta tags. The result (or the error) is
 * handed to the listener on the main thread.
 */
package io.github.ponnamkarthik.richlinkpreview;

import android.os.Handler;
import android.os.Looper;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.net.URL;

public class RichPreview {
    private static final int TIMEOUT_MS = 15000;
    private final ResponseListener responseListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RichPreview(ResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    public void getPreview(final String url) {
        new Thread(() -> {
            try {
                MetaData metaData = read(url);
                mainHandler.post(() -> responseListener.onData(metaData));
            } catch (Exception e) {
                mainHandler.post(() -> responseListener.onError(e));
            }
        }, "RichPreview").start();
    }

    private static MetaData read(String url) throws Exception {
        Connection.Response response = Jsoup.connect(url)
                .userAgent("Mozilla/5.0 (Linux; Android) RichPreview")
                .timeout(TIMEOUT_MS)
                .followRedirects(true)
                .execute();
        Document doc = response.parse();
        String pageUrl = response.url().toString();
        MetaData metaData = new MetaData();

        metaData.url = first(absMeta(doc, "og:url"), pageUrl);
        metaData.title = first(meta(doc, "og:title"), meta(doc, "twitter:title"), doc.title());
        metaData.description = first(meta(doc, "og:description"), meta(doc, "description"),
                meta(doc, "twitter:description"));
        metaData.imageurl = first(absMeta(doc, "og:image"), absMeta(doc, "og:image:url"),
                absMeta(doc, "twitter:image"), absLink(doc, "link[rel=image_src]"));
        URL page = new URL(pageUrl);
        metaData.sitename = first(meta(doc, "og:site_name"), page.getHost());
        metaData.favicon = first(absLink(doc, "link[rel~=(?i)^(shortcut )?icon$]"),
                absLink(doc, "link[rel=apple-touch-icon]"),
                new URL(page, "/favicon.ico").toString());
        return metaData;
    }

    /**
     * Content of the meta tag with this property or name, trimmed; "" if absent.
     */
    private static String meta(Document doc, String key) {
        Element element = doc.selectFirst("meta[property=" + key + "], meta[name=" + key + "]");
        return element == null ? "" : element.attr("content").trim();
    }

    /**
     * Like meta, resolved against the page address.
     */
    private static String absMeta(Document doc, String key) {
        Element element = doc.selectFirst("meta[property=" + key + "], meta[name=" + key + "]");
        return element == null || element.attr("content").trim().isEmpty() ? "" : element.absUrl("content");
    }

    private static String absLink(Document doc, String query) {
        Element element = doc.selectFirst(query);
        return element == null ? "" : element.absUrl("href");
    }

    private static String first(String... values) {
        for (String value : values) {
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return "";
    }
}
