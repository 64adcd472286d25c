/*
 * Robolectric tests for the Publicações tab on HomeActivity and the screens it opens, run against
 * StubServer. StubServer restarts before each test so every test sees the same seed. home() puts
 * Ana in the static Prius fields, stores one access row, builds Home and waits until the tab's
 * adapter exists. The helpers then scroll rows into view, open whatever activity was started last,
 * click dialog buttons and read share intents. Screens share state through static fields (the
 * fragment's adapter, list and swipe, PublicacoesAdapter's list and homeCtl), which limpa resets
 * so that a test's waits react only to its own loads.
 */
package br.com.telrefen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import br.com.telrefen.Classes.Agenda.Agenda;
import br.com.telrefen.Classes.Publicacoes.PublicacoesAdapter;
import br.com.telrefen.Classes.TipoAgendamento.TipoAgendamento;
import br.com.telrefen.Classes.Usuario;
import br.com.telrefen.Constrants.consCONEXAO;
import br.com.telrefen.Fragment.AgendaFragment;
import br.com.telrefen.Fragment.PublicacoesFragment;
import br.com.telrefen.Servico.FbMessagingService;
import br.com.telrefen.dbSQLite.AcessosDAO;
import br.com.telrefen.dbSQLite.AgendaDAO;
import br.com.telrefen.dbSQLite.PublicacaoDAO;
import br.com.telrefen.dbSQLite.TipoAgendamentoDAO;
import org.json.JSONObject;
import com.google.firebase.messaging.RemoteMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Under Robolectric the activities, dialogs, toasts, connectivity and main looper are simulated in
 * the JVM, and the tests read them through their shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicacoesTest {

    /**
     * Runs once after the whole class. Each test starts the server again in limpa.
     */
    @AfterClass
    public static void desce() throws Exception {
        StubServer.stop();
    }

    @Before
    public void limpa() throws Exception {
        StubServer.start(); // fresh seed: each test reads and deletes
        // These statics live on between tests in the same JVM. Nulling the adapters lets the
        // `adapter != null` waits pass only after this test's own load.
        PublicacoesFragment.adapter = null;
        PublicacoesAbertasActivity.adapter = null;
        Prius.position = null;
        // homeCtl is null only before the first test.
        if (homeCtl != null)
            homeCtl.pause();   // the last test's Home leaves the front, and its new-publication receiver
    }

    /**
     * Controller of the Home that home() built last. It is static so that limpa can pause it and
     * tests can pause and resume it to bring the tab back.
     */
    static ActivityController<HomeActivity> homeCtl;

    /** Ana logged in (agenda already downloaded), on the Publicações tab with its first page of days. */
    static HomeActivity home() throws Exception {
        // Prius.usuario is set directly, with no login screen. listaPubLidas starts as a fresh
        // empty list for each test.
        Prius.usuario = new Usuario(1, "Ana", "ana@telrefen.com.br", "A");
        Prius.listaPubLidas = new ArrayList<>();
        // The row is stored before setup() so Home already finds it while it is created.
        new AcessosDAO(RuntimeEnvironment.getApplication()).insert("2");
        homeCtl = Robolectric.buildActivity(HomeActivity.class).setup();
        // setup() runs create, start and resume. The tab's adapter only appears once its first
        // page has loaded, so the test waits for it and then lets the looper draw the rows.
        StubServer.espera(() -> PublicacoesFragment.adapter != null);
        desenha();
        return homeCtl.get();
    }

    static void desenha() {
        // Moves the paused main looper 100 ms forward, which runs posted layout and frame work so
        // that RecyclerView binds its rows. The tests call it after anything that changes a list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static View linha(RecyclerView rv, int pos) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so the
        // row is scrolled in and drawn first. Scrolling to the last loaded row is also how the
        // tests ask for the next page.
        rv.scrollToPosition(pos);
        desenha();
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    // a day's card: public. / lida(s) / não lida(s)
    static String contadores(View d) {
        // Gives the card in the same order as the expected strings, for example "16 public. / 5
        // lida(s) / 11 não lida(s)".
        return texto(d, R.id.btnPublicacoes) + " / " + texto(d, R.id.btnLidas) + " / " + texto(d, R.id.btnNaoLidas);
    }

    static String texto(View v, int id) {
        // The buttons read here are TextView subclasses, so the same cast serves btnLidas and the
        // others.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String texto(Activity a, int id) {
        // Searches the whole window through its decor view.
        return texto(a.getWindow().getDecorView(), id);
    }

    static View dia(int pos) {
        // Reads the tab's list from the fragment's static field.
        return linha(PublicacoesFragment.recyclerView, pos);
    }

    /** The activity the last one started, built (waiting for its first list when it has one). */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T abre(Activity de, Class<T> classe) throws Exception {
        // getNextStartedActivity takes the intent off the queue, so each started screen can be
        // opened only once. If nothing was started, getComponent is called on null and the call
        // throws.
        Intent it = shadowOf(de).getNextStartedActivity();
        assertEquals(classe.getName(), it.getComponent().getClassName());
        // isAssignableFrom also counts subclasses of PublicacoesAbertasActivity as screens with a
        // list to wait for.
        boolean lista = PublicacoesAbertasActivity.class.isAssignableFrom(classe);
        if (lista)
            PublicacoesAbertasActivity.adapter = null;
        // The started intent is passed on, so its extras reach the new activity, such as the day
        // that sets the subtitle.
        T a = Robolectric.buildActivity(classe, it).setup().get();
        if (lista)
            StubServer.espera(() -> PublicacoesAbertasActivity.adapter != null);
        desenha();
        return a;
    }

    static RecyclerView lista(Activity a) {
        // Both list screens use the same view id.
        return a.findViewById(R.id.recycler_view_publicacoes);
    }

    static int idNa(int pos) {
        // Reads PublicacoesAdapter's static list, so it reflects the list loaded most recently.
        // For example, after the "não lidas" list of 27/03 opens, idNa(0) is 1006.
        return PublicacoesAdapter.listaPublicacoes.get(pos).getId();
    }

    static void confirma() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static String compartilhado(Activity a) {
        // Sharing starts a chooser, and the ACTION_SEND intent travels inside its EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        return envio.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void abaMostraDiasContadoresPaginasERecarga() throws Exception {
        HomeActivity home = home();
        RecyclerView rv = PublicacoesFragment.recyclerView;
        View d = dia(0);
        assertTrue(texto(d, R.id.data).endsWith("27/03/2024"));
        // The day's 16 publications split into 5 read and 11 unread.
        assertEquals("16 public. / 5 lida(s) / 11 não lida(s)", contadores(d));
        // The banner's 29 counts unread publications across every day, not only the first page.
        assertEquals("29 Não Lida(s)", texto(home.findViewById(R.id.rlNaolidas), R.id.tbNaoLidas));
        // 25/03: all read, "não lidas" greyed, the others not
        d = dia(2);
        assertFalse(d.findViewById(R.id.btnNaoLidas).isEnabled());
        assertTrue(d.findViewById(R.id.btnLidas).isEnabled() && d.findViewById(R.id.btnPublicacoes).isEnabled());
        // the end of the first 15 days brings the last 3 after them, in order
        assertEquals(15, rv.getAdapter().getItemCount());
        // Showing row 14, the last one loaded, requests the next page. 15 + 3 gives the 18 waited
        // for.
        dia(14);
        StubServer.espera(() -> rv.getAdapter().getItemCount() == 18);
        assertTrue(texto(dia(15), R.id.data).endsWith("06/03/2024"));
        assertTrue(texto(dia(16), R.id.data).endsWith("05/03/2024"));
        d = dia(17);
        assertTrue(texto(d, R.id.data).endsWith("01/03/2024"));
        // 01/03: its only publication deleted, every button greyed
        for (int b : new int[]{R.id.btnPublicacoes, R.id.btnLidas, R.id.btnNaoLidas})
            assertFalse(d.findViewById(b).isEnabled());

        // the menu's refresh reloads the first page
        home.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        // Dropping back to 15 shows that the reload replaced the list with the first page rather
        // than adding to it.
        StubServer.espera(() -> rv.getAdapter().getItemCount() == 15);
        // pulling down reloads too
        PublicacoesFragment.adapter = null;
        // setRefreshing(true) alone does not call the listener, so puxa calls it. The wait also
        // checks that the spinner was turned off after the load.
        PublicacoesFragment.swipe.setRefreshing(true);
        puxa(PublicacoesFragment.swipe);
        StubServer.espera(() -> PublicacoesFragment.adapter != null && !PublicacoesFragment.swipe.isRefreshing());

        // the banner opens every unread publication
        home.findViewById(R.id.rlNaolidas).performClick();
        assertEquals(PublicacoesAbertasActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // share the app: menu and drawer
        home.onOptionsItemSelected(new RoboMenuItem(R.id.shareApp));
        // The menu's text opens with "Instale o ", and the drawer's text carries the package id.
        assertTrue(compartilhado(home).startsWith("Instale o "));
        home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_compartilhar));
        assertTrue(compartilhado(home).contains("id=br.com.telrefen"));
    }

    @Test
    public void semInternetMostraAvisoEARecargaComRedeVoltaOsDias() throws Exception {
        HomeActivity home = home();
        RecyclerView rv = PublicacoesFragment.recyclerView;
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be put back later in this test.
        NetworkInfo rede = cm.getActiveNetworkInfo();
        // With no active network, the reload below takes the "Sem Internet" path.
        shadowOf(cm).setActiveNetworkInfo(null);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        StubServer.espera(() -> "Sem Internet".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, PublicacoesFragment.relativeSemInternet.getVisibility());
        // The list becomes INVISIBLE, not GONE, while the no-internet view shows.
        assertEquals(View.INVISIBLE, rv.getVisibility());

        // the network is back: the next reload shows the days again
        shadowOf(cm).setActiveNetworkInfo(rede);
        // Cleared so the wait only passes once the reload with network has set a new adapter.
        PublicacoesFragment.adapter = null;
        home.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        StubServer.espera(() -> PublicacoesFragment.adapter != null);
        desenha();
        assertEquals(View.VISIBLE, rv.getVisibility());
        assertEquals(View.GONE, PublicacoesFragment.relativeSemInternet.getVisibility());
        assertTrue(texto(dia(0), R.id.data).endsWith("27/03/2024"));
    }

    @Test
    public void botoesDoDiaAbremSuasListasEmPaginasEAbertasTodasNaoLidas() throws Exception {
        HomeActivity home = home();
        dia(0).findViewById(R.id.btnPublicacoes).performClick();
        PublicacoesActivity todas = abre(home, PublicacoesActivity.class);
        // The title depends on which of the card's buttons was pressed. The subtitle is the card's
        // date.
        assertEquals("Todas Publicações", todas.getSupportActionBar().getTitle());
        assertEquals("27/03/2024", todas.getSupportActionBar().getSubtitle());
        RecyclerView rv = lista(todas);
        assertEquals(15, rv.getAdapter().getItemCount());
        linha(rv, 14);
        // 16 publications: 15 on the first page, then 1 more once row 14 is shown.
        StubServer.espera(() -> rv.getAdapter().getItemCount() == 16);
        // The stub seed numbers 27/03's publications 1001 to 1016, in list order.
        for (int i = 0; i < 16; i++)
            assertEquals(1001 + i, idNa(i));
        // share a publication from its card
        linha(rv, 0).findViewById(R.id.btnCompartilhar).performClick();
        // The shared text holds PUBLICACAO_GET followed by the publication's id.
        assertTrue(compartilhado(todas).contains(consCONEXAO.PUBLICACAO_GET + "1001"));

        dia(0).findViewById(R.id.btnLidas).performClick();
        PublicacoesActivity lidas = abre(home, PublicacoesActivity.class);
        assertEquals("Publicações Lidas", lidas.getSupportActionBar().getTitle());
        assertEquals(5, lista(lidas).getAdapter().getItemCount());
        // 1001–1005 are the read ones, so the fifth and last is 1005, and the unread list starts
        // at 1006.
        assertEquals(1005, idNa(4));

        dia(0).findViewById(R.id.btnNaoLidas).performClick();
        PublicacoesActivity naoLidas = abre(home, PublicacoesActivity.class);
        assertEquals("Publicações Não Lidas", naoLidas.getSupportActionBar().getTitle());
        assertEquals(11, lista(naoLidas).getAdapter().getItemCount());
        assertEquals(1006, idNa(0));

        // the banner: every unread publication, 15 a page
        home.findViewById(R.id.rlNaolidas).performClick();
        PublicacoesAbertasActivity abertas = abre(home, PublicacoesAbertasActivity.class);
        RecyclerView rvAbertas = lista(abertas);
        assertEquals(15, rvAbertas.getAdapter().getItemCount());
        linha(rvAbertas, 14);
        // 15 + 14 = 29, the banner's total.
        StubServer.espera(() -> rvAbertas.getAdapter().getItemCount() == 29);
        assertEquals(1006, idNa(0));
        assertEquals(1026, idNa(15)); // 27/03's 11, 26/03's 2, then 22/03's

        // no network: the list shows the no-internet view
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        dia(0).findViewById(R.id.btnLidas).performClick();
        // Built directly, without abre's wait for a list. The test waits for the no-internet view
        // instead.
        PublicacoesActivity semRede = Robolectric.buildActivity(PublicacoesActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        StubServer.espera(() -> semRede.findViewById(R.id.relativeSemInternetPub).getVisibility() == View.VISIBLE);
        assertEquals("Sem Internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lerEApagarDaListaNaoLidasAcertaOsContadoresDoDia() throws Exception {
        HomeActivity home = home();
        dia(0).findViewById(R.id.btnNaoLidas).performClick();
        PublicacoesActivity naoLidas = abre(home, PublicacoesActivity.class);
        RecyclerView rv = lista(naoLidas);
        // the same one read twice counts once
        for (int vez = 0; vez < 2; vez++) {
            linha(rv, 0).performClick();
            PublicacaoCompletaActivity completa = abre(naoLidas, PublicacaoCompletaActivity.class);
            // The stub's full text ends with "(publicação N)". Waiting for it shows the full view
            // has loaded publication 1006.
            StubServer.espera(() -> texto(completa, R.id.expedienteComp).endsWith("(publicação 1006)"));
            assertTrue(texto(completa, R.id.expedienteComp).contains("Intimação da parte autora"));
            // Finished so that the next loop opens the same row again from the list.
            completa.finish();
        }
        // another one read, then deleted from the full view (asks first); it leaves the list
        linha(rv, 1).performClick();
        PublicacaoCompletaActivity completa = abre(naoLidas, PublicacaoCompletaActivity.class);
        StubServer.espera(() -> texto(completa, R.id.expedienteComp).endsWith("(publicação 1007)"));
        completa.findViewById(R.id.btnCompartilharComp).performClick();
        assertTrue(compartilhado(completa).endsWith(consCONEXAO.PUBLICACAO_GET + "1007"));
        completa.findViewById(R.id.btnApagarComp).performClick();
        // After the question is answered, the full view finishes itself, which the wait below
        // watches for.
        confirma();
        StubServer.espera(completa::isFinishing);
        // 11 minus the deleted 1007 gives 10. 1006 stays at row 0, and 1008 moves up to row 1.
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals(1008, idNa(1));

        // back on the tab: 27/03 had 16 / 5 / 11
        homeCtl.pause().resume();
        View d = dia(0);
        assertEquals("15 public. / 6 lida(s) / 9 não lida(s)", contadores(d));
        // as the server now counts them
        home.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        // The banner falls from 29 to 27 once the server has 1006 read and 1007 deleted.
        StubServer.espera(() -> "27 Não Lida(s)".equals(texto(home.findViewById(R.id.rlNaolidas), R.id.tbNaoLidas)));
        d = dia(0);
        assertEquals("15 public. / 6 lida(s) / 9 não lida(s)", contadores(d));

        // read from the "todas" list of a day: no count moves on the tab (the server's next reload has it)
        d.findViewById(R.id.btnPublicacoes).performClick();
        PublicacoesActivity todas = abre(home, PublicacoesActivity.class);
        // Without 1007, the list runs 1001–1006 and then 1008, so row 7 is 1009.
        linha(lista(todas), 7).performClick();
        PublicacaoCompletaActivity outra = abre(todas, PublicacaoCompletaActivity.class);
        StubServer.espera(() -> texto(outra, R.id.expedienteComp).endsWith("(publicação 1009)"));
        homeCtl.pause().resume();
        // 1009 was one of the 9 unread.
        assertEquals("9 não lida(s)", texto(dia(0), R.id.btnNaoLidas));
    }

    @Test
    public void apagarDoCartaoERestaurarDasApagadas() throws Exception {
        HomeActivity home = home();
        dia(0).findViewById(R.id.btnNaoLidas).performClick();
        PublicacoesActivity naoLidas = abre(home, PublicacoesActivity.class);
        RecyclerView rv = lista(naoLidas);
        linha(rv, 0).findViewById(R.id.btnApagar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(11, rv.getAdapter().getItemCount());
        linha(rv, 0).findViewById(R.id.btnApagar).performClick();
        confirma();
        StubServer.espera(() -> rv.getAdapter().getItemCount() == 10);
        assertEquals("Publicação Apagada com Sucesso!", ShadowToast.getTextOfLatestToast());
        // 1006 is gone and 1007 moves up to row 0.
        assertEquals(1007, idNa(0));
        homeCtl.pause().resume();
        // Both counters drop by one on resume, with no reload: 16 → 15 and 11 → 10.
        assertEquals("15 public.", texto(dia(0), R.id.btnPublicacoes));
        assertEquals("10 não lida(s)", texto(dia(0), R.id.btnNaoLidas));

        // the deleted ones (menu): 1006 first, then the 5 deleted at start; cards offer Restaurar only
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_publicacoes_apagadas));
        PublicacoesActivity apagadas = abre(home, PublicacoesActivity.class);
        assertEquals("Publicações Apagadas", apagadas.getSupportActionBar().getTitle());
        RecyclerView rvApagadas = lista(apagadas);
        assertEquals(6, rvApagadas.getAdapter().getItemCount());
        View card = linha(rvApagadas, 0);
        assertEquals(1006, idNa(0));
        assertEquals(View.VISIBLE, card.findViewById(R.id.btnRestaurar).getVisibility());
        // INVISIBLE keeps the delete button's space on a deleted card.
        assertEquals(View.INVISIBLE, card.findViewById(R.id.btnApagar).getVisibility());
        card.findViewById(R.id.btnRestaurar).performClick();
        confirma();
        // Restoring takes 1006 off the list: 6 → 5.
        StubServer.espera(() -> rvApagadas.getAdapter().getItemCount() == 5);
        assertEquals("Publicação Restaurada com Sucesso!", ShadowToast.getTextOfLatestToast());

        // the drawer's deleted list no longer holds it; the day's list has it back
        home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_publicacoes_apagadas));
        PublicacoesActivity denovo = abre(home, PublicacoesActivity.class);
        assertEquals(5, lista(denovo).getAdapter().getItemCount());
        // With 1006 gone, 1017, from the seed's deleted ones, leads the list.
        assertEquals(1017, idNa(0));
        home.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        // The refresh brings the day back to 16 now that 1006 is restored.
        StubServer.espera(() -> "16 public.".equals(texto(dia(0), R.id.btnPublicacoes)));
    }

    static Dialog formulario() throws Exception {
        // Waits for a dialog that has btnSalvar, so that an earlier dialog is not taken for the
        // appointment form.
        StubServer.espera(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnSalvar) != null);
        Dialog form = ShadowDialog.getLatestDialog();
        // The visible attachment button shows that the form came with a publication.
        assertEquals(View.VISIBLE, form.findViewById(R.id.btnAnexo).getVisibility());
        return form;
    }

    @Test
    public void agendarGuardaAPublicacaoEAsCopiasOfflineAbrem() throws Exception {
        // as the agenda's first download leaves it: type 6 and appointment 2, attached to publication 1001
        Context ctx = RuntimeEnvironment.getApplication();
        // These rows stand for the agenda's first download. Appointment 2 points at 1001, which
        // has no local copy yet, as the assertNull below checks.
        new TipoAgendamentoDAO(ctx).insertSincronizacao(new TipoAgendamento(6, "Prazo", "#fff44336", "S"));
        new AgendaDAO(ctx).insertSincronizacao(new Agenda(new JSONObject("{codigo:2, data_agenda_alerta:'2030-05-12 18:00',"
                + " hora:'18:00', titulo:'Prazo', comentario:'Contestação', tipo_agendamento:6, alerta:'1 dia antes',"
                + " alertado:'N', id_anexo_publicacao:'1001', status:'S'}")));
        HomeActivity home = home();
        PublicacaoDAO pDAO = new PublicacaoDAO(home);
        assertNull(pDAO.buscaCodigo("1001"));
        RecyclerView rvAgenda = AgendaFragment.recyclerViewAgenda;
        // Clicks each agenda card whose attachment marker shows. abre below reads the started
        // activity.
        for (int i = 0; i < rvAgenda.getAdapter().getItemCount(); i++) {
            View card = linha(rvAgenda, i);
            if (card.findViewById(R.id.anexoe).getVisibility() == View.VISIBLE)
                card.performClick();
        }
        // the device lacks it: fetched from the server and stored
        PublicacaoCompletaOffAcvitivy anexo = abre(home, PublicacaoCompletaOffAcvitivy.class);
        StubServer.espera(() -> texto(anexo, R.id.expedienteComp).endsWith("(publicação 1001)"));
        // The fetched publication is now stored in the local database.
        assertTrue(pDAO.buscaCodigo("1001").getProcessoPublicacao().endsWith("(publicação 1001)"));

        // Agendar from a card: the form carries the publication; saving stores it with the appointment
        dia(0).findViewById(R.id.btnPublicacoes).performClick();
        PublicacoesActivity todas = abre(home, PublicacoesActivity.class);
        linha(lista(todas), 1).findViewById(R.id.btnAgendar).performClick();
        Dialog form = formulario();
        ((EditText) form.findViewById(R.id.novoTituloText)).setText("Manifestação");
        ((EditText) form.findViewById(R.id.novoComentarioText)).setText("Sobre a contestação");
        form.findViewById(R.id.btnTipoAgendamento).setTag(6); // as the type picker leaves it
        form.findViewById(R.id.btnSalvar).performClick();
        desenha();
        // Row 1 of the "todas" list is 1002, as the toast shows.
        assertEquals("Agendamento da Publicação 1002\ncriado com Sucesso!", ShadowToast.getTextOfLatestToast());
        assertTrue(pDAO.buscaCodigo("1002").getProcessoPublicacao().endsWith("(publicação 1002)"));
        boolean achou = false;
        // " WHERE 0=0" matches every row. The loop ORs the test over all appointments.
        for (Agenda a : new AgendaDAO(home).buscaWhereLista(" WHERE 0=0"))
            achou |= a.getTitulo().equals("Manifestação") && a.getId_publicacao_anexo().equals("1002");
        assertTrue(achou);

        // Agendar from the full view
        linha(lista(todas), 2).performClick();
        PublicacaoCompletaActivity completa = abre(todas, PublicacaoCompletaActivity.class);
        // Row 2 is 1003.
        StubServer.espera(() -> texto(completa, R.id.expedienteComp).endsWith("(publicação 1003)"));
        completa.findViewById(R.id.btnAgendarComp).performClick();
        // Cancelling stores nothing for 1003.
        formulario().findViewById(R.id.btnCancelar).performClick();

        // the offline list: both stored ones, offline cards; a tap opens the stored copy
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_pub_off));
        // The controller is kept so that the screen can be destroyed later.
        ActivityController<PublicacoesOffActivity> off = Robolectric.buildActivity(PublicacoesOffActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        RecyclerView rvOff = off.get().findViewById(R.id.recycler_view_publicacoes_off);
        // Two stored publications: 1001, fetched for the agenda card, and 1002, saved with its
        // appointment.
        assertEquals(2, rvOff.getAdapter().getItemCount());
        View card = linha(rvOff, 1);
        // Offline cards do not have the Agendar button at all, so findViewById returns null.
        assertNull(card.findViewById(R.id.btnAgendar));
        card.performClick();
        PublicacaoCompletaOffAcvitivy copia = abre(off.get(), PublicacaoCompletaOffAcvitivy.class);
        assertTrue(texto(copia, R.id.expedienteComp).endsWith("(publicação 1002)"));
        // closed, the other lists draw normal cards again
        off.pause().stop().destroy();
        dia(0).findViewById(R.id.btnLidas).performClick();
        PublicacoesActivity lidas = abre(home, PublicacoesActivity.class);
        assertNotNull(linha(lista(lidas), 0).findViewById(R.id.btnAgendar));
    }

    @Test
    public void mensagemDeNovasPublicacoesPerguntaERecarrega() throws Exception {
        HomeActivity home = home();
        // Cleared so the wait below passes only after the reload the dialog triggers.
        PublicacoesFragment.adapter = null;
        // A message for topic ESC01, delivered straight to the messaging service.
        Robolectric.setupService(FbMessagingService.class).onMessageReceived(new RemoteMessage("/topics/ESC01"));
        desenha();
        AlertDialog pergunta = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(pergunta.isShowing());
        pergunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubServer.espera(() -> PublicacoesFragment.adapter != null);
        // The reload brings back the first page of 15 days.
        assertEquals(15, PublicacoesFragment.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void mensagemComHomeCobertaNaoDerrubaOApp() throws Exception {
        home();
        // Clears dialogs from home() so that the assertNull below checks only what the message
        // causes.
        ShadowDialog.reset();
        // Moves Home to stopped after saving its state.
        homeCtl.pause().saveInstanceState(new Bundle()).stop();   // another screen over Home
        Robolectric.setupService(FbMessagingService.class).onMessageReceived(new RemoteMessage("/topics/ESC01"));
        desenha();
        // No dialog is shown for a stopped Home, and the test passes if nothing throws.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Pulling the list down: the gesture's end hands on to the listener the fragment set (run here as its animation would). */
    static void puxa(SwipeRefreshLayout swipe) throws Exception {
        // mListener is a private field of the support library's SwipeRefreshLayout. If the field
        // is renamed, this lookup throws NoSuchFieldException.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }
}
