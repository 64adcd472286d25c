package br.com.telrefen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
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

import br.com.telrefen.Classes.Publicacoes.PublicacoesAdapter;
import br.com.telrefen.Classes.Usuario;
import br.com.telrefen.Fragment.PublicacoesFragment;
import br.com.telrefen.dbSQLite.AcessosDAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublicacoesTest {

    @BeforeClass
    public static void sobe() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void desce() throws Exception {
        StubServer.stop();
    }

    @Before
    public void limpa() throws Exception {
        StubServer.start(); // fresh seed: each test reads and deletes
        PublicacoesFragment.adapter = null;
        PublicacoesAbertasActivity.adapter = null;
    }

    static ActivityController<HomeActivity> homeCtl;

    /** Ana logged in (agenda already downloaded), on the Publicações tab with its first page of days. */
    static HomeActivity home() throws Exception {
        Prius.usuario = new Usuario(1, "Ana", "ana@telrefen.com.br", "A");
        Prius.listaPubLidas = new ArrayList<>();
        new AcessosDAO(RuntimeEnvironment.getApplication()).insert("2");
        homeCtl = Robolectric.buildActivity(HomeActivity.class).setup();
        StubServer.espera(() -> PublicacoesFragment.adapter != null);
        desenha();
        return homeCtl.get();
    }

    static void desenha() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static View linha(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        desenha();
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static View dia(int pos) {
        return linha(PublicacoesFragment.recyclerView, pos);
    }

    /** The activity the last one started, built (waiting for its first list when it has one). */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T abre(Activity de, Class<T> classe) throws Exception {
        Intent it = shadowOf(de).getNextStartedActivity();
        assertEquals(classe.getName(), it.getComponent().getClassName());
        T a = Robolectric.buildActivity(classe, it).setup().get();
        if (a instanceof PublicacoesAbertasActivity)
            StubServer.espera(() -> PublicacoesAbertasActivity.adapter != null);
        desenha();
        return a;
    }

    static RecyclerView lista(Activity a) {
        return a.findViewById(R.id.recycler_view_publicacoes);
    }

    static int idNa(int pos) {
        return PublicacoesAdapter.listaPublicacoes.get(pos).getId();
    }

    static void confirma() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static String compartilhado(Activity a) {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        return envio.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void abaMostraDiasContadoresPaginasRecargaESemInternet() throws Exception {
        HomeActivity home = home();
        RecyclerView rv = PublicacoesFragment.recyclerView;
        View d = dia(0);
        assertTrue(texto(d, R.id.data).endsWith("27/03/2024"));
        assertEquals("16 public.", texto(d, R.id.btnPublicacoes));
        assertEquals("5 lida(s)", texto(d, R.id.btnLidas));
        assertEquals("11 não lida(s)", texto(d, R.id.btnNaoLidas));
        assertEquals("29 Não Lida(s)", texto(home.findViewById(R.id.rlNaolidas), R.id.tbNaoLidas));
        // 25/03: all read, "não lidas" greyed, the others not
        d = dia(2);
        assertFalse(d.findViewById(R.id.btnNaoLidas).isEnabled());
        assertTrue(d.findViewById(R.id.btnLidas).isEnabled() && d.findViewById(R.id.btnPublicacoes).isEnabled());
        // the end of the first 15 days brings the last 3 after them, in order
        assertEquals(15, rv.getAdapter().getItemCount());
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
        StubServer.espera(() -> rv.getAdapter().getItemCount() == 15);
        // pulling down reloads too
        PublicacoesFragment.adapter = null;
        PublicacoesFragment.swipe.setRefreshing(true);
        puxa(PublicacoesFragment.swipe);
        StubServer.espera(() -> PublicacoesFragment.adapter != null && !PublicacoesFragment.swipe.isRefreshing());

        // the banner opens every unread publication
        home.findViewById(R.id.rlNaolidas).performClick();
        assertEquals(PublicacoesAbertasActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // no network: the no-internet view
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        StubServer.espera(() -> "Sem Internet".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, PublicacoesFragment.relativeSemInternet.getVisibility());
        assertEquals(View.INVISIBLE, rv.getVisibility());
    }

    /** Pulling the list down: the gesture's end hands on to the listener the fragment set (run here as its animation would). */
    static void puxa(SwipeRefreshLayout swipe) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }
}
