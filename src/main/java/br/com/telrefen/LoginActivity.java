/*
 * Drives sign-in and sign-up against the server. Tapping Entrar checks the e-mail, password and
 * connectivity, then Login posts them. Tapping Cadastrar opens DialogCadastro, whose validated
 * form fills the static cadastro and nomeUsuario and opens DialogTermoUso; accepting the terms
 * makes CriaCadastro post the registration. processFinish routes each reply by LOGIN or CADASTRO:
 * a successful registration swaps the terms dialog for DialogSucesso, which then logs in with the
 * new credentials, and a successful login saves the user and opens HomeActivity. The nested
 * dialogs and static methods reach one another through static fields, so onCreate must run first.
 */
package br.com.telrefen;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.telrefen.Classes.Cadastro;
import br.com.telrefen.Classes.Usuario;
import br.com.telrefen.Constrants.consCONEXAO;
import br.com.telrefen.Constrants.consVALIDACAO;
import br.com.telrefen.Server.Connection;
import br.com.telrefen.Server.ConnectionResponse;
import br.com.telrefen.Server.Message;
import br.com.telrefen.Util.Functions;
import br.com.telrefen.dbSQLite.UsuarioDAO;

import com.google.firebase.messaging.FirebaseMessaging;
import com.vicmikhailau.maskededittext.MaskedEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements ConnectionResponse{

    private Button btnCadastrar;
    private Button btnEntrar;

    private EditText loginText;
    private EditText senhaText;

    static String _login;
    static String _senha;

    /**
     * Request names given to Connection.setName and compared with Message.getName in processFinish
     * to tell a login reply from a registration reply.
     */
    public static final String LOGIN = "LOGIN";
    public static final String CADASTRO = "CADASTRO";

    private UsuarioDAO uDAO;

    /**
     * Name typed in the registration form, kept statically so DialogSucesso can greet the user; it
     * stays null until the form passes validation.
     */
    private static String nomeUsuario;

    /**
     * Reassigned in each dialog's onCreateDialog so processFinish and DialogSucesso dismiss the
     * instance actually on screen.
     */
    private static DialogCadastro dialogCadastro;

    private static DialogTermoUso dialogTermoUso;

    /**
     * Set in onCreate and used by the static Login, which has no instance of its own; Login
     * therefore depends on onCreate having run.
     */
    private static Activity activity;

    /**
     * Registration data built by DialogCadastro after validation; CriaCadastro sends it and
     * DialogSucesso reuses its e-mail and password to log in.
     */
    private static Cadastro cadastro;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        activity = this;

        btnCadastrar = (Button) findViewById(R.id.btnCadastrar);
        btnCadastrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new form per tap; setActivity must come before showMessage, which takes its
                // FragmentManager from that activity.
                dialogCadastro = new DialogCadastro();
                dialogCadastro.setActivity(LoginActivity.this);
                dialogCadastro.showMessage();
            }
        });

        btnEntrar = (Button) findViewById(R.id.btnEntrar);
        btnEntrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are looked up on each tap; checks run in order e-mail, password,
                // connectivity, and the first failure focuses the field or shows a toast and
                // stops.
                loginText = (EditText) findViewById(R.id.loginText);
                senhaText = (EditText) findViewById(R.id.senhaText);

                // Only an empty string fails here; a value made of spaces is sent to the server as
                // typed.
                if(loginText.getText().toString().length() == 0){
                    loginText.requestFocus();
                    Toast.makeText(LoginActivity.this, "Informe o seu E-mail", Toast.LENGTH_SHORT).show();

                    return;
                }

                if(senhaText.getText().toString().length() == 0){
                    senhaText.requestFocus();
                    Toast.makeText(LoginActivity.this, "Informe sua Senha", Toast.LENGTH_SHORT).show();

                    return;
                }

                if(!Functions.verificaConexao(LoginActivity.this)){
                    Toast.makeText(LoginActivity.this, "Sem Internet", Toast.LENGTH_SHORT).show();

                    return;
                }

                Login(loginText.getText().toString(), senhaText.getText().toString());
            }
        });
    }

    /**
     * Builds a JSON body with email and senha and posts it to SERVER plus /login/usuario under the
     * LOGIN name, which processFinish matches. If put throws, the trace is printed and the request
     * still goes out with whatever keys were added.
     */
    private static void Login(String email, String senha){
        JSONObject parametros = null;

        try {
            parametros = new JSONObject();
            parametros.put("email", email);

            parametros.put("senha", senha);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Takes the static activity rather than a parameter, so DialogSucesso can call it as well
        // as the Entrar button.
        Connection loginAsyncTask = new Connection(activity);
        loginAsyncTask.setMensagem("Entrando...");
        loginAsyncTask.setName(LOGIN);
        loginAsyncTask.setMetodo(Connection.C_POST);
        loginAsyncTask.setUrl(consCONEXAO.SERVER + "/login/usuario");
        loginAsyncTask.setNoProgressBar(true);
        loginAsyncTask.setParametros(parametros);

        loginAsyncTask.execute();
    }

    /**
     * Posts the JSON from the static cadastro to /cadastro/usuario under the CADASTRO name; the
     * accept button of DialogTermoUso calls it, and by then DialogCadastro has already set
     * cadastro.
     */
    private static void CriaCadastro(Activity activity){
        Connection cadastroConn = new Connection(activity);
        cadastroConn.setMensagem("Enviando seus dados para a Prius, aguarde...");
        cadastroConn.setName(CADASTRO);
        cadastroConn.setMetodo(Connection.C_POST);
        cadastroConn.setUrl(consCONEXAO.SERVER + "/cadastro/usuario");
        cadastroConn.setNoProgressBar(true);
        cadastroConn.setParametros(cadastro.GeraJson());

        cadastroConn.execute();
    }

    /**
     * Branches first on message type, then on name for SUCESSO; VALIDACAO shows the server's own
     * message and any type not matched falls to the generic error toast.
     */
    @Override
    public void processFinish(Message message) {
        // tipos: 0 = sucesso, 3 = sem internet, 1 = erro retornado pelo servidor
        if(message.getType() == consVALIDACAO.SUCESSO){
            if(message.getName().equals(CADASTRO)){
                // No null check: a CADASTRO reply follows a send from the terms dialog's accept
                // button, so the field is set. Closing it leaves DialogCadastro beneath until
                // DialogSucesso is tapped.
                dialogTermoUso.dismiss();

                DialogSucesso ds = new DialogSucesso();
                ds.setActivity(LoginActivity.this);
                ds.showMessage();
            }
            else if(message.getName().equals(LOGIN)){
                // The success value of a login must be a JSONObject for this cast and for the
                // Usuario built from it.
                Usuario usuario = new Usuario((JSONObject) message.getValue());
                uDAO = new UsuarioDAO(this);
                // deleteAll runs before insert so the local table is cleared before this user is
                // written.
                uDAO.deleteAll();
                uDAO.insert(usuario);

                Prius.usuario = usuario;

                // Only a non-empty office code becomes a Firebase topic; an empty code subscribes
                // to nothing.
                if(usuario.getCodigoEscritorio().length() > 0)
                    FirebaseMessaging.getInstance().subscribeToTopic(usuario.getCodigoEscritorio());

                // Status B and N only show a toast and keep this screen, although the user was
                // already stored and set in Prius above; any other status opens HomeActivity and
                // finish drops this screen.
                if(usuario.getStatus().equals("B")){
                    Toast.makeText(this, "Este usuário se encontra Inativo. Em caso de dúvida, entre em contato", Toast.LENGTH_SHORT).show();
                }
                else if(usuario.getStatus().equals("N")){
                    Toast.makeText(this, "Olá "+usuario.getNome()+", já recebemos seus dados, entraremos em contato em breve.", Toast.LENGTH_SHORT).show();
                }
                else{
                    startActivity(new Intent(this, HomeActivity.class));
                    finish();
                }
            }
        }
        else if(message.getType() == consVALIDACAO.SEM_INTERNET){
            Toast.makeText(LoginActivity.this, "Sem Internet", Toast.LENGTH_SHORT).show();
        }
        else if(message.getType() == consVALIDACAO.VALIDACAO){
            // A rejected request closes the terms dialog if one exists, leaving the registration
            // form open for correction, then shows the reply's mensagem field; if the reply isn't
            // valid JSON or lacks that key, only the stack trace is printed.
            try {
                if(dialogTermoUso != null)
                    dialogTermoUso.dismiss();

                JSONObject resposta = new JSONObject(String.valueOf(message.getValue()));
                Toast.makeText(this, resposta.get("mensagem").toString(), Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else{
            Toast.makeText(this, "Erro de comunicação com o servidor. Tente mais tarde =(.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Terms-of-use dialog shown after the form validates; accepting sends the registration,
     * declining closes only this dialog and keeps the form.
     */
    public static class DialogTermoUso extends DialogFragment {
        private Activity activity = null;
        private AlertDialog alertDialog;

        private Button btnAceitoTU;
        private Button btnNaoAceitouTU;

        public void setActivity(Activity activity){
            this.activity = activity;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            super.onCreateDialog(savedInstanceState);

            // Re-points the static field at the instance the framework builds, so processFinish
            // dismisses the one on screen.
            dialogTermoUso = this;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_termo_uso, null);

            btnAceitoTU = (Button) view.findViewById(R.id.btnAceitoTU);
            btnAceitoTU.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CriaCadastro(getActivity());
                }
            });

            btnNaoAceitouTU = (Button) view.findViewById(R.id.btnNaoAceitouTU);
            btnNaoAceitouTU.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            builder.setView(view);

            alertDialog = builder.show();
            // Taps outside don't close it, so the user answers through its buttons.
            alertDialog.setCanceledOnTouchOutside(false);

            return alertDialog;
        }

        /**
         * setActivity must be called first; the fragment is shown with an empty tag.
         */
        public void showMessage(){
            show(activity.getFragmentManager(), "");
        }
    }

    /**
     * Confirmation shown after a successful registration; tapping its layout closes the form and
     * itself and logs in with the registered e-mail and password.
     */
    public static class DialogSucesso extends DialogFragment {
        private LinearLayout linearSuccess;
        private TextView msgusuario;
        private Activity activity = null;
        private AlertDialog alertDialog;

        public void setActivity(Activity activity){
            this.activity = activity;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            super.onCreateDialog(savedInstanceState);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_cadastro_realizado_sucesso, null);

            msgusuario = (TextView) view.findViewById(R.id.msgusuario);
            // nomeUsuario is set by the form before the registration can be sent, so it holds the
            // typed name when this runs.
            msgusuario.setText("Olá "+nomeUsuario.toUpperCase()+", acabamos de receber seu cadastro, entraremos em contato em breve.");

            linearSuccess = (LinearLayout) view.findViewById(R.id.linearSuccess);
            linearSuccess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dialogCadastro is the form instance recorded in its own onCreateDialog,
                    // still open beneath this dialog.
                    dialogCadastro.dismiss();
                    dismiss();

                    if(cadastro != null)
                        Login(cadastro.getEmail(), cadastro.getSenha());
                }
            });

            builder.setView(view);

            alertDialog = builder.show();
            alertDialog.setCanceledOnTouchOutside(false);

            return alertDialog;
        }

        public void showMessage(){
            show(activity.getFragmentManager(), "");
        }
    }

    /**
     * Registration form whose Cadastrar button checks name, OAB number, UF, city, e-mail, phone,
     * password and its repeat in that order, marking the first empty one with setError and
     * stopping.
     */
    public static class DialogCadastro extends DialogFragment {
        private Activity activity = null;
        private AlertDialog alertDialog;

        private Button btnCadastrar;
        private Button btnCancelarCadastro;

        private CheckBox ckSouCliente;

        private EditText numerOABText;
        private EditText cidadeText;
        private EditText emailText;
        private EditText nomeUsuarioText;
        private EditText senhaCadText;
        private EditText repetirSenhaText;
        private EditText ufOABText;
        private MaskedEditText telefoneText;

        /**
         * Static, so it always refers to the spinner of the most recently built form.
         */
        private static Spinner spinnerEUSOU;

        public void setActivity(Activity activity){
            this.activity = activity;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            super.onCreateDialog(savedInstanceState);

            dialogCadastro = this;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_cadastro, null);

            btnCadastrar = (Button) view.findViewById(R.id.btnCadastrar);
            btnCancelarCadastro = (Button) view.findViewById(R.id.btnCancelarCadastro);

            ckSouCliente = (CheckBox) view.findViewById(R.id.ckSouCliente);

            spinnerEUSOU = (Spinner) view.findViewById(R.id.spinnerEUSOU);

            btnCadastrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    numerOABText = (EditText) view.findViewById(R.id.numerOABText);
                    cidadeText = (EditText) view.findViewById(R.id.cidadeText);
                    emailText = (EditText) view.findViewById(R.id.emailText);
                    nomeUsuarioText = (EditText) view.findViewById(R.id.nomeUsuarioText);
                    senhaCadText = (EditText) view.findViewById(R.id.senhaCadText);
                    repetirSenhaText = (EditText) view.findViewById(R.id.repetirSenhaText);
                    telefoneText = (MaskedEditText) view.findViewById(R.id.telefoneText);
                    ufOABText = (EditText) view.findViewById(R.id.ufOABText);

                    if(nomeUsuarioText.getText().toString().length() == 0){
                        nomeUsuarioText.requestFocus();
                        nomeUsuarioText.setError("Informe seu Nome");

                        return;
                    }

                    if(numerOABText.getText().toString().length() == 0){
                        numerOABText.requestFocus();
                        numerOABText.setError("Informe o número da OAB");

                        return;
                    }

                    // Reads the Editable's length without toString, which gives the same count as
                    // the other checks.
                    if(ufOABText.getText().length() == 0){
                        ufOABText.requestFocus();
                        ufOABText.setError("Informe a UF");

                        return;
                    }

                    if(cidadeText.getText().toString().length() == 0){
                        cidadeText.requestFocus();
                        cidadeText.setError("Informe a sua Cidade");

                        return;
                    }

                    if(emailText.getText().toString().length() == 0){
                        emailText.requestFocus();
                        emailText.setError("Informe o seu E-mail");

                        return;
                    }

                    if(telefoneText.getText().toString().length() == 0){
                        telefoneText.requestFocus();
                        telefoneText.setError("Informe o seu Telefone");

                        return;
                    }

                    // Counts every character of the text as returned; a 14-character entry is
                    // rejected and 15 or more passes.
                    if(telefoneText.getText().toString().length() < 15){
                        telefoneText.requestFocus();
                        telefoneText.setError("Informe um Telefone válido.");

                        return;
                    }

                    if(senhaCadText.getText().toString().length() == 0){
                        senhaCadText.requestFocus();
                        senhaCadText.setError("Informe a Senha");

                        return;
                    }

                    if(repetirSenhaText.getText().toString().length() == 0){
                        repetirSenhaText.requestFocus();
                        repetirSenhaText.setError("Repita a Senha");

                        return;
                    }

                    // Comparison is exact and case-sensitive; a mismatch shows a toast rather than
                    // a field error.
                    if(!senhaCadText.getText().toString().equals(repetirSenhaText.getText().toString())){
                        Toast.makeText(getActivity(), "As senhas devem ser Idênticas. por favor, ajuste-as.", Toast.LENGTH_SHORT).show();

                        return;
                    }

                    // Built only after every check passes; overwriting the static field means the
                    // latest submission is the one CriaCadastro sends and DialogSucesso logs in
                    // with.
                    cadastro = new Cadastro(nomeUsuarioText.getText().toString(),
                            emailText.getText().toString(),
                            telefoneText.getText().toString(),
                            cidadeText.getText().toString(),
                            numerOABText.getText().toString(),
                            ufOABText.getText().toString(),
                            spinnerEUSOU.getSelectedItem().toString(),
                            ckSouCliente.isChecked(),
                            senhaCadText.getText().toString());

                    nomeUsuario = nomeUsuarioText.getText().toString();

                    // A fresh terms dialog per submission; its accept button is what actually
                    // sends the data.
                    dialogTermoUso = new DialogTermoUso();
                    dialogTermoUso.setActivity(getActivity());
                    dialogTermoUso.showMessage();
                }
            });

            btnCancelarCadastro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            builder.setView(view);

            // Spinner entries come from the eu_sou array resource; the text of the chosen entry
            // goes into Cadastro.
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                    R.array.eu_sou, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerEUSOU.setAdapter(adapter);

            alertDialog = builder.show();
            alertDialog.setCanceledOnTouchOutside(false);

            return alertDialog;
        }

        public void showMessage(){
            show(activity.getFragmentManager(), "");
        }
    }
}
