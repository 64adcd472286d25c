/*
 * Settings screen with a single switch that turns on or off sending new appointments to the device
 * calendar. The switch starts from the stored AGENDA_GOOGLE parameter, and every change is written
 * back through ParametrosDAO as "S" or "N".
 */
package br.com.telrefen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;

import br.com.telrefen.dbSQLite.ParametrosDAO;

public class ConfiguracaoActivity extends AppCompatActivity {

    /**
     * Key of the parameter in ParametrosDAO; it must match the key AgendaFragment reads.
     */
    private static final String AGENDA_GOOGLE = "AGENDA_GOOGLE";
    private ParametrosDAO pDAO;
    SwitchCompat swAgendaGoogle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configuracao);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Configurações");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Created before the switch is set up, because both the initial state and the listener use
        // it.
        pDAO = new ParametrosDAO(this);

        // AgendaFragment reads this parameter before sending a new appointment to the device calendar.
        swAgendaGoogle = (SwitchCompat) findViewById(R.id.swAgendaGoogle);
        // The switch starts on only when the stored value is exactly "S"; any other text, such as
        // "N" or "", shows it off.
        swAgendaGoogle.setChecked(pDAO.busca(AGENDA_GOOGLE).equals("S"));
        swAgendaGoogle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean marcado) {
                // Written on every toggle, with no save button; setChecked above runs before this
                // listener is attached, so loading the screen writes nothing.
                pDAO.insert(AGENDA_GOOGLE, marcado ? "S" : "N");
            }
        });
    }
}
