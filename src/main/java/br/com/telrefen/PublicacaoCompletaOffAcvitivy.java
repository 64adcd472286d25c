/*
 * Shows a publication either from a "PUBLICACAO" extra or, when that extra is absent, fetches it
 * by the code in the "PUB_OFF" extra. When the object is in the Intent, onCreate fills the views
 * right away. Otherwise it sends a GET request named PUB_OFF. On success, processFinish builds a
 * Publicacoes from the returned JSON, stores it through PublicacaoDAO and fills the same views.
 * The fetched path shows the court without the UF line.
 */
package br.com.telrefen;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.com.telrefen.Classes.Publicacoes.Publicacoes;
import br.com.telrefen.Constrants.consCONEXAO;
import br.com.telrefen.Constrants.consVALIDACAO;
import br.com.telrefen.Server.Connection;
import br.com.telrefen.Server.ConnectionResponse;
import br.com.telrefen.Server.Message;
import br.com.telrefen.dbSQLite.PublicacaoDAO;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicacaoCompletaOffAcvitivy extends AppCompatActivity implements ConnectionResponse {

    Publicacoes publicacoes;
    TextView idComp, tribunalComp, secretariaComp, expedienteComp, dataDisponibilizacaoComp, dataPublicacaoComp;
    /**
     * This stays null until a fetch succeeds, and is created fresh for each successful reply.
     */
    PublicacaoDAO pDAO = null;
    /**
     * This is read from the extra keyed "PUB_OFF", the same string as the constant below, and is
     * used only to build the fetch URL.
     */
    String codigo_anexo;
    public static final String PUB_OFF = "PUB_OFF";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.publicacao_completa_off);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        idComp = (TextView) findViewById(R.id.idComp);
        dataDisponibilizacaoComp = (TextView) findViewById(R.id.dataDisponibilizacaoComp);
        dataPublicacaoComp = (TextView) findViewById(R.id.dataPublicacaoComp);
        tribunalComp = (TextView) findViewById(R.id.tribunalComp);
        secretariaComp = (TextView) findViewById(R.id.secretariaComp);
        expedienteComp = (TextView) findViewById(R.id.expedienteComp);

        publicacoes = (Publicacoes) getIntent().getSerializableExtra("PUBLICACAO");
        codigo_anexo = (String) getIntent().getSerializableExtra("PUB_OFF");

        // The request is sent only when no publication came in the Intent, so the views stay empty
        // until processFinish runs.
        if (publicacoes == null) {
            Connection connection = new Connection(this);
            connection.setMensagem("Carregando Publicação Offline...");
            connection.setName(PUB_OFF);
            connection.setMetodo(Connection.C_GET);
            // Uri.encode escapes the code before it is appended to the PUBLICACAO_GET base, so
            // characters such as spaces or slashes do not break the URL.
            connection.setUrl(consCONEXAO.PUBLICACAO_GET + Uri.encode(codigo_anexo));
            connection.setNoProgressBar(true);
            connection.execute();
        }

        // This check is separate from the one above and succeeds only when the Intent supplied the
        // object.
        if (publicacoes != null) {
            idComp.setText(publicacoes.getCodPublicacao() + " - " + publicacoes.getNomeVinculo());
            tribunalComp.setText("Tribunal: " + publicacoes.getOrgaoDescricao() + " \nUF: " + publicacoes.getDescricaoUF());
            secretariaComp.setText("Secretaria: " + publicacoes.getVaraDescricao());
            expedienteComp.setText(publicacoes.getProcessoPublicacao());
            dataDisponibilizacaoComp.setText(publicacoes.getDataDivulgacao_string_br());
            dataPublicacaoComp.setText(publicacoes.getDataPublicacao_string_br());
        }

    }

    @Override
    public void processFinish(Message message) {

        if (message.getType() == consVALIDACAO.SUCESSO) {
            if (message.getName().equals(PUB_OFF)) {
                // A successful PUB_OFF reply must carry a JSONObject value, or this cast throws.
                JSONObject pubJSON = (JSONObject) message.getValue();
                publicacoes = new Publicacoes(pubJSON);

                pDAO = new PublicacaoDAO(this);
                // Every successful fetch inserts the publication into the local database before
                // the views are filled.
                pDAO.insert(publicacoes);

                idComp.setText(publicacoes.getCodPublicacao() + " - " + publicacoes.getNomeVinculo());
                tribunalComp.setText("Tribunal: " + publicacoes.getOrgaoDescricao());
                secretariaComp.setText("Secretaria: " + publicacoes.getVaraDescricao());
                expedienteComp.setText(publicacoes.getProcessoPublicacao());
                dataDisponibilizacaoComp.setText(publicacoes.getDataDivulgacao_string_br());
                dataPublicacaoComp.setText(publicacoes.getDataPublicacao_string_br());
            }
        } else if (message.getType() == consVALIDACAO.SEM_INTERNET) {
            Toast.makeText(this, "Sem Internet", Toast.LENGTH_SHORT).show();
        } else if (message.getType() == consVALIDACAO.VALIDACAO) {
            try {
                // As in the online screen, the payload's "mensagem" text is shown. A parse failure
                // only prints a stack trace.
                JSONObject jo = new JSONObject(String.valueOf(message.getValue()));
                Toast.makeText(this, jo.get("mensagem").toString(), Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Message types that are not handled above fall through to this generic toast.
            Toast.makeText(this, "Erro de comunicação com o servidor. Tente mais tarde =(.", Toast.LENGTH_LONG).show();
        }

    }

}
