/*
 * Robolectric tests of agenda synchronization. They create appointments locally, run
 * SincronizacaoActivity from Home's drawer, and check that what one device sends comes back on
 * another's first login. loga stores the user, abreHome builds Home and waits for its first
 * access, novo inserts an appointment and sincroniza presses the button and waits for the date
 * label. StubServer starts once for the class, so its state carries from test to test, and the
 * last test restarts it.
 */
package br.com.telrefen;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TextView;

import br.com.telrefen.Classes.Agenda.Agenda;
import br.com.telrefen.Classes.TipoAgendamento.TipoAgendamento;
import br.com.telrefen.Classes.Usuario;
import br.com.telrefen.dbSQLite.AcessosDAO;
import br.com.telrefen.dbSQLite.AgendaDAO;
import br.com.telrefen.dbSQLite.TipoAgendamentoDAO;
import br.com.telrefen.dbSQLite.UsuarioDAO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SincronizacaoTest {

    @BeforeClass
    public static void sobe() throws Exception { StubServer.start(); }

    @AfterClass
    public static void desce() throws Exception { StubServer.stop(); }

    static Context ctx() { return RuntimeEnvironment.getApplication(); }

    /**
     * The user goes both into the local database and into Prius.usuario. The stub server does not
     * know id 999, which the second test relies on.
     */
    static void loga(int id) {
        Usuario u = new Usuario(id, "Ana", "ana@telrefen.com.br", "A");
        new UsuarioDAO(ctx()).insert(u);
        Prius.usuario = u;
    }

    /** HomeActivity once its first access has downloaded the agenda. Its calls wait until the first frame has
     *  built the tabs, as they do on a device (under Robolectric the frame only comes when the clock moves). */
    static HomeActivity abreHome(Intent intent) throws Exception {
        List<Runnable> presas = new ArrayList<>();
        // AsyncTasks started during setup are held in presas instead of running, so that they run
        // after the first frame.
        ShadowPausedAsyncTask.overrideExecutor(presas::add);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // This advances the clock so that the first frame builds the tabs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Restores the normal executor before the held tasks are released.
        ShadowPausedAsyncTask.reset();
        // Each held task runs on a thread of its own, off the paused main looper.
        presas.forEach(r -> new Thread(r).start());
        // An access row appears once the first access has finished.
        StubServer.espera(() -> new AcessosDAO(ctx()).buscaQuantidade() > 0);
        return home;
    }

    static void novo(String titulo, int tipo, String data, Date alerta) {
        // Inserted with id "0". The tests then count rows with STATUS = 'N' to see what still
        // waits to be sent.
        new AgendaDAO(ctx()).insert(new Agenda("0", data, titulo, "Sala 3", tipo, "14:00", "15 minutos antes",
                alerta, "", "N", "N"));
    }

    private static SincronizacaoActivity abreSincronizacao(HomeActivity home) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_sincroniza, 0);
        return Robolectric.buildActivity(SincronizacaoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static void sincroniza(SincronizacaoActivity s) throws Exception {
        TextView txt = s.findViewById(R.id.txtUltimaSincronizacao);
        s.findViewById(R.id.btnSincronizar).performClick();
        // Passes when the label leaves "Nenhuma sincronização realizada".
        StubServer.espera(() -> txt.getText().toString().startsWith("Última sincronização: "));
    }

    @Test
    public void sincronizaPelaGaveta() throws Exception {
        loga(1);
        HomeActivity home = abreHome(null);
        novo("Perícia", 2, "20/07/2031", new Date());
        SincronizacaoActivity s = abreSincronizacao(home);
        TextView txt = s.findViewById(R.id.txtUltimaSincronizacao);
        assertEquals("Nenhuma sincronização realizada", txt.getText().toString());

        sincroniza(s);
        String hoje = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        // The label shows today's date and then HH:mm.
        assertTrue(txt.getText().toString().matches("Última sincronização: " + hoje + " \\d\\d:\\d\\d"));
        assertEquals(0, new AgendaDAO(ctx()).buscaWhereLista(" where STATUS = 'N'").size());
        // Tapping the success panel closes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.linearSuccess).performClick();
        assertTrue(s.isFinishing());
    }

    @Test
    public void semRedeOuRecusadoMostraAMensagemEGuardaOsPendentes() throws Exception {
        loga(999);
        novo("Perícia", 1, "20/07/2031", new Date());
        // Built with no Home in front of it.
        SincronizacaoActivity s = Robolectric.buildActivity(SincronizacaoActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo rede = cm.getActiveNetworkInfo();
        // With no active network, the button stops at the "Sem Internet" toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        s.findViewById(R.id.btnSincronizar).performClick();
        StubServer.espera(() -> "Sem Internet".equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(cm).setActiveNetworkInfo(rede);
        s.findViewById(R.id.btnSincronizar).performClick();
        // The network is back, but the server refuses id 999.
        StubServer.espera(() -> "Usuário não encontrado.".equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal the appointment stays pending, the label keeps its text and the screen
        // stays open.
        assertEquals(1, new AgendaDAO(ctx()).buscaWhereLista(" where STATUS = 'N'").size());
        assertEquals("Nenhuma sincronização realizada", ((TextView) s.findViewById(R.id.txtUltimaSincronizacao)).getText().toString());
        assertFalse(s.isFinishing());
    }

    @Test
    public void oQueUmAparelhoSincronizaVoltaNoPrimeiroAcessoDeOutro() throws Exception {
        // Restarted so that this test starts from the seed, whatever the earlier tests sent.
        StubServer.start();
        loga(1);
        HomeActivity home = abreHome(null);
        AgendaDAO dao = new AgendaDAO(ctx());
        TipoAgendamentoDAO tDao = new TipoAgendamentoDAO(ctx());
        tDao.insert("Perícia", "#ff795548");
        int tipo = tDao.buscaWhere(" WHERE NOME = 'Perícia'").getCodigo();
        novo("Perícia técnica", tipo, "20/07/2031", new Date());
        // Appointment "3", from the first download, goes through atualizaSincronizadoDelete before
        // the sync.
        dao.atualizaSincronizadoDelete(dao.busca("3").get(0));
        sincroniza(abreSincronizacao(home));

        // another device: nothing stored, the user logs in
        ctx().deleteDatabase("dbprius.db");
        Prius.usuario = null;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginText)).setText("ana@telrefen.com.br");
        ((EditText) login.findViewById(R.id.senhaText)).setText("ana123");
        login.findViewById(R.id.btnEntrar).performClick();
        // peek leaves the intent in the queue, so getNextStartedActivity below can still take it.
        StubServer.espera(() -> shadowOf(login).peekNextStartedActivity() != null);
        abreHome(shadowOf(login).getNextStartedActivity());

        List<String> titulos = new ArrayList<>();
        Agenda nova = null;
        for (Agenda a : new AgendaDAO(ctx()).busca("")) {
            titulos.add(a.getTitulo());
            if (a.getTitulo().equals("Perícia técnica"))
                nova = a;
        }
        assertEquals("[Diligência no cartório, Audiência de conciliação, Prazo da contestação, Perícia técnica]", titulos.toString());
        assertEquals("20/07/2031 14:00 Sala 3 S", nova.getData() + " " + nova.getHora() + " " + nova.getComentario() + " " + nova.getStatus());
        // The type is read by the code stored on the appointment, and its name and color came back
        // from the server.
        TipoAgendamento t = new TipoAgendamentoDAO(ctx()).busca(String.valueOf(nova.getTipoAgendamento())).get(0);
        assertEquals("Perícia #ff795548", t.getNome() + " " + t.getCor());
    }
}
