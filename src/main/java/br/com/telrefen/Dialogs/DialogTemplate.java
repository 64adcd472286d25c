/*
 * Builds and shows a configurable AlertDialog: either a custom layout or a title and message, with
 * either a single OK button or yes/no buttons. The yes/no buttons report through the
 * DialogTemplateInterface that the constructing context implements. showMessage reads every
 * setting when it runs, so configure the dialog first. It can also play a sound at full music
 * volume, vibrate once to a pattern, and close itself after a countdown.
 */
package br.com.telrefen.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.view.View;

public class DialogTemplate extends Dialog {

    /**
     * The AlertDialog that showMessage creates and displays; this Dialog subclass itself is not
     * shown by showMessage.
     */
    public AlertDialog alertDialog;

    private String titulo;
    private String mensagem;
    private int layout;
    private long [] vibratePattern;
    private String idDialog; // para quando houver mais de um Dialog, para saber qual dialog
    private boolean bFinaliza;
    private boolean contador;
    /**
     * The countdown length in seconds, 15 by default; it is only used when contador is true.
     */
    public  int    segundos;
    private boolean isVibrate;
    private boolean isYesNo;
    private String yesButtonLabel;
    private String noButtonLabel;
    /**
     * The inflated custom layout, or null when no layout is set; both result callbacks receive it.
     */
    private View view;

    private int sound;
    private DialogTemplateInterface activityResult = null;
    /**
     * Created only when contador is true, and cancelled and cleared by either yes/no handler.
     */
    private CountDownTimer timer;

    public DialogTemplate(Context context){
        super(context);
        // A context that does not implement DialogTemplateInterface makes this cast throw
        // ClassCastException.
        this.activityResult = (DialogTemplateInterface) context;

        this.contador = false;
        this.segundos = 15;
        this.isVibrate = false;
        this.isYesNo = false;
        this.idDialog = "";
        this.yesButtonLabel = "";
        this.noButtonLabel = "";
        // -1 means "none": with no layout, showMessage uses the title and message, and with no
        // sound it plays nothing.
        this.setLayout( -1  );
        this.setSound( -1 );
    }

    public String getTitulo()
    { return (titulo); }
    public void setTitulo(String titulo)
    { this.titulo = titulo; }

    public String getMensagem()
    { return (mensagem); }
    public void setMensagem(String mensagem)
    { this.mensagem = mensagem; }
    public String getIdDialog() {   return idDialog; }
    public void setIdDialog(String idDialog) {  this.idDialog = idDialog;  }

    public boolean isContador() {   return contador;  }
    public void setContador(boolean contador) { this.contador = contador; }

    public int getLayout() {    return layout;   }
    public void setLayout(int layout) { this.layout = layout; }

    public int getSegundos() {    return segundos;   }
    public void setSegundos(int segundos) { this.segundos = segundos; }

    public int getSound() {  return sound;  }
    public void setSound(int sound) { this.sound = sound; }

    public long [] getVibratePattern() {  return vibratePattern;  }
    /**
     * Setting any pattern also turns vibration on.
     */
    public void setVibratePattern(long [] vibratePattern) { this.vibratePattern = vibratePattern; this.isVibrate = true; }

    public boolean isYesNo() { return isYesNo; }
    public void setYesNo(boolean isYesNo) { this.isYesNo = isYesNo; }

    public String getYesButtonLabel() {     return yesButtonLabel;  }
    public void setYesButtonLabel(String yesButtonLabel) { this.yesButtonLabel = yesButtonLabel; }

    public String getNoButtonLabel() {    return noButtonLabel;   }
    public void setNoButtonLabel(String noButtonLabel) { this.noButtonLabel = noButtonLabel; }

    /**
     * Reports No with the dialog id and custom view, then stops the countdown so it cannot dismiss
     * the dialog later.
     */
    public OnClickListener NegativeOnClick = new OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            activityResult.NoResult(getIdDialog(), view);
            // Checking contador guards the cancel, because the timer exists only in that case.
            if (isContador()) { timer.cancel(); timer = null; }
        }};

    public OnClickListener PositiveOnClick = new OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            activityResult.YesResult(getIdDialog(), view);
            if (isContador()) { timer.cancel(); timer = null; }
        }};

    public void showMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        bFinaliza = true;

        if (getLayout() != -1) {
            view = getLayoutInflater().inflate(getLayout(), null);
            builder.setView(view);

        } else {
            builder.setTitle(getTitulo());
            builder.setMessage(getMensagem());
        }

        if ( isYesNo ) {

            // An empty label falls back to "Sim". Both labels start as empty strings in the
            // constructor, so they are never null unless a setter passes null.
            if ( yesButtonLabel.isEmpty() ) {
                builder.setPositiveButton("Sim", PositiveOnClick);
            } else {
                builder.setPositiveButton(getYesButtonLabel(), PositiveOnClick);
            }

            // The same fallback as for yes, here using "Não".
            if ( noButtonLabel.isEmpty() ) {
                builder.setNegativeButton("Não", NegativeOnClick);
            } else {
                builder.setNegativeButton(noButtonLabel, NegativeOnClick);
            }

        } else {
            // A null listener still closes the dialog but calls neither callback, so OK reports no
            // result.
            builder.setPositiveButton("OK", null);
        }

        builder.create();
        alertDialog = builder.show();
        // Set after show, on the AlertDialog instance that show returned.
        alertDialog.setCanceledOnTouchOutside( false );

        if (getSound() != -1) {
            AudioManager audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
            // Raises the music stream to its maximum before playing; flag 0 shows no volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            // sound is a raw resource id. MediaPlayer.create prepares it, and the completion
            // listener releases the player after one play.
            MediaPlayer ring = MediaPlayer.create(getContext(), getSound());
            ring.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }});
            ring.start();
        }

        // com contador, o diálogo se fecha sozinho depois de segundos sem resposta
        if (isContador()) {
            // For example, segundos 15 gives a 15000 ms countdown ticking every 1000 ms. onTick
            // does nothing, and onFinish only dismisses the dialog without calling either
            // callback.
            timer = new CountDownTimer(getSegundos() * 1000L, 1000) {
                public void onTick(long millisUntilFinished) { }
                public void onFinish() { alertDialog.dismiss(); }
            }.start();
        }

        if ( isVibrate ) {
            Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

            // vibra uma vez conforme o padrão definido, sem repetir
            v.vibrate(getVibratePattern(), -1);
        }
    }
}
