package com.ixralio.ringtonemaker.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixralio.ringtonemaker.R;

/**
 * Asks for the name and kind of the file to save. Save answers through the given Message: obj is
 * the name, arg1 the kind (0 music, 1 alarm, 2 notification, 3 ringtone, the spinner's order).
 */
public class FileSaveDialog extends Dialog {

    public FileSaveDialog(Context context, Resources resources, String originalName, Message response) {
        super(context);
        setContentView(R.layout.file_save);
        // a plain Dialog wraps its content: the window takes the screen's width, as the form needs
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setTitle(resources.getString(R.string.file_save_title));
        EditText filename = findViewById(R.id.filename);
        filename.setText(originalName);
        Spinner type = findViewById(R.id.ringtone_type);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item,
                new CharSequence[]{resources.getText(R.string.type_music), resources.getText(R.string.type_alarm),
                        resources.getText(R.string.type_notification), resources.getText(R.string.type_ringtone)});
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        type.setAdapter(adapter);
        type.setSelection(3);
        findViewById(R.id.save).setOnClickListener(v -> {
            response.obj = filename.getText();
            response.arg1 = type.getSelectedItemPosition();
            response.sendToTarget();
            dismiss();
        });
        findViewById(R.id.cancel).setOnClickListener(v -> dismiss());
    }
}
