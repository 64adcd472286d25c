/*
 * Robolectric tests that drive the home screen through its navigation drawer, toolbar menu, tabs
 * and Back key, against a StubServer started once for the class. Each test builds a fresh
 * HomeActivity through home(), which seeds a logged-in user and an access count in the local
 * database before setup and then waits for the publications adapter. Menu items are fired through
 * drawer() and menu(), which idle the main looper so posted work runs. Started intents, dialogs
 * and toasts are then read back through Robolectric shadows, and texto() flattens a dialog's views
 * so its message can be searched without knowing its layout.
 */
package br.com.telrefen;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import br.com.telrefen.Classes.DataPublicacao.DataPublicacoesAdapter;
import br.com.telrefen.Classes.Usuario;
import br.com.telrefen.Dialogs.DialogTemplate;
import br.com.telrefen.Fragment.PublicacoesFragment;
import br.com.telrefen.dbSQLite.AcessosDAO;
import br.com.telrefen.dbSQLite.UsuarioDAO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HomeActivity's shell: drawer entries, options menu, tabs and Back. */
@RunWith(RobolectricTestRunner.class)
public class HomeShellTest {

    /**
     * One stub for the whole class serves the network calls of every test, and desce stops it
     * after the last one.
     */
    @BeforeClass
    public static void sobe() throws Exception { StubServer.start(); }

    @AfterClass
    public static void desce() throws Exception { StubServer.stop(); }

    /** Ana logged in, past her first access, on Home with the day list loaded. */
    private static HomeActivity home() throws Exception {
        // The state HomeActivity reads at startup must be in place before it is built, because
        // setup() runs onCreate, onStart and onResume at once.
        Context c = RuntimeEnvironment.getApplication();
        // The static user and the row stored through UsuarioDAO are both set, so the in-memory
        // copy and the persisted one agree.
        Prius.usuario = new Usuario(1, "Ana Souza", "ana@telrefen.com.br", "A");
        new UsuarioDAO(c).insert(Prius.usuario);
        // Recording an access puts the user past the first access, so Home skips its first-access
        // path.
        new AcessosDAO(c).insert("2");
        // Clearing the static adapter lets the wait below see the adapter made by this activity,
        // not one left over from an earlier test in the same JVM.
        PublicacoesFragment.adapter = null;
        HomeActivity h = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The condition given to StubServer.espera marks the day list as loaded, so every test
        // starts from a filled Home.
        StubServer.espera(() -> PublicacoesFragment.adapter != null);
        return h;
    }

    /**
     * Fires a drawer item by id as if it were tapped, then idles the main looper so dialogs,
     * toasts and startActivity calls posted by the item run before the caller asserts.
     */
    private static void drawer(HomeActivity h, int id) {
        ((NavigationView) h.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Same as drawer(), but for the items of the toolbar's options menu.
     */
    private static void menu(HomeActivity h, int id) {
        ((Toolbar) h.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Joins, depth first, the text of every TextView under v, each followed by a newline; any
     * other leaf adds nothing. For example, a dialog with a title and a message gives
     * "title\nmessage\n".
     */
    private static String texto(View v) {
        if (v instanceof TextView)
            return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                sb.append(texto(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /**
     * Each call takes one intent off the shadow's queue of started activities, so calls must
     * follow the order in which Home started its screens.
     */
    private static Intent aberta(HomeActivity h, Class<?> tela) {
        Intent i = shadowOf(h).getNextStartedActivity();
        assertEquals(tela.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * The real intent travels inside the chooser's EXTRA_INTENT. Action and type are joined into
     * one string so a mismatch shows both in a single failure.
     */
    private static Intent escolha(HomeActivity h, String acao, String tipo) {
        Intent chooser = shadowOf(h).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent i = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(acao + " " + tipo, i.getAction() + " " + i.getType());
        return i;
    }

    @Test
    public void drawerTrocaAbasEAbreContatoESobre() throws Exception {
        HomeActivity h = home();
        TabLayout abas = (TabLayout) h.findViewById(R.id.tabs);
        // Agenda is tab 1 and Publicações tab 0, so each switch is checked from the other tab.
        drawer(h, R.id.nav_agenda);
        assertEquals(1, abas.getSelectedTabPosition());
        drawer(h, R.id.nav_publicacoes);
        assertEquals(0, abas.getSelectedTabPosition());

        drawer(h, R.id.nav_contato);
        // The latest dialog is the one opened by the entry just fired; its text is searched for
        // the support contact.
        assertTrue(texto(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("suporte@empresa.example"));
        drawer(h, R.id.nav_sobre);
        assertTrue(texto(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("pesquise jurisprudência nos tribunais"));
    }

    @Test
    public void criticasECompartilharAbremAEscolhaDoSistema() throws Exception {
        HomeActivity h = home();
        drawer(h, R.id.nav_criticas);
        // The e-mail entry goes through a chooser whose inner intent carries the recipient list in
        // EXTRA_EMAIL.
        Intent email = escolha(h, Intent.ACTION_SEND, "message/rfc822");
        assertArrayEquals(new String[]{"suporte@empresa.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        drawer(h, R.id.nav_compartilhar);
        // Only the package id inside the shared text is checked, so the rest of the message can
        // change without breaking the test.
        assertTrue(escolha(h, Intent.ACTION_SEND, "text/plain").getStringExtra(Intent.EXTRA_TEXT).contains("id=br.com.telrefen"));
        // The toolbar's share item must build the same kind of chooser as the drawer entry.
        menu(h, R.id.shareApp);
        escolha(h, Intent.ACTION_SEND, "text/plain");

        // no app can take the e-mail
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        drawer(h, R.id.nav_criticas);
        // With every activity lookup now failing, the e-mail entry shows this toast instead of
        // starting anything.
        assertEquals("Não há clientes de e-mail instalados.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void entradasDoDrawerEDoMenuAbremSuasTelas() throws Exception {
        HomeActivity h = home();
        drawer(h, R.id.nav_sincroniza);
        // The intents are kept in the order they were taken so each one can be launched afterwards
        // with its extras.
        Intent[] telas = {aberta(h, SincronizacaoActivity.class), null, null, null, null, null, null};
        drawer(h, R.id.nav_checklist);
        telas[1] = aberta(h, TipoAgendamentoActivity.class);
        drawer(h, R.id.nav_configuracao);
        telas[2] = aberta(h, ConfiguracaoActivity.class);
        drawer(h, R.id.nav_publicacoes_apagadas);
        telas[3] = aberta(h, PublicacoesActivity.class);
        menu(h, R.id.action_publicacoes_apagadas);
        telas[4] = aberta(h, PublicacoesActivity.class);
        menu(h, R.id.action_agenda_apagada);
        telas[5] = aberta(h, AgendaAlertadaActivity.class);
        menu(h, R.id.action_pub_off);
        telas[6] = aberta(h, PublicacoesOffActivity.class);
        // The drawer entry and the menu item both reach PublicacoesActivity with the deleted-items
        // flag set.
        assertTrue(telas[3].getBooleanExtra("PUBLICACOES_APAGADAS", false) && telas[4].getBooleanExtra("PUBLICACOES_APAGADAS", false));
        for (Intent i : telas) { // each screen opens
            Class<? extends android.app.Activity> c = Class.forName(i.getComponent().getClassName()).asSubclass(android.app.Activity.class);
            // Launching each captured intent checks that the target screen accepts the extras Home
            // sends and does not finish itself during setup.
            assertFalse(Robolectric.buildActivity(c, i).setup().get().isFinishing());
        }

        menu(h, R.id.facebook);
        Intent fb = shadowOf(h).getNextStartedActivity();
        // The toolbar item opens a web page through ACTION_VIEW; action and URL are compared as
        // one string.
        assertEquals(Intent.ACTION_VIEW + " https://www.facebook.com/AppExemplo", fb.getAction() + " " + fb.getDataString());
    }

    @Test
    public void atualizarRecarregaOsDias() throws Exception {
        HomeActivity h = home();
        // The old reference is kept so the wait can tell the reload has happened by identity,
        // whatever the size of the new list.
        DataPublicacoesAdapter antes = PublicacoesFragment.adapter;
        menu(h, R.id.refresh);
        StubServer.espera(() -> PublicacoesFragment.adapter != antes);
        assertEquals(15, PublicacoesFragment.adapter.getItemCount());
    }

    @Test
    public void voltarDaAgendaVaiAsPublicacoesFechaODrawerESenaoSai() throws Exception {
        HomeActivity h = home();
        TabLayout abas = (TabLayout) h.findViewById(R.id.tabs);
        DrawerLayout gaveta = (DrawerLayout) h.findViewById(R.id.drawer_layout);
        // Back from the Agenda tab returns to tab 0 and leaves Home open.
        abas.getTabAt(1).select();
        h.onBackPressed();
        assertEquals(0, abas.getSelectedTabPosition());
        assertFalse(h.isFinishing());

        // The drawer is opened without animation, so the check right after it needs no frames.
        gaveta.openDrawer(GravityCompat.START, false);
        assertTrue(gaveta.isDrawerOpen(GravityCompat.START));
        h.onBackPressed();
        for (int i = 0; i < 40; i++) { // frames of the closing slide
            // 40 steps of 25 ms advance the clock by one second, and drawing the decor view on
            // each step lets the drawer carry its slide forward.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            h.getWindow().getDecorView().draw(new android.graphics.Canvas());
        }
        assertFalse(gaveta.isDrawerOpen(GravityCompat.START));
        assertFalse(h.isFinishing());

        // With tab 0 shown and the drawer closed, Back finishes Home.
        h.onBackPressed();
        assertTrue(h.isFinishing());
    }

    @Test
    public void sairPerguntaECancelarFicaSairLimpaEVaiAoLogin() throws Exception {
        HomeActivity h = home();
        AlarmManager alarmes = (AlarmManager) h.getSystemService(Context.ALARM_SERVICE);
        // Home schedules one alarm on startup, and confirming the logout must cancel it.
        assertEquals(1, shadowOf(alarmes).getScheduledAlarms().size());

        drawer(h, R.id.nav_sair);
        AlertDialog pergunta = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texto(pergunta.getWindow().getDecorView()).contains("Deseja realmente sair do TelreFen ?"));
        // Cancel only dismisses: no screen starts and the stored user is kept.
        pergunta.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cancelar", pergunta.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertNull(shadowOf(h).getNextStartedActivity());
        assertNotNull(new UsuarioDAO(h).buscaUsuario());

        drawer(h, R.id.nav_sair);
        pergunta = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second dialog is a new one, read again through ShadowDialog before its positive
        // button is used.
        assertEquals("Sair", pergunta.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        pergunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        aberta(h, LoginActivity.class);
        assertTrue(h.isFinishing());
        // Confirming clears the stored user, the access count and the scheduled alarm, then opens
        // Login and finishes Home.
        assertNull(new UsuarioDAO(h).buscaUsuario());
        assertEquals(0, new AcessosDAO(h).buscaQuantidade().intValue());
        assertTrue(shadowOf(alarmes).getScheduledAlarms().isEmpty());
    }

    @Test
    public void dialogoComContadorRespondeOuFechaSozinho() throws Exception {
        HomeActivity h = home();
        // Three runs: yes, no, and 0 for no click at all, which leaves the countdown to close the
        // dialog.
        for (int resposta : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, 0}) {
            DialogTemplate d = new DialogTemplate(h);
            d.setTitulo("Aviso");
            d.setYesNo(true);
            d.setContador(true);
            d.showMessage();
            if (resposta != 0)
                d.alertDialog.getButton(resposta).performClick();
            // One second past getSegundos() lets the last tick of the countdown run, so even the
            // unanswered dialog must be closed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(d.getSegundos() + 1));
            assertFalse(d.alertDialog.isShowing());
        }
    }
}
