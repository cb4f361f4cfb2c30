package cn.obrotec.sa.dto.base;

import java.util.List;

/**
 * One place of the province, city and district tree: a province holds its cities as children,
 * a city its districts.
 */
public class CitiesDTO {
	private String value;
	private List<CitiesDTO> child;

	public String getValue() {
		return value;
	}

	public List<CitiesDTO> getChild() {
		return child;
	}
}
