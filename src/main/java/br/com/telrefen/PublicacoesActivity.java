package br.com.telrefen;

import android.os.Bundle;
import android.support.annotation.Nullable;

import br.com.telrefen.Classes.DataPublicacao.DataPublicacao;
import br.com.telrefen.Constrants.consCONEXAO;
import br.com.telrefen.Constrants.consJSON;
import br.com.telrefen.Server.Connection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PublicacoesAbertasActivity over another list: a day's publications of one status (Todas, Lidas,
 * Não lidas) or the deleted ones, whose cards offer Restaurar. The parent keeps the static adapter
 * and publicacoesExterna, the paging and the answers to apagar, restaurar and agendar.
 */
public class PublicacoesActivity extends PublicacoesAbertasActivity {

    private String subtitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Read before the parent's onCreate, which starts the first load
        bApagada = (Boolean) getIntent().getSerializableExtra(consJSON.PUBLICACOES_APAGADAS);
        subtitle = getIntent().getStringExtra(consJSON.SUBTITLE);

        super.onCreate(savedInstanceState);
        // The cards of a day's "não lidas" list tell the full view so (LEU), for the tab's counters
        bNaoLida = consJSON.NAO_LIDAS.equals(subtitle);

        DataPublicacao dataPublicacao = (DataPublicacao) getIntent().getSerializableExtra(consJSON.DATA_PUBLICACAO);
        if (bApagada) {
            getSupportActionBar().setTitle("Publicações Apagadas");
        } else {
            if (consJSON.LIDAS.equals(subtitle)) {
                getSupportActionBar().setTitle("Publicações Lidas");
            } else if (consJSON.NAO_LIDAS.equals(subtitle)) {
                getSupportActionBar().setTitle("Publicações Não Lidas");
            } else {
                getSupportActionBar().setTitle("Todas Publicações");
            }
            getSupportActionBar().setSubtitle(dataPublicacao.getDataPublicacao_string_br());
        }
    }

    // A day's publications of the chosen status
    @Override
    protected void carregarPublicacoesComData(Integer page, Boolean noProgressBar, DataPublicacao data) {
        String status = consJSON.STATUS_TODOS;
        if (consJSON.LIDAS.equals(subtitle)) {
            status = consJSON.STATUS_LIDO;
        } else if (consJSON.NAO_LIDAS.equals(subtitle)) {
            status = consJSON.STATUS_NAO_LIDO;
        }

        JSONObject params = new JSONObject();
        try {
            params.put("usuarioId", Prius.usuario.getId());
            params.put("dataPublicacao", data.getDataPublicacao_string());
            params.put("status", status);
            params.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String msg = "Buscando Publicações\nDia: " + data.getDataPublicacao_string_br();
        if (page > 0)
            msg = "Buscando novas Publicações...";

        Connection conn = new Connection(this);
        conn.setMensagem(msg);
        conn.setName(PUBLICACOES_RET);
        conn.setMetodo(Connection.C_POST);
        conn.setUrl(consCONEXAO.PUBLICACAO);
        conn.setNoProgressBar(noProgressBar);
        conn.setParametros(params);
        conn.execute();
    }

    // Without a day: the deleted publications
    @Override
    protected void carregarPublicacoes(Integer page, Boolean noProgressBar) {
        JSONObject params = new JSONObject();
        try {
            params.put("usuarioId", Prius.usuario.getId());
            params.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Connection conn = new Connection(this);
        conn.setMensagem("Buscando Publicações Apagadas...");
        conn.setName(consJSON.PUBLICACOES_APAGADAS);
        conn.setMetodo(Connection.C_POST);
        conn.setUrl(consCONEXAO.PUBLICACOES_APAGADAS);
        conn.setNoProgressBar(noProgressBar);
        conn.setParametros(params);
        conn.execute();
    }
}
