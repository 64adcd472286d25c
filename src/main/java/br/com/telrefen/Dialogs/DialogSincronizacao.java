/*
 * Shows a sync result layout whose success area, when tapped, closes the dialog and then finishes
 * the stored activity. Call setActivity before showMessage.
 */
package br.com.telrefen.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import br.com.telrefen.R;

public class DialogSincronizacao extends DialogFragment {

    public AlertDialog alertDialog;
    private Activity activity = null;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_sincronizacao, null);

        // No builder buttons are set, so this layout area is the only control in the dialog.
        LinearLayout linearSuccess = (LinearLayout) view.findViewById(R.id.linearSuccess);

        linearSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Runs after dismiss, so tapping success also leaves the screen held in the stored
                // activity field.
                activity.finish();
            }
        });

        builder.setView(view);
        this.alertDialog = builder.show();

        // Touches outside the dialog do nothing, so apart from the back key, the success area is
        // how the dialog is closed.
        this.alertDialog.setCanceledOnTouchOutside( false );
        return this.alertDialog;
    }

    public void showMessage()
    {
        this.show(this.activity.getFragmentManager(), "");
    }

}
