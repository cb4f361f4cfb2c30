package cn.obrotec.sa.dto.base;

import cn.obrotec.sa.dao.Brand;

/**
 * One car brand of the brand list, converted into the local Brand entity.
 */
public class BrandDTO {
	private String id;
	private String name;
	private String icon;

	public Brand toBrand() {
		Brand brand = new Brand();
		brand.setId(this.getId());
		brand.setName(this.getName());
		brand.setIcon(this.getIcon());
		return brand;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}
}
