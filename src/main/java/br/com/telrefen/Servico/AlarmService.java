/*
 * Background service that, each time it is created, shows a notification for every agenda entry
 * returned by AgendaDAO.buscaNotification. When the device is online, it also posts a request for
 * new publications and, when Sincronizacao.sincronizo allows, a synchronisation. onCreate starts a
 * thread that runs run() once, and run() ends with stopSelf, so each creation does a single pass.
 * The server calls go through the inner superConexao task, which posts a JSON object or array and
 * parses the {type, value} reply. Only a SINCRONIZACAO call answered with value "OK" leads to
 * Sincronizacao.concluida, and no result is passed back to the service.
 */
package br.com.telrefen.Servico;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import br.com.telrefen.Classes.Agenda.Agenda;
import br.com.telrefen.Classes.Sincronizacao;
import br.com.telrefen.Classes.Usuario;
import br.com.telrefen.Constrants.consCONEXAO;
import br.com.telrefen.Constrants.consVALIDACAO;
import br.com.telrefen.Prius;
import br.com.telrefen.R;
import br.com.telrefen.Server.ValidationException;
import br.com.telrefen.SplashActivity;
import br.com.telrefen.dbSQLite.AgendaDAO;
import br.com.telrefen.dbSQLite.TipoAgendamentoDAO;
import br.com.telrefen.dbSQLite.UsuarioDAO;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable so the work in run() happens on its own thread rather than on the main
 * thread, where onCreate is called.
 */
public class AlarmService extends Service implements Runnable {

    int countSincronizacao = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        // The thread is started only in onCreate, so a further startService while the service is
        // still alive does not trigger another pass; onStartCommand adds nothing to the default.
        new Thread(this).start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service can only be started.
        return null;
    }

    @Override
    public void run() {

        Log.i("teste", "AlarmService rodando");

        try{
            //Verifica se existem notificações
            ArrayList<Agenda> aAgenda = new AgendaDAO(getApplicationContext()).buscaNotification();
            TipoAgendamentoDAO tDAO = new TipoAgendamentoDAO(getApplicationContext());

            Log.i("teste", "quantidade = " + String.valueOf(aAgenda.size()));

            if(aAgenda.size() > 0){

                for(int i = 0; i < aAgenda.size(); i++){

                    // Tapping the notification opens SplashActivity with the extra AGENDA = "S".
                    // CLEAR_TOP with SINGLE_TOP reuses an existing SplashActivity at the top of
                    // the task instead of stacking a new one.
                    Intent i2 = new Intent(getApplicationContext(), SplashActivity.class);
                    i2.putExtra("AGENDA", "S");
                    i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);


                    // The body is the name of the agenda type, looked up by the entry's
                    // tipoAgendamento using the first match, then a newline and the comment. The
                    // entry's codigo is the notification id, so an entry with the same codigo
                    // replaces its earlier notification. An empty lookup result makes get(0)
                    // throw, which ends the loop and skips the network step.
                    notification(
                            getApplicationContext(),
                            i2,
                            aAgenda.get(i).getTitulo(),
                            tDAO.busca(String.valueOf(aAgenda.get(i).getTipoAgendamento())).get(0).getNome() + "\n" +
                                aAgenda.get(i).getComentario(),
                            aAgenda.get(i).getCodigo());
                    Log.i("teste", "Notificação disparada");
                }
            }

                Log.i("teste", "Verificando Internet");

                // Network calls run only when there is an active network that reports itself both
                // available and connected.
                ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
                        && cm.getActiveNetworkInfo().isConnected()) {

                    Usuario u = new UsuarioDAO(getApplicationContext()).buscaUsuario();
                    // started by the alarm (after a boot) no screen has set it; Sincronizacao.geraJson reads it
                    Prius.usuario = u;
                    JSONObject json = null;
                    try {
                        json = new JSONObject();
                        // The news request body is just {"usuarioId": id} for the stored user.
                        json.put("usuarioId", u.getId());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // execute() returns at once and each post runs on its own task, so the code
                    // below does not wait for them. The news call runs whenever the device is
                    // online; the sync call runs only when Sincronizacao.sincronizo returns true.
                    new superConexao(getApplicationContext(), consCONEXAO.SERVER + "/publicacao/news", json, "NOVAS_LEITURAS").execute();
                    if(Sincronizacao.sincronizo(getApplicationContext())){
                        new superConexao(getApplicationContext(), consCONEXAO.SINCRONIZAR, Sincronizacao.geraJson(getApplicationContext()), "SINCRONIZACAO").execute();
                    }

                }

        }catch (Exception e){

        }
        // Reached after the try finishes or an Exception is caught, so each pass ends by stopping
        // the service.
        stopSelf();
        Log.i("teste", "Serviço morto");

    }

    /**
     * Builds and posts one notification with a ticker, a title and a BigTextStyle body so that
     * multi-line text can be expanded, then plays the default notification sound.
     */
    public void notification(Context context, Intent intent, CharSequence titulo, CharSequence mensagem, int noti) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Every call uses request code 0 and flags 0, so matching intents share one PendingIntent.
        // Here every intent carries the same extra, so each notification opens the same screen.
        PendingIntent p = PendingIntent.getActivity(context, 0, intent, 0);

        NotificationCompat.Builder nc = new NotificationCompat.Builder(context);
        nc.setTicker("Prius Mobile - Novo Agendamento");
        nc.setContentTitle(titulo);
        nc.setContentText(mensagem);
        NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
        textStyle.bigText(mensagem);
        nc.setStyle(textStyle);
        nc.setSmallIcon(R.drawable.ic_prius_white);
        nc.setContentIntent(p);

        Notification n = nc.build();
        // Makes a tap on the notification also remove it.
        n.flags = Notification.FLAG_AUTO_CANCEL;

        // noti is the id, so a later call with the same id replaces this notification.
        notificationManager.notify(noti, n);

        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.play();
        } catch (Exception e) {
        }
    }

    /**
     * Posts one JSON body to url and interprets the {type, value} reply. The constructor that is
     * used picks the body form, and nome tags the call.
     */
    public class superConexao extends AsyncTask<String, String, String> {
        /**
         * Chooses whether jsonArray or jsonObject is sent. It is set by the constructor that was
         * used, and only the matching field is filled.
         */
        Boolean ehArray = false;

        Context context;
        String url;
        JSONArray jsonArray;
        String nome;
        JSONObject jsonObject;
        UsuarioDAO uDAO = null;

        public superConexao(Context context, String url, JSONArray jsonArray, String nome){
            this.context = context;
            this.url = url;
            this.jsonArray = jsonArray;
            this.ehArray = true;
            this.nome = nome;
        }

        public superConexao(Context context, String url, JSONObject jsonObject, String nome){
            this.context = context;
            this.url = url;
            this.jsonObject = jsonObject;
            this.ehArray = false;
            this.nome = nome;
        }

        /**
         * Any failure, including VALIDACAO and ERRO replies, is only printed. There is no
         * onPostExecute, so the empty string returned here reaches no caller.
         */
        @Override
        protected String doInBackground(String... strings) {

            try {
                onPost();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }

        private void onPost() throws ValidationException, Exception {

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);

            //Setando parametros a serem enviados
            StringEntity se = null;
            // Exactly one body is sent: the array when the JSONArray constructor was used, the
            // object otherwise.
            if(ehArray){
                se = new StringEntity(jsonArray.toString(), HTTP.UTF_8);
            }else{
                se = new StringEntity(jsonObject.toString(), HTTP.UTF_8);
            }

            httpPost.setHeader("Content-type", "application/json");
            httpPost.setEntity(se);

            HttpResponse response = httpclient.execute(httpPost);
            HttpEntity resEntity = response.getEntity();


            if (resEntity != null) {
                //Convertendo Entidade HTTP em uma String
                String retorno = EntityUtils.toString(resEntity);

                //Convertendo String em JSONObject
                JSONObject json = new JSONObject(retorno);

                //Verificando se a operação não retornou erro
                ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
                if (json.get("type").equals(consVALIDACAO.SUCESSO)) {

                    //Se for sincronização
                    if(nome.equals("SINCRONIZACAO") && json.get("value").equals("OK")){
                        // Only a SINCRONIZACAO call whose value is the string "OK" calls
                        // Sincronizacao.concluida. Any other success value, and every
                        // NOVAS_LEITURAS success, only writes the log line below.
                        Sincronizacao.concluida(getApplicationContext());

                    }
                    Log.i("teste", "Notificação disparada Novas Publicações");

                    //Se ouve um erro na operação, verificar se foi ao de negocio, quer dizer que o usuario deverá ser informado
                    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
                } else if (json.get("type").equals(consVALIDACAO.VALIDACAO)) {
                    // Both this throw and the ERRO one below end in doInBackground's
                    // printStackTrace.
                    throw new ValidationException(json.get("value").toString());
                    //Se o tipo de erro não for de negocio, quer dizer que ouve um erro grave na recuperação da informação
                    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
                } else if (json.get("type").equals(consVALIDACAO.ERRO)) {
                    throw new Exception("Erro interno no servidor");
                }
            }
        }
    }
}
