/*
 * Stand-in for RichLinkPreview's ResponseListener (io.github.ponnamkarthik:richlinkpreview, not
 * served). Both calls arrive on the main thread.
 */
package io.github.ponnamkarthik.richlinkpreview;

public interface ResponseListener {
    void onData(MetaData metaData);

    void onError(Exception e);
}
