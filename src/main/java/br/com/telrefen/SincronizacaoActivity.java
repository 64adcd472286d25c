/*
 * Shows when the last sync happened and runs a new one on request. The button sends the JSON from
 * Sincronizacao.geraJson by POST through Connection, under the name SINCRONIZAR. The answer comes
 * back through processFinish as a Message: a success whose value is "OK" calls
 * Sincronizacao.concluida, refreshes the time shown and opens DialogSincronizacao. Validation
 * answers show the server's "mensagem", and no internet or other errors show a toast.
 */
package br.com.telrefen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.telrefen.Classes.Sincronizacao;
import br.com.telrefen.Constrants.consCONEXAO;
import br.com.telrefen.Constrants.consVALIDACAO;
import br.com.telrefen.Dialogs.DialogSincronizacao;
import br.com.telrefen.Server.Connection;
import br.com.telrefen.Server.ConnectionResponse;
import br.com.telrefen.Server.Message;
import br.com.telrefen.Util.Functions;
import br.com.telrefen.dbSQLite.SincronizacaoDAO;

import org.json.JSONException;
import org.json.JSONObject;

public class SincronizacaoActivity extends AppCompatActivity implements ConnectionResponse {

    /**
     * Name given to the request and checked in processFinish, so only the sync answer triggers the
     * completion steps.
     */
    private static final String SINCRONIZAR = "SINCRONIZAR";
    private SincronizacaoDAO sDAO;
    TextView txtUltimaSincronizacao;
    Button btnSincronizar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sincronizacao);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Sincronização");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        sDAO = new SincronizacaoDAO(this);
        txtUltimaSincronizacao = (TextView) findViewById(R.id.txtUltimaSincronizacao);
        mostraUltimaSincronizacao();

        btnSincronizar = (Button) findViewById(R.id.btnSincronizar);
        btnSincronizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Connection connection = new Connection(SincronizacaoActivity.this);
                connection.setMensagem("Sincronizando Agendas, Aguarde...");
                connection.setName(SINCRONIZAR);
                connection.setMetodo(Connection.C_POST);
                connection.setUrl(consCONEXAO.SINCRONIZAR);
                connection.setNoProgressBar(true);
                // The payload is built at click time, so it reflects the local data as it is when
                // the button is pressed.
                connection.setParametros(Sincronizacao.geraJson(SincronizacaoActivity.this));
                connection.execute();
            }
        });
    }

    // SincronizacaoDAO keeps the time as "yyyy-MM-dd HH:mm", or "" before the first sync
    private void mostraUltimaSincronizacao() {
        String data = sDAO.busca();
        // An empty stored value means no sync has finished yet.
        if (data.length() == 0) {
            txtUltimaSincronizacao.setText("Nenhuma sincronização realizada");
        } else {
            // Example: "2024-03-05 14:30" gives dataBrasil "05/03/2024" and split(" ")[1] "14:30",
            // so the text reads "Última sincronização: 05/03/2024 14:30". A value without a space
            // would throw here.
            txtUltimaSincronizacao.setText("Última sincronização: " + Functions.dataBrasil(data) + " " + data.split(" ")[1]);
        }
    }

    @Override
    public void processFinish(Message message) {
        if (message.getType() == consVALIDACAO.SUCESSO) {
            // A success under another name, or with any value but "OK", does nothing.
            if (message.getName().equals(SINCRONIZAR) && String.valueOf(message.getValue()).equals("OK")) {
                // mostraUltimaSincronizacao runs after concluida and rereads sDAO.busca(), so the
                // text shows whatever concluida left stored.
                Sincronizacao.concluida(this);
                mostraUltimaSincronizacao();

                DialogSincronizacao dialogSincronizacao = new DialogSincronizacao();
                dialogSincronizacao.setActivity(this);
                dialogSincronizacao.showMessage();
            }
        } else if (message.getType() == consVALIDACAO.SEM_INTERNET) {
            Toast.makeText(this, "Sem Internet", Toast.LENGTH_SHORT).show();
        } else if (message.getType() == consVALIDACAO.VALIDACAO) {
            try {
                // The value is expected as JSON text carrying "mensagem". If it does not parse or
                // lacks the key, the JSONException is caught and no toast appears.
                JSONObject jsonObject = new JSONObject(String.valueOf(message.getValue()));
                Toast.makeText(this, jsonObject.get("mensagem").toString(), Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Reached for type 2 (error) and any other type not handled above.
            Toast.makeText(this, "Erro de comunicação com o servidor. Tente mais tarde =(.", Toast.LENGTH_LONG).show();
        }
    }
}
