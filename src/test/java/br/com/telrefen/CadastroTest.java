/*
 * Tests of the registration dialog opened from LoginActivity, run against StubServer. abreCadastro
 * opens the dialog, preenche types values into its fields in CAMPOS order, and termos fills a
 * valid form and submits it to reach the terms dialog. Accepting the terms sends the data to the
 * server, and its answer decides between the success dialog and an error toast. LoginTest.entra
 * then checks that a declined registration cannot log in.
 */
package br.com.telrefen;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.telrefen.dbSQLite.UsuarioDAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Registration: the dialog's checks, the terms, the server storing a pending user. */
@RunWith(RobolectricTestRunner.class)
public class CadastroTest {

    /**
     * Field ids in the order preenche fills them and the dialog checks them; index n here pairs
     * with the message at index n in verificacoesNaOrdem.
     */
    private static final int[] CAMPOS = {R.id.nomeUsuarioText, R.id.numerOABText, R.id.ufOABText, R.id.cidadeText,
            R.id.emailText, R.id.telefoneText, R.id.senhaCadText, R.id.repetirSenhaText};

    @BeforeClass
    public static void sobe() throws Exception { StubServer.start(); }

    @AfterClass
    public static void desce() throws Exception { StubServer.stop(); }

    private static Dialog abreCadastro(LoginActivity login) {
        login.findViewById(R.id.btnCadastrar).performClick();
        // Idling runs the work that shows the dialog before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void preenche(Dialog d, String... valores) {
        // Only as many fields as values given are written; the rest keep their text.
        for (int i = 0; i < valores.length; i++)
            ((EditText) d.findViewById(CAMPOS[i])).setText(valores[i]);
    }

    /** Fills the form with valid data and this e-mail, taps Cadastrar and returns the terms dialog. */
    private static Dialog termos(LoginActivity login, String email) {
        Dialog d = abreCadastro(login);
        preenche(d, "Diego Alves", "778899", "SP", "Santos", email, "13912345678", "diego1", "diego1");
        d.findViewById(R.id.btnCadastrar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void verificacoesNaOrdem() {
        Dialog d = abreCadastro(Robolectric.setupActivity(LoginActivity.class));
        String[] v = {"Diego", "778899", "SP", "Santos", "d@x.br", "13912345678", "a1"};
        String[] mensagens = {"Informe seu Nome", "Informe o número da OAB", "Informe a UF", "Informe a sua Cidade",
                "Informe o seu E-mail", "Informe o seu Telefone", "Informe a Senha", "Repita a Senha"};
        for (int n = 0; n <= v.length; n++) { // with the first n fields filled, field n complains
            // A ten-digit phone does not fill the 15-character mask, so it is rejected before the
            // password check; the eleven digits in v then fill it as (13) 91234-5678.
            if (n == 6) { // a phone under the 15 characters of its mask complains first
                preenche(d, "Diego", "778899", "SP", "Santos", "d@x.br", "1391234567");
                d.findViewById(R.id.btnCadastrar).performClick();
                assertEquals("Informe um Telefone válido.", String.valueOf(((EditText) d.findViewById(CAMPOS[5])).getError()));
            }
            preenche(d, java.util.Arrays.copyOf(v, n));
            d.findViewById(R.id.btnCadastrar).performClick();
            EditText campo = (EditText) d.findViewById(CAMPOS[n]);
            assertEquals(mensagens[n], String.valueOf(campo.getError()));
            campo.setError(null);
        }
        assertEquals("(13) 91234-5678", ((TextView) d.findViewById(R.id.telefoneText)).getText().toString());
        // Mismatched passwords give a toast and no terms dialog.
        preenche(d, "Diego", "778899", "SP", "Santos", "d@x.br", "13912345678", "a1", "a2");
        d.findViewById(R.id.btnCadastrar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("As senhas devem ser Idênticas. por favor, ajuste-as.", ShadowToast.getTextOfLatestToast());
        assertSame(d, ShadowDialog.getLatestDialog()); // the terms are not offered
    }

    @Test
    public void aceitarOTermoCadastraPendenteEOToqueNoSucessoEntra() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        Dialog termos = termos(login, "diego@telrefen.com.br");
        termos.findViewById(R.id.btnAceitoTU).performClick();
        // The server call finishes in the background, so the test polls for the success dialog.
        StubServer.espera(() -> ShadowDialog.getLatestDialog().findViewById(R.id.linearSuccess) != null);
        Dialog sucesso = ShadowDialog.getLatestDialog();
        assertFalse(termos.isShowing());
        assertEquals("Olá DIEGO ALVES, acabamos de receber seu cadastro, entraremos em contato em breve.",
                ((TextView) sucesso.findViewById(R.id.msgusuario)).getText().toString());

        sucesso.findViewById(R.id.linearSuccess).performClick();
        StubServer.espera(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Olá Diego Alves, já recebemos seus dados, entraremos em contato em breve.", ShadowToast.getTextOfLatestToast());
        assertEquals("N", new UsuarioDAO(login).buscaUsuario().getStatus());
        assertFalse(sucesso.isShowing());
    }

    @Test
    public void cadastroSegueComATelaGiradaNoFormularioENoTermo() throws Exception {
        ActivityController<LoginActivity> tela = Robolectric.buildActivity(LoginActivity.class).setup();
        abreCadastro(tela.get());
        tela.recreate();
        Dialog d = ShadowDialog.getLatestDialog();
        preenche(d, "Gil Lima", "112233", "RJ", "Niterói", "gil@telrefen.com.br", "21912345678", "gil123", "gil123");
        d.findViewById(R.id.btnCadastrar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tela.recreate();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAceitoTU).performClick();
        StubServer.espera(() -> ShadowDialog.getLatestDialog().findViewById(R.id.linearSuccess) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.linearSuccess).performClick();
        StubServer.espera(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Olá Gil Lima, já recebemos seus dados, entraremos em contato em breve.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recusarOTermoNaoEnviaNada() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        Dialog termos = termos(login, "eva@telrefen.com.br");
        termos.findViewById(R.id.btnNaoAceitouTU).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(termos.isShowing());
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("E-mail ou senha inválidos.", LoginTest.entra(login, "eva@telrefen.com.br", "diego1"));
    }

    @Test
    public void emailJaCadastradoMostraARecusaDoServidor() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        Dialog termos = termos(login, "ana@telrefen.com.br");
        termos.findViewById(R.id.btnAceitoTU).performClick();
        StubServer.espera(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Este e-mail já está cadastrado.", ShadowToast.getTextOfLatestToast());
        assertFalse(termos.isShowing());
        assertNotNull(login.findViewById(R.id.btnEntrar));
    }
}
