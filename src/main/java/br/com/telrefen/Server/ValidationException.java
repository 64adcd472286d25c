package br.com.telrefen.Server;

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

    public ValidationException(String mensagem) {
        super();
        setMensagem(mensagem);
    }

    public Message convertMessage() {
        Message messageEntity = new Message();
        messageEntity.setType(1);
        messageEntity.setValue(getMensagem());
        return messageEntity;
    }
}
