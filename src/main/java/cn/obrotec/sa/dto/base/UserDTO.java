/*
 * Carries a user record with nested company and profile objects and turns it into the local User
 * entity through toUser, the only method here that does more than read or write a field. toUser
 * reads the profile first and uses the DTO's own name when there is no profile. It copies company
 * details when a company is present and stores roles as a JSON array string. The identifier can
 * arrive through set_id or setId, and getId decides which one the entity receives.
 */
package cn.obrotec.sa.dto.base;

import cn.obrotec.sa.dao.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.util.Date;

public class UserDTO {
	/**
	 * set_id fills both _id and id, while setId changes only id, so the two can differ after setId
	 * is called.
	 */
	private String _id;
	private String id;
	private String name;
	private CompanyDTO company;
	private ProfileDTO profile;
	private String[] roles;
	private String monitorLevel;
	private Date lastActionOn;
	private String openModule;
	private boolean useIpPhone;
	private String openId;

	public User toUser() {
		User user = new User();
		user.setId(this.getId());
		if (profile != null) {
			user.setPhone(profile.getPhone());
			user.setImage(profile.getImage());
			user.setName(profile.getName());
			user.setDuties(profile.getDuties());
			// Null sex and email become empty strings, while phone, image, name and duties are
			// copied as they are, nulls included.
			user.setSex(profile.getSex() == null ? "" : profile.getSex());
			if (profile.getBirthday() != null) {
				user.setBirthday(profile.getBirthday());
			}
			user.setEmail(profile.getEmail() == null ? "" : profile.getEmail());
			user.setBirthday(profile.getBirthday());
		} else {
			user.setName(this.getName());
		}
		if (company != null) {
			user.setCompanyId(company.get_id());
			user.setCompanyName(company.getName());
			user.setCompanyProvince(company.getProvince());
			user.setCompanyCity(company.getCity());
			user.setCompanyType(company.getCompanyType());
			user.setCompanyUserType(company.getUserType());
		}
		user.setMonitorLevel(monitorLevel);
		// Roles are written only when the array has elements: {"admin","sales"} is stored as the
		// string ["admin","sales"]. A null or empty array leaves roles unset on the entity.
		if (this.getRoles() != null && this.getRoles().length > 0) {
			JsonArray jsonArray = new JsonArray();
			JsonPrimitive j;
			for (String s : this.getRoles()) {
				j = new JsonPrimitive(s);
				jsonArray.add(j);
			}
			user.setRoles(jsonArray.toString());
		}
		if (this.getOpenId() != null) {
			user.setOpenid(this.getOpenId());
		}
		user.setUseIpPhone(this.isUseIpPhone());
		user.setOpenModule(this.getOpenModule());
		return user;
	}

	public boolean isUseIpPhone() {
		return useIpPhone;
	}

	public void setUseIpPhone(boolean useIpPhone) {
		this.useIpPhone = useIpPhone;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
		this.id = _id;
	}

	/**
	 * Prefers id and falls back to _id, so a DTO whose id was never set returns _id instead.
	 */
	public String getId() {
		return id == null ? _id : id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public CompanyDTO getCompany() {
		return company;
	}

	public void setCompany(CompanyDTO company) {
		this.company = company;
	}

	public ProfileDTO getProfile() {
		return profile;
	}

	public void setProfile(ProfileDTO profile) {
		this.profile = profile;
	}

	public String[] getRoles() {
		return roles;
	}

	public void setRoles(String[] roles) {
		this.roles = roles;
	}

	public String getMonitorLevel() {
		return monitorLevel;
	}

	public void setMonitorLevel(String monitorLevel) {
		this.monitorLevel = monitorLevel;
	}

	public Date getLastActionOn() {
		return lastActionOn;
	}

	public void setLastActionOn(Date lastActionOn) {
		this.lastActionOn = lastActionOn;
	}

	public String getOpenModule() {
		return openModule;
	}

	public void setOpenModule(String openModule) {
		this.openModule = openModule;
	}

}
