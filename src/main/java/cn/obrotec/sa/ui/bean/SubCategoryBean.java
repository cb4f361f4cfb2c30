package cn.obrotec.sa.ui.bean;

/**
 * One sub reason row of the lose reason picker: its index into the reason arrays, its name and
 * its description.
 */
public class SubCategoryBean {
	private int mSubCategoryId;
	private String mSubCategoryGoodname;
	private String mSubCategoryDeatil;

	public SubCategoryBean(int mSubCategoryId, String mSubCategoryGoodname, String mSubCategoryDeatil) {
		this.mSubCategoryId = mSubCategoryId;
		this.mSubCategoryGoodname = mSubCategoryGoodname;
		this.mSubCategoryDeatil = mSubCategoryDeatil;
	}

	public String getmSubCategoryGoodname() {
		return mSubCategoryGoodname;
	}

	public String getmSubCategoryDeatil() {
		return mSubCategoryDeatil;
	}
}
