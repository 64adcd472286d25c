/*
 * Lists the appointments that have already alerted and routes the edit and delete actions from
 * their cards. carregaAgendaAlertada reads the rows from AgendaDAO into the static listaAgenda,
 * builds a fresh adapter over it and toggles the empty message. apagarAgenda and editarAgenda turn
 * the position tagged on a card back into an Agenda from that same list. They must therefore run
 * only after a load, and they index the list that the current adapter was built from. A delete
 * reloads the screen so the list and the positions stay in step.
 */
package br.com.telrefen;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import br.com.telrefen.Classes.Agenda.Agenda;
import br.com.telrefen.Fragment.AgendaFragment;
import br.com.telrefen.dbSQLite.AgendaDAO;
import br.com.telrefen.dbSQLite.PublicacaoDAO;

import java.util.ArrayList;

/**
 * Appointments that have already alerted, in the Agenda tab's cards. DialogEditarApagar sends
 * Editar/Apagar of these cards here, so they act on this list and not on the tab's.
 */
public class AgendaAlertadaActivity extends AppCompatActivity {

    /**
     * Static so the static methods can reach it without an instance. It is replaced on every load,
     * and card tags hold positions into whichever list was loaded last.
     */
    private static ArrayList<Agenda> listaAgenda;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agenda_alertada);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Agendamentos Alertados");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view_agenda_alertada);
        // Card size does not change with content, so RecyclerView can skip relayout of the whole
        // list when items change.
        recyclerView.setHasFixedSize(true);
        carregaAgendaAlertada(this);
    }

    public static void carregaAgendaAlertada(Activity activity) {
        RecyclerView recyclerView = (RecyclerView) activity.findViewById(R.id.recycler_view_agenda_alertada);
        TextView txtSemAgendaAlertada = (TextView) activity.findViewById(R.id.txtSemAgendaAlertada);

        // Keeps rows with ALERTADO = 'S' whose STATUS is anything but 'D'. The "0=0" lets every
        // real condition start with AND.
        listaAgenda = new AgendaDAO(activity).buscaWhereLista(" WHERE 0=0 AND ALERTADO = 'S' AND STATUS not in ( 'D' )");
        // a new layout manager each time, so the reloaded rows start at the top
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(new AgendaFragment.DialogNovoAgendamento.AgendaAdapter(activity, listaAgenda));

        // The "no appointments" text shows only when the query returns zero rows; otherwise it is
        // removed from layout (GONE), not just hidden.
        txtSemAgendaAlertada.setVisibility(listaAgenda.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * v carries the card's position in listaAgenda (AgendaAdapter tags it).
     */
    public static void apagarAgenda(final Activity activity, View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle("Apagar este Agendamento ?");
        // The tag is boxed as an Integer by the adapter. The Agenda is looked up when the dialog
        // opens, so the button acts on that object even if the list is reloaded meanwhile.
        final Agenda agenda = listaAgenda.get((Integer) v.getTag());

        builder.setPositiveButton("Apagar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The attached publication is removed by the id the appointment holds, before the
                // appointment itself is handled.
                new PublicacaoDAO(activity).delete(agenda.getId_publicacao_anexo());
                new AgendaDAO(activity).atualizaSincronizadoDelete(agenda);
                // Reloading rebuilds listaAgenda and the adapter, so later taps resolve positions
                // against the new list.
                carregaAgendaAlertada(activity);
            }
        });

        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.create().show();
    }

    public static void editarAgenda(Context context, View v) {
        // Same position lookup as apagarAgenda; the edit dialog itself lives in
        // AgendaFragment.DialogNovoAgendamento.
        AgendaFragment.DialogNovoAgendamento.editarAgenda(context, listaAgenda.get((Integer) v.getTag()));
    }
}
