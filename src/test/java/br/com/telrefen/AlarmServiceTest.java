/*
 * Robolectric tests of the repeating alarm that starts AlarmService, and of what one run of the
 * service does: it notifies due alerts and sends pending changes. alarme reads the next alarm and
 * asserts that it targets AlarmService every two minutes. roda runs the service once and waits
 * until it stops itself, and novo saves a local appointment with a chosen alert time. Users are
 * logged in through SincronizacaoTest, and BootTest reuses alarme.
 */
package br.com.telrefen;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;

import br.com.telrefen.Classes.Agenda.Agenda;
import br.com.telrefen.Servico.AlarmService;
import br.com.telrefen.dbSQLite.AgendaDAO;
import br.com.telrefen.dbSQLite.SincronizacaoDAO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

    @BeforeClass
    public static void sobe() throws Exception { StubServer.start(); }

    @AfterClass
    public static void desce() throws Exception { StubServer.stop(); }

    private static Context ctx() { return RuntimeEnvironment.getApplication(); }

    /** The alarm armed for AlarmService, checked to start that service every two minutes; null if none. */
    static ShadowAlarmManager.ScheduledAlarm alarme() {
        // Only the next scheduled alarm is inspected, and the checks run only when one exists, so
        // a null result lets callers assert that no alarm is armed.
        ShadowAlarmManager am = shadowOf((AlarmManager) ctx().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm a = am.peekNextScheduledAlarm();
        if (a != null) {
            ShadowPendingIntent pi = shadowOf(a.operation);
            assertTrue(pi.isServiceIntent());
            assertEquals(AlarmService.class.getName(), pi.getSavedIntent().getComponent().getClassName());
            // 120000 ms is two minutes; RTC_WAKEUP ties the alarm to wall-clock time and lets it
            // wake the device.
            assertEquals(120000, a.getIntervalMs());
            assertEquals(AlarmManager.RTC_WAKEUP, a.getType());
        }
        return a;
    }

    private static void roda() throws Exception {
        // startCommand(0, 1) passes no flags and start id 1. The service works in the background,
        // so the test polls until it has called stopSelf.
        AlarmService s = Robolectric.buildService(AlarmService.class).create().startCommand(0, 1).get();
        StubServer.espera(() -> shadowOf(s).isStoppedBySelf());
    }

    private static void novo(String titulo, int tipo, long alerta) {
        // Each call saves a row with status N, dated 10/06/2031 at 09:30, with comment Sala 3 and
        // the alert time in epoch milliseconds. As the tests read them back, rows get codes 1, 2
        // and 3 in insertion order.
        new AgendaDAO(ctx()).insert(new Agenda("0", "10/06/2031", titulo, "Sala 3", tipo, "09:30", "15 minutos antes",
                new Date(alerta), "", "N", "N"));
    }

    @Test
    public void homeArmaOAlarmeESairDesarma() throws Exception {
        SincronizacaoTest.loga(1);
        HomeActivity home = SincronizacaoTest.abreHome(null);
        assertTrue(alarme() != null);

        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_sair, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alarme());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alertaVencidoNotificaUmaVezEOToqueAbreAAgendaAlertada() throws Exception {
        SincronizacaoTest.loga(1);
        long agora = System.currentTimeMillis();
        novo("Audiência X", 1, agora - 60000);
        novo("Futura", 1, agora + 3600000);
        novo("Apagada", 1, agora - 60000);
        AgendaDAO dao = new AgendaDAO(ctx());
        dao.atualizaSincronizadoDelete(new Agenda("3", "10/06/2031", "", "", 1, "09:30", "", null, "", "S", "N"));
        shadowOf((ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        roda();
        ShadowNotificationManager nm = shadowOf((NotificationManager) ctx().getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, nm.size());
        Notification n = nm.getNotification(1);
        assertEquals("Audiência X", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Audiência\nSala 3", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent toque = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), toque.getComponent().getClassName());
        assertEquals("S", toque.getStringExtra("AGENDA"));
        // The notified row is flagged as alerted with S, while the future one stays N.
        assertEquals("S", dao.busca("1").get(0).getAlertado());
        assertEquals("N", dao.busca("2").get(0).getAlertado());

        ((NotificationManager) ctx().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // A second run after the notifications are cleared posts none, so an alerted row is not
        // notified again.
        roda();
        assertEquals(0, nm.size());
    }

    @Test
    public void comRedeEnviaOsPendentesMesmoComOAppFechado() throws Exception {
        SincronizacaoTest.loga(1);
        novo("Pendente", 2, System.currentTimeMillis() + 3600000);
        novo("Apagada", 2, System.currentTimeMillis() + 3600000);
        AgendaDAO dao = new AgendaDAO(ctx());
        dao.atualizaSincronizado();
        dao.atualizaSincronizadoDelete(dao.busca("2").get(0));
        novo("Nova", 2, System.currentTimeMillis() + 3600000);
        ConnectivityManager cm = (ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo rede = cm.getActiveNetworkInfo();

        shadowOf(cm).setActiveNetworkInfo(null);
        roda();
        // Without a network nothing is sent, so no sync time is stored.
        assertEquals("", new SincronizacaoDAO(ctx()).busca());

        // the alarm starts the service in a process where no screen has set Prius.usuario
        shadowOf(cm).setActiveNetworkInfo(rede);
        Prius.usuario = null;
        roda();
        // The send runs in the background, so the test waits for SincronizacaoDAO to record it.
        // Afterwards no row is N or D, and two of the three rows remain.
        StubServer.espera(() -> new SincronizacaoDAO(ctx()).busca().length() > 0);
        assertEquals(0, dao.buscaWhereLista(" where STATUS in ('N','D')").size());
        assertEquals(2, dao.busca("").size());
    }
}
