/*
 * Runs one HTTP request to a JSON service off the UI thread and hands the outcome, as a Message,
 * to the activity that created it. The caller sets url, metodo (one of the C_ constants) and, for
 * POST and PUT, parametros, then calls execute(). onPreExecute may show a progress dialog.
 * doInBackground checks connectivity and dispatches to onPost, onGet, onDelete or onPut, and
 * onPostExecute writes the collected logs and calls processFinish. Each request method parses a
 * reply of the form {type, value} and either stores a success Message or throws, and the catch
 * blocks in doInBackground turn those throws into VALIDACAO, SEM_INTERNET or ERRO messages. The
 * logs list and messageRetorno carry state from the background step to the UI-thread step.
 */
package br.com.telrefen.Server;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import br.com.telrefen.Constrants.consVALIDACAO;
import br.com.telrefen.Util.Functions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The String varargs passed to execute() are ignored and the String[] result is always null; the
 * outcome reaches the delegate through messageRetorno instead.
 */
public class Connection extends AsyncTask<String, Void, String[]> {

    /**
     * These are the values setMetodo accepts; any other value, including the default 0, makes
     * doInBackground report an ERRO Message reading "Método de comunicação inválido!".
     */
    public static final int C_POST = 1;
    public static final int C_GET = 2;
    public static final int C_DELETE = 3;
    public static final int C_PUT = 4;
    /**
     * Called in onPostExecute and set from the activity passed to the constructor; it is public,
     * so it can be replaced before execute().
     */
    public ConnectionResponse delegate = null;
    private Activity context;
    private ProgressDialog progressDialog;

    ///////////////////////
    ///   DECLARAÇÕES   ///
    ///////////////////////
    private JSONObject parametros = null;
    private HashMap<String, File> hash = null;
    /**
     * Written by the request methods or by the catch blocks in doInBackground, and read in
     * onPostExecute. It stays as it was (null by default) if the reply has no entity or its type
     * matches none of SUCESSO, VALIDACAO and ERRO, and the delegate then receives that value.
     */
    private Message messageRetorno = null;
    private String url = null;
    private int metodo = 0;
    /**
     * Filled on the background thread and written to Log under the tag DivitrineError in
     * onPostExecute, after the background work has finished.
     */
    private List<String> logs = new ArrayList<String>();
    private String mensagem;
    /**
     * When true (the default), onPreExecute shows an indeterminate ProgressDialog with mensagem
     * and onPostExecute dismisses it; when false, no dialog is created.
     */
    private Boolean noProgressBar = true;
    /**
     * Copied onto a success Message when not empty. The constructor's default is a single space,
     * which is not empty, so a success Message carries " " unless setName("") is called.
     */
    private String name;

    /////////////////
    ///   GETTER  ///
    /////////////////
    protected Message getMessageRetorno() {
        return messageRetorno;
    }

    /////////////////
    ///   SETTER  ///
    /////////////////
    protected void setMessageRetorno(Message messageRetorno) {
        this.messageRetorno = messageRetorno;
    }


    ///////////////////////
    /// GETTERS/SETTERS ///
    ///////////////////////
    public int getMetodo() {
        return metodo;
    }

    public void setMetodo(int metodo) {
        this.metodo = metodo;
    }

    public JSONObject getParametros() {
        return parametros;
    }

    public void setParametros(JSONObject parametros) {
        this.parametros = parametros;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public Boolean getNoProgressBar() {
        return noProgressBar;
    }

    public void setNoProgressBar(Boolean noProgressBar) {
        this.noProgressBar = noProgressBar;
    }

    public HashMap<String, File> getHash() {
        return hash;
    }

    public void setHash(HashMap<String, File> hash) {
        this.hash = hash;
    }


    /**
     * The activity must implement ConnectionResponse, or the cast throws ClassCastException here.
     * It also serves as the Context for the dialog and for the connectivity check.
     */
    public Connection(Activity act) {
        super();
        delegate = (ConnectionResponse) act;
        context = act;

        name = " ";
        mensagem = "Carregando...";
        noProgressBar = true;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Starts the run with an empty log list before the background step adds entries.
        logs.clear();

        super.onPreExecute();
        if(noProgressBar){
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(mensagem);
            // Touching outside the dialog does not close it; onPostExecute or
            // progressDialogDestroy closes it.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

    }

    /**
     * Closes the dialog on demand. It needs onPreExecute to have created the dialog, which only
     * happens when noProgressBar is true.
     */
    public void progressDialogDestroy(){
        progressDialog.dismiss();
    }

    @Override
    protected String[] doInBackground(String... strings) {


        try {

                    // Checked first, so an offline device reports SEM_INTERNET rather than a
                    // network error. The exception message is the string form of SEM_INTERNET so
                    // that the catch below can recognise it.
                    if (!Functions.verificaConexao(context))
                        throw new Exception(String.valueOf(consVALIDACAO.SEM_INTERNET));

                    //Validando variaveis
                    if (getUrl() == null)
                        throw new Exception("URL de comunicação não informado! Utilize o método 'setUrl()' desta mesma classe para configura-lo.");

                    // Dispatch on metodo: each branch either stores a success Message or throws.
                    // For example, metodo 2 calls onGet, while 0 or 5 falls to the invalid-method
                    // exception.
                    if (getMetodo() == C_POST)
                        onPost();
                    else if (getMetodo() == C_GET)
                        onGet();
                    else if (getMetodo() == C_DELETE)
                        onDelete();
                    else if (getMetodo() == C_PUT)
                        onPut();
                    else
                        throw new Exception("Método de comunicação inválido!");

                } catch (ValidationException ex) {
                    // Business validation reported by the server: the delegate receives a
                    // VALIDACAO Message whose value is the server's text, and nothing is logged.
                    setMessageRetorno(ex.convertMessage());
                } catch (Exception ex) {
                    // Handles every other failure, including network errors, JSON parse errors, a
                    // missing "type" key (org.json get throws) and the deliberate throws above;
                    // each is logged and turned into a Message.
                    logs.add(ex.getLocalizedMessage());
                    Message messageEntity = new Message();
                    //Significa que o problema não foi de comunicação, mas sim do usuario não haver internet
                    if (String.valueOf(consVALIDACAO.SEM_INTERNET).equals(ex.getMessage()))
                        messageEntity.setType(consVALIDACAO.SEM_INTERNET);
                    else
                        messageEntity.setType(consVALIDACAO.ERRO);
                    messageEntity.setValue(ex.getMessage());
                    setMessageRetorno(messageEntity);
                }

        return null;
    }

    @Override
    protected void onPostExecute(String[] strings) {
        super.onPostExecute(strings);

        for (String log : logs)
            Log.d("DivitrineError", log);

        if(noProgressBar)
            progressDialog.dismiss();

        // Called on every run, whether it succeeded or failed; output is messageRetorno as
        // doInBackground left it.
        delegate.processFinish(messageRetorno);
    }

    /**
     * Sends parametros as a UTF-8 JSON body. If parametros is not set, no request is made and the
     * delegate gets an ERRO Message about the missing parameters.
     */
    private void onPost() throws ValidationException, Exception {
        //Validando se foi informado parametros
        if (getParametros() == null)
            throw new Exception("Nenhum parametro informado! Todo método POST deverá informar parametros");

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(getUrl());
        StringEntity se = new StringEntity(getParametros().toString(), HTTP.UTF_8);

        httpPost.setHeader("Content-type", "application/json");
        httpPost.setEntity(se);

        // A new DefaultHttpClient is created for each call. The outcome is decided by the JSON
        // body's type field, not by the HTTP status code.
        HttpResponse response = httpclient.execute(httpPost);
        HttpEntity resEntity = response.getEntity();


        // A null entity leaves messageRetorno unchanged.
        if (resEntity != null) {
            //Convertendo Entidade HTTP em uma String
            String retorno = EntityUtils.toString(resEntity);
            //Convertendo String em JSONObject
            JSONObject json = new JSONObject(retorno);

            //Verificando se a operação não retornou erro
            ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
            if (json.get("type").equals(consVALIDACAO.SUCESSO)) {
                // type is compared with equals, so the parsed JSON value must match the constant
                // in both Java type and value. On a match, value is passed through as parsed,
                // which may be a JSONObject, a JSONArray or a primitive.
                Message resposta = new Message();
                resposta.setType(consVALIDACAO.SUCESSO);
                resposta.setValue(json.get("value"));
                if (!getName().isEmpty())
                    resposta.setName(getName());
                setMessageRetorno(resposta);
            //Se ouve um erro na operação, verificar se foi ao de negocio, quer dizer que o usuario deverá ser informado
            ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
            } else if (json.get("type").equals(consVALIDACAO.VALIDACAO)) {
                // Thrown to the catch in doInBackground, which turns it into a VALIDACAO Message
                // carrying this text.
                throw new ValidationException(json.get("value").toString());
            //Se o tipo de erro não for de negocio, quer dizer que ouve um erro grave na recuperação da informação
            ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
            } else if (json.get("type").equals(consVALIDACAO.ERRO)) {
                // The server's detail goes only to the log; the delegate sees the generic text in
                // an ERRO Message.
                logs.add("Erro interno no servidor");
                logs.add(json.get("value").toString());
                throw new Exception("Erro interno no servidor");
            }
        }
    }

    /**
     * Handles the reply the same way as onPost, but sends no body and does not check parametros,
     * so everything the server needs must be in the url.
     */
    private void onGet() throws ValidationException, Exception {
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(getUrl());

        // The Content-type header is sent even though the request has no body.
        httpget.setHeader("Content-type", "application/json");

        HttpResponse response = httpclient.execute(httpget);
        HttpEntity resEntity = response.getEntity();

        if (resEntity != null) {
            //Convertendo Entidade HTTP em uma String
            String retorno = EntityUtils.toString(resEntity);
            //Convertendo String em JSONObject
            JSONObject json = new JSONObject(retorno);

            //Verificando se a operação não retornou erro
            ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
            if (json.get("type").equals(consVALIDACAO.SUCESSO)) {
                Message resposta = new Message();
                resposta.setType(consVALIDACAO.SUCESSO);
                resposta.setValue(json.get("value"));
                if (!getName().isEmpty())
                    resposta.setName(getName());
                setMessageRetorno(resposta);
            //Se ouve um erro na operação, verificar se foi ao de negocio, quer dizer que o usuario deverá ser informado
            ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
            } else if (json.get("type").equals(consVALIDACAO.VALIDACAO)) {
                throw new ValidationException(json.get("value").toString());
            //Se o tipo de erro não for de negocio, quer dizer que ouve um erro grave na recuperação da informação
            ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
            } else if (json.get("type").equals(consVALIDACAO.ERRO)) {
                logs.add("Erro interno no servidor");
                logs.add(json.get("value").toString());
                throw new Exception("Erro interno no servidor");
            }
        }
    }

    /**
     * Same as onGet but with the DELETE method; parametros is not sent.
     */
    private void onDelete() throws ValidationException, Exception {
        HttpClient httpclient = new DefaultHttpClient();
        HttpDelete httpdelete = new HttpDelete(getUrl());

        httpdelete.setHeader("Content-type", "application/json");

        HttpResponse response = httpclient.execute(httpdelete);
        HttpEntity resEntity = response.getEntity();

        if (resEntity != null) {
            //Convertendo Entidade HTTP em uma String
            String retorno = EntityUtils.toString(resEntity);
            //Convertendo String em JSONObject
            JSONObject json = new JSONObject(retorno);

            //Verificando se a operação não retornou erro
            ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
            if (json.get("type").equals(consVALIDACAO.SUCESSO)) {
                Message resposta = new Message();
                resposta.setType(consVALIDACAO.SUCESSO);
                resposta.setValue(json.get("value"));
                if (!getName().isEmpty())
                    resposta.setName(getName());
                setMessageRetorno(resposta);
            //Se ouve um erro na operação, verificar se foi ao de negocio, quer dizer que o usuario deverá ser informado
            ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
            } else if (json.get("type").equals(consVALIDACAO.VALIDACAO)) {
                throw new ValidationException(json.get("value").toString());
            //Se o tipo de erro não for de negocio, quer dizer que ouve um erro grave na recuperação da informação
            ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
            } else if (json.get("type").equals(consVALIDACAO.ERRO)) {
                logs.add("Erro interno no servidor");
                logs.add(json.get("value").toString());
                throw new Exception("Erro interno no servidor");
            }
        }
    }

    /**
     * Same as onPost but with the PUT method: parametros is required and is sent as a UTF-8 JSON
     * body.
     */
    private void onPut() throws ValidationException, Exception {

        //Validando se foi informado parametros
        if (getParametros() == null)
            throw new Exception("Nenhum parametro informado! Todo método POST deverá informar parametros");

        HttpClient httpclient = new DefaultHttpClient();
        HttpPut httpPut = new HttpPut(getUrl());

        StringEntity se = new StringEntity(getParametros().toString(), HTTP.UTF_8);
        httpPut.setEntity(se);
        httpPut.setHeader("Content-type", "application/json");

        HttpResponse response = httpclient.execute(httpPut);
        HttpEntity resEntity = response.getEntity();

        if (resEntity != null) {
            //Convertendo Entidade HTTP em uma String
            String retorno = EntityUtils.toString(resEntity);
            //Convertendo String em JSONObject
            JSONObject json = new JSONObject(retorno);

            //Verificando se a operação não retornou erro
            ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
            if (json.get("type").equals(consVALIDACAO.SUCESSO)) {
                Message resposta = new Message();
                resposta.setType(consVALIDACAO.SUCESSO);
                resposta.setValue(json.get("value"));
                if (!getName().isEmpty())
                    resposta.setName(getName());
                setMessageRetorno(resposta);
                //Se ouve um erro na operação, verificar se foi ao de negocio, quer dizer que o usuario deverá ser informado
                ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
            } else if (json.get("type").equals(consVALIDACAO.VALIDACAO)) {
                throw new ValidationException(json.get("value").toString());
                //Se o tipo de erro não for de negocio, quer dizer que ouve um erro grave na recuperação da informação
                ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
            } else if (json.get("type").equals(consVALIDACAO.ERRO)) {
                logs.add("Erro interno no servidor");
                logs.add(json.get("value").toString());
                throw new Exception("Erro interno no servidor");
            }
        }
    }
}
