package cn.obrotec.sa.dto.lead;

import cn.obrotec.sa.util.ContactBookUtil;

/**
 * A phone book contact with the check mark it has in the import list.
 */
public class ContactItemAdv {
	private boolean isChecked;
	private ContactBookUtil.ContactItem contactItem;

	public ContactItemAdv(boolean isChecked, ContactBookUtil.ContactItem contactItem) {
		this.isChecked = isChecked;
		this.contactItem = contactItem;
	}

	public boolean getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public ContactBookUtil.ContactItem getContactItem() {
		return contactItem;
	}
}
