/*
 * Sends an appointment to the device calendar through the system insert screen, filled with its
 * title, comment and start time. execute starts that screen for a result under CALENDAR_EVENTO.
 * The host activity's onActivityResult must pass its arguments to calendarEventoOnResult, which
 * shows the confirmation.
 */
package br.com.telrefen.Util;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;
import android.widget.Toast;

import br.com.telrefen.Classes.Agenda.Agenda;

/**
 * Envia um agendamento para o calendário do aparelho (parâmetro AGENDA_GOOGLE = "S").
 */
public class CalendarEvento {

    /**
     * Request code that lets calendarEventoOnResult tell this result apart from the host
     * activity's other requests.
     */
    public static final int CALENDAR_EVENTO = 7001;

    private Activity activity;
    private Agenda agenda;

    public CalendarEvento(Activity activity, Agenda agenda) {
        this.activity = activity;
        this.agenda = agenda;
    }

    public void execute() {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setData(CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.Events.TITLE, agenda.getTitulo());
        intent.putExtra(CalendarContract.Events.DESCRIPTION, agenda.getComentario());
        // Data e hora do agendamento (não a do alerta)
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, agenda.getDate_from_sql().getTime());

        // The calendar app returns to this activity's onActivityResult, not to this object.
        activity.startActivityForResult(intent, CALENDAR_EVENTO);
    }

    public void calendarEventoOnResult(int requestCode, int resultCode, Intent data) {
        // Only requestCode is checked, so the toast appears for any resultCode, including when the
        // user backs out of the calendar.
        if (requestCode == CALENDAR_EVENTO) {
            Toast.makeText(activity, "Agendamento enviado ao calendário", Toast.LENGTH_SHORT).show();
        }
    }
}
