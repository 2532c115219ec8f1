/*
 * A single static method; null input returns null.
 */
package com.topstcn.core.utils;

/**
 * The maker's core library: HTML text helpers.
 */
public class HTMLUtil {

    /** The text with its HTML tags removed (entities stay for Html.fromHtml). */
    public static String filterHtml(String html) {
        if (html == null) return null;
        // (?s) lets the dot cross line breaks, so whole script and style blocks are removed before
        // the other tags are stripped.
        return html.replaceAll("(?s)<script.*?</script>", "").replaceAll("(?s)<style.*?</style>", "")
                .replaceAll("<[^>]*>", "").trim();
    }
}
