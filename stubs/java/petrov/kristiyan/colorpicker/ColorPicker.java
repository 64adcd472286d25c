// Stand-in for the outside library petrov.kristiyan:colorpicker-library, written here because no registry serves it.
// A dialog of a few fixed colour swatches: tap one, then the positive button hands (position, colour) to the
// listener; the negative button (or cancelling the dialog) calls onCancel.
package petrov.kristiyan.colorpicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ColorPicker {

    public interface OnChooseColorListener {
        void onChooseColor(int position, int color);

        void onCancel();
    }

    private static final int[] CORES = {0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5,
            0xFF2196F3, 0xFF009688, 0xFF4CAF50, 0xFFFF9800};

    private final Dialog dialog;
    private final TextView titulo;
    private final Button positiveButton;
    private final Button negativeButton;
    private final View[] amostras = new View[CORES.length];
    private OnChooseColorListener listener;
    private int posicao = -1;

    public ColorPicker(Activity activity) {
        dialog = new Dialog(activity);
        int lado = (int) (40 * activity.getResources().getDisplayMetrics().density);

        LinearLayout raiz = new LinearLayout(activity);
        raiz.setOrientation(LinearLayout.VERTICAL);
        titulo = new TextView(activity);
        raiz.addView(titulo);

        LinearLayout linha = new LinearLayout(activity);
        for (int i = 0; i < CORES.length; i++) {
            final int p = i;
            View amostra = new View(activity);
            amostra.setBackgroundColor(CORES[i]);
            amostra.setContentDescription(String.format("#%08x", CORES[i]));
            amostra.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    seleciona(p);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(lado, lado);
            lp.setMargins(4, 4, 4, 4);
            linha.addView(amostra, lp);
            amostras[i] = amostra;
        }
        raiz.addView(linha);

        LinearLayout botoes = new LinearLayout(activity);
        negativeButton = new Button(activity);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCancel();
                dialog.dismiss();
            }
        });
        positiveButton = new Button(activity);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (posicao >= 0 && listener != null)
                    listener.onChooseColor(posicao, CORES[posicao]);
                dialog.dismiss();
            }
        });
        botoes.addView(negativeButton);
        botoes.addView(positiveButton);
        raiz.addView(botoes);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null)
                    listener.onCancel();
            }
        });
        dialog.setContentView(raiz);
    }

    private void seleciona(int p) {
        posicao = p;
        for (int i = 0; i < amostras.length; i++)
            amostras[i].setAlpha(i == p ? 1f : 0.4f);
    }

    public void setTitle(String title) {
        titulo.setText(title);
    }

    public Button getPositiveButton() {
        return positiveButton;
    }

    public Button getNegativeButton() {
        return negativeButton;
    }

    public void setOnChooseColorListener(OnChooseColorListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }
}
