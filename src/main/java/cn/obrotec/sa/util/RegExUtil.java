package cn.obrotec.sa.util;

/**
 * Format checks of user input.
 */
public class RegExUtil {

    public static boolean isEmail(String s) {
        return s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isMobile(String s) {
        return s.matches("1\\d{10}");
    }

    /**
     * Any phone number: 7 to 12 digits.
     */
    public static boolean isSimplePhone(String s) {
        return s.matches("\\d{7,12}");
    }
}
