/*
 * Three-column cascading wheel picker dialog with a title. The constructor inflates the layout at
 * once and builds a CascadePicker over the three WheelViews, exposed as wheelHelper so callers can
 * load data into it before showing. Submit passes the three current wheel indexes to the
 * OnItemPickedListener and dismisses; cancel only dismisses.
 */
package com.lorrera.bluecollar.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.widget.date.CascadePicker;
import com.lorrera.bluecollar.widget.date.OptionsPicker;
import com.lorrera.bluecollar.widget.date.WheelView;

public class OptionsDialog extends BaseDialog implements View.OnClickListener{

    private TextView titleView;
    public CascadePicker wheelHelper;
    private OptionsPicker.OnItemPickedListener listener;
    private String title = "";
    private Context context;
    /**
     * setContentView runs here instead of in onCreate, so the views and wheelHelper exist as soon
     * as the constructor returns.
     */
    public OptionsDialog(Context context,String title){
        super(context, R.style.basic_Alert_Dialog);
        this.context = context;
        this.title = title;
        setContentView(R.layout.popup_options);
        initViews();
        showTitle();
    }

    private void showTitle() {
        titleView.setText(title);
    }

    private void initViews() {
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        titleView = findViewById(R.id.tv_titleName);
        WheelView wheelView1 = findViewById(R.id.wheelView1);
        WheelView wheelView2 = findViewById(R.id.wheelView2);
        WheelView wheelView3 = findViewById(R.id.wheelView3);

        wheelHelper = new CascadePicker(context,wheelView1,wheelView2,wheelView3);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_submit:
                if(listener != null){
                    // getCurrentIndexes must return at least three entries, one per wheel, with
                    // indexes[0] for the first column.
                    int[] indexes = wheelHelper.getCurrentIndexes();
                    listener.onItemPicked(indexes[0],indexes[1],indexes[2]);
                }
                // Dismisses even with no listener, so submit without one acts like cancel.
                dismiss();
                break;
        }
    }

    public void setListener(OptionsPicker.OnItemPickedListener listener) {
        this.listener = listener;
    }


    @Override
    public void setWindowDimAndGravity(float dim, int gravity) {
        Window dialogWindow = this.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.dimAmount = dim;
        dialogWindow.setAttributes(lp);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialogWindow.setGravity(gravity);
    }
}
