/*
 * Section-list download click callback whose onClick does nothing. Its constructor takes the
 * detail activity but keeps no reference to it.
 */
package app.ui.bookdetail.listeners;

import com.dorlavio.core.foxitpep.activity.BookDetailActivity;
import com.dorlavio.core.foxitpep.fragment.SectionListDialogFragment;

public class SectionListDownNoOpListener implements SectionListDialogFragment.OnSectionListDownClick {

    public SectionListDownNoOpListener(BookDetailActivity activity) {
    }

    @Override
    public void onClick() {
    }
}
