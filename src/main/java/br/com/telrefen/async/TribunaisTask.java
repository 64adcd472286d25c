/*
 * Loads the list of courts and delivers it as TribunalItem objects to an OnTribunaisListener.
 * buscarTribunais starts the task, which shows a non-cancelable progress dialog and performs the
 * GET off the main thread. onPostExecute parses the "courts" array and reports empty bodies, 422
 * replies and JSON errors through onTribunaisError. Unlike PesquisaTask, it passes an empty array
 * on as an empty list.
 */
package br.com.telrefen.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import br.com.telrefen.Constrants.consCONEXAO;
import br.com.telrefen.model.TribunalItem;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TribunaisTask extends AsyncTask<String, Integer, String> {
    public static final MediaType JSONMEDIATYPE = MediaType.parse("application/json; charset=utf-8");

    private Context contextParam;

    private ProgressDialog pDialog;

    private OnTribunaisListener listener;

    public interface OnTribunaisListener {
        void onTribunaisListener(List<TribunalItem> tribunais);
        void onTribunaisError(String msgError);
    }

    public TribunaisTask(final Context context, final OnTribunaisListener listener) {
        contextParam = context;
        this.listener = listener;
    }

    /**
     * Returns 200 once the task is queued, and the list arrives later through the listener; a
     * second call on the same instance throws from execute.
     */
    public Integer buscarTribunais() {
        int retorno = 0;
        String url = consCONEXAO.IP + "/courts";
        JSONObject jsonParams = new JSONObject();
        String locale = "";

        // Matches on the display language name; any other language leaves locale empty.
        if (Locale.getDefault().getDisplayLanguage().toString().equals("português")) {
            locale = "pt-BR";
        } else if (Locale.getDefault().getDisplayLanguage().toString().equals("English")) {
            locale = "en";
        }
        try {
            jsonParams.put("locale", locale);
        } catch (JSONException e) {
            Log.e("Create params:", e.getMessage());
        }
        this.execute(url, jsonParams.toString());

        retorno = 200;

        return retorno;
    }

    @Override
    protected void onPreExecute() {
        // Ativar progressdialog
        pDialog = ProgressDialog.show(contextParam, "Carregando..", "Aguarde por favor!", true, false);
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String result) {
        // Once the activity is destroyed nothing is delivered, and the dialog stays up.
        if (((Activity) contextParam).isDestroyed())
            return;
        TribunalItem tribunal;
        List<TribunalItem> tribunais = new ArrayList<>();

        try {
            if (!result.equals("")) {
                JSONObject resultJson = new JSONObject(result);

                JSONArray jsonArray;
                if (resultJson != null) {
                    // A 422 status carries a server message, which is passed to the error
                    // callback.
                    if (resultJson.has("status") && resultJson.getString("status").toString().equals("422")) {
                        Integer.parseInt(resultJson.getString("status").toString());
                        listener.onTribunaisError(resultJson.getString("message").toString());
                    } else {
                        jsonArray = resultJson.getJSONArray("courts");

                        // Criar os objetos de tribunal e adiciona-los a lista tribunais
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // The check flag is not set here; FiltroAdapter and PesquisaTask treat
                            // a null flag as unchecked.
                            tribunal = new TribunalItem();
                            JSONObject tribunalJson = jsonArray.getJSONObject(i);

                            if (!tribunalJson.isNull("id")) {
                                // The numeric id is stored as a String, and TribunalItem ids are
                                // what PesquisaTask appends as courts[] values.
                                tribunal.setId(String.valueOf(tribunalJson.getInt("id")));
                            }
                            if (!tribunalJson.isNull("name")) {
                                tribunal.setName(tribunalJson.getString("name"));
                            }
                            tribunais.add(tribunal);
                        }
                        listener.onTribunaisListener(tribunais);
                    }
                } else {
                    listener.onTribunaisError("Erro ao buscar dados no servidor! Tente novamente mais tarde!");
                }
            } else {
                listener.onTribunaisError("Erro ao buscar dados no servidor! Tente novamente mais tarde!");
            }

        } catch (JSONException e) {
            listener.onTribunaisError("Erro ao buscar dados no servidor! Tente novamente mais tarde!");
            Log.e("NGVL", "Erro no parsing do JSON", e);
            pDialog.dismiss();
        }

        // Chamar o metodo onPostExecute
        super.onPostExecute(result);
        // Ocultar progressdialog
        pDialog.dismiss();
    }

    @Override
    protected String doInBackground(String... strings) {
        String url = strings[0];
        String resultado = "";
        try {
            RequestBody body = RequestBody.create(JSONMEDIATYPE, strings[1]);
            // Criar o request para o envio
            Request request = new Request.Builder().url(url).get().build();
            OkHttpClient client = new OkHttpClient();
            // HTTP error codes do not throw here, so error bodies still reach onPostExecute.
            Response response = client.newCall(request).execute();
            resultado = response.body().string();
        } catch (Exception e) {
            // resultado vazio: onPostExecute avisa o erro, na thread da tela
            Log.e("NGVL", "Erro no parsing do JSON", e);
        }
        return resultado;
    }
}
