/*
 * Binds a list of TipoAgendamento items to RecyclerView cards, colouring each card with the item's
 * colour and showing its name. A tap opens ChecklistActivity with the item in the TIPO_AGENDAMENTO
 * extra. A long press opens a confirmation dialog. On Apagar, the type is removed only if its code
 * is above the fixed codes and no agenda row outside consSTATUS.DELETADO uses it. Removal goes
 * through TipoAgendamentoDAO.atualizarDelete, ChecklistDAO.delete and
 * TipoAgendamentoActivity.carregaTipoAgendamento. The list is the same object the caller passed
 * in, so removing an item here also changes the caller's list.
 */
package br.com.telrefen.Classes.TipoAgendamento;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.com.telrefen.ChecklistActivity;
import br.com.telrefen.Constrants.consSTATUS;
import br.com.telrefen.Constrants.consTIPOAGENDAMENTO;
import br.com.telrefen.R;
import br.com.telrefen.TipoAgendamentoActivity;
import br.com.telrefen.dbSQLite.AgendaDAO;
import br.com.telrefen.dbSQLite.ChecklistDAO;
import br.com.telrefen.dbSQLite.TipoAgendamentoDAO;

import java.util.ArrayList;

public class TipoAgendamentoListaAdapter extends RecyclerView.Adapter<TipoAgendamentoListaAdapter.MyViewHolder>{

    /**
     * Read by onBindViewHolder, getItemCount and both click handlers; the delete path removes
     * items from it.
     */
    ArrayList<TipoAgendamento> listaTipoAgendamento;
    Activity activity;
    /**
     * Holds the position of the card bound most recently, since every call to onBindViewHolder
     * overwrites it.
     */
    public static int getposition;

    /**
     * The activity is the context for the DAOs, dialogs, toasts and the checklist intent.
     */
    public TipoAgendamentoListaAdapter( Activity activity , ArrayList<TipoAgendamento> listaTipoAgendamento ) {

        this.activity = activity;
        this.listaTipoAgendamento = listaTipoAgendamento;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // infla o layout "tipo_agendamento_card.xml"
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tipo_agendamento_card, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // define elementos de layout para exibição de informações de cada TipoAgendamento
        final TipoAgendamento agendamento = listaTipoAgendamento.get(position);

        // getCor must return a string that Color.parseColor accepts, such as "#3F51B5"; any other
        // value makes parseColor throw IllegalArgumentException during binding.
        holder.cardView.setCardBackgroundColor(Color.parseColor(agendamento.getCor()));
        holder.titulo.setText(agendamento.getNome());

        // Both click handlers get the item back through this tag, not through the bind-time
        // parameter.
        holder.cardView.setTag(position);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the tag back to the Integer stored at bind time and looks up the item at
                // that index.
                TipoAgendamento tipoAgendamento = listaTipoAgendamento.get((Integer)v.getTag());
                Intent i = new Intent(activity, ChecklistActivity.class);
                // putExtra only compiles here if TipoAgendamento is Serializable or Parcelable.
                i.putExtra("TIPO_AGENDAMENTO", tipoAgendamento);
                activity.startActivity(i);
            }
        });

        holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Apagar este Tipo de Agendamento?");

                // The tag is read once, when the dialog opens, so the Apagar handler uses the
                // position the card had at the moment of the long press.
                final Integer iPosition = (Integer) v.getTag(); //pega a posição no arraylist
                // define um botão como posiivo
                builder.setPositiveButton("Apagar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        TipoAgendamento tipoAgendamento = listaTipoAgendamento.get(iPosition); // recebe o tipo de agendamento relacionado a posição escolhida

                        AgendaDAO aDAO = new AgendaDAO( activity );
                        // Counts the agendas of this type whose STATUS is not DELETADO. Rows
                        // already marked deleted do not block removal.
                        ArrayList<?> listaAgendas = aDAO.buscaWhereLista(" where TIPO_AGENDAMENTO = " + tipoAgendamento.getCodigo() + " AND STATUS NOT IN ('" +  consSTATUS.DELETADO + "')" );

                        // Both conditions must hold. For example, code 5 with zero agendas is
                        // deleted, code 5 with one agenda is refused, and codes 0 to 4 (up to
                        // OUTROS) are always refused.
                        if (listaAgendas.size() == 0 && tipoAgendamento.getCodigo() > consTIPOAGENDAMENTO.OUTROS )
                        {
                            TipoAgendamentoDAO tad = new TipoAgendamentoDAO(activity);
                            // Order of steps: the DAO update runs first, then the item is removed
                            // from the list (remove(Object) matches by equals), then the checklist
                            // rows filtered by the type's code are deleted, and finally the
                            // activity's loader runs.
                            tad.atualizarDelete( tipoAgendamento );
                            listaTipoAgendamento.remove( tipoAgendamento );
                            ChecklistDAO ckDAO = new ChecklistDAO( activity );
                            ckDAO.delete( "ID_TIPO_AGENDAMENTO = " + tipoAgendamento.getCodigo() );
                            TipoAgendamentoActivity.carregaTipoAgendamento( activity );
                        }
                        else {
                            // The fixed-code test comes first, so a fixed type that also has
                            // agendas gets the fixed-type message.
                            if ( tipoAgendamento.getCodigo() <= consTIPOAGENDAMENTO.OUTROS) {
                                Toast.makeText(activity,"Este Tipo Agendamento é Fixo.", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(activity, "Este Tipo Agendamento está vinculado a uma agendamento, para excluí-lo é preciso apagar o agendamento.",Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });

                // An empty handler is enough, because an AlertDialog button dismisses the dialog
                // by itself.
                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();

                // Returning true consumes the long press, so the click listener does not fire as
                // well.
                return true;
            }
        });

        getposition = position;
    }

    @Override
    public int getItemCount() {
        // retorna tamanho da lista
        return listaTipoAgendamento.size();
    }

    // super classe para instanciar elementos de layout do modelo card
    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * This card gets its background, tag and both listeners again on every bind.
         */
        CardView cardView;
        TextView titulo;

        public MyViewHolder(View view) {
            super(view);
            // The views are looked up once per holder, and every later bind reuses them.
            cardView = (CardView) view.findViewById(R.id.card_view);
            titulo = (TextView) view.findViewById(R.id.titulo);
        }
    }
}
