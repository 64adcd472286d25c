/*
 * String keys and codes. Most values are the same as their constant names; the three STATUS_
 * constants are the single letters L, N and T.
 */
package br.com.telrefen.Constrants;

public class consJSON {
    public static final String PUBLICACAO = "PUBLICACAO";
    public static final String DATA_PUBLICACAO = "DATA_PUBLICACAO";
    public static final String NAO_LIDAS = "NAO_LIDAS";
    public static final String LEU = "LEU";
    public static final String LIDAS = "LIDAS";
    public static final String TODAS_PUBLIC = "TODAS_PUBLIC";
    public static final String PUBLICACOES_APAGADAS = "PUBLICACOES_APAGADAS";
    public static final String APAGAR = "APAGAR";
    /**
     * Has the same letter "N" as consSTATUS.NAO_SINCRONIZADO, so the two cannot be told apart by
     * value alone.
     */
    public static final String STATUS_LIDO = "L";
    public static final String STATUS_NAO_LIDO = "N";
    public static final String STATUS_TODOS = "T";
    public static final String SUBTITLE = "SUBTITLE";
    public static final String LIDO = "LIDO";
  }
