/*
 * The generic $ methods infer the view type from the assignment, so callers need no cast. A wrong
 * type fails with a ClassCastException at the caller.
 */
package com.dorlavio.core.foxitpep.util;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

/** Small view helpers of the textbook screens. */
public class Helper {

    public static <T extends View> T $(Activity activity, int id) {
        return activity.findViewById(id);
    }

    public static <T extends View> T $(View view, int id) {
        return view.findViewById(id);
    }

    /** Shows text with its first boldLength characters (the label, e.g. "ISBN：") in bold. */
    public static void setTextBold(TextView view, String text, int boldLength) {
        SpannableString spannable = new SpannableString(text);
        // Math.min keeps the span inside the text when boldLength exceeds its length: 5 on "ISBN"
        // bolds 4 characters. A negative boldLength still throws.
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, Math.min(boldLength, text.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannable);
    }
}
