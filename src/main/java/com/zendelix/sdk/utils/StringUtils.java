package com.zendelix.sdk.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.regex.Pattern;

import content.ContextHelper;

import messages.ClipboardMessages;

/**
 * Helper class for commonly used String operations.
 */
public class StringUtils {

    /**
     * Copies a string to the clipboard and shows a message.
     *
     * @param context The context to use for showing a toast.
     * @param string  The string to be copied.
     */
    public static void copyToClipboardAndShowToast(@NonNull Context context, @NonNull String string) {
        ClipboardManager clipboardManager = ContextHelper.getSystemService(context, ClipboardManager.class);
        // Without a clipboard service nothing is copied and no toast is shown.
        if (clipboardManager == null) {
            // no clipboard manager available
            return;
        }
        // "text" is only the clip's label; the copied content is the string.
        ClipData clip = ClipData.newPlainText("text", string);
        clipboardManager.setPrimaryClip(clip);

        Toast.makeText(context, ClipboardMessages.copiedMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces a pattern in a string.
     *
     * @param input               The input string in which the pattern should be replaced.
     * @param pattern             The regular expression to be replaced.
     * @param replacement         The replacement string.
     * @param caseInsensitive     Whether the match should be case-insensitive.
     * @param useLineSeparators   Whether ^ and $ should match at line boundaries instead of only at the ends of the input.
     * @return A new string that contains the input where all matches of the pattern have been replaced with the replacement.
     */
    @NonNull
    public static String replacingPattern(@NonNull String input,
                                          @NonNull String pattern,
                                          @NonNull String replacement,
                                          boolean caseInsensitive,
                                          boolean useLineSeparators) {
        int flags = 0;
        // Example: with both flags true, flags is CASE_INSENSITIVE | MULTILINE, so "^a" also
        // matches a line starting with "A".
        if (caseInsensitive) flags |= Pattern.CASE_INSENSITIVE;
        if (useLineSeparators) flags |= Pattern.MULTILINE;

        // The pattern is compiled on every call, and an invalid one throws PatternSyntaxException.
        // In the replacement "$" and "\" have special meaning: pattern "(a)" with replacement
        // "$1$1" turns "cat" into "caat".
        return Pattern.compile(pattern, flags)
                .matcher(input)
                .replaceAll(replacement);
    }


    /**
     * True when the string holds more than white space.
     */
    public static boolean hasText(@Nullable String string) {
        return string != null && !string.trim().isEmpty();
    }
}
