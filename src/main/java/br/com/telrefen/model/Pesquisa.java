/*
 * Holds one case-law result from the search API as a plain bean. It has only getters and setters,
 * with no checks, so id stays 0 and the texts stay null until set. The publication date is kept as
 * text, in whatever form it is set.
 */
package br.com.telrefen.model;

/**
 * Jurisprudência devolvida pela API de pesquisa.
 */
public class Pesquisa {

    private int id;
    private String data_publicacao;
    private String julgamento;
    private String titulo;
    private String resumo;
    private String descricao;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getData_publicacao() {
        return data_publicacao;
    }

    public void setData_publicacao(String data_publicacao) {
        this.data_publicacao = data_publicacao;
    }

    public String getJulgamento() {
        return julgamento;
    }

    public void setJulgamento(String julgamento) {
        this.julgamento = julgamento;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getResumo() {
        return resumo;
    }

    public void setResumo(String resumo) {
        this.resumo = resumo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
