/*
 * Builds the sync upload for the local agenda and appointment-type tables, and settles local state
 * afterwards. sincronizo tells whether any agenda row is pending, geraJson collects the pending
 * rows of both tables into one payload, and concluida updates both tables and the SincronizacaoDAO
 * table once the server has accepted it. All three open their DAOs from the given Context and keep
 * no state of their own.
 */
package br.com.telrefen.Classes;

import android.content.Context;

import br.com.telrefen.Classes.Agenda.Agenda;
import br.com.telrefen.Classes.TipoAgendamento.TipoAgendamento;
import br.com.telrefen.Prius;
import br.com.telrefen.dbSQLite.AgendaDAO;
import br.com.telrefen.dbSQLite.SincronizacaoDAO;
import br.com.telrefen.dbSQLite.TipoAgendamentoDAO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sincronizacao {

    /**
     * True when at least one agenda row has STATUS N or D. Appointment types are not checked, so a
     * pending type on its own yields false.
     */
    public static Boolean sincronizo(Context cont) {
        AgendaDAO agenDAO = new AgendaDAO(cont);
        ArrayList<Agenda> listaAgenda = agenDAO.buscaWhereLista(" where STATUS in ( 'N','D' )");
        Boolean ret = false;
        if (listaAgenda.size() > 0) {
            ret = true;
        }
        return ret;
    }

    /**
     * Once the server accepts a sync: the deleted rows go, the new ones become synchronized and the time is recorded.
     */
    public static void concluida(Context cont) {
        AgendaDAO aDAO = new AgendaDAO(cont);
        aDAO.deleteAllSincronizado();
        aDAO.atualizaSincronizado();

        TipoAgendamentoDAO tDAO = new TipoAgendamentoDAO(cont);
        tDAO.deleteAllSincronizado();
        tDAO.atualizaSincronizado();

        SincronizacaoDAO sDAO = new SincronizacaoDAO(cont);
        // Emptying the table before insert leaves SincronizacaoDAO holding only what this insert
        // writes.
        sDAO.deleteALL();
        sDAO.insert();
    }

    public static JSONObject geraJson(Context cont) {
        JSONObject obj = null;
        try {
            /**
             * ---------------------------------------------------------
             * AGENDA / PRAZO
             * ---------------------------------------------------------
             */
            AgendaDAO agenDAO = new AgendaDAO(cont);
            ArrayList<Agenda> listaAgenda = new ArrayList<Agenda>();
            // This is the same STATUS N/D filter as sincronizo, so the Agenda array is empty
            // exactly when sincronizo returns false.
            listaAgenda = agenDAO.buscaWhereLista(" where STATUS in ( 'N','D' )");
            JSONArray listAgendaSinc = new JSONArray();
            JSONObject jAgenda;
            for (int i = 0; i < listaAgenda.size(); i++) {
                jAgenda = new JSONObject();
                jAgenda.put("codigo", listaAgenda.get(i).getCodigo());
                // The JSON key and the getter differ in name; the key is what the server receives.
                jAgenda.put("data_agenda_alerta", listaAgenda.get(i).getData_alerta_usa());
                jAgenda.put("hora", listaAgenda.get(i).getHora());
                jAgenda.put("titulo", listaAgenda.get(i).getTitulo());
                jAgenda.put("comentario", listaAgenda.get(i).getComentario());
                jAgenda.put("tipo_agendamento", listaAgenda.get(i).getTipoAgendamento());
                jAgenda.put("alerta", listaAgenda.get(i).getAlerta());
                jAgenda.put("alertado", listaAgenda.get(i).getAlertado());
                jAgenda.put("id_anexo_publicacao", listaAgenda.get(i).getId_publicacao_anexo());
                jAgenda.put("status", listaAgenda.get(i).getStatus());
                listAgendaSinc.put(jAgenda);
            }


            /**
             * ---------------------------------------------------------
             * TIPO AGENDAMENTO
             * ---------------------------------------------------------
             */
            TipoAgendamentoDAO tipoAgenDAO = new TipoAgendamentoDAO(cont);
            ArrayList<TipoAgendamento> listaTipoAgendamento= new ArrayList<TipoAgendamento>();

            // Rows are chosen by buscaSincronizacao, not by the STATUS filter used for the agenda
            // above.
            listaTipoAgendamento = tipoAgenDAO.buscaSincronizacao();

            JSONArray listTipoAgendamentoSinc = new JSONArray();
            JSONObject jTipoAgendamento;
            for (int i = 0; i < listaTipoAgendamento.size(); i++) {
                jTipoAgendamento = new JSONObject();
                jTipoAgendamento.put("codigo", listaTipoAgendamento.get(i).getCodigo());
                jTipoAgendamento.put("nome", listaTipoAgendamento.get(i).getNome());
                jTipoAgendamento.put("cor", listaTipoAgendamento.get(i).getCor());
                jTipoAgendamento.put("status", listaTipoAgendamento.get(i).getStatus());
                listTipoAgendamentoSinc.put(jTipoAgendamento);
            }

            // The envelope is built only after both arrays, so a JSONException in any put leaves
            // obj null and geraJson returns null.
            obj = new JSONObject();
            // Reads the static Prius.usuario, which SplashActivity sets from the stored user, so
            // that must have run first.
            obj.put("usuarioId", Prius.usuario.getId());
            obj.put("TipoAgendamento", listTipoAgendamentoSinc);
            obj.put("Agenda", listAgendaSinc);
            obj.put("tipoServico", "Android");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
