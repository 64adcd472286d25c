// Stand-in for the outside library com.vicmikhailau:MaskedEditText, written here because no registry serves it.
// An EditText that rewrites what is typed to the mask of app:mask, '#' standing for one digit,
// e.g. "(##) #####-####" turns 11987654321 into "(11) 98765-4321".
package com.vicmikhailau.maskededittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

public class MaskedEditText extends AppCompatEditText {

    private String mask;
    private boolean formatando = false;

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskedEditText);
        mask = a.getString(R.styleable.MaskedEditText_mask);
        a.recycle();

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatando || mask == null)
                    return;
                String formatado = formata(s.toString());
                if (!formatado.equals(s.toString())) {
                    formatando = true;
                    s.replace(0, s.length(), formatado);
                    formatando = false;
                }
            }
        });
    }

    private String formata(String texto) {
        String digitos = texto.replaceAll("[^0-9]", "");
        StringBuilder sb = new StringBuilder();
        int d = 0;
        for (int i = 0; i < mask.length() && d < digitos.length(); i++) {
            char c = mask.charAt(i);
            sb.append(c == '#' ? digitos.charAt(d++) : c);
        }
        return sb.toString();
    }
}
