/*
 * Shows a dialog with three text fields holding a song's title, artist and album, and on Save
 * writes their text into that song's row in the device media store. newInstance puts the song into
 * the fragment arguments so that a re-created fragment can rebuild the dialog. onCreateDialog
 * reads the song back and builds the fields with field. The Save lambda captures those fields and
 * the song, and reads their text only when the button is pressed.
 */
package com.calrelio.amp_library.utils.tagger;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calrelio.amp_library.R;
import com.calrelio.amp_library.model.Song;

import java.io.Serializable;

/**
 * Edits a device song's title, artist and album in the media library.
 */
public class TaggerSongDialog extends DialogFragment {

    /**
     * Bundle key under which newInstance stores the song and onCreateDialog reads it back.
     */
    private static final String ARG_SONG = "song";

    /**
     * The value must be a Song, because onCreateDialog casts it back and would otherwise throw
     * ClassCastException.
     */
    public static TaggerSongDialog newInstance(Serializable song) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_SONG, song);
        TaggerSongDialog dialog = new TaggerSongDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    public void show(FragmentManager manager) {
        show(manager, "TaggerSongDialog");
    }

    /**
     * Each call appends its field to the layout, so the call order sets the display order; hint is
     * a string resource id.
     */
    private EditText field(LinearLayout layout, String text, int hint) {
        EditText field = new EditText(requireContext());
        field.setText(text);
        field.setHint(hint);
        layout.addView(field);
        return field;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws IllegalStateException when the fragment was not built through
        // newInstance.
        Song song = (Song) requireArguments().getSerializable(ARG_SONG);
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText title = field(layout, song.name, R.string.tag_title);
        EditText artist = field(layout, song.artistName, R.string.tag_artist);
        EditText album = field(layout, song.albumName, R.string.tag_album);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.edit_tags)
                .setView(layout)
                .setPositiveButton(R.string.save, (dialog, which) -> {
                    ContentValues values = new ContentValues();
                    // Text is stored exactly as typed, so a cleared field writes an empty string,
                    // not null.
                    values.put(MediaStore.Audio.Media.TITLE, title.getText().toString());
                    values.put(MediaStore.Audio.Media.ARTIST, artist.getText().toString());
                    values.put(MediaStore.Audio.Media.ALBUM, album.getText().toString());
                    // The song id appended to the external audio URI selects a single row, so no
                    // selection is passed; the returned count of updated rows is ignored.
                    requireContext().getContentResolver().update(
                            ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.id), values, null, null);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
