package cn.obrotec.sa.dto.support;

import java.util.List;

/**
 * The user's red packet wallet in fen: what is left (account), paid out (pay) and received in
 * all (total), with one page of its income or payout lines.
 */
public class LuckMoneyDTO {
	private int account;
	private int pay;
	private int total;
	private List<LuckMoneyDetailDTO> data;

	public int getAccount() {
		return account;
	}

	public int getPay() {
		return pay;
	}

	public int getTotal() {
		return total;
	}

	public List<LuckMoneyDetailDTO> getData() {
		return data;
	}
}
