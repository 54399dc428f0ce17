/*
 * Stand-in for RichLinkPreview's MetaData (io.github.ponnamkarthik:richlinkpreview, not served):
 * what RichPreview read from a page. A value the page does not give is "".
 */
package io.github.ponnamkarthik.richlinkpreview;

public class MetaData {
    /**
     * The library's MetaData also has a media type and public setters; here only code in this
     * package sets these fields.
     */
    String url = "";
    String imageurl = "";
    String title = "";
    String description = "";
    String sitename = "";
    String favicon = "";

    public String getUrl() {
        return url;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSitename() {
        return sitename;
    }

    public String getFavicon() {
        return favicon;
    }
}
