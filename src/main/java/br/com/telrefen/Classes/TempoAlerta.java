package br.com.telrefen.Classes;

/**
 * Antecedência do alerta, lida dos campos do diálogo de alerta; campo vazio vale 0.
 */
public class TempoAlerta {

    private int dia;
    private int hora;
    private int minutos;

    public TempoAlerta(String dias, String horas, String minutos) {
        this.dia = dias.length() == 0 ? 0 : Integer.parseInt(dias);
        this.hora = horas.length() == 0 ? 0 : Integer.parseInt(horas);
        this.minutos = minutos.length() == 0 ? 0 : Integer.parseInt(minutos);
    }

    public int getDia() {
        return dia;
    }

    public int getHora() {
        return hora;
    }

    public int getMinutos() {
        return minutos;
    }
}
