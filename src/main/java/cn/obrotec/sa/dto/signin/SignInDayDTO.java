package cn.obrotec.sa.dto.signin;

import java.util.Date;

/**
 * A red packet opened by signing in: its slot on the sign-in board, the amount in yuan and when
 * it was opened.
 */
public class SignInDayDTO {
	private int position;
	private double amount;
	private Date signOn;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setSignOn(Date signOn) {
		this.signOn = signOn;
	}
}
