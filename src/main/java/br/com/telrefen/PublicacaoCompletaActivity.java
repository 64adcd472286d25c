/*
 * Shows one publication received in the Intent, loads its full text from the server, and lets the
 * user delete, schedule or share it. onCreate reads the "PUBLICACAO", "LEU" and "POSITION" extras
 * and wires the buttons. It then calls carregaPublicacaoCompleta, whose reply comes back to
 * processFinish under the name PUBLICACAO_COMP. Deleting posts a request named
 * "PUBLICACOES_APAGAR". When that succeeds, processFinish removes the item at the stored position
 * from the shared adapter list, updates the Prius flags and closes the screen. processFinish
 * handles both replies, choosing by the message's type and then its name.
 */
package br.com.telrefen;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.telrefen.Classes.Publicacoes.Publicacoes;
import br.com.telrefen.Classes.Publicacoes.PublicacoesAdapter;
import br.com.telrefen.Constrants.consCONEXAO;
import br.com.telrefen.Constrants.consVALIDACAO;
import br.com.telrefen.Fragment.AgendaFragment;
import br.com.telrefen.Server.Connection;
import br.com.telrefen.Server.ConnectionResponse;
import br.com.telrefen.Server.Message;
import br.com.telrefen.Util.Compartilhar;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicacaoCompletaActivity extends AppCompatActivity implements ConnectionResponse {

    /**
     * This field is static, so a second instance of this activity overwrites it. The click
     * listeners and processFinish all read whichever publication was stored last.
     */
    private static Publicacoes publicacoes;
    Button btnApagarComp, btnAgendarComp, btnRestaurarComp, btnCompartilharComp;
    TextView idComp, tribunalComp, secretariaComp, expedienteComp, dataDisponibilizacaoComp, dataPublicacaoComp;
    private String idPublicacao;
    private static final String PUBLICACAO_COMP = "PUBLICACAO_COMP";
    /**
     * This is the index of this publication in PublicacoesAdapter.listaPublicacoes, and a
     * successful delete removes the item at this index.
     */
    private int _position;
    /**
     * This is true when the screen was opened for an unread publication. A missing "LEU" extra
     * leaves it null, which the check in processFinish treats as false.
     */
    Boolean naolida = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.publicacao_completa);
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

        publicacoes = (Publicacoes) getIntent().getSerializableExtra("PUBLICACAO");
        naolida = (Boolean) getIntent().getSerializableExtra("LEU");
        // The "POSITION" extra must be present, because unboxing a missing value into the int
        // field throws a NullPointerException.
        _position = (Integer) getIntent().getSerializableExtra("POSITION");

        idComp = (TextView) findViewById(R.id.idComp);
        dataDisponibilizacaoComp = (TextView) findViewById(R.id.dataDisponibilizacaoComp);
        dataPublicacaoComp = (TextView) findViewById(R.id.dataPublicacaoComp);
        tribunalComp = (TextView) findViewById(R.id.tribunalComp);
        secretariaComp = (TextView) findViewById(R.id.secretariaComp);
        expedienteComp = (TextView) findViewById(R.id.expedienteComp);
        btnApagarComp = (Button) findViewById(R.id.btnApagarComp);
        btnAgendarComp = (Button) findViewById(R.id.btnAgendarComp);
        btnRestaurarComp = (Button) findViewById(R.id.btnRestaurarComp);
        btnCompartilharComp = (Button) findViewById(R.id.btnCompartilharComp);

        btnAgendarComp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static flag is raised before the dialog is built and shown. The dialog gets
                // this activity as its host and the publication to schedule.
                AgendaFragment.acesso_externo = true;
                AgendaFragment.DialogNovoAgendamento dialogNovoAgendamento =
                        new AgendaFragment.DialogNovoAgendamento();
                dialogNovoAgendamento.setActivity(PublicacaoCompletaActivity.this);
                dialogNovoAgendamento.setPublicacoes(publicacoes);
                dialogNovoAgendamento.showMessage();
            }
        });

        // A publication that is already deleted offers only Restore. Any other publication offers
        // Delete and Schedule. INVISIBLE hides a button but keeps its space in the layout.
        if (publicacoes.getPublicacoes_apagadas()) {
            btnRestaurarComp.setVisibility(View.VISIBLE);
            btnApagarComp.setVisibility(View.INVISIBLE);
            btnAgendarComp.setVisibility(View.INVISIBLE);
        } else {
            btnRestaurarComp.setVisibility(View.INVISIBLE);
            btnApagarComp.setVisibility(View.VISIBLE);
            btnAgendarComp.setVisibility(View.VISIBLE);
        }

        btnApagarComp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(PublicacaoCompletaActivity.this);
                builder.setTitle("Deseja apagar esta Publicação?");
                builder.setPositiveButton("Apagar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // If a put fails, the stack trace is printed and the request is still
                            // sent with whatever fields were set.
                            jsonObject.put("usuarioId", Prius.usuario.getId());
                            jsonObject.put("publicacaoId", publicacoes.getId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Connection connection = new Connection(PublicacaoCompletaActivity.this);
                        connection.setMensagem("Apagando Publicações");
                        // This name must match the string that processFinish compares against,
                        // otherwise the delete reply is ignored.
                        connection.setName("PUBLICACOES_APAGAR");
                        connection.setMetodo(Connection.C_POST);
                        connection.setUrl(consCONEXAO.PUBLICACAO_APAGAR);
                        connection.setNoProgressBar(true);
                        connection.setParametros(jsonObject);
                        connection.execute();
                    }
                });
                // Cancel has an empty handler, so the dialog only closes and nothing is sent.
                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }
        });

        btnCompartilharComp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the publication id, turned into text, is passed to the share helper.
                Compartilhar.share(PublicacaoCompletaActivity.this, String.valueOf(publicacoes.getId()));
            }
        });
        // The load runs last so the TextViews are already bound when processFinish fills them.
        carregaPublicacaoCompleta(String.valueOf(publicacoes.getId()), PublicacaoCompletaActivity.this, PUBLICACAO_COMP);
    }

    /**
     * Posts the user id and publication id to the "/publicacao/ler" endpoint. Because the method
     * is static, any activity can call it. TipoCarregamento becomes the connection name, which the
     * caller's response handler must match. Here that value is PUBLICACAO_COMP.
     */
    public static void carregaPublicacaoCompleta(String idPublicacao , Activity activity, String TipoCarregamento) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("usuarioId", Prius.usuario.getId());
            jsonObject.put("publicacaoId", idPublicacao);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Connection connection = new Connection(activity);
        connection.setMensagem("Carregando Publicação");
        connection.setName(TipoCarregamento);
        connection.setMetodo(Connection.C_POST);
        // The URL is built from the SERVER base plus a path, while the delete request uses a
        // ready-made constant.
        connection.setUrl(consCONEXAO.SERVER + "/publicacao/ler");
        connection.setNoProgressBar(true);
        connection.setParametros(jsonObject);
        connection.execute();

    }

    @Override
    public void processFinish(Message message) {

        // The type is checked first and the request name second, so a failure toast never depends
        // on which request failed.
        if (message.getType() == consVALIDACAO.SUCESSO) {

            if (message.getName().equals(PUBLICACAO_COMP)) {

                // Only the expediente text comes from the reply. The header, dates, court and
                // office come from the object passed in the Intent.
                idComp.setText(publicacoes.getCodPublicacao() + " - " + publicacoes.getNomeVinculo());
                dataDisponibilizacaoComp.setText(publicacoes.getDataDivulgacao_string_br());
                dataPublicacaoComp.setText(publicacoes.getDataPublicacao_string_br());
                tribunalComp.setText("Tribunal: " + publicacoes.getOrgaoDescricao() + " \nUF: " + publicacoes.getDescricaoUF());
                secretariaComp.setText("Secretaria: " + publicacoes.getVaraDescricao());
                expedienteComp.setText(String.valueOf(message.getValue()));
                // The loaded text is cached on the shared object, so later users of it, such as
                // the scheduling dialog, can see it.
                publicacoes.setProcessoPublicacao(String.valueOf(message.getValue()));
                // Read from a day's "não lidas" list: counted on the tab once back there (HomeActivity.onResume)
                if (Boolean.TRUE.equals(naolida) && !Prius.listaPubLidas.contains(publicacoes.getId()))
                    Prius.listaPubLidas.add(publicacoes.getId());
            }else if(message.getName().equals("PUBLICACOES_APAGAR")){
                // Removes the element found at _position, then notifies the list screen's static
                // adapter so it redraws without that item.
                PublicacoesAdapter.listaPublicacoes.remove(PublicacoesAdapter.listaPublicacoes.get(_position));
                PublicacoesActivity.adapter.notifyDataSetChanged();
                // This flag tells the rest of the app that a deletion happened while this screen
                // was open.
                Prius.pubApagada = true;
                // Counted as deleted only, not also as read
                Prius.listaPubLidas.remove((Integer) publicacoes.getId());
                Toast.makeText(this, "Está Publicação foi Apagada!", Toast.LENGTH_SHORT).show();
                // Closes the screen once deletion succeeds, because the shown publication no
                // longer exists in the list.
                finish();
            }


        } else if (message.getType() == consVALIDACAO.SEM_INTERNET) {
            Toast.makeText(this, "Sem Internet", Toast.LENGTH_SHORT).show();
        } else if (message.getType() == consVALIDACAO.VALIDACAO) {
            try {
                // The validation payload is parsed as JSON and its "mensagem" value is shown. If
                // parsing or the lookup fails, only a stack trace is printed and no toast appears.
                JSONObject jo = new JSONObject(String.valueOf(message.getValue()));
                Toast.makeText(this, jo.get("mensagem").toString(), Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Any other message type gets the generic server-error toast.
            Toast.makeText(this, "Erro de comunicação com o servidor. Tente mais tarde =(.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result to AgendaFragment.calendarEvento, which must be set by
        // then, so the calendar step started by the scheduling dialog can finish.
        AgendaFragment.calendarEvento.calendarEventoOnResult(requestCode, resultCode, data);
    }

}
