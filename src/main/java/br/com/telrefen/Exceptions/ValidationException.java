/*
 * Checked exception that keeps its text in its own field, since super() gets no message, and turns
 * that text into a Message whose type is the validation constant.
 */
package br.com.telrefen.Exceptions;

import br.com.telrefen.Constrants.consVALIDACAO;
import br.com.telrefen.Server.Message;

public class ValidationException extends Exception {

    private String mensagem;

    public ValidationException(String mensagem){
        super();
        this.setMensagem(mensagem);
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public Message convertMessage(){
        Message message = new Message();
        message.setType(consVALIDACAO.VALIDACAO);
        message.setValue(getMensagem());
        return message;
    }
}
