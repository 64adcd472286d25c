package br.com.telrefen.Exceptions;

import br.com.telrefen.Server.Message;

public class ValidationException extends Exception {

    private String messagem;

    public ValidationException(String messagem){
        super();
        this.setMessagem(messagem);
    }

    public String getMessagem() {
        return messagem;
    }

    public void setMessagem(String messagem) {
        this.messagem = messagem;
    }

    public Message convertMessage(){
        Message message = new Message();
        message.setType(1);
        message.setValue(getMessagem());
        return message;
    }
}
