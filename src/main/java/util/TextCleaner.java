package util;

public class TextCleaner {

    // tidies stream metadata: never null, trimmed, single spaces
    public static String clean(String text) {
        return text == null ? "" : text.replaceAll("\\s+", " ").trim();
    }
}
