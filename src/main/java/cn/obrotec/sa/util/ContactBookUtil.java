package cn.obrotec.sa.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone's address book.
 */
public class ContactBookUtil {

    /**
     * One entry per phone number, with the number cleaned by StringUtil.phoneNumber.
     */
    public static List<ContactItem> getList(Context context) {
        List<ContactItem> items = new ArrayList<ContactItem>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        if (cursor == null) {
            return items;
        }
        try {
            while (cursor.moveToNext()) {
                String number = cursor.getString(1);
                items.add(new ContactItem(cursor.getString(0), number == null ? null : StringUtil.phoneNumber(number)));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    public static class ContactItem {
        private final String name;
        private final String phone;

        public ContactItem(String name, String phone) {
            this.name = name;
            this.phone = phone;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }
    }
}
