package cn.obrotec.sa.ui.view;

/**
 * A view that shows a picture check code.
 */
public interface CheckAction {

	/**
	 * The digits to show.
	 */
	void setCheckNum(int[] checkNum);

	/**
	 * Redraws the code with new noise.
	 */
	void invaliChenkNum();
}
