/*
 * Drives the types screen and a chosen type's checklist screen through HomeActivity, against the
 * stub server started for the class, with dialogs, clicks and idling done by AgendaTest's helpers.
 * Results are read from adapter counts and the latest toast. novoTipo and apagaTipo clear toasts
 * first, so a null result means the attempt showed no toast, which is what success looks like
 * here. The tall-screen qualifier lets the RecyclerViews lay out more rows as child views, so rows
 * can be found by their text.
 */
package br.com.telrefen;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static br.com.telrefen.AgendaTest.com;
import static br.com.telrefen.AgendaTest.dialogo;
import static br.com.telrefen.AgendaTest.idle;
import static br.com.telrefen.AgendaTest.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Types (TipoAgendamentoActivity) and each type's checklist (ChecklistActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class TipoAgendamentoTest {

    /**
     * The server's seed gives user 1 five types and three checklist items for Audiência, as the
     * counts below expect.
     */
    @BeforeClass
    public static void sobe() throws Exception { StubServer.start(); }

    @AfterClass
    public static void desce() throws Exception { StubServer.stop(); }

    /**
     * findViewsWithText matches case-insensitively on text or, with the second flag, on content
     * description, which is how a colour swatch is found; the first match is clicked, and an empty
     * result throws.
     */
    private static View toca(View raiz, String texto) {
        ArrayList<View> achados = new ArrayList<>();
        raiz.findViewsWithText(achados, texto, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        achados.get(0).performClick();
        idle();
        return achados.get(0);
    }

    private static String novoTipo(TipoAgendamentoActivity tela, String nome, boolean cor) {
        // Without the reset, a toast from an earlier attempt would be read as this attempt's
        // result.
        ShadowToast.reset();
        tela.findViewById(R.id.faNovoTipoAgendamento).performClick();
        Dialog d = dialogo();
        ((EditText) d.findViewById(R.id.tipoAgendamentoText)).setText(nome);
        if (cor) {
            d.findViewById(R.id.btncolor).performClick();
            // The swatches and the Selecionar button are in the picker's own window, not in the
            // type dialog, so that window's decor view is searched.
            View picker = dialogo().getWindow().getDecorView();
            // The picker stub describes each swatch as #%08x of its colour, so 0xFF2196F3 is found
            // as #ff2196f3.
            toca(picker, "#ff2196f3");
            toca(picker, "Selecionar");
        }
        // The type dialog is confirmed only after the picker has closed, so the chosen colour is
        // already set when the name is checked.
        ok(d);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String apagaTipo(TipoAgendamentoActivity tela, String nome) {
        ShadowToast.reset();
        RecyclerView lista = (RecyclerView) tela.findViewById(R.id.recyclerView_tipoAgendamento);
        // A long press on the card holding the name asks to delete it, and ok confirms that
        // question.
        AgendaTest.pressionaLongo(com(lista, R.id.card_view, nome));
        ok(dialogo());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void tiposDoMenuEDoSeletorNovoPedeNomeECorApagaSoOsProprios() throws Exception {
        HomeActivity home = AgendaTest.home(1);
        home.findViewById(R.id.action_tipo_agendamento).performClick();
        dialogo().findViewById(R.id.btnnovotipo).performClick();
        assertEquals(TipoAgendamentoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_checklist));
        TipoAgendamentoActivity tela = Robolectric.buildActivity(TipoAgendamentoActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        RecyclerView lista = (RecyclerView) tela.findViewById(R.id.recyclerView_tipoAgendamento);
        assertEquals(5, lista.getAdapter().getItemCount());

        // Each invalid case gets its own message: no name and no colour, a name without a colour,
        // then a colour without a name; none of them adds a row.
        assertEquals("Tipo Agendamento não criado,\nDefina um nome e uma cor.", novoTipo(tela, "", false));
        assertEquals("Tipo Agendamento não criado,\nDefina uma cor...", novoTipo(tela, "Perícia", false));
        assertEquals("Tipo Agendamento não criado,\nDefina um nome...", novoTipo(tela, "", true));
        assertNull(novoTipo(tela, "Perícia", true));
        lista = (RecyclerView) tela.findViewById(R.id.recyclerView_tipoAgendamento);
        assertEquals(6, lista.getAdapter().getItemCount());

        assertNull(apagaTipo(tela, "Perícia"));
        assertNull(shadowOf(tela).getNextStartedActivity());   // the long press opened no checklist
        assertEquals(5, ((RecyclerView) tela.findViewById(R.id.recyclerView_tipoAgendamento)).getAdapter().getItemCount());
        assertNull(novoTipo(tela, "Perícia", true));   // made again after its deletion
        assertEquals(6, ((RecyclerView) tela.findViewById(R.id.recyclerView_tipoAgendamento)).getAdapter().getItemCount());
        // Audiência is refused as a fixed type, and Prazo because an appointment uses it, so both
        // stay in the list.
        assertEquals("Este Tipo Agendamento é Fixo.", apagaTipo(tela, "Audiência"));
        assertEquals("Este Tipo Agendamento está vinculado a uma agendamento, para excluí-lo é preciso apagar o agendamento.",
                apagaTipo(tela, "Prazo"));
    }

    @Test
    public void checklistDoTipoAdicionaSemRepetirEApagaPerguntando() throws Exception {
        HomeActivity home = AgendaTest.home(1);
        home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_checklist));
        TipoAgendamentoActivity tipos = Robolectric.buildActivity(TipoAgendamentoActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        // A plain click, unlike the long press, opens the checklist; its intent is passed to
        // ChecklistActivity so that screen loads this type's items.
        com(tipos.findViewById(R.id.recyclerView_tipoAgendamento), R.id.card_view, "Audiência").performClick();
        Intent it = shadowOf(tipos).getNextStartedActivity();
        ChecklistActivity tela = Robolectric.buildActivity(ChecklistActivity.class, it).setup().get();
        idle();
        assertEquals(3, itens(tela));
        // The first row's top is kept so the test can check that the list is back at its start
        // after the delete.
        int topo = ((RecyclerView) tela.findViewById(R.id.recyclerView_checklist)).getChildAt(0).getTop();

        // Three descriptions give only one new row (3 to 4), and the last toast is still the one
        // for the empty text. So of the two filled-in descriptions one is added and the other is
        // skipped as a repeat without any toast.
        for (String descricao : new String[]{"", "Levar pauta", "Avisar cliente"}) {
            tela.findViewById(R.id.btnNovoChecklist).performClick();
            Dialog d = dialogo();
            ((EditText) d.findViewById(R.id.etNovoChecklist)).setText(descricao);
            ok(d);
        }
        assertEquals("Checklist não criado,\nDefina a descrição.", ShadowToast.getTextOfLatestToast());
        assertEquals(4, itens(tela));

        RecyclerView lista = (RecyclerView) tela.findViewById(R.id.recyclerView_checklist);
        // The delete control on the first row only opens a question dialog; the row goes only when
        // that dialog is confirmed.
        lista.getChildAt(0).findViewById(R.id.rlApagarCk).performClick();
        Dialog pergunta = dialogo();
        assertEquals(4, itens(tela));   // nothing gone before the answer
        ok(pergunta);
        assertEquals(3, itens(tela));
        idle();   // the reloaded list starts at its first row, at the top
        // After the reload the first child is adapter position 0 and sits at the same top it had
        // before, so the list did not stay scrolled.
        assertEquals(0, lista.getChildAdapterPosition(lista.getChildAt(0)));
        assertEquals(topo, lista.getChildAt(0).getTop());
    }

    /**
     * Counts the adapter's items, which holds every item even if some have no view laid out.
     */
    private static int itens(ChecklistActivity tela) {
        return ((RecyclerView) tela.findViewById(R.id.recyclerView_checklist)).getAdapter().getItemCount();
    }
}
