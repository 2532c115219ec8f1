package com.dorlavio.core.foxitpep.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlavio.core.foxitpep.R;

/**
 * Asks for an activation code. The negative button hands the dialog to its listener; the
 * positive one hands the typed code to its PositiveButtonClickListener. Neither closes the
 * dialog by itself: the listeners dismiss it.
 */
public class ActivationDialog extends Dialog {

    public interface PositiveButtonClickListener {
        void message(String code);
    }

    public EditText codeEdit;

    public ActivationDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String message;
        private String positiveText;
        private String negativeText;
        private PositiveButtonClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, PositiveButtonClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public ActivationDialog create() {
            final ActivationDialog dialog = new ActivationDialog(context);
            dialog.setContentView(R.layout.dialog_activation);
            dialog.codeEdit = dialog.findViewById(R.id.et_activation_code);
            ((TextView) dialog.findViewById(R.id.tv_activation_message)).setText(message);
            TextView positive = dialog.findViewById(R.id.btn_activation_positive);
            TextView negative = dialog.findViewById(R.id.btn_activation_negative);
            positive.setText(positiveText);
            negative.setText(negativeText);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveListener != null) {
                        positiveListener.message(dialog.codeEdit.getText().toString().trim());
                    }
                }
            });
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });
            return dialog;
        }
    }
}
