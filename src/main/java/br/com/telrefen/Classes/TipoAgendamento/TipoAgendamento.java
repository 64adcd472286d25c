package br.com.telrefen.Classes.TipoAgendamento;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tipo de agendamento (nome e cor). Status como na tabela TIPO_AGENDAMENTO: N novo, S sincronizado,
 * D apagado.
 */
public class TipoAgendamento implements Serializable {

    private int codigo;
    private String nome;
    private String cor;
    private String status;

    public TipoAgendamento(int codigo, String nome, String cor, String status) {
        this.codigo = codigo;
        this.nome = nome;
        this.cor = cor;
        this.status = status;
    }

    /**
     * Lê o tipo vindo do servidor, com as chaves que Sincronizacao.geraJson envia.
     */
    public TipoAgendamento(JSONObject jsonTipoAgendamento) {
        try {
            this.codigo = jsonTipoAgendamento.getInt("codigo");
            this.nome = jsonTipoAgendamento.getString("nome");
            this.cor = jsonTipoAgendamento.getString("cor");
            this.status = jsonTipoAgendamento.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getCodigo() {
        return codigo;
    }

    public String getNome() {
        return nome;
    }

    public String getCor() {
        return cor;
    }

    public String getStatus() {
        return status;
    }
}
