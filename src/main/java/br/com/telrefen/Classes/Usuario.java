/*
 * Holds the logged-in user, built either from local values or from the server's JSON answer; only
 * the getters expose it after construction.
 */
package br.com.telrefen.Classes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Usuário logado. Status: A ativo, N aguardando liberação, B bloqueado.
 */
public class Usuario {

    private int id;
    private String nome;
    private String email;
    private String status;
    /**
     * Starts as "" so a user built by the four-argument constructor, or from JSON without the key,
     * returns "" and not null.
     */
    private String codigoEscritorio = "";

    public Usuario(int id, String nome, String email, String status) {
        this.id = id;
        this.nome = nome;
        this.email = email;
        this.status = status;
    }

    /**
     * Lê o usuário devolvido pelo servidor, com as chaves de Cadastro.GeraJson.
     */
    public Usuario(JSONObject jsonUsuario) {
        // If a key is missing or of the wrong type, the fields read before it keep their values
        // and the rest stay at their defaults (0, null, "").
        try {
            this.id = jsonUsuario.getInt("id");
            this.nome = jsonUsuario.getString("nome");
            this.email = jsonUsuario.getString("email");
            this.status = jsonUsuario.getString("status");
            // optString never throws, so a missing office code alone cannot abort the read.
            this.codigoEscritorio = jsonUsuario.optString("codigoEscritorio", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getEmail() {
        return email;
    }

    public String getStatus() {
        return status;
    }

    public String getCodigoEscritorio() {
        return codigoEscritorio;
    }
}
