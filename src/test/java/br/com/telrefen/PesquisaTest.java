/*
 * Robolectric tests for the jurisprudence search tab on Home and the ruling screen it opens,
 * against StubServer. The helpers build Home with a seeded user (abreHome), move the pager to the
 * search page and wait for the fragment's view and court list (vaiParaPesquisa), type a term and
 * tap search (pesquisa), and run 100 ms of posted work so the lists lay out (desenha). homeCtl,
 * home and tela are per-test state set by those helpers, and tela must be found again whenever the
 * pager rebuilds the fragment. The tests cover court filters, paging by scroll, a new search
 * replacing the old one, empty and refused terms, term highlighting and failures with the server
 * down.
 */
package br.com.telrefen;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import br.com.telrefen.Classes.Usuario;
import br.com.telrefen.Fragment.PesquisaFragment;
import br.com.telrefen.Fragment.PublicacoesFragment;
import br.com.telrefen.activity.PesquisaActivity;
import br.com.telrefen.dbSQLite.AcessosDAO;
import br.com.telrefen.dbSQLite.UsuarioDAO;
import br.com.telrefen.model.TribunalItem;
import br.com.telrefen.adapter.FiltroAdapter;
import br.com.telrefen.adapter.PesquisaAdapter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PesquisaTest {

    @BeforeClass
    public static void sobe() throws Exception { StubServer.start(); }

    @AfterClass
    public static void desce() throws Exception { StubServer.stop(); }

    /**
     * The controller is kept so a test can drive Home's lifecycle, as when another screen opens
     * over it and then closes.
     */
    private ActivityController<HomeActivity> homeCtl;
    private HomeActivity home;
    /**
     * Root view of the search fragment. It is set by vaiParaPesquisa or by the offline test, and
     * pesquisa() needs it.
     */
    private View tela;

    /** HomeActivity of a logged-in user past the first access, on the Pesquisa tab, courts loaded. */
    private void abrePesquisa() throws Exception {
        abreHome();
        vaiParaPesquisa();
    }

    /** HomeActivity of a logged-in user past the first access, with the days loaded. */
    private void abreHome() throws Exception {
        Usuario ana = new Usuario(1, "Ana", "ana@telrefen.com.br", "A");
        Prius.usuario = ana;
        // Ana is stored as well as set on Prius.usuario, so Home finds a logged-in user in both
        // places.
        new UsuarioDAO(RuntimeEnvironment.getApplication()).insert(ana);
        // An access count of "2" puts the user past the first access.
        new AcessosDAO(RuntimeEnvironment.getApplication()).insert("2");
        // Cleared so the wait below sees the adapter of this Home, not a stale static one.
        PublicacoesFragment.adapter = null;
        homeCtl = Robolectric.buildActivity(HomeActivity.class).setup();
        home = homeCtl.get();
        StubServer.espera(() -> PublicacoesFragment.adapter != null);
    }

    /** Shows the Pesquisa tab and waits for its view, with the courts loaded. */
    private void vaiParaPesquisa() throws Exception {
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Reset so the wait cannot succeed on the view of a fragment the pager has since replaced.
        tela = null;
        StubServer.espera(() -> {
            // All fragments are scanned on every poll because the search fragment appears only
            // after the pager builds it.
            for (Fragment f : home.getSupportFragmentManager().getFragments())
                if (f instanceof PesquisaFragment && f.getView() != null) tela = f.getView();
            // The wait ends only once the fragment has a view and its court list has an adapter.
            return tela != null && ((RecyclerView) tela.findViewById(R.id.courtList)).getAdapter() != null;
        });
    }

    /**
     * Returns the result list without waiting; callers then wait on its adapter or on a toast.
     */
    private RecyclerView pesquisa(String termo) {
        ((EditText) tela.findViewById(R.id.edtPesquisa)).setText(termo);
        tela.findViewById(R.id.btnPesquisar).performClick();
        return tela.findViewById(R.id.recycler_view_pesquisa);
    }

    private static void desenha() {
        // Runs the main-looper work due in the next 100 ms, which covers the layout passes the
        // checks read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static String titulo(RecyclerView lista, int posicao) {
        // Scrolling first matters because findViewHolderForAdapterPosition returns null for a
        // position with no bound view; desenha lays out the scroll.
        lista.scrollToPosition(posicao);
        desenha();
        View card = lista.findViewHolderForAdapterPosition(posicao).itemView;
        return ((TextView) card.findViewById(R.id.titulo_pesquisa)).getText().toString();
    }

    @Test
    public void tribunaisCarregamMarcadosEFiltramAPesquisa() throws Exception {
        abrePesquisa();
        RecyclerView tribunais = tela.findViewById(R.id.courtList);
        FiltroAdapter filtro = (FiltroAdapter) tribunais.getAdapter();
        // Four courts load, and every check is shown at the start.
        assertEquals(4, filtro.getItemCount());

        View lista = tela.findViewById(R.id.expandHolder);
        // The dropdown icon toggles the court holder between VISIBLE and GONE.
        tela.findViewById(R.id.iconDropdown).performClick();
        desenha();
        assertEquals(View.VISIBLE, lista.getVisibility());
        // Once the holder is shown, all four rows are laid out as children.
        assertEquals(4, tribunais.getChildCount());
        for (int i = 0; i < 4; i++)
            assertEquals(View.VISIBLE, tribunais.getChildAt(i).findViewById(R.id.item_check).getVisibility());

        ((Switch) tela.findViewById(R.id.checkAllFilters)).performClick();
        // Switching off hides every check. It is switched back on below, and then only the first
        // court is tapped off.
        desenha();
        for (int i = 0; i < 4; i++)
            assertEquals(View.INVISIBLE, tribunais.getChildAt(i).findViewById(R.id.item_check).getVisibility());
        ((Switch) tela.findViewById(R.id.checkAllFilters)).performClick();
        desenha();
        tribunais.getChildAt(0).performClick(); // TJSP
        desenha();
        assertEquals("TJSP", ((TextView) tribunais.getChildAt(0).findViewById(R.id.item_name)).getText().toString());
        // Tapping a row toggles only that court, so its neighbour stays checked.
        assertEquals(View.INVISIBLE, tribunais.getChildAt(0).findViewById(R.id.item_check).getVisibility());
        assertEquals(View.VISIBLE, tribunais.getChildAt(1).findViewById(R.id.item_check).getVisibility());

        tela.findViewById(R.id.iconDropdown).performClick();
        // A second tap on the icon hides the holder again.
        assertEquals(View.GONE, lista.getVisibility());

        // TJRJ and STJ only: 7 of the 13 rulings, newest first
        RecyclerView resultado = pesquisa("dano moral");
        StubServer.espera(() -> resultado.getAdapter().getItemCount() > 0);
        // 7 results fit on the first page, and the newest-first order is checked at the first,
        // second and last positions.
        assertEquals(7, resultado.getAdapter().getItemCount());
        assertEquals("Dano moral. Atraso de voo internacional", titulo(resultado, 0));
        assertEquals("Recurso especial. Dano moral coletivo", titulo(resultado, 1));
        assertEquals("Dano moral. Produto com defeito", titulo(resultado, 6));

        // another term: a new search from its first page, in place of the last one
        pesquisa("horas extras");
        // The wait also ends on a toast, so an error fails the null check below at once instead of
        // waiting out the time limit.
        StubServer.espera(() -> resultado.getAdapter().getItemCount() > 0 || ShadowToast.shownToastCount() > 0);
        assertNull(ShadowToast.getTextOfLatestToast());
        // The old results are replaced, not appended: the list now holds one item.
        assertEquals(1, resultado.getAdapter().getItemCount());
        assertEquals("Recurso ordinário. Horas extras", titulo(resultado, 0));
    }

    @Test
    public void abaRefeitaListaCadaTribunalUmaVez() throws Exception {
        abrePesquisa();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(0);
        // Leaving and coming back rebuilds the search fragment, and its court list must still hold
        // four courts, not a repeated set.
        desenha();
        vaiParaPesquisa();
        assertEquals(4, ((RecyclerView) tela.findViewById(R.id.courtList)).getAdapter().getItemCount());
    }

    @Test
    public void voltandoDaJurisprudenciaAProximaPaginaSegueAUltima() throws Exception {
        abrePesquisa();
        RecyclerView lista = pesquisa("dano moral");
        StubServer.espera(() -> lista.getAdapter().getItemCount() > 0);
        // The lifecycle round trip must keep the paging state, so scrolling afterwards loads page
        // 2 and gives 10 + 3 = 13.
        homeCtl.pause().stop().restart().start().resume();   // a ruling's page opened over Home, then closed
        desenha();
        // A scroll far past the end reaches the last rows, which asks for the next page.
        lista.scrollBy(0, 100000);
        StubServer.espera(() -> lista.getAdapter().getItemCount() > 10);
        assertEquals(13, lista.getAdapter().getItemCount());
        assertEquals("Dano moral. Ofensa em rede social", titulo(lista, 12));
    }

    @Test
    public void rolarAoFimTrazAProximaPaginaAteUmaPaginaCurta() throws Exception {
        abrePesquisa();
        RecyclerView lista = pesquisa("dano moral");
        StubServer.espera(() -> lista.getAdapter().getItemCount() > 0);
        pesquisa("dano moral");     // searched again: the paging of the first search is over
        StubServer.espera(() -> lista.getAdapter().getItemCount() > 0);
        desenha();
        // The first page holds 10 rulings.
        assertEquals(10, lista.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, lista.getVisibility());
        assertEquals("Apelação cível. Dano moral por negativação indevida", titulo(lista, 0));

        // Each page request shows a dialog, so the number of shown dialogs counts the requests.
        int pedidos = ShadowDialog.getShownDialogs().size();
        lista.scrollBy(0, 100000);  // near the end: page 2 asked
        lista.scrollBy(0, -200);
        lista.scrollBy(0, 200);     // still loading: nothing more asked
        // Scrolling while page 2 is still loading adds no request: exactly one dialog more.
        assertEquals(pedidos + 1, ShadowDialog.getShownDialogs().size());
        StubServer.espera(() -> lista.getAdapter().getItemCount() > 10);
        // 10 from page 1 plus 3 from page 2 gives 13.
        assertEquals(13, lista.getAdapter().getItemCount());
        assertEquals("Recurso especial. Dano moral e protesto indevido", titulo(lista, 9));
        assertEquals("Dano moral. Ofensa em rede social", titulo(lista, 12));

        // 3 < 10: the last page, scrolling asks no more
        lista.scrollBy(0, -200);
        lista.scrollBy(0, 200);
        desenha();
        // Checked after desenha, so any request the scroll had posted would already be counted.
        assertEquals(pedidos + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(13, lista.getAdapter().getItemCount());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void termoVazioSemResultadoERecusaDoServidorAvisam() throws Exception {
        abrePesquisa();
        RecyclerView lista = pesquisa("");
        // The toast is read without waiting, so the empty term is rejected on the device before
        // any request.
        assertEquals("O campo de pesquisa está vazio!", ShadowToast.getTextOfLatestToast());

        pesquisa("usucapião especial urbana");
        // A term with no matches ends in a toast rather than an empty list shown silently.
        StubServer.espera(() -> "Nenhum registro encontrado!".equals(ShadowToast.getTextOfLatestToast()));

        pesquisa("   ");
        // Spaces pass the local empty check and reach the server; its refusal, a different
        // message, is what appears.
        StubServer.espera(() -> "Informe um termo de pesquisa.".equals(ShadowToast.getTextOfLatestToast()));
        // None of these searches left results in the list.
        assertEquals(0, lista.getAdapter().getItemCount());
    }

    @Test
    public void resumoAbreAJurisprudenciaComOTermoDestacado() throws Exception {
        abrePesquisa();
        RecyclerView lista = pesquisa("dano moral");
        StubServer.espera(() -> lista.getAdapter().getItemCount() > 0);
        desenha();
        // Tapping a result's summary opens the ruling screen with the intent captured below.
        lista.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.resumo_pesquisa).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PesquisaActivity.class.getName(), intent.getComponent().getClassName());

        PesquisaActivity juris = Robolectric.buildActivity(PesquisaActivity.class, intent).setup().get();
        TextView titulo = juris.findViewById(R.id.tituloJuris);
        // The title is filled once the server answers, so the wait is on its length.
        StubServer.espera(() -> titulo.getText().length() > 0);
        assertEquals("Apelação cível. Dano moral por negativação indevida", titulo.getText().toString());
        assertEquals("10/03/2024", ((TextView) juris.findViewById(R.id.dataJulgamento)).getText().toString());
        assertEquals("20/03/2024", ((TextView) juris.findViewById(R.id.dataPublicacao)).getText().toString());

        Spanned texto = (Spanned) ((TextView) juris.findViewById(R.id.descricaoJuris)).getText();
        String s = texto.toString();
        assertTrue(s, s.startsWith("VISTOS, RELATADOS"));
        // The term appears in upper case in the body, so that form is searched for.
        int termo = s.indexOf("DANO MORAL");
        assertTrue(termo > 0);
        StyleSpan[] negrito = texto.getSpans(termo, termo + 10, StyleSpan.class);
        assertTrue(negrito.length > 0);
        // The 10 characters of the term carry bold and exactly one underline, while the first 6
        // characters of the text carry no bold, so only the term is emphasised.
        assertEquals(1, texto.getSpans(termo, termo + 10, UnderlineSpan.class).length);
        assertEquals(0, texto.getSpans(0, 6, StyleSpan.class).length);

        // a ruling the server doesn't have: its refusal is shown
        Intent outra = new Intent(juris, PesquisaActivity.class).putExtra("IDPESQUISA", "999");
        // Only the toast is checked for the ruling the server does not have.
        Robolectric.buildActivity(PesquisaActivity.class, outra).setup();
        StubServer.espera(() -> "Jurisprudência não encontrada.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void semServidorCadaPedidoAvisaOErroSemDerrubar() throws Exception {
        String erro = "Erro ao buscar dados no servidor! Tente novamente mais tarde!";
        abreHome();
        // The stub stops after Home has loaded, so only the requests that follow fail.
        StubServer.stop();
        try {
            // Reset so the toast counts below start from zero.
            ShadowToast.reset();
            ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(2);
            // There is no wait here: the view is taken straight after setCurrentItem, before the
            // courts can answer.
            for (Fragment f : home.getSupportFragmentManager().getFragments())
                if (f instanceof PesquisaFragment) tela = f.getView();
            // before the courts' answer: the switch and a search
            ((Switch) tela.findViewById(R.id.checkAllFilters)).performClick();
            pesquisa("dano moral");
            StubServer.espera(() -> ShadowToast.shownToastCount() == 2);   // the courts' and the search's
            // Both failures show the same text, and the test reaching this line shows neither one
            // crashed Home.
            assertEquals(erro, ShadowToast.getTextOfLatestToast());

            ShadowToast.reset();
            // The ruling screen's own request fails the same way and shows one toast.
            Robolectric.buildActivity(PesquisaActivity.class, new Intent(home, PesquisaActivity.class).putExtra("IDPESQUISA", "1")).setup();
            StubServer.espera(() -> ShadowToast.shownToastCount() == 1);
            assertEquals(erro, ShadowToast.getTextOfLatestToast());
        } finally {
            // Restarted in finally so later tests and desce find the stub running even if an
            // assert above fails.
            StubServer.start();
        }
    }
}
