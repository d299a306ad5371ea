/*
 * Offers edit, delete and cancel actions for one Vechile in a centred dialog. Edit opens
 * QueryActivity for a result with the vehicle attached. Delete asks for confirmation, removes the
 * vehicle through VechileManager and reports back through OnEditListener. Cancel simply cancels
 * the dialog.
 */
package com.elranex.carnet.violation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elranex.carnet.R;
import com.elranex.carnet.violation.data.Vechile;
import com.elranex.carnet.violation.data.VechileManager;

public class VechileEditDialog extends Dialog implements View.OnClickListener{

    /**
     * An Activity and not a plain Context, because startActivityForResult is called on it.
     */
    private Activity mContext;
    View mButtonPanel;
    TextView mVechileEdit;
    TextView mVechileDelete;
    TextView TextCancel;
    Vechile mVechile;
    /**
     * Called after a confirmed delete without a null check, so it must be set before a delete can
     * happen.
     */
    private OnEditListener mOnEditListener;

    public VechileEditDialog(Activity context, Vechile v) {
        super(context, R.style.MyDialog);
        // The layout is set in the constructor so the three action views can be found and wired
        // right away.
        setContentView(R.layout.vechile_edit_dialog);
        mContext = context;
        mVechile = v;

        mVechileEdit = (TextView) findViewById(R.id.vechile_edit);
        mVechileDelete = (TextView) findViewById(R.id.vechile_delete);
        TextCancel = (TextView) findViewById(R.id.common_cancel);

        mVechileEdit.setOnClickListener(this);
        mVechileDelete.setOnClickListener(this);
        TextCancel.setOnClickListener(this);

        // 是否可通过点击对话框外区域时取消
        setCanceledOnTouchOutside(false);
    }

    public void setOnEditListener(OnEditListener l) {
        mOnEditListener = l;
    }

    public interface OnEditListener {
        public void onEditFinished();
    }

    @Override
    public void show() {
        // Width becomes 85% of the display before showing; for example 1080 px gives 918 px. The
        // height keeps its existing layout value.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = (int) (metrics.widthPixels * 0.85); // 宽度设置为屏幕的0.85
        getWindow().setAttributes(p);
        getWindow().setGravity(Gravity.CENTER);
        super.show();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the three fields set in the constructor; clicks
        // from any other view do nothing.
        if (v == mVechileEdit) {
            Intent intent = new Intent();
            // The extras tell QueryActivity this is an edit and not a new query, and pass the
            // title and the vehicle. The result returns to mContext with request code 100.
            intent.putExtra("new_violaton_query", false);
            intent.putExtra("title", mContext.getString(R.string.vechile_edit));
            intent.putExtra("vechile", mVechile);
            intent.setClass(getContext(), QueryActivity.class);
            mContext.startActivityForResult(intent, 100);
            this.dismiss();
        } else if (v == mVechileDelete) {
            // Confirmation uses a separate AlertDialog; this dialog stays open until the user
            // answers.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
            .setTitle(R.string.common_dialog_title)
            .setMessage(R.string.vechile_delete_tip)
            .setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    VechileManager vm = new VechileManager(mContext);
                    vm.clearOneVechiles(mVechile);
                    // The listener runs after the delete and before this dialog closes, so the
                    // caller can react to the removal.
                    mOnEditListener.onEditFinished();
                    VechileEditDialog.this.dismiss();
                }
            }).setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Answering no also closes this dialog, and nothing is deleted.
                    VechileEditDialog.this.dismiss();
                }
            });
            builder.show();
        } else if (v == TextCancel) {
            // cancel is used instead of dismiss, so any cancel listener set on this dialog also
            // runs.
            this.cancel();
        }
    }

}
