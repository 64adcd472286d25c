/*
 * Offers Editar and Apagar buttons for one agenda card. Before showMessage the caller stores the
 * host activity and the card view (vExterno). Each button passes both to editarAgenda or
 * apagarAgenda: on AgendaAlertadaActivity when that is the host, otherwise on
 * AgendaFragment.DialogNovoAgendamento. The dialog is dismissed after the call returns.
 */
package br.com.telrefen.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import br.com.telrefen.AgendaAlertadaActivity;
import br.com.telrefen.Fragment.AgendaFragment;
import br.com.telrefen.R;

public class DialogEditarApagar extends DialogFragment {

    public AlertDialog alertDialog;
    Button btnEditar;
    Button btnApagar;
    private Activity activity = null;
    /**
     * The card view that was pressed; it is passed unchanged to whichever edit or delete routine
     * is called.
     */
    View vExterno;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setvExterno(View vExterno) { this.vExterno = vExterno; }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_editar_apagar, null);

        btnEditar = (Button) view.findViewById(R.id.btnEditar);
        btnApagar = (Button) view.findViewById(R.id.btnApagar);

        btnApagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cards of AgendaAlertadaActivity index its own list, not the Agenda tab's
                if (activity instanceof AgendaAlertadaActivity) {
                    AgendaAlertadaActivity.apagarAgenda(activity, vExterno);
                } else {
                    AgendaFragment.DialogNovoAgendamento.apagarAgenda( activity, vExterno );
                }
                dismiss();
            }
        });

        btnEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes the same host check as Apagar, so editing also uses the list that matches
                // the card.
                if (activity instanceof AgendaAlertadaActivity) {
                    AgendaAlertadaActivity.editarAgenda(activity, vExterno);
                } else {
                    AgendaFragment.DialogNovoAgendamento.editarAgenda(activity, vExterno);
                }
                dismiss();
            }
        });

        builder.setView(view);
        // No builder buttons are set, so the two inflated buttons are the dialog's only actions.
        this.alertDialog = builder.show();
        return this.alertDialog;
    }

    public void showMessage()
    {
        this.show(this.activity.getFragmentManager(), "");
    }

}
