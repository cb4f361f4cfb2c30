package cn.obrotec.sa.util;

import java.util.Random;

/**
 * Picture check code: four random digits and the check of what the user typed.
 */
public class CheckGetUtil {
    private static final Random RANDOM = new Random();

    public static int[] getCheckNum() {
        int[] nums = new int[4];
        for (int i = 0; i < nums.length; i++) {
            nums[i] = RANDOM.nextInt(10);
        }
        return nums;
    }

    /**
     * Whether the typed text is exactly the digits of the code.
     */
    public static boolean checkNum(String typed, int[] checkNum) {
        StringBuilder sb = new StringBuilder();
        for (int n : checkNum) {
            sb.append(n);
        }
        return sb.toString().equals(typed.trim());
    }
}
