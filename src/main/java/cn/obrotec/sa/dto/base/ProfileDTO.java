package cn.obrotec.sa.dto.base;

import java.util.Date;

/**
 * The personal profile of a user, as carried inside UserDTO.
 */
public class ProfileDTO {
	private String phone;
	private String image;
	private String name;
	private String duties;
	private String sex;
	private Date birthday;
	private String email;

	public String getPhone() {
		return phone;
	}

	public String getImage() {
		return image;
	}

	public String getName() {
		return name;
	}

	public String getDuties() {
		return duties;
	}

	public String getSex() {
		return sex;
	}

	public Date getBirthday() {
		return birthday;
	}

	public String getEmail() {
		return email;
	}
}
