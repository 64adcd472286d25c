/*
 * Robolectric tests for the login screen against StubServer. entra() fills the e-mail and password
 * fields, taps Entrar and returns the text of the toast it caused, or null when the screen
 * finished without one. They cover a successful login into Home with the user's data in the drawer
 * header, the local checks for empty fields and a missing network, and the server's answers for a
 * wrong password and for inactive or pending users. The last test then restarts offline through
 * the splash screen to check that the status stored at login decides where it goes.
 */
package br.com.telrefen;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import br.com.telrefen.Classes.Usuario;
import br.com.telrefen.dbSQLite.AcessosDAO;
import br.com.telrefen.dbSQLite.UsuarioDAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void sobe() throws Exception { StubServer.start(); }

    @AfterClass
    public static void desce() throws Exception { StubServer.stop(); }

    /** Types e-mail and password on the login screen, taps Entrar and returns the next toast's text. */
    static String entra(LoginActivity login, String email, String senha) throws Exception {
        ((EditText) login.findViewById(R.id.loginText)).setText(email);
        ((EditText) login.findViewById(R.id.senhaText)).setText(senha);
        // Counting toasts before the tap separates a new toast from one shown by an earlier call
        // in the same test.
        int antes = ShadowToast.shownToastCount();
        login.findViewById(R.id.btnEntrar).performClick();
        // Either a new toast or the screen finishing ends the wait, because a successful login
        // finishes Login without a toast.
        StubServer.espera(() -> ShadowToast.shownToastCount() > antes || login.isFinishing());
        // null therefore means the login went through.
        return ShadowToast.shownToastCount() > antes ? ShadowToast.getTextOfLatestToast() : null;
    }

    @Test
    public void usuarioAtivoEntraNaHomeComOsDadosNoMenu() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        assertNull(entra(login, "ana@telrefen.com.br", "ana123"));
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        Usuario guardado = new UsuarioDAO(login).buscaUsuario();
        // Name, status and id are compared as one string so a failure shows all three.
        assertEquals("Ana Souza A 1", guardado.getNome() + " " + guardado.getStatus() + " " + guardado.getId());

        new AcessosDAO(login).insert("2"); // the agenda's first download is another job's
        // Home is launched with the very intent Login sent, so its drawer header is filled from
        // the user stored by the login.
        HomeActivity h = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        assertEquals("Ana Souza", ((TextView) h.findViewById(R.id.nomeuser)).getText().toString());
        assertEquals("ana@telrefen.com.br", ((TextView) h.findViewById(R.id.emailuser)).getText().toString());
        assertEquals("Versão: 1.0", ((TextView) h.findViewById(R.id.versaoUser)).getText().toString());
    }

    @Test
    public void camposVaziosESemRedeParamComSuaMensagem() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Each empty field is tried with the other one filled, so each message comes from its own
        // check.
        assertEquals("Informe o seu E-mail", entra(login, "", "ana123"));
        assertEquals("Informe sua Senha", entra(login, "ana@telrefen.com.br", ""));
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection. The asserts below show that
        // nothing was stored and no screen was opened.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("Sem Internet", entra(login, "ana@telrefen.com.br", "ana123"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(new UsuarioDAO(login).buscaUsuario());
    }

    @Test
    public void senhaErradaMostraARecusaDoServidor() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // The server's refusal text reaches the user as a toast and Login stays open.
        assertEquals("E-mail ou senha inválidos.", entra(login, "ana@telrefen.com.br", "errada"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void pendenteEBloqueadoRecebemSuasMensagensEOStatusFicaGuardado() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Two logins that the server does not let through give different messages, and neither one
        // opens Home.
        assertEquals("Este usuário se encontra Inativo. Em caso de dúvida, entre em contato",
                entra(login, "carla@telrefen.com.br", "carla123"));
        assertEquals("Olá Bruno Lima, já recebemos seus dados, entraremos em contato em breve.",
                entra(login, "bruno@telrefen.com.br", "bruno123"));
        assertNull(shadowOf(login).getNextStartedActivity());

        // the next start without a network decides on the status stored at login
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The main looper is advanced in 100 ms steps inside the condition because the splash
        // screen decides on posted work; the wait ends when it finishes.
        StubServer.espera(() -> {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return splash.isFinishing();
        });
        // Offline, the splash screen sends the pending user back to Login and repeats the pending
        // message, using the status stored by the second login above.
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Olá Bruno Lima, já recebemos seus dados, entraremos em contato em breve.", ShadowToast.getTextOfLatestToast());
    }
}
