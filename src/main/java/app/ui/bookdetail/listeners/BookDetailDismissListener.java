/*
 * Dialog click callback that dismisses the activity's activation dialog whatever button index
 * arrives in which; it does nothing else.
 */
package app.ui.bookdetail.listeners;

import android.content.DialogInterface;

import com.dorlavio.core.foxitpep.activity.BookDetailActivity;

public class BookDetailDismissListener implements DialogInterface.OnClickListener {

    private final BookDetailActivity activity;

    public BookDetailDismissListener(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        activity.activationDialog.dismiss();
    }
}
