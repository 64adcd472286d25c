/*
 * Runs a paged search for a term, optionally limited to chosen courts, and hands the result list
 * to an OnPesquisaListener. It follows the same lifecycle as PesquisaAloneTask. The search method
 * builds the query and starts the task, and a non-cancelable progress dialog stays up until
 * onPostExecute. The GET runs in doInBackground, and the "jurisprudences" array is parsed on the
 * main thread. An empty array is reported through onPesquisaError, so the success callback never
 * receives an empty list.
 */
package br.com.telrefen.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import br.com.telrefen.Constrants.consCONEXAO;
import br.com.telrefen.model.Pesquisa;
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

public class PesquisaTask extends AsyncTask<String, Integer, String> {
    public static final MediaType JSONMEDIATYPE = MediaType.parse("application/json; charset=utf-8");

    private Context contextParam;

    private ProgressDialog pDialog;

    private OnPesquisaListener listener;

    public interface OnPesquisaListener {
        void onPesquisaListener(List<Pesquisa> pesquisas);
        void onPesquisaError(String msgError);
    }

    public PesquisaTask(final Context context, final OnPesquisaListener listener) {
        contextParam = context;
        this.listener = listener;
    }

    /**
     * Only courts whose check flag is true add a filter, and a null flag counts as unchecked. With
     * courts "3" and "7" checked, the suffix is "&courts[]=3&courts[]=7"; with none checked, no
     * court filter is sent.
     */
    public Integer buscarJurisprudencia(String token, final Context context, int pageNum, List<TribunalItem> categorias) {
        int retorno = 0;

        String termoPesquisa = token;

        String urlStringTwo = "";
        for (int i = 0; i < categorias.size(); i++) {
            if (categorias.get(i).getCheck() != null && categorias.get(i).getCheck()) {
                urlStringTwo = urlStringTwo + "&courts[]=" + categorias.get(i).getId();
            }
        }

        // Asks for page pageNum with ten results per page, sorted by publish date in descending
        // order.
        String url = consCONEXAO.IP + "/jurisprudences?page=" + pageNum + "&limit=10&term[]=" + termoPesquisa + "&order=desc&field=publish_date" + urlStringTwo;
        JSONObject jsonParams = new JSONObject();
        String locale = "";

        // Matches on the display language name; any other language leaves locale empty.
        if (Locale.getDefault().getDisplayLanguage().toString().equals("português")) {
            locale = "pt-BR";
        } else if (Locale.getDefault().getDisplayLanguage().toString().equals("English")) {
            locale = "en";
        }

        try {
            jsonParams.put("access_token", termoPesquisa);
            jsonParams.put("locale", locale);
        } catch (JSONException e) {
            Log.e("Create params:", e.getMessage());
        }
        // execute works once per instance, so each page or new search needs a new PesquisaTask,
        // and the returned 200 only means the task was queued.
        this.execute(url, jsonParams.toString());

        retorno = 200;

        return retorno;
    }

    @Override
    protected void onPreExecute() {
        pDialog = ProgressDialog.show(contextParam, "Carregando..", "Aguarde por favor!", true, false);
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String result) {
        // Once the activity is destroyed nothing is parsed, no listener is called, and the dialog
        // stays up.
        if (((Activity) contextParam).isDestroyed())
            return;
        Pesquisa juri;
        List<Pesquisa> juris = new ArrayList<>();

        try {
            if (!result.equals("")) {
                JSONObject resultJson = new JSONObject(result);

                JSONArray jsonArray;
                if (resultJson != null) {
                    // A 422 status carries a server message, which is shown instead of a result
                    // list.
                    if (resultJson.has("status") && resultJson.getString("status").toString().equals("422")) {
                        Integer.parseInt(resultJson.getString("status").toString());
                        listener.onPesquisaError(resultJson.getString("message").toString());
                    } else {
                        // A missing array key throws JSONException, which the catch reports as the
                        // generic server error.
                        jsonArray = resultJson.getJSONArray("jurisprudences");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            juri = new Pesquisa();

                            // If an element is not an object, this throws and the whole page is
                            // dropped for the generic error.
                            JSONObject jurisprudenciaJson = jsonArray.getJSONObject(i);

                            if (!jurisprudenciaJson.isNull("id")) {
                                juri.setId(jurisprudenciaJson.getInt("id"));
                            }

                            if (!jurisprudenciaJson.isNull("publish_date")) {
                                juri.setData_publicacao(jurisprudenciaJson.getString("publish_date"));
                            }

                            if (!jurisprudenciaJson.isNull("judgment")) {
                                juri.setJulgamento(jurisprudenciaJson.getString("judgment"));
                            }

                            if (!jurisprudenciaJson.isNull("title")) {
                                juri.setTitulo(jurisprudenciaJson.getString("title"));
                            }

                            if (!jurisprudenciaJson.isNull("summary")) {
                                juri.setResumo(jurisprudenciaJson.getString("summary"));
                            }

                            // Unlike PesquisaAloneTask, an absent tenor leaves descricao unset
                            // rather than empty.
                            if (!jurisprudenciaJson.isNull("tenor")) {
                                juri.setDescricao(jurisprudenciaJson.getString("tenor"));
                            }
                            juris.add(juri);

                        }

                        // Checked after the loop; when any element exists, the full parsed list is
                        // delivered.
                        if (jsonArray.length() == 0) {
                            listener.onPesquisaError("Nenhum registro encontrado!");
                        } else {
                            listener.onPesquisaListener(juris);
                        }
                    }
                } else {
                    listener.onPesquisaError("Erro ao buscar dados no servidor! Tente novamente mais tarde!");
                }
            } else {
                listener.onPesquisaError("Erro ao buscar dados no servidor! Tente novamente mais tarde!");
            }

        } catch (JSONException e) {
            listener.onPesquisaError("Erro ao buscar dados no servidor! Tente novamente mais tarde!");
            Log.e("NGVL", "Erro no parsing do JSON", e);
            pDialog.dismiss();
        }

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
