/*
 * Produces JavaScript for a WebView that hooks play, canplay and pause on every video and audio
 * element and calls JSOUT.mediaAction with a 'true' or 'false' flag plus the link, title and site.
 * Hooks are installed once when the script runs and again on every document click, so elements
 * added later are covered after a click.
 */
package com.pelvevex.notification;

public class WebviewSetupNotification {
    // Builds a script that reports play/pause of the page's video and audio elements to the JSOUT bridge
    public static String detectMedia(String link, String title, String site) {
        // Values are inserted as-is between single quotes, so link a, title b and site c give
        // 'a','b','c'; none may contain a single quote or backslash, or the JavaScript string
        // breaks.
        String data = "\'" + link + "\',\'" + title + "\',\'" + site + "\'";
        // Handlers are assigned as onX properties, so rerunning mediaCheck replaces them rather
        // than stacking them; mediaElement keeps the last element that fired.
        return "var mediaElement;mediaCheck();" +
                "document.onclick = function(){" +
                "    mediaCheck();" +
                "};" +
                "function mediaCheck(){" +
                "    for(var i = 0; i < document.getElementsByTagName('video').length; i++){" +
                "        var media = document.getElementsByTagName('video')[i];" +
                "        media.onplay = function(){" +
                "            mediaElement = this;" +
                "            JSOUT.mediaAction('true'," + data + ");" +
                "        };" +
                "        media.oncanplay = function(){" +
                "            mediaElement = this;" +
                "            JSOUT.mediaAction('true'," + data + ");" +
                "        };" +
                "        media.onpause = function(){" +
                "            mediaElement = this;" +
                "            JSOUT.mediaAction('false'," + data + ");" +
                "        };" +
                "    }" +
                "    for(var i = 0; i < document.getElementsByTagName('audio').length; i++){" +
                "        var media = document.getElementsByTagName('audio')[i];" +
                "        media.oncanplay = function(){" +
                "            mediaElement = this;" +
                "            JSOUT.mediaAction('true'," + data + ");" +
                "        };" +
                "        media.onplay = function(){" +
                "            mediaElement = this;" +
                "            JSOUT.mediaAction('true'," + data + ");" +
                "        };" +
                "        media.onpause = function(){" +
                "            mediaElement = this;" +
                "            JSOUT.mediaAction('false'," + data + ");" +
                "        };" +
                "    }" +
                "}";
    }
}
