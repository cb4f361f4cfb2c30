package cn.obrotec.sa.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The emoji faces of comments: the text of each face, e.g. "[微笑]", and its drawable, read from the
 * asset file "emoji" with one "drawable_name,[text]" line per face.
 */
public class FaceConversionUtil {
    private static FaceConversionUtil instance;

    /** Face text to drawable id, in file order. */
    private final Map<String, Integer> emojiMap = new LinkedHashMap<String, Integer>();

    public static synchronized FaceConversionUtil getInstace() {
        if (instance == null) {
            instance = new FaceConversionUtil();
        }
        return instance;
    }

    /**
     * Loads the faces from the asset file.
     */
    public synchronized void getFileText(Context context) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("emoji"), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] parts = line.split(",");
                    if (parts.length == 2) {
                        emojiMap.put(parts[1], context.getResources().getIdentifier(parts[0], "drawable", context.getPackageName()));
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            XLog.e("表情文件读取失败：" + e.getMessage());
        }
    }
}
