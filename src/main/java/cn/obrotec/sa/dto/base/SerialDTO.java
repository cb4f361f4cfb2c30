package cn.obrotec.sa.dto.base;

import cn.obrotec.sa.dao.Serial;

/**
 * One car series with the name of its brand, converted into the local Serial entity.
 */
public class SerialDTO {
	private String id;
	private String name;
	private String brand;
	private String icon;

	public Serial toSerial() {
		Serial serial = new Serial();
		serial.setId(this.getId());
		serial.setName(this.getName());
		serial.setBrand(this.getBrand());
		serial.setIcon(this.getIcon());
		return serial;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getBrand() {
		return brand;
	}

	public String getIcon() {
		return icon;
	}
}
