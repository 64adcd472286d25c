/*
 * Runs SplashActivity in Robolectric against the server that StubServer starts for the class,
 * after putting one user row in the local database. Each test calls inicia, then checks which
 * activity the splash opened and, where entry is refused, the latest toast. The toast names show
 * which data was used: Bruno Lima comes from the server, while the offline case greets the stored
 * Ana.
 */
package br.com.telrefen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import br.com.telrefen.Classes.Usuario;
import br.com.telrefen.dbSQLite.UsuarioDAO;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Splash: a stored user is refreshed from /usuario/access, and the status decides where the app goes. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * One server serves every test of the class, and start returns only once it accepts
     * connections, so no splash is built before it can answer.
     */
    @BeforeClass
    public static void sobe() throws Exception { StubServer.start(); }

    @AfterClass
    public static void desce() throws Exception { StubServer.stop(); }

    /** Stores a user on the device with the given status, starts the splash and returns the screen it opens. */
    static Intent inicia(Usuario usuario, Intent intent) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // The row is stored before setup(), which runs the splash's lifecycle, so the splash can
        // read it when it starts.
        new UsuarioDAO(c).insert(usuario);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // A one-slot array lets the lambda pass the started intent back out, because a lambda
        // cannot assign a local variable.
        Intent[] proxima = new Intent[1];
        StubServer.espera(() -> {
            // Each pass moves the looper's clock 100 ms so that delayed posts come due; espera
            // keeps repeating this, for up to 10 s of real time, until a next activity is found.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return (proxima[0] = shadowOf(splash).getNextStartedActivity()) != null;
        });
        return proxima[0];
    }

    @Test
    public void usuarioAtivoComRedeVaiParaHome() throws Exception {
        // stored as pending: the server's refreshed status (A) decides
        Intent i = inicia(new Usuario(1, "Ana Souza", "ana@telrefen.com.br", "N"), new Intent());
        assertEquals(HomeActivity.class.getName(), i.getComponent().getClassName());
        // The stored N was overwritten with the server's A, so after the refresh the local row
        // matches the server.
        assertEquals("A", new UsuarioDAO(RuntimeEnvironment.getApplication()).buscaUsuario().getStatus());
    }

    @Test
    public void usuarioBloqueadoNoServidorVoltaAoLogin() throws Exception {
        Intent i = inicia(new Usuario(3, "Carla", "carla@telrefen.com.br", "A"), new Intent());
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("Este usuário se encontra Bloqueado. Em caso de dúvida, entre em contato", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void usuarioPendenteVoltaAoLogin() throws Exception {
        Intent i = inicia(new Usuario(2, "Bruno", "bruno@telrefen.com.br", "A"), new Intent());
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("Olá Bruno Lima, já recebemos seus dados, entraremos em contato em breve.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void semRedeDecidePeloStatusGuardado() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself offline; Robolectric gives each test a
        // fresh application, so the other tests keep their network.
        shadowOf(cm).setActiveNetworkInfo(null);
        // stored as pending (the server would say A): offline, the stored status decides
        Intent i = inicia(new Usuario(1, "Ana", "ana@telrefen.com.br", "N"), new Intent());
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("Olá Ana, já recebemos seus dados, entraremos em contato em breve.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aberturaPeloAlertaDaAgendaVaiParaAgendasAlertadas() throws Exception {
        // With the AGENDA extra set to S, an active user goes to the alerted agendas rather than
        // to Home.
        Intent i = inicia(new Usuario(1, "Ana Souza", "ana@telrefen.com.br", "A"), new Intent().putExtra("AGENDA", "S"));
        assertEquals(AgendaAlertadaActivity.class.getName(), i.getComponent().getClassName());
    }
}
