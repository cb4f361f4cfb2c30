package cn.obrotec.sa.dto.store;

import java.util.List;

/**
 * The customers who booked one store campaign.
 */
public class BookDetailRecordPageDTO {
	private List<BookDetailRecordDTO> data;

	public List<BookDetailRecordDTO> getData() {
		return data;
	}
}
