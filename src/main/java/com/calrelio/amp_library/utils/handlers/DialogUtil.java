/*
 * A fluent builder whose setters each store one field and return the builder. build reads the
 * fields, so context, itemNames and the message ids must be set first. The dialog's positive
 * button subscribes to the songs observable on the io scheduler and deletes each emitted song's
 * MediaStore row. The negative button only dismisses.
 */
package com.calrelio.amp_library.utils.handlers;

import android.content.ContentUris;
import android.content.Context;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.calrelio.amp_library.R;
import com.calrelio.amp_library.model.Song;

import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

public class DialogUtil {

    /**
     * Asks before deleting songs; deleting a song's MediaStore row deletes its file too.
     */
    public static class DeleteDialogBuilder {

        private Context context;
        private Observable<List<Song>> songs;
        private int singleMessageId;
        private int multipleMessageId;
        private List<String> itemNames;

        public DeleteDialogBuilder context(Context context) {
            this.context = context;
            return this;
        }

        public DeleteDialogBuilder songsToDelete(Observable<List<Song>> songs) {
            this.songs = songs;
            return this;
        }

        /**
         * The question for one item, with its name as the argument.
         */
        public DeleteDialogBuilder singleMessageId(@StringRes int id) {
            singleMessageId = id;
            return this;
        }

        /**
         * The question for several items, with their names joined as the argument.
         */
        public DeleteDialogBuilder multipleMessage(@StringRes int id) {
            multipleMessageId = id;
            return this;
        }

        public DeleteDialogBuilder itemNames(List<String> names) {
            itemNames = names;
            return this;
        }

        public AlertDialog build() {
            // Exactly one name selects the single message. Zero or several names use the multiple
            // message; for example, ["A", "B"] gives the argument "A, B", and an empty list gives
            // an empty argument.
            String message = itemNames.size() == 1
                    ? context.getString(singleMessageId, itemNames.get(0))
                    : context.getString(multipleMessageId, TextUtils.join(", ", itemNames));
            // The deletion may finish after the dialog's activity is gone, so it uses the
            // application context's resolver.
            Context appContext = context.getApplicationContext();
            return new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(R.string.delete_item, (dialog, which) -> songs.subscribeOn(Schedulers.io()).subscribe(list -> {
                        for (Song song : list) {
                            // The uri names the row by id, so the selection and its arguments are
                            // null.
                            appContext.getContentResolver().delete(
                                    ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.id), null, null);
                        }
                    }, e -> LogUtil.logException("DialogUtil", "Failed to delete", e)))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
    }
}
