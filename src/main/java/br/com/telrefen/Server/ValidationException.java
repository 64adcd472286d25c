/*
 * Carries a server-side validation message out of Connection's request methods so that
 * doInBackground can turn it into a Message of type VALIDACAO.
 */
package br.com.telrefen.Server;

import br.com.telrefen.Constrants.consVALIDACAO;

public class ValidationException extends Exception {

    ///////////////////////
    ///   DECLARAÇÕES   ///
    ///////////////////////
    private String mensagem;


    /////////////////
    /// GETTERS/SETTERS ///
    ////////////////
    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    /**
     * The text is kept in mensagem and not passed to super, so getMessage() returns null for this
     * exception.
     */
    public ValidationException(String mensagem) {
        super();
        setMensagem(mensagem);
    }

    public Message convertMessage() {
        Message messageEntity = new Message();
        messageEntity.setType(consVALIDACAO.VALIDACAO);
        messageEntity.setValue(getMensagem());
        return messageEntity;
    }
}
