package com.lorrera.bluecollar.activity.adapter;

import com.lorrera.bluecollar.widget.ChatExampleDialog;

/**
 * Passes text submitted in the edit dialog to ExampleWordAdapter.updateWord, along with the row
 * id captured by the click listener.
 */
class EditResultCallback implements ChatExampleDialog.ExampleWordListener {
    final EditClickListener outer;
    final ChatExampleDialog dialog;

    EditResultCallback(EditClickListener outer, ChatExampleDialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    public void onSubmit(String message) {
        outer.adapter.updateWord(outer.id, message, dialog);
    }
}
