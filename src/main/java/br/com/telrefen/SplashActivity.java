/*
 * Entry screen that loads the stored user, refreshes its status from the server when it can, then
 * routes to login, the agenda alert screen or home. Online with a stored user, onCreate posts to
 * /usuario/access and Connection reports back through processFinish; otherwise it calls analisa
 * directly. On success processFinish saves the returned user and calls analisa; on any failure it
 * sends the user to login with a message. analisa picks the target from the user's status code and
 * starts it after a fixed delay.
 */
package br.com.telrefen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import br.com.telrefen.Classes.Usuario;
import br.com.telrefen.Constrants.consCONEXAO;
import br.com.telrefen.Constrants.consVALIDACAO;
import br.com.telrefen.Server.Connection;
import br.com.telrefen.Server.ConnectionResponse;
import br.com.telrefen.Server.Message;
import br.com.telrefen.Util.Functions;
import br.com.telrefen.dbSQLite.UsuarioDAO;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements ConnectionResponse {

    /**
     * Milliseconds analisa waits before each navigation; the toasts appear at once, during the
     * wait.
     */
    private final int SPLASH_DISPLAY_LENGTH = 1500;
    private static final String ANALISA_LOGIN = "ANALISA_LOGIN";
    /**
     * The "N" default is replaced in onCreate by the AGENDA extra, which is null when absent; only
     * "S" opens the agenda alert screen.
     */
    private String ehAgenda = "N";
    private UsuarioDAO uDAO;
    private String ehPublicacao = null;
    private Usuario usuario = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        ehAgenda = (String) getIntent().getSerializableExtra("AGENDA");

        uDAO = new UsuarioDAO(this);
        // A null result means there is no stored user; no server request is made, and analisa
        // sends the user to login.
        usuario = uDAO.buscaUsuario();
        // lista de publicações lidas
        Prius.listaPubLidas = new ArrayList<>();
        Prius.usuario = usuario;
        if (Functions.verificaConexao(this) && usuario != null) {
            try {
                JSONObject params = new JSONObject();
                params.put("usuario", usuario.getId());
                Connection conn = new Connection(SplashActivity.this);
                conn.setMensagem("Atualizando...");
                // The name tags the request; processFinish does not check it, since this is the
                // only request the screen sends.
                conn.setName(ANALISA_LOGIN);
                conn.setMetodo(Connection.C_POST);
                conn.setUrl(consCONEXAO.SERVER + "/usuario/access");
                conn.setNoProgressBar(false);
                conn.setParametros(params);
                conn.execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            analisa();
        }
    }

    private void analisa() {
        // Going by the toasts, B is blocked and N is data received but not yet active, and both
        // lead to login. A leads on, and any other status, or no user, falls to the last branch.
        if (usuario != null && usuario.getStatus().equals("B")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    SplashActivity.this.startActivity(intent);
                    SplashActivity.this.finish();
                }
            }, SPLASH_DISPLAY_LENGTH);
            Toast.makeText(this, "Este usuário se encontra Bloqueado. Em caso de dúvida, entre em contato", Toast.LENGTH_SHORT).show();
        } else if (usuario != null && usuario.getStatus().equals("N")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    SplashActivity.this.startActivity(intent);
                    SplashActivity.this.finish();
                }
            }, SPLASH_DISPLAY_LENGTH);
            Toast.makeText(this, "Olá " + usuario.getNome() + ", já recebemos seus dados, entraremos em contato em breve.", Toast.LENGTH_SHORT).show();
        } else if (usuario != null && usuario.getStatus().equals("A")) {
            if (ehAgenda != null && ehAgenda.equals("S")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(SplashActivity.this, AgendaAlertadaActivity.class);
                        // CLEAR_TOP with SINGLE_TOP reuses an instance of the target already in
                        // the task and closes the activities above it, instead of stacking a new
                        // one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        SplashActivity.this.startActivity(intent);
                        SplashActivity.this.finish();
                    }
                }, SPLASH_DISPLAY_LENGTH);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        SplashActivity.this.startActivity(intent);
                        SplashActivity.this.finish();
                    }
                }, SPLASH_DISPLAY_LENGTH);
            }
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    /**
                     * Switch to the login page
                     */
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    SplashActivity.this.startActivity(intent);
                    SplashActivity.this.finish();
                }
            }, SPLASH_DISPLAY_LENGTH);
        }
    }

    @Override
    public void processFinish(Message msg) {
        if (msg.getType() == consVALIDACAO.SUCESSO) {
            // The server's user replaces the stored one, so analisa below routes on the fresh
            // status rather than the cached one.
            usuario = new Usuario((JSONObject) msg.getValue());
            UsuarioDAO uDAO = new UsuarioDAO(this);
            uDAO.atualizaStatus(usuario);
            // Subscribes this device to the Firebase topic named by getCodigoEscritorio(), so
            // messages sent to that topic reach it.
            FirebaseMessaging.getInstance().subscribeToTopic(usuario.getCodigoEscritorio());
            analisa();
        } else if (msg.getType() == consVALIDACAO.SEM_INTERNET) {
            Toast.makeText(this, "Sem Internet", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else if (msg.getType() == consVALIDACAO.VALIDACAO) {
            JSONObject jObject;
            try {
                // The value is expected as JSON text with a mensagem key. If it isn't, the catch
                // only prints the trace, with no toast and no navigation.
                jObject = new JSONObject(String.valueOf(msg.getValue()));
                Toast toast = Toast.makeText(this, jObject.get("mensagem").toString(), Toast.LENGTH_LONG);
                toast.show();
                Intent it = new Intent(this, LoginActivity.class);
                startActivity(it);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "Erro de comunicação com o servidor. Tente mais tarde =(.", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }
}
