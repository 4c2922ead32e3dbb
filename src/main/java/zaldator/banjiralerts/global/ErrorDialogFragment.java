package zaldator.banjiralerts.global;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * A DialogFragment that shows a Dialog passed in through setDialog. onCreateDialog returns that
 * Dialog, or null if setDialog was never called.
 */
public class ErrorDialogFragment extends DialogFragment {
    private Dialog mDialog = null;

    public ErrorDialogFragment(){
        super();
        mDialog = null;
    }

    public void setDialog(Dialog dialog) {
        mDialog = dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return mDialog;
    }
}
