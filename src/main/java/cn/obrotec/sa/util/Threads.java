package cn.obrotec.sa.util;

import android.content.Context;
import android.provider.Telephony;

import java.util.Set;

/**
 * SMS conversation threads of the system message store.
 */
public class Threads {

    /**
     * The id of the conversation with these recipients, created when there is none.
     */
    public static long getOrCreateThreadId(Context context, Set<String> recipients) {
        return Telephony.Threads.getOrCreateThreadId(context, recipients);
    }
}
