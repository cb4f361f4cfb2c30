package cn.obrotec.sa.dto.signin;

/**
 * A sign-in news line: who (name, or phone when there is no name) and what they got.
 */
public class SignInLocalDTO {
	private String name;
	private String phone;
	private String message;

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getMessage() {
		return message;
	}
}
