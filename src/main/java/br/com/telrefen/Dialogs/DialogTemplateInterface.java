/*
 * Yes and no callbacks, each given the dialog id and the custom view.
 */
package br.com.telrefen.Dialogs;

import android.view.View;

public interface DialogTemplateInterface {
    void YesResult(String idDialog, View view);
    void NoResult(String idDialog, View view);
}
