/*
 * Shows a short toast on any broadcast it receives and calls AlarmeAgenda.ativar, which schedules
 * the repeating AlarmService alarm only when none is pending.
 */
package br.com.telrefen.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import br.com.telrefen.Classes.AlarmeAgenda;

public class BroadcastBOOT_COMPLET extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "TelreFen iniciando os trabalhos", Toast.LENGTH_SHORT).show();
        //ativo o alarme
        AlarmeAgenda.ativar(context);
    }
}
