package br.com.telrefen.Classes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import br.com.telrefen.Servico.AlarmService;
import br.com.telrefen.Util.Functions;

import java.util.Calendar;
import java.util.Date;

public class AlarmeAgenda {

    public static void ativar(Context context){
        Intent intent = new Intent(context, AlarmService.class);
        Boolean alarmeInativo = PendingIntent.getService(context, 0, intent,PendingIntent.FLAG_NO_CREATE) == null;
        if(alarmeInativo){
            PendingIntent pendingIntent = PendingIntent.getService(
                    context, 0, new Intent(context, AlarmService.class),
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
            // iniciando o alarme 30 segundos depois de dar play nele.
            Date data = Functions.milliSecondsToDate(System.currentTimeMillis(), "");
            Calendar hora = Calendar.getInstance();
            hora.setTimeInMillis(data.getTime());
            hora.add(Calendar.SECOND, 30);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
            // Esse tempo define de quanto em quanto tempo dispara o alarme, agora está de 2minutos
            // 1 min = 60000 mili
            alarmManager.setRepeating(
                    AlarmManager.RTC_WAKEUP,
                    hora.getTimeInMillis(),
                    120000, // 2min
                    pendingIntent
            );
        }
    }

    public static void desativar(Context context){
        PendingIntent pendingIntent = PendingIntent.getService(
                context, 0, new Intent(context, AlarmService.class),
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // so that ativar, which looks for this PendingIntent, schedules the alarm again
        pendingIntent.cancel();
    }

}
