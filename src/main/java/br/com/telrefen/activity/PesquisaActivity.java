/*
 * Shows one court decision fetched by id. onCreate reads the id and the search term from the
 * launching intent, binds the four text views, and then starts a PesquisaAloneTask. The task later
 * calls onPesquisaListener or onPesquisaError on the main thread. The success callback fills in
 * the title, judgment and publish date, and shows the full text or falls back to the summary. When
 * a term was passed, it redraws that text in upper case with every match highlighted as HTML. The
 * views must be bound before the task starts, because the callback writes to them directly.
 */
package br.com.telrefen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import br.com.telrefen.HomeActivity;
import br.com.telrefen.R;
import br.com.telrefen.async.PesquisaAloneTask;
import br.com.telrefen.model.Pesquisa;

import java.util.regex.Pattern;

public class PesquisaActivity extends AppCompatActivity implements PesquisaAloneTask.OnPesquisaListener {
    private Intent intent;
    private String idPesquisa;
    private String termoPesquisado;

    private TextView tituloJuris;
    private TextView dataJulgamento;
    private TextView dataPublicacao;
    private TextView descricaoJuris;

    private Toast mToastToShow;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pesquisa_completa);
        intent = getIntent();
        // Both extras are put by PesquisaAdapter's click handler; a null term turns off
        // highlighting below.
        idPesquisa = intent.getStringExtra("IDPESQUISA");
        termoPesquisado = intent.getStringExtra("TERMOPESQUISA");

        loadObjects();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_pesquisa);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The activity is passed as the task's context because the task casts it to Activity to
        // check isDestroyed and shows its progress dialog on it; the call returns at once and the
        // result arrives later.
        new PesquisaAloneTask(this, this).buscarJurisprudenciaAlone(idPesquisa, this);
    }

    public void loadObjects() {
        tituloJuris = (TextView) findViewById(R.id.tituloJuris);
        dataJulgamento = (TextView) findViewById(R.id.dataJulgamento);
        dataPublicacao = (TextView) findViewById(R.id.dataPublicacao);
        descricaoJuris = (TextView) findViewById(R.id.descricaoJuris);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        // The up arrow starts HomeActivity with a plain new intent rather than finishing this
        // screen.
        if (id == android.R.id.home) {
            startActivity(new Intent(this, HomeActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPesquisaListener(final Pesquisa pesquisa) {
        tituloJuris.setText(pesquisa.getTitulo());
        dataJulgamento.setText(pesquisa.getJulgamento());

        // The task sets the publish date only when the JSON field was non-null, so otherwise this
        // view keeps its layout text.
        if (pesquisa.getData_publicacao() != null) {
            dataPublicacao.setText(getDateFormated(pesquisa.getData_publicacao()));
        }

        // An empty full text, which the task stores when the tenor field is null, falls back to
        // the summary.
        if (pesquisa.getDescricao().equals("")) {
            descricaoJuris.setText(pesquisa.getResumo());
        } else {
            descricaoJuris.setText(pesquisa.getDescricao());
        }

        // Destaca o termo pesquisado no texto exibido
        if (termoPesquisado != null) {
            // Upper-casing both the text and the term makes the match case-insensitive, so the
            // whole text is shown in capitals; when both the text and the summary are blank, the
            // plain text set above stays.
            if (!pesquisa.getDescricao().trim().equals("")) {
                String result = pesquisa.getDescricao().toUpperCase();
                result = destacaTermo(result, termoPesquisado.toUpperCase());

                descricaoJuris.setText(Html.fromHtml(result));
            } else if (!pesquisa.getResumo().trim().equals("")) {
                String result = pesquisa.getResumo().toUpperCase();
                result = destacaTermo(result, termoPesquisado.toUpperCase());

                descricaoJuris.setText(Html.fromHtml(result));
            }
        }
    }

    /**
     * Builds HTML in one pass. Text between matches is escaped with htmlEncode so its own angle
     * brackets and ampersands are not read as markup by Html.fromHtml, and each match is wrapped
     * in italic, bold, underline and green font tags. For text "A B A" and term "A" it emits a
     * tagged A, the escaped " B ", and a tagged A. The empty-term guard matters because indexOf of
     * "" matches at inicio without advancing, which would loop forever.
     */
    private static String destacaTermo(String texto, String termo) {
        StringBuilder builder = new StringBuilder();
        int inicio = 0;
        int posicao;
        while (!termo.isEmpty() && (posicao = texto.indexOf(termo, inicio)) >= 0) {
            builder.append(TextUtils.htmlEncode(texto.substring(inicio, posicao)));
            builder.append(" <i> <b> <u> <font face='arial' color='green'>")
                    .append(TextUtils.htmlEncode(termo))
                    .append(" </font> </u> </b> </i> ");
            inicio = posicao + termo.length();
        }
        builder.append(TextUtils.htmlEncode(texto.substring(inicio)));
        return builder.toString();
    }

    public String transformaPrimeiraMaiuscula(String nome) {
        // An empty string throws StringIndexOutOfBoundsException.
        return nome.substring(0, 1).toUpperCase() + nome.substring(1);
    }

    public String transformaPrimeiraSegundaMaiuscula(String nome) {
        String str = nome;
        // Capitalises each space-separated word and then drops the space the loop puts before the
        // first one, so "ana maria" becomes " Ana Maria" and then "Ana Maria". Two spaces in a row
        // give an empty word, on which substring throws.
        String[] palavras = nome.split(" ");
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < palavras.length; i++) {
            String palavra = palavras[i];
            palavra = palavra.substring(0, 1).toUpperCase() + palavra.substring(1);
            builder.append(" ").append(palavra);
        }
        str = builder.toString();
        return str.replaceFirst(" ", "");
    }

    public String transformaTudoMaiuscula(String nome) {
        return nome.toUpperCase();
    }

    public String transformaTudoMinuscula(String nome) {
        return nome.toLowerCase();
    }

    @Override
    public void onPesquisaError(final String msgError) {
        mToastToShow = Toast.makeText(this, msgError, Toast.LENGTH_LONG);
        mToastToShow.setGravity(Gravity.CENTER, 0, 0);
        mToastToShow.show();
    }

    /**
     * Expects at least ten characters laid out as YYYY-MM-DD and returns DD/MM/YYYY from fixed
     * positions; a shorter string throws StringIndexOutOfBoundsException.
     */
    public String getDateFormated(String dataPublicacao) {
        String ano = dataPublicacao.substring(0, 4);
        String mes = dataPublicacao.substring(5, 7);
        String dia = dataPublicacao.substring(8, 10);

        return (dia + "/" + mes + "/" + ano);
    }

    private static final Pattern PATTERN = Pattern.compile("[a-zA-Z]");

    public static boolean achouTermo(String o1, String o2) {
        return true;
    }

}
