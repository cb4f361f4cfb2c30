/*
 * Builds a stage chooser: add inflates a container holding a RadioGroup, creates one RadioButton
 * per string with ids 1 to n and a drawable chosen by position, checks the button whose text
 * equals phase, and from then on forwards check changes to the registered OnClickCategoryListener.
 * The listener goes onto the group only after that first check, so the preselection is never
 * reported.
 */
package cn.obrotec.sa.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.myphone.R;

import java.util.List;

public class HistoryStageView extends LinearLayout implements RadioGroup.OnCheckedChangeListener {

    private OnClickCategoryListener mListener;

    private LayoutInflater inflater;

    private RadioGroup radioGroup;

    private List<String> list;
    /**
     * Stays 0, an id none of the new buttons carries, when no string equals phase, so then no
     * stage starts checked.
     */
    private int phaseId;

    public HistoryStageView(Context context) {
        this(context, null);
    }

    public HistoryStageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflater = LayoutInflater.from(context);
    }

    public void add(List<String> list, String phase) {
        this.list = list;
        // An empty list adds no view and leaves radioGroup null.
        if (list.size() > 0) {
            View view = inflater.inflate(R.layout.history_stages_container, null);
            addView(view);

            radioGroup = (RadioGroup) view.findViewById(R.id.container);
            int i = 0;
            radioGroup.check(i);
            // beyond the sixth stage the last selected drawable is reused
            int drawableId = 0;
            for (String content : list) {
                switch(i) {
                    case 0:
                        drawableId = R.drawable.history_stages_selector_0;
                        break;
                    case 1:
                        drawableId = R.drawable.history_stages_selector_1;
                        break;
                    case 2:
                        drawableId = R.drawable.history_stages_selector_2;
                        break;
                    case 3:
                        drawableId = R.drawable.history_stages_selector_3;
                        break;
                    case 4:
                        drawableId = R.drawable.history_stages_selector_4;
                        break;
                    case 5:
                        drawableId = R.drawable.history_stages_selector_5;
                        break;
                }
                RadioButton radioButton = newRadioButton(content, drawableId,false);
                // ++i both numbers the buttons from 1 and advances the index the switch reads, so
                // the third string gets selector_2 and id 3.
                radioButton.setId(++i);
                if(phase!=null&&phase.equals(content)){
                    phaseId=radioButton.getId();
                }
                radioGroup.addView(radioButton);
            }
            // The listener is set after this check, so registered listeners only hear the user's
            // later choices.
            radioGroup.check(phaseId);
            radioGroup.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Inflated without a parent; the stage drawable sits above the text and the radio circle is
     * replaced with a transparent drawable. The only caller here passes false for isChecked.
     */
    private RadioButton newRadioButton(String content, int drawable,boolean isChecked) {
        RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.history_stages_radiobutton, null);

        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams
                .WRAP_CONTENT);
        layoutParams.leftMargin = 2;
        layoutParams.rightMargin = 2;
        layoutParams.leftMargin = radioGroup.getWidth() / 6 * 5 - radioButton.getWidth();
        radioButton.setLayoutParams(layoutParams);
        radioButton.setPadding(4, 4, 4, 4);
        radioButton.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
        radioButton.setButtonDrawable(android.R.color.transparent);
        radioButton.setTextColor(getResources().getColorStateList(R.color.history_stages_text_selector));

        radioButton.setGravity(Gravity.LEFT);
        radioButton.setText(content);
        if(isChecked){
            radioButton.setChecked(true);
        }
        return radioButton;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (null != mListener) {
            mListener.click(group, checkedId);
        }
    }

    public void setOnClickCategoryListener(OnClickCategoryListener listener) {
        mListener = listener;
    }

    public interface OnClickCategoryListener {
        public void click(RadioGroup group, int checkedId);
    }

}
