/*
 * Sends the boot-completed broadcast to the app and checks that its receiver shows the start toast
 * and arms the repeating alarm. Firing that alarm, read and checked through
 * AlarmServiceTest.alarme, must then start AlarmService.
 */
package br.com.telrefen;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import br.com.telrefen.Servico.AlarmService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BootTest {

    @Test
    public void bootArmaOAlarmeQueIniciaOServico() {
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("TelreFen iniciando os trabalhos", ShadowToast.getTextOfLatestToast());

        // fireAlarm sends the alarm's PendingIntent, and because it is a service intent,
        // AlarmService is what gets started.
        shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).fireAlarm(AlarmServiceTest.alarme());
        assertEquals(AlarmService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
