/*
 * Built on each bind by ExampleWordAdapter with the row's text, id and holder. On a tap the dialog
 * is filled with that text and given an EditResultCallback, which reads the adapter and id back
 * from this listener when text is submitted.
 */
package com.lorrera.bluecollar.activity.adapter;

import android.view.View;

import com.lorrera.bluecollar.widget.ChatExampleDialog;

/**
 * Opens the edit dialog for one example phrase, keeping the row's id for the save call.
 */
class EditClickListener implements View.OnClickListener {
    final ExampleWordAdapter adapter;
    final String content;
    final String id;
    final ExampleWordAdapter.ExampleWordHolder holder;

    EditClickListener(ExampleWordAdapter adapter, String content, String id, ExampleWordAdapter.ExampleWordHolder holder) {
        this.adapter = adapter;
        this.content = content;
        this.id = id;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // Uses the adapter's package-visible activity as the dialog's context.
        final ChatExampleDialog dialog = new ChatExampleDialog(adapter.activity, content);
        dialog.setListener(new EditResultCallback(this, dialog));
        dialog.show();
        holder.swipeLayout.a();
    }
}
