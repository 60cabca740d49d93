package com.ixralio.ringtonemaker.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.View;

import com.ixralio.ringtonemaker.R;

/**
 * Offers what to do with a saved ringtone: make it the default, give it to a contact, or nothing.
 * The choice answers through the given Message, with the pressed button's id in arg1.
 */
public class AfterSaveActionDialog extends Dialog {

    public AfterSaveActionDialog(Context context, Message response) {
        super(context);
        setContentView(R.layout.after_save_action);
        setTitle(R.string.alert_title_success);
        View.OnClickListener answer = v -> {
            response.arg1 = v.getId();
            response.sendToTarget();
            dismiss();
        };
        findViewById(R.id.button_make_default).setOnClickListener(answer);
        findViewById(R.id.button_choose_contact).setOnClickListener(answer);
        findViewById(R.id.button_do_nothing).setOnClickListener(answer);
    }
}
