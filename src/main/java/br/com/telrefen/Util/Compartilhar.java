/*
 * Builds share texts, either an invitation to install the app or a publication's link, and hands
 * them to the system chooser as plain text.
 */
package br.com.telrefen.Util;

import android.app.Activity;
import android.content.Intent;

import br.com.telrefen.Constrants.consCONEXAO;
import br.com.telrefen.R;

public class Compartilhar {

    // Convida a instalar o aplicativo
    public static void shareApp(Activity activity) {
        // The store link uses the running package name, so it follows the application id the app
        // is built with.
        String texto = "Instale o " + activity.getString(R.string.app_name) + " e acompanhe suas publicações e sua agenda: "
                + "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        abreCompartilhar(activity, texto);
    }

    // Compartilha o endereço da publicação no servidor
    public static void share(Activity activity, String id) {
        // The id is appended straight to consCONEXAO.PUBLICACAO_GET, so that constant must end
        // where an id can follow.
        String texto = "Publicação " + id + ": " + consCONEXAO.PUBLICACAO_GET + id;
        abreCompartilhar(activity, texto);
    }

    private static void abreCompartilhar(Activity activity, String texto) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, texto);
        // createChooser shows the app picker each time, with "Compartilhar" as its title.
        activity.startActivity(Intent.createChooser(intent, "Compartilhar"));
    }
}
