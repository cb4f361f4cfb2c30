package cn.obrotec.sa.util;

import android.icu.text.Transliterator;

/**
 * String checks, phone clean-up, padding and pinyin initials.
 */
public class StringUtil {
    private static Transliterator hanLatin;

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isNotBlank(String s) {
        return s != null && s.trim().length() > 0;
    }

    /**
     * A price being typed: digits with at most two decimals; empty passes.
     */
    public static boolean isPrice(String s) {
        return s.matches("\\d*(\\.\\d{0,2})?");
    }

    /**
     * Like isPrice, with at most six whole digits.
     */
    public static boolean isPriceSix(String s) {
        return s.matches("\\d{0,6}(\\.\\d{0,2})?");
    }

    /**
     * Drops spaces, punctuation and other symbols; keeps letters, digits and Chinese characters.
     */
    public static String stringFilter(String s) {
        return s.replaceAll("[^0-9a-zA-Z\\u4e00-\\u9fa5]", "");
    }

    /**
     * Keeps the parts of a number as MongoDB writes it, e.g. "[3.0" gives "3.0".
     */
    public static String stringMongoDbDoubleFilter(String s) {
        return s.replaceAll("[^0-9.\\-]", "");
    }

    /**
     * Digits only, without a leading 86 / 0086 country code before a mobile number.
     */
    public static String phoneNumber(String phone) {
        String p = phone.replaceAll("[^0-9]", "");
        return p.replaceFirst("^(0086|86)(1\\d{10})$", "$2");
    }

    /**
     * A copy of the array with s added at the end.
     */
    public static String[] insert(String[] array, String s) {
        String[] result = new String[array.length + 1];
        System.arraycopy(array, 0, result, 0, array.length);
        result[array.length] = s;
        return result;
    }

    /**
     * Pads s with fill up to length characters, in front when isLeft, else behind; null pads "".
     */
    public static String stringFill(String s, int length, String fill, boolean isLeft) {
        s = s == null ? "" : s;
        return pad(s, length - s.length(), fill, isLeft);
    }

    /**
     * Like stringFill, but counts a Chinese or other wide character as two.
     */
    public static String stringFill2(String s, int length, String fill, boolean isLeft) {
        int width = 0;
        for (int i = 0; i < s.length(); i++) {
            width += s.charAt(i) > 0xFF ? 2 : 1;
        }
        return pad(s, length - width, fill, isLeft);
    }

    private static String pad(String s, int count, String fill, boolean isLeft) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(fill);
        }
        return isLeft ? sb + s : s + sb;
    }

    /**
     * Upper-case initials of each character, e.g. "张三" gives "ZS"; a character without a letter
     * gives "#".
     */
    public static String getFirstPinYin(String s) {
        return initials(s, false);
    }

    /**
     * Like getFirstPinYin, but digits stay as they are.
     */
    public static String getFirstPinYinOrNumber(String s) {
        return initials(s, true);
    }

    private static synchronized String initials(String s, boolean keepDigits) {
        if (hanLatin == null) {
            hanLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (keepDigits && c >= '0' && c <= '9') {
                sb.append(c);
                continue;
            }
            String latin = hanLatin.transliterate(String.valueOf(c)).trim();
            char first = latin.isEmpty() ? '#' : Character.toUpperCase(latin.charAt(0));
            sb.append(first >= 'A' && first <= 'Z' ? first : '#');
        }
        return sb.toString();
    }
}
