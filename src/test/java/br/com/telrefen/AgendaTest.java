/*
 * Robolectric tests that drive the agenda screens of HomeActivity, AgendaAlertadaActivity and
 * PublicacaoCompletaActivity through clicks on real views, against the StubServer started once for
 * the class. Each test begins with home(id), which stores a user, sets Prius.usuario and waits
 * until the first agenda download is recorded in AcessosDAO; for user 1 the downloaded data gives
 * the three cards the assertions count on. The static helpers find views by id and title (com,
 * texto, lista) and fetch the newest dialog after running the main looper (dialogo, ok). They also
 * chain those steps into whole flows: filling and saving a new appointment (novo) and opening a
 * card for edit (edita).
 */
package br.com.telrefen;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.CalendarContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import br.com.telrefen.Classes.Agenda.Agenda;
import br.com.telrefen.Classes.Publicacoes.Publicacoes;
import br.com.telrefen.Classes.Usuario;
import br.com.telrefen.dbSQLite.AcessosDAO;
import br.com.telrefen.dbSQLite.AgendaDAO;
import br.com.telrefen.dbSQLite.TipoAgendamentoDAO;
import br.com.telrefen.dbSQLite.UsuarioDAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall 1600dp screen leaves room for the RecyclerView to lay out every card as a child view,
 * which com needs because it searches child views only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class AgendaTest {

    /**
     * Starts the stub server before any test, since home() and the later flows wait on its
     * answers.
     */
    @BeforeClass
    public static void sobe() throws Exception { StubServer.start(); }

    /**
     * Stops the stub server once every test of the class has run.
     */
    @AfterClass
    public static void desce() throws Exception { StubServer.stop(); }

    /** The user logged in and the first HomeActivity, after its agenda download. */
    static HomeActivity home(int id) throws Exception {
        // The id picks which data the server sends: as the tests show, user 1 gets three
        // appointments and user 2 none.
        Usuario u = new Usuario(id, "Ana", "ana@telrefen.com.br", "A");
        new UsuarioDAO(RuntimeEnvironment.getApplication()).insert(u);
        // Set directly, without going through LoginActivity, so the user is in place before
        // HomeActivity is built.
        Prius.usuario = u;
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        // The download is polled until AcessosDAO counts exactly one access. The idle calls around
        // it run the UI work posted before and after, such as filling the list and showing the
        // sync toast.
        StubServer.espera(() -> new AcessosDAO(home).buscaQuantidade() == 1);
        idle();
        return home;
    }

    static void idle() {
        // Advances the main looper's clock by 100 ms and runs every task due by then, delayed ones
        // included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static Dialog dialogo() {
        // Idling first lets a dialog shown by posted work become the latest one, so callers get
        // the dialog their click opened.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    static RecyclerView lista(Activity a) {
        return (RecyclerView) a.findViewById(R.id.recycler_view_agenda);
    }

    /** The card (or any view) under v holding a TextView with that text. */
    static View com(View v, int id, String texto) {
        // Matches only on the R.id.titulo TextView, so any view carrying the id must also hold a
        // titulo. The search is depth first in child order and returns the first match, or null
        // when none is found. Type-picker cards are matched the same way, by their type name.
        if (v.getId() == id && texto.equals(((TextView) v.findViewById(R.id.titulo)).getText().toString()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View achado = com(((ViewGroup) v).getChildAt(i), id, texto);
                if (achado != null)
                    return achado;
            }
        return null;
    }

    static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps a day in the calendar dialog; answers whether the day was marked. */
    static boolean tocaDia(Dialog d, CalendarDay dia) throws Exception {
        // Moving the calendar to the day's month first makes that month's DayViews exist; idle
        // lets the pager lay them out before the search.
        MaterialCalendarView cal = (MaterialCalendarView) d.findViewById(R.id.calendarView);
        cal.setCurrentDate(dia);
        idle();
        // diaView returns null for a day that is not shown, so the day must fall in the month set
        // above.
        View v = diaView(cal, dia);
        v.performClick();
        CharSequence t = ((TextView) v).getText();
        // The answer comes from the tapped cell's text: a DotSpan on it means a decorator marked
        // that day. For example, CalendarDay.from(2024, 2, 1) in the filter test holds appointment
        // 4, so it comes back true.
        return t instanceof Spanned && ((Spanned) t).getSpans(0, t.length(), DotSpan.class).length > 0;
    }

    private static View diaView(View v, CalendarDay dia) throws Exception {
        // DayView is matched by its simple class name and its date is read through reflection.
        // Hidden cells are skipped, so only a shown cell for that date is returned.
        if (v.getClass().getSimpleName().equals("DayView") && v.getVisibility() == View.VISIBLE) {
            java.lang.reflect.Method m = v.getClass().getMethod("getDate");
            m.setAccessible(true);
            // A DayView with another date ends this branch with null, and the search goes on with
            // the next sibling.
            return dia.equals(m.invoke(v)) ? v : null;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View achado = diaView(((ViewGroup) v).getChildAt(i), dia);
                if (achado != null)
                    return achado;
            }
        return null;
    }

    /** A long press by touch: down, held past the long-press time, up. */
    static void pressionaLongo(View v) {
        // Touch events go straight to onTouchEvent at point (1,1). Between down and up the looper
        // runs 200 ms past the system long-press timeout, so the long-press callback posted on
        // ACTION_DOWN runs before ACTION_UP arrives.
        long t = SystemClock.uptimeMillis();
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        t = SystemClock.uptimeMillis();
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** Opens the form on that card through its Editar. */
    static Dialog edita(Activity a, String titulo) {
        // The card's linearApagarAgenda area opens a dialog with Editar and Apagar; Editar then
        // opens the filled form, which is returned.
        com(lista(a), R.id.card_view, titulo).findViewById(R.id.linearApagarAgenda).performClick();
        dialogo().findViewById(R.id.btnEditar).performClick();
        return dialogo();
    }

    /**
     * TimePickerDialog is a framework AlertDialog while the app's own dialogs use the support one,
     * so the positive button is taken from whichever class the dialog is.
     */
    static void ok(Dialog d) {
        ((android.app.AlertDialog.class.isInstance(d)) ? ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        idle();
    }

    /** Fills and saves a new appointment through the form (type picked by name, date, hour, alert 2 h). */
    static void novo(Activity a, String titulo, String tipo, CalendarDay dia) throws Exception {
        a.findViewById(R.id.action_novo).performClick();
        Dialog form = dialogo();
        ((EditText) form.findViewById(R.id.novoTituloText)).setText(titulo);
        ((EditText) form.findViewById(R.id.novoComentarioText)).setText("Comentário");
        form.findViewById(R.id.btnTipoAgendamento).performClick();
        // The wanted type is clicked among the cards in the picker's own window, matched by its
        // titulo.
        com(dialogo().getWindow().getDecorView(), R.id.card_view, tipo).performClick();
        form.findViewById(R.id.novaData).performClick();
        Dialog cal = dialogo();
        // CalendarDay months count from zero, so CalendarDay.from(2025, 5, 20) saves 20 JUN 2025.
        tocaDia(cal, dia);
        ok(cal);
        form.findViewById(R.id.novaHora).performClick();
        TimePickerDialog hora = (TimePickerDialog) dialogo();
        // 15:05 combined with the 2-hour alert set below gives 13:05 as the card's alert hour.
        hora.updateTime(15, 5);
        ok(hora);
        form.findViewById(R.id.btnAlerta).performClick();
        Dialog alerta = dialogo();
        ((EditText) alerta.findViewById(R.id.alertaHoras)).setText("2");
        ok(alerta);
        form.findViewById(R.id.btnSalvar).performClick();
        idle();
    }

    @Test
    public void primeiroAcessoBaixaAgendaETiposUmaVezSo() throws Exception {
        HomeActivity home = home(1);
        assertEquals("Sincronização realizada com Sucesso!", ShadowToast.getTextOfLatestToast());
        RecyclerView lista = lista(home);
        assertEquals(3, lista.getAdapter().getItemCount());
        View prazo = com(lista, R.id.card_view, "Prazo da contestação");
        assertEquals("Prazo", texto(prazo, R.id.tipo));
        assertEquals("12 MAI 2030 18:00", texto(prazo, R.id.dia) + " " + texto(prazo, R.id.mes) + " "
                + texto(prazo, R.id.ano) + " " + texto(prazo, R.id.horas));
        assertEquals(View.VISIBLE, prazo.findViewById(R.id.anexoe).getVisibility());
        assertEquals(View.INVISIBLE, com(lista, R.id.card_view, "Reunião com cliente").findViewById(R.id.anexoe).getVisibility());
        assertEquals("Reunião", texto(com(lista, R.id.card_view, "Reunião com cliente"), R.id.tipo));

        // a second HomeActivity asks nothing more
        ShadowToast.reset();
        // A second HomeActivity in the same test. The real 300 ms sleep between idles gives any
        // background request time to finish, so no toast and an access count still at one mean no
        // second download.
        Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        Thread.sleep(300);
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(1, (int) new AcessosDAO(home).buscaQuantidade());
    }

    @Test
    public void semAgendaMostraVazioEPuxarRecarrega() throws Exception {
        HomeActivity home = home(2);
        assertEquals(View.VISIBLE, home.findViewById(R.id.conteudoSemAgenda).getVisibility());
        new TipoAgendamentoDAO(home);   // the default types, as the type picker makes them
        new AgendaDAO(home).insert(new Agenda("0", "10/06/2025", "Novo", "c", 1, "10:00", "15 minutos antes",
                new Date(), "", "N", "N"));
        // The list sits two levels below the SwipeRefreshLayout.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) lista(home).getParent().getParent();
        // The listener is read from the layout's private mListener and called directly, which runs
        // the same code a pull gesture would.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.conteudoAgenda).getVisibility());
        assertEquals(1, lista(home).getAdapter().getItemCount());
    }

    @Test
    public void novoAgendamentoPedeTituloComentarioETipoESalvaNaoSincronizado() throws Exception {
        HomeActivity home = home(1);
        home.findViewById(R.id.action_novo).performClick();
        Dialog form = dialogo();
        EditText titulo = (EditText) form.findViewById(R.id.novoTituloText);
        EditText comentario = (EditText) form.findViewById(R.id.novoComentarioText);
        Button salvar = (Button) form.findViewById(R.id.btnSalvar);
        salvar.performClick();
        assertEquals("Informe o Titulo para Salvar", titulo.getError().toString());
        titulo.setText("Perícia");
        salvar.performClick();
        assertEquals("Informe o Comentário para Salvar", comentario.getError().toString());
        comentario.setText("Levar quesitos");
        salvar.performClick();
        assertEquals("Escolha um Tipo de Agendamento", ShadowToast.getTextOfLatestToast());
        Dialog tipos = dialogo();   // the type picker opened by itself
        com(tipos.getWindow().getDecorView(), R.id.card_view, "Reunião").performClick();
        idle();
        assertEquals("Reunião", ((Button) form.findViewById(R.id.btnTipoAgendamento)).getText().toString());
        // Choosing Reunião fills llChecklist with three rows, and each row's second child holds
        // the item text.
        LinearLayout checklist = (LinearLayout) form.findViewById(R.id.llChecklist);
        assertEquals(3, checklist.getChildCount());
        assertEquals("Agendar com participantes", ((TextView) ((ViewGroup) checklist.getChildAt(0)).getChildAt(1)).getText().toString());
        // Cancelling leaves the list as it was, so the save through novo below takes it from three
        // cards to four.
        form.findViewById(R.id.btnCancelar).performClick();

        novo(home, "Perícia", "Reunião", CalendarDay.from(2025, 5, 20));
        assertEquals(4, lista(home).getAdapter().getItemCount());
        View card = com(lista(home), R.id.card_view, "Perícia");
        // The alert hour is the appointment hour less the alert lead: 15:05 − 2 h = 13:05.
        assertEquals("20 JUN 2025 15:05 13:05 Reunião", texto(card, R.id.dia) + " " + texto(card, R.id.mes) + " "
                + texto(card, R.id.ano) + " " + texto(card, R.id.horas) + " " + texto(card, R.id.horaAlerta) + " " + texto(card, R.id.tipo));
        // Saved but not yet sent, the row keeps status N and stores the alert as text.
        Agenda salvo = new AgendaDAO(home).buscaWhere(" WHERE TITULO = 'Perícia'");
        assertEquals("N", salvo.getStatus());
        assertEquals("2 horas antes", salvo.getAlerta());
    }

    @Test
    public void editarEApagarDoCartao() throws Exception {
        HomeActivity home = home(1);
        novo(home, "Rascunho", "Lembrete", CalendarDay.from(2025, 5, 20));

        Dialog form = edita(home, "Reunião com cliente");
        EditText titulo = (EditText) form.findViewById(R.id.novoTituloText);
        assertEquals("Reunião com cliente", titulo.getText().toString());
        assertEquals("Reunião", ((Button) form.findViewById(R.id.btnTipoAgendamento)).getText().toString());
        titulo.setText("Reunião com o cliente");
        form.findViewById(R.id.btnSalvar).performClick();
        idle();
        assertEquals(4, lista(home).getAdapter().getItemCount());
        // Code 3, the edited downloaded appointment, is pending again as N.
        assertEquals("N", new AgendaDAO(home).buscaWhere(" WHERE CODIGO = 3").getStatus());
        assertTrue(com(lista(home), R.id.card_view, "Reunião com o cliente") != null);

        // a synced one is marked for deletion; an unsynced one goes at once
        for (String t : new String[]{"Audiência de conciliação", "Rascunho"}) {
            com(lista(home), R.id.card_view, t).findViewById(R.id.linearApagarAgenda).performClick();
            dialogo().findViewById(R.id.btnApagar).performClick();
            ok(dialogo());   // "Apagar este Agendamento ?"
        }
        // Both leave the list, but code 1 stays in the table as D while the local Rascunho row is
        // gone.
        assertEquals(2, lista(home).getAdapter().getItemCount());
        assertEquals("D", new AgendaDAO(home).buscaWhere(" WHERE CODIGO = 1").getStatus());
        assertNull(new AgendaDAO(home).buscaWhere(" WHERE TITULO = 'Rascunho'"));

        // the type filter leaves the deleted one out
        home.findViewById(R.id.action_tipo_agendamento).performClick();
        com(dialogo().getWindow().getDecorView(), R.id.card_view, "Audiência").performClick();
        idle();
        assertEquals(0, lista(home).getAdapter().getItemCount());
    }

    @Test
    public void editarGuardaAnexoEAntecedenciaEAlertaVazioEQuinzeMinutos() throws Exception {
        HomeActivity home = home(1);
        edita(home, "Prazo da contestação").findViewById(R.id.btnSalvar).performClick();
        idle();
        assertEquals("1001", new AgendaDAO(home).buscaWhere(" WHERE CODIGO = 2").getId_publicacao_anexo());

        novo(home, "Perícia", "Reunião", CalendarDay.from(2025, 5, 20));   // 15:05, alert 2 hours before
        edita(home, "Perícia").findViewById(R.id.btnSalvar).performClick();
        idle();
        assertEquals("13:05", texto(com(lista(home), R.id.card_view, "Perícia"), R.id.horaAlerta));

        Dialog form = edita(home, "Perícia");
        form.findViewById(R.id.btnAlerta).performClick();
        ok(dialogo());   // every field empty
        assertEquals("15 minutos antes", ((Button) form.findViewById(R.id.btnAlerta)).getText().toString());
        form.findViewById(R.id.btnSalvar).performClick();
        idle();
        assertEquals("14:50", texto(com(lista(home), R.id.card_view, "Perícia"), R.id.horaAlerta));
    }

    @Test
    public void toqueLongoETrocaDeCartaoNaoAbremAPublicacao() throws Exception {
        HomeActivity home = home(1);
        pressionaLongo(com(lista(home), R.id.card_view, "Prazo da contestação"));
        assertTrue(dialogo().findViewById(R.id.btnEditar) != null);
        assertNull(shadowOf(home).getNextStartedActivity());

        // the first card deleted, the cards move up: the one without attachment opens nothing
        com(lista(home), R.id.card_view, "Audiência de conciliação").findViewById(R.id.linearApagarAgenda).performClick();
        dialogo().findViewById(R.id.btnApagar).performClick();
        ok(dialogo());
        com(lista(home), R.id.card_view, "Reunião com cliente").performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void filtrosPorDiaEPorTipoTambemDepoisDeAgendarDaPublicacao() throws Exception {
        HomeActivity home = home(1);
        // the form opened from a publication, then closed
        Publicacoes p = new Publicacoes(1002, "Ana", new Date(), new Date(), new Date(), "1ª Vara", "TJSP", "", false, "SP", "P1002");
        // The publication screen gets its Publicacoes through the PUBLICACAO extra, with LEU and
        // POSITION beside it.
        PublicacaoCompletaActivity pub = Robolectric.buildActivity(PublicacaoCompletaActivity.class,
                new Intent(home, PublicacaoCompletaActivity.class).putExtra("PUBLICACAO", p).putExtra("LEU", false).putExtra("POSITION", 0)).setup().get();
        pub.findViewById(R.id.btnAgendarComp).performClick();
        dialogo().findViewById(R.id.btnCancelar).performClick();
        idle();

        home.findViewById(R.id.action_calendario).performClick();
        Dialog cal = dialogo();
        // Month 2 is March, so the banner reads 01/03/2024 and the list keeps one card.
        assertTrue(tocaDia(cal, CalendarDay.from(2024, 2, 1)));   // marked: appointment 4 (alerted) is that day
        ok(cal);
        View banner = home.findViewById(R.id.relativeFiltro);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Filtro por Data: 01/03/2024", texto(home.findViewById(R.id.swipe).getRootView(), R.id.filtrotexto));
        assertEquals(1, lista(home).getAdapter().getItemCount());
        // Tapping the banner drops the filter: the banner hides and all three cards return.
        banner.performClick();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertEquals(3, lista(home).getAdapter().getItemCount());

        home.findViewById(R.id.action_tipo_agendamento).performClick();
        // Filtering by Prazo keeps only Prazo da contestação.
        com(dialogo().getWindow().getDecorView(), R.id.card_view, "Prazo").performClick();
        idle();
        assertEquals("Filtrado por Tipo de Agendamento", texto(home.getWindow().getDecorView(), R.id.filtrotexto));
        assertEquals(1, lista(home).getAdapter().getItemCount());
        assertTrue(com(lista(home), R.id.card_view, "Prazo da contestação") != null);
    }

    @Test
    public void configuracaoMandaNovoAgendamentoAoCalendario() throws Exception {
        HomeActivity home = home(1);
        // The navigation item starts ConfiguracaoActivity, which is built here from that intent so
        // its switch can be tapped.
        home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_configuracao));
        Intent it = shadowOf(home).getNextStartedActivity();
        ConfiguracaoActivity conf = Robolectric.buildActivity(ConfiguracaoActivity.class, it).setup().get();
        conf.findViewById(R.id.swAgendaGoogle).performClick();
        conf.finish();

        novo(home, "Audiência final", "Audiência", CalendarDay.from(2025, 5, 20));
        Intent evento = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_INSERT, evento.getAction());
        assertEquals("Audiência final", evento.getStringExtra(CalendarContract.Events.TITLE));
        // Robolectric matches the result to its request through the intent, so the intent started
        // above is passed back.
        shadowOf(home).receiveResult(evento, Activity.RESULT_OK, null);
        assertEquals("Agendamento enviado ao calendário", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void primeiroAcessoSemInternetNaoContaETentaDeNovo() throws Exception {
        Usuario u = new Usuario(1, "Ana", "ana@telrefen.com.br", "A");
        new UsuarioDAO(RuntimeEnvironment.getApplication()).insert(u);
        Prius.usuario = u;
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo rede = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The toast is posted on the main looper, so each poll idles before reading it.
        StubServer.espera(() -> { idle(); return "Sem Internet".equals(ShadowToast.getTextOfLatestToast()); });
        assertEquals(0, (int) new AcessosDAO(home).buscaQuantidade());

        // The saved NetworkInfo is put back so home(1) sees a network again.
        shadowOf(cm).setActiveNetworkInfo(rede);
        home = home(1);
        assertEquals(3, lista(home).getAdapter().getItemCount());
    }

    @Test
    public void okNoCalendarioSemTocarUmDiaUsaODiaMarcado() throws Exception {
        HomeActivity home = home(1);
        Calendar c = Calendar.getInstance();
        // Today as day/month/year with the day and month zero-padded, matching the filter text and
        // the form's date button; Calendar.MONTH counts from zero, hence the + 1.
        String hoje = String.format("%02d/%02d/%d", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
        home.findViewById(R.id.action_calendario).performClick();
        ok(dialogo());
        assertEquals("Filtro por Data: " + hoje, texto(home.getWindow().getDecorView(), R.id.filtrotexto));
        assertEquals(View.VISIBLE, home.findViewById(R.id.conteudoSemAgenda).getVisibility());

        home.findViewById(R.id.action_novo).performClick();
        Dialog form = dialogo();
        form.findViewById(R.id.novaData).performClick();
        ok(dialogo());
        assertEquals(hoje, ((Button) form.findViewById(R.id.novaData)).getText().toString());

        // the calendar runs from January 2016 to years ahead
        int ano = c.get(Calendar.YEAR) + 1;
        // Month 0 is January, so each pick shows 15/01 followed by its year.
        for (CalendarDay dia : new CalendarDay[]{CalendarDay.from(ano, 0, 15), CalendarDay.from(2016, 0, 15)}) {
            form.findViewById(R.id.novaData).performClick();
            Dialog cal = dialogo();
            tocaDia(cal, dia);
            ok(cal);
            assertEquals("15/01/" + dia.getYear(), ((Button) form.findViewById(R.id.novaData)).getText().toString());
        }
    }

    @Test
    public void alertadosDoMenuEApagarUmCartao() throws Exception {
        HomeActivity home = home(1);
        for (int i = 0; i < 3; i++)
            new AgendaDAO(home).insertSincronizacao(new Agenda("1" + i, "10/06/2025", "Cópias " + i, "c", 2, "10:00", "15 minutos antes", new Date(), "", "S", "S"));
        // action_agenda_apagada starts AgendaAlertadaActivity, which is built here from the
        // started intent.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_agenda_apagada));
        AgendaAlertadaActivity tela = Robolectric.buildActivity(AgendaAlertadaActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        RecyclerView lista = (RecyclerView) tela.findViewById(R.id.recycler_view_agenda_alertada);
        assertEquals(4, lista.getAdapter().getItemCount());
        // The first row's top before the deletion, compared with the top after the reload.
        int topo = lista.getChildAt(0).getTop();
        View card = com(lista, R.id.card_view, "Diligência no cartório");
        assertEquals("Diligência", texto(card, R.id.tipo));
        // The last card may be off screen, so the list scrolls to it before its holder is looked
        // up.
        lista.scrollToPosition(3);
        idle();
        lista.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.linearApagarAgenda).performClick();
        dialogo().findViewById(R.id.btnApagar).performClick();
        ok(dialogo());
        assertEquals(3, lista.getAdapter().getItemCount());
        // the reloaded list starts at its first row
        assertEquals(0, lista.getChildAdapterPosition(lista.getChildAt(0)));
        assertEquals(topo, lista.getChildAt(0).getTop());
    }
}
