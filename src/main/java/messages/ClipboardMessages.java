package messages;

/**
 * Texts shown when something was copied to the clipboard.
 */
public final class ClipboardMessages {

    public static final String copiedMessage = "Copied to clipboard";

    private ClipboardMessages() {
    }
}
