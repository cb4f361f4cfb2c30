package cn.obrotec.sa.dto.signin;

import java.util.List;

/**
 * The user's daily sign-in state: status "122001" means not signed in today. It carries the
 * red packets already opened, the wallet account, and sign-in news of colleagues (local) and of
 * other dealers (other).
 */
public class SignInDTO {
	private String status;
	private Integer cumulativeDay;
	private Boolean isDouble;
	private Integer keepDay;
	private Double account;
	private List<SignInDayDTO> signIn;
	private List<SignInLocalDTO> local;
	private List<SignInLocalDTO> other;

	public String getStatus() {
		return status;
	}

	public Integer getCumulativeDay() {
		return cumulativeDay;
	}

	public Boolean getIsDouble() {
		return isDouble;
	}

	public Integer getKeepDay() {
		return keepDay;
	}

	public Double getAccount() {
		return account;
	}

	public List<SignInDayDTO> getSignIn() {
		return signIn;
	}

	public List<SignInLocalDTO> getLocal() {
		return local;
	}

	public List<SignInLocalDTO> getOther() {
		return other;
	}
}
