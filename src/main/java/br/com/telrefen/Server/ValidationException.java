package br.com.telrefen.Server;

public class ValidationException extends Exception {

    ///////////////////////
    ///   DECLARAÇÕES   ///
    ///////////////////////
    private String messagem;


    /////////////////
    /// GETTERS/SETTERS ///
    ////////////////
    public String getMessagem() {
        return messagem;
    }

    public void setMessagem(String messagem) {
        this.messagem = messagem;
    }

    public ValidationException(String mensagem) {
        super();
        setMessagem(mensagem);
    }

    public Message convertMessage() {
        Message messageEntity = new Message();
        messageEntity.setType(1);
        messageEntity.setValue(getMessagem());
        return messageEntity;
    }
}
