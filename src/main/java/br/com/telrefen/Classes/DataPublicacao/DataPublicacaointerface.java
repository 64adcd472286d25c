package br.com.telrefen.Classes.DataPublicacao;

public interface DataPublicacaointerface {

    //Método para realizar o build de outras postagens na tela (Conforme usuário vai baixando novas postagens)
    void novasPostagens(Integer posicao_inicial);

}
