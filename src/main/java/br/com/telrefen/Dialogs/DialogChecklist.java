/*
 * Shows a dialog with one text field for adding a checklist entry to a given TipoAgendamento. Call
 * setActivity and setTipoAgendamento before showMessage: onCreateDialog inflates the layout and
 * creates the DAO from the stored activity, and Salvar reads the type's code. Salvar refuses empty
 * text with a toast. Otherwise it inserts a CheckList tied to the type's code, calls
 * ChecklistActivity.carregaCheckList, and dismisses the dialog.
 */
package br.com.telrefen.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import br.com.telrefen.ChecklistActivity;
import br.com.telrefen.Classes.CheckList.CheckList;
import br.com.telrefen.Classes.TipoAgendamento.TipoAgendamento;
import br.com.telrefen.Exceptions.ValidationException;
import br.com.telrefen.R;
import br.com.telrefen.dbSQLite.ChecklistDAO;

public class DialogChecklist extends DialogFragment  {

    public AlertDialog alertDialog;
    /**
     * Set through setActivity. It provides the inflater, the DAO context, the toast context and
     * the fragment manager, so a null here fails as soon as any of these is needed.
     */
    private Activity activity = null;
    EditText etNovoChecklist;
    ChecklistDAO ckDAO;
    private TipoAgendamento tipoAgendamento;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
    public void setTipoAgendamento( TipoAgendamento tipoAgendamento ) { this.tipoAgendamento = tipoAgendamento; }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // The builder uses getActivity(), the fragment's host, while every other call uses the
        // stored activity field.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_checklist, null);
        etNovoChecklist = (EditText) view.findViewById( R.id.etNovoChecklist );
        ckDAO = new ChecklistDAO( activity );

        builder.setPositiveButton("Salvar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {

                            // Only a zero-length description is refused, so text made only of
                            // spaces is accepted.
                            if ( etNovoChecklist.getText().toString().length() == 0 ) {
                                throw new ValidationException("Checklist não criado,\nDefina a descrição.");
                            }

                            // The type code is stored as text, so code 5 becomes "5".
                            CheckList ck = new CheckList(etNovoChecklist.getText().toString(), String.valueOf( tipoAgendamento.getCodigo() ));

                            ckDAO.insert( ck );
                            ChecklistActivity.carregaCheckList( activity );
                            dismiss();

                        } catch (ValidationException ve)  {
                            // The toast shows the message carried by the ValidationException
                            // thrown above.
                            Toast.makeText(activity,
                                    ve.getMensagem(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }


        );

        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DialogChecklist.this.dismiss();
            }
        });

        builder.setView( view );
        // builder.show() already creates and displays the AlertDialog, and the same instance is
        // returned as the fragment's dialog.
        this.alertDialog = builder.show();

        // A stray touch outside the dialog does not discard the typed text.
        this.alertDialog.setCanceledOnTouchOutside( false );
        return this.alertDialog;
    }

    public void showMessage()
    {
        // Shows the dialog through the stored activity's platform fragment manager, with an empty
        // tag.
        this.show(this.activity.getFragmentManager(), "");
    }

}
