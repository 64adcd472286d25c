/*
 * Stateless helpers used across the screens: a network check, conversion between Date and the
 * "yyyy-MM-dd HH:mm" text the DAOs store, day/month/year reformatting, and hiding the soft
 * keyboard.
 */
package br.com.telrefen.Util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Functions {

    // Formato em que os DAOs gravam as datas e em que Agenda as monta: ano-mes-dia hora:minuto
    private static final String FORMATO_SQL = "yyyy-MM-dd HH:mm";

    public static boolean verificaConexao(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // False when no network is active at all, as well as when one exists but is not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static Date milliSecondsToDate(long milliSeconds, String formato) {
        return new Date(milliSeconds);
    }

    /**
     * "2024-03-05 14:30" para Date; devolve null se o texto não estiver nesse formato.
     */
    public static Date convertStringToDate(String data) {
        try {
            // A new formatter per call, since SimpleDateFormat must not be shared between threads.
            // Locale.US keeps digits and parsing independent of the device language. Text after
            // the minutes is ignored, so "2024-03-05 14:30:59" still parses as 14:30.
            return new SimpleDateFormat(FORMATO_SQL, Locale.US).parse(data);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String convertDateToString(Date data) {
        // Inverse of convertStringToDate; seconds and milliseconds of the Date are dropped.
        return new SimpleDateFormat(FORMATO_SQL, Locale.US).format(data);
    }

    /**
     * Data no formato dia/mes/ano com zeros, a partir de "ano-mes-dia[ hora]" ou de "dia/mes/ano":
     * "2024-3-5 9:05" e "5/3/2024" dão "05/03/2024".
     */
    public static String dataBrasil(String data) {
        String dia, mes, ano;

        // The presence of any "/" alone selects the dd/mm/yyyy branch.
        if (data.contains("/")) {
            String[] split = data.trim().split("/");
            dia = split[0];
            mes = split[1];
            ano = split[2];
        } else {
            // Everything after the first space (the time) is discarded before the date is split on
            // "-".
            String[] split = data.trim().split(" ")[0].split("-");
            ano = split[0];
            mes = split[1];
            dia = split[2];
        }

        // Day and month go through parseInt so they are padded to two digits; the year is copied
        // as is. Non-numeric parts throw NumberFormatException, and fewer than three parts throw
        // ArrayIndexOutOfBoundsException above.
        return String.format(Locale.US, "%02d/%02d/%s", Integer.parseInt(dia), Integer.parseInt(mes), ano);
    }

    /**
     * "05/03/2024" para "2024-03-05".
     */
    public static String DateToFormatoAmericano(String data) {
        String[] split = data.split("/");
        // Parts are only reordered, not padded: "5/3/2024" gives "2024-3-5".
        return split[2] + "-" + split[1] + "-" + split[0];
    }

    public static void HideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard whether it was opened implicitly or by the user; view only
        // supplies the window token.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
